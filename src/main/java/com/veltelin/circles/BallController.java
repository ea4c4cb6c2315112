/*
 * Shared ball logic for the levels: subclasses supply touch handling, ball creation and per-ball
 * updates, while handleContact turns each contact from the screen into an effect chosen by the
 * target's type. Effects act through the screen: they unregister the ball's collision, apply
 * pushes as forces, recolor or destroy nodes, notify the target's GameState and play a sound. Drag
 * feedback uses one trail object that is created on first use and then reused.
 */
package com.veltelin.circles;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.veltelin.circles.action.FlashEffect;
import com.veltelin.circles.action.HighlightEffect;

import java.util.ArrayList;

public abstract class BallController {
    /**
     * dragStart and dragPoint hold a drag's first and latest touch. The other scratch vectors are
     * overwritten on each call, so their values do not carry over between calls.
     */
    protected Vector3 dragStart = new Vector3();
    protected Vector3 dragPoint = new Vector3();
    /**
     * Stays null until the first beginTrail; later drags reuse the same object.
     */
    protected Ball trail = null;
    protected Vector3 tmpOffset = new Vector3();
    protected Vector2 tmpForce = new Vector2();
    protected Vector2 tmpPoint = new Vector2();
    protected Vector2 tmpNormal = new Vector2();
    protected int level;
    protected GameScreen screen;
    protected BodyManager bodyManager;
    protected ArrayList balls;

    public abstract boolean onTouchDown(Vector3 point);

    public abstract int getLightCount();

    public abstract void addCircle(float centerX, float centerY, float halfWidth, float halfHeight);

    public abstract void onTouchUp(Vector3 point);

    protected BallController(int level, GameScreen screen, BodyManager bodyManager, ArrayList balls) {
        this.level = level;
        this.screen = screen;
        this.bodyManager = bodyManager;
        this.balls = balls;
    }

    public void onStart() {
    }

    public void update() {
    }

    private void applyPush(Ball ball, Ball source, Vector2 normal) {
        float strength;
        // With role 1 the ball is stopped and pushed along the angle held in source.rotationY with
        // 11000. Otherwise the contact normal is used as the force direction, unnormalized, with
        // 7000.
        if (source.role == 1) {
            ball.body.setAngularVelocity(0.0F);
            ball.body.setLinearVelocity(0.0F, 0.0F);
            this.tmpForce.set(Geometry.angleToVector(source.rotationY));
            strength = 11000.0F;
        } else {
            this.tmpForce.set(normal);
            strength = 7000.0F;
        }

        this.tmpForce.scl(strength);
        this.screen.unregisterCollision(ball);
        ball.body.applyForce(this.tmpForce, ball.getPosition(), false);
        // The target's unlocked GameState is expected to be a FlashEffect, which is told of the
        // hit.
        FlashEffect fe = (FlashEffect)this.screen.collisionRules.findState(source);
        fe.onHit();
        this.screen.playAlert();
    }

    protected void releaseBall(Ball ball) {
        this.screen.destroyObject(ball);
    }

    /**
     * Splits the ball at a type9 target: the ball is stopped and pushed 30° to one side of its old
     * heading with 10000, and a new ball of the same group appears at the target's position and is
     * pushed 30° to the other side with 8000.
     */
    private void splitBall(Ball ball, Ball highlight, Vector2 normal) {
        this.screen.unregisterCollision(ball);
        // The heading is read before the velocity is zeroed; a ball that was already still gives a
        // zero heading, since nor() leaves a zero vector unchanged, so neither push moves
        // anything.
        this.tmpNormal.set(ball.body.getLinearVelocity()).nor();
        ball.body.setAngularVelocity(0.0F);
        ball.body.setLinearVelocity(0.0F, 0.0F);
        this.tmpForce.set(this.tmpNormal);
        this.tmpForce.rotate(30.0F);
        this.tmpForce.scl(10000.0F);
        ball.body.applyForce(this.tmpForce, ball.getPosition(), false);
        this.tmpPoint.set(highlight.getPosition().x, highlight.getPosition().y);
        // The target's y is negated when passed to createBall.
        Ball newBall = this.createBall(this.tmpPoint.x, -this.tmpPoint.y, ball.group);
        newBall.birthTime = this.screen.time;
        this.tmpForce.set(this.tmpNormal);
        this.tmpForce.rotate(-30.0F);
        this.tmpForce.scl(8000.0F);
        newBall.body.applyForce(this.tmpForce, newBall.getPosition(), false);
        HighlightEffect he = (HighlightEffect)this.screen.collisionRules.findState(highlight);
        he.highlight(ball);
        this.screen.playChime();
    }

