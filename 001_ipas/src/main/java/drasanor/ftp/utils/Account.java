package drasanor.ftp.utils;

/**
 * An online account. Its name is the name of its folder on the server, "<ID>.<name>"; the key
 * name tells how the installation knows it ("home" for its own account, "guest..." for others).
 * A commercial account also has a DBA (doing-business-as) name, which is what it shows as.
 */
public class Account {
  private String accountName;
  private String keyName;
  private String dba;

  public Account(String accountName, String keyName) {
    this(accountName, keyName, "");
  }

  public Account(String accountName, String keyName, String dba) {
    // Nulls become empty strings, so the getters never return null.
    this.accountName = accountName == null ? "" : accountName;
    this.keyName = keyName == null ? "" : keyName;
    this.dba = dba == null ? "" : dba;
  }

  /** The part of the account name before the first '.'. */
  public String getAccountID() {
    int dot = accountName.indexOf('.');
    // "12.Smith" gives "12"; a name without a dot is its own ID.
    return dot == -1 ? accountName : accountName.substring(0, dot);
  }

  public String getAccountName() {
    return accountName;
  }

  public String getKeyName() {
    return keyName;
  }

  public boolean isHomeAccount() {
    // Case is ignored, so "Home2" counts as home.
    return keyName.toLowerCase().startsWith("home");
  }

  public boolean hasDBA() {
    return dba.length() > 0;
  }

  public String toString() {
    // Shows as the DBA when there is one, else as the folder name.
    return hasDBA() ? dba : accountName;
  }
}
