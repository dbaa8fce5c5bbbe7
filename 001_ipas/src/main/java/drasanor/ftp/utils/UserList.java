package drasanor.ftp.utils;

import java.util.Vector;

/**
 * A Vector of the User objects registered in an online account.
 */
public class UserList extends Vector {

  public User userAt(int index) {
    return (User) elementAt(index);
  }

  /** The user with this name (any case), or null. */
  public User sameNameAs(String name) {
    // When names differ only in case, the first match wins.
    for(int i=0;i<size();i++)
      if(userAt(i).getUserName().equalsIgnoreCase(name))
        return userAt(i);
    return null;
  }

  public User sameNameAs(User user) {
    return sameNameAs(user.getUserName());
  }

  /** The first administrator, or null. */
  public User getAdministrator() {
    for(int i=0;i<size();i++)
      if(userAt(i).isAdministrator())
        return userAt(i);
    return null;
  }

  public boolean hasAnonymousGuest() {
    // The guest is found by name alone, in any case; the user's level is not checked.
    return sameNameAs(User.createAnonymousUser()) != null;
  }
}
