/*
 * Tests of the main menu, the ways to quit and the highscore page. Shared helpers read the menu
 * music from Assets, write a score file into app storage before a Phone is built, and collect the
 * label texts of the highscore table, so other test classes use them too.
 */
package com.veltelin.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.veltelin.circles.device.DeviceRunner;
import com.veltelin.circles.device.Phone;

import java.io.IOException;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(DeviceRunner.class)
public class MenuTest {
	/**
	 * The field is static, so null is passed as the owner when reading it.
	 */
	static Music music() throws ReflectiveOperationException {
		java.lang.reflect.Field field = Assets.class.getDeclaredField("music");
		field.setAccessible(true);
		return (Music) field.get(null);
	}

	static void writeScores(String lines) throws IOException {
		// Mode 0 is Context.MODE_PRIVATE, which replaces any earlier file; it has to be written
		// before the Phone is built for the page to list it.
		try (Writer out = new OutputStreamWriter(RuntimeEnvironment.getApplication().openFileOutput("circles_hs_2_1", 0))) {
			out.write(lines);
		}
	}

	/** The texts of the highscore page's rows: rank, score and name for each of the ten ranks. */
	static List<String> highscoreRows(Phone phone) {
		// The rows table is the second cell of the panel reached through the screen's
		// highscorePage.
		Table panel = (Table) Phone.field(Phone.field(phone.screen(), "highscorePage"), "highscorePanel");
		Table rows = (Table) panel.getCells().get(1).getActor();
		List<String> texts = new ArrayList<>();
		// Each cell holds a single Label, taken in table order.
		for (Cell<?> cell : rows.getCells()) {
			texts.add(((Label) cell.getActor()).getText().toString());
		}
		return texts;
	}

	@Test
	public void mainMenuSlidesInOverMovingBackgroundWithMusic() throws Exception {
		Phone phone = new Phone();
		phone.play(0.5f);
		assertTrue(music().isPlaying());
		// The first background ball is read by name through Phone.field so its movement can be
		// watched.
		Ball shadow = ((Ball[]) Phone.field(Phone.field(phone.screen(), "background"), "balls"))[0];
		float y = shadow.position.y;
		phone.play(0.5f);
		assertTrue(shadow.isActive());
		// Its y must change by more than 0.5 in half a second.
		assertNotEquals(y, shadow.position.y, 0.5f);

		phone.tap("hs");
		// After going to the highscores and back, the main page starts off the left edge and is
		// centred within 1 unit after 2 s.
		phone.tap("back");
		Actor page = phone.stage().getRoot().findActor("pl").getParent();
		assertTrue(page.getX() + page.getWidth() <= 0);
		phone.play(2);
		assertEquals((Phone.WIDTH - page.getWidth()) / 2, page.getX(), 1);
	}

	@Test
	public void quitEndsTheApp() {
		Phone phone = new Phone();
		phone.frame();
		phone.tap("qt");
		phone.frame();
		assertTrue(phone.activity.isFinishing());
	}

	@Test
	public void backKeyOnMainPageEndsTheApp() {
		Phone phone = new Phone();
		phone.frame();
		phone.back();
		assertTrue(phone.activity.isFinishing());
	}

	@Test
	public void highscorePageListsStoredScoresUpToABadLine() throws Exception {
		// The line bad;line stops the reading, so 100;Lost is never listed.
		writeScores("500;Ann\n300;Bartholomew Longname-Smith\n0;Nobody\nbad;line\n100;Lost\n");
		Phone phone = new Phone();
		phone.frame();
		phone.tap("hs");

		List<String> rows = highscoreRows(phone);
		// Ten ranks with three labels each give 30 texts.
		assertEquals(30, rows.size());
		assertEquals(List.of("1", "500", "Ann"), rows.subList(0, 3));
		// The long name shows cut to its first 20 characters.
		assertEquals(List.of("2", "300", "Bartholomew Longname"), rows.subList(3, 6));
		// A score of 0 shows as an empty text, while the name is kept.
		assertEquals(List.of("3", "", "Nobody"), rows.subList(6, 9));
		assertEquals(List.of("4", "", ""), rows.subList(9, 12));
		assertEquals(List.of("10", "", ""), rows.subList(27, 30));

		// Back from the highscore page returns to the main page instead of ending the app.
		phone.back();
		assertNotNull(phone.stage().getRoot().findActor("pl"));
		assertFalse(phone.activity.isFinishing());
	}

	@Test
	public void highscorePageWithoutFileShowsTenEmptyRanks() {
		Phone phone = new Phone();
		phone.frame();
		phone.tap("hs");
		List<String> rows = highscoreRows(phone);
		for (int rank = 1; rank <= 10; rank++) {
			assertEquals(List.of(String.valueOf(rank), "", ""), rows.subList(rank * 3 - 3, rank * 3));
		}
	}
}
