/*
 * Robolectric tests, run through DeviceRunner, that check the app's outer shell on a simulated
 * Phone holding the CirclesAndroid activity. They cover the layout built at start, starting a game
 * from the menu, switching the ad banner from another thread, and how pause, resume and destroy
 * reach the music, the ad view and the loaded textures. Each test builds its own Phone, advances
 * it with frame, play or settle, and reads state from the activity's fields and the current
 * screen.
 */
package com.veltelin.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.ads.AdRequest;
import com.veltelin.circles.device.DeviceRunner;
import com.veltelin.circles.device.Phone;
import com.veltelin.circles.menu.MenuScreen;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(DeviceRunner.class)
public class AppTest {
	@Test
	public void startsWithGameViewBannerAndMainMenu() {
		Phone phone = new Phone();
		CirclesAndroid app = phone.activity;

		// The game view must be the first child and the banner the second, and the count of two
		// shows nothing else was added to the layout.
		assertSame(phone.view(), app.layout.getChildAt(0));
		assertEquals(2, app.layout.getChildCount());
		assertSame(app.adView, app.layout.getChildAt(1));

		// One frame has to run before the menu screen and the actors on its stage exist.
		phone.frame();
		assertTrue(phone.screen() instanceof MenuScreen);
		assertNotNull(phone.stage().getRoot().findActor("pl"));
		assertNotNull(phone.stage().getRoot().findActor("hs"));
		assertNotNull(phone.stage().getRoot().findActor("qt"));
	}

	@Test
	public void playStartsGameOnTrack2WithMovingBall() {
		Phone phone = new Phone();
		phone.play(2);
		phone.tap("pl");
		phone.settle();

		// The class is fully qualified because the unqualified GameScreen in this package is a
		// different type, the one session() returns.
		assertTrue(phone.screen() instanceof com.veltelin.circles.menu.GameScreen);
		GameScreen session = phone.session();
		// track2 is 15 by 20 tiles of 2 units
		assertEquals(30, session.maxX - session.minX, 0.01f);
		assertEquals(40, session.maxZ - session.minZ, 0.01f);

		// A short play first lets a ball of type 2 spawn, so the lookup below has an element at
		// index 0.
		phone.play(0.2f);
		Ball ball = Playing.ofType(session, 2).get(0);
		// A copy is taken so the later comparison is against the position at this moment.
		Vector2 start = new Vector2(ball.getPosition());
		phone.play(1);
		// A delta of 0.5 means the y coordinate must have moved by more than half a unit over one
		// second of play.
		assertNotEquals(start.y, ball.getPosition().y, 0.5f);
		assertTrue(session.time > 1);
	}

	@Test
	public void bannerIsAddedOnceAndSwitchedOnTheUiThread() throws Exception {
		Phone phone = new Phone();
		CirclesAndroid app = phone.activity;
		// Loading an ad and idling the main looper runs any posted work; the child count staying
		// at two shows the banner is not added a second time.
		app.adView.loadAd(new AdRequest.Builder().build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, app.layout.getChildCount());

		// Called from a separate thread, the visibility change does not apply at once: it still
		// reads VISIBLE after join and only turns GONE once the main looper is idled.
		Thread renderThread = new Thread(() -> app.setAdVisible(false));
		renderThread.start();
		renderThread.join();
		assertEquals(View.VISIBLE, app.adView.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, app.adView.getVisibility());
		// Called from the test thread, the change shows without idling the looper.
		app.setAdVisible(true);
		assertEquals(View.VISIBLE, app.adView.getVisibility());
	}

	@Test
	public void pauseResumeAndDestroyReachMusicAdAndAssets() throws Exception {
		Phone phone = new Phone();
		CirclesAndroid app = phone.activity;
		phone.play(0.5f);
		// The music object is the one Assets holds, read through MenuTest's helper.
		Music music = MenuTest.music();
		assertTrue(music.isPlaying());

		// Pausing must stop the music and pause the ad view, and resume followed by one frame must
		// restart both.
		phone.withGlThread(() -> phone.controller.pause());
		assertFalse(music.isPlaying());
		assertTrue(app.adView.isPaused());

		phone.controller.resume();
		phone.frame();
		assertTrue(music.isPlaying());
		assertFalse(app.adView.isPaused());

		// The activity is marked finishing before pause, stop and destroy run, so destroy must
		// release the ad view, the music and the textures.
		app.finish();
		phone.withGlThread(() -> phone.controller.pause());
		phone.controller.stop().destroy();
		assertTrue(app.adView.isDestroyed());
		assertFalse(music.isPlaying());
		// A handle of 0 means the GL texture was deleted, checked for the first loaded texture and
		// for the font's page texture.
		assertEquals(0, Assets.textures[0].getTextureObjectHandle());
		assertEquals(0, Assets.font.getRegion().getTexture().getTextureObjectHandle());
	}
}
