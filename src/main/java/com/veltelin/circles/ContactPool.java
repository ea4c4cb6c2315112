/*
 * Keeps the active ball contacts, reusing 30 preallocated Contact2 objects and counting repeated
 * begin events per pair, so a contact ends only when each begin has been matched by a decrement.
 */
package com.veltelin.circles;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public class ContactPool {
    private ArrayList<Contact2> contacts = new ArrayList<>();
    /**
     * Kept equal to contacts.size(); getContact uses it as the bound.
     */
    public int count = 0;
    private Contact2[] pool = new Contact2[30];

    public ContactPool() {
        for(int i = 0; i < 30; ++i) {
            this.pool[i] = new Contact2();
            this.pool[i].inUse = false;
        }
    }

    private Contact2 obtainContact() {
        for(int i = 0; i < 30; ++i) {
            Contact2 result = this.pool[i];
            if (!result.inUse) {
                result.inUse = true;
                return result;
            }
        }

        // When all 30 are taken, a fresh object is returned from outside the pool; releaseContact
        // never resets it, and it is simply dropped.
        return new Contact2();
    }

    private Contact2 findContact(Ball ballA, Ball ballB) {
        for(int i = 0; i < this.count; ++i) {
            Contact2 contact = this.contacts.get(i);
            // Pairs match in either order, so (a, b) and (b, a) share one contact.
            if (ballA == contact.ballA && ballB == contact.ballB || ballA == contact.ballB && ballB == contact.ballA) {
                return contact;
            }
        }

        return null;
    }

    private void releaseContact(Contact2 item) {
        for(int i = 0; i < 30; ++i) {
            if (this.pool[i] == item) {
                this.pool[i].reset();
                break;
            }
        }

        this.contacts.remove(item);
        --this.count;
    }

    /**
     * Returns null for an index at or past count, so callers can loop until null.
     */
    public Contact2 getContact(int index) {
        return index < this.count ? this.contacts.get(index) : null;
    }

    public void removeContactsFor(Ball ball) {
        // Walks backwards because releaseContact removes entries from contacts while the loop
        // runs.
        for(int i = this.count - 1; i >= 0; --i) {
            Contact2 contact = this.contacts.get(i);
            if (ball == contact.ballA || ball == contact.ballB) {
                this.releaseContact(contact);
            }
        }

    }

    /**
     * An unknown pair is ignored, and time is not used.
     */
    public void decrementContact(Ball ballA, Ball ballB, float time) {
        Contact2 contact = this.findContact(ballA, ballB);
        if (contact != null) {
            --contact.refCount;
            if (contact.refCount == 0) {
                this.releaseContact(contact);
            }
        }

    }

    public void addContact(Ball ballA, Ball ballB, Vector2 normal, float time) {
        Contact2 contact = this.findContact(ballA, ballB);
        // The normal and startTime come from the first add only; later adds just raise refCount.
        if (contact == null) {
            Contact2 item = this.obtainContact();
            item.ballA = ballA;
            item.ballB = ballB;
            item.normal.set(normal);
            item.startTime = time;
            item.touching = false;
            item.refCount = 1;
            this.contacts.add(item);
            ++this.count;
        } else {
            ++contact.refCount;
        }

    }
}
