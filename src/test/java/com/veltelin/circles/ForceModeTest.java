/*
 * Behaviour tests for the hard game mode the menu starts on track2: spawn timing and gravity
 * steps, accelerators made by dragging, circle rings that score and reset, good and bad areas,
 * obstacles, split circles and timed map properties. Each test starts a fresh Phone through
 * Playing, finds objects by type number (2 for balls, 7 for accelerators, others for map objects),
 * moves balls by setting their body transforms, then plays frames and checks session fields. Map
 * points are given as (x, z) and the body's y is -z, so a placement at z 20 puts the body at y
 * -20.
 */
package com.veltelin.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.veltelin.circles.action.FlashEffect;
import com.veltelin.circles.action.GrowEffect;
import com.veltelin.circles.action.HighlightEffect;
import com.veltelin.circles.action.ScaleEffect;
import com.veltelin.circles.device.DeviceRunner;
import com.veltelin.circles.device.Phone;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;

/** ForceMode on track2: the menu's Play starts hard mode, level 0 of game mode 2 is the normal one. */
@RunWith(DeviceRunner.class)
public class ForceModeTest {
	/**
	 * A fresh list is built on each call, so callers always see the count at that moment.
	 */
	private static List<Ball> accelerators(GameScreen session) {
		return Playing.ofType(session, 7);
	}

	/**
	 * Puts the next ball at (15, 20) and drags from (15, 30) to (15, 36); the accelerator flies
	 * against the drag, toward smaller z and so at the ball.
	 */
	private static Ball hitByAccelerator(Phone phone) {
		Ball ball = Playing.nextBall(phone);
		Playing.place(phone, ball, 15, 20);
		phone.drag(15, 30, 15, 36);
		// Fails if an accelerator is still present after 2 seconds; the extra frame afterwards is
		// included in what the caller sees.
		Playing.playUntil(phone, 2, () -> accelerators(phone.session()).isEmpty());
		phone.frame();
		return ball;
	}

	@Test
	public void ballsSpawnEverFasterAndGravityStepsUp() {
		Phone phone = Playing.startFromMenu();
		GameScreen session = phone.session();
		Set<Ball> seen = new HashSet<>();
		List<Float> times = new ArrayList<>();
		List<Float> gravity = new ArrayList<>();
		// Runs past 300 s so spawn gaps from all four time bands are recorded.
		while (session.time < 305) {
			phone.frame();
			for (Ball ball : Playing.ofType(session, 2)) {
				// Set.add returns true only the first time a ball is seen, so each ball's spawn
				// time and the gravity at that moment are logged once.
				if (seen.add(ball)) {
					times.add(session.time);
					gravity.add(Playing.objects(session).world.getGravity().y);
					assertTrue(ball.group >= 1 && ball.group <= 4);
					Vector2 at = ball.getPosition();
					// Every ball must appear within 0.2 of (10, -34) or (20, -34), that is at z 34
					// with x 10 or 20.
					assertTrue(at.epsilonEquals(10, -34, 0.2f) || at.epsilonEquals(20, -34, 0.2f));
					// out of the way, on the good area
					ball.body.setTransform(27, -3, 0);
				}
			}
		}
		// With every ball moved to the good area none was lost, so the game is still running after
		// 305 s.
		assertFalse(session.finished);
		// The first ball spawns within the first 0.1 s of the session.
		assertTrue(times.get(0) < 0.1f);
		for (int i = 1; i < times.size(); i++) {
			float gap = times.get(i) - times.get(i - 1);
			float start = times.get(i - 1);
			// The expected gap goes by the earlier spawn's time: below 180 s it is 12 minus the
			// index with a floor of 4, so 11, 10, 9 and then 4 from the eighth gap on; then 3.5 s
			// up to 240 s, 2.5 s up to 300 s and 1.75 s after that.
			float expected = start < 180 ? Math.max(12 - i, 4) : start < 240 ? 3.5f : start < 300 ? 2.5f : 1.75f;
			assertEquals("gap after " + start + " s", expected, gap, 0.1f);
			float g = gravity.get(i);
			// Gravity is banded by the new spawn's time instead, stepping from 2 to 4 at 180 s and
			// to 6 at 240 s.
			assertEquals(times.get(i) < 180 ? 2 : times.get(i) < 240 ? 4 : 6, g, 0.01f);
		}
	}

