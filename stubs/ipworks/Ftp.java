/*
 * Stand-in for ipworks.Ftp, the IPWorks FTP client component (not served anywhere). It hands the
 * work on to Apache Commons Net's FTPClient. Calls block until done; the events fire inside them:
 * listing entries and transfer progress as they come, then the server's reply lines (PITrail) at
 * the end of each call. RemoteHost may be "host:port".
 */
package ipworks;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TooManyListenersException;
import java.util.Vector;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPHTTPClient;
import org.apache.commons.net.ftp.FTPListParseEngine;

/**
 * Unlike the IPWorks component, where Interrupt breaks off the call in progress, interrupt() here
 * only raises a flag. copy() checks that flag between 8 KB blocks and clears it as each transfer
 * starts. So an interrupt() made before a transfer, or during connect, listing, rename or delete,
 * is lost. abort() raises the same flag but also sends the client's abort command.
 */
public class Ftp {
  public static final int tmBINARY = 2;
  public static final int fwTUNNEL = 1;
  public static final int fwSOCKS4 = 2;
  public static final int fwSOCKS5 = 3;

  private FTPClient client;
  private Vector listeners = new Vector();
  private Vector replies = new Vector();
  private volatile boolean interrupted;

  private String remoteHost = "", user = "", password = "";
  private String remotePath = "", remoteFile = "", localFile = "";
  private String firewallHost = "", firewallUser = "", firewallPassword = "";
  private int firewallPort = 0, firewallType = 0, timeout = 60, transferMode = tmBINARY;
  private boolean passive = true, overwrite = false;

  public void addFtpEventListener(FtpEventListener l) throws TooManyListenersException {
    listeners.addElement(l);
  }

  public void setRemoteHost(String host) throws IPWorksException { remoteHost = host; }
  public void setUser(String user) throws IPWorksException { this.user = user; }
  public void setPassword(String password) throws IPWorksException { this.password = password; }
  public void setFirewallHost(String host) throws IPWorksException { firewallHost = host; }
  public void setFirewallUser(String user) throws IPWorksException { firewallUser = user; }
  public void setFirewallPassword(String pwd) throws IPWorksException { firewallPassword = pwd; }
  public void setFirewallPort(int port) throws IPWorksException { firewallPort = port; }
  public void setFirewallType(int type) throws IPWorksException { firewallType = type; }
  public void setLocalFile(String file) throws IPWorksException { localFile = file; }
  public void setOverwrite(boolean overwrite) throws IPWorksException { this.overwrite = overwrite; }
  public void setRemoteFile(String file) throws IPWorksException { remoteFile = file == null ? "" : file; }
  public String getRemoteFile() { return remoteFile; }

  /** Only "AbsoluteTimeout" is known; the timeout here is always one of inactivity. */
  public String config(String setting) throws IPWorksException { return ""; }

  public void setTimeout(int seconds) throws IPWorksException {
    timeout = seconds;
    if(client != null)
      client.setDataTimeout(seconds * 1000);
  }

  public void setPassive(boolean passive) throws IPWorksException {
    this.passive = passive;
    if(isConnected()) {
      if(passive) client.enterLocalPassiveMode(); else client.enterLocalActiveMode();
    }
  }

  public void setTransferMode(int mode) throws IPWorksException {
    transferMode = mode;
    if(isConnected())
      run(new Op() { public boolean go() throws IOException {
        return client.setFileType(transferMode == tmBINARY ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE); }});
  }

  public boolean isConnected() {
    return client != null && client.isConnected();
  }

