/*
 * Both colors are static: they are captured from the secondary ball of the first instance
 * constructed and reused by every later instance. onHit applies the color scaled by 1.5 and
 * restarts the timer. Once 0.25 s have accumulated, update puts back the captured starting color
 * and deactivates.
 */
package com.veltelin.circles.action;

import com.badlogic.gdx.graphics.Color;
import com.veltelin.circles.Ball;
import com.veltelin.circles.GameState;
import com.veltelin.circles.ShapeBuilder;

/**
 * Briefly shows a ball in a brightened color, then restores its color.
 */
public class FlashEffect extends GameState {

  public FlashEffect(ShapeBuilder scene, Ball ball1, Ball ball2) {
    super(scene, ball1, ball2, true);

    // The null check makes only the first construction sample the ball's color.
    if(highlightColor == null) {
      highlightColor = new Color(scene.getNodeColor(secondaryBall));

      fadedColor = new Color(highlightColor);
      scaleColor(fadedColor, 1.5f);
    }
  }

  private void applyColor(Color c) {
    scene.setNodeColor(secondaryBall, c);
  }

  private static void scaleColor(Color color, float factor) {
    // Scales red, green and blue by the factor and leaves alpha, so 0.4 becomes 0.6.
    color.mul(factor, factor, factor, 1.0f);
  }

  @Override
  public void update(float deltaTime) {
    final float STOP_TIME = 0.25f;

    timer += deltaTime;
    if(timer >= STOP_TIME) {
      setActive(false, true);

      applyColor(highlightColor);
    }
  }

  @Override
  public void onHit() {
    timer = 0.0f;
    applyColor(fadedColor);

    setActive(true, true);
  }

  private static Color highlightColor;
  private static Color fadedColor;

  private float timer = 0.0f;
}
