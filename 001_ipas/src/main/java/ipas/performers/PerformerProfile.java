/*
 * Holds one performer's name, password, instrument name, e-mail and student ID. Each profile can
 * be written to and read from an IniFile section named "*" plus an index. Every value is stored in
 * an encoded form using the keys n, p, i, e and id. ownerList links the profile to its list, whose
 * Instruments turns the stored instrument name into a MusicInstrument for getInstrument and
 * toString.
 */
package ipas.performers;

import ipas.crew.Crew;
import ipas.settings.PasswordEditor;

import java.awt.Frame;

import drasanor.iPasToolkit.interactive.StudentRosterItem;
import drasanor.pyMusicTools.MusicInstrument;
import drasanor.toolkit.IniFile;

public class PerformerProfile {
// Variables
  private PerformerProfileList ownerList = null;
  private String name = "";
  private String password = "";
  private String instrumentName = "";
  private String eMail = "";
  private String studentID = "";
// Constructors
  public PerformerProfile(PerformerProfileList ownerList) {
    this.ownerList = ownerList;
  }

  public PerformerProfile(PerformerProfileList ownerList, IniFile iniFile, String section) {
    this(ownerList);
    setName(decodeValue(iniFile.getLine(section, "n", "")));
    // The defaults are the current empty field values, and decodeValue("") returns "", so a
    // missing key leaves the field empty.
    setPassword(decodeValue(iniFile.getLine(section, "p", password)));
    setInstrumentName(decodeValue(iniFile.getLine(section, "i", instrumentName)));
    setEMail(decodeValue(iniFile.getLine(section, "e", eMail)));
    setStudentID(decodeValue(iniFile.getLine(section, "id", studentID)));
  }

  public PerformerProfile(String name, String instrumentName) {
    this.name = name;
    this.instrumentName = instrumentName;
  }

  public PerformerProfile(PerformerProfileList ownerList, String studentName, String studentID, String password, String instrumentName) {
    this(ownerList);
    this.name = studentName;
    this.studentID = studentID;
    this.password = password;
    this.instrumentName = instrumentName;
  }

  public PerformerProfile(PerformerProfileList ownerList, StudentRosterItem student, String instrument) {
    this(ownerList);
    this.studentID = student.getIPasID();
    this.password = student.getPassword();
    this.name = student.getFullName();
    this.instrumentName = instrument;
  }
// Methods
  public void save(IniFile iniFile, int sectionIndex) {
    // For example, sectionIndex 3 writes to section "*3".
    String section = "*" + sectionIndex;
    iniFile.setLine(section, "e", encodeValue(eMail));
    iniFile.setLine(section, "i", encodeValue(instrumentName));
    iniFile.setLine(section, "p", encodeValue(password));
    iniFile.setLine(section, "n", encodeValue(name));
    iniFile.setLine(section, "id", encodeValue(studentID));
  }

  private String encodeValue(String value) {
    StringBuffer oldBuffer = new StringBuffer(value);
    StringBuffer newBuffer = new StringBuffer();
    // Each character becomes its code minus 1 in hex, followed by '.'. For example, "B" (66) gives
    // 65, which is "41.". An empty value gives "".
    for (int i = 0; i < oldBuffer.length(); i++) {
      int chVal = (int)oldBuffer.charAt(i);
      chVal = chVal - 1;
      String val = Integer.toHexString(chVal);
      newBuffer.append(val);
      newBuffer.append('.');
    }
    return newBuffer.toString();
  }

  private String decodeValue(String text) {
    StringBuffer result = new StringBuffer();
    int pos = text.indexOf('.');
    // Each pass takes the text before the next '.' and drops it and the dot from text. Any
    // trailing text without a dot is ignored.
    while (pos != -1) {
      String subStr = text.substring(0, pos);
      text = text.substring(pos + 1, text.length());
      pos = text.indexOf('.');
      // The text must be hex or parseInt throws NumberFormatException. For example, "41" is 65,
      // which becomes 66 after the offset, the character 'B'.
      int intVal = Integer.parseInt(subStr, 16);
      // Reverses the offset applied in encodeValue.
      intVal = intVal + 1;
      result.append((char)intVal);
    }
    return result.toString();
  }

  public boolean askForPerformerPassword(Frame frame, Crew crew) {
    // Returns true without asking when local passwords are disabled or this profile's password is
    // empty. Otherwise it returns whether the PasswordEditor dialog accepted the entry.
    if (!crew.getSecurity().isLocalPasswordEnabled()) {
      return true;
    } else if (password.length() > 0) {
      PasswordEditor dialog = new PasswordEditor(frame, this, crew);
      dialog.setVisible(true);
      return dialog.isPasswordOkay();
    } else {
      return true;
    }
  }

// Setters/Getters
  public void setName(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setEMail(String eMail) {
    this.eMail = eMail;
  }

  public String getEMail() {
    return eMail;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setStudentID(String id) {
    this.studentID = id;
  }

  public String getPassword() {
    return password;
  }

  public String getStudentID() {
    return studentID;
  }

  public void setInstrumentName(String instrumentName) {
    this.instrumentName = instrumentName;
  }

  public String getInstrumentName() {
    return instrumentName;
  }

  public MusicInstrument getInstrument() {
    // Looks up the name in the owner list's Instruments. The result is null when there is no
    // owner.
    if (ownerList == null)
      return null;
    else
      return ownerList.getInstruments().getInstrument(instrumentName);
  }

  public PerformerProfileList getOwnerList() {
    return ownerList;
  }

  public String toString() {
    // Used for the text of each list row: just the name, or for example "Ann on Flute" when the
    // instrument resolves.
    MusicInstrument instrument = getInstrument();
    if (instrument == null)
      return name;
    else
      return name + " on " + instrument.getName();
  }

} // End of Class
