/*
 * Hosts the menu, with one stage shared by the main menu page and the highscore page and a
 * BackgroundScene drawn beneath it. The constructor builds the stage and makes it the input
 * processor before creating the pages, since both pages are built on that stage. It then shows the
 * main menu without animation. switchPage clears the stage and lets the chosen page re-add its
 * actors, and showMenu and showHighscore switch with animation. Each frame, update hands Back or
 * Backspace to the current page's leave or advances the background, and draw renders the
 * background, then the stage.
 */
package com.veltelin.circles.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.veltelin.circles.Assets;
import com.veltelin.circles.BackgroundScene;
import com.veltelin.circles.Behavior;
import com.veltelin.circles.Platform;
import com.veltelin.circles.ScreenGame;

public class MenuScreen extends Behavior
{
	private Stage stage;
	private OverlayScreen currentPage;
	private boolean showTitle = false;
	private SpriteBatch batch = new SpriteBatch(); 
	private OverlayScreen menuPage;
	private OverlayScreen highscorePage;
	private BackgroundScene background;
	
	public MenuScreen(ScreenGame game, boolean init)
	{
		super(game);
		initStage();
		menuPage = new MainMenuPage(this, game, stage, 2, 1);
		highscorePage = new HighscoreScreen(this, game, stage, 2, 1);
		switchPage(menuPage, false);
		layoutPages(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		Gdx.gl.glClearColor(.55f, .59f, .74f, 1);
		background = new BackgroundScene();
		// Only on init is the banner shown again; starting a game hides it.
		if (init)
			Platform.fileAccess.setAdVisible(true);
		Assets.stopMusic();
		Assets.playMusic();
	}

	private void switchPage(OverlayScreen page, boolean animate)
	{
		// Removing every actor first leaves only the new page's tables on the shared stage.
		stage.clear();
		currentPage = page;
		currentPage.show(animate);
	}

	private void layoutPages(int width, int height)
	{
		// The camera is not recentered here; each page positions its own tables.
		stage.getViewport().update(width, height, false);
		menuPage.resize(width, height);
		highscorePage.resize(width, height);
	}

	private void initStage()
	{
		stage = new Stage();
		Gdx.input.setInputProcessor(stage);
	}

	@Override
	public void pause()
	{
	}

	@Override
	public void update(float delta)
	{
		// On a frame where the key is pressed, the background does not advance.
		if (Gdx.input.isKeyJustPressed(Keys.BACK) || Gdx.input.isKeyJustPressed(Keys.BACKSPACE))
			currentPage.leave();
		else
			background.update(delta);
	}

	@Override
	public void resize(int width, int height)
	{
		batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
		layoutPages(width, height);
		background.resize(width, height);
	}

	@Override
	public void resume()
	{
		Gdx.gl.glClearColor(.55f, .59f, .74f, 1);
	}

	@Override
	public void draw(float delta)
	{
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		background.render();
		// The step is capped at 1/30 s, so a 0.2 s stall advances actions by only about 0.033 s.
		stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
		stage.draw();
		if (showTitle)
		{
			batch.begin();
			Assets.font.draw(batch, "Circles - BETA1o", 10, Gdx.graphics.getHeight());
			Assets.font.draw(batch, "- by Jane Doe -", 10, Gdx.graphics.getHeight() - Assets.lineHeight);
			batch.end();
		}
	}

	@Override
	public void dispose()
	{
		background.dispose();
		stage.dispose();
		batch.dispose();
	}

	public void showMenu()
	{
		switchPage(menuPage, true);
	}

	public void showHighscore()
	{
		switchPage(highscorePage, true);
	}
}
