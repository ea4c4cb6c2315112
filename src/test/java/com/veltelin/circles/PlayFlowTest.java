/*
 * Tests of moving between the game, pause and game-over screens, checking the ad banner's
 * visibility and the saved highscore file along the way. Each test starts a game from the menu and
 * scores one pop on track2 through Playing.pop, so the score is 10, then uses Back, taps on named
 * actors and lost balls to reach the screen under test.
 */
package com.veltelin.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.veltelin.circles.device.DeviceRunner;
import com.veltelin.circles.device.Phone;
import com.veltelin.circles.menu.GameOverScreen;
import com.veltelin.circles.menu.MenuScreen;
import com.veltelin.circles.menu.PauseScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(DeviceRunner.class)
public class PlayFlowTest {
	/**
	 * The first line of the score file holds the top rank as score;name.
	 */
	private static String firstStoredLine(Phone phone) throws Exception {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(phone.activity.openFileInput("circles_hs_2_1")))) {
			return in.readLine();
		}
	}

	@Test
	public void backPausesAndResumeGoesOnWithTheSameGame() {
		Phone phone = Playing.startFromMenu();
		Playing.pop(phone);
		Object game = phone.screen();
		GameScreen session = phone.session();
		float time = session.time;
		// The banner is hidden while a game runs.
		assertEquals(View.GONE, phone.activity.adView.getVisibility());

		phone.back();
		phone.settle();
		assertTrue(phone.screen() instanceof PauseScreen);
		assertEquals(View.VISIBLE, phone.activity.adView.getVisibility());
		phone.play(1);
		// Time stays put behind the pause screen, within 0.05 s.
		assertEquals(time, session.time, 0.05f);

		phone.tap("resume");
		phone.settle();
		assertSame(game, phone.screen());
		assertSame(session, phone.session());
		phone.play(1);
		// Resuming goes on with the same session: its time moves on by about 1 s and the score of
		// 10 is kept.
		assertEquals(time + 1, session.time, 0.4f);
		assertEquals(10, session.score);
		assertEquals(View.GONE, phone.activity.adView.getVisibility());
	}

	@Test
	public void restartFromPauseStartsAFreshGameAndHomeReturnsToMenu() {
		Phone phone = Playing.startFromMenu();
		Playing.pop(phone);
		GameScreen old = phone.session();
		phone.back();
		phone.settle();
		phone.tap("restart");
		phone.settle();
		assertTrue(phone.screen() instanceof com.veltelin.circles.menu.GameScreen);
		// Restart makes a new session whose score is 0 and whose clock is near zero.
		assertNotSame(old, phone.session());
		assertEquals(0, phone.session().score);
		assertTrue(phone.session().time < 0.5f);

		phone.back();
		phone.settle();
		// Back opens the pause screen again, and its back actor returns to the menu with the
		// banner shown.
		phone.tap("back");
		phone.settle();
		assertTrue(phone.screen() instanceof MenuScreen);
		assertEquals(View.VISIBLE, phone.activity.adView.getVisibility());
	}

	@Test
	public void thirdLostBallEndsGameAndRankingScoreIsSavedWithName() throws Exception {
		Phone phone = Playing.startFromMenu();
		Playing.pop(phone);
		// Two losses leave state 2 and the game running; the third finishes it.
		Playing.lose(phone, 2);
		assertEquals(2, phone.session().state);
		assertFalse(phone.session().finished);
		Playing.lose(phone, 1);
		assertTrue(phone.session().finished);
		phone.settle();
		assertTrue(phone.screen() instanceof GameOverScreen);
		assertEquals(View.VISIBLE, phone.activity.adView.getVisibility());
		// A score of 10 ranks first when no scores are stored, so the game-over screen shows the
		// rank label.
		assertTrue(Playing.labels(phone.stage().getRoot()).contains("Highscore # 1"));

		phone.enterName("Zed");
		// The entered name is stored after a semicolon in the top line.
		assertEquals("10;Zed", firstStoredLine(phone));

		phone.tap("back");
		phone.settle();
		phone.tap("hs");
		List<String> rows = MenuTest.highscoreRows(phone);
		assertEquals(List.of("1", "10", "Zed"), rows.subList(0, 3));
	}

	@Test
	public void emptyNameIsSavedAndRestartWorksFromGameOver() throws Exception {
		Phone phone = Playing.startFromMenu();
		Playing.pop(phone);
		Playing.lose(phone, 3);
		phone.settle();
		phone.enterName("");
		// An empty name is still saved, giving 10 followed by a bare semicolon.
		assertEquals("10;", firstStoredLine(phone));

		phone.tap("restart");
		phone.settle();
		assertTrue(phone.screen() instanceof com.veltelin.circles.menu.GameScreen);
		assertEquals(0, phone.session().score);
		assertEquals(0, phone.session().state);
	}

	@Test
	public void scoreBelowTheTenStoredAsksNothing() throws Exception {
		// Ten stored scores of 50 fill every rank, so a score of 10 does not qualify: no rank
		// label, no dialog, scored stays false and the file keeps its first line.
		MenuTest.writeScores("50;A\n50;B\n50;C\n50;D\n50;E\n50;F\n50;G\n50;H\n50;I\n50;J\n");
		Phone phone = Playing.startFromMenu();
		Playing.pop(phone);
		Playing.lose(phone, 3);
		phone.settle();
		phone.play(0.5f);
		assertTrue(phone.screen() instanceof GameOverScreen);
		assertFalse(phone.session().scored);
		assertFalse(Playing.labels(phone.stage().getRoot()).contains("Highscore # 1"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("50;A", firstStoredLine(phone));
	}
}
