package drasanor.toolkit;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * Static helpers for file names and files.<p>
 *
 * Suffixes may be given with or without their dot: "wav" and ".wav" are the same suffix.
 * Paths may use either '/' or '\' as separator.
 */
public class FileUtils {

  private FileUtils() {
  }

  /**
   * Returns the suffix with a leading dot.
   */
  private static String dotted(String suffix) {
    return suffix.startsWith(".") ? suffix : "." + suffix;
  }

  /**
   * Returns the position of the last path separator, or -1 if there is none.
   */
  private static int lastSeparator(String path) {
    // Both separators are checked, as well as the platform's own, so mixed paths work on any
    // system.
    return Math.max(path.lastIndexOf('/'), Math.max(path.lastIndexOf('\\'), path.lastIndexOf(File.separatorChar)));
  }

  /**
   * Returns true if the file or directory exists.
   */
  public static boolean isValid(String path) {
    return path != null && new File(path).exists();
  }

  /**
   * Returns true if the path names an existing directory.
   */
  public static boolean isDir(String path) {
    return path != null && new File(path).isDirectory();
  }

  /**
   * Returns the length of the file in bytes, or 0 if it does not exist.
   */
  public static long fileSize(String path) {
    // A null path throws.
    return new File(path).length();
  }

  /**
   * Copies a file. The destination folder must exist.
   *
   * @return true if the file was copied, false if it could not be read or written
   */
  public static boolean copyFile(String sourcePath, String destPath) {
    InputStream in = null;
    OutputStream out = null;
    try {
      in = new FileInputStream(sourcePath);
      out = new FileOutputStream(destPath);
      byte[] buf = new byte[8192];
      int n;
      // read returns -1 at the end of the file.
      while ((n = in.read(buf)) > 0) {
        out.write(buf, 0, n);
      }
      return true;
    }
    catch (Exception ex) {
      return false;
    }
    finally {
      try { if (in != null) in.close(); } catch (Exception ex) {}
      try { if (out != null) out.close(); } catch (Exception ex) {}
    }
  }

  /**
   * Deletes a file.
   *
   * @return true if the file was deleted
   */
  public static boolean eraseFile(String path) {
    return new File(path).delete();
  }

  /**
   * Deletes a directory with everything in it.
   *
   * @return true if the directory was deleted
   */
  public static boolean deleteDir(String path) {
    return deleteAll(new File(path));
  }

  private static boolean deleteAll(File file) {
    // listFiles gives null for a plain file, which is then simply deleted. If a child cannot be
    // deleted, its folder is not empty, so that delete returns false.
    File[] children = file.listFiles();
    if (children != null) {
      for (int i = 0; i < children.length; i++) {
        deleteAll(children[i]);
      }
    }
    return file.delete();
  }

  /**
   * Compares the contents of two files.
   *
   * @return true if both files exist and hold the same bytes
   */
  public static boolean compareFiles(String path1, String path2) {
    File file1 = new File(path1);
    File file2 = new File(path2);
    // Files of different lengths return false without being read, and files of equal length reach
    // -1 together.
    if (!file1.isFile() || !file2.isFile() || file1.length() != file2.length()) return false;
    InputStream in1 = null;
    InputStream in2 = null;
    try {
      in1 = new BufferedInputStream(new FileInputStream(file1));
      in2 = new BufferedInputStream(new FileInputStream(file2));
      int b;
      do {
        b = in1.read();
        if (b != in2.read()) return false;
      } while (b != -1);
      return true;
    }
    catch (Exception ex) {
      return false;
    }
    finally {
      try { if (in1 != null) in1.close(); } catch (Exception ex) {}
      try { if (in2 != null) in2.close(); } catch (Exception ex) {}
    }
  }

  /**
   * Lists the names (without path) of the files and folders in a directory, sorted.
   *
   * @return the names, or an empty list if the directory does not exist
   */
  public static String[] getFileList(String dirPath) {
    // null means the path is not a directory or could not be read.
    String[] list = new File(dirPath).list();
    if (list == null) return new String[0];
    // Sorted by char value, so "B" comes before "a".
    Arrays.sort(list);
    return list;
  }