  public void logon() throws IPWorksException {
    if(isConnected())
      return;
    String host = remoteHost;
    int port = 21, colon = host.lastIndexOf(':');
    if(colon > 0) {
      port = Integer.parseInt(host.substring(colon + 1).trim());
      host = host.substring(0, colon);
    }
    int fwPort = firewallPort;
    if(firewallType == fwTUNNEL && firewallHost.length() > 0)
      client = new FTPHTTPClient(firewallHost, fwPort == 0 ? 80 : fwPort, firewallUser, firewallPassword);
    else
      client = new FTPClient();
    if((firewallType == fwSOCKS4 || firewallType == fwSOCKS5) && firewallHost.length() > 0)
      client.setProxy(new Proxy(Proxy.Type.SOCKS,
          new InetSocketAddress(firewallHost, fwPort == 0 ? 1080 : fwPort)));
    client.addProtocolCommandListener(new ProtocolCommandListener() {
      public void protocolCommandSent(ProtocolCommandEvent e) {}
      public void protocolReplyReceived(ProtocolCommandEvent e) {
        String[] lines = e.getMessage().split("\r?\n");
        for(int i=0;i<lines.length;i++)
          if(lines[i].length() > 0)
            replies.addElement(lines[i]);
      }
    });
    client.setConnectTimeout(timeout * 1000);
    client.setDefaultTimeout(timeout * 1000);
    client.setDataTimeout(timeout * 1000);
    final String h = host;
    final int p = port;
    try {
      run(new Op() { public boolean go() throws IOException {
        client.connect(h, p);
        return client.login(user, password); }});
      if(passive) client.enterLocalPassiveMode();
      setTransferMode(transferMode);
      if(remotePath.length() > 0)
        setRemotePath(remotePath);
    } catch(IPWorksException ex) {
      disconnect();
      throw ex;
    }
    fire(new FtpConnectionStatusEvent(this));
  }

  public void logoff() throws IPWorksException {
    if(!isConnected())
      return;
    try {
      run(new Op() { public boolean go() throws IOException { return client.logout(); }});
    } finally {
      disconnect();
    }
  }

  public void setConnected(boolean connected) throws IPWorksException {
    if(connected)
      logon();
    else
      disconnect();
  }

  private void disconnect() {
    try {
      if(client != null && client.isConnected()) {
        client.disconnect();
        fire(new FtpConnectionStatusEvent(this));
      }
    } catch(IOException ex) {
    }
  }

  /** Changes the server's working folder when connected, kept once changed; else it is entered at logon. */
  public void setRemotePath(String path) throws IPWorksException {
    final String p = path == null ? "" : path;
    if(isConnected() && p.length() > 0)
      run(new Op() { public boolean go() throws IOException {
        return client.changeWorkingDirectory(p); }});
    remotePath = p;
  }

  /** Lists RemoteFile (all when empty) in the working folder, one dirList event per entry. */
  public void listDirectoryLong() throws IPWorksException {
    checkConnected();
    final FTPListParseEngine[] engine = new FTPListParseEngine[1];
    run(new Op() { public boolean go() throws IOException {
      engine[0] = client.initiateListParsing(remoteFile.length() == 0 ? null : remoteFile);
      return true; }}, true);
    fire(new FtpStartTransferEvent(this));
    FTPFile[] files;
    try {
      files = engine[0].getFiles();
    } catch(IOException ex) {
      throw new IPWorksException(0, ex.getMessage());
    }
    SimpleDateFormat recent = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
    SimpleDateFormat old = new SimpleDateFormat("MMM dd  yyyy", Locale.US);
    long halfYear = 182L * 24 * 3600 * 1000;
    for(int i=0;i<files.length;i++) {
      FTPFile f = files[i];
      if(f == null)
        continue;
      String time = "";
      if(f.getTimestamp() != null) {
        long t = f.getTimestamp().getTimeInMillis();
        SimpleDateFormat fmt = Math.abs(System.currentTimeMillis() - t) < halfYear ? recent : old;
        fmt.setTimeZone(f.getTimestamp().getTimeZone());
        time = fmt.format(f.getTimestamp().getTime());
      }
      fire(new FtpDirListEvent(this, f.getRawListing(), f.getName(), f.isDirectory(), f.getSize(), time));
    }
    fire(new FtpEndTransferEvent(this));
    flushReplies();
  }

  /** Fetches RemoteFile into LocalFile. */
  public void download() throws IPWorksException {
    checkConnected();
    if(!overwrite && new java.io.File(localFile).exists())
      throw new IPWorksException(0, "Local file exists: " + localFile);
    final InputStream[] in = new InputStream[1];
    OutputStream out;
    try {
      out = new FileOutputStream(localFile);
    } catch(IOException ex) {
      throw new IPWorksException(0, ex.getMessage());
    }
    try {
      run(new Op() { public boolean go() throws IOException {
        in[0] = client.retrieveFileStream(remoteFile);
        return in[0] != null; }}, true);
    } catch(IPWorksException ex) {
      try { out.close(); } catch(IOException x) {}
      new java.io.File(localFile).delete();
      throw ex;
    }
    try {
      copy(in[0], out);
    } catch(IOException ex) {
      failTransfer(ex);
    }
    finishTransfer();
  }