	@Test
	public void acceleratorHoldsTheGameAndFliesAgainstTheDrag() {
		Phone phone = Playing.startFromMenu();
		GameScreen session = phone.session();
		Ball ball = Playing.nextBall(phone);
		Playing.place(phone, ball, 4, 32);

		// The point (2, 45) lies beyond the field's 40 units of depth, so touching there makes no
		// accelerator.
		phone.touchWorld(MotionEvent.ACTION_DOWN, 2, 45);
		assertTrue(accelerators(session).isEmpty());
		phone.touchWorld(MotionEvent.ACTION_UP, 2, 45);

		// Touching down inside the field makes an accelerator at once, with a light, shows the
		// trail and pauses the session while aiming.
		phone.touchWorld(MotionEvent.ACTION_DOWN, 15, 30);
		Ball accelerator = accelerators(session).get(0);
		assertNotNull(accelerator.light);
		// The trail is a field of the session's mode object, read by name through Phone.field.
		Ball trail = (Ball) Phone.field(Phone.field(session, "mode"), "trail");
		assertTrue(trail.isActive());
		assertTrue(session.paused);
		float time = session.time;
		phone.play(0.5f);
		// Half a second of play leaves the session time unchanged while paused.
		assertEquals(time, session.time, 0.001f);

		phone.touchWorld(MotionEvent.ACTION_MOVE, 15, 33);
		// While held, the accelerator follows the finger: a move to z 33 puts it at y -33.
		assertEquals(-33, accelerator.getPosition().y, 0.2f);
		phone.touchWorld(MotionEvent.ACTION_UP, 15, 33.5f);
		assertFalse(trail.isActive());
		assertFalse(session.paused);
		float standing = ball.getPosition().y;
		phone.play(0.5f);
		// After release it has flown past y -30 with x unchanged, so it moves toward smaller z,
		// opposite to the downward drag.
		assertTrue(accelerator.getPosition().y > -30);
		assertEquals(15, accelerator.getPosition().x, 0.1f);
		// hard mode: the others stand still while it flies
		assertFalse(ball.body.isAwake());
		assertEquals(standing, ball.getPosition().y, 0.001f);

		// it leaves the field at the top, and the others move on
		phone.play(4);
		assertTrue(accelerators(session).isEmpty());
		// Once the accelerator has gone the ball's body is awake again and its y grows by more
		// than 0.1 within half a second.
		assertTrue(ball.body.isAwake());
		phone.play(0.5f);
		assertTrue(ball.getPosition().y > standing + 0.1f);
	}

	@Test
	public void shortDragRemovesTheAcceleratorAndLightsStayAtFive() {
		Phone phone = Playing.startFromMenu();
		GameScreen session = phone.session();
		// A drag of half a unit is too short, so the accelerator made on touch-down is removed and
		// no light is left.
		phone.drag(15, 30, 15, 30.5f);
		assertTrue(accelerators(session).isEmpty());
		// This is the mode's own list object, so later size checks see its current contents.
		List<?> lights = (List<?>) Phone.field(Phone.field(session, "mode"), "lights");
		assertTrue(lights.isEmpty());

		// The ball is parked on the good area at (27, 3), out of the accelerators' way.
		Playing.place(phone, Playing.nextBall(phone), 27, 3);
		for (int i = 0; i < 6; i++) {
			// Six drags of 4 units at x 5, 9, 13, 17, 21 and 25 each leave an accelerator behind.
			phone.drag(5 + 4 * i, 30, 5 + 4 * i, 34);
		}
		assertEquals(6, accelerators(session).size());
		// Lights stop at five, so the sixth accelerator has none.
		assertEquals(5, lights.size());
		assertNull(accelerators(session).get(5).light);
	}

	@Test
	public void acceleratorPushesTheBallItHitsHarderInHardMode() {
		Phone hard = Playing.startFromMenu();
		Ball ball = hitByAccelerator(hard);
		Vector2 hardVelocity = new Vector2(ball.body.getLinearVelocity());
		// In hard mode the hit sends the ball straight along y faster than 10 and turns its
		// gravity scale to 0.
		assertTrue(hardVelocity.y > 10);
		assertEquals(0, hardVelocity.x, 0.1f);
		assertEquals(0, ball.body.getGravityScale(), 0);
		// it gets its gravity back once it touches something
		hard.play(3);
		assertEquals(1, ball.body.getGravityScale(), 0);

		// Level 0 of game mode 2 gives the same hit a push at least 3 weaker, and the ball keeps a
		// gravity scale of 1.
		Phone normal = Playing.start(2, 0);
		Ball normalBall = hitByAccelerator(normal);
		assertTrue(normalBall.body.getLinearVelocity().y > 5);
		assertTrue(normalBall.body.getLinearVelocity().y < hardVelocity.y - 3);
		assertEquals(1, normalBall.body.getGravityScale(), 0);
	}

