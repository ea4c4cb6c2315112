package com.veltelin.circles.action;

import com.veltelin.circles.Ball;
import com.veltelin.circles.GameState;
import com.veltelin.circles.ShapeBuilder;

public class GrowEffect extends GameState {

  public GrowEffect(ShapeBuilder scene, Ball ball1, Ball ball2) {
    super(scene, ball1, ball2, false);

    // length is ball2's opacity when the first instance is built, shared by all; -1 means unset.
    if(length == -1.0f) {
      length = scene.getOpacity(secondaryBall.model);
      halfLength = length/2.0f;
    }
  }

  private void updatePosition() {
    scene.setOpacity(secondaryBall.model, position);
  }

  @Override
  public void update(float deltaTime) {
    // Opacity climbs at 0.05 per second to half length, then at 0.1. Example length 0.4: 4 s plus
    // 2 s, then ball1 takes over.
    position += speed*deltaTime;

    if(position >= length) {
      position = length;
      updatePosition();

      setActive(false, true);
      finish();

      primaryBall.activate();
    }
    else if(position >= halfLength) {
      speed = 0.1f;

      updatePosition();
    }
    else {
      updatePosition();
    }
  }

  @Override
  public void onHit() {
    updatePosition();
    speed = 0.05f;

    setActive(true, true);
  }

  private static float length = -1.0f;
  private static float halfLength = -1.0f;

  private float position = 0.0f;
  private float speed = 0.0f;
}
