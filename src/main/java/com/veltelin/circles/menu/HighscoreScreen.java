/*
 * Builds the high-score overlay for one mode and level on a stage shared with the menu. It has a
 * panel with a title and a ten-row table read from HighScores, plus a footer holding the back
 * button. show adds both to the stage and can slide the panel in from the right, and the back
 * button and leave() both return to the owner's menu.
 */
package com.veltelin.circles.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.veltelin.circles.Assets;
import com.veltelin.circles.HighScoreEntry;
import com.veltelin.circles.HighScores;
import com.veltelin.circles.ScreenGame;

/**
 * Lists the top ten scores for one game mode and level, with a back button in a bottom-left
 * footer.
 */
public class HighscoreScreen extends OverlayScreen {
    private Table highscorePanel, footer;
    private int gameMode;
    private int level;

    public HighscoreScreen(MenuScreen owner, ScreenGame session, Stage stage, int gameMode, int level) {
        super(owner, session, stage);
        this.gameMode = gameMode;
        this.level = level;

        buildLayout();
    }

    /**
     * small picks half a spacing of vertical padding instead of three quarters. The name goes to
     * the listener together with this screen.
     */
    private Button createButton(String name, String text, boolean small) {
        Button button = new Button(Assets.skin);
        button.setColor(0.9f, 0.9f, 1, 1);
        button.setName(name);
        button.add(text);

        button.padLeft(Assets.spacing).padRight(Assets.spacing);
        if (small) {
            button.padTop(Assets.spacing * 0.5f).padBottom(Assets.spacing * 0.5f);
        } else {
            button.padTop(Assets.spacing * 0.75f).padBottom(Assets.spacing * 0.75f);
        }

        button.addListener(new ActionListener(this, name));
        return button;
    }

    /**
     * The name is not checked: every button leads back, and the footer's back button is the only
     * one built.
     */
    void onAction(String name) {
        goBack();
    }

    private void animateIn() {
        // resize runs first to compute the centred target. The panel is then placed at the right
        // screen edge and moved back to that target over 1.5 s with swing easing. Earlier actions
        // are cleared so a repeated show does not run two moves at once.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        float x = highscorePanel.getX();
        float y = highscorePanel.getY();
        highscorePanel.setPosition(Gdx.graphics.getWidth(), y);

        MoveToAction action = new MoveToAction();
        action.setPosition(x, y);
        action.setDuration(1.5f);
        action.setInterpolation(Interpolation.swing);
        highscorePanel.clearActions();
        highscorePanel.addAction(action);
    }

    private void buildLayout() {
        highscorePanel = new Table(Assets.skin);
        highscorePanel.center();
        highscorePanel.setBackground(new NinePatchDrawable(Assets.skin.getPatch("default-round")));

        // Unscaled layouts pad 35 on every side; scaled ones keep 35 at the sides but use a
        // quarter of minRadius above and below.
        if (!Assets.scaled) {
            highscorePanel.pad(35);
        } else {
            highscorePanel.padLeft(35);
            highscorePanel.padRight(35);
            highscorePanel.padTop(Assets.minRadius * 0.25f);
            highscorePanel.padBottom(Assets.minRadius * 0.25f);
        }

        Label label = new Label("Highscore", Assets.skin);
        label.setColor(0.8f, 0.8f, 0.35f, 0.75f);

        highscorePanel.add(label).center();

        if (!Assets.scaled) {
            highscorePanel.row().padTop(10);
        } else {
            highscorePanel.row().padTop((Assets.scale * 10) * 0.25f);
        }

        highscorePanel.add(buildScoreTable()).expand().left();

        footer = new Table(Assets.skin);
        footer.left().bottom();
        // The footer is anchored bottom-left with a 10 px margin and is not touched by resize.
        footer.add(createButton("back", "  <<  ", true)).padLeft(10).padBottom(10);
    }

    private Table buildScoreTable() {
        Table table = new Table(Assets.skin);
        table.center();

        int spacing = Assets.spacing * 5;
        HighScores scores = new HighScores(gameMode, level);

        // There are always ten rows, so getEntry must return an entry with a non-null name for
        // indexes 0 to 9. Rows after the first get negative top padding to pack them closer: -15
        // unscaled, or scale * -15 * 1.25 when scaled, which is -37.5 for a scale of 2.
        for (int i = 0; i < 10; i++) {
            HighScoreEntry entry = scores.getEntry(i);

            if (i > 0) {
                if (!Assets.scaled) {
                    table.row().padTop(-15);
                } else {
                    table.row().padTop((Assets.scale * -15) * 1.25f);
                }
            }

            String scoreIndex = String.valueOf(i + 1);
            Label indexLabel = new Label(scoreIndex, Assets.skin);
            indexLabel.setColor(0.8f, 0.8f, 0.35f, 0.75f);

            table.add(indexLabel).right();

            String scoreText = entry.scoreText;
            // A score of 0 leaves the score cell blank.
            if (entry.score == 0) {
                scoreText = "";
            }
            Label scoreLabel = new Label(scoreText, Assets.skin);
            scoreLabel.setColor(0.8f, 0.8f, 0.35f, 0.75f);
            table.add(scoreLabel).padLeft(spacing).right();
            // Names longer than 20 characters are cut to their first 20.
            String name = (entry.name.length() > 20) ? entry.name.substring(0, 20) : entry.name;

            Label nameLabel = new Label(name, Assets.skin);
            nameLabel.setColor(0.8f, 0.8f, 0.35f, 0.75f);
            table.add(nameLabel).padLeft(spacing).left();
        }
        return table;
    }

    private void goBack() {
        owner.showMenu();
    }

    @Override
    public void leave() {
        goBack();
    }

    @Override
    public void resize(int width, int height) {
        // The minimum width is width / 2.5 in float, so a 1000 px screen gives at least 400; the
        // height is at least two thirds, and the panel is centred. The stage viewport is not
        // updated here.
        highscorePanel.setWidth(Math.max(highscorePanel.getPrefWidth(), width / 2.5f));
        highscorePanel.setHeight(Math.max(highscorePanel.getPrefHeight(), height / 1.5f));

        highscorePanel.setPosition((width - highscorePanel.getWidth()) / 2, (height - highscorePanel.getHeight()) / 2);
        highscorePanel.invalidate();
    }

    @Override
    public void show(boolean animate) {
        // Both actors are added to the stage on each call.
        stage.addActor(highscorePanel);
        stage.addActor(footer);

        if (animate) {
            animateIn();
        }
    }
}
