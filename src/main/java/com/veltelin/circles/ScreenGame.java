package com.veltelin.circles;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;

/**
 * Holds the current Behavior. After each switch, updates pause for 300 ms while drawing continues
 * every frame.
 */
public abstract class ScreenGame implements ApplicationListener {
    protected Behavior screen;
	private long startTime;
	private boolean ready;

    public abstract Behavior createFirstScreen();

    public void setScreen(Behavior screen) {
	    // setScreen calls start and reset on the old screen; changeScreen calls only start.
	    this.screen.start();
	    this.screen.reset();
	    this.screen = screen;
	    this.startTime = System.currentTimeMillis();
	    this.ready = false;
    }

    public void changeScreen(Behavior screen) {
		this.screen.start();
		this.screen = screen;
		this.startTime = System.currentTimeMillis();
		this.ready = false;
	}

	@Override
    public void create() {
	    Gdx.input.setCatchBackKey(true);
	    this.screen = createFirstScreen();
	    // The first screen gets no startup delay.
	    this.ready = true;
    }

	@Override
    public void dispose() {
		screen.reset();
    }

	@Override
	public void pause() {
		screen.start();
	}

	@Override
    public void render() {
	    if (!ready) {
		    long currentTime = System.currentTimeMillis();
		    long timeElapsed = currentTime - startTime;
		    // For example, after a switch at t = 1000 ms, updates resume on the first frame at or
		    // after 1300 ms.
		    if (timeElapsed >= 300L) {
			    ready = true;
		    }
	    }
	    if (ready) {
		    this.screen.update2(Gdx.graphics.getDeltaTime());
	    }
	    this.screen.draw(Gdx.graphics.getDeltaTime());
    }

	@Override
    public void resize(int width, int height) {
		// A resize is passed on as onTap(width, height).
		this.screen.onTap(width, height);
    }

	@Override
	public void resume() {
		this.screen.stop();
	}
}
