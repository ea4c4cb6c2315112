/*
 * Holds the state of one game object: its placement, shape, kind codes and links, plus an optional
 * physics body, model and light, and an active flag with a timed respawn. Position reads come from
 * the body once one is attached and fall back to the stored vector otherwise. Changes made through
 * setActive and startRespawn are passed on to the body when it exists. tryRespawn, by contrast,
 * sets only the flag; the body is switched by activate or setActive. The respawn delay is measured
 * from birthTime, not from the moment of deactivation.
 */
package com.veltelin.circles;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.environment.PointLight;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import java.util.ArrayList;

public class Ball {
    public Vector2 position;
    public float radius;
    public float height;
    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public Vector2 direction;
    public float pullStrength;
    public int type;
    public int group;
    public int role;
    public boolean startsInactive = false;

    public Body body = null;
    public boolean isStatic = false;
    public ModelInstance model = null;
    public PointLight light = null;

    public boolean rotates = true;
    private float respawnTime = 0;
    private boolean active = true;

    public float birthTime = 0;
    public Ball linkedBall = null;
    /**
     * linkedBall points from an attached ball to its anchor, and linked lists the balls attached
     * to an anchor; both stay null until something fills them.
     */
    public ArrayList<Ball> linked = null;

    public float getAge(float time) {
        return time - birthTime;
    }

    /**
     * Only a real change of state reaches the body, so repeated calls with the same value leave it
     * untouched.
     */
    public void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            if (body != null) {
                body.setActive(active);
            }
        }
    }


    public boolean isType1() {
        return this.type == 1;
    }

    /**
     * Only a positive delay deactivates the ball; a zero delay leaves it active, and tryRespawn
     * then never fires.
     */
    public void startRespawn(float time) {
        this.respawnTime = time;
        if (time > 0) {
            active = false;
            if (body != null) {
                // deactivate
                body.setActive(active);
            }
        }
    }

    public boolean isType2() {
        return this.type == 2;
    }

    public boolean isType3() {
        return this.type == 3;
    }

    /**
     * Example: birthTime 10 and respawnTime 5 give true at gameTime 15, and only that once, since
     * active is then true and later calls return false.
     */
    public boolean tryRespawn(float gameTime) {
        if (!active && respawnTime != 0) {
            if ((gameTime - birthTime) >= respawnTime) {
                active = true;
                return true;
            }
        }
        return false;
    }

    public boolean isType4() {
        return this.type == 4;
    }

    public boolean isType5() {
        return this.type == 5;
    }

    public boolean isType6() {
        return this.type == 6;
    }

    public boolean isType7() {
        return this.type == 7;
    }

    public boolean isType8() {
        return this.type == 8;
    }

    public boolean isType9() {
        return this.type == 9;
    }

    public Vector2 getPosition() {
        return body == null ? position : body.getPosition();
    }

    public boolean isActive() {
        return active;
    }

    public void activate() {
        if (body != null) {
            body.setActive(true);
        }
    }

    @Override
    public String toString() {
        // Prints as type/group, for example 2/3.
        return type + "/" + group;
    }
}
