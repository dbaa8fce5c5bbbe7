/*
 * Holds a grid description as an ordered list of text lines, each beginning with a four-letter
 * command such as GRID, BORD, TITL, VERS or COVR followed by space-separated values. Lines are
 * loaded from a plain text file or a length-prefixed binary block, and can be written back either
 * way. Lookups find the first line whose start matches a command. Static helpers pull numbered
 * words out of a line as strings, ints, floats or colours, which GridMetrics.setModel uses to read
 * GRID and BORD lines. The floor-cover methods rewrite the COVR line when its image is found in
 * another directory.
 */
package drasanor.py3dtools.grid;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import drasanor.toolkit.FileUtils;

public class GridModel extends Vector {

  /**
   * Written into the VERS line that readTxtFile inserts when a file has none.
   */
  public final int majorVersion = 0;
  public final int minorVersion = 0;

  public GridModel() {}

  public GridModel(String fileName) throws IOException {
    readTxtFile(fileName);
  }

  public GridModel(DataInputStream dataInputStream) throws IOException {
    readData(dataInputStream);
  }

  public void clear() {
    removeAllElements();
  }


  /**
   * Returns the first line starting with the given prefix, so a later duplicate command is never
   * seen; null when no line matches.
   */
  public String findCommand(String command) {

    for (int i = 0; i < size(); i++) {
      String s = (String) elementAt(i);
      if (s.startsWith(command))
        return s;
    }
    return null; // command not found
  }

  /**
   * Same prefix scan as findCommand but returns the position, which setFloorCoverPath uses to
   * replace or remove the line; -1 when absent.
   */
  public int findCommandIndex(String command) {
    for (int i = 0; i < size(); i++) {
      String s = (String) elementAt(i);
      if (s.startsWith(command))
        return i;
    }
    return -1; // command not found
  }

  public synchronized void writeData(DataOutputStream dataOutputStream) throws IOException {
    // Block layout: four tag bytes, an int byte count of everything after it, a short line count,
    // then each line as a length byte followed by one byte per char.
    dataOutputStream.writeBytes("GRID");
    int numLines = size();
    // Example: lines of 8 and 6 chars give 2 + (1+8) + (1+6) = 18.
    int totLen = 2; // two bytes added for numLines
    for (int i = 0; i < numLines; i++) {
      String str = (String) elementAt(i);
      totLen += (1 + str.length()); // one byte added for each line's string length
    }
    dataOutputStream.writeInt(totLen);
    dataOutputStream.writeShort(new Integer(numLines).shortValue());
    for (int i = 0; i < numLines; i++) {
      String str = (String) elementAt(i);
      int len = str.length();
      // readData reads this byte unsigned, so lines of up to 255 chars round-trip.
      dataOutputStream.writeByte(new Integer(len).byteValue());
      // writeByte keeps only the low eight bits of each char, so only single-byte characters
      // survive the round trip.
      for (int j = 0; j < len; j++)
        dataOutputStream.writeByte(str.charAt(j));
    }
  }

  public synchronized void readData(DataInputStream dataInputStream) throws IOException {
    clear();
    // No tag is read here, so the caller must already have consumed the four tag bytes; the byte
    // count is skipped because the line count alone drives the loop.
    dataInputStream.readInt();
    int numLines = dataInputStream.readShort();
    for (int i = 0; i < numLines; i++) {
      int len = dataInputStream.readUnsignedByte();
      StringBuffer strBuf = new StringBuffer(len);
      for (int j = 0; j < len; j++)
        strBuf.append((char)dataInputStream.readUnsignedByte());
      addElement(strBuf.toString());
    }
  }
  
  public synchronized GridModel readTxtFile(String fileName) throws IOException {
    clear();
    BufferedReader bufferedReader = new BufferedReader(new FileReader(fileName));
    String str;
    while ((str = bufferedReader.readLine()) != null) 
      addElement(str);
    // Missing lines are inserted at the front, VERS after TITL, so a file lacking both starts with
    // VERS then TITL.
    if (getTitle() == null)
      insertElementAt("TITL "+fileName, 0);
    if (getVersion() == -1)
      insertElementAt("VERS "+Integer.toString(majorVersion)+" "+Integer.toString(minorVersion), 0);
    return this;
  }

