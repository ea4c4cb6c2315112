/*
 * Builds and runs the main menu page: a centered panel with Play and Highscore buttons, and a
 * small Quit button pinned to the bottom-left corner. Each button carries a short action string
 * that its MenuButtonListener passes back to handleClick. handleClick then either exits the app,
 * asks the owning MenuScreen to show the highscore page, or clears the stage and starts a
 * GameScreen with the stored mode and level. show adds both tables to the shared stage and can
 * slide the panel in from the left, while resize keeps the panel centered and at least its
 * preferred size.
 */
package com.veltelin.circles.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.veltelin.circles.Assets;
import com.veltelin.circles.Platform;
import com.veltelin.circles.ScreenGame;

public class MainMenuPage extends OverlayScreen
{
	private Table menuTable;
	private Table buttonTable;
	private int gameMode;
	private int level;
	
	public MainMenuPage(MenuScreen owner, ScreenGame game, Stage stage, int gameMode, int level)
	{
		super(owner, game, stage);
		this.gameMode = gameMode;
		this.level = level;
		buildLayout();
	}
	
	private Button createButton(String name, String text, boolean small)
	{
		Button b;
		
		b = new Button(Assets.skin);
		b.setColor(.9f, .9f, 1f, 1f);
		b.setName(name);
		b.add(text);
		b.padLeft(Assets.spacing).padRight(Assets.spacing);
		if (small)
			b.padTop(Assets.spacing * .5f).padBottom(Assets.spacing * .5f);
		else
			b.padTop(Assets.spacing * .75f).padBottom(Assets.spacing * .75f);
		b.addListener(new MenuButtonListener(this, name));
		return b;
	}
	
	void handleClick(String action)
	{
		// Any action other than qt or hs falls through to the last branch; of the buttons built
		// here, only pl reaches it.
		if ("qt".equals(action))
		{
			hideStage();
			exitGame();
		}
		else if ("hs".equals(action))
		{
			owner.showHighscore();
		}
		else
		{
			// The stage is emptied and input detached before switching screens. The banner stays
			// hidden until a MenuScreen is built with init true.
			hideStage();
			Platform.fileAccess.setAdVisible(false);
			game.setScreen(new GameScreen(game, gameMode, level));
		}
	}
	
	private void animateIn()
	{
		float x,y;
		MoveToAction action;

		// resize runs first so the panel's final centered x and y are known before it is moved off
		// screen.
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		x = menuTable.getX();
		y = menuTable.getY();
		// The panel starts fully off the left edge (x = -width) at the same height, so it only
		// moves sideways.
		menuTable.setPosition(-menuTable.getWidth(), y);
		action = new MoveToAction();
		action.setPosition(x, y);
		action.setDuration(1.5f);
		action.setInterpolation(Interpolation.swing);
		// Pending moves are dropped so that a repeated show does not stack two slides.
		menuTable.clearActions();
		menuTable.addAction(action);
	}

	private void buildLayout()
	{
		menuTable = new Table();
		menuTable.center();
		menuTable.setBackground(new NinePatchDrawable(Assets.skin.getPatch("default-round")));
		menuTable.pad(40);
		menuTable.add(createButton("pl", "  Play  ", false)).fill();
		menuTable.row().padTop(40f);
		menuTable.add(createButton("hs", " Highscore ", false)).fill();

		buttonTable = new Table(Assets.skin);
		buttonTable.left().bottom();
		buttonTable.add(createButton("qt", " Quit ", true)).padLeft(10f).padBottom(10f);
	}

	private void hideStage()
	{
		stage.clear();
		Gdx.input.setInputProcessor(null);
	}

	private void exitGame()
	{
		Gdx.app.exit();
	}

	@Override
	public void leave()
	{
		// Back or Backspace on this page exits the app rather than going to another page.
		exitGame();
	}

	@Override
	public void resize(int width, int height)
	{
		// The panel takes the larger of its preferred size and a share of the screen; at 1000x600
		// that is at least 400 wide and 400 high.
		menuTable.setWidth(Math.max(menuTable.getPrefWidth(), width / 2.5f));
		menuTable.setHeight(Math.max(menuTable.getPrefHeight(), height / 1.5f));
		menuTable.setPosition((width - menuTable.getWidth()) / 2, (height - menuTable.getHeight()) / 2);
		menuTable.invalidate();
	}

	@Override
	public void show(boolean animate)
	{
		stage.addActor(menuTable);
		stage.addActor(buttonTable);
		if (animate)
			animateIn();
	}
}
