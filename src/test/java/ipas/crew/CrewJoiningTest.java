package ipas.crew;

import static org.junit.Assert.assertEquals;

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

    private PlayerRun play(File microphone, String... steps) throws Exception {
        PlayerRun.install(folder.getRoot());
        PlayerRun run = PlayerRun.run(folder.getRoot(), microphone, steps);
        assertEquals(run.output, 0, run.exitCode);
        return run;
    }

    @Test
    public void aToneHeardShowsItsNoteOnTheSmallTuner() throws Exception {
        File tone = MicrophonePitchTest.writeTone(folder.newFile("a4.wav"), 440, 4);
        play(tone, "licensed", "title:Main Menu", "analyzers", "tuner:Concert A");
    }
}
