package drasanor.ftp.manager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpFile;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;

/**
 * An Apache FtpServer on loopback, on a free port, serving a temporary folder to one user. As on
 * Unix servers, a rename replaces a file that has the new name.
 */
public class LoopbackFtpServer {
  public static final String USER = "ipas";
  public static final String PASSWORD = "secret";

  public final File root;
  public final int port;
  private final FtpServer server;

  public LoopbackFtpServer(File root) throws Exception {
    this.root = root;
    FtpServerFactory factory = new FtpServerFactory();
    ListenerFactory listener = new ListenerFactory();
    listener.setServerAddress("127.0.0.1");
    // Port 0 asks for any free port; the real port is read back after start.
    listener.setPort(0);
    factory.addListener("default", listener.createListener());
    // An in-memory properties user manager holds the single user, whose home is root, so FTP paths
    // map onto files under root.
    UserManager users = new PropertiesUserManagerFactory().createUserManager();
    BaseUser user = new BaseUser();
    user.setName(USER);
    user.setPassword(PASSWORD);
    user.setHomeDirectory(root.getAbsolutePath());
    List<Authority> rights = new ArrayList<Authority>();
    rights.add(new WritePermission());
    user.setAuthorities(rights);
    users.save(user);
    factory.setUserManager(users);
    // Runs before each RNFR/RNTO rename. It looks up the argument as a path in the session's file
    // view and deletes that file if it exists. Returning DEFAULT then lets the server carry out
    // the rename as usual.
    factory.getFtplets().put("renameReplaces", new DefaultFtplet() {
      public FtpletResult onRenameStart(FtpSession session, FtpRequest request) throws FtpException {
        FtpFile target = session.getFileSystemView().getFile(request.getArgument());
        if(target.doesExist())
          target.delete();
        return FtpletResult.DEFAULT;
      }
    });
    server = factory.createServer();
    server.start();
    // Read only after server.start(), since before that the listener still holds the port 0 it was
    // set up with.
    port = factory.getListener("default").getPort();
  }

  public String host() {
    // Given as "localhost:port" because the tests write it straight into the FTPHost line of a
    // params file.
    return "localhost:" + port;
  }

  public void stop() {
    server.stop();
  }

  /** Puts a file on the server, zipped as the program sends files: "<name>.zip" holding name. */
  public File putZipped(String folder, String name, String content) throws IOException {
    // For example, folder "accounts" and name "system.txt" give root/accounts/system.txt.zip
    // holding one entry named system.txt. Missing parent folders are created, and the content is
    // written as ISO-8859-1 bytes.
    File zipFile = new File(root, folder + "/" + name + ".zip");
    zipFile.getParentFile().mkdirs();
    ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
    out.putNextEntry(new ZipEntry(name));
    out.write(content.getBytes("ISO-8859-1"));
    out.close();
    return zipFile;
  }
}
