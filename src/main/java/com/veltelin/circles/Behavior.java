/*
 * Base for a screen's behavior: it keeps the owning ScreenGame for subclasses and declares the
 * lifecycle, update, draw and resize calls each must supply.
 */
package com.veltelin.circles;

public abstract class Behavior {

  public Behavior(ScreenGame owner) {
    this.owner = owner;
  }

  abstract public void pause();
  abstract public void dispose();
  abstract public void update(float deltaTime);
  abstract public void draw(float deltaTime);
  abstract public void resize(int width, int height);
  abstract public void resume();

  protected ScreenGame owner;
}
