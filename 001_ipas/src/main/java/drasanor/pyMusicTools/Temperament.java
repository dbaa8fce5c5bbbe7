/*
 * Holds a temperament as an ascending table of frequencies, one for each consecutive MIDI note
 * starting at firstNoteNum. The table is either read from a text file at a URL, which save can
 * write back, or generated in equal temperament from a concert pitch. A binary search turns a
 * frequency into the nearest note. The deviation from a note is scaled so that a full gap to the
 * neighbouring note counts as 100.
 */
package drasanor.pyMusicTools;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

public class Temperament {

    private int concertPitch = 440;
    private URL location;
    private String temperamentName;
    private int firstNoteNum;
    private double[] frequencyTable;


    public Temperament(URL location) throws IOException {
        this.location = location;
        load();
    }

    public Temperament(String name, int firstNoteNum, double[] table, int concertPitch) {
        this.concertPitch = concertPitch;
        this.frequencyTable = table;
        this.firstNoteNum = firstNoteNum;
        this.temperamentName = name;
    }


    private int indexToNote(int index) {
        return index + firstNoteNum;
    }

    /**
     * Writes each char as a single byte (its low eight bits) and ends each line with CR LF.
     */
    private void writeLine(DataOutputStream stream, String line) throws IOException {
        int len = line.length();
        for (int j = 0; j < len; j++) {
            stream.writeByte(line.charAt(j));
        }
        stream.writeByte('\r');
        stream.writeByte('\n');
    }

    /**
     * Expected format: a name: line, a start: line with the first note number, then one frequency
     * per line between table begin and table end. Other lines outside the table are ignored.
     * Without a start: line, firstNoteNum stays -1, and a non-numeric table line throws
     * NumberFormatException.
     */
    private void load() throws IOException {
        InputStream is = location.openStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        firstNoteNum = -1;
        temperamentName = null;
        String line;
        Vector list = new Vector();
        boolean tableData = false;

        while ((line = reader.readLine()) != null) {
            if (line.startsWith("name:")) {
                temperamentName = line.substring(5, line.length());
            } else if (line.startsWith("start:")) {
                firstNoteNum = new Integer(line.substring(6, line.length())).intValue();
            } else if (line.startsWith("table begin")) {
                tableData = true;
            } else if (line.startsWith("table end")) {
                tableData = false;
            } else if (tableData) {
                list.addElement(new Double(line));
            }
        }

        frequencyTable = new double[list.size()];
        for (int i = 0; i < list.size(); i++) {
            frequencyTable[i] = ((Double) list.elementAt(i)).doubleValue();
        }
        reader.close();
    }

    // Binary search for the table index whose interval contains the frequency
    private int findIndex(double frequency) {
        // Relies on an ascending table and on findNote having already rejected frequencies at or
        // beyond either end. A miss returns index 0.
        boolean found = false;
        int high = frequencyTable.length - 1;
        int low = 0;
        int index = (high + low) >> 1;
        double testFreqLo;
        double testFreqHi;

        while ((!found) && (high >= low)) {
            testFreqLo = frequencyTable[index];
            testFreqHi = frequencyTable[index + 1];
            // Stops at the lower index of the pair that brackets the frequency, and findNote then
            // weighs it against the upper neighbour.
            if ((frequency >= testFreqLo) && (frequency <= testFreqHi)) {
                found = true;
            } else if (frequency < testFreqLo) {
                high = index - 1;
            } else {
                low = index + 1;
            }
            index = (high + low) >> 1;
        }
        return found ? index : 0;
    }

    public void save() throws IOException {
        // Writes to the URL's path as a local file, in the same format load reads.
        String path = this.location.getPath();
        DataOutputStream stream = new DataOutputStream(new FileOutputStream(path));
        writeLine(stream, "name:" + temperamentName);
        writeLine(stream, "start:" + Integer.toString(firstNoteNum));
        writeLine(stream, "table begin");
        for (int i = 0; i < frequencyTable.length; i++) {
            writeLine(stream, Double.toString(frequencyTable[i]));
        }
        writeLine(stream, "table end");
        stream.close();
    }

    public void saveAs(URL location) throws IOException {
        this.location = location;
        save();
    }

    public String getName() {
        return temperamentName;
    }

