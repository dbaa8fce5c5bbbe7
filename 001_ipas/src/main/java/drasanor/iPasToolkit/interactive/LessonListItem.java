package drasanor.iPasToolkit.interactive;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

import drasanor.toolkit.FileUtils;

/**
 * A lesson script installed on this computer. Its top-10 list, if any, lies beside it as
 * "<script>.top10": a line per entry, "name;score".
 */
public class LessonListItem {
  public String filePath;
  public String lessonDesc;
  public long lessonID;

  public LessonListItem(String filePath, String lessonDesc, long lessonID) {
    this.filePath = filePath;
    this.lessonDesc = lessonDesc;
    this.lessonID = lessonID;
  }

  /**
   * The number in a lesson ID string: its digits, "IPAS-01-0023" gives 10023. No digits, or
   * none given, gives -1.
   */
  public static long idStringToLong(String id) {
    if(id == null)
      return -1;
    String digits = id.replaceAll("[^0-9]", "");
    // Eighteen digits always fit in a long, so longer runs give -1 instead of a
    // NumberFormatException.
    if(digits.length() == 0 || digits.length() > 18)
      return -1;
    return Long.parseLong(digits);
  }

  public String getTop10Path() {
    return FileUtils.replaceSuffix(filePath, "top10");
  }

  /** The top-10 entries, "name;score" each, best first as stored. */
  public String[] getTop10() {
    Vector lines = new Vector();
    try {
      BufferedReader in = new BufferedReader(new FileReader(getTop10Path()));
      String line;
      // Keeps at most 10 non-blank lines. A missing or unreadable file gives an empty list.
      while((line = in.readLine()) != null && lines.size() < 10)
        if(line.trim().length() > 0)
          lines.addElement(line.trim());
      in.close();
    } catch(Exception ex) {
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  public boolean isTop10Empty() {
    // Reads the file again on every call.
    return getTop10().length == 0;
  }
}
