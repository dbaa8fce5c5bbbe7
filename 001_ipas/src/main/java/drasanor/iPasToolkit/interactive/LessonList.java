/*
 * Lists the installed lessons by walking the lessons folder and every subfolder, reading an ID
 * from the first line of each .scp script. The constructor only stores the path, so findLesson
 * finds nothing until reload has run.
 */
package drasanor.iPasToolkit.interactive;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Vector;

import drasanor.toolkit.FileUtils;

/**
 * The lesson scripts (.scp) under the lessons folder, found by the lesson ID that the first line
 * of each script gives as its "/ID=" parameter.
 */
public class LessonList extends Vector {
  private String lessonsPath;

  public LessonList(String lessonsPath) {
    this.lessonsPath = lessonsPath;
  }

  public void reload() {
    removeAllElements();
    scan(new File(lessonsPath));
  }

  private void scan(File folder) {
    File[] files = folder.listFiles();
    // listFiles gives null for a missing or unreadable folder, and that folder then adds nothing.
    if(files == null)
      return;
    for(int i=0;i<files.length;i++) {
      if(files[i].isDirectory())
        scan(files[i]);
      else if(FileUtils.hasSuffix(files[i].getName(), "scp")) {
        long id = LessonListItem.idStringToLong(readID(files[i]));
        // Scripts with no usable ID are left out.
        if(id != -1)
          addElement(new LessonListItem(files[i].getPath(), FileUtils.removeSuffix(files[i].getName()), id));
      }
    }
  }

  private static String readID(File script) {
    try {
      BufferedReader in = new BufferedReader(new FileReader(script));
      String line = in.readLine();
      in.close();
      // The match ignores case, but the ID is taken from the unchanged line.
      int pos = line == null ? -1 : line.toUpperCase().indexOf("/ID=");
      if(pos == -1)
        return null;
      String id = line.substring(pos + 4);
      int end = id.indexOf('/');
      // For example, "/ID=IPAS-01-0023/LEVEL=2" gives "IPAS-01-0023".
      return end == -1 ? id.trim() : id.substring(0, end).trim();
    } catch(Exception ex) {
      // A failed read skips that script.
      return null;
    }
  }

  public LessonListItem findLesson(long lessonID) {
    for(int i=0;i<size();i++)
      if(((LessonListItem) elementAt(i)).lessonID == lessonID)
        return (LessonListItem) elementAt(i);
    return null;
  }
}
