package ipas.fingering;

import drasanor.pyMusicTools.MusicInstrument;

/**
 * How one note is fingered on an instrument: the keys, top to bottom, each 'x' (closed) or 'o'
 * (open), with '|' between the hands.
 */
public class Fingering {
    private int noteNum;
    private MusicInstrument instrument;
    private String keys;

    /**
     * FingeringDisplay draws only 'x', 'o' and '|'; other characters in keys are skipped.
     */
    public Fingering(int noteNum, MusicInstrument instrument, String keys) {
        this.noteNum = noteNum;
        this.instrument = instrument;
        this.keys = keys;
    }

    /**
     * @return the MIDI number of the note, or -1 for none
     */
    public int getNoteNum() {
        return noteNum;
    }

    public MusicInstrument getInstrument() {
        return instrument;
    }

    public String getKeys() {
        return keys;
    }
}