	@Test
	public void circleRingsTakeTheBallsColourPopBoomAndReset() {
		Phone phone = Playing.startFromMenu();
		GameScreen session = phone.session();
		// The circle is the first entry of the session's bodies list, and its two linked balls are
		// the middle and outer rings.
		Ball circle = (Ball) ((List<?>) Phone.field(session, "bodies")).get(0);
		Ball middle = circle.linked.get(0);
		Ball outer = circle.linked.get(1);

		Ball first = Playing.nextBall(phone);
		int colour = first.group;
		// A ball set on the circle at (8, 14) leaves play, scores 10, gives the circle its colour
		// and activates the object of type 10.
		Playing.place(phone, first, 8, 14);
		assertTrue(Playing.objects(session).getObject(0) != first);
		assertEquals(10, session.score);
		assertEquals(colour, circle.group);
		assertTrue(Playing.ofType(session, 10).get(0).isActive());

		int other = 0;
		// Balls of the chosen colour go to the circle and all others to the good area, until the
		// score reaches 130.
		while (session.score < 130) {
			Ball ball = Playing.nextBall(phone);
			if (ball.group == colour) {
				Playing.place(phone, ball, 8, 14);
			} else {
				other = ball.group;
				Playing.place(phone, ball, 27, 3);
			}
			// At 20 points two rings hold the colour and the outer one is still 0.
			if (session.score == 20) {
				assertEquals(colour, middle.group);
				assertEquals(0, outer.group);
			}
			// The jump from 20 to 120 comes with all three rings reset to 0; the next pop at 130
			// colours the circle again.
			if (session.score == 120) {
				assertEquals(0, circle.group + middle.group + outer.group);
			}
		}
		assertEquals(130, session.score);
		assertEquals(colour, circle.group);

		// A ball of another colour set on a coloured circle scores nothing, resets the circle to 0
		// and still leaves play.
		Ball ball = Playing.nextBall(phone);
		while (ball.group == colour) {
			Playing.place(phone, ball, 27, 3);
			ball = Playing.nextBall(phone);
		}
		Playing.place(phone, ball, 8, 14);
		assertEquals(130, session.score);
		assertEquals(0, circle.group);
		assertFalse(Playing.ofType(session, 2).contains(ball));
		// Confirms the loop did meet a ball of another colour.
		assertNotEquals(0, other);
	}

	@Test
	public void badAreasTakeBallsAndGoodAreaRemovesThemWithoutLoss() {
		Phone phone = Playing.startFromMenu();
		GameScreen session = phone.session();
		// Six seconds pass first; the map-property test shows the bad area at (8, 3.5) gets an
		// active body only after about 5.5 s.
		phone.play(6);

		Ball good = Playing.nextBall(phone);
		Playing.place(phone, good, 27, 3);
		assertFalse(Playing.ofType(session, 2).contains(good));
		// The session's state counts lost balls, and the good area leaves it at 0.
		assertEquals(0, session.state);

		Ball taken = Playing.nextBall(phone);
		Playing.place(phone, taken, 8, 3.5f);
		// The bad area keeps the ball it takes: group -1, body inactive, drawn grey, and one loss
		// counted.
		assertEquals(1, session.state);
		assertEquals(-1, taken.group);
		assertFalse(taken.body.isActive());
		assertEquals(new Color(0.4f, 0.4f, 0.4f, 1), session.mapBuilder.getNodeColor(taken));

		// A loss on the round area at (19, 3) makes two, and the game goes on.
		Playing.place(phone, Playing.nextBall(phone), 19, 3);
		assertEquals(2, session.state);
		assertFalse(session.finished);
	}

