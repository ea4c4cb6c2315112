/*
 * Plays game mode 1 on a simulated phone. It places balls, touches the floor and reads the
 * session's fields to check two things: that a touch pushes near balls without starting a drag,
 * and that each circle pops balls of its own colour.
 */
package com.veltelin.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.veltelin.circles.device.DeviceRunner;
import com.veltelin.circles.device.Phone;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** RepelMode, game mode 1, on track2. */
@RunWith(DeviceRunner.class)
public class RepelModeTest {
	@Test
	public void touchPushesBallsWithinReachAndStartsNoDrag() {
		Phone phone = Playing.start(1, 0);
		GameScreen session = phone.session();
		Ball ball = Playing.nextBall(phone);
		// The ball rests at floor point (15, 30), so the first touch at z 13 lies 17 units off and
		// the second, at z 33, lies 3 units off.
		Playing.place(phone, ball, 15, 30);
		int objects = Playing.objects(session).objectCount;

		// 17 units away: out of reach
		float speed = ball.body.getLinearVelocity().y;
		phone.touchWorld(MotionEvent.ACTION_DOWN, 15, 13);
		phone.touchWorld(MotionEvent.ACTION_UP, 15, 13);
		// The tolerance allows the small drift from the frames that each touch runs. It does not
		// allow a push.
		assertEquals(speed, ball.body.getLinearVelocity().y, 0.3f);

		// 3 units below it: pushed away, toward smaller y
		phone.touchWorld(MotionEvent.ACTION_DOWN, 15, 33);
		assertFalse(session.paused);
		// A touchState of 0 on the screen means this press began no drag.
		assertEquals(0, Phone.field(phone.screen(), "touchState"));
		assertTrue(ball.body.getLinearVelocity().y > speed + 5);
		phone.touchWorld(MotionEvent.ACTION_UP, 15, 33);
		// An unchanged object count shows that the press and release added nothing to the world.
		assertEquals(objects, Playing.objects(session).objectCount);
	}

	@Test
	public void singleCirclesTakeColoursInMapOrderAndPopBallsOfTheirColour() {
		Phone phone = Playing.start(1, 0);
		GameScreen session = phone.session();
		List<?> circles = (List<?>) Phone.field(session, "bodies");
		// The map has exactly two single circles, of groups 1 and 2, and neither is linked to
		// another ball.
		assertEquals(2, circles.size());
		Ball left = (Ball) circles.get(0);
		Ball right = (Ball) circles.get(1);
		assertEquals(1, left.group);
		assertEquals(2, right.group);
		assertTrue(left.linked == null && left.linkedBall == null);

		Ball ball = Playing.nextBall(phone);
		// Balls of a group above 2 match neither circle. Each one is dropped at (8, 14), where it
		// stays in type 2 and scores nothing, then moved to (27, 3) before the next ball is taken.
		while (ball.group > 2) {
			Playing.place(phone, ball, 8, 14);
			assertTrue(Playing.ofType(session, 2).contains(ball));
			assertEquals(0, session.score);
			Playing.place(phone, ball, 27, 3);
			ball = Playing.nextBall(phone);
		}
		Ball own = ball.group == 1 ? left : right;
		Ball other = ball.group == 1 ? right : left;
		Playing.place(phone, ball, other.position.x, -other.position.y);
		assertTrue(Playing.ofType(session, 2).contains(ball));
		assertEquals(0, session.score);

		Playing.place(phone, ball, own.position.x, -own.position.y);
		assertFalse(Playing.ofType(session, 2).contains(ball));
		// Popping on the circle of its own colour scores 10.
		assertEquals(10, session.score);
	}
}
