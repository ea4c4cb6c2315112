package com.veltelin.circles.action;

import com.veltelin.circles.Ball;
import com.veltelin.circles.GameState;
import com.veltelin.circles.ShapeBuilder;

public class GrowEffect extends GameState {

  public GrowEffect(ShapeBuilder scene, Ball ball1, Ball ball2) {
    super(scene, ball1, ball2, false);

    // fullOpacity is ball2's opacity when the first instance is built, shared by all; -1 means
    // unset.
    if(fullOpacity == -1.0f) {
      fullOpacity = scene.getOpacity(secondaryBall.model);
      halfOpacity = fullOpacity/2.0f;
    }
  }

  private void updateOpacity() {
    scene.setOpacity(secondaryBall.model, opacity);
  }

  @Override
  public void update(float deltaTime) {
    // Opacity climbs at 0.05 per second to halfOpacity, then at 0.1. Example fullOpacity 0.4: 4 s
    // plus 2 s, then ball1 takes over.
    opacity += speed*deltaTime;

    if(opacity >= fullOpacity) {
      opacity = fullOpacity;
      updateOpacity();

      setActive(false, true);
      finish();

      primaryBall.activate();
    }
    else if(opacity >= halfOpacity) {
      speed = 0.1f;

      updateOpacity();
    }
    else {
      updateOpacity();
    }
  }

  @Override
  public void onHit() {
    updateOpacity();
    speed = 0.05f;

    setActive(true, true);
  }

  private static float fullOpacity = -1.0f;
  private static float halfOpacity = -1.0f;

  private float opacity = 0.0f;
  private float speed = 0.0f;
}
