/*
 * Forwards each change event from the actor it is attached to into the owning HighscoreScreen's
 * onAction, passing the action string fixed at construction.
 */
package com.veltelin.circles.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

class ActionListener extends ChangeListener
{
	final HighscoreScreen owner;
	private final String action;
	
	ActionListener(HighscoreScreen owner, String action)
	{
		super();
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void changed(ChangeEvent e, Actor actor)
	{
		owner.onAction(action);
	}
}
