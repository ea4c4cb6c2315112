/*
 * Shows the end-of-round panel over the last frame of a finished game. It dims the session's
 * ambient light, builds its own stage that takes input, and shows the ad banner. Its two icon
 * buttons report their names to handleAction, which either opens a new menu or hands the same
 * GameScreen back with a rebuilt world; both paths first restore the light, hide the banner, clear
 * the stage and drop input. When the session reached the score list, update asks once for a name
 * and input passes it to saveScore.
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

public class GameOverScreen extends Behavior implements Input.TextInputListener {
    private Stage stage;
    private Table table;
    private GameScreen game;
    private com.veltelin.circles.GameScreen session;
    private boolean promptShown;

    public GameOverScreen(ScreenGame screen, GameScreen game, com.veltelin.circles.GameScreen session) {
        super(screen);
        this.game = game;
        this.session = session;

        session.setAmbientLight(false);

        promptShown = false;

        createStage();
        buildTable();
        layoutTable(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        Platform.fileAccess.setAdVisible(true);
    }

    /**
     * Icons keep their own size unless Assets.scaled, in which case each is forced to a square of
     * ballSize. The button name doubles as the action string handed back to handleAction.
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

        button.addListener(new GameOverButtonListener(this, name));
        return button;
    }

    /**
     * Only "back" is matched; "restart" and any other name fall through to a restart.
     */
    void handleAction(String name) {
        if ("back".equals(name)) {
            exitToMenu();
        } else {
            restartGame();
        }
    }

    /**
     * The panel is at least a third of the width and two thirds of the height, then centred. For a
     * 900 by 600 screen and a preferred size of 250 by 300, it becomes 300 by 400 at (300, 100).
     * width / 3 is integer division, so 1000 gives 333.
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

        Label label = new Label("GAME OVER", Assets.skin);
        label.setColor(0.75f, 0.2f, 0.2f, 0.75f);

        // The title spans both button columns of the last row.
        table.add(label).colspan(2);

        if (session.scored) {
            table.row().padTop(Assets.minRadius * 0.5f);
            Label highscore = new Label("Highscore # " + String.valueOf(session.rank), Assets.skin);
            highscore.setColor(0.8f, 0.8f, 0.35f, 0.75f);

            table.add(highscore).colspan(2);
        }

        table.row().padTop(Assets.maxRadius);
        table.add(createButton("back", "home-8x_blue"));
        table.add(createButton("restart", "reload-8x_flipped_blue")).padLeft(Assets.minRadius);
    }

    private void exitToMenu() {
        session.setAmbientLight(true);

        Platform.fileAccess.setAdVisible(false);
        stage.clear();
        Gdx.input.setInputProcessor(null);
        // game keeps its reference here, so a later dispose() of this screen disposes that
        // GameScreen too.
        owner.setScreen(new MenuScreen(owner, true));
    }

    private void restartGame() {
        session.setAmbientLight(true);

        Platform.fileAccess.setAdVisible(false);
        stage.clear();
        Gdx.input.setInputProcessor(null);
        // The field is nulled before the switch so a later dispose() of this screen leaves the
        // returned game intact.
        GameScreen old = game;
        game = null;
        owner.setScreen(old);
        // resume() gives input, clear colour and music back to the game, and resetWorld() then
        // builds a fresh world and session.
        old.resume();
        old.resetWorld();
    }

    @Override
    public void pause() {
    }

    @Override
    public void update(float delta) {
        // promptShown latches, so the name dialog is requested at most once. It is set before the
        // key check below, so a scored session never leaves by the back key, while a session
        // without a score exits on BACK or DEL.
        if (!promptShown && session.scored) {
            promptShown = true;
            Gdx.input.getTextInput(this, "Enter highscore name", "", "");
        }

        if (!promptShown && (Gdx.input.isKeyPressed(Input.Keys.BACK) || Gdx.input.isKeyPressed(Input.Keys.DEL))) {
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
        // The game is drawn first so the panel sits on top of its last frame. Stage actions
        // advance by at most 1/30 s per frame, so a 0.2 s hitch moves them only about 0.033 s.
        game.draw(delta);
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        stage.draw();
    }

    @Override
    public void dispose() {
        // The game is disposed only if restartGame has not handed it back.
        stage.dispose();
        if (game != null) {
            game.dispose();
            game = null;
        }
    }

    @Override
    public void canceled() {
    }

    @Override
    public void input(String value) {
        // The text is passed on as typed; canceled() saves nothing.
        session.saveScore(value);
    }
}
