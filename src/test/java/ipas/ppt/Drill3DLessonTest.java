/*
 * Drives the player through the sample 3D drill lesson as scripted steps handed to PlayerRun.
 * Every run begins with the same six steps, which go licensed, log a performer on and open the
 * lesson folder; the test's own clicks, selections and checks follow. Results are read back from
 * the run's text output, from printed PostScript files and from files the lesson leaves in the
 * install folder. One test writes its own drill into the lesson after installing and before
 * running, which is why installing and running are separate helpers.
 */
package ipas.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ipas.PlayerRun;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.TestDrills;

/**
 * The sample 3D lesson (Lessons/Drasanor 3D Java Activities/+imported.Test Drill.prod) run by the
 * player behind the licence check, with the 3D tools not activated unless a test activates them
 * itself.
 */
public class Drill3DLessonTest {
    /**
     * This is the install-relative folder of the sample lessons; Online3DLessonTest reuses it to
     * find downloaded lessons.
     */
    static final String LESSON = "Lessons/Drasanor 3D Java Activities/";
    /**
     * The output holds this line each time a locked tool is refused, and it is matched character
     * for character, including the double space.
     */
    static final String REFUSAL = "DIALOG The Drill Book Printer is a feature of  3D Java Performer's Practice Tools.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Installs the player, logs the performer on and opens the sample lesson, then the steps. */
    static PlayerRun lesson(File folder, String performer, String... steps) throws Exception {
        PlayerRun.install(folder);
        return installed(folder, performer, steps);
    }

    static PlayerRun installed(File folder, String performer, String... steps) throws Exception {
        // Six slots are reserved for the fixed start steps, which come first because they bring
        // the player to the lesson.
        String[] all = new String[steps.length + 6];
        String[] start = { "licensed", "performer:" + performer + ":Flute", "click:Continue", "click:Lessons",
            "select:Drasanor 3D Java Activities", "click:Next >" };
        System.arraycopy(start, 0, all, 0, start.length);
        System.arraycopy(steps, 0, all, start.length, steps.length);
        return PlayerRun.run(folder, null, all);
    }