  /** Sends LocalFile as RemoteFile. */
  public void upload() throws IPWorksException {
    checkConnected();
    final OutputStream[] out = new OutputStream[1];
    InputStream in;
    try {
      in = new FileInputStream(localFile);
    } catch(IOException ex) {
      throw new IPWorksException(0, ex.getMessage());
    }
    try {
      run(new Op() { public boolean go() throws IOException {
        out[0] = client.storeFileStream(remoteFile);
        return out[0] != null; }}, true);
      copy(in, out[0]);
    } catch(IOException ex) {
      failTransfer(ex);
    } finally {
      try { in.close(); } catch(IOException ex) {}
    }
    finishTransfer();
  }

  /** Renames RemoteFile to the given name. */
  public void renameFile(final String newName) throws IPWorksException {
    checkConnected();
    run(new Op() { public boolean go() throws IOException { return client.rename(remoteFile, newName); }});
  }

  public void deleteFile(final String name) throws IPWorksException {
    checkConnected();
    run(new Op() { public boolean go() throws IOException { return client.deleteFile(name); }});
  }

  public void abort() throws IPWorksException {
    interrupted = true;
    if(isConnected()) {
      try { client.abort(); } catch(IOException ex) {}
      flushReplies();
    }
  }

  public void interrupt() throws IPWorksException {
    interrupted = true;
  }

  ////////////////////////////////////////////////////////////////////////

  private interface Op {
    boolean go() throws IOException;
  }

  private void run(Op op) throws IPWorksException {
    run(op, false);
  }

  /** Runs one exchange; a refusal becomes an IPWorksException with the reply as its message. */
  private void run(Op op, boolean holdReplies) throws IPWorksException {
    boolean ok;
    try {
      ok = op.go();
    } catch(IOException ex) {
      flushReplies();
      throw new IPWorksException(0, ex.getMessage());
    }
    if(!ok) {
      flushReplies();
      throw new IPWorksException(client.getReplyCode(), client.getReplyString().trim());
    }
    if(!holdReplies)
      flushReplies();
  }

  private void checkConnected() throws IPWorksException {
    if(!isConnected())
      throw new IPWorksException(0, "Not connected.");
  }

  private void copy(InputStream in, OutputStream out) throws IOException {
    interrupted = false;
    fire(new FtpStartTransferEvent(this));
    byte[] buf = new byte[8192];
    long total = 0;
    try {
      for(int n; (n = in.read(buf)) != -1; ) {
        if(interrupted)
          throw new IOException("Transfer interrupted.");
        out.write(buf, 0, n);
        total += n;
        fire(new FtpTransferEvent(this, total));
      }
    } finally {
      in.close();
      out.close();
    }
  }

  private void failTransfer(IOException ex) throws IPWorksException {
    try { client.completePendingCommand(); } catch(IOException x) {}
    flushReplies();
    fire(new FtpErrorEvent(this, client.getReplyCode(), ex.getMessage()));
    throw new IPWorksException(client.getReplyCode(), ex.getMessage());
  }

  private void finishTransfer() throws IPWorksException {
    boolean ok;
    try {
      ok = client.completePendingCommand();
    } catch(IOException ex) {
      ok = false;
    }
    fire(new FtpEndTransferEvent(this));
    flushReplies();
    if(!ok)
      throw new IPWorksException(client.getReplyCode(), client.getReplyString().trim());
  }

  private void flushReplies() {
    while(!replies.isEmpty()) {
      String line = (String) replies.remove(0);
      fire(new FtpPITrailEvent(this, line));
    }
  }

  private void fire(java.util.EventObject e) {
    Object[] ls = listeners.toArray();
    for(int i=0;i<ls.length;i++) {
      FtpEventListener l = (FtpEventListener) ls[i];
      if(e instanceof FtpPITrailEvent) l.PITrail((FtpPITrailEvent) e);
      else if(e instanceof FtpDirListEvent) l.dirList((FtpDirListEvent) e);
      else if(e instanceof FtpTransferEvent) l.transfer((FtpTransferEvent) e);
      else if(e instanceof FtpStartTransferEvent) l.startTransfer((FtpStartTransferEvent) e);
      else if(e instanceof FtpEndTransferEvent) l.endTransfer((FtpEndTransferEvent) e);
      else if(e instanceof FtpErrorEvent) l.error((FtpErrorEvent) e);
      else if(e instanceof FtpConnectionStatusEvent) l.connectionStatus((FtpConnectionStatusEvent) e);
    }
  }
}
