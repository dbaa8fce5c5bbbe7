/*
 * Describes one instrument: its display and General MIDI names, transposing key, clef, accidental
 * bias, score and list positions, microphone hint, and tolerance factors. An instrument is built
 * either from a URL, whose parameters a ParameterReader loads in the constructor and keeps for
 * later lookups, or from a bare name with built-in defaults and no reader. Static helpers convert
 * transposing-key codes to and from names packed in a fixed-width string, and map sounding MIDI
 * notes to written ones.
 */
package drasanor.pyMusicTools;

import java.net.URL;
import java.util.Vector;

import drasanor.toolkit.ParameterReader;

public class MusicInstrument {

    public static int INST_KEY_C = 0;
    public static int INST_KEY_C_DOWN = 1;
    public static int INST_KEY_C_UP = 2;
    public static int INST_KEY_F = 3;
    public static int INST_KEY_F_UP = 4;
    public static int INST_KEY_Bb = 5;
    public static int INST_KEY_Bb_UP = 6;
    public static int INST_KEY_Bb_UP2 = 7;
    public static int INST_KEY_Eb = 8;
    public static int INST_KEY_Eb_UP = 9;
    public static int INST_KEY_A = 10;
    public static int INST_KEY_D = 11;
    public static int INST_KEY_G = 12;
    public static int INST_KEY_VOICE = 13;
    public static int TOTAL_INST_KEYS = 14;
    /**
     * Each record is 6 characters: a 5-character name padded with '.', then a comma, listed in
     * code order.
     */
    private static String instKeyNames = "C....,Cv...,C^...,F....,F^...,Bb...,Bb^..,Bb^^.,Eb...,Eb^..,A....,D....,G....,Voice,";

    private URL location;
    private String name;
    private String generalMidiName = "Flute";
    private int scoreOrder = 0;
    private String locationHelp = "Locate microphone near the instrument";
    private String clef = MusicConstants.toClefString(MusicConstants.CLEF_TREBLE);
    private int instKey = INST_KEY_C;
    private int bias = MusicConstants.BIAS_FLAT;
    private double attackFactor = 1.0;
    private double releaseFactor = 1.0;

    /**
     * This is null for instruments built by name, and getIntValue and getBooleanValue then return
     * the defaults they are given.
     */
    private ParameterReader parameterReader;
    private int listOrder = 0;


    public MusicInstrument(URL location) throws Exception {
        this.location = location;
        loadParameters();
    }

    public MusicInstrument(String name) {
        this.name = name;
        this.generalMidiName = name;
    }

    private void loadParameters() throws Exception {
        parameterReader = new ParameterReader(location, null);
        this.name = parameterReader.getStringValue("Name");
        this.generalMidiName = parameterReader.getStringValue("GenMidiName");
        String pKey = parameterReader.getStringValue("Key", "C");
        // An unrecognised key yields -1, which transposeToWritten and NoteNamer both treat as
        // untransposed.
        instKey = parseInstKeyString(pKey);
        this.scoreOrder = parameterReader.getIntValue("Score");
        this.listOrder = parameterReader.getIntValue("List");
        this.locationHelp = parameterReader.getStringValue("LocationHelp");
        this.clef = parameterReader.getStringValue("Clef");
        // Any value that does not start with flat gives sharp, so the flat field default lasts
        // only for instruments built by name.
        this.bias = MusicConstants.parseBiasString(parameterReader.getStringValue("Bias"));
        this.attackFactor = parameterReader.getDoubleValue("AttackFactor", 1.0);
        releaseFactor = parameterReader.getDoubleValue("ReleaseFactor", 1.0);
    }

    public static MusicInstrument createDefault() {
        return new MusicInstrument("Default Instrument");
    }

    public String getName() {
        return this.name;
    }

    public String getGeneralMidiName() {
        return this.generalMidiName;
    }

    public int getInstKey() {
        return this.instKey;
    }

    public int getIntValue(String key, int value) {
        if (parameterReader == null) {
            return value;
        }
        return parameterReader.getIntValue(key, value);
    }

