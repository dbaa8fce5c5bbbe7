package ipas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ipas.articles.Evaluation;
import ipas.commands.CmdSequencer;
import ipas.performers.PerformerProfile;
import ipas.settings.Settings;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.pitchRecog.MicrophonePitchTest;

/**
 * The jobs of the player's main menu, started in a folder of its own in the licensed state: log
 * on as a new performer, save a preference, play back a saved take, and print a take's report
 * from the lesson that records it.
 */
public class MenuJobsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A recent take as the sequencer saves it (.wav of a second of tone, .png, .dat); returns its list entry. */
    private String saveTake() throws Exception {
        // One timestamp feeds both the path and the list entry, so the two can't fall in different
        // minutes.
        long creationDate = System.currentTimeMillis();
        // The path comes from the sequencer's own rule, so the player finds the take where it
        // looks.
        String path = new File(folder.getRoot(), CmdSequencer.createTakePath(creationDate, null)).getPath();
        new File(path).getParentFile().mkdirs();
        // One second of 440 Hz.
        MicrophonePitchTest.writeTone(new File(path + ".wav"), 440, 1);
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", new File(path + ".png"));
        Evaluation evaluation = new Evaluation();
        evaluation.performer = new PerformerProfile("Ann", "Flute");
        evaluation.scriptTitle = "Record a Take";
        evaluation.grade = 80;
        evaluation.save(path + ".dat");
        // The entry must match the player's format exactly, since the step selects it by its text.
        return new SimpleDateFormat("EEE, MMM dd 'at' hh:mm a").format(new Date(creationDate));
    }

    @Test
    public void aNewPerformerLogsOnAndTheTitleNamesThem() throws Exception {
        PlayerRun.install(folder.getRoot());
        PlayerRun.run(folder.getRoot(), null, "licensed", "click:Continue", "click:Log On", "dialog:first time you are logging in",
            "type:Ann", "click:OK", "click:OK", "click:LOG IN", "frame:Performer: Ann on Flute");
    }

    @Test
    public void aPreferenceSavedInThePanelIsInTheSettingsFile() throws Exception {
        PlayerRun.install(folder.getRoot());
        // Recordings with no take still has its way back.
        PlayerRun.run(folder.getRoot(), null, "licensed", "click:Continue", "click:Recordings", "click:Menu", "click:Preferences", "click:Use sound effects.", "click:Save",
            "text:Preferences: change how the program works.");
        Settings settings = new Settings(new File(folder.getRoot(), Constants.APPLICATION_SETTINGS_PATH).getPath(),
            new File(folder.getRoot(), Constants.APPLICATION_INIT_PATH).getPath());
        // The default passed is true, so false can only come from the saved preference.
        assertFalse(settings.getBoolLine("Preferences", "SoundEffects", true));
    }

    @Test
    public void aSavedTakeIsListedAndPlayedBack() throws Exception {
        PlayerRun.install(folder.getRoot());
        String entry = saveTake();
        PlayerRun.run(folder.getRoot(), null, "licensed", "click:Continue", "click:Recordings", "select:" + entry, "text:Grade: 80",
            "click:Play", "played:0.9");
    }

    /** The lesson without its microphone checkup (MusicJobsTest runs that): Done goes to its takes. */
    @Test
    public void theLessonPrintsTheReportOfATake() throws Exception {
        PlayerRun.install(folder.getRoot());
        File lesson = new File(folder.getRoot(), "Lessons/Basics/Warm-ups/Record a Take.scp");
        String script = new String(Files.readAllBytes(lesson.toPath()), "ISO-8859-1");
        // Removes the MICTEST line and the whitespace before it, so the lesson goes straight to
        // its recording.
        Files.write(lesson.toPath(), script.replaceFirst("\\s*MICTEST=/", "").getBytes("ISO-8859-1"));
        saveTake();
        // The lesson logs Ann on first, and lists her takes.
        for (File take : new File(folder.getRoot(), "lib/assessments").listFiles())
            take.renameTo(new File(take.getParent(), take.getName().replace("..", ".Ann.")));
        PlayerRun.run(folder.getRoot(), null, "licensed-print", "click:Continue", "performer:Ann:Flute", "click:Lessons", "select:Basics", "click:Next >",
            "select:Warm-ups", "click:Next >", "select:Record a Take", "click:Next >", "click:Done",
            "text:Grade: 80", "click:Print", "text:Ann: Record a Take", "click:Print", "window:Print Preview: Performance Assessment",
            "click:Print...", "click:Print", "printed");
        String ps = new String(Files.readAllBytes(new File(folder.getRoot(), "print.ps").toPath()), "ISO-8859-1");
        assertTrue(ps.startsWith("%!PS"));
        // The -1 limit keeps trailing empty pieces, so pieces minus one counts every "%%Page: "
        // marker.
        assertEquals("pages", 1, ps.split("%%Page: ", -1).length - 1);
    }
}
