/*
 * Pauses a running GameScreen by drawing its last frame under a panel with three icon buttons on a
 * stage of its own, with the session's ambient light dimmed and the ad banner shown. handleAction
 * routes button names to leaving for a new menu, restarting or resuming; all three restore the
 * light, hide the banner, clear the stage and drop input first. Restart and resume hand the same
 * GameScreen back through owner.setScreen. Restart rebuilds its world first, while resume keeps
 * the world, session and round time as they were.
 */
package com.veltelin.circles.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.veltelin.circles.Assets;
import com.veltelin.circles.Behavior;
import com.veltelin.circles.Platform;
import com.veltelin.circles.ScreenGame;

public class PauseScreen extends Behavior {
    private Stage stage;
    private Table table;
    private GameScreen game;
    private com.veltelin.circles.GameScreen session;

    public PauseScreen(ScreenGame screen, GameScreen game, com.veltelin.circles.GameScreen session) {
        super(screen);
        this.game = game;
        this.session = session;

        session.setAmbientLight(false);

        createStage();
        buildTable();
        layoutTable(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // The banner shows only while this screen is shown. Each exit path hides it again.
        Platform.fileAccess.setAdVisible(true);
    }

    /**
     * Icons keep their own size unless Assets.scaled, which forces a ballSize square. The name is
     * the action string later passed to handleAction.
     */
    private Button createButton(String name, String icon) {
        Button button = new Button(Assets.skin, "blue");
        button.setName(name);
        Image image = new Image(Assets.skin.getRegion(icon));

        if (!Assets.scaled) {
            button.add(image);
        } else {
            button.add(image).size(Assets.ballSize, Assets.ballSize);
        }

        button.padTop(Assets.spacing * 1.5f).padBottom(Assets.spacing * 1.5f);
        button.padLeft(Assets.spacing * 2).padRight(Assets.spacing * 2);

        button.addListener(new PauseButtonListener(this, name));
        return button;
    }

    /**
     * "back" and "restart" are matched; any other name, here "resume", resumes play.
     */
    void handleAction(String name) {
        if ("back".equals(name)) {
            exitToMenu();
        } else if ("restart".equals(name)) {
            restartGame();
        } else {
            resumeGame();
        }
    }

    /**
     * The panel is at least a third of the width (integer division) and two thirds of the height,
     * then centred. For a 900 by 600 screen and a small preferred size, it becomes 300 by 400 at
     * (300, 100).
     */
    private void layoutTable(int width, int height) {
        stage.getViewport().update(width, height, false);
        table.setWidth(Math.max(table.getPrefWidth(), width / 3));
        table.setHeight(Math.max(table.getPrefHeight(), height / 1.5f));

        table.setPosition((width - table.getWidth()) / 2, (height - table.getHeight()) / 2);
        table.invalidate();
    }

    private void createStage() {
        stage = new Stage();
        Gdx.input.setInputProcessor(stage);
    }

    private void buildTable() {
        table = new Table(Assets.skin);
        table.center();
        table.setBackground(new NinePatchDrawable(Assets.skin.getPatch("dark2-round")));
        table.pad(Assets.minRadius);

        stage.addActor(table);

        Label label = new Label("Game paused", Assets.skin);
        label.setColor(1, 1, 1, 0.65f);

        // The title spans all three button columns.
        table.add(label).colspan(3);

        table.row().padTop(Assets.maxRadius);
        table.add(createButton("back", "home-8x_blue"));
        table.add(createButton("restart", "reload-8x_flipped_blue")).padLeft(Assets.minRadius);
        table.add(createButton("resume", "media-play-8x_blue")).padLeft(Assets.minRadius);
    }

    private void exitToMenu() {
        session.setAmbientLight(true);

        Platform.fileAccess.setAdVisible(false);
        stage.clear();
        Gdx.input.setInputProcessor(null);
        // game is kept, so a later dispose() of this screen disposes that GameScreen as well.
        owner.setScreen(new MenuScreen(owner, true));
    }

    private void restartGame() {
        session.setAmbientLight(true);

        Platform.fileAccess.setAdVisible(false);
        stage.clear();
        Gdx.input.setInputProcessor(null);
        // The field is nulled before the switch. A later dispose() of this screen then skips
        // game.dispose() and leaves the returned game intact.
        GameScreen old = game;
        game = null;
        owner.setScreen(old);
        // resume() gives the input processor, clear colour and music back to the game.
        old.resume();
        // resetWorld stops the music resume() has just started; the music starts again half a
        // second into the new round.
        old.resetWorld();
    }

    private void resumeGame() {
        session.setAmbientLight(true);

        Platform.fileAccess.setAdVisible(false);
        stage.clear();
        Gdx.input.setInputProcessor(null);
        // As in restartGame, the field is nulled so dispose() leaves the resumed game alone. The
        // world is not rebuilt, so the round continues where it paused.
        GameScreen old = game;
        game = null;
        owner.setScreen(old);
        old.resume();
    }

    @Override
    public void pause() {
    }

    @Override
    public void update(float delta) {
        // BACK or DEL here leaves for the menu rather than resuming.
        if (Gdx.input.isKeyPressed(Input.Keys.BACK) || Gdx.input.isKeyPressed(Input.Keys.DEL)) {
            exitToMenu();
        }
    }

    @Override
    public void resize(int width, int height) {
        layoutTable(width, height);
    }

    @Override
    public void resume() {
    }

    @Override
    public void draw(float delta) {
        // The paused game is drawn under the panel, and stage actions advance by at most 1/30 s
        // per frame.
        game.draw(delta);
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        stage.draw();
    }

    @Override
    public void dispose() {
        // The game is disposed only if no restart or resume has taken it back.
        stage.dispose();
        if (game != null) {
            game.dispose();
            game = null;
        }
    }
}
