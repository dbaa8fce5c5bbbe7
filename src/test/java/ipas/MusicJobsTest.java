package ipas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ipas.articles.Evaluation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.iPasToolkit.AmaSequence;
import drasanor.iPasToolkit.MidiPlayer;
import drasanor.iPasToolkit.MidiUtils;
import drasanor.pitchRecog.MicrophonePitchTest;
import drasanor.pyMusicTools.MusicConstants;

/**
 * The music jobs of the player, started in a folder of its own in the licensed state with a
 * performer who plays the flute: playing a lesson with its fingering, the microphone checkup, and
 * recording, grading and listing a take.
 */
public class MusicJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The steps shared by every test here: licensed, Ann logged on with a flute, and the Warm-ups
     * picker reached.
     */
    private static String[] TO_WARM_UPS = { "licensed", "click:Continue", "performer:Ann:Flute",
        "click:Lessons", "select:Basics", "click:Next >", "select:Warm-ups", "click:Next >" };

    /**
     * The shared steps run first, then the test's own steps.
     */
    private PlayerRun play(File microphone, String... steps) throws Exception {
        String[] all = new String[TO_WARM_UPS.length + steps.length];
        System.arraycopy(TO_WARM_UPS, 0, all, 0, TO_WARM_UPS.length);
        System.arraycopy(steps, 0, all, TO_WARM_UPS.length, steps.length);
        return PlayerRun.run(folder.getRoot(), microphone, all);
    }

    @Test
    public void theScaleShowsItsFingeringSpeakerAndTimer() throws Exception {
        PlayerRun.install(folder.getRoot());
        // Again goes back above the IMAGE line, whose picture is still on stage, and on through it.
        // The first play has the metronome alone (no solo line, no accompaniment): the click track
        // sounds, and the second play as it is.
        java.nio.file.Path lesson = new File(folder.getRoot(), "Lessons/Basics/Warm-ups/Scale.scp").toPath();
        java.nio.file.Files.write(lesson, new String(java.nio.file.Files.readAllBytes(lesson), "ISO-8859-1")
            .replace("Again:PLAY", "Again:LISTEN").replace("Benchmark=ON/Accompany=ON/", "Benchmark=OFF/Accompany=OFF/")
            .getBytes("ISO-8859-1"));
        play(null, "preference:LessonTimers", "select:Scale", "click:Next >", "title:Scale", "timer",
            "click:Listen", "speaker", "fingering", "played:10", "click:Again", "click:Next");
    }

    @Test
    public void aMissingSongIsReportedAndTheLessonGoesOn() throws Exception {
        PlayerRun.install(folder.getRoot());
        java.nio.file.Files.write(new File(folder.getRoot(), "lib/settings/startup.scp").toPath(),
            "SCRIPT=Song/\nSONG: MIDIFILE=missing.mid/\n        INFOPAGE=/\nCONT=After the song.\n".getBytes());
        PlayerRun run = PlayerRun.run(folder.getRoot(), null, "licensed", "dialog:Error loading missing.mid", "text:After the song.");
        // The missing file is reported by the dialog only, not as an error in a script line.
        assertTrue(run.output, !run.output.contains("in script line"));
    }

    @Test
    public void theMicrophoneCheckupPassesOnALoudTone() throws Exception {
        PlayerRun.install(folder.getRoot());
        // Sixty seconds of 440 Hz, long enough for the tests of both checkups.
        File tone = MicrophonePitchTest.writeTone(new File(folder.getRoot(), "tone.wav"), 440, 60);
        // A second checkup: the first one's tone test is quit, and the lesson goes on to the second.
        java.nio.file.Path lesson = new File(folder.getRoot(), "Lessons/Basics/Warm-ups/Record a Take.scp").toPath();
        java.nio.file.Files.write(lesson, new String(java.nio.file.Files.readAllBytes(lesson), "ISO-8859-1")
            .replace("MICTEST=/", "MICTEST=/\n MICTEST=/").getBytes("ISO-8859-1"));
        play(tone, "select:Record a Take", "click:Next >", "click:START TEST",
            "dialog:Recording Level Test passed.", "text:Tone Quality", "click:Quit Test", "text:Recording Level",
            "click:START TEST", "text:Tone Quality", "click:START TEST",
            "dialog:Tone Quality Test passed.", "click:Record");
    }

    @Test
    public void theMicrophoneCheckupHearsNothingInSilence() throws Exception {
        PlayerRun.install(folder.getRoot());
        play(null, "select:Record a Take", "click:Next >", "click:START TEST",
            "dialog:Have not found the microphone yet.");
    }

    /** The lesson's scale played in time: each note from its beat for most of the beat. */
    @Test
    public void aTakeOfTheScaleIsGradedSavedAndListed() throws Exception {
        PlayerRun.install(folder.getRoot());
        FileWriter script = new FileWriter(new File(folder.getRoot(), "Lessons/Basics/Warm-ups/Graded.scp"));
        // Benchmark=1 grades the take against scale.mid. Done goes to the takes list, and Menu
        // exits back.
        script.write("SCRIPT=Graded/ID=900/\nBACK: SCRIPT=/\nSONG: MIDIFILE=scale.mid/Benchmark=1/\n"
            + "TAKE: SEQUENCER=SONG/Nav=Done:TAKES/\nTAKES: PLAYLIST=Your takes/btn1=Menu:END/\nEND: EXIT=BACK/\n");
        script.close();
        // MIDI numbers of the C major scale starting an octave above middle C (60).
        int[] notes = { 72, 74, 76, 77, 79, 81, 83, 84 };
        File wav = new File(folder.getRoot(), "scale.wav");
        int rate = 22050;
        // Eight seconds of 16-bit mono: 22050 × 8 × 2 = 352,800 bytes.
        byte[] data = new byte[rate * 8 * 2];
        for (int k = 0; k < notes.length; k++) {
            // Equal temperament from A = 69 at 440 Hz; note 72 gives 440 × 2^(3/12) ≈ 523.25 Hz.
            double frequency = 440 * Math.pow(2, (notes[k] - 69) / 12.0);
            // Beats are half a second apart from 2 s. The last note starts at 5.5 s and ends well
            // inside the 8-second buffer.
            int start = (int) (rate * (2.0 + 0.5 * k));
            // 0.42 × 22050 ≈ 9261 samples, 84% of the beat. The gap before the next beat keeps
            // each onset separate.
            for (int i = 0; i < rate * 0.42; i++) {
                // An amplitude of 8000 stays well inside the signed 16-bit range.
                int sample = (int) (8000 * Math.sin(2 * Math.PI * frequency * i / rate));
                // Low byte first, matching the little-endian AudioFormat below.
                data[2 * (start + i)] = (byte) sample;
                data[2 * (start + i) + 1] = (byte) (sample >> 8);
            }
        }
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data),
            new AudioFormat(rate, 16, 1, true, false), data.length / 2), AudioFileFormat.Type.WAVE, wav);

        play(wav, "select:Graded", "click:Next >", "title:Graded", "click:Record", "text:Rhythm:",
            "click:Done", "text:Tempo: 100%");
        File[] takes = new File(folder.getRoot(), "lib/assessments").listFiles();
        // The one take's .wav, .png and .dat.
        assertEquals(3, takes.length);
        String dat = null;
        for (int i = 0; i < takes.length; i++)
            if (takes[i].getName().endsWith(".Ann.dat"))
                dat = takes[i].getPath();
        Evaluation evaluation = Evaluation.loadEvaluation(dat);
        assertEquals("Graded", evaluation.scriptTitle);
        assertTrue("grade " + evaluation.grade, evaluation.grade >= 50);
    }

    /** A lesson's MIDI as the notation and the fingering read it: its key, and the notes of a chord. */
    @Test
    public void lessonMidiGivesItsKeyAndEachNoteOfAChordItsOwnEnd() throws Exception {
        Sequence scale = MidiSystem.getSequence(new File("001_ipas/Lessons/Basics/shared files/midi/scale.mid"));
        // One sharp: G major.
        scale.getTracks()[0].add(new MidiEvent(new MetaMessage(0x59, new byte[] {1, 0}, 2), 0));
        File mid = new File(folder.getRoot(), "scale in G.mid");
        // Written as a type 1 MIDI file.
        MidiSystem.write(scale, 1, mid);
        MidiPlayer player = new MidiPlayer("001_ipas/lib/settings/generalMidiTable.txt");
        assertEquals(MusicConstants.KEY_G, player.createAmaSequence(mid.getPath(), AmaSequence.PROGRAM_LAYOUT).getKeySig());

        // C and E struck together, C let go first.
        Track chord = scale.createTrack();
        // e is kept so the results below can be compared with it as the same event.
        MidiEvent e = new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 64, 90), 0);
        chord.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, 60, 90), 0));
        chord.add(e);
        chord.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 240));
        chord.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 64, 0), 480));
        // The note-off that ends e's pitch (64) at 480, not C's note-off at 240.
        assertEquals(480, MidiUtils.findNextNoteOff(chord, e).getTick());
        // At tick 300 C has already ended and E is still sounding, so E's note-on is the one
        // found.
        assertEquals(e, MidiUtils.findNoteOnAt(chord, 300));
    }
}
