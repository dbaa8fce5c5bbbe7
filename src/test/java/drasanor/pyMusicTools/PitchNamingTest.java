package drasanor.pyMusicTools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Frequency to note conversion and note naming, as the tuner and the notation display use them. */
public class PitchNamingTest {

    @Test
    public void equalTemperamentFindsNearestNoteAndCents() {
        FreqConvertor convertor = new FreqConvertor();
        assertEquals(69, convertor.getNearestNote(440.0));
        assertEquals(60, convertor.getNearestNote(261.63));
        assertEquals(70, convertor.getNearestNote(460.0));
        assertEquals(440.0, convertor.getFrequency(69), 1e-9);
        // 5 Hz is about a fifth of the 26.16 Hz step up to Bb4 and of the 24.70 Hz step down to G#4.
        assertEquals(19, convertor.getCentError(69, 445.0));
        assertEquals(-20, convertor.getCentError(69, 435.0));
        // No pitch, and pitches outside the table, are "no note".
        assertEquals(0, convertor.getCentError(69, 0.0));
        assertEquals(0, convertor.getNearestNote(10.0));
        assertEquals(0, convertor.getNearestNote(5000.0));
        assertArrayEquals(new double[] {0, 0, 0}, convertor.getFrequencyRange(0, true), 0);
        double[] range = convertor.getFrequencyRange(69, true);
        assertEquals(440.0, range[1], 1e-9);
        assertEquals(69, convertor.getNearestNote(range[0] + 0.01));
        assertEquals(69, convertor.getNearestNote(range[2] - 0.01));
    }

    @Test
    public void namesFollowBiasAndInstrumentKey() {
        NoteNamer concert = new NoteNamer(MusicInstrument.INST_KEY_C);
        assertEquals("C", concert.getName(60));
        assertEquals("C# / Db", concert.getName(61));
        assertEquals("C#", concert.getName(61, NoteNamer.BIAS_SHARP));
        assertEquals("Db", concert.getName(61, NoteNamer.BIAS_FLAT));
        assertEquals("", concert.getName(-1));
        // A Bb instrument's written note is a whole step above the sounding one.
        assertEquals("D", new NoteNamer(MusicInstrument.INST_KEY_Bb).getName(60));
        assertEquals("D", new NoteNamer(MusicInstrument.INST_KEY_Bb_UP2).getName(60));
        NoteNamer eb = new NoteNamer(MusicInstrument.INST_KEY_Eb);
        eb.setBias(NoteNamer.BIAS_SHARP);
        assertEquals("A", eb.getName(60));
        eb.setInstrument((MusicInstrument) null);
        assertEquals("C", eb.getName(60));
    }

    /** An instrument file's Key value, the last one of the list included. */
    @Test
    public void voiceIsReadAsTheVoiceKey() {
        assertEquals(MusicInstrument.INST_KEY_VOICE, MusicInstrument.parseInstKeyString("Voice"));
    }
}
