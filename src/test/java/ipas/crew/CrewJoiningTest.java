package ipas.crew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ipas.PlayerRun;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import drasanor.pitchRecog.MicrophonePitchTest;
import drasanor.toolkit.IniFile;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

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

    @Test
    public void theLessonMusicPlaysToItsEnd() throws Exception {
        // The second PLAY, whose "Again" button shows, starts only when the first has finished.
        play(null, "licensed", "click:Continue", "performer:Ann:Flute", "click:Lessons", "select:Basics", "click:Next >",
            "select:Warm-ups", "click:Next >", "select:Scale", "click:Next >", "click:Listen", "icon", "click:Again", "title:Main Menu");
    }

    @Test
    public void aPerformerAddedIsSavedAndReadBack() throws Exception {
        PlayerRun run = play(null, "licensed", "title:Main Menu", "performer:Ann Lee:Flute",
            "frame:Performer: Ann Lee on Flute");
        assertTrue(run.output, run.output.contains("PERFORMER Ann Lee on Flute of 1"));
    }

    @Test
    public void aMailWithItsAttachmentIsSentAndCounted() throws Exception {
        GreenMail server = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTPS));
        server.setUser("ipas", "ipas");
        server.start();
        try {
            PlayerRun.install(folder.getRoot());
            IniFile mailSettings = new IniFile(new File(folder.getRoot(), "lib/settings/dat2.cmp").getPath());
            mailSettings.setLine("MAIL", "H", "localhost:" + server.getSmtps().getPort());
            mailSettings.save();
            File take = MicrophonePitchTest.writeTone(folder.newFile("take.wav"), 440, 1);
            PlayerRun run = PlayerRun.run(folder.getRoot(), null, "licensed", "title:Main Menu",
                "mail:teacher@localhost:" + take.getPath(), "mailed:1");
            assertEquals(run.output, 0, run.exitCode);
            MimeMessage[] received = server.getReceivedMessages();
            assertEquals(1, received.length);
            assertEquals("My take", received[0].getSubject());
            assertEquals("take.wav", ((Multipart) received[0].getContent()).getBodyPart(1).getFileName());
        }
        finally {
            server.stop();
        }
    }
}
