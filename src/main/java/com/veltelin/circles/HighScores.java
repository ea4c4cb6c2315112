/*
 * load first fills every slot with score 0 and an empty name. It then overwrites slots in file
 * order from lines of the form "score;name", so a short or missing file leaves defaults in the
 * rest. insert finds the slot through findInsertIndex, shifts lower rows down by copying field
 * values, and rewrites the whole file.
 */
package com.veltelin.circles;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Ten best scores for one game mode and level, kept highest first and stored in a file named
 * after both.
 */
public class HighScores {

  /**
   * Fixes both the table size and how many lines save writes; load fails at the line after this
   * many.
   */
  private final static int COUNT = 10;

  public HighScores(int gameMode, int level) {
    // For example, mode 2 and level 5 give the file name "circles_hs_2_5".
    fileName = "circles_hs_"+gameMode+"_"+level;

    load();
  }

  private void load() {
    entries = new HighScoreEntry[COUNT];

    for(int idx = 0; idx < COUNT; idx++) {
      HighScoreEntry entry = new HighScoreEntry();
      entry.score = 0;
      entry.scoreText = String.valueOf(entry.score);
      entry.name = "";
      entries[idx] = entry;
    }

    // Any exception ends loading but keeps the rows already read. This includes a missing file, a
    // non-numeric score, or an extra line overrunning the array. lineNr in the message is the
    // index of the failing line.
    BufferedReader in = null;
    int lineNr = 0;
    try {
      in = Platform.fileAccess.openReader(fileName);

      String line;
      while((line = in.readLine()) != null) {
        // "120;abc" gives score 120 and name "abc". "120" gives an empty name, and so does a name
        // containing ';', since it splits into three parts.
        String[] parts = line.split(";");

        HighScoreEntry entry = entries[lineNr];
        entry.score = Integer.parseInt(parts[0]);
        entry.scoreText = String.valueOf(entry.score);
        if(parts.length == 2) {
          entry.name = parts[1];
        }
        else {
          entry.name = "";
        }

        lineNr++;
      }

    }
    catch(Exception ex) {
      System.err.println("File load error at line "+lineNr+": "+ex.toString());
    }
    finally {
      if(in != null) {
        try {
          in.close();
        }
        catch(IOException ex) {
          // ignore
        }
      }
    }
  }

  /**
   * Writes all COUNT rows, zero-score ones included, in the same "score;name" form load reads.
   */
  private void save() {
    BufferedWriter writer = null;
    int lineNr = 0;
    try {
      writer = Platform.fileAccess.openWriter(fileName);

      while(lineNr < COUNT) {
        HighScoreEntry entry = entries[lineNr];
        writer.write(entry.score+";"+entry.name);
        writer.newLine();

        lineNr++;
      }

    }
    catch(Exception ex) {
      System.err.println("File save error at line "+lineNr+": "+ex.toString());
    }
    finally {
      if(writer != null) {
        try {
          writer.close();
        }
        catch(IOException ex) {
          // ignore
        }
      }
    }
  }

  public HighScoreEntry getEntry(int idx) {
    return entries[idx];
  }

  /**
   * findInsertIndex is 1-based, so subtracting 1 gives the slot, and -1 means no place. The loop
   * copies values downward from the end, dropping the last row while each array slot keeps its own
   * object. Example: with scores 50,40,30,… inserting 45 gives index 2, slot 1, and 40 moves to
   * slot 2.
   */
  public void insert(int score, String name) {
    int idx = findInsertIndex(score)-1;
    if(idx != -1) {
      for(int m = COUNT-1; m > idx; m--) {
        HighScoreEntry to = entries[m];
        HighScoreEntry from = entries[m-1];

        to.score = from.score;
        to.scoreText = from.scoreText;
        to.name = from.name;
      }

      HighScoreEntry entry = entries[idx];
      entry.score = score;
      entry.scoreText = String.valueOf(entry.score);
      if(name == null) {
        entry.name = "";
      }
      else {
        entry.name = name;
      }

      save();
    }
  }

  /**
   * Returns one more than the first slot the score strictly beats, or 0 if it beats none. A tie
   * therefore ranks below the existing score, and a 0 score never enters a table of zeros.
   */
  public int findInsertIndex(int score) {
    int idx = 0;
    for(int i = 0; i < COUNT; i++) {
      HighScoreEntry entry = entries[i];
      if(score > entry.score) {
        idx = i+1;
        break;
      }
    }

    return idx;
  }

  /**
   * Always COUNT entries, highest score first as kept by insert.
   */
  private HighScoreEntry[] entries;
  private String fileName;
}