	@Test
	public void obstaclesPushBallsOffAndFlash() {
		Phone phone = Playing.startFromMenu();
		GameScreen session = phone.session();
		float[][] belowEach = {{15, 13.5f}, {7, 29.5f}};
		Ball[] obstacles = {Playing.nodeAt(session, 6, 0, 0), Playing.nodeAt(session, 6, 7, 26)};
		for (int i = 0; i < 2; i++) {
			Ball ball = Playing.nextBall(phone);
			// The colour is copied before the hit, so the flash can be told apart from it.
			FlashEffect flash = (FlashEffect) session.collisionRules.findState(obstacles[i]);
			Color colour = new Color(session.mapBuilder.getNodeColor(obstacles[i]));
			ball.body.setLinearVelocity(0, 0);
			ball.body.setTransform(belowEach[i][0], -belowEach[i][1], 0);
			Playing.playUntil(phone, 3, flash::isActive);
			// The flash changes the colour, the ball is pushed to a y velocity below -1, toward
			// larger z, and half a second later the colour is back.
			assertNotEquals(colour, session.mapBuilder.getNodeColor(obstacles[i]));
			phone.play(0.2f);
			assertTrue(ball.body.getLinearVelocity().y < -1);
			phone.play(0.3f);
			assertEquals(colour, session.mapBuilder.getNodeColor(obstacles[i]));
		}

		Ball round = Playing.nodeAt(session, 6, 26, 26);
		// This obstacle is turned by 90 degrees, and a ball set on it is pushed along -x faster
		// than 5.
		assertEquals(90, round.rotationY, 0);
		Ball ball = Playing.nextBall(phone);
		Playing.place(phone, ball, 26, 26);
		assertTrue(ball.body.getLinearVelocity().x < -5);
	}

	@Test
	public void splitCircleSplitsOldBallsAndLightsUp() {
		Phone phone = Playing.startFromMenu();
		GameScreen session = phone.session();
		phone.play(7);
		Ball split = Playing.nodeAt(session, 9, 15, 22);
		HighlightEffect highlight = (HighlightEffect) session.collisionRules.findState(split);
		Ball ball = Playing.nextBall(phone);
		// The ball must be more than 1.25 s old before it is moved onto the split circle at (15,
		// 22).
		Playing.playUntil(phone, 2, () -> ball.getAge(session.time) > 1.25f);
		int balls = Playing.ofType(session, 2).size();
		ball.body.setLinearVelocity(0, 0);
		ball.body.setTransform(15, -22, 0);
		phone.play(0.1f);
		// One more ball now exists, added at the end of the list, in the colour of the ball that
		// hit.
		assertEquals(balls + 1, Playing.ofType(session, 2).size());
		assertEquals(ball.group, Playing.ofType(session, 2).get(balls).group);
		assertTrue(highlight.isActive());
	}

	@Test
	public void mapPropertiesHideGrowGroupRaiseAndTurnObjects() {
		Phone phone = Playing.startFromMenu();
		GameScreen session = phone.session();
		Ball badArea = Playing.nodeAt(session, 4, 8, 3.5f);
		Ball split = Playing.nodeAt(session, 9, 15, 22);
		phone.play(1);
		// At 1 s both objects are hidden; by 2.5 s the bad area shows without a live body, and by
		// 3.5 s the split circle shows the same way.
		assertFalse(badArea.isActive());
		assertFalse(split.isActive());

		phone.play(1.5f);
		assertTrue(badArea.isActive());
		assertFalse(badArea.body.isActive());
		phone.play(1);
		assertTrue(split.isActive());
		assertFalse(split.body.isActive());
		// Opacity rises while an object is shown but not yet solid; the bodies turn active by 6.5
		// s for the bad area and by 8.5 s for the split circle.
		float opacity = session.mapBuilder.getOpacity(split.model);
		phone.play(1);
		assertTrue(session.mapBuilder.getOpacity(split.model) > opacity);
		phone.play(2);
		assertTrue(badArea.body.isActive());
		phone.play(2);
		assertTrue(split.body.isActive());

		Ball box = Playing.nodeAt(session, 6, 7, 26);
		// The box at (7, 26) has group 3 and height 0.5, and its model is raised by that height.
		assertEquals(3, box.group);
		assertEquals(0.5f, box.height, 0);
		assertEquals(0.5f, box.model.transform.getTranslation(new com.badlogic.gdx.math.Vector3()).y, 0.001f);
		Ball round = Playing.nodeAt(session, 6, 26, 26);
		assertEquals(90, round.rotationY, 0);
		// After a 90 degree turn about y, the M02 entry of the transform is sin 90°, which is 1.
		assertEquals(1, round.model.transform.val[com.badlogic.gdx.math.Matrix4.M02], 0.001f);
	}
}
