package drasanor.toolkit;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

/**
 * This class is used to lookup the different country codes.
 *
 */
public class CountryCodes extends Vector {
  public static int CODE_A2=0;
  public static int CODE_A3=1;
  public static int CODE_NUMBER=2;
  
  private int unitedStatesIndex=-1;
  
  public CountryCodes(String pathToCountryCodeFile) throws Exception {
    loadCodes(pathToCountryCodeFile);
    // Lookup ignores case; stays -1 if no such name is in the file.
    unitedStatesIndex=indexOfCountry("UNITED STATES");
  }
  
  class CountryCode {
    String name;
    String codeA2;
    String codeA3;
    String number;
    
    public String toString() {
      return name;
    }
    
    public String getCode(int codeType) {
      if (codeType==CODE_A2) return codeA2;
      if (codeType==CODE_A3) return codeA3;
      if (codeType==CODE_NUMBER) return number;
      return null;
    }
  }

  /**
   * Retrieves the CountryCode object at the given index.
   */
  private CountryCode entryAt(int index) {
    return (CountryCode) elementAt(index);
  }
  
  /**
   * Loads the country codes using the specified file.
   */
  private void loadCodes(String pathToCountryCodeFile) throws Exception {
    BufferedReader in=new BufferedReader(new FileReader(pathToCountryCodeFile));
    String line;
    while ((line=in.readLine())!=null) {
      CountryCode cc=new CountryCode();
      // Each line must be fixed-width: name in columns 0-47, two-letter code at 48-49,
      // three-letter code at 56-58 and the number from column 64; shorter lines throw.
      cc.name=line.substring(0,48).trim();
      cc.codeA2=line.substring(48,50);
      cc.codeA3=line.substring(56,59);
      cc.number=line.substring(64,line.length()).trim();
      
      // Entries keep the file's order, so indexes match line positions.
      add(cc);
    }
    // The reader is not closed if a line fails to parse.
    in.close();
  }
  
  /**
   * Retrieves the position of the specified country name.
   *
   * @param countryName name of the country to look up
   * @return the index position of the specified country or -1 if not found
   */
  private int indexOfCountry(String countryName) {
    for (int i=0;i<size();i++) {
      if (entryAt(i).name.equalsIgnoreCase(countryName)) return i;
    }
    return -1;
  }
  
  /**
   * Returns the index of the United States entry, or -1 if it was not found.
   */
  public int getUnitedStatesIndex() { return unitedStatesIndex; }
  
  /**
   * Returns the code for the specified index.
   */
  public String codeAt(int codeType,int index) {
    // Throws if the index is out of range; an unknown code type gives null.
    return entryAt(index).getCode(codeType);
  }
  
  /**
   * Looks up the code based on the country name.
   */
  public String findCode(int codeType,String countryName) {
    // The first matching name wins; null is returned when no name matches.
    for (int i=0;i<size();i++) {
      if (entryAt(i).name.equalsIgnoreCase(countryName)) return entryAt(i).getCode(codeType);
    }
    return null;
  }
}
