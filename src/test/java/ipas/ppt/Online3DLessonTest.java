/*
 * Runs the online features of the sample 3D lesson against a loopback FTP server. Before each
 * test, start fills the server with the account list and one school account, and appends the
 * server's host and login to the installed player's ftp3.cmp. Each test adds its own server files
 * and drives the player through the fixed six opening steps plus its own. It then reads back the
 * player's settings, its leaders file or a lesson folder. The server is stopped after every test.
 */
package ipas.ppt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ipas.PlayerRun;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.ftp.manager.LoopbackFtpServer;
import drasanor.toolkit.IniFile;

/**
 * The online 3D jobs of the sample lesson against a school account on a loopback FTP server,
 * named in the player's ftp3.cmp: the account setup, the leader board and its certificate, the
 * drill downloads, and the purchase, whose card the gateway declines.
 */
public class Online3DLessonTest {
    /**
     * This is the remote folder of the one account; its name matches the Commercial Accounts entry
     * in system.txt.
     */
    static final String ACCOUNT = "accounts/12345.Lincoln";
    /**
     * The fill step's fields are separated by |; setupAccountStoresTheCheckedAccount reuses the
     * steps from the third one on, and other tests reuse them whole.
     */
    static final String[] SETUP = { "click:More", "click:Account", "fill:12345.Lincoln|12345|Band|march",
        "click:Click Here To Test This Setup", "text:Account: set up" };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    LoopbackFtpServer server;
    File player;

    @Before
    public void start() throws Exception {
        server = new LoopbackFtpServer(folder.newFolder("server"));
        // system.txt lists the commercial accounts and the catalog entry whose price the purchase
        // test expects to see as $20.00.
        server.putZipped("accounts", "system.txt",
            "[Commercial Accounts]\n12345.Lincoln=Lincoln High\n[Catalog.01]\nPPT:SGL=20.00;Single;365\n");
        // The account's prefs give it good standing and one user, Band, who is the user the setup
        // step fills in.
        server.putZipped(ACCOUNT, "prefs.txt", "[Account]\nStatus=Good\nExpires=2999-12-31\nMaxFiles=10\n"
            + "[Users]\nBand=march;guest\n");
        player = PlayerRun.install(folder.newFolder("player"));
        // The file is opened for appending, so the server's host and login follow whatever
        // ftp3.cmp already holds.
        FileWriter out = new FileWriter(new File(player, "lib/settings/ftp3.cmp"), true);
        out.write("FTPHost=" + server.host() + "\nFTPUser=" + LoopbackFtpServer.USER + "\nFTPPwd="
            + LoopbackFtpServer.PASSWORD + "\n");
        out.close();
    }

    @After
    public void stop() {
        server.stop();
    }

    PlayerRun lesson(String... steps) throws Exception {
        // These are the same six opening steps as Drill3DLessonTest.installed, run in this test's
        // player folder with no audio file.
        String[] all = new String[steps.length + 6];
        String[] start = { "licensed", "performer:Ann Smith:Flute", "click:Continue", "click:Lessons",
            "select:Drasanor 3D Java Activities", "click:Next >" };
        System.arraycopy(start, 0, all, 0, start.length);
        System.arraycopy(steps, 0, all, start.length, steps.length);
        return PlayerRun.run(player, null, all);
    }