    public boolean getBooleanValue(String key, boolean value) {
        if (parameterReader == null) {
            return value;
        }
        return parameterReader.getBooleanValue(key, value);
    }

    public URL getLocation() {
        return location;
    }

    public String getClef() {
        return this.clef;
    }

    public int getScoreOrder() {
        return scoreOrder;
    }

    public int getListOrder() {
        return listOrder;
    }

    public String getLocationHelp() {
        return locationHelp;
    }

    public int getBias() {
        return bias;
    }

    /**
     * Scales the tolerance by the configured factor and truncates toward zero: 7 with a factor of
     * 1.5 gives 10. A factor of exactly 1 skips the conversion.
     */
    public int modifyAttackTolerance(int attackTolerance) {
        if (attackFactor == 1.0) {
            return attackTolerance;
        }
        return new Double((double) attackTolerance * attackFactor).intValue();
    }

    /**
     * Uses the same scaling as attack: 20 with a factor of 0.75 gives 15.
     */
    public int modifyReleaseTolerance(int releaseTolerance) {
        if (releaseFactor == 1.0) {
            return releaseTolerance;
        }
        return new Double((double) releaseTolerance * releaseFactor).intValue();
    }

    public String toString() {
        return name;
    }

    public static int parseInstKeyString(String instKey) {
        // Example: "Bb^" becomes "BB^..," and matches at offset 36, so 36 / 6 = 6
        // (INST_KEY_Bb_UP). Unknown text returns -1, unlike the clef and key parsers, which fall
        // back to 0.
        instKey = instKey.toUpperCase();
        for (int i = instKey.length(); i < 5; i++) {
            instKey = instKey + '.';
        }
        instKey = instKey + ',';
        int pos = instKeyNames.toUpperCase().indexOf(instKey);
        if (pos == -1) {
            return -1;
        }
        return pos / 6;
    }

    public static String toKeyString(int instKey) {
        // The key must be from 0 to TOTAL_INST_KEYS - 1. The -1 returned for unknown text would
        // make substring throw.
        int pos = instKey * 6;
        return instKeyNames.substring(pos, pos + 5).replace('.', ' ').trim();
    }

    public static Vector getKeyList() {
        Vector list = new Vector();
        for (int i = 0; i < TOTAL_INST_KEYS; i++) {
            list.addElement(toKeyString(i));
        }
        return list;
    }

    /**
     * Adds the semitones from sounding to written pitch. A Bb instrument sounding MIDI 58 is
     * written as 60, and an Eb instrument adds 9, so 51 becomes 60. The octave variants add a
     * further 12 or 24, while voice and unknown codes pass through unchanged.
     */
    public static int transposeToWritten(int instrumentKey, int midiNote) {
        if (instrumentKey == INST_KEY_C) {
            return midiNote;
        } else if (instrumentKey == INST_KEY_C_UP) {
            return midiNote + 12;
        } else if (instrumentKey == INST_KEY_C_DOWN) {
            return midiNote - 12;
        } else if (instrumentKey == INST_KEY_A) {
            return midiNote + 3;
        } else if (instrumentKey == INST_KEY_Bb) {
            return midiNote + 2;
        } else if (instrumentKey == INST_KEY_Bb_UP) {
            return midiNote + 14;
        } else if (instrumentKey == INST_KEY_Bb_UP2) {
            return midiNote + 26;
        } else if (instrumentKey == INST_KEY_D) {
            return midiNote - 2;
        } else if (instrumentKey == INST_KEY_Eb) {
            return midiNote + 9;
        } else if (instrumentKey == INST_KEY_Eb_UP) {
            return midiNote + 21;
        } else if (instrumentKey == INST_KEY_F) {
            return midiNote + 7;
        } else if (instrumentKey == INST_KEY_F_UP) {
            return midiNote + 19;
        } else if (instrumentKey == INST_KEY_G) {
            return midiNote + 5;
        } else {
            return midiNote;
        }
    }

    public int transposeToWritten(int midiNote) {
        return transposeToWritten(instKey, midiNote);
    }
}
