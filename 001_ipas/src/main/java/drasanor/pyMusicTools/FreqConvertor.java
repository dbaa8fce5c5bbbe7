/*
 * Wraps a replaceable Temperament (equal temperament at A4 = 440 Hz until replaced) and answers
 * pitch questions through it: the nearest MIDI note for a frequency, how far the frequency is off
 * that note, and a note's frequency or range. Note 0 and frequency 0 act as "nothing detected" and
 * give zero results.
 */
package drasanor.pyMusicTools;

public class FreqConvertor {

    private Temperament temperament = Temperament.createEqualTemperament();


    public FreqConvertor() {
    }

    public void setTemperament(Temperament table) {
        // A null table is ignored, so the convertor always keeps a temperament to delegate to.
        if (table == null) {
            return;
        }
        temperament = table;
    }

    public String getTemperamentName() {
        return temperament.getName();
    }

    public Temperament getTemperament() {
        return temperament;
    }

    public int getNearestNote(double frequency) {
        return temperament.findNote(frequency);
    }

    public int getCentError(int midiNote, double frequency) {
        if (frequency == 0.0) {
            return 0;
        }
        return temperament.calcCents(midiNote, frequency);
    }

    public int getCentError(double frequency) {
        return getCentError(getNearestNote(frequency), frequency);
    }

    public double[] getFrequencyRange(int midiNote, boolean narrowRange) {
        if (midiNote == 0) {
            return new double[] {0.0, 0.0, 0.0};
        }
        return temperament.getFrequencyRange(midiNote, narrowRange);
    }

    public double getFrequency(int midiNote) {
        return temperament.getNearestFrequency(midiNote);
    }
}
