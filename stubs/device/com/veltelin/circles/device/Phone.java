// Stand-in for the phone, used by tests only: starts CirclesAndroid under Robolectric on FakeGL, draws
// its frames as the GL thread would, and hands touches, keys and the name dialog to the app.
package com.veltelin.circles.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.veltelin.circles.CirclesAndroid;

import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Phone {
	public static final int WIDTH = 800;
	public static final int HEIGHT = 480;

	public final ActivityController<CirclesAndroid> controller;
	public final CirclesAndroid activity;
	public final AndroidGraphics graphics;
	private final GL10 gl10 = FakeGL.create(GL10.class);
	private long downTime;

	public Phone() {
		// The looping music gets a long length, so idling the looper never runs it to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
		controller = Robolectric.buildActivity(CirclesAndroid.class).setup();
		activity = controller.get();
		graphics = (AndroidGraphics) activity.getGraphics();
		GL20 gl = FakeGL.create(GL20.class);
		Gdx.gl = gl;
		Gdx.gl20 = gl;
		graphics.onSurfaceChanged(gl10, WIDTH, HEIGHT);
	}

	/** One frame: the UI thread runs for a frame's length, then the game draws. */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		graphics.onDrawFrame(gl10);
	}

	public void play(float seconds) {
		for (float t = 0; t < seconds; t += 0.016f) {
			frame();
		}
	}

	/** ScreenGame holds updates for 300 ms of real time after a screen switch. */
	public void settle() {
		try {
			Thread.sleep(320);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		frame();
	}

	public Object screen() {
		return field(activity.getApplicationListener(), "screen");
	}

	public com.veltelin.circles.GameScreen session() {
		return (com.veltelin.circles.GameScreen) field(screen(), "session");
	}

	public View view() {
		return graphics.getView();
	}

	public void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		MotionEvent event = MotionEvent.obtain(downTime, now, action, x, y, 0);
		view().dispatchTouchEvent(event);
		event.recycle();
		frame();
	}

	/** Screen position of a world point, seen through the playing session's camera. */
	public Vector2 onScreen(Vector3 world) {
		Vector3 v = session().camera.project(new Vector3(world));
		return new Vector2(v.x, HEIGHT - v.y);
	}

	public void touchWorld(int action, float x, float z) {
		Vector2 p = onScreen(new Vector3(x, 0, z));
		touch(action, p.x, p.y);
	}

	/** Drags from one world point on the floor to another and lets go there. */
	public void drag(float x1, float z1, float x2, float z2) {
		touchWorld(MotionEvent.ACTION_DOWN, x1, z1);
		for (int i = 1; i <= 4; i++) {
			touchWorld(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, z1 + (z2 - z1) * i / 4);
		}
		touchWorld(MotionEvent.ACTION_UP, x2, z2);
	}

	public Stage stage() {
		return (Stage) Gdx.input.getInputProcessor();
	}

	/** Taps the named actor of the stage that takes input now. */
	public void tap(String name) {
		Stage stage = stage();
		Actor actor = stage.getRoot().findActor(name);
		if (actor == null) {
			throw new AssertionError("no " + name + " on screen");
		}
		Vector2 p = stage.stageToScreenCoordinates(actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
	}

	public void key(int keyCode) {
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frame();
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		frame();
	}

	public void back() {
		key(KeyEvent.KEYCODE_BACK);
	}

	/** Types a name into the platform's text dialog and confirms it. */
	public void enterName(String name) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || !dialog.isShowing()) {
			throw new AssertionError("no name dialog");
		}
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frame();
	}

	/** Runs a lifecycle step that waits for the GL thread, drawing from a thread of its own meanwhile. */
	public void withGlThread(Runnable step) {
		Thread glThread = new Thread(() -> {
			while (!Thread.currentThread().isInterrupted()) {
				if ((Boolean) field(graphics, "pause") || (Boolean) field(graphics, "destroy")) {
					graphics.onDrawFrame(gl10);
				}
				Thread.onSpinWait();
			}
		});
		glThread.start();
		try {
			step.run();
		} finally {
			glThread.interrupt();
			try {
				glThread.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static Object field(Object owner, String name) {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
