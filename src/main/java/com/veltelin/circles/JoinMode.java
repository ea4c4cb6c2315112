/*
 * A touch creates a translucent pivot ball that follows the drag with gravity off. While dragging,
 * it takes the group of the first ball whose circle the aim segment crosses, and the trail marker
 * shows that colour. On release, a coloured pivot dragged at least one unit gets a pull direction
 * and strength; otherwise it is removed. A pivot touching a type-2 ball of its group is welded to
 * an anchor, and the third attachment clears the anchor and its balls with a boom. Sensor contacts
 * and a ten-unit timeout remove pivots that never attach.
 */
package com.veltelin.circles;

import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.joints.WeldJointDef;

import java.util.ArrayList;
import java.util.Iterator;

public class JoinMode extends BallController {
    /**
     * The pivot of the current touch; null when no drag is in progress.
     */
    private Ball pivot = null;
    private Vector2 pullTarget = new Vector2();
    /**
     * Cycles 1 to 4 to give map circles their groups in turn.
     */
    private int layer;

    public JoinMode(int level, GameScreen screen, BodyManager bodymgr,
                    ArrayList balls) {
        super(level, screen, bodymgr, balls);
        bodymgr.defaultDensity = 4;
        bodymgr.world.setGravity(new Vector2(0, 1.5f));
        screen.minSpawnInterval = 7;
    }

    @Override
    public void onTouchDragged(Vector3 touchPosition) {
        // Drags outside the bounds are ignored, and the pivot stays where it was.
        if (screen.isInsideBounds(touchPosition)) {
            dragPoint.set(touchPosition);
            movePivot(dragPoint, true);
            updateTrail(dragStart, dragPoint);
        }
    }

    /**
     * Body y is the negated touch z. The group check runs only when pull is true, so a newly
     * placed pivot keeps group 0.
     */
    private void movePivot(Vector3 touchPosition, boolean pull) {
        // move pivot
        if (pivot != null) {
            pivot.body.setTransform(touchPosition.x, -touchPosition.z, 0);
            screen.applyMotion(pivot);
            if (pull) {
                updateJointTarget();
            }
        }
    }

    /**
     * Group 0 gives the trail a fixed dark gray; other groups use the node colour scheme.
     */
    private void updateMarker(int group) {
        trail.group = group;
        if (group == 0) {
            screen.mapBuilder.setNodeColorRgba(trail, 0.25f, 0.25f, 0.25f, 1);
        } else
            screen.mapBuilder.updateNodeColor(trail, true);
    }

    private void startPivot(Vector3 position) {
        pivot = screen.mapBuilder.addBall(position.x, position.z, 0, false);
        Material material = pivot.model.materials.get(0);
        // The 0.55 blending keeps the pivot see-through until it is welded, when weldBalls removes
        // this attribute.
        material.set(new BlendingAttribute(0.55f));
        pivot.birthTime = screen.time;
        // Role 1 marks the pivot for contact and sensor handling. Gravity is off until it
        // first touches something.
        pivot.role = 1;
        pivot.body.setGravityScale(0);
        pivot.direction = new Vector2();
        movePivot(position, false);
    }

    // take the group of the first ball the aim line crosses
    private void updateJointTarget() {
        // Both segment ends are in body coordinates (x, -z), and only the first hit in list order
        // counts.
        tmpForce.set(dragStart.x, -dragStart.z);
        pullTarget.set(dragPoint.x, -dragPoint.z);
        Iterator iterator = balls.iterator();
        int group = 0;
        while (iterator.hasNext()) {
            Ball target = (Ball) iterator.next();
            if (Intersector.intersectSegmentCircle(tmpForce, pullTarget, target.position,
                    target.radius * target.radius)) {
                group = target.group;
                break;
            }
        }

        // The colour changes only when switching between gray and coloured. A pivot that is
        // already coloured keeps its group even if the first hit moves to another group.
        if (group != 0) {
            if (pivot.group == 0) {
                pivot.group = group;
                screen.mapBuilder.updateNodeColor(pivot, false);
                updateMarker(group);
            }
        } else if (pivot.group != 0) {
            pivot.group = 0;
            screen.mapBuilder.updateNodeColor(pivot, false);
            updateMarker(0);
        }
    }

    /**
     * Example: a 2-unit drag on a coloured pivot gives pullStrength 3000 along the reversed drag.
     * A gray pivot is always removed.
     */
    private void pullPivot() {
        if (pivot.group == 0) {
            releasePivot();
        } else {
            tmpOffset.set(dragStart).sub(dragPoint);
            float distance = tmpOffset.len();

            if (distance < 1) {
                releasePivot();
            } else {
                pivot.direction.set(tmpOffset.x, -tmpOffset.z).nor();
                float power = 1500;
                pivot.pullStrength = distance * power;
            }
        }
    }

    @Override
    protected void releaseBall(Ball ball) {
        // A welded group goes as the sensor rule takes it: a pivot takes the pivots of its anchor
        // along, and an anchor its pivots.
        if (ball.role == 1) {
            onSensorContact(ball, null);
        } else {
            // Balls that never anchored anything have a null list.
            if (ball.linked != null) {
                for (Ball l : ball.linked) {
                    screen.destroyObject(l);
                }
            }
            screen.destroyObject(ball);
        }
    }

    private void releasePivot() {
        if (pivot != null) {
            releaseBall(pivot);
            pivot = null;
        }
    }