    public int findNote(double frequency) {
        int lastIndex = frequencyTable.length - 1;
        // Frequencies at or beyond either end of the table give 0, the value callers treat as no
        // note.
        if (frequency <= frequencyTable[0]) {
            return 0;
        }
        if (frequency >= frequencyTable[lastIndex]) {
            return 0;
        }
        int indexLo = findIndex(frequency);
        double diffLo = frequency - frequencyTable[indexLo];
        double diffHi = frequencyTable[indexLo + 1] - frequency;
        // Example with the equal table: 450 Hz lies between 440 (note 69) and about 466.16 (note
        // 70). Since 10 is less than 16.16, the result is 69. A frequency exactly midway goes to
        // the upper note.
        return (diffLo < diffHi) ? indexToNote(indexLo) : indexToNote(indexLo + 1);
    }

    public double[] getFrequencyRange(int note, boolean narrow) {
        int index = note - firstNoteNum;
        if ((index < 0) | (index >= frequencyTable.length)) {
            return null;
        }
        // The result is {low, centre, high}, and narrow halves each gap so the range reaches
        // halfway to each neighbour. Example: A4 narrow gives about 427.65, 440 and 453.08. A side
        // with no gap copies the other side's gap, and notes outside the table give null.
        double frequency = frequencyTable[index];
        double lowInterval = 0.0;
        int div = 1;
        if (narrow) {
            div = 2;
        }
        if (index > 0) {
            lowInterval = (frequency - frequencyTable[index - 1]) / div;
        }
        double highInterval = 0.0;
        if (index < frequencyTable.length - 2) {
            highInterval = (frequencyTable[index + 1] - frequency) / div;
        }
        if (lowInterval == 0.0) {
            lowInterval = highInterval;
        } else if (highInterval == 0.0) {
            highInterval = lowInterval;
        }
        double[] rslt = new double[3];
        rslt[0] = frequency - lowInterval;
        rslt[1] = frequency;
        rslt[2] = frequency + highInterval;
        return rslt;
    }

    public double getNearestFrequency(int note) {
        // Clamps to the first or last entry, so notes outside the table return the nearest end
        // frequency.
        int index = note - firstNoteNum;
        index = Math.max(index, 0);
        index = Math.min(index, frequencyTable.length - 1);
        return frequencyTable[index];
    }

    /**
     * Divides the offset by the gap to the neighbouring note on the side of the error, scales that
     * to 100 and truncates toward zero. Example: note 69 at 445 Hz gives 5 / 26.16 * 100 = 19.
     * Below the first entry the result is pinned at -100, above the last at 100, and notes outside
     * the table give 0.
     */
    public int calcCents(int midiNote, double frequency) {
        int lastIndex = frequencyTable.length - 1;
        int index = midiNote - firstNoteNum;
        if (index < 0) {
            return 0;
        }
        if (index > lastIndex) {
            return 0;
        }

        double perfectFrequency = frequencyTable[index];
        if (frequency == perfectFrequency) {
            return 0;
        }
        double range;
        double diff;

        if (frequency < perfectFrequency) {
            if (index == 0) {
                return -100;
            }
            range = perfectFrequency - frequencyTable[index - 1];
            diff = perfectFrequency - frequency;
            return new Double(-100.0 * (diff / range)).intValue();
        }

        if (index == lastIndex) {
            return 100;
        }
        range = frequencyTable[index + 1] - perfectFrequency;
        diff = frequency - perfectFrequency;
        return new Double(100.0 * (diff / range)).intValue();
    }

    public static Temperament createEqualTemperament() {
        return createEqualTemperament(440);
    }

    public static Temperament createEqualTemperament(int concertPitch) {
        // MIDI notes 21 (A0) to 108 (C8); A0 lies four octaves below A4
        int FIRST_NOTENUM = 21;
        int LAST_NOTENUM = 108;
        double START_FREQ = concertPitch / 16.0;
        double[] table = new double[LAST_NOTENUM - FIRST_NOTENUM + 1];
        // Ratio of one equal-tempered semitone.
        final double MULTIPLIER = 1.059463094359295;
        double baseFreq = START_FREQ;
        int index = 0;
        int lastIndex = table.length - 1;
        int semaphore = 0;
        // Each octave starts from an exact doubling of START_FREQ, and the next eleven notes
        // multiply by the semitone ratio, so rounding drift resets at every A. With 440, entries
        // 0, 12, ... 48 are exactly 27.5, 55, ... 440, out of 88 entries.
        while (index <= lastIndex) {
            table[index++] = baseFreq;
            baseFreq *= 2.0;
            for (semaphore = 1; (index <= lastIndex && semaphore < 12); semaphore++, index++) {
                table[index] = table[index - 1] * MULTIPLIER;
            }
        }
        return new Temperament("Equal Temperament", FIRST_NOTENUM, table, concertPitch);
    }

    public int getA4() {
        return concertPitch;
    }

}
