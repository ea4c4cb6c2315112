/*
 * A touch creates a spot ball at the finger that follows the drag. On release, the drag vector
 * reversed becomes its direction and pull strength, or the spot is removed if the drag is under
 * one unit. When a type-7 ball touches a type-2 ball, the type-2 ball is pushed along the type-7
 * ball's motion and the type-7 ball is destroyed with its light. Circle contacts either colour one
 * more ball of the target's linked set, clearing the set with a special spawn once it is full, or
 * gray the set on a colour mismatch. update tightens gravity and spawn rate in stages as time
 * passes.
 */
package com.veltelin.circles;

import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.veltelin.circles.action.SlideEffect;

import java.util.ArrayList;

/**
 * Drag-to-shoot mode built around an accelerator ball. Level 1 selects hard mode, where other
 * type-2 balls freeze while aiming and launched balls lose gravity for a while.
 */
public class ForceMode extends BallController {
    private boolean hardMode;
    /**
     * Lights currently in use; addLight stops adding at five, the same number getLightCount
     * reports.
     */
    private ArrayList lights = new ArrayList(5);

    /**
     * The spot made by the current touch; it is null before the first touch and after it has been
     * released.
     */
    private Ball grabbed = null;
    /**
     * Whether type-2 balls are moving; only setRunning changes it, and only in hard mode.
     */
    private boolean running = true;

    /**
     * Each update branch requires the flag before it, so the stages fire once each and strictly in
     * order.
     */
    private boolean gravityStage1 = false;
    private boolean gravityStage2 = false;
    private boolean gravityStage3 = false;

    public ForceMode(int level, GameScreen screen, BodyManager bodymgr, ArrayList balls) {
        super(level, screen, bodymgr, balls);
        hardMode = level == 1;
        bodymgr.defaultDensity = 2;
        screen.spawnInterval = 12f;
        screen.minSpawnInterval = 4;
    }

    @Override
    public void onTouchDragged(Vector3 touchPosition) {
        // move accelerator
        dragPoint.set(touchPosition);
        moveGrabbed(dragPoint);
        updateTrail(dragStart, dragPoint);
    }

    private void recolorBall(Ball s, Ball n, int nColor) {
        n.group = nColor;
        attachBall(s, n);
    }

    /**
     * Called when a type-2 ball touches something: its own gravity is forced back on, and so is
     * the other ball's if that is type 2 too.
     */
    private void updateGravity(Ball s, Ball n) {
        restoreGravity(s, true);
        if (n.isType2()) {
            restoreGravity(n, true);
        }
    }

    private void releaseAndResume(Ball n) {
        removeLight(n);
        screen.destroyObject(n);
        setRunning(true, null);
    }

    /**
     * Freezing copies each type-2 ball's velocity into direction and puts its body to sleep.
     * Resuming writes that velocity back, wakes the body and zeroes direction. Nothing happens
     * outside hard mode or when the state does not change. The parameter shadows the field of the
     * same name.
     */
    private void setRunning(boolean flag, Ball grabbed) {
        if (hardMode && running != flag) {
            running = flag;
            for (int i = 0; i < bodyManager.objectCount; i++) {
                Ball ball = bodyManager.getObject(i);
                if (ball.isType2()) {
                    if (ball.direction == null) ball.direction = new Vector2(0, 0);
                    if (flag) {
                        // The ball being shot is skipped so its stored velocity is not written
                        // back before consumeBall applies the new force.
                        if (grabbed == null || grabbed != ball)
                            ball.body.setLinearVelocity(ball.direction); // restore
                        ball.body.setAwake(true);
                        ball.direction.set(0, 0);
                    } else {
                        ball.direction.set(ball.body.getLinearVelocity());
                        ball.body.setAwake(false);
                    }
                }
            }
        }
    }

    @Override
    public boolean onContact(Ball s, Ball n, Contact2 contact) {
        boolean answer = false;

        if (s.isType7()) {
            consumeBall(s, n);
            answer = true;
        } else if (n.isType7()) {
            consumeBall(n, s);
            answer = true;
        } else if (s.isType2()) {
            updateGravity(s, n);
        } else if (n.isType2()) {
            updateGravity(n, s);
        }

        return answer;
    }

