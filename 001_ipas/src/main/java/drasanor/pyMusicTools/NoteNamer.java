/*
 * Names notes the way they are written for a transposing instrument. A sounding MIDI note is
 * shifted by the instrument key's offset and reduced to a pitch class. That pitch class is looked
 * up in one of three twelve-entry tables chosen by accidental bias: flats, sharps or both
 * spellings. The key and the default bias can be changed at any time and affect only later calls.
 */
package drasanor.pyMusicTools;

public class NoteNamer {

    /**
     * These codes differ from MusicConstants' bias codes, where sharp is 0 and flat is 1, so
     * values cannot be passed between the two unchanged.
     */
    public static int BIAS_FLAT = 0;
    public static int BIAS_SHARP = 1;
    public static int BIAS_BOTH = 2;
    private int bias = BIAS_BOTH;
    private String[] sharpNames = new String[12];
    private String[] flatNames = new String[12];
    private String[] bothNames = new String[12];
    private int instrumentKey = MusicInstrument.INST_KEY_C;

    public NoteNamer(MusicInstrument instrument) {
        this(instrument.getInstKey());
    }

    public NoteNamer(int instrumentKey) {
        // The key is stored first, and the name tables filled below are identical for every
        // instance.
        setInstrument(instrumentKey);
        bothNames[0] = "C";
        bothNames[1] = "C# / Db";
        bothNames[2] = "D";
        bothNames[3] = "D# / Eb";
        bothNames[4] = "E";
        bothNames[5] = "F";
        bothNames[6] = "F# / Gb";
        bothNames[7] = "G";
        bothNames[8] = "G# / Ab";
        bothNames[9] = "A";
        bothNames[10] = "A# / Bb";
        bothNames[11] = "B";

        sharpNames[0] = "C";
        sharpNames[1] = "C#";
        sharpNames[2] = "D";
        sharpNames[3] = "D#";
        sharpNames[4] = "E";
        sharpNames[5] = "F";
        sharpNames[6] = "F#";
        sharpNames[7] = "G";
        sharpNames[8] = "G#";
        sharpNames[9] = "A";
        sharpNames[10] = "A#";
        sharpNames[11] = "B";

        flatNames[0] = "C";
        flatNames[1] = "Db";
        flatNames[2] = "D";
        flatNames[3] = "Eb";
        flatNames[4] = "E";
        flatNames[5] = "F";
        flatNames[6] = "Gb";
        flatNames[7] = "G";
        flatNames[8] = "Ab";
        flatNames[9] = "A";
        flatNames[10] = "Bb";
        flatNames[11] = "B";
    }

    public NoteNamer() {
        this(MusicInstrument.createDefault());
    }

    public void setInstrument(MusicInstrument instrument) {
        // A null instrument falls back to concert C, which has no shift.
        if (instrument == null) {
            instrumentKey = MusicInstrument.INST_KEY_C;
        } else {
            instrumentKey = instrument.getInstKey();
        }
    }

    public void setInstrument(int instrumentKey) {
        this.instrumentKey = instrumentKey;
    }

    // Semitone shift from written to concert pitch for the current instrument key
    private int getKeyOffset() {
        // The C-up and C-down keys are absent and give 0; octave shifts do not change a pitch
        // class.
        if (instrumentKey == MusicInstrument.INST_KEY_A) {
            return -3;
        } else if (instrumentKey == MusicInstrument.INST_KEY_Bb) {
            return -2;
        } else if (instrumentKey == MusicInstrument.INST_KEY_Bb_UP || instrumentKey == MusicInstrument.INST_KEY_Bb_UP2) {
            return -2;
        } else if (instrumentKey == MusicInstrument.INST_KEY_D) {
            return 2;
        } else if (instrumentKey == MusicInstrument.INST_KEY_Eb) {
            return 3;
        } else if (instrumentKey == MusicInstrument.INST_KEY_Eb_UP) {
            return 3;
        } else if (instrumentKey == MusicInstrument.INST_KEY_F) {
            return 5;
        } else if (instrumentKey == MusicInstrument.INST_KEY_F_UP) {
            return 5;
        } else if (instrumentKey == MusicInstrument.INST_KEY_G) {
            return -5;
        } else {
            return 0;
        }

    }

    public void setBias(int bias) {
        this.bias = bias;
    }

    public String getName(int noteNum) {
        return getName(noteNum, bias);
    }

    public String getName(int noteNum, int accidentalBias) {
        // Negative note numbers are treated as no note and give an empty name.
        if (noteNum < 0) {
            return "";
        }
        // Example: a Bb instrument has offset -2, so sounding 58 gives (58 + 12 + 2) % 12 = 0 and
        // reads as C. The added 12 keeps the sum non-negative, since offsets stay within -5..5.
        // Any bias other than flat or sharp gives both spellings.
        int index = (noteNum + 12 - getKeyOffset()) % 12;
        if (accidentalBias == BIAS_FLAT) {
            return flatNames[index];
        } else if (accidentalBias == BIAS_SHARP) {
            return sharpNames[index];
        } else {
            return bothNames[index];
        }
    }
}
