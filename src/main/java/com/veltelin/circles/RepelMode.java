/*
 * Each touch-down pushes every type-2 ball outside group -1 away from the touch point with a fixed
 * force, if it lies in range. Drags, releases and ball contacts do nothing. When onCircleContact
 * reports two objects of the same group, the first is destroyed with a pop.
 */
package com.veltelin.circles;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;

/**
 * Taps push type-2 balls away. The map's circles take rotating colours. This mode scores nothing.
 */
public class RepelMode extends BallController {
    private int layer;

    public RepelMode(int level, GameScreen screen, BodyManager bodymgr,
                     ArrayList balls) {
        super(level, screen, bodymgr, balls);
        bodymgr.defaultDensity = 2;
    }

    @Override
    public void onTouchDragged(Vector3 touchPosition) {
    }

    @Override
    public boolean onTouchDown(Vector3 touchPosition) {
        repelBalls(touchPosition);
        return false;
    }

    @Override
    public boolean onContact(Ball bullet, Ball n, Contact2 contact) {
        return false;
    }

    @Override
    public int getLightCount() {
        return 0;
    }

    @Override
    public void onTouchUp(Vector3 touchPosition) {
    }

    /**
     * len2 gives the squared distance, so the push applies from about 0.71 to about 15.97 units
     * away. Example: a ball 3 units off (squared 9) gets a 10000 push straight away from the
     * touch, the same as at any other distance in range.
     */
    private void repelBalls(Vector3 touchPosition) {
        for (int i = 0; i < bodyManager.objectCount; i++) {
            Ball ball = bodyManager.getObject(i);
            if (ball.isType2() && ball.group != -1) {
                Vector2 position = ball.getPosition();

                // Touch z maps to negated body y.
                tmpForce.set(position).sub(touchPosition.x, -touchPosition.z);
                float distance = tmpForce.len2();

                tmpForce.nor();

                if (distance >= 0.5f && distance <= 255) {
                    tmpForce.scl(10000);
                    ball.body.applyForce(tmpForce, position, false);
                }
            }
        }
    }

    @Override
    public Ball createBall(float x, float y, int group) {
        return screen.mapBuilder.addBall(x, y, group, true);
    }

    @Override
    public void addCircle(float centerX, float centerY, float halfWidth, float halfHeight) {
        Ball ball = screen.mapBuilder.addCircle(centerX, centerY, halfWidth, halfHeight, true, true);
        // layer cycles 1, 2, 3, 4, so the first circle gets colour 1.
        layer++;
        if (layer > 4) {
            layer = 1;
        }
        ball.group = layer;
        screen.mapBuilder.updateNodeColor(ball, true);
    }

    @Override
    public void updateBall(Ball ball) {
    }

    @Override
    public void onCircleContact(Ball s, Ball n) {
        if (s.group == n.group) {
            screen.destroyObject(s);
            screen.playPop();
        }
    }
}
