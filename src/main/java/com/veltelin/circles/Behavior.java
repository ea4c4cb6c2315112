package com.veltelin.circles;

/**
 * Hooks called per game, with the owning ScreenGame kept in owner.
 */
public abstract class Behavior {

  public Behavior(ScreenGame owner) {
    this.owner = owner;
  }

  abstract public void start();
  abstract public void reset();
  abstract public void update2(float deltaTime);
  abstract public void draw(float deltaTime);
  abstract public void onTap(int x, int y);
  abstract public void stop();

  protected ScreenGame owner;
}
