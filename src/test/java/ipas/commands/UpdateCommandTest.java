/*
 * Checks three update scenarios in a player folder prepared with one script. Each JUnit test
 * prepares the folder and names one of the static methods below for PlayerFolder.run, passing the
 * server folder when there is one. update and failedDownload serve an update index from a loopback
 * FTP server and go through searchAndDownload. silentServer instead points the settings at a
 * socket that accepts the connection and never answers. license, open, find, click, button, field,
 * until and pointServer come from the static PlayerFolder import.
 */
package ipas.commands;

import static ipas.PlayerFolder.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.ftp.manager.LoopbackFtpServer;
import drasanor.toolkit.IniFile;
import ipas.Constants;
import ipas.PlayerFolder;
import ipas.commands.components.UpdaterPanel;
import ipas.downloader.FTPDownloader;

/**
 * UPDATE searches the update server named in the server settings (a loopback FTP server here):
 * the update its index offers is shown, and Download fetches and unpacks it.
 */
public class UpdateCommandTest {
    /**
     * The Done clicks in each scenario leave the UPDATE step through its Nav entry.
     */
    static final String SCRIPT = "SCRIPT=Updates/ID=0/\n"
        + "        UPDATE=/Nav=Done:END/\n"
        + "END:    INFOPAGE=/\n"
        + "CONT=Updated.\n";

    /**
     * Each test gets a fresh folder; its server subfolder holds the FTP server's files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void updaterListsTheServersUpdateAndDownloadsIt() throws Exception {
        PlayerFolder.prepare(folder.getRoot(), SCRIPT);
        PlayerFolder.run(folder.getRoot(), getClass(), "update", folder.newFolder("server").getPath());
    }

    @Test
    public void aDownloadThatFailsShowsThatUpdatesAreOffline() throws Exception {
        PlayerFolder.prepare(folder.getRoot(), SCRIPT);
        PlayerFolder.run(folder.getRoot(), getClass(), "failedDownload", folder.newFolder("server").getPath());
    }

    @Test
    public void theWindowAnswersWhileTheSearchWaitsForTheServer() throws Exception {
        PlayerFolder.prepare(folder.getRoot(), SCRIPT);
        PlayerFolder.run(folder.getRoot(), getClass(), "silentServer");
    }

    public static void update(String[] args) throws Exception {
        LoopbackFtpServer server = new LoopbackFtpServer(new File(args[0]));
        // Builds the update archive in the server's updates folder: an update.ini entry and a
        // 100-byte update.zip entry.
        File update = new File(args[0], "updates/ipas110.zip");
        update.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(update))) {
            zip.putNextEntry(new ZipEntry("update.ini"));
            zip.write("[Update]\nVersion=01.10.00\n".getBytes(StandardCharsets.ISO_8859_1));
            zip.putNextEntry(new ZipEntry("update.zip"));
            zip.write(new byte[100]);
        }
        // File names the archive without its extension. Size is the archive's real length, read
        // after try-with-resources has closed the zip.
        server.putZipped("updates", Constants.FTP_UPDATE_INFO_FILE_NAME, "[iPAS 1.10]\n"
            + "File=ipas110\nSize=" + update.length() + "\nTitle=iPAS 1.10\nDescription=Faster pitch detection.\n");
        UpdaterPanel updater = searchAndDownload(server);
        // field reads the panel's private fields; the title label must show the index's Title
        // value.
        JLabel title = field(updater, "updateTitleLabel");
        assertEquals("iPAS 1.10", title.getText());
        button("Install the Update");
        FTPDownloader downloader = field(updater, "downloader");
        // fullLocalFileName locates the unpacked entries; update.ini must match the archive entry
        // byte for byte.
        assertEquals("[Update]\nVersion=01.10.00\n",
            new String(Files.readAllBytes(new File(downloader.fullLocalFileName("update.ini")).toPath()), "ISO-8859-1"));
        assertTrue(new File(downloader.fullLocalFileName("update.zip")).isFile());
        // Install hands the update to the updater in lib/updater/ (its launch fails here: no updater.exe)
        click("Install the Update");
        // until polls the condition under the given description, here until the install has copied
        // the files into UPDATER_TEMP_FOLDER_PATH.
        until("update.ini for the updater", () -> new File(Constants.UPDATER_TEMP_FOLDER_PATH, "update.ini").isFile());
        assertTrue(new File(Constants.UPDATER_TEMP_FOLDER_PATH, "update.zip").isFile());
        click("Done");
        server.stop();
    }

    /** The update server's settings pointed at the server; the updater searches it and downloads its update. */
    static UpdaterPanel searchAndDownload(LoopbackFtpServer server) throws Exception {
        license();
        // Host, user and password are written under HEAD and saved before the panel opens, so the
        // search goes to the loopback server.
        IniFile params = new IniFile(Constants.FTP_PARAMETERS_FILE_PATH);
        params.setLine("HEAD", "H", server.host());
        params.setLine("HEAD", "U", LoopbackFtpServer.USER);
        params.setLine("HEAD", "P", LoopbackFtpServer.PASSWORD);
        params.save();

        open(UpdaterPanel.class);
        UpdaterPanel updater = find(UpdaterPanel.class);
        click("Search for Updates");
        click("Download the Update!");
        return updater;
    }

    /** The index offers an update whose file is not on the server. */
    public static void failedDownload(String[] args) throws Exception {
        // Only the index is served: it offers ipas110 with Size 100, but no such archive exists on
        // the server, so the download fails.
        LoopbackFtpServer server = new LoopbackFtpServer(new File(args[0]));
        server.putZipped("updates", Constants.FTP_UPDATE_INFO_FILE_NAME, "[iPAS 1.10]\n"
            + "File=ipas110\nSize=100\nTitle=iPAS 1.10\n");
        UpdaterPanel updater = searchAndDownload(server);
        JComponent offline = field(updater, "offlineText");
        // A method reference, so until checks isShowing again on each poll.
        until("updates offline shown", offline::isShowing);
        click("Done");
        server.stop();
    }

    /** A server that takes the connection and says nothing until it closes it. */
    public static void silentServer(String[] args) throws Exception {
        // Port 0 takes any free port; the 40 s timeout bounds accept if the updater never
        // connects.
        try (ServerSocket silent = new ServerSocket(0)) {
            silent.setSoTimeout(40000);
            license();
            pointServer("HEAD", "localhost:" + silent.getLocalPort());
            open(UpdaterPanel.class);
            UpdaterPanel updater = find(UpdaterPanel.class);
            click("Search for Updates");
            // The connection is held open and never read or written, which leaves the search
            // waiting on the server.
            try (Socket connection = silent.accept()) {
                // An empty task queued on the event thread completes only once that thread is
                // free. Waiting on it for at most 10 s proves the window keeps answering during
                // the search; a timeout throws and fails the run.
                FutureTask<Void> answered = new FutureTask<Void>(() -> { }, null);
                SwingUtilities.invokeLater(answered);
                answered.get(10, TimeUnit.SECONDS);
            }
            // Once the try block has closed the connection, the panel must come to show its
            // unable-to-connect text.
            JComponent unable = field(updater, "unableToConnectText");
            until("unable to connect shown", unable::isShowing);
            click("Done");
        }
    }
}