    private boolean consumeBall(Ball ball, Ball hole) {
        // Group -1 marks the ball as consumed, so type5 targets and the resting rule no longer
        // release it.
        ball.group = -1;
        this.screen.unregisterCollision(ball);
        ball.body.setLinearVelocity(0.0F, 0.0F);
        ball.body.setAngularVelocity(0.0F);
        ball.body.setActive(false);
        // The consumed ball stays in place, inactive and recolored grey.
        this.screen.mapBuilder.setNodeColorRgba(ball, 0.4F, 0.4F, 0.4F, 1.0F);
        // The third consumed ball fails: screen.state going from 2 to 3 returns false.
        ++this.screen.state;
        if (this.screen.state >= 3) {
            this.screen.playFail();
            return false;
        } else {
            this.screen.playTick();
            return true;
        }
    }

    public abstract void updateBall(Ball ball);

    public abstract Ball createBall(float x, float y, int group);

    public void onCircleContact(Ball ballA, Ball ballB) {
    }

    public void onSensorContact(Ball ballA, Ball ballB) {
    }

    public abstract boolean onContact(Ball ball, Ball hitTarget, Contact2 contact);

    /**
     * Returns true only when a consumed ball drives screen.state to 3 or more. Type3, type4 and
     * type6 targets with a non-zero role wait 0.1 s of contact; type9 waits 0.025 s.
     */
    public boolean handleContact(Ball ball, Ball hitTarget, Contact2 contact) {
        if (hitTarget.isType3()) {
            if (contact.elapsedSince(this.screen.time) > 0.1F) {
                this.onCircleContact(ball, hitTarget);
            }
        } else if (hitTarget.isType8()) {
            this.onSensorContact(ball, hitTarget);
        } else if (hitTarget.isType4()) {
            if (contact.elapsedSince(this.screen.time) > 0.1F) {
                if (!this.consumeBall(ball, hitTarget)) {
                    return true;
                }
            }
        } else if (hitTarget.isType5() && ball.group != -1) {
            // Only balls not yet consumed are released here.
            this.releaseBall(ball);
        } else if (hitTarget.isType6()) {
            // Role 0 pushes on every handled contact; other roles wait until the contact is 0.1 s
            // old.
            if (hitTarget.role == 0) {
                this.applyPush(ball, hitTarget, contact.normal);
            } else {
                if (contact.elapsedSince(this.screen.time) > 0.1F) {
                    this.applyPush(ball, hitTarget, contact.normal);
                }
            }
        } else if (hitTarget.isType9()) {
            // The ball must also be older than 1.25 s, as reported by ball.getAge.
            if (contact.elapsedSince(this.screen.time) > 0.025F) {
                float age = ball.getAge(this.screen.time);
                if (age > 1.25F) {
                    this.splitBall(ball, hitTarget, contact.normal);
                }
            }
        } else if (ball.group != -1) {
            // Against any other target, a ball not yet consumed is released once the contact is
            // older than 4 s and its speed is exactly zero.
            if (contact.elapsedSince(this.screen.time) > 4.0F) {
                if (ball.body.getLinearVelocity().len() == 0.0F) {
                    this.releaseBall(ball);
                }
            }
        }

        return false;
    }

    /**
     * Shows the trail, creating it through the map builder only on the first call.
     */
    protected void beginTrail(Vector3 start, Vector3 end) {
        if (this.trail == null) {
            this.trail = this.screen.mapBuilder.createTrail();
        }

        this.trail.setActive(true);
        this.updateTrail(start, end);
    }

    /**
     * Does nothing until beginTrail has created the trail.
     */
    protected void updateTrail(Vector3 start, Vector3 end) {
        if (this.trail != null) {
            this.trail.model.transform.idt();
            Vector3 mid = Geometry.moveToward(start, end, 0.2F);
            this.trail.model.transform.translate(mid);
            // The offset runs from end back to start; its z is negated to give a 2D angle in the
            // ground plane, which subtractRightAngle adjusts before the Y rotation.
            this.tmpOffset.set(start).sub(end);
            this.tmpForce.set(this.tmpOffset.x, -this.tmpOffset.z);
            float angle = this.tmpForce.angle();
            angle = Geometry.subtractRightAngle(angle);
            this.trail.model.transform.rotate(0, 1, 0, angle);
            // The trail stretches to 0.8 of the drag length but never below 1: a drag of 10 gives
            // 8, and a drag of 1 gives 0.8, raised to 1.
            float size = this.tmpOffset.len() * 0.8F;
            if (size < 1) {
                size = 1;
            }

            this.trail.model.transform.scale(1, 1, size);
            this.screen.mapBuilder.setVertexHeight(this.trail, size);
        }

    }

    public abstract void onTouchDragged(Vector3 point);

    /**
     * Default cap of 5, which subclasses may override.
     */
    public float getMaxSpeed() {
        return 5.0F;
    }
}
