/*
 * Installs the shipped player into a fresh temporary folder for each test and drives it through
 * PlayerRun.run with an ordered list of steps, such as a licensing mode and click:, select:,
 * title:, text: or dialog: entries. Some tests first rewrite the startup script or remove a lesson
 * series, so that the player meets a chosen case. Several tests also search the run's output.
 */
package ipas;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The player as shipped, started in a folder of its own: the licence check, the startup script's
 * menu, the lesson pickers, and lessons that use the script commands.
 */
public class LessonScriptsTest {
    /**
     * A fresh folder per test, so the licence state, performers and settings left by one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void shippedSettingsEndAtTheLicenceNotice() throws Exception {
        PlayerRun.install(folder.getRoot());
        PlayerRun run = PlayerRun.run(folder.getRoot(), null, "title:Main Menu");
        // The output is also the assertion message, so a failure shows what the player printed.
        // With no licensing step, the run must reach the altered-information notice and log no
        // STEP OK, even though a Main Menu title is listed.
        assertTrue(run.output, run.output.contains("DIALOG Vendor iPAS secured information appears to have been altered."));
        assertTrue(run.output, !run.output.contains("STEP OK"));
    }

    @Test
    public void menuPickersLessonAndBack() throws Exception {
        PlayerRun.install(folder.getRoot());
        // The lesson logs a performer on first.
        PlayerRun.run(folder.getRoot(), null, "licensed-new", "click:I Agree", "title:Main Menu", "text:Welcome to iPAS.", "click:Continue",
            "text:Lessons: pick a lesson to practise.", "click:Lessons", "select:Basics", "click:Next >", "select:Warm-ups", "click:Next >",
            "select:Scale", "click:Next >", "title:Scale", "dialog:first time you are logging in", "type:Ann", "click:OK",
            "click:OK", "click:LOG IN", "text:The C major scale, one note a beat.",
            "click:Menu", "title:Main Menu", "text:Welcome to iPAS.");
    }

    @Test
    public void quizScoresItsAnswersAndTakesItsBranches() throws Exception {
        PlayerRun.install(folder.getRoot());
        // Clicking Eight and then C is expected to show "Questions  100", with the two spaces the
        // step gives. Later steps follow the quiz's branches to the registration notice, the
        // licence agreement, the glossary window and back to the main menu.
        PlayerRun run = PlayerRun.run(folder.getRoot(), null, "licensed", "click:Continue", "click:Lessons", "select:Basics", "click:Next >", "select:Quiz", "click:Next >", "title:Quiz",
            "backdrop", "click:Eight", "click:C", "text:Questions  100",
            "text:Your copy is not registered yet.", "click:Next", "text:iPAS License Agreement",
            "logo", "window:iPAS Glossary", "click:Done", "title:Main Menu");
        // Its EXIT=BACK on an empty pointer loads the startup script as any next script.
        assertTrue(run.output, !run.output.contains("Exception"));
    }

    @Test
    public void pickerWithoutBackButtonOffersItsListWhenComeBackTo() throws Exception {
        PlayerRun.install(folder.getRoot());
        // One series only: the 3D series goes.
        try (java.util.stream.Stream<java.nio.file.Path> paths = java.nio.file.Files.walk(new File(folder.getRoot(), "Lessons/Drasanor 3D Java Activities").toPath())) {
            // Reverse order puts every file before its folder, since a folder is only removed once
            // it is empty.
            paths.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        // PICKSERIES has no back button, while PICKGROUP's Back leads to SERIES. The steps expect
        // Quiz to be offered at once, and after Back, the series list where Basics is picked
        // again.
        java.nio.file.Files.write(new File(folder.getRoot(), "lib/settings/startup.scp").toPath(),
            ("SCRIPT=Pick/\nNEXT: SCRIPT=/\nSERIES: PICKSERIES=NEXT/\n"
            + "PICKGROUP=NEXT/BackBtn=Back:SERIES/\nEXIT=NEXT/\n").getBytes());
        PlayerRun.run(folder.getRoot(), null, "licensed", "title:Pick", "select:Quiz", "click:Back", "select:Basics", "click:Next >",
            "select:Quiz");
    }

    @Test
    public void scriptPickerReportsAMissingSeriesFolder() throws Exception {
        PlayerRun.install(folder.getRoot());
        // The NEXT script asks for a series folder named Gone, and the run expects the picker to
        // report that there are no lessons in it.
        java.nio.file.Files.write(new File(folder.getRoot(), "lib/settings/startup.scp").toPath(),
            "SCRIPT=Pick/\nNEXT: SCRIPT=/Series=Gone/\nPICKSCRIPT=NEXT/\n".getBytes());
        PlayerRun.run(folder.getRoot(), null, "licensed", "title:Pick", "dialog:There are no lessons in");
    }

    @Test
    public void secondRunSkipsTheWelcomeAndRunsAPlugIn() throws Exception {
        PlayerRun.install(folder.getRoot());
        // The first run licenses the folder and sees the welcome text. The second run has no
        // licensing step, so it reaches the main menu only through what the first run left in the
        // folder.
        PlayerRun.run(folder.getRoot(), null, "licensed", "title:Main Menu", "text:Welcome to iPAS.", "quit");
        PlayerRun run = PlayerRun.run(folder.getRoot(), null, "title:Main Menu", "text:Lessons: pick a lesson to practise.", "click:Lessons",
            "select:Basics", "click:Next >", "select:Tools", "click:Next >", "title:Practice Tools", "text:The plug-in cheered: well done.");
        assertTrue(run.output, !run.output.contains("Welcome"));
    }
}
