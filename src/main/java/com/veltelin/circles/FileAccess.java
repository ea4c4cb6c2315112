/*
 * Platform hook through which shared code opens buffered text readers and writers by file name and
 * shows or hides an ad.
 */
package com.veltelin.circles;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;

public interface FileAccess {

  public BufferedReader openReader(String fileName) throws FileNotFoundException;

  public BufferedWriter openWriter(String fileName) throws FileNotFoundException;

  public void setAdVisible(boolean visible);
}
