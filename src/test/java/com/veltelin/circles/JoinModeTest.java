package com.veltelin.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.veltelin.circles.device.DeviceRunner;
import com.veltelin.circles.device.Phone;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** JoinMode, game mode 0, on track0: its circles of colours 1 to 4 lie at x 6, 12, 18, 24 and y 8. */
@RunWith(DeviceRunner.class)
public class JoinModeTest {
	private static List<Ball> pivots(GameScreen session) {
		List<Ball> pivots = Playing.ofType(session, 2);
		pivots.removeIf(ball -> ball.role != 1);
		return pivots;
	}

	private static Ball trail(GameScreen session) {
		return (Ball) Phone.field(Phone.field(session, "mode"), "trail");
	}

	private static boolean clear(Ball ball) {
		return ball.model.materials.get(0).has(BlendingAttribute.Type);
	}

	/** Drags from beside the circle of a colour across it, so the pivot flies from its far side toward (x, z). */
	private static Ball shoot(Phone phone, int colour, float x, float z) {
		float cx = 6 * colour;
		Vector2 d = new Vector2(x - cx, z - 8).nor();
		phone.touchWorld(MotionEvent.ACTION_DOWN, cx + d.x * 3, 8 + d.y * 3);
		List<Ball> pivots = pivots(phone.session());
		Ball pivot = pivots.get(pivots.size() - 1);
		phone.touchWorld(MotionEvent.ACTION_MOVE, cx - d.x * 3, 8 - d.y * 3);
		phone.touchWorld(MotionEvent.ACTION_UP, cx - d.x * 3, 8 - d.y * 3);
		return pivot;
	}

	/** The first ball, put in line with the circle of its colour, where pivots fly straight at it. */
	private static Ball anchorInLine(Phone phone, float z) {
		Ball anchor = Playing.nextBall(phone);
		Playing.place(phone, anchor, 6 * anchor.group, z);
		return anchor;
	}

	private static Ball shootAt(Phone phone, Ball target) {
		return shoot(phone, target.group, target.getPosition().x, -target.getPosition().y);
	}

	@Test
	public void cameraTurnsGravityDropsAndBallsAreHeavier() {
		Phone phone = Playing.start(0, 0);
		GameScreen session = phone.session();
		assertEquals(new Vector3(15, 50, -15), session.camera.position);
		assertEquals(1.5f, Playing.objects(session).world.getGravity().y, 0);
		Ball ball = Playing.nextBall(phone);
		assertEquals(4, ball.body.getFixtureList().get(0).getDensity(), 0);
	}

	@Test
	public void pivotTakesTheColourItsAimCrossesAndFliesAgainstTheDrag() {
		Phone phone = Playing.start(0, 0);
		GameScreen session = phone.session();
		Playing.place(phone, Playing.nextBall(phone), 27, 36);

		phone.touchWorld(MotionEvent.ACTION_DOWN, 12, 12);
		Ball pivot = pivots(session).get(0);
		assertEquals(0, pivot.group);
		assertEquals(0, pivot.body.getGravityScale(), 0);
		assertEquals(0.55f, session.mapBuilder.getOpacity(pivot.model), 0.001f);
		assertTrue(trail(session).isActive());
		assertEquals(new Color(0.25f, 0.25f, 0.25f, 1), session.mapBuilder.getNodeColor(trail(session)));
		assertTrue(session.paused);

		phone.touchWorld(MotionEvent.ACTION_MOVE, 12, 6);
		assertEquals(2, pivot.group);
		assertEquals(2, trail(session).group);
		phone.touchWorld(MotionEvent.ACTION_MOVE, 14, 11);
		assertEquals(0, pivot.group);
		assertEquals(0, trail(session).group);
		phone.touchWorld(MotionEvent.ACTION_MOVE, 12, 5);
		phone.touchWorld(MotionEvent.ACTION_UP, 12, 5);
		assertFalse(session.paused);
		assertFalse(trail(session).isActive());
		phone.play(0.3f);
		assertTrue(pivot.body.getLinearVelocity().y < -3);
		assertEquals(0, pivot.body.getLinearVelocity().x, 0.5f);

		// uncoloured, too short, or let go outside the field: gone
		phone.drag(15, 12, 15, 5);
		phone.drag(12, 8.6f, 12, 8);
		phone.drag(12, 12, 12, -3);
		assertEquals(List.of(pivot), pivots(session));
	}

