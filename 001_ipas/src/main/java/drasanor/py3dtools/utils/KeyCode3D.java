package drasanor.py3dtools.utils;

import drasanor.toolkit.IniFile;
import drasanor.toolkit.KeyCodeFactory;

/**
 * 
 * Static class that allows for certification of a classes key
 * 
 */
public class KeyCode3D {

    // returns a sum based upon the sum of the product of the string index+1, and the char
    // value
    public static int stringSum(String str) {
        int len, sum;
        len = str.length();
        sum = 0;
        for (int i = 0; i < len; i++) {
            // The (byte) cast keeps only the low 8 bits, so characters above 127 can add negative
            // amounts.
            sum += (byte)str.charAt(i) * (i + 1);
        }

        return sum;
    }

    // Key code is built from the total of all licensing string sums: the total is
    // multiplied by 1.2, 1.4 and 1.8 and rounded, each taken modulus 26 and
    // added to 65 to give a letter A-Z; the three letters form the key

    public static String calcKeyValue(IniFile iniFile) {
        int s1, s2, s3, s4, s5, s6, s7, s8, s9, s10, s11, tot;
        char ch1, ch2, ch3;

        s1 = stringSum(iniFile.getLine("Licensing", "Name", "untitled"));
        s2 = stringSum(iniFile.getLine("Licensing", "SN", "xxxxx"));
        s3 = stringSum(iniFile.getLine("Licensing", "SNPrefix", "xxxx"));
        s4 = stringSum(iniFile.getLine("Licensing", "Encryptor", "0"));
        s5 = stringSum(iniFile.getLine("Licensing", "Restrictions", "xxxxxxxx"));
        s6 = stringSum(iniFile.getLine("Licensing", "Security", "xxxxxxxx"));
        s7 = stringSum(iniFile.getLine("Licensing", "InstallDate", "date"));
        s8 = stringSum(iniFile.getLine("Licensing", "DDate", "date"));
        s9 = stringSum(iniFile.getLine("Licensing", "ComputerID", "xxx"));
        // These two entries default to an empty string, which adds nothing to the total.
        s10 = stringSum(iniFile.getLine("Licensing", "BlockDate", ""));
        s11 = stringSum(iniFile.getLine("Licensing", "MADDR", ""));

        tot = s1 + s2 + s3 + s4 + s5 + s6 + s7 + s8 + s9 + s10 + s11; // total all values

        // With a non-negative total, each character falls in A..Z. A negative total makes the
        // remainder negative and gives a character below 'A'.
        ch1 = (char)(new Long((Math.round(tot * 1.2) % 26) + 65)).byteValue();
        ch2 = (char)(new Long((Math.round(tot * 1.4) % 26) + 65)).byteValue();
        ch3 = (char)(new Long((Math.round(tot * 1.8) % 26) + 65)).byteValue();

        return "" + ch1 + ch2 + ch3;
    }

    public static boolean isKeyValid(IniFile iniFile) {

        // check is to ensure that the set of identifiers match the installation
        return (iniFile.getLine("Licensing", "Key", "...").equals(calcKeyValue(iniFile)));
    }

    public static boolean isVersionValid(IniFile iniFile) {
        // Handle prior versions
        if ((iniFile.getLine("Version", "Key", null) == null)
                &&
                // no key is needed for versions before 04.00.02
                (iniFile.getLine("Version", "AppPaddedVer", "99.99.99").compareToIgnoreCase("04.00.02") < 0)) {
            return true;
        }

        int checkSum = iniFile.getIntLine("Version", "AppMajor", 0) +
                iniFile.getIntLine("Version", "AppMinor", 0) +
                iniFile.getIntLine("Version", "AppMinorMinor", 0) +
                KeyCodeFactory.charSum(iniFile.getLine("Version", "AppPaddedVer", ""));
        // The first character of the made key is dropped before the comparison. Case is ignored.
        String testKey = KeyCodeFactory.makeKey(checkSum).substring(1);
        return (testKey.equalsIgnoreCase(iniFile.getLine("Version", "Key", "")));
    }
}
