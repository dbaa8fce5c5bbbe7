/*
 * Holds integer codes for clefs, key signatures and accidental bias, with conversions between
 * codes and display names. The names are packed into fixed-width records, each padded with '.' and
 * ended by a comma, so a code is the match offset divided by the record width. When nothing
 * matches, the parsers fall back to code 0 or to sharp bias.
 */
package drasanor.pyMusicTools;

import java.util.Vector;

public class MusicConstants {

    public static int CLEF_TREBLE = 0;
    public static int CLEF_ALTO = 1;
    public static int CLEF_TENOR = 2;
    public static int CLEF_BASS = 3;
    public static int TOTAL_CLEFS = 4;
    /**
     * Each record is 7 characters: a 6-character name padded with '.', then a comma.
     */
    private static String clefNames = "Treble,Alto..,Tenor.,Bass..,";

    public static int KEY_C = 0;
    public static int KEY_CSharp = 1;
    public static int KEY_Db = 2;
    public static int KEY_D = 3;
    public static int KEY_Eb = 4;
    public static int KEY_E = 5;
    public static int KEY_F = 6;
    public static int KEY_FSharp = 7;
    public static int KEY_Gb = 8;
    public static int KEY_G = 9;
    public static int KEY_Ab = 10;
    public static int KEY_A = 11;
    public static int KEY_Bb = 12;
    public static int KEY_B = 13;
    public static int KEY_Cb = 14;
    public static int KEY_SolFeg = 15;
    public static int TOTAL_KEYS = 16;
    /**
     * Each record is 3 characters: a 2-character name, then a comma.
     */
    private static String keyNames = "C.,C#,Db,D.,Eb,E.,F.,F#,Gb,G.,Ab,A.,Bb,B.,Cb,So,";

    public static int BIAS_SHARP = 0;
    public static int BIAS_FLAT = 1;
    public static int BIAS_NEUTRAL = 2;
    public static int TOTAL_BIAS_TYPES = 3;


    public static int parseClefString(String clefStr) {
        // Example: "bass" becomes "BASS..," and matches at offset 21, so 21 / 7 = 3 (bass). An
        // unknown name returns 0 (treble).
        clefStr = clefStr.toUpperCase();

        for (int i = clefStr.length(); i < 6; i++) {
            clefStr = clefStr + '.';
        }
        clefStr = clefStr + ',';
        int pos = clefNames.toUpperCase().indexOf(clefStr);
        if (pos == -1) {
            return 0;
        }
        return pos / 7;
    }

    public static String toClefString(int clef) {
        // The clef must be from 0 to TOTAL_CLEFS - 1, or substring throws. The padding dots become
        // spaces and are trimmed off.
        int pos = clef * 7;
        return clefNames.substring(pos, pos + 6).replace('.', ' ').trim();
    }

    public static Vector getClefList() {
        Vector list = new Vector();
        for (int i = 0; i < TOTAL_CLEFS; i++) {
            list.addElement(toClefString(i));
        }
        return list;
    }

    public static int parseKeyString(String keyStr) {
        // Only the first two characters count. "Bb major" is read as "BB," at offset 36, giving 12
        // (KEY_Bb), and a lone "D" is padded to "D.,", giving 3.
        keyStr = keyStr.substring(0, Math.min(2, keyStr.length())).toUpperCase();
        if (keyStr.length() == 1) {
            keyStr = keyStr + '.';
        }

        keyStr = keyStr + ',';
        int pos = keyNames.toUpperCase().indexOf(keyStr);
        if (pos == -1) {
            return 0;
        }
        return pos / 3;
    }

    public static int parseBiasString(String bias) {
        // Any text that does not start with flat, in any case, maps to sharp, and that includes
        // neutral.
        if (bias.toUpperCase().startsWith("FLAT")) {
            return BIAS_FLAT;
        }
        return BIAS_SHARP;
    }

    public String toBiasString(int bias) {
        if (bias == BIAS_FLAT) {
            return "Flat";
        } else if (bias == BIAS_SHARP) {
            return "Sharp";
        }
        return "";
    }
}
