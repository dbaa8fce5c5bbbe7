package drasanor.ftp.manager;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import drasanor.ftp.utils.User;
import drasanor.ftp.utils.UserList;
import drasanor.toolkit.IniFile;

/**
 * The prefs of one online account (prefs.txt in its folder):
 * <pre>
 * [Account]  SN, CID (';' lists), Status (Good, Hold or Expired), Expires (yyyy-MM-dd),
 *            MaxFiles, Message, AppPaddedVer
 * [Users]    name=password;level;email;phone   (level: none, guest, editor, administrator)
 * [Group Install]  code=status;installs;maximum;group name;group password   ("." = no alias)
 * </pre>
 * What is missing denies: no expiry date is expired, no status is not good, no maximum is 0 files,
 * an unknown group code is not OK.
 */
public class OnlineAccountPrefs extends IniFile {
  private String accountPath;
  private String localFileName;

  public OnlineAccountPrefs(String accountPath, String localFileName) {
    super(localFileName);
    this.accountPath = accountPath;
    this.localFileName = localFileName;
  }

  public boolean isOwnedBy(String path) {
    // Paths must match exactly. Prefs with no path belong to none.
    return accountPath != null && accountPath.equals(path);
  }

  public UserList getUserList() {
    UserList users = new UserList();
    String[] names = getSectionList("Users");
    for(int i=0;i<names.length;i++)
      users.addElement(new User(names[i], getLine("Users", names[i], "")));
    return users;
  }

  public String getAccountSN() {
    return getLine("Account", "SN", "");
  }

  public boolean isSNValid(String sn) {
    // SN may list several serial numbers; each is trimmed and compared ignoring case.
    return contains(getStringList("Account", "SN"), sn);
  }

  public boolean isCIDValid(String cid) {
    return contains(getStringList("Account", "CID"), cid);
  }

  private static boolean contains(String[] list, String value) {
    for(int i=0;i<list.length;i++)
      if(list[i].trim().equalsIgnoreCase(value))
        return true;
    return false;
  }

  public boolean isAccountExpired() {
    String date = getLine("Account", "Expires", "");
    try {
      Date expires = new SimpleDateFormat("yyyy-MM-dd").parse(date);
      // The account stays valid through its whole expiry day and expires a day after that day's
      // local midnight.
      return expires.getTime() + 24L * 3600 * 1000 <= System.currentTimeMillis();
    } catch(Exception ex) {
      // A missing or unreadable date counts as expired.
      return true;
    }
  }

  public boolean isAccountStatusExpired() {
    return getLine("Account", "Status", "").equalsIgnoreCase("Expired");
  }

  public boolean isAccountStatusGood() {
    return getLine("Account", "Status", "").equalsIgnoreCase("Good");
  }

  public int getMaximumFiles() {
    return getIntLine("Account", "MaxFiles", 0);
  }

  public boolean hasOperatorMessage() {
    return getOperatorMessage().length() > 0;
  }

  public String getOperatorMessage() {
    return getLine("Account", "Message", "");
  }

  /** Writes the prefs back to their local file, ready to be sent up. */
  public void prepareForUpload() throws IOException {
    saveAs(localFileName);
  }

  /** Also records the version of the installation that owns the account. */
  public void prepareForUpload(String paddedVersion) throws IOException {
    setLine("Account", "AppPaddedVer", paddedVersion);
    prepareForUpload();
  }

  private String[] groupInstall(String code) {
    String line = getLine("Group Install", code, null);
    // Padding with ";;;;;" and split limit -1 keep empty fields, so a short line still gives five.
    // "Good;3" gives Good, 3, "", "", "".
    return line == null ? null : (line + ";;;;;").split(";", -1);
  }

  private static int number(String text) {
    try {
      return Integer.parseInt(text.trim());
    } catch(NumberFormatException ex) {
      // Blank or non-numeric counts read as 0.
      return 0;
    }
  }

  public boolean isGroupInstallStatusOK(String code) {
    String[] g = groupInstall(code);
    // OK while installs are below the maximum: 3 of 5 is OK, 5 of 5 is not.
    return g != null && g[0].trim().equalsIgnoreCase("Good") && number(g[1]) < number(g[2]);
  }

  public void incrementGroupInstallCounter(String code) {
    String[] g = groupInstall(code);
    if(g == null)
      return;
    // Rewrites only the first five fields. A non-numeric count becomes 1. Nothing is saved here;
    // prepareForUpload writes the file.
    setLine("Group Install", code, g[0] + ";" + (number(g[1]) + 1) + ";" + g[2] + ";" + g[3] + ";" + g[4]);
  }

  public boolean isGroupInstallLimitExceeded(String code) {
    String[] g = groupInstall(code);
    // An unknown code counts as exceeded.
    return g == null || number(g[1]) > number(g[2]);
  }

  public String getGroupInstallCountMsg(String code) {
    String[] g = groupInstall(code);
    if(g == null)
      return "Unknown group code.";
    return number(g[1]) + " of " + number(g[2]) + " installs.";
  }

  public String getPPTGroupName(String code) {
    String[] g = groupInstall(code);
    // An empty group name gives ".", the no-alias mark.
    return g == null || g[3].trim().length() == 0 ? "." : g[3].trim();
  }

  public String getPPTGroupPwd(String code) {
    String[] g = groupInstall(code);
    return g == null ? "" : g[4].trim();
  }
}
