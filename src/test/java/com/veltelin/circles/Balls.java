package com.veltelin.circles;

import com.veltelin.circles.device.Phone;

import java.util.ArrayList;
import java.util.List;

/** Reads the registered balls of a running session. */
final class Balls {
	private Balls() {
	}

	static BodyManager of(GameScreen session) {
		return (BodyManager) Phone.field(session, "objects");
	}

	static List<Ball> ofType(GameScreen session, int type) {
		List<Ball> found = new ArrayList<>();
		BodyManager objects = of(session);
		for (int i = 0; i < objects.objectCount; i++) {
			if (objects.getObject(i).type == type) {
				found.add(objects.getObject(i));
			}
		}
		return found;
	}
}