    @Override
    public int getLightCount() {
        return 5;
    }

    @Override
    public void update() {
        // raise gravity and spawn rate as time passes
        if (!gravityStage1 && screen.time >= 180) {
            gravityStage1 = true;
            bodyManager.world.setGravity(new Vector2(0, 4f));
            screen.minSpawnInterval = 3.5f;
        } else if (gravityStage1 && !gravityStage2 && screen.time >= 240) {
            gravityStage2 = true;
            bodyManager.world.setGravity(new Vector2(0, 6f));
            screen.minSpawnInterval = 2.5f;
        } else if (gravityStage2 && !gravityStage3 && screen.time >= 300) {
            gravityStage3 = true;
            screen.minSpawnInterval = 1.75f;
        }
    }

    @Override
    public Ball createBall(float x, float y, int group) {
        return screen.mapBuilder.addBall(x, y, group, false);
    }

    @Override
    public void addCircle(float centerX, float centerY, float halfWidth, float halfHeight) {
        screen.mapBuilder.addCircle(centerX, centerY, halfWidth, halfHeight, false, true);
    }

    @Override
    public void updateBall(Ball ball) {
        // Type-7 balls are checked against the map bounds; type-2 balls get gravity back without
        // forcing, that is, once they slow below speed 2.
        if (ball.isType7())
            checkBounds(ball);
        else if (ball.isType2()) restoreGravity(ball, false);
    }

    @Override
    public void onCircleContact(Ball s, Ball n) {
        // The coordinates are read before s is destroyed. Height becomes y and the body's y is
        // negated into z, the layout spawnBall takes.
        float x = s.getPosition().x;
        float y = s.height;
        float z = -s.getPosition().y;
        int score = s.group;

        screen.destroyObject(s);

        // A linked ball is replaced by its anchor, so the whole set is judged together.
        if (n.linkedBall != null) n = n.linkedBall;
        // A coloured target of a different colour has every linked ball and the anchor set to
        // group 0 and gray, and its selection cleared.
        if (n.group != 0 && n.group != score) {
            for (Ball l : n.linked) {
                detachBall(n, l, false);
            }
            detachBall(n, n, true);

            screen.playSwoosh();
            return;
        }

        int halo = n.linked.size();
        int count;

        // Each call colours at most one gray linked ball, and count becomes its index plus 2.
        // Example: halo 3 with the first two coloured and the third gray gives count 4, which
        // equals halo + 1, so the set completes without a pop. If no linked ball is gray, count
        // also ends at halo + 1.
        if (n.group != 0) {
            count = 1;
            for (Ball l : n.linked) {
                if (l.group == 0) {
                    recolorBall(n, l, score);
                    count++;

                    if (count < halo + 1) {
                        screen.playPop();
                        screen.spawnBall(false, x, y, z);
                    }
                    break;
                }
                count++;
            }
        } else {
            recolorBall(n, n, score);
            screen.playPop();
            screen.spawnBall(false, x, y, z);
            count = 1;
        }

        // A complete set returns to group 0 and a ball is spawned with the first argument true.
        if (count == halo + 1) {
            for (int i = halo - 1; i >= 0; i--) {
                n.linked.get(i).group = 0;
            }
            n.group = 0;
            screen.playBoom();
            screen.spawnBall(true, x, y, z);
        }
    }

    /**
     * Grays a ball; only the main call also clears the selection held for s.
     */
    private void detachBall(Ball s, Ball n, boolean isMain) {
        n.group = 0;
        screen.mapBuilder.setNodeColor(n, screen.mapBuilder.grayColor);
        if (isMain) attachBall(s, null);
    }

    /**
     * Balls younger than one time unit are spared. Body y is negated z, so the z bounds are
     * compared after negating them.
     */
    private void checkBounds(Ball ball) {
        if (ball.getAge(screen.time) < 1) return;
        Vector2 pos = ball.getPosition();
        if (pos.x < screen.minX || pos.x > screen.maxX || pos.y > -screen.minZ || pos.y < -screen.maxZ)
            releaseAndResume(ball);
    }

