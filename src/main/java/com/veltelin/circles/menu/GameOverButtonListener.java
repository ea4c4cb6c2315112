package com.veltelin.circles.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * a button listener which handles clicks
 */
class GameOverButtonListener extends ChangeListener {
    /**
     * This is the name passed to GameOverScreen.handleAction. Any value other than "back" restarts
     * the game.
     */
    private final String action;
    final GameOverScreen screen;

    /**
     * @param action the action this button is supposed to carry out
     */
    GameOverButtonListener(GameOverScreen screen, String action) {
        this.screen = screen;
        this.action = action;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        screen.handleAction(action);
    }
}
