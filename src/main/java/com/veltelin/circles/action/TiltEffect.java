/*
 * onHit resets the timer and offset and places the secondary ball's model at the ball's position,
 * tilted 45 degrees about the x axis. Each update raises the model by 2.5 per second and moves it
 * along z by twice that. After 2 s the model has risen 5 and shifted 10; update then deactivates
 * and leaves the last transform in place.
 */
package com.veltelin.circles.action;

import com.veltelin.circles.Ball;
import com.veltelin.circles.GameState;
import com.veltelin.circles.ShapeBuilder;

public class TiltEffect extends GameState {

  public TiltEffect(ShapeBuilder scene, Ball ball1, Ball ball2) {
    super(scene, ball1, ball2, false);
  }

  private void updateTransform() {
    final float ANGLE = 45.0f;

    secondaryBall.model.transform.idt();
    // The z coordinate uses +position.y minus twice the offset, so the model slides back as it
    // rises.
    secondaryBall.model.transform.translate(secondaryBall.position.x, secondaryBall.height+offset, secondaryBall.position.y-offset*2.0f);
    secondaryBall.model.transform.rotate(1.0f, 0.0f, 0.0f, -ANGLE);
  }

  @Override
  public void update(float deltaTime) {
    final float OFFSET_PER_TIME = 2.5f;

    timer += deltaTime;
    offset += OFFSET_PER_TIME*deltaTime;

    updateTransform();

    final float STOP_TIME = 2.0f;
    if(timer >= STOP_TIME) {
      // Deactivates without resetting offset; only onHit puts the model back to the start.
      setActive(false, false);
    }
  }

  @Override
  public void onHit() {
    timer = 0.0f;
    offset = 0.0f;

    updateTransform();

    setActive(true, true);
  }

  private float timer;
  private float offset;
}
