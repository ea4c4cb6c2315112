/*
 * Base color, base opacity and glow strength are static and taken from the secondary ball of the
 * first instance built. highlight gives the secondary ball the chosen ball's color scaled by 1.3,
 * at glow opacity, and restarts the timer. After 0.35 s, update restores the base color and
 * opacity and deactivates.
 */
package com.veltelin.circles.action;

import com.badlogic.gdx.graphics.Color;
import com.veltelin.circles.Ball;
import com.veltelin.circles.GameState;
import com.veltelin.circles.ShapeBuilder;

/**
 * Temporarily shows a ball in another ball's brightened color, then
 * returns to the original color.
 */
public class HighlightEffect extends GameState {

  public HighlightEffect(ShapeBuilder scene, Ball ball1, Ball ball2) {
    super(scene, ball1, ball2, false);

    if(baseColor == null) {
      baseColor = new Color(scene.getNodeColor(secondaryBall));

      baseValue = scene.getOpacity(secondaryBall.model);
      // Glow is three times the base opacity, capped at 1: 0.2 gives 0.6, and 0.5 gives 1.0.
      glowStrength = baseValue*3.0f;
      if(glowStrength > 1.0f) {
        glowStrength = 1.0f;
      }
    }
  }

  private static void scaleColor(Color color, float factor) {
    color.mul(factor, factor, factor, 1.0f);
  }

  private void applyHighlight(Color c, float opacity) {
    scene.setNodeColor(secondaryBall, c);
    scene.setOpacity(secondaryBall.model, opacity);
  }

  @Override
  public void update(float deltaTime) {
    final float END_TIME = 0.35f;

    timer += deltaTime;
    // The timer keeps running only while active. Each highlight call resets it, so repeated
    // highlights extend the effect.
    if(timer >= END_TIME) {
      setActive(false, true);

      applyHighlight(baseColor, baseValue);
    }
  }

  public void highlight(Ball ball) {
    timer = 0.0f;

    // Reuses this instance's Color object on every call instead of allocating a new one.
    Color c = color;
    c.set(scene.getNodeColor(ball));
    scaleColor(c, 1.3f);

    applyHighlight(c, glowStrength);

    setActive(true, true);
  }

  private static Color baseColor;
  private static float baseValue = -1.0f;

  private static float glowStrength;

  private Color color = new Color();
  private float timer = 0.0f;
}