	@Test
	public void pivotsWeldToABallOfTheirColourAndTheThirdBooms() {
		Phone phone = Playing.start(0, 0);
		GameScreen session = phone.session();
		Ball anchor = anchorInLine(phone, 32);

		Ball first = shootAt(phone, anchor);
		assertTrue(clear(first));
		Playing.playUntil(phone, 5, () -> first.linkedBall != null);
		assertSame(anchor, first.linkedBall);
		assertEquals(10, session.score);
		assertFalse(clear(first));
		assertEquals(1, first.body.getGravityScale(), 0);

		Ball second = shootAt(phone, anchor);
		Playing.playUntil(phone, 5, () -> second.linkedBall != null);
		assertSame(anchor, second.linkedBall);
		assertEquals(2, anchor.linked.size());
		assertEquals(20, session.score);

		shootAt(phone, anchor);
		Playing.playUntil(phone, 5, () -> session.score == 120);
		assertFalse(Playing.ofType(session, 2).contains(anchor));
		assertTrue(pivots(session).isEmpty());
	}

	@Test
	public void sensorAreaAndWaitingTakePivotsAway() {
		Phone phone = Playing.start(0, 0);
		GameScreen session = phone.session();
		Ball anchor = anchorInLine(phone, 30);

		// an unwelded pivot flies into the sensor area at the top left
		Ball loose = shoot(phone, 1, 6, 2);
		Playing.playUntil(phone, 5, () -> !pivots(session).contains(loose));

		// a welded one that reaches it takes the pivots joined to its anchor along; the anchor stays
		Ball welded = shootAt(phone, anchor);
		Playing.playUntil(phone, 5, () -> welded.linkedBall != null);
		Vector2 shift = new Vector2(8, -2).sub(welded.getPosition());
		for (Ball ball : List.of(anchor, welded)) {
			ball.body.setTransform(new Vector2(ball.getPosition()).add(shift), 0);
		}
		phone.play(0.2f);
		assertFalse(pivots(session).contains(welded));
		assertTrue(Playing.ofType(session, 2).contains(anchor));
		assertTrue(anchor.linked.isEmpty());

		// one that bounces off the bottom wall drifts back up, touching nothing, and goes 10 s after it was made
		Ball waiting = shoot(phone, 4, 24, 38);
		phone.play(9);
		assertTrue(pivots(session).contains(waiting));
		phone.play(2);
		assertFalse(pivots(session).contains(waiting));
	}

	@Test
	public void aBallTheRestingRuleRemovesTakesItsPivotAlong() {
		Phone phone = Playing.start(0, 0);
		GameScreen session = phone.session();
		Ball anchor = anchorInLine(phone, 32);
		Ball welded = shootAt(phone, anchor);
		Playing.playUntil(phone, 5, () -> welded.linkedBall != null);

		// the pair turned so the pivot hangs below the ball, which rises against the top wall; only the ball touches it
		Vector2 arm = new Vector2(welded.getPosition()).sub(anchor.getPosition());
		float turn = -90 - arm.angleDeg();
		Vector2 at = new Vector2(22, -3.1f);
		welded.body.setTransform(new Vector2(arm).rotateDeg(turn).add(at), welded.body.getAngle() + turn * MathUtils.degRad);
		anchor.body.setTransform(at, anchor.body.getAngle() + turn * MathUtils.degRad);
		Playing.playUntil(phone, 8, () -> !Playing.ofType(session, 2).contains(anchor));
		assertFalse(pivots(session).contains(welded));

		float removed = session.time;
		Playing.playUntil(phone, 15, () -> Playing.ofType(session, 2).stream().anyMatch(ball -> ball.birthTime > removed));
	}
}
