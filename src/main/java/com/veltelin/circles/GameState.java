package com.veltelin.circles;

/**
 * Base for an effect bound to a primary ball, with a secondary light sphere whose visibility
 * follows setActive's lightOn flag. StateManager updates only active states, finds unlocked ones
 * by ball and triggers locked ones.
 */
public abstract class GameState {
	private boolean active = false;
	private boolean locked = false;
	private boolean finished = false;
	protected ShapeBuilder scene;
	protected Ball primaryBall;
	protected Ball secondaryBall;

	public Ball getPrimaryBall() {
		return primaryBall;
	}

	/**
	 * The active argument only shows or hides the light sphere; the state itself starts inactive.
	 */
	public GameState(ShapeBuilder scene, Ball main, Ball lightSphere, boolean active) {
		this.scene = scene;
		primaryBall = main;
		secondaryBall = lightSphere;
		lightSphere.setActive(active);
	}

	public abstract void update(float delta);

	public void setLocked(boolean lock) {
		locked = lock;
	}

	public void setActive(boolean active, boolean lightOn) {
		this.active = active;

		secondaryBall.setActive(lightOn);
	}

	public boolean isActive() {
		return active;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isFinished() {
		return finished;
	}

	public void onHit() {
	}

	public void finish() {
		finished = true;
	}
}
