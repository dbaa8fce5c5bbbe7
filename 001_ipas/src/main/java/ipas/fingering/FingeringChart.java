package ipas.fingering;

import ipas.equipment.Instruments;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;

import drasanor.pyMusicTools.MusicInstrument;

/**
 * The fingerings of the solo instrument, read from its file in the fingerings folder: one line a
 * note, <code>MIDI number=keys</code> (see Fingering), lines starting with "/" are comments.
 */
public class FingeringChart {
    private Hashtable fingerings = new Hashtable();

    public FingeringChart(Instruments instruments, String path) {
        // The instrument is read once, so every fingering carries the solo instrument chosen when
        // the chart was loaded.
        MusicInstrument instrument = instruments.getSoloInstrument();
        try {
            BufferedReader in = new BufferedReader(new FileReader(path));
            String line;
            while ((line = in.readLine()) != null) {
                int pos = line.indexOf('=');
                // Comment lines and lines without '=' are skipped.
                if (line.startsWith("/") || pos == -1)
                    continue;
                // Example: "60=xxx|oo" maps note 60 to the keys "xxx|oo". A number that doesn't
                // parse ends the reading; fingerings read before it stay.
                int noteNum = Integer.parseInt(line.substring(0, pos).trim());
                // A repeated note number replaces the earlier fingering.
                fingerings.put(new Integer(noteNum), new Fingering(noteNum, instrument, line.substring(pos + 1).trim()));
            }
            in.close();
        } catch (Exception e) {
            System.err.println("Fingering chart " + path + ": " + e);
        }
    }

    /**
     * @return the fingering of the note, or null if the chart has none
     */
    public Fingering getFingering(int noteNum) {
        return (Fingering) fingerings.get(new Integer(noteNum));
    }
}
