/*
 * Runs one round of play. It owns a Box2D world, a BodyManager and ContactPool built on that
 * world, and a session object of the same simple name from the parent package, which holds the
 * rules, camera and score. update steps physics at a fixed 1/60 s, advances the round clock and
 * opens a PauseScreen or GameOverScreen, passing itself and the session so those overlays can draw
 * it underneath and hand it back. Box2D contacts, and touches projected onto the y = 0 plane, are
 * forwarded to the session. draw renders the session plus a HUD of three state icons and the
 * score. resetWorld rebuilds the world, its helpers and the session, and runs on construction and
 * on restart.
 */
package com.veltelin.circles.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.veltelin.circles.Assets;
import com.veltelin.circles.Ball;
import com.veltelin.circles.Behavior;
import com.veltelin.circles.BodyManager;
import com.veltelin.circles.ContactPool;
import com.veltelin.circles.ScreenGame;

public class GameScreen extends Behavior implements InputProcessor, ContactListener {
    private World world;

    private BodyManager bodyFactory;

    private ContactPool contactHandler;

    private com.veltelin.circles.GameScreen session;

    private float elapsed;

    /**
     * 0 while no drag is in progress, 1 after the session accepted a touch-down from
     * activePointer.
     */
    private int touchState;

    private static final float STEP = 1 / 60f;
    private float stepAccumulator = 0f;

    private boolean musicStarted;

    Vector3 touchPoint = new Vector3();
    Vector2 scratchVector = new Vector2();
    int activePointer = -1;
    /**
     * Plane through the origin with normal +y; touch rays are intersected with it to get world
     * positions.
     */
    Plane groundPlane = new Plane(new Vector3(0, 1, 0), new Vector3(0, 0, 0));

    /**
     * Kept so resetWorld can build each new session with the same mode and level.
     */
    private int gameMode;
    private int level;

    private TextureRegion goodBallRegion, badBallRegion;

    private SpriteBatch batch;

    private int screenWidth;
    private int screenHeight;

    private boolean showFps;

    public GameScreen(ScreenGame screen, int gameMode, int level) {
        super(screen);
        this.gameMode = gameMode;
        this.level = level;

        goodBallRegion = Assets.skin.getRegion("good_ball_2b");
        badBallRegion = Assets.skin.getRegion("bad_ball_2b");
        showFps = false;
        batch = new SpriteBatch();
        screenWidth = Gdx.graphics.getWidth();
        screenHeight = Gdx.graphics.getHeight();
        // resume() uses the same colour, so the background matches after returning from an overlay.
        Gdx.gl.glClearColor(0.55f, 0.59f, 0.74f, 1);

        resetWorld();
        Gdx.input.setInputProcessor(this);
    }

    private void ignoreContact(Contact contact) {
    }

    /**
     * Every fixture is expected to carry a Ball as user data; any other object makes the cast
     * throw. A type-2 ball with group 0 or above touching a type-1 ball, in either fixture order,
     * is dropped before the pool or session sees it. Begin events record the world normal and the
     * current round time, and end events decrement the pair's count at that time.
     */
    private void handleContact(Contact contact, boolean begin) {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();
        if (a == null || b == null)
            return;

        Ball ballA = (Ball) a.getUserData();
        Ball ballB = (Ball) b.getUserData();

        if ((ballA.isType2() && ballA.group >= 0 && ballB.isType1())
                || (ballA.isType1() && ballB.isType2() && ballB.group >= 0)) {
            return;
        }

        if (begin) {
            contactHandler.addContact(ballA, ballB, contact.getWorldManifold().getNormal(), elapsed);
            session.onCollision(ballA, ballB);
        } else {
            contactHandler.decrementContact(ballA, ballB, elapsed);
            session.onSeparate(ballA, ballB);
        }
    }

    private void showPauseScreen() {
        owner.changeScreen(new PauseScreen(owner, this, session));
    }

    @Override
    public void pause() {
        Assets.pauseMusic();
    }

    @Override
    public void update(float delta) {
        if (!session.paused) {
            if (!session.finished) {
                stepAccumulator += delta;
                // The strict comparison carries leftovers: with delta 0.04 the loop steps twice
                // and keeps about 0.0067 s for the next frame. Each step uses one velocity and one
                // position iteration.
                while (stepAccumulator > STEP) {
                    world.step(STEP, 1, 1);
                    stepAccumulator -= STEP;
                }
            }

            Input input = Gdx.app.getInput();
            // Physics has already stepped this frame before the key opens the pause screen, and
            // the round clock does not advance in that frame.
            if (input.isKeyPressed(Input.Keys.BACK) || input.isKeyPressed(Input.Keys.DEL)) {
                showPauseScreen();
            } else {
                if (!session.finished) {
                    elapsed += delta;

                    // Music starts once, half a second into the round; resetWorld clears the flag
                    // so it starts again after a restart.
                    if (!musicStarted && elapsed >= 0.5f) {
                        musicStarted = true;
                        Assets.playMusic();
                    }

                    session.update(elapsed, delta);
                }
                // Checked after session.update so a round that ends this frame switches to the
                // game-over screen in the same frame.
                if (session.finished) {
                    owner.changeScreen(new GameOverScreen(owner, this, session));
                }
            }
        }
    }