    @Override
    public Ball createBall(float x, float y, int group) {
        return screen.mapBuilder.addBall(x, y, group, true);
    }

    @Override
    public void onStart() {
        // fix position
        screen.setCameraAndLights(0, 50, -35, 0, -1, -0.50f);
    }

    @Override
    public void addCircle(float centerX, float centerY, float halfWidth, float halfHeight) {
        // layer starts at 0, so the first circle gets group 1 and the fifth wraps back to 1.
        Ball ball = screen.mapBuilder.addCircle(centerX, centerY, halfWidth, halfHeight, true, false);
        layer++;
        if (layer > 4) {
            layer = 1;
        }
        ball.group = layer;
        screen.mapBuilder.updateNodeColor(ball, true);
    }

    @Override
    public void updateBall(Ball ball) {
        if (ball.isType2() && ball.role == 1 && ball.linkedBall == null
                && ball.getAge(screen.time) > 10) {
            // sticky pivot wait too long - release
            screen.destroyObject(ball);
        }
    }

    @Override
    public boolean onTouchDown(Vector3 touchPosition) {
        if (screen.isInsideBounds(touchPosition)) {
            // set target
            dragStart.set(touchPosition);
            // start pivot moving
            dragPoint.set(touchPosition);
            startPivot(dragPoint);
            beginTrail(dragStart, dragPoint);
            // The marker starts gray because the new pivot has group 0.
            updateMarker(0);

            screen.paused = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean onContact(Ball bullet, Ball n, Contact2 contact) {
        if (bullet.isType2() && bullet.role == 1) {
            consumeBall(bullet, n);
        } else if (n.isType2() && n.role == 1) {
            consumeBall(n, bullet);
        }
        return false;
    }

    /**
     * A non-null direction marks a pivot whose gravity is still off. Its first contact turns
     * gravity on and clears direction, so this part runs once per pivot.
     */
    private void consumeBall(Ball bullet, Ball n) {
        if (bullet.direction != null) {
            bullet.direction = null;
            bullet.body.setGravityScale(1);
        }

        if (n.isType2() && n.role == 1 && n.direction != null) {
            n.direction = null;
            n.body.setGravityScale(1);
        }

        // Welding needs equal groups. A pivot meeting a plain type-2 ball (role 0) makes that ball
        // the anchor. When two pivots meet, the unlinked one joins the other's anchor, and two
        // unlinked or two linked pivots are left alone.
        if (n.isType2() && bullet.group == n.group) {
            if (n.role == 0 && bullet.linkedBall == null) {
                weldBalls(n, n, bullet);
            } else if (n.role == 1) {
                if (n.linkedBall != null && bullet.linkedBall == null) {
                    weldBalls(n.linkedBall, n, bullet);
                } else if (bullet.linkedBall != null && n.linkedBall == null) {
                    weldBalls(bullet.linkedBall, bullet, n);
                }
            }
        }
    }

    /**
     * s counts the attachments, b1 is the body the joint holds to, and b2 is the newcomer, stopped
     * dead first. Example: an anchor with two attached balls takes a third, its list reaches 3,
     * releaseBall destroys the anchor and all three, and no joint is made.
     */
    private void weldBalls(Ball s, Ball b1, Ball b2) {
        Ball anchor = s;
        Ball attach = b2;
        anchor.body.setLinearVelocity(0, 0);
        anchor.body.setAngularVelocity(0);
        attach.body.setLinearVelocity(0, 0);
        attach.body.setAngularVelocity(0);

        if (anchor.linked == null)
            anchor.linked = new ArrayList();
        anchor.linked.add(attach);
        attach.linkedBall = anchor;
        attach.group = anchor.group;
        screen.mapBuilder.updateNodeColor(attach, false);
        Material material = attach.model.materials.get(0);
        material.remove(BlendingAttribute.Type);

        if (anchor.linked.size() == 3) {
            releaseBall(anchor);

            screen.playBoom();
        } else {
            WeldJointDef jointDef = new WeldJointDef();
            // The joint is anchored at b1's position, so a chained pivot holds to the pivot it
            // touched rather than directly to the anchor.
            jointDef.initialize(b1.body, attach.body, b1.getPosition());
            bodyManager.world.createJoint(jointDef);
            screen.playPop();
        }
    }

    @Override
    public int getLightCount() {
        return 0;
    }

    @Override
    public void onSensorContact(Ball s, Ball n) {
        // A linked pivot on a sensor releases every ball attached to its anchor, but the anchor
        // stays. An unlinked pivot is released itself.
        if (s.role == 1) {
            if (s.linkedBall != null) {
                Ball anchor = s.linkedBall;
                for (Ball l : anchor.linked) {
                    screen.destroyObject(l);
                }
                // Emptying the list lets the anchor gather a new set of three.
                anchor.linked.clear();
            } else {
                screen.destroyObject(s);
            }
        }
    }

    @Override
    public float getMaxSpeed() {
        return 2.5f;
    }

    @Override
    public void onTouchUp(Vector3 touchPosition) {
        if (screen.isInsideBounds(touchPosition)) {
            // report current position
            dragPoint.set(touchPosition);
            movePivot(dragPoint, true);
            updateTrail(dragStart, dragPoint);
            pullPivot();

            trail.setActive(false);
            screen.paused = false;
        } else {
            releasePivot();
            trail.setActive(false);
            screen.paused = false;
        }
    }
}
