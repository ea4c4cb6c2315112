package com.veltelin.circles;

import java.util.Random;

/**
 * Produces pseudo-random numbers which hopefully balances out with some
 * statistical equality. If there is same amount of available values
 * to create as the amount of created values, then using random will
 * quite often produce same values in row. This random is meant to
 * avoid this problem by not too often producing a same value when
 * two or more values are created.
 */
public class BalancedRandom {

  /**
   * last must be at least first. Counts are never reset after construction.
   */
  public BalancedRandom(int first, int last) {
    min = first;
    count = last-first+1;
    counts = new int[count];

    clearCounts();
  }

  private void clearCounts() {
    for(int i = 0; i < count; i++) {
      counts[i] = 0;
    }
  }

  private int minCount() {
    boolean firstTime = true;
    int min = 0;
    for(int i = 0; i < count; i++) {
      if(firstTime || counts[i] < min) {
        min = counts[i];

        firstTime = false;
      }
    }

    return min;
  }

  /**
   * Accepts only values whose count is at most the lowest count plus one. Example counts {2, 3,
   * 4}: the third value is redrawn. Returns first to last.
   */
  public int nextValue() {
    int min = minCount();

    int value;
    while(true) {
      value = random.nextInt(count);
      int c = counts[value]+1-min;
      if(c <= 2) {
        break;
      }
    }

    counts[value]++;
    return this.min+value;
  }

  private Random random = new Random();

  private int min;
  private int count;
  private int[] counts;
}
