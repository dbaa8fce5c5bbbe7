package ipas.commands;

import static ipas.PlayerFolder.*;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.pitchRecog.MicrophonePitchTest;
import ipas.PlayerFolder;
import ipas.commands.components.InfoPanel;
import ipas.commands.components.TunerPanel;
import ipas.crew.Clerk;
import jbc.beans.JbcBevelText;

/**
 * TUNER listens through the crew's analyzers: the note of a tone fed to the sound card stand-in
 * shows on the tuner, and the metronome, switched on in the preferences, ticks out of the
 * speaker; Done ends the command.
 */
public class TunerCommandTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tunerNamesTheToneAndTheMetronomeTicks() throws Exception {
        PlayerFolder.prepare(folder.getRoot(), "SCRIPT=Tuner/ID=0/\n"
            + "        TUNER=/Tempo=100/Nav=Done:END/\n"
            + "END:    INFOPAGE=/\n"
            + "CONT=Tuned.\n");
        // 30 seconds of 440 Hz (Concert A) gives the tuner time to name the note and the metronome
        // time to tick.
        MicrophonePitchTest.writeTone(new File(folder.getRoot(), "lib/soundcard/microphone.wav"), 440, 30);
        PlayerFolder.run(folder.getRoot(), getClass(), "tune");
    }

    public static void tune(String[] args) throws Exception {
        Clerk clerk = license();
        clerk.setPreference("MetronomeOn", true);
        clerk.setPreference("MetronomeVol", 100);
        // The metronome is on at full volume before the tuner opens, so its ticks reach the
        // speaker file.
        clerk.saveChanges();
        open(TunerPanel.class);
        TunerPanel tuner = find(TunerPanel.class);
        JbcBevelText note = field(tuner, "noteNameText");
        until("the note named", () -> note.getText().startsWith("Concert A"));
        File speaker = new File("lib/temp/speaker.wav");
        // The speaker file grows as ticks are written; more than 4000 bytes means sound, not just
        // a header.
        until("metronome ticks", () -> speaker.length() > 4000);
        click("Done");
        await(InfoPanel.class);
        // Done must remove the tuner panel, not merely hide it.
        assertTrue(find(TunerPanel.class) == null);
    }
}
