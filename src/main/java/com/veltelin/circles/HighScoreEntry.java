/*
 * One high-score row: the numeric score, its text form kept alongside, and the player name.
 */
package com.veltelin.circles;

public class HighScoreEntry {
  public int score;
  public String scoreText;
  public String name;
}
