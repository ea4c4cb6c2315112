package com.veltelin.circles.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;

/**
 * a button listener which handles clicks
 */
class PauseButtonListener extends ChangeListener {
    /**
     * This is the name passed to PauseScreen.handleAction. Any value other than "back" or
     * "restart" resumes the game.
     */
    private final String action;
    final PauseScreen screen;

    /**
     * @param action the action this button is supposed to carry out
     */
    PauseButtonListener(PauseScreen screen, String action) {
        this.screen = screen;
        this.action = action;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        screen.handleAction(action);
    }
}
