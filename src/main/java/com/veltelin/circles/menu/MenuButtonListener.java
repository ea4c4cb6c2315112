package com.veltelin.circles.menu;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent;

/**
 * Forwards each change event from its button to the owning MainMenuPage's handleClick, passing the
 * action string fixed at construction.
 */
class MenuButtonListener extends ChangeListener
{
	final MainMenuPage owner;
	private final String action;
	
	MenuButtonListener(MainMenuPage owner, String action)
	{
		super();
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void changed(ChangeEvent e, Actor actor)
	{
		owner.handleClick(action);
	}
}
