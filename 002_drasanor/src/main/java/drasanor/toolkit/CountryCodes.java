package drasanor.toolkit;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

/**
 * Loads the country list from a fixed-column text file; each element is a CountryCode in file
 * order.
 */
public class CountryCodes extends Vector {

	//CLASS SUBTYPES
	public static int CODE_A2 = 0;
	public static int CODE_A3 = 1;
	public static int CODE_NUMBER = 2;

	//INNER CLASS
	class CountryCode {
		String name;
		String codeA2;				// only two char country code
		String codeA3;				// only three char country code
		String number;

		public String toString() {
			return name;
		}

		//Return a given code. 
		public String getCode(int codeType) {
			if (codeType == CODE_A2) return codeA2;
			else if (codeType == CODE_A3) return codeA3;
			else if (codeType == CODE_NUMBER) return number;

			return null;
		}
	}

	///////////////////////////////////////////////////////////////////////

	private CountryCode getCountry(int index) {
		return ((CountryCode)elementAt(index));
	}

	// Read and parse a fixed-column text file that contains all the country codes
	private void readFile(String path) throws Exception {
		CountryCode countryCode;

		String str;
		BufferedReader reader = new BufferedReader(new FileReader(path));

		while ((str = reader.readLine()) != null) {
			countryCode = new CountryCode();
			// Columns: name 0-47, two-letter code 48-49, three-letter code 56-58, number from 64
			// on; a line shorter than 59 characters throws.
			countryCode.name = str.substring( 0, 48).trim();
			countryCode.codeA2 = str.substring(48, 50);
			countryCode.codeA3 = str.substring(56, 59);
			countryCode.number = str.substring(64, str.length()).trim();

			add(countryCode);
		}

		// This is skipped if parsing throws, leaving the reader open.
		reader.close();
	}

	/////////////////////////////////////////////////////////////////////////////

	// Find the index of the given country name
	private int indexOfCountry(String countryName) {
		for (int i=0; i<size(); ++i)
			if (getCountry(i).name.equalsIgnoreCase(countryName)) return i;

		// Names compare without regard to case.
		return -1;
	}

	/////////////////////////////////////////////////////////////////////////////

	// Index of the United States entry, or -1 if it is not in the file
	private int unitedStatesIndex = -1;
	public int getUnitedStatesIndex() {
		return unitedStatesIndex;
	}

	public String codeAt(int codeType, int index) {
		// Throws if the index is outside 0 to size()-1.
		return getCountry(index).getCode(codeType);
	}

	/////////////////////////////////////////////////////////////////////////////

	// Find a specified codeType for a given country name
	public String findCode(int codeType, String countryName) {
		for (int i=0; i<size(); ++i)
			if (getCountry(i).name.equalsIgnoreCase(countryName)) return getCountry(i).getCode(codeType);

		return null;
	}

	/////////////////////////////////////////////////////////////////////////////

	public CountryCodes(String pathToCountryCodeFile) throws Exception {
		super();

		readFile(pathToCountryCodeFile);

		// Runs after the file is read, so it stays -1 unless a name matches "UNITED STATES"
		// ignoring case.
		unitedStatesIndex = indexOfCountry("UNITED STATES");
	}

}
