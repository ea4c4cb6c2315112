/*
 * Tests the rules beneath the jobs: the high score table, the contact pool, the per-ball game
 * states and the balanced random. A static block points Platform.fileAccess at the shared
 * in-memory map, so HighScores reads and writes map entries instead of files. Each score test
 * first clears or sets its own key.
 */
package com.veltelin.circles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The rules the jobs rest on: the score table, the contact pool, the per-ball states and the balanced random. */
public class RulesTest {
	/**
	 * The map holds file names to their text and is shared by all tests in the class. A name with
	 * no entry reads as a FileNotFoundException.
	 */
	private static final Map<String, String> files = new HashMap<>();

	static {
		Platform.fileAccess = new FileAccess() {
			public BufferedReader openReader(String fileName) throws FileNotFoundException {
				if (!files.containsKey(fileName)) {
					throw new FileNotFoundException(fileName);
				}
				return new BufferedReader(new StringReader(files.get(fileName)));
			}

			public BufferedWriter openWriter(String fileName) {
				// The text reaches the map only when the writer is closed. BufferedWriter.close
				// flushes into this writer first, so toString then holds everything that was
				// written.
				StringWriter text = new StringWriter() {
					@Override
					public void close() {
						files.put(fileName, toString());
					}
				};
				return new BufferedWriter(text);
			}

			public void setAdVisible(boolean visible) {
			}
		};
	}

	/**
	 * Joins the score text and name of all ten entries. A null or empty name adds nothing, so the
	 * entry stored with a null name shows as "40".
	 */
	private static String scores(HighScores table) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 10; i++) {
			text.append(table.getEntry(i).scoreText).append(table.getEntry(i).name).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void highScoresRankBelowTiesShiftDownAndDropTheTenth() {
		files.remove("circles_hs_7_0");
		HighScores table = new HighScores(7, 0);
		assertEquals(0, table.findInsertIndex(0));
		table.insert(50, "a");
		table.insert(30, "c");
		table.insert(40, null);
		assertEquals(3, table.findInsertIndex(40));
		assertEquals("50a 40 30c 0 0 0 0 0 0 0", scores(table));
		// These seven inserts fill the table to ten: 50, 40, 30, 7, 6, 5, 4, 3, 2, 1. Then 0 ranks
		// below every entry and is dropped, and 45 lands at index 1 and pushes 1n1 off the end.
		for (int score = 1; score <= 7; score++) {
			table.insert(score, "n" + score);
		}
		table.insert(0, "none");
		table.insert(45, "b");
		assertEquals("50a 45b 40 30c 7n7 6n6 5n5 4n4 3n3 2n2", scores(table));
		// Lines are stored as "score;name", and a null name is written as nothing after the
		// semicolon.
		assertTrue(files.get("circles_hs_7_0").startsWith("50;a\n45;b\n40;\n30;c\n"));
		// A fresh table on the same key reads back exactly what was saved.
		assertEquals(scores(table), scores(new HighScores(7, 0)));
	}

	@Test
	public void highScoresReadTenLinesAtMost() {
		// The file has eleven lines, and only the first ten are read. The line "8", which has no
		// separator, gives an empty name.
		files.put("circles_hs_7_1", "9;a\n8\n7;c\n6;d\n5;e\n4;f\n3;g\n2;h\n1;i\n1;j\n99;extra\n");
		assertEquals("9a 8 7c 6d 5e 4f 3g 2h 1i 1j", scores(new HighScores(7, 1)));
	}

	@Test
	public void contactPoolKeepsOneCountedContactPerPair() {
		ContactPool pool = new ContactPool();
		Ball a = new Ball();
		Ball b = new Ball();
		pool.addContact(a, b, new Vector2(1, 0), 2);
		// The same pair in reverse order counts up the existing contact. The first normal and
		// start time are kept.
		pool.addContact(b, a, new Vector2(0, 1), 3);
		assertEquals(1, pool.count);
		assertEquals(new Vector2(1, 0), pool.getContact(0).normal);
		assertEquals(2, pool.getContact(0).startTime, 0);
		// The pair was added twice, so one decrement leaves it in place and the second removes it.
		pool.decrementContact(b, a, 4);
		assertEquals(1, pool.count);
		pool.decrementContact(a, b, 5);
		assertEquals(0, pool.count);
		assertNull(pool.getContact(0));

		// This adds 32 contacts with a and one between b and others[0], 33 in all. Removing a's
		// contacts leaves only b's, now at index 0.
		Ball[] others = new Ball[32];
		for (int i = 0; i < others.length; i++) {
			others[i] = new Ball();
			pool.addContact(a, others[i], new Vector2(), 6);
		}
		pool.addContact(b, others[0], new Vector2(), 6);
		assertEquals(33, pool.count);
		pool.removeContactsFor(a);
		assertEquals(1, pool.count);
		assertSame(b, pool.getContact(0).ballA);
	}

	@Test
	public void statesAreFoundUnlockedTriggeredLockedAndDroppedOnceFinished() {
		Ball ball = new Ball();
		int[] hits = new int[2];
		StateManager states = new StateManager();
		GameState[] made = new GameState[2];
		for (int i = 0; i < 2; i++) {
			final int index = i;
			made[i] = new GameState(null, ball, new Ball(), false) {
				public void update(float delta) {
					finish();
					setActive(false, false);
				}

				public void onHit() {
					hits[index]++;
				}
			};
			states.addState(made[i]);
		}
		// Before any state is locked, triggerFor finds nothing to fire. With both locked,
		// findState skips them both, and triggerFor fires made[1] only.
		assertFalse(states.triggerFor(ball));
		made[0].setLocked(true);
		made[1].setLocked(true);
		assertNull(states.findState(ball));
		assertTrue(states.triggerFor(ball));
		assertEquals(0, hits[0]);
		assertEquals(1, hits[1]);

		made[1].setLocked(false);
		assertSame(made[1], states.findState(ball));
		// The first update finishes and deactivates made[1]. By the second it is gone, so
		// findState sees only the locked made[0], and triggerFor now fires that one.
		made[1].setActive(true, false);
		states.update(0.1f);
		states.update(0.1f);
		assertNull(states.findState(ball));
		assertTrue(states.triggerFor(ball));
		assertEquals(1, hits[0]);
	}

	@Test
	public void balancedRandomKeepsEveryValueWithinTwoOfTheRarest() {
		// Values run from 1 to 4 inclusive, so counts[0] stays unused.
		BalancedRandom random = new BalancedRandom(1, 4);
		int[] counts = new int[5];
		for (int i = 0; i < 1000; i++) {
			int value = random.nextValue();
			assertTrue(value >= 1 && value <= 4);
			counts[value]++;
			int min = Integer.MAX_VALUE;
			int max = 0;
			for (int v = 1; v <= 4; v++) {
				min = Math.min(min, counts[v]);
				max = Math.max(max, counts[v]);
			}
			// The spread between the most and least drawn values must stay within 2 after every
			// single draw, not only at the end.
			assertTrue(max - min <= 2);
		}
	}
}