  /**
   * Lists the names (without path) of the files in a directory that have the given suffix.
   */
  public static String[] getFileList(String dirPath, String suffix) {
    String[] list = getFileList(dirPath);
    Vector matches = new Vector();
    for (int i = 0; i < list.length; i++) {
      // Folders with the suffix match too.
      if (hasSuffix(list[i], suffix)) matches.addElement(list[i]);
    }
    String[] result = new String[matches.size()];
    matches.copyInto(result);
    return result;
  }

  /**
   * Returns the file name without its path: "a/b/c.txt" gives "c.txt".
   */
  public static String extractFileName(String path) {
    // With no separator, -1 + 1 = 0, so the whole name is returned.
    return path.substring(lastSeparator(path) + 1);
  }

  /**
   * Returns the path of a file name, keeping the trailing separator: "a/b/c.txt" gives "a/b/".
   * A name without a path gives "".
   */
  public static String extractPath(String path) {
    return path.substring(0, lastSeparator(path) + 1);
  }

  /**
   * Joins a path and a file name, adding a separator between them when the path has none.
   */
  public static String appendFileName(String path, String fileName) {
    // "" gives the bare file name, and a path already ending in either separator gets none added.
    if (path.length() == 0 || lastSeparator(path) == path.length() - 1) return path + fileName;
    return path + File.separator + fileName;
  }

  /**
   * Returns true if the name ends with the suffix, ignoring case.
   */
  public static boolean hasSuffix(String fileName, String suffix) {
    // The dot is part of the match, so "x.WAV" matches "wav" but a name that is only "wav" does
    // not.
    return fileName.toLowerCase().endsWith(dotted(suffix).toLowerCase());
  }

  /**
   * Appends the suffix, even when the name already ends with it: "a.zip" and "zip" give
   * "a.zip.zip".
   */
  public static String appendSuffix(String fileName, String suffix) {
    return fileName + dotted(suffix);
  }

  /**
   * Removes the suffix of the file name, whatever it is: "a/b.c/d.txt" gives "a/b.c/d".
   * A name without a suffix is returned as it is.
   */
  public static String removeSuffix(String fileName) {
    int dot = fileName.lastIndexOf('.');
    // A dot inside a folder name, or no dot at all (-1 <= -1), leaves the name as it is. A name
    // such as ".cfg" becomes "".
    if (dot <= lastSeparator(fileName)) return fileName;
    return fileName.substring(0, dot);
  }

  /**
   * Removes the given suffix if the name ends with it; otherwise the name is returned as it is.
   */
  public static String removeSuffix(String fileName, String suffix) {
    if (!hasSuffix(fileName, suffix)) return fileName;
    // The dotted length is cut, so "a.WAV" with "wav" gives "a".
    return fileName.substring(0, fileName.length() - dotted(suffix).length());
  }

  /**
   * Replaces the suffix of the file name: "x.3dz" with "3dj" gives "x.3dj".
   */
  public static String replaceSuffix(String fileName, String suffix) {
    // A name without a suffix just gains one: "x" with "3dj" gives "x.3dj".
    return appendSuffix(removeSuffix(fileName), suffix);
  }

  /**
   * Makes a name safe for a server: every character other than a letter, a digit, '.', '-' and
   * '_' becomes '_'.
   */
  public static String sanatizeFTPDirName(String name) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < name.length(); i++) {
      char ch = name.charAt(i);
      // ch < 128 keeps only ASCII letters and digits, so "Fall Show é" becomes "Fall_Show__".
      boolean plain = (ch < 128 && Character.isLetterOrDigit(ch)) || ch == '.' || ch == '-' || ch == '_';
      buf.append(plain ? ch : '_');
    }
    return buf.toString();
  }

  /**
   * Makes a name safe for a folder of this computer: the characters that file systems refuse
   * (\ / : * ? " < > | and control characters) become '_'.
   */
  public static String sanatizeOSDirName(String name) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < name.length(); i++) {
      char ch = name.charAt(i);
      // Characters below space are control characters. Everything else is kept, including
      // non-ASCII letters.
      buf.append((ch < ' ' || "\\/:*?\"<>|".indexOf(ch) != -1) ? '_' : ch);
    }
    return buf.toString();
  }
}
