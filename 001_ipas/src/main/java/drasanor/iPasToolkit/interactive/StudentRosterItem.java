package drasanor.iPasToolkit.interactive;

/**
 * A student on the class roster (students.lst): one line per student,
 * "iPAS ID;password;full name;database ID". The database ID names the student's class files
 * (<database ID>.asn, .anc).
 */
public class StudentRosterItem {
  private String ipasID;
  private String password;
  private String fullName;
  private String dataBaseID;

  public StudentRosterItem(String rosterLine) {
    // The padding and the -1 limit always give four fields, trailing empties included: "ab12;pw"
    // gives an empty name and database ID.
    String[] f = (rosterLine + ";;;").split(";", -1);
    ipasID = f[0].trim();
    password = f[1].trim();
    fullName = f[2].trim();
    dataBaseID = f[3].trim();
  }

  public String getIPasID() {
    return ipasID;
  }

  public String getPassword() {
    return password;
  }

  public String getFullName() {
    return fullName;
  }

  public String getDataBaseID() {
    return dataBaseID;
  }

  public boolean verifyPassword(String aPassword) {
    // An exact, case-sensitive match; a null argument gives false.
    return password.equals(aPassword);
  }
}
