package drasanor.toolkit;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

/**
 * This class is used to lookup the postal abbreviations of the states.
 *
 */
public class StateCodes extends Vector {

  public StateCodes(String pathToStateCodeFile) throws Exception {
    loadCodes(pathToStateCodeFile);
  }

  /**
   * toString returns the name, so a list or combo box built on this Vector shows state names.
   */
  class StateCode {
    String name;
    String code;

    public String toString() {
      return name;
    }
  }

  /**
   * Retrieves the StateCode object at the given index.
   */
  private StateCode entryAt(int index) {
    return (StateCode) elementAt(index);
  }

  /**
   * Loads the state codes using the specified file.
   */
  private void loadCodes(String pathToStateCodeFile) throws Exception {
    // FileReader reads with the platform's default charset.
    BufferedReader in=new BufferedReader(new FileReader(pathToStateCodeFile));
    try {
      String line;
      while ((line=in.readLine())!=null) {
        // Each line holds the state name, a comma and the two-letter code, e.g. "TEXAS,TX".
        int comma=line.lastIndexOf(',');
        // Lines without a comma, blank ones included, are skipped. Splitting at the last comma
        // lets a name contain commas.
        if (comma==-1) continue;
        StateCode sc=new StateCode();
        sc.name=line.substring(0,comma).trim();
        sc.code=line.substring(comma+1).trim();
        add(sc);
      }
    }
    finally {
      in.close();
    }
  }

  /**
   * Returns the postal code of the state at the specified index.
   */
  public String codeAt(int index) {
    return entryAt(index).code;
  }

  /**
   * Returns the name of the state at the specified index.
   */
  public String stateNameAt(int index) {
    return entryAt(index).name;
  }

  /**
   * Retrieves the position of the specified state name, ignoring case.
   *
   * @return the index position of the state or -1 if not found
   */
  public int findIndexOf(String stateName) {
    for (int i=0;i<size();i++) {
      // The first match wins when a name appears twice. -1 means the state was not found.
      if (entryAt(i).name.equalsIgnoreCase(stateName)) return i;
    }
    return -1;
  }
}