    /**
     * Counts occurrences, overlapping ones included, by resuming the search one character after
     * each hit; for "aaa" and "aa" it returns 2.
     */
    static int count(String text, String part) {
        int n = 0;
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1))
            n++;
        return n;
    }

    @Test
    public void drillOffersItsCastToTheLoggedOnPerformer() throws Exception {
        // The logged-on name differs from the cast entry; selecting that entry and performing as
        // it still reaches the drill, whose cast step then names that member.
        lesson(folder.getRoot(), "Ann Smyth", "select:Ann Smith  (T1)", "click:Perform as Ann Smith", "title:Test Drill",
            "text:Leader Board, Leader Print", "cast:DRILL:Ann Smith");
    }

    @Test
    public void viewSimulateAndPrintsRefuseWithoutActivation() throws Exception {
        // Each of the five tools opens the activation dialog and is skipped, so the refusal line
        // must appear exactly five times.
        PlayerRun run = lesson(folder.getRoot(), "Ann Smith", "title:Test Drill", "click:View",
            "text:Software Activation", "click:Skip For Now", "click:Simulate", "text:Software Activation",
            "click:Skip For Now", "click:Drill Book", "text:Software Activation", "click:Skip For Now",
            "click:Coordinates", "text:Software Activation", "click:Skip For Now", "click:Thumbnails",
            "text:Software Activation", "click:Skip For Now", "text:Leader Board, Leader Print");
        assertEquals(run.output, 5, count(run.output, REFUSAL));
        // Skipping activation must not leave a null pointer failure in the output.
        assertFalse(run.output, run.output.contains("NullPointerException"));
    }

    @Test
    public void behindTheCheckTheViewerPlaysTheSimulatorScoresAndThePrintersPrint() throws Exception {
        File printed = new File(folder.getRoot(), "printed.ps");
        // These steps open the viewer, the simulator and the three printers directly, and send the
        // print jobs to the given file.
        PlayerRun run = lesson(folder.getRoot(), "Ann Smith", "title:Test Drill", "viewer:DRILL", "viewed:0,1,2,3",
            "sim:DRILL:123456789", "simmed", "printer:" + printed,
            "book:DRILL", "click:Print / Preview", "click:Print...", "click:Print", "printed",
            "thumbs:DRILL", "click:Print / Preview", "click:Print...", "click:Print", "printed",
            "coords:DRILL", "click:Print / Preview", "click:Print...", "click:Print", "printed");
        assertTrue(run.output, run.output.contains("VIEWED COUNTS [0, 1, 2, 3]"));
        // The grade is the first whitespace-delimited word after SIM GRADE; for output containing
        // "SIM GRADE 640 done" it reads 640.
        int grade = Integer.parseInt(run.output.split("SIM GRADE ")[1].split("\\s")[0]);
        assertTrue(run.output, grade > 0 && grade <= 1000);
        // The coordinates, printed last, 4 cards a sheet (the default): the card's header and lines are
        // drawn from within the sheet's one inch margins (300 units at the job's 300 dpi), where a printer prints
        Matcher card = Pattern.compile("\\[\\S+ 0\\.0 0\\.0 \\S+ (\\S+) (\\S+)\\] concat")
            .matcher(new String(Files.readAllBytes(printed.toPath()), "ISO-8859-1"));
        // Only the first two transforms are checked, and both translation values of each must be
        // at least 300.
        for (int n = 0; n < 2; n++) {
            assertTrue(card.find());
            assertTrue(card.group(), Double.parseDouble(card.group(1)) >= 300 && Double.parseDouble(card.group(2)) >= 300);
        }
    }

    /** A book whose first set is left out of print, of a performer who sits out a set, prints. */
    @Test
    public void bookPrintsWithoutTheFirstSetAndWithTheMarcherOutOfASet() throws Exception {
        // Four page tabs are added to the built drill, so that tab 0 can be marked unprintable and
        // page 2 can lose performer 1.
        Drill drill = TestDrills.build();
        for (int count = 0; count < 4; count++)
            drill.getPageTabList().addPageTab(count);
        drill.getPageTabList().pageTabAt(0).printable = false;
        drill.pageAt(2).removePerformer(drill.pageAt(2).searchByPerformerID(1));
        PlayerRun.install(folder.getRoot());
        // The built drill overwrites the lesson's drill file after install and before the run, so
        // installed is called rather than lesson, whose install step comes first.
        TestDrills.write(drill, new File(folder.getRoot(), LESSON + "+imported.Test Drill.prod/test.3dj/test.3dj").getPath());
        installed(folder.getRoot(), "Ann Smith", "title:Test Drill", "printer:" + new File(folder.getRoot(), "book.ps"),
            "book:DRILL", "click:Print / Preview", "click:Print...", "click:Print", "printed");
    }

    @Test
    public void importCopiesADrillPackageIntoTheLessons() throws Exception {
        // The path is made absolute so the file handed to the choose step does not depend on the
        // working folder.
        File drill = new File("src/test/resources/drill/test.3dz").getAbsoluteFile();
        lesson(folder.getRoot(), "Ann Smith", "title:Test Drill", "click:More", "click:Import",
            "click:Import a Drill", "choose:" + drill, "select:test.3dz (imported)");
        // Imported packages land in the lessons folder under +imported. followed by the package
        // name; the three files checked come from the package.
        File lesson = new File(folder.getRoot(), LESSON + "+imported.test.3dz");
        assertTrue(new File(lesson, "drill.3dj").isFile());
        assertTrue(new File(lesson, "notes.txt").isFile());
        assertTrue(new File(lesson, "viewer.scp").isFile());
    }

    /** The march pad is the stand-in, its cells held on the keyboard (PptProbe's hold). */
    @Test
    public void padTestShowsThePadsCellsAndTheSimulatorGradesThem() throws Exception {
        // hold:2 keeps one cell pressed for the pad test; after activation the simulator runs
        // while cells are held.
        PlayerRun run = lesson(folder.getRoot(), "Ann Smith", "title:Test Drill", "click:More", "click:March Pad",
            "text:TEST 1", "hold:2", "lit:March Pad Icon down light bad.png", "click:No", "click:Yes", "click:Back",
            "activated", "click:Simulate", "click:Start", "hold:1234567890", "simmed");
        // With no cell pressed the simulator grades this drill 500.
        int grade = Integer.parseInt(run.output.split("SIM GRADE ")[1].split("\\s")[0]);
        // The grade must be strictly above 500, the grade with no cell pressed, so the held cells
        // must have been scored.
        assertTrue(run.output, grade > 500 && grade <= 1000);
    }
}
