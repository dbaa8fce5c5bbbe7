/*
 * Holds Account objects in the order they are added; both add methods build each Account from its
 * names, and accountAt casts elements back to Account.
 */
package drasanor.ftp.utils;

import java.util.Vector;

/**
 * A Vector of Account objects.
 */
public class AccountList extends Vector {

  public int totalAccounts() {
    return size();
  }

  public Account accountAt(int index) {
    return (Account) elementAt(index);
  }

  public void addAccount(String accountName, String keyName) {
    addElement(new Account(accountName, keyName));
  }

  public void addAccount(String accountName, String keyName, String dba) {
    addElement(new Account(accountName, keyName, dba));
  }

  /**
   * Later accounts shift down one index, so indexes read before the removal may point to a
   * different account.
   */
  public void removeAccount(int index) {
    removeElementAt(index);
  }
}
