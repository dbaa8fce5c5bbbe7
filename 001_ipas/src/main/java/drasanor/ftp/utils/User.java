package drasanor.ftp.utils;

/**
 * A user registered in an online account. The level decides what the user may do with the
 * account's files: guests read, editors and administrators read and write.
 */
public class User {
  public static int LEVEL_NOACCESS = 0;
  public static int LEVEL_GUEST = 1;
  public static int LEVEL_EDITOR = 2;
  public static int LEVEL_ADMINISTRATOR = 3;

  public static int ACCESS_NONE = 0;
  public static int ACCESS_READ = 1;
  public static int ACCESS_READ_WRITE = 2;

  private static String[] levelNames = { "none", "guest", "editor", "administrator" };

  private String userName = "";
  private String userPassword = "";
  private String userLocation = "";
  private String eMail = "";
  private String phone = "";
  private int level = LEVEL_NOACCESS;

  public User() {
  }

  /**
   * Reads a user from an account prefs line, "name=password;level;email;phone".
   */
  public User(String name, String value) {
    // The padding and the -1 limit give at least four fields, so "pw;editor" reads with an empty
    // email and phone.
    String[] fields = (value + ";;;;").split(";", -1);
    userName = name;
    userPassword = fields[0];
    // Level names are matched trimmed and in any case. An unknown name leaves LEVEL_NOACCESS.
    for(int i=0;i<levelNames.length;i++)
      if(levelNames[i].equalsIgnoreCase(fields[1].trim()))
        level = i;
    eMail = fields[2];
    phone = fields[3];
  }

  /** The shared guest that signs on without a name and password. */
  public static User createAnonymousUser() {
    User user = new User();
    // UserList.hasAnonymousGuest finds this guest by this name.
    user.userName = "Anonymous Guest";
    user.level = LEVEL_GUEST;
    return user;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String name) {
    userName = name == null ? "" : name;
  }

  public String getUserPassword() {
    return userPassword;
  }

  public void setUserPassword(String password) {
    userPassword = password == null ? "" : password;
  }

  public String getUserLocation() {
    return userLocation;
  }

  public void setUserLocation(String location) {
    userLocation = location == null ? "" : location;
  }

  public String getEMail() {
    return eMail;
  }

  public String getPhone() {
    return phone;
  }

  public int getLevel() {
    return level;
  }

  public boolean isAdministrator() {
    return level == LEVEL_ADMINISTRATOR;
  }

  /** What this user may do with a file of the account. */
  public int getFileAccess(String fileName) {
    // Access follows the level alone: editor, administrator and any higher level read and write.
    if(level >= LEVEL_EDITOR)
      return ACCESS_READ_WRITE;
    return level == LEVEL_GUEST ? ACCESS_READ : ACCESS_NONE;
  }

  /** True when the other user has the same name (any case) and the same password. */
  public boolean isSameAs(User other) {
    // The name matches in any case, the password only exactly.
    return other != null && userName.equalsIgnoreCase(other.userName)
        && userPassword.equals(other.userPassword);
  }
}
