/*
 * Runs the update downloader end to end against a loopback FTP server that holds zipped files. It
 * logs on, lists the update folder through an asynchronous directory event, then downloads and
 * unzips the update list. A background download of a file the server lacks must be reported
 * through an error event before it logs off. Listener callbacks arrive from the downloader, so
 * each is handed to the test through a blocking queue polled with a 30 second timeout.
 */
package ipas.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.ftp.manager.LoopbackFtpServer;
import drasanor.toolkit.Decoder;
import drasanor.toolkit.IniFile;
import ipas.downloader.events.FTPSDirectoryReceivedEvent;
import ipas.downloader.events.FTPSErrorEvent;
import ipas.downloader.events.FTPSListener;

/**
 * The update downloader lists the update folder of a loopback FTP server and fetches the update
 * list, as the updater panel does.
 */
public class FTPDownloaderServerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void listsAndDownloadsTheUpdateList() throws Exception {
    LoopbackFtpServer server = new LoopbackFtpServer(tmp.newFolder("server"));
    try {
      // putZipped stores the file zipped, which is why the listing below names
      // ipasupdates.ini.zip.
      server.putZipped("updates", "ipasupdates.ini", "[Update 1]\nFile=patch1\n");
      server.putZipped("updates", "patch1", "x");
      // The HEAD section carries the server's host, the user, the password and the remote update
      // folder.
      IniFile settings = new IniFile();
      settings.setLine("HEAD", "H", server.host());
      settings.setLine("HEAD", "U", LoopbackFtpServer.USER);
      settings.setLine("HEAD", "P", LoopbackFtpServer.PASSWORD);
      settings.setLine("HEAD", "R", "/updates/");
      // Later paths are built by appending to this, so it ends with a separator; unzipped files
      // land in its temp folder.
      String localPath = tmp.newFolder("updater").getPath() + "/";
      FTPDownloader downloader = new FTPDownloader(settings, localPath, new Decoder());
      final BlockingQueue<FTPSFileList> lists = new LinkedBlockingQueue<FTPSFileList>();
      downloader.addListener(new FTPSListener() {
        public void directoryReceived(FTPSDirectoryReceivedEvent e) {
          lists.add(e.getFileList());
        }
      });
      downloader.logon();
      assertEquals(FTPDownloader.ON_LINE, downloader.getState());

      // Looking up with ini.zip returns just the zipped update list, not patch1, so exactly one
      // entry comes back.
      downloader.startDirectoryLookup("ini.zip");
      FTPSFileList list = lists.poll(30, TimeUnit.SECONDS);
      assertNotNull(list);
      assertEquals(1, list.size());
      assertEquals("ipasupdates.ini.zip", list.fileItemAt(0).fileName);
      // The listed size is that of the zipped file on the server, not of the unzipped text.
      assertEquals(new File(server.root, "updates/ipasupdates.ini.zip").length(), list.fileItemAt(0).fileSize);

      // The name is given without .zip, and the returned info lists where the file was unzipped
      // to.
      FTPSFileInfo info = downloader.download("ipasupdates.ini");
      assertEquals("ipasupdates.ini", new File(info.unzippedList[0]).getName());
      assertEquals("[Update 1]\nFile=patch1\n",
          new String(Files.readAllBytes(new File(localPath + "temp/ipasupdates.ini").toPath()), "ISO-8859-1"));

      final BlockingQueue<FTPSErrorEvent> errors = new LinkedBlockingQueue<FTPSErrorEvent>();
      downloader.addListener(new FTPSListener() {
        public void error(FTPSErrorEvent e) {
          errors.add(e);
        }
      });
      // patch2 was never put on the server, so this download must fail and fire an error event
      // rather than throw here.
      downloader.backgroundDownload("patch2");
      assertNotNull("a failed background download is reported", errors.poll(30, TimeUnit.SECONDS));
      downloader.logOff();
      assertEquals(FTPDownloader.OFF_LINE, downloader.getState());
    } finally {
      // Stopping the server in finally releases it even when an assertion fails.
      server.stop();
    }
  }
}
