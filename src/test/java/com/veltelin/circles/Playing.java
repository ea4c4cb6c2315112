package com.veltelin.circles;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.veltelin.circles.device.Phone;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests read off a running game, and the moves that bring a game to a given point. */
final class Playing {
	private Playing() {
	}

	static Phone startFromMenu() {
		Phone phone = new Phone();
		phone.play(0.5f);
		phone.tap("pl");
		phone.settle();
		return phone;
	}

	/** Starts a session the way the menu does, with the given game mode and level. */
	static Phone start(int gameMode, int level) {
		Phone phone = new Phone();
		phone.frame();
		ScreenGame game = (ScreenGame) phone.activity.getApplicationListener();
		game.setScreen(new com.veltelin.circles.menu.GameScreen(game, gameMode, level));
		phone.settle();
		return phone;
	}

	/** The map object of a type at a point of the map (x, z), among everything the session draws. */
	static Ball nodeAt(GameScreen session, int type, float x, float z) {
		for (Object instance : (List<?>) Phone.field(session, "modelInstances")) {
			Object data = ((ModelInstance) instance).userData;
			if (data instanceof Ball && ((Ball) data).type == type && ((Ball) data).getPosition().epsilonEquals(x, -z, 0.01f)) {
				return (Ball) data;
			}
		}
		throw new AssertionError("no object of type " + type + " at " + x + ", " + z);
	}

	static BodyManager objects(GameScreen session) {
		return (BodyManager) Phone.field(session, "objects");
	}

	static List<Ball> ofType(GameScreen session, int type) {
		List<Ball> found = new ArrayList<>();
		BodyManager objects = objects(session);
		for (int i = 0; i < objects.objectCount; i++) {
			if (objects.getObject(i).type == type) {
				found.add(objects.getObject(i));
			}
		}
		return found;
	}

	/** Plays until a ball is in play that no area has taken yet, and returns it. */
	static Ball nextBall(Phone phone) {
		for (int frame = 0; frame < 60 * 20; frame++) {
			for (Ball ball : ofType(phone.session(), 2)) {
				if (ball.group > 0) {
					return ball;
				}
			}
			phone.frame();
		}
		throw new AssertionError("no ball spawned");
	}

	/** Plays until done holds, for the given seconds at most, and fails if it never does. */
	static void playUntil(Phone phone, float seconds, BooleanSupplier done) {
		for (int frame = 0; frame < seconds * 60 && !done.getAsBoolean(); frame++) {
			phone.frame();
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("not done within " + seconds + " s");
		}
	}

	/** Puts a ball at a point of the map (x, z) and plays half a second. */
	static void place(Phone phone, Ball ball, float x, float z) {
		ball.body.setLinearVelocity(0, 0);
		ball.body.setTransform(x, -z, 0);
		phone.play(0.5f);
	}

	/** Scores a pop: the next ball goes onto the left circle of track2. */
	static void pop(Phone phone) {
		place(phone, nextBall(phone), 8, 14);
	}

	/** Loses the next balls on the round bad area of track2. */
	static void lose(Phone phone, int balls) {
		for (int i = 0; i < balls; i++) {
			place(phone, nextBall(phone), 19, 3);
		}
	}

	static List<String> labels(Group group) {
		List<String> texts = new ArrayList<>();
		for (Actor actor : group.getChildren()) {
			if (actor instanceof Label) {
				texts.add(((Label) actor).getText().toString());
			} else if (actor instanceof Group) {
				texts.addAll(labels((Group) actor));
			}
		}
		return texts;
	}
}