  public synchronized void writeTxtFile(String fileName) throws IOException {
    DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(fileName));
    int numLines = size();
    for (int i = 0; i < numLines; i++) {
      String str = (String) elementAt(i);
      int len = str.length();
      for (int j = 0; j < len; j++)
        dataOutputStream.writeByte(str.charAt(j));
      // Each line ends with a CR LF byte pair.
      dataOutputStream.writeByte(13);
      dataOutputStream.writeByte(10);
    }
  }

  public String getLine(int index) {
    return (String) elementAt(index); // read data line
  }
  
  public String getTitle() {
    String s = findCommand("TITL");
    // Only the first word after TITL is returned, so a title containing spaces is cut short.
    if (s != null)
      return extractWord(s,1);
    return null;
  }

  public int getVersion() {
    String s = findCommand("VERS");
    // Only the major number, word 1, is read.
    if (s != null)
      return extractInt(s,1);
    return -1;
  }
  
  public boolean hasFloorCover() {
    return getFloorCoverPath() != null;
  }
  
  private void setFloorCoverPath(String path) {
    int index = findCommandIndex("COVR");
    String newCommand = "COVR "+path;
    // A null path removes the COVR line, if any; any other path replaces the first COVR line in
    // place or is appended as a new last line.
    if (path == null | path == "") {
      if (index != -1)
        removeElementAt(index);
    } else {
      if (index == -1)
        addElement(newCommand);
      else
        setElementAt(newCommand, index);
    }
  }

  public void clearFloorCoverPath() {
    setFloorCoverPath(null);
  }
  
  public String getFloorCoverPath() {
    String s = findCommand("COVR");
    if (s == null)
      return null;
    else
      return extractValue(s);
  }

  /**
   * Checks that the floor cover file referenced in the grid model actually exists
   * @param defaultFloorCoverPath directory where floor covers are stored
   * @param drillPath path of the drill file; its directory is tried first
   * @return true if floor cover file specified exists
   */
  public boolean validateFloorCoverPath(String defaultFloorCoverPath, String drillPath) {
    String originalPath = getFloorCoverPath(); // path of floor cover according to grid model
    // No cover configured counts as valid.
    if (originalPath == null) return true;
    // extract its file name
    String floorCoverFileName = FileUtils.extractFileName(originalPath);
    if (drillPath != null) {  // first, try the directory of the drill
      // Tried first: the cover's file name in the drill's directory; on success the model is
      // rewritten to point there.
      String pathFromDrill = FileUtils.appendFileName(FileUtils.extractPath(drillPath), floorCoverFileName);
      if (FileUtils.isValid(pathFromDrill)) {
        setFloorCoverPath(pathFromDrill); // update model with new location for floor cover
        return true;
      }
    }
    // check if original path works
    if (FileUtils.isValid(originalPath)) return true;
    // same file name, but located in floor cover directory
    String floorCoverDirectoryPath = defaultFloorCoverPath+floorCoverFileName;
    // defaultFloorCoverPath is joined by plain concatenation, so it must already end with a
    // separator.
    if (FileUtils.isValid(floorCoverDirectoryPath)) {
      setFloorCoverPath(floorCoverDirectoryPath); // update model with new location for floor cover
      return true;
    }
    // All three locations failed; the COVR line is left unchanged.
    return false;
  }

  /**
   * Words are numbered from 0 at the command, so index 1 is the first value and index 0 always
   * yields the empty string. Trace for "GRID 8 5" with index 2: the padded string is "GRID 8 5 ",
   * the first pass sets posn1=5, posn2=6, the second posn1=7, posn2=8, returning "5".
   */
  public static String extractWord(String string, int wordIndex) {
    int posn1 = 0, posn2 = 0;
    // The trailing space lets the last word end at a space like the others.
    string = string + ' ';
    for (int i = 0; i < wordIndex; i++) {
      posn2 = posn1;
      posn1 = string.indexOf(" ", posn2)+1;
      posn2 = string.indexOf(" ", posn1);
      // Asking past the last word returns the empty string.
      if (posn2 < 0)
        return "";
    }
    // Two adjacent spaces make posn1 equal posn2, giving an empty word.
    if (posn2 <= 0 | posn1 == posn2)
      return "";
    else
      return string.substring(posn1, posn2);
  }

  public static int extractInt(String string, int wordIndex) {
    // Integer.parseInt throws NumberFormatException on a missing or non-numeric word.
    return Integer.parseInt(extractWord(string, wordIndex));
  }

  public static float extractFloat(String string, int wordIndex) {
    return Float.valueOf(extractWord(string, wordIndex)).floatValue();
  }

  /**
   * Reads three consecutive words as red, green and blue; the Color constructor rejects values
   * outside 0 to 255.
   */
  public static Color extractColor(String string, int wordIndex) {
    int r = extractInt(string,wordIndex++);
    int g = extractInt(string,wordIndex++);
    int b = extractInt(string,wordIndex);
    return new Color(r,g,b);
  }

  /**
   * Returns everything after the first five characters, the text after a four-letter command and
   * its space; null gives the empty string.
   */
  public static String extractValue(String string) {
    if (string == null)
      return "";
    else
      return string.substring(5,string.length());
  }

	}
