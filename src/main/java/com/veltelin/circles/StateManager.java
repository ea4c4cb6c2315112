/*
 * Holds the GameState list: it updates active states each frame, finds an unlocked state by its
 * primary ball, triggers a locked one, and drops finished states.
 */
package com.veltelin.circles;

import java.util.ArrayList;

public class StateManager {
    private ArrayList<GameState> states = new ArrayList<>();
    private int count = 0;

    /**
     * Returns the first unlocked match, or null when there is none.
     */
    public GameState findState(Ball target) {
        for(int i = 0; i < count; ++i) {
            GameState state = states.get(i);
            if (state.getPrimaryBall() == target && !state.isLocked()) {
                return state;
            }
        }

        return null;
    }

    public void update(float delta) {
        // At most one finished, inactive state is removed per call, the first in list order; the
        // others wait for later frames.
        GameState toRemove = null;

        int i;
        for(i = 0; i < this.count; ++i) {
            GameState state = this.states.get(i);
            if (state.isActive()) {
                state.update(delta);
            } else if (state.isFinished() && toRemove == null) {
                toRemove = state;
            }
        }

        if (toRemove != null) {
	        states.remove(toRemove);
            count = states.size();
        }
    }

    public void addState(GameState item) {
        states.add(item);
        ++this.count;
    }

    /**
     * If several locked states share the ball, the last one in the list gets onHit.
     */
    public boolean triggerFor(Ball ball) {
        GameState toHit = null;

        for(int i = 0; i < this.count; ++i) {
            GameState state = this.states.get(i);
            if (state.getPrimaryBall() == ball && state.isLocked()) {
                toHit = state;
            }
        }

        if (toHit != null) {
            toHit.onHit();
            return true;
        } else {
            return false;
        }
    }

}
