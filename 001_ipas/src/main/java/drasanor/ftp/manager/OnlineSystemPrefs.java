package drasanor.ftp.manager;

import drasanor.toolkit.IniFile;

/**
 * The server-wide prefs downloaded from the accounts folder: [Commercial Accounts]
 * (account name = DBA), [Catalog.01] prices and [Blocked] serial numbers (serial = message).
 */
public class OnlineSystemPrefs extends IniFile {

  public OnlineSystemPrefs(String localFileName) {
    super(localFileName);
  }

  public boolean isSerialNumberBlocked(String sn) {
    // A serial is blocked whenever it has a line, even one with an empty message.
    return getLine("Blocked", sn, null) != null;
  }

  public String getBlockedMessage(String sn) {
    return getLine("Blocked", sn, "");
  }
}
