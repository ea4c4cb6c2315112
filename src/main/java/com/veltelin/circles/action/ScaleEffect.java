/*
 * onHit resets progress and starts the effect. Each update adds 1.5 units per second until
 * progress reaches the model's bounding-box depth, stretching the secondary ball's model along z
 * from zero to full. It then finishes and activates the primary ball. The static box is only
 * scratch; each instance stores its own depth.
 */
package com.veltelin.circles.action;

import com.badlogic.gdx.math.collision.BoundingBox;
import com.veltelin.circles.Ball;
import com.veltelin.circles.GameState;
import com.veltelin.circles.ShapeBuilder;

public class ScaleEffect extends GameState {

  public ScaleEffect(ShapeBuilder scene, Ball ball1, Ball ball2) {
    super(scene, ball1, ball2, false);

    if(bounds == null) {
      bounds = new BoundingBox();
    }

    secondaryBall.model.calculateBoundingBox(bounds);
    // A depth of 3 makes the effect last 3/1.5 = 2 seconds.
    length = bounds.getDepth();
  }

  private void updateTransform() {
    // p is the fraction done, from 0 to 1, and t shifts by half the remaining length. With length
    // 2 and progress 0.5, p is 0.25 and t is 0.75.
    float p = progress/length;
    float t = (1.0f-p)*(length/2.0f);

    secondaryBall.model.transform.idt();
    // Translate, scale and translate again, so the z scaling is applied between the two offsets
    // instead of about the origin.
    secondaryBall.model.transform.translate(0.0f, 0.01f, -secondaryBall.position.y-t);
    secondaryBall.model.transform.scale(1.0f, 1.0f, p);
    secondaryBall.model.transform.translate(0.0f, 0.01f, secondaryBall.position.y);
  }

  @Override
  public void update(float deltaTime) {
    final float LENGTH_PER_TIME = 1.5f;

    progress += LENGTH_PER_TIME*deltaTime;
    // Clamping to length makes the final frame exactly full scale before finishing.
    if(progress >= length) {
      progress = length;
      updateTransform();

      setActive(false, true);
      finish();

      primaryBall.activate();
    }
    else {
      updateTransform();
    }
  }

  @Override
  public void onHit() {
    progress = 0.0f;
    updateTransform();

    setActive(true, true);
  }

  private static BoundingBox bounds;

  private float progress;
  private float length;
}