    @Override
    public void resize(int width, int height) {
        // The batch projection and the HUD coordinates follow the new screen size.
        batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);

        screenWidth = width;
        screenHeight = height;

        session.resize(width, height);
    }

    @Override
    public void resume() {
        Gdx.gl.glClearColor(0.55f, 0.59f, 0.74f, 1);
        Gdx.input.setInputProcessor(this);

        Assets.playMusic();
    }

    @Override
    public void draw(float delta) {
        Gdx.gl.glViewport(0, 0, screenWidth, screenHeight);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        session.render();

        batch.begin();
        // Icon i sits at margin * i + ballSize * (i - 1) from the left and turns bad when state is
        // at least 4 - i, so icons fill from the right: state 1 marks only the third icon, and
        // state 3 marks all three.
        for (int i = 1; i <= 3; i++) {
            float innerX = Assets.margin * i + Assets.ballSize * (i - 1);
            float innerY = screenHeight - Assets.ballSize - Assets.margin;

            if (!Assets.scaled) {
                if (session.state >= (3 - i + 1)) {
                    batch.draw(badBallRegion, innerX, innerY);
                } else {
                    batch.draw(goodBallRegion, innerX, innerY);
                }
            } else {
                if (session.state >= (3 - i + 1)) {
                    batch.draw(badBallRegion, innerX, innerY, Assets.ballSize, Assets.ballSize);
                } else {
                    batch.draw(goodBallRegion, innerX, innerY, Assets.ballSize, Assets.ballSize);
                }
            }
        }

        // The score starts to the right of the icons; in the compact layout it starts one ballSize
        // further left and 5 px closer to the top.
        if (!Assets.compact) {
            Assets.font.draw(batch, session.scoreText, Assets.margin * 6 + Assets.ballSize * 4, screenHeight - 10);
        } else {
            Assets.font.draw(batch, session.scoreText, Assets.margin * 6 + Assets.ballSize * 3, screenHeight - 5);
        }

        if (showFps) {
            Assets.font.draw(batch, "FPS: " + Gdx.graphics.getFramesPerSecond(), 10, Assets.lineHeight);
        }

        batch.end();
    }

    @Override
    public void beginContact(Contact contact) {
        handleContact(contact, true);
    }

    @Override
    public void dispose() {
        // The session is disposed before the world it was built against.
        session.dispose();
        world.dispose();
        batch.dispose();
    }

    public void resetWorld() {
        // The old world is disposed before a new one replaces it; the new one has gravity (0, 2)
        // and lets bodies sleep.
        if (world != null)
            world.dispose();
        world = new World(new Vector2(0, 2), true);
        world.setContactListener(this);

        // The body factory and contact pool are rebuilt for the new world, and the old session is
        // disposed before its successor takes them over.
        bodyFactory = new BodyManager(world);
        contactHandler = new ContactPool();

        if (session != null) {
            session.dispose();
            session = null;
        }

        session = new com.veltelin.circles.GameScreen(gameMode, level, bodyFactory, contactHandler);

        // Clearing touchState matters because touchUp is ignored once a round is finished, so a
        // drag cut off by the game ending would otherwise block touches in the next round.
        stepAccumulator = 0f;
        elapsed = 0f;
        touchState = 0;
        musicStarted = false;

        // This also silences music that resume() started just before a restart.
        Assets.stopMusic();
    }

    @Override
    public void endContact(Contact contact) {
        handleContact(contact, false);
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }

    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        // ignoreContact does nothing, so solving goes ahead unchanged for every contact.
        ignoreContact(contact);
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // A touch starts a drag only when idle and only if the session accepts the projected
        // point; other fingers are ignored until that pointer lifts. touchPoint is reused, so its
        // value holds only until the next touch event.
        if (!session.finished && touchState == 0) {
            Intersector.intersectRayPlane(session.camera.getPickRay(screenX, screenY), groundPlane, touchPoint);
            if (session.onTouchDown(touchPoint)) {
                touchState = 1;
                activePointer = pointer;
            }
        }
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        // Only the pointer that started the drag moves it.
        if (!session.finished && touchState == 1 && pointer == activePointer) {

            Intersector.intersectRayPlane(session.camera.getPickRay(screenX, screenY), groundPlane, touchPoint);

            session.onTouchDragged(touchPoint);
        }
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (!session.finished && touchState == 1 && pointer == activePointer) {
            Intersector.intersectRayPlane(session.camera.getPickRay(screenX, screenY), groundPlane, touchPoint);

            session.onTouchUp(touchPoint);

            touchState = 0;
        }
        return false;
    }
}
