/*
 * Checks the clerk's bookkeeping, which it keeps in a settings file inside a temporary folder. It
 * covers the e-mail counter against its limit within a timed period, and a plug-in list that a
 * bare settings line does not fill.
 */
package ipas.crew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ipas.Constants;
import ipas.settings.Settings;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The clerk keeps its records in the settings file.
 */
public class ClerkRecordsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call builds a new clerk over a settings path in the test's temporary folder, so a test
     * starts with no records.
     */
    private Clerk clerk() {
        File settings = new File(folder.getRoot(), "settings.txt");
        return new Clerk(new Settings(settings.getPath(), "001_ipas/" + Constants.APPLICATION_INIT_PATH + ".none"));
    }

    @Test
    public void mailIsCountedInItsPeriodAndPlugInsNeedTheirKey() {
        Clerk clerk = clerk();
        clerk.setEMailTimer();
        // This counts one short of the limit: with a limit of 5, four increments leave use not
        // exceeded, and the fifth, made below, crosses it.
        for (int i = 0; i < Constants.TOTAL_EMAIL_COUNT_LIMIT - 1; i++)
            clerk.incrementEMailCounter();
        assertFalse(clerk.isEMailUseExceeded());
        clerk.incrementEMailCounter();
        assertTrue(clerk.isEMailUseExceeded());
        // The timer set before counting points past the current time.
        assertTrue(clerk.getEMailTimer().getTime() > System.currentTimeMillis());
        // A plug-in named only in the PlugIns section, without its key, is neither listed nor
        // reported as present.
        clerk.getSettings().setLine("PlugIns", "Drill Tools", "1");
        assertEquals(0, clerk.getPlugInList().length);
        assertFalse(clerk.hasPlugIn("Drill Tools"));
    }
}
