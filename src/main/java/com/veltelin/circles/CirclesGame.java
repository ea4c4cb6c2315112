/*
 * Ties the platform file access, shared assets and background music to the game's lifecycle,
 * starting on the menu screen.
 */
package com.veltelin.circles;

import com.veltelin.circles.menu.MenuScreen;

public class CirclesGame extends ScreenGame {

	FileAccess owner;

	public CirclesGame(FileAccess owner) {
		this.owner = owner;
	}

	@Override
	public Behavior createFirstScreen() {
		return new MenuScreen(this, false);
    }

	@Override
	public void create() {
		Platform.fileAccess = owner;
		Assets.load();
		Platform.init();
	    // super.create builds the first screen, so file access, assets and platform setup come
	    // first.
	    super.create();
    }

	@Override
	public void dispose() {
	    super.dispose();
		// Music is stopped before dispose frees it.
		Assets.stopMusic();
    	Assets.dispose();
    }

	@Override
	public void pause() {
		super.pause();
		Assets.pauseMusic();
	}

	@Override
	public void resume() {
		super.resume();
		Assets.playMusic();
	}
}
