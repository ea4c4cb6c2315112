package com.veltelin.circles.menu;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.veltelin.circles.ScreenGame;

/**
 * an overlay screen is any menu screen
 */
public abstract class OverlayScreen {
    /**
     * Overlays add their actors to the stage passed in. owner is the menu they return to.
     */
    protected MenuScreen owner;
    protected ScreenGame game;
    protected Stage stage;

    /**
     * Creates an overlay
     *
     * @param stage that will hold the overlay
     */
    public OverlayScreen(MenuScreen owner, ScreenGame session, Stage stage) {
        this.owner = owner;
        this.game = session;
        this.stage = stage;
    }

    /**
     * @param animate whether showing should be animated or not
     */
    public abstract void show(boolean animate);

    public abstract void leave();

    /**
     * Receives the new screen size and re-centres the overlay.
     */
    public abstract void resize(int w, int h);
}
