/*
 * setSelected picks a target height, either the selected ball's radius or 0, and whether to grow
 * or shrink. startTransition records the target, copies its group and color onto the secondary
 * ball, and notes whether the target is the last ball linked to its linked ball. update moves
 * currentHeight toward the target, 5 per second upward and 10 downward. When the last linked ball
 * is reached, update waits 0.5 s, grays that whole linked set, and deselects, which shrinks the
 * ball back to 0.
 */
package com.veltelin.circles.action;

import com.veltelin.circles.Ball;
import com.veltelin.circles.GameState;
import com.veltelin.circles.ShapeBuilder;

/**
 * Represents gradual change of ball size toward the radius of the selected ball.
 */
public class SlideEffect extends GameState {

  public SlideEffect(ShapeBuilder scene, Ball ball1, Ball ball2) {
    super(scene, ball1, ball2, false);
  }

  /**
   * ball is null when deselecting: then no group or color is copied, and the height target is 0.
   */
  private void startTransition(Ball ball, float height) {
    target = ball;
    isLast = false;

    targetHeight = height;
    waiting = false;
    waitTimer = 0.0f;

    if(ball != null) {
      secondaryBall.group = ball.group;
      scene.updateNodeColor(secondaryBall, true);

      if(ball.linkedBall != null) {
        // isLast is set only when ball is the final entry of its linkedBall's linked list.
        int c = ball.linkedBall.linked.size();
        if(ball.linkedBall.linked.get(c-1) == ball) {
          isLast = true;
        }
      }
    }

    updateTransform();

    setActive(true, true);
  }

  /**
   * Update ball2 transformation matrix by applying current height (x and z scale).
   */
  private void updateTransform() {
    // Radius 2 and currentHeight 1 give a scale of 0.5 on x and z; y stays at 1.
    float scaleZ = currentHeight/secondaryBall.radius;

    secondaryBall.model.transform.idt();
    secondaryBall.model.transform.translate(secondaryBall.position.x, secondaryBall.height, -secondaryBall.position.y);
    secondaryBall.model.transform.scale(scaleZ, 1.0f, scaleZ);
  }

  private void applyChildren() {
    // Grays every ball in the linked list and then the linked ball itself. setSelected(null) then
    // starts the shrink to height 0.
    for(int i = target.linkedBall.linked.size()-1; i >= 0; i--) {
      Ball child = target.linkedBall.linked.get(i);
      scene.setNodeColor(child, scene.grayColor);
    }

    scene.setNodeColor(target.linkedBall, scene.grayColor);

    setSelected(null);
  }

  @Override
  public void update(float deltaTime) {
    if(waiting) {
      final float WAIT_TIME = 0.5f;

      waitTimer += deltaTime;
      if(waitTimer >= WAIT_TIME) {
        waiting = false;
        waitTimer = 0.0f;

        // Deactivating must come before applyChildren. Its setSelected(null) reactivates through
        // startTransition, and the reverse order would switch the shrink off at once.
        setActive(false, false);

        scene.updateNodeColor(target, true);
        applyChildren();
      }
    }
    else {
      final float GROW_PER_TIME = 5.0f;
      final float SHRINK_PER_TIME = 10.0f;

      boolean done = false;

      // Growing from 0 to 1.5 takes 0.3 s, and shrinking back takes 0.15 s. The last frame clamps
      // to the target.
      if(rising) {
        currentHeight += GROW_PER_TIME*deltaTime;
        if(currentHeight >= targetHeight) {
          currentHeight = targetHeight;

          done = true;
        }
      }
      else {
        currentHeight -= SHRINK_PER_TIME*deltaTime;
        if(currentHeight <= targetHeight) {
          currentHeight = targetHeight;

          done = true;
        }
      }

      updateTransform();
      if(done) {
        // A null target means a deselect shrink just ended, so no wait or color update follows.
        if(target != null && isLast) {
          waiting = true;
          waitTimer = 0.0f;
        }
        else {
          setActive(false, false);

          if(target != null) {
            scene.updateNodeColor(target, true);
          }
        }
      }
    }
  }

  /**
   * An equal height starts nothing and leaves target unchanged. Selecting another ball of the same
   * radius therefore neither restarts the effect nor changes target.
   */
  public void setSelected(Ball ball) {
    float height = 0.0f;
    if(ball != null) {
      height = ball.radius;
    }

    if(height > currentHeight) {
      rising = true;
      startTransition(ball, height);
    }
    else if(height < currentHeight) {
      rising = false;
      startTransition(ball, height);
    }
  }

  /** True if the target is the last ball linked to its linked ball. */
  private boolean isLast = false;
  /** True if growing, false if slimming. */
  private boolean rising = false;
  private float targetHeight = 0.0f;
  private float currentHeight = 0.0f;

  private Ball target;

  private boolean waiting = false;
  private float waitTimer = 0.0f;
}
