package com.veltelin.circles;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;

/**
 * Holds the current screen and forwards each lifecycle call to it. After any screen switch, render
 * keeps drawing but withholds update for 300 ms.
 */
public abstract class ScreenGame implements ApplicationListener {
    protected Behavior screen;
	private long startTime;
	private boolean ready;

    public abstract Behavior createFirstScreen();

    public void setScreen(Behavior screen) {
	    // setScreen pauses and disposes the old screen; changeScreen only pauses it.
	    this.screen.pause();
	    this.screen.dispose();
	    this.screen = screen;
	    this.startTime = System.currentTimeMillis();
	    this.ready = false;
    }

    public void changeScreen(Behavior screen) {
		this.screen.pause();
		this.screen = screen;
		this.startTime = System.currentTimeMillis();
		this.ready = false;
	}

	@Override
    public void create() {
	    // The back key is caught, so screens get it instead of the system.
	    Gdx.input.setCatchBackKey(true);
	    this.screen = createFirstScreen();
	    // The first screen is ready at once; only later switches wait.
	    this.ready = true;
    }

	@Override
    public void dispose() {
		screen.dispose();
    }

	@Override
	public void pause() {
		screen.pause();
	}

	@Override
    public void render() {
	    // Example: a switch at 1000 ms keeps updates off until the first frame at or after 1300
	    // ms, while draw runs every frame.
	    if (!ready) {
		    long currentTime = System.currentTimeMillis();
		    long timeElapsed = currentTime - startTime;
		    if (timeElapsed >= 300L) {
			    ready = true;
		    }
	    }
	    if (ready) {
		    this.screen.update(Gdx.graphics.getDeltaTime());
	    }
	    this.screen.draw(Gdx.graphics.getDeltaTime());
    }

	@Override
    public void resize(int width, int height) {
		this.screen.resize(width, height);
    }

	@Override
	public void resume() {
		this.screen.resume();
	}
}
