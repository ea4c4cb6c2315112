/*
 * One contact between two balls, holding the first normal and start time, a reference count of
 * overlapping begins, and an in-use flag that ContactPool clears through reset.
 */
package com.veltelin.circles;

import com.badlogic.gdx.math.Vector2;

public class Contact2 {
    public Ball ballA;
    public Ball ballB;
    public Vector2 normal = new Vector2();
    public float startTime;
    public boolean touching;
    int refCount;
    boolean inUse;

    final void reset() {
        this.ballA = null;
        this.ballB = null;
        this.startTime = 0;
        this.touching = false;
        this.refCount = 0;
        this.inUse = false;
        this.normal.set(0, 0);
    }

    public float elapsedSince(float time) {
        return time - this.startTime;
    }
}