    @Override
    public boolean onTouchDown(Vector3 touchPosition) {
        // Touches outside the bounds are not consumed and start no grab.
        if (screen.isInsideBounds(touchPosition)) {
            // move target
            dragStart.set(touchPosition);
            // move accelerator
            dragPoint.set(touchPosition);
            grabAt(dragPoint);
            beginTrail(dragStart, dragPoint);
            // pause screen
            screen.paused = true;
            return true;
        }
        return false;
    }

    @Override
    public void onTouchUp(Vector3 touchPosition) {
        // update accelerator
        dragPoint.set(touchPosition);
        moveGrabbed(dragPoint);
        updateTrail(dragStart, dragPoint);
        // The trail is hidden and the screen unpaused at the end of every drag, even when
        // pullGrabbed releases the accelerator.
        pullGrabbed();

        trail.setActive(false);
        screen.paused = false;
    }

    private void grabAt(Vector3 position) {
        grabbed = screen.mapBuilder.addSpot(position.x, position.z);
        grabbed.birthTime = screen.time;
        addLight(grabbed);
        moveGrabbed(position);
    }

    private void moveGrabbed(Vector3 vector) {
        if (grabbed == null) return;
        grabbed.body.setTransform(vector.x, -vector.z, 0);
        screen.applyMotion(grabbed);
    }

    /**
     * The launch vector runs from the finger back to the start point. Example: a 3-unit drag gives
     * pullStrength 36000 along that normalized vector and then freezes type-2 balls. Under one
     * unit the spot is discarded and balls resume instead.
     */
    private void pullGrabbed() {
        tmpOffset.set(dragStart).sub(dragPoint);
        float v = tmpOffset.len();

        if (v < 1) {
            releaseGrabbed();
        } else {
            grabbed.direction.set(tmpOffset.x, -tmpOffset.z).nor();
            float power = 12000;
            grabbed.pullStrength = v * power;
            setRunning(false, null);
        }
    }

    private void releaseGrabbed() {
        if (grabbed != null) {
            releaseAndResume(grabbed);
            grabbed = null;
        }
    }

    /**
     * The force follows the bomb's own heading, falling back to its stored direction when it is at
     * rest. Speeds below 10 count as 10, so speed 4 in hard mode gives magnitude 8000. A target in
     * group -1 is not shot; a bomb at least one unit old then only resumes play and is not
     * removed.
     */
    private void consumeBall(Ball bomb, Ball n) {
        boolean shoot = false;
        if (n.isType2() && n.group != -1) {
            setRunning(true, n);
            tmpForce.set(bomb.body.getLinearVelocity()).nor();
            if (tmpForce.x == 0 && tmpForce.y == 0)
                tmpForce.set(bomb.direction);
            float power = bomb.body.getLinearVelocity().len();
            if (power < 10) power = 10;
            if (hardMode) tmpForce.scl(power * 800);
            else tmpForce.scl(power * 500);
            n.body.applyForce(tmpForce, n.getPosition(), false);
            if (hardMode) n.body.setGravityScale(0);
            shoot = true;
        } else if (bomb.getAge(screen.time) >= 1) {
            setRunning(true, null);
        }
        if (shoot) releaseAndResume(bomb);
    }

    /**
     * Only affects balls whose gravity hard mode has switched off. Without force, it waits until
     * the ball's speed drops under 2.
     */
    private void restoreGravity(Ball ball, boolean force) {
        if (hardMode && ball.body.getGravityScale() == 0
                && (force || ball.body.getLinearVelocity().len() < 2)) {
            ball.body.setGravityScale(1);
        }
    }

    /**
     * The selection lives in the SlideEffect state found for s; passing null clears it.
     */
    private void attachBall(Ball s, Ball n) {
        ((SlideEffect) screen.collisionRules.findState(s)).setSelected(n);
    }

    /**
     * Once five lights exist, the ball gets none, and removeLight then does nothing for it.
     */
    private void addLight(Ball ball) {
        if (lights.size() != 5) {
            ball.light = new PointLight();
            // A dim gray light 3 units up with intensity 50.
            ball.light.set(0.1f, 0.1f, 0.1f, 0, 3, 0, 50);
            screen.addPointLight(ball.light);
            lights.add(ball.light);
        }
    }

    private void removeLight(Ball ball) {
        if (ball.light != null) {
            screen.removePointLight(ball.light);
            lights.remove(ball.light);
        }
    }
}
