package drasanor.ftp.utils;

import drasanor.toolkit.IniFile;

/**
 * What the online-account parts need from the application's settings file:
 * <pre>
 * [Licensing]  SN, ComputerID, BlockDate ("0" = install blocked)
 * [Version]    AppPaddedVer
 * [Accounts]   home1=the home account, guest<n>=other accounts of the personal list
 * [FTP]        User, Pwd, PwdVisible, Location: the sign-on to the home account
 * [SignOn.<account name>]  User, Pwd, PwdVisible: the sign-on to another account
 * [Firewall]   Enable, and Host, User, Password, Port, Type (tunnel, socks4, socks5) encoded
 * </pre>
 */
public class FTPSettingsShell {
  private IniFile settings;

  public FTPSettingsShell(IniFile settings) {
    this.settings = settings;
  }

  public String getSN() {
    return settings.getLine("Licensing", "SN", "");
  }

  public String getComputerID() {
    return settings.getLine("Licensing", "ComputerID", "");
  }

  public String getAppPaddedVer() {
    return settings.getLine("Version", "AppPaddedVer", "");
  }

  public boolean isInstallBlocked() {
    // Only the exact value "0" blocks. A missing BlockDate reads as "" and does not block.
    return settings.getLine("Licensing", "BlockDate", "").equals("0");
  }

  public Account getHomeAccount() {
    // A missing home1 gives an account with an empty name.
    return new Account(settings.getLine("Accounts", "home1", ""), "home");
  }

  public AccountList getAccountList() {
    AccountList list = new AccountList();
    String[] keys = settings.getSectionList("Accounts");
    for(int i=0;i<keys.length;i++) {
      String name = settings.getLine("Accounts", keys[i], "");
      // Empty entries are skipped. Any key beginning with "home", in any case, marks a home
      // account.
      if(name.length() > 0)
        list.addAccount(name, keys[i].toLowerCase().startsWith("home") ? "home" : "guest");
    }
    return list;
  }

  public void setAccountList(AccountList list) {
    // home1 is read before the section is cleared, so the home account survives a list that holds
    // none.
    String home = settings.getLine("Accounts", "home1", "");
    settings.removeSection("Accounts");
    if(home.length() > 0)
      settings.setLine("Accounts", "home1", home);
    // Guest keys are numbered by list position, so a home account at index 0 leaves guest1, guest2
    // and no guest0.
    for(int i=0;i<list.totalAccounts();i++) {
      Account account = list.accountAt(i);
      if(account.isHomeAccount())
        settings.setLine("Accounts", "home1", account.getAccountName());
      else
        settings.setLine("Accounts", "guest" + i, account.getAccountName());
    }
  }

  private String signOnSection(Account account) {
    // The home account's sign-on lives in [FTP]; every other account has its own [SignOn.<name>]
    // section.
    return account.isHomeAccount() ? "FTP" : "SignOn." + account.getAccountName();
  }

  public String getSignOnName(Account account) {
    return settings.getLine(signOnSection(account), "User", "");
  }

  public String getSignOnPwd(Account account) {
    return settings.getLine(signOnSection(account), "Pwd", "");
  }

  public boolean isSignOnPwdVisible(Account account) {
    return settings.getBoolLine(signOnSection(account), "PwdVisible", false);
  }

  /** Stores the sign-on to an account; the password only when it is to be remembered. */
  public void addSignOnInfo(Account account, String name, String password, boolean remember) {
    String section = signOnSection(account);
    settings.setLine(section, "User", name);
    // Without remember, the stored password is cleared and PwdVisible is false.
    settings.setLine(section, "Pwd", remember ? password : "");
    settings.setBoolLine(section, "PwdVisible", remember);
  }

  public boolean hasUserName() {
    return settings.getLine("FTP", "User", "").length() > 0;
  }

  public String getUserLocation() {
    return settings.getLine("FTP", "Location", "");
  }

  public void setUserLocation(String location) {
    settings.setLine("FTP", "Location", location);
  }

  public boolean trySave() {
    return settings.trySave();
  }

  public boolean useFirewall() {
    return settings.getBoolLine("Firewall", "Enable", false);
  }

  public String getFirewallHost() {
    return settings.getEncodedLine("Firewall", "Host", "");
  }

  public String getFirewallUser() {
    return settings.getEncodedLine("Firewall", "User", "");
  }

  public String getFirewallPassword() {
    return settings.getEncodedLine("Firewall", "Password", "");
  }

  public int getFirewallPort() {
    try {
      // A missing, blank or non-numeric port reads as 0.
      return Integer.parseInt(settings.getEncodedLine("Firewall", "Port", "0").trim());
    } catch(NumberFormatException ex) {
      return 0;
    }
  }

  public String getFirewallType() {
    return settings.getEncodedLine("Firewall", "Type", "Tunnel");
  }
}
