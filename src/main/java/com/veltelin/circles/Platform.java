package com.veltelin.circles;

public class Platform {

  /**
   * Nothing is set here; fileAccess must be assigned before HighScores is created.
   */
  public static void init() {
    // nothing to initialize
  }

  /**
   * Basic file access.
   */
  public static FileAccess fileAccess;

  public static boolean soundEnabled = true;
}
