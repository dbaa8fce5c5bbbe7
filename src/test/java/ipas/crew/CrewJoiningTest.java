package ipas.crew;

import ipas.PlayerRun;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.pitchRecog.MicrophonePitchTest;

/**
 * The crew as the Theater builds it, in a player put in the licensed state: what it joins.
 */
public class CrewJoiningTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aToneHeardShowsItsNoteOnTheSmallTuner() throws Exception {
        PlayerRun.install(folder.getRoot());
        File tone = MicrophonePitchTest.writeTone(folder.newFile("a4.wav"), 440, 4);
        // The steps run in order; the 4-second 440 Hz tone is what the player hears, and the small
        // tuner must show Concert A.
        PlayerRun.run(folder.getRoot(), tone, "licensed", "title:Main Menu", "analyzers", "tuner:Concert A");
    }
}