    /**
     * Concatenates a and b into a new array with a's items first; with no b it returns a copy of
     * a.
     */
    static String[] join(String[] a, String... b) {
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    @Test
    public void setupAccountStoresTheCheckedAccount() throws Exception {
        // A wrong account first: its folder is not found, and the right one after it is.
        PlayerRun run = lesson(join(new String[] { "click:More", "click:Account", "fill:99999.Nowhere|99999|Band|march",
            "click:Click Here To Test This Setup", "dialog:The account [99999.Nowhere] with Account ID [99999] was not found." },
            SETUP[2], SETUP[3], SETUP[4]));
        // The saved dialog confirms the second setup, and the three settings below are what it
        // stored.
        assertTrue(run.output, run.output.contains("DIALOG The 3D Online Account information has been verified and saved."));
        IniFile settings = new IniFile(new File(player, "lib/settings/settings.txt").getPath());
        assertEquals("12345.Lincoln", settings.getLine("Online", "AccountName", ""));
        assertEquals("12345", settings.getLine("Online", "AccountID", ""));
        assertEquals("Band", settings.getLine("FTP", "User", ""));
    }

    @Test
    public void leaderBoardShowsTheAccountsScoresAndTheLeaderPrintsTheCertificate() throws Exception {
        // Scores are file names: script ID, performer ID and score in base 35 (3001, 1 and 95 for Ann Smith).
        server.putZipped(ACCOUNT, "2fq.1.2p.scr", "");
        server.putZipped(ACCOUNT, "2fq.2.2f.scr", "");
        server.putZipped(ACCOUNT, "2fq.5.22.scr", "");
        File printed = new File(folder.getRoot(), "printed.ps");
        // After setup the board is refreshed from the account's score files, one row is picked,
        // and the leader print sends its certificate to the file.
        lesson(join(SETUP, "click:Back", "click:Leader Board", "click:UPDATE LEADER BOARDS",
            "select:Ann Smith        95", "click:Menu", "click:Leader Print", "printer:" + printed,
            "text:Congratulations!", "click:Print / Preview", "click:Print...", "click:Print", "printed"));
        IniFile leaders = new IniFile(new File(player, "lib/3d/leaders.ini").getPath());
        // leaders.ini holds the scores under the script's section, keyed by performer ID:
        // performer 1 gets 95 and performer 2 gets 85.
        assertEquals(95, leaders.getIntLine(":3001", "1", 0));
        assertEquals(85, leaders.getIntLine(":3001", "2", 0));
    }

    @Test
    public void downloadListsTheAccountsDrillsAndDownloadsOne() throws Exception {
        // A .sem file describes a downloadable drill and names the package file stored beside it.
        server.putZipped(ACCOUNT, "0001.u.test.3dz.sem", "[Semaphore]\nFile=test.3dz\nDescription=The test drill\n");
        byte[] drill = Files.readAllBytes(new File("src/test/resources/drill/test.3dz").toPath());
        // ISO-8859-1 turns each byte into one char, so the binary package can be passed as
        // putZipped's String argument.
        server.putZipped(ACCOUNT, "test.3dz", new String(drill, "ISO-8859-1"));
        lesson("click:More", "click:Downloads", "click:Connect", "row:0", "click:Open", "fill:Band|march",
            "click:Sign On", "text:Click in the check box", "check:0", "click:Download", "text:Account: set up");
        // The downloaded lesson's folder name is built from the account ID, the description and
        // the package file.
        File lesson = new File(player, Drill3DLessonTest.LESSON + "+12345.Test Drill - test.3dz");
        assertTrue(new File(lesson, "drill.3dj").isFile());
        assertTrue(new File(lesson, "viewer.scp").isFile());
    }

    @Test
    public void activationRefusesATypedCodeAndADeclinedCard() throws Exception {
        // First a typed code is refused; then a purchase is tried with a card that the gateway
        // declines.
        PlayerRun run = lesson("click:More", "click:Activate", "click:Activate", "fill:PPT00000-K0000-000",
            "click:Activate", "click:Skip For Now", "click:More", "click:Activate", "click:Buy!",
            "text:Price: $20.00", "click:Continue >",
            "fill:4111111111111111|Ann|Smith|1 Main St|Springfield|12345|5551234|ann@example.com",
            "click:Click Here to Purchase for $20.00", "text:The Credit Card Verification failed.");
        assertTrue(run.output, run.output.contains("DIALOG Invalid Code."));
        IniFile settings = new IniFile(new File(player, "lib/settings/settings.txt").getPath());
        // 3DDDate stays at its 0 default, so neither path stored an activation.
        assertEquals(0L, settings.getLongLine("Licensing", "3DDDate", 0L));
    }
}
