/*
 * Drives the updater wizard's search, install-code, update and finish pages as they run together,
 * sharing one Params and the Next, Back and Cancel buttons. A latch counted down by Next tells the
 * test when a page has moved on by itself. A background thread disposes any showing dialog, so
 * pages never wait for input. Installations are folders made by makeInstall with a version tag
 * file, a jar and player settings. user.dir is pointed at chosen folders during a test and
 * restored after it.
 */
package mirovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The wizard's pages joined as MainFrame joins them (one Params, the shared buttons), over a fake
 * installation of the player that the test makes in a temporary folder.
 */
public class UpdaterWizardPagesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The frame owns the pages' dialogs and is disposed after each test.
     */
    private final JFrame frame = new JFrame();
    private final JButton btnNext = new JButton(), btnBack = new JButton(), btnCancel = new JButton();
    private final Params params = new Params();
    /**
     * The latch has one count: the first Next click releases await, and later clicks change
     * nothing.
     */
    private final CountDownLatch nextClicked = new CountDownLatch(1);
    /**
     * This value is saved so that After can restore the working folder the tests change.
     */
    private final String userDir = System.getProperty("user.dir");

    /** Closes the pages' message dialogs, as a user clicking OK would. */
    private final Thread dialogCloser = new Thread(() -> {
        // The closer polls every 50 ms from its own thread, and an interrupt during the sleep ends
        // it.
        while (!Thread.currentThread().isInterrupted()) {
            for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) w.dispose();
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
        }
    });

    @Before
    public void listenToNext() {
        btnNext.addActionListener(e -> nextClicked.countDown());
        dialogCloser.start();
    }

    @After
    public void restoreWorkingFolder() {
        // Stops the closer, then restores user.dir so later tests see the original working folder.
        dialogCloser.interrupt();
        System.setProperty("user.dir", userDir);
        frame.dispose();
    }

    /** A player installation: the tag file with its version, the jar and the player's settings. */
    private String makeInstall(File dir, String paddedVersion) throws Exception {
        // settings.txt under lib/settings is part of what verifyInstall needs, as the last check
        // of the search test shows.
        new File(dir, "lib/settings").mkdirs();
        write(new File(dir, "iPAS.ver"), "[Version]", "AppVer=x", "AppPaddedVer=" + paddedVersion, "BetaBuild=0");
        write(new File(dir, "iPAS.jar"));
        write(new File(dir, "lib/settings/settings.txt"), "[Preferences]");
        // The path is returned with a trailing slash, the form in which install paths are compared
        // below.
        return dir.getPath() + "/";
    }

    private static void write(File file, String... lines) throws Exception {
        file.getParentFile().mkdirs();
        // Each line is written followed by a line separator, and with no lines the file is created
        // empty.
        Files.write(file.toPath(), Arrays.asList(lines));
    }

    private UpdaterSettings settings(String... lines) throws Exception {
        // newFile throws if the name already exists, so each test calls this at most once.
        File file = folder.newFile("mirovik.txt");
        write(file, lines);
        return new UpdaterSettings(file.getPath());
    }

    @Test
    public void searchFindsTheInstallationAndVerifyJudgesItsVersionRange() throws Exception {
        // Version 02.00.03 lies inside the MinVer to MaxVer range set below.
        String install = makeInstall(folder.newFolder("installs", "iPAS"), "02.00.03");
        UpdaterSettings settings = settings("[Paths]", "SearchFirstWin=" + folder.getRoot() + "/installs",
                "SearchFirstMac=" + folder.getRoot() + "/installs", "[Settings]", "Application=IPAS",
                "MinVer=02.00.00", "MaxVer=02.99.99", "SearchTagFile=iPAS.ver");
        // The wizard's own folder holds what looks like an installation; the search skips it.
        File updater = folder.newFolder("installs", "updater");
        makeInstall(updater, "02.00.03");
        // user.dir now points at a folder holding an installation, which the search must leave out
        // of the list.
        System.setProperty("user.dir", updater.getPath());
        InstallInfoList list = new InstallInfoList();
        params.put("InstallList", list);
        SearchPanel search = new SearchPanel(frame, settings, params, btnNext, btnBack, btnCancel, list);
        search.start();
        // The first search looks under SearchFirstWin, the second over the whole disk without
        // following linked folders; when both are done the page moves on by itself.
        assertTrue("both searches end", nextClicked.await(120, TimeUnit.SECONDS));
        search.stop();
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            // found is set if any entry is the expected path, and every entry is also checked to
            // lie outside the wizard's folder.
            found |= list.installInfoAt(i).getPath().equals(install);
            assertFalse(list.installInfoAt(i).getPath().startsWith(updater.getPath()));
        }
        assertTrue(found);

        // 01.09.00 is below MinVer 02.00.00 and 03.00.00 is above MaxVer 02.99.99, so both
        // installs are refused.
        assertFalse(InstallInfo.verifyInstall(makeInstall(folder.newFolder("old"), "01.09.00"), "", settings));
        assertFalse(InstallInfo.verifyInstall(makeInstall(folder.newFolder("newer"), "03.00.00"), "", settings));
        File noSettings = folder.newFolder("nosettings");
        makeInstall(noSettings, "02.00.03");
        new File(noSettings, "lib/settings/settings.txt").delete();
        // The version is in range, but with settings.txt deleted the install is refused.
        assertFalse(InstallInfo.verifyInstall(noSettings.getPath() + "/", "", settings));
    }

    @Test
    public void shippedSettingsAskForTheInstallCodeAndRefuseATypedOne() throws Exception {
        // These are the shipped wizard settings rather than ones made by the test.
        UpdaterSettings settings = new UpdaterSettings("002_drasanor/mirovik.txt");
        String install = makeInstall(folder.newFolder("iPAS"), "02.00.03");
        params.put("SelectedInstall", new InstallInfo(install, settings));
        InstallCodePanel page = new InstallCodePanel(frame, settings, params, btnNext, btnBack, btnCancel);
        page.start();
        // With a code required, the page keeps Next disabled and has not clicked it.
        assertFalse("the code is asked for", btnNext.isEnabled());
        assertEquals(1, nextClicked.getCount());

        // Three typed codes of different shapes must each be refused.
        for (String code : new String[] {"IPAS-12345-67890-1234", "IPAS-00001-1234", "1234"}) {
            page.tbPassword.setText(code);
            assertFalse(code, page.validateCode());
        }
    }

    @Test
    public void updateCopiesTheUpdateSkippingTheWildcardAndFinishRelaunches() throws Exception {
        String install = makeInstall(folder.newFolder("iPAS"), "02.00.03");
        File marker = new File(folder.getRoot(), "relaunched");
        // The relaunch script only creates the marker, so the marker's existence proves that
        // FinishPanel ran it.
        write(new File(install, "iPAS.sh"), "#!/bin/sh", "touch '" + marker.getPath() + "'");
        new File(install, "iPAS.sh").setExecutable(true);
        File update = folder.newFolder("update");
        write(new File(update, "iPAS.ver"), "[Version]", "AppVer=2.1.0", "AppPaddedVer=02.01.00");
        write(new File(update, "Lessons/new/lesson.scp"), "INFOPAGE new");
        // mirovik.jar, and mirovik.txt below, match the UpdaterFilesWildcard mirovik*, so the copy
        // must skip both.
        write(new File(update, "mirovik.jar"));
        UpdaterSettings settings = settings("[Settings]", "Application=IPAS", "ActCode=false",
                "SearchTagFile=iPAS.ver", "UpdaterFilesWildcard=mirovik*", "UpdateJRE=false",
                "[Relaunch]", "Win=iPAS.sh", "Mac=iPAS.sh");
        write(new File(update, "mirovik.txt"), "[Settings]");
        params.put("SelectedInstall", new InstallInfo(install, settings));
        // The update is taken from user.dir, which here is the update folder.
        System.setProperty("user.dir", update.getPath());

        UpdatePanel page = new UpdatePanel(frame, settings, params, btnNext, btnBack, btnCancel);
        page.start();
        assertTrue("the copy finishes and moves on", nextClicked.await(20, TimeUnit.SECONDS));
        page.stop();
        assertTrue(new File(install, "Lessons/new/lesson.scp").isFile());
        assertFalse(new File(install, "mirovik.jar").exists());
        assertFalse(new File(install, "mirovik.txt").exists());
        // The regex keeps what sits between "(v." and ")" at the end of InstallInfo's text; for
        // text ending in "(v.2.1.0)" it yields 2.1.0.
        assertEquals("2.1.0", new InstallInfo(install, settings).toString().replaceAll(".*\\(v\\.(.*)\\)", "$1"));
        // A full progress bar shows that every step of the copy was counted.
        assertEquals(page.progressBar.getMaximum(), page.progressBar.getValue());

        FinishPanel finish = new FinishPanel(frame, settings, params, btnNext, btnBack, btnCancel);
        finish.start();
        finish.stop();
        // This waits up to 100 × 50 ms = 5 s for the script to create the marker, since the
        // relaunch may return before the script has run.
        for (int i = 0; i < 100 && !marker.exists(); i++) Thread.sleep(50);
        assertTrue("the relaunch command ran", marker.exists());
    }
}
