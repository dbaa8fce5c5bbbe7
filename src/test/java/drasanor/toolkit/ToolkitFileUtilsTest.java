package drasanor.toolkit;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The suffix and path rules that the players, the drill tools and the downloader rest on. */
public class ToolkitFileUtilsTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void suffixesWorkWithOrWithoutTheDot() {
    assertTrue(FileUtils.hasSuffix("take.WAV", "wav"));
    assertTrue(FileUtils.hasSuffix("1a2b.123.wav", ".123.wav"));
    assertFalse(FileUtils.hasSuffix("drill.3dz", ".3dj"));
    // appendSuffix always appends, even when the name has the suffix already
    assertEquals("ipasupdates.ini.zip", FileUtils.appendSuffix("ipasupdates.ini", ".zip"));
    assertEquals("a.zip.zip", FileUtils.appendSuffix("a.zip", "zip"));
    assertEquals("song.pmd", FileUtils.appendSuffix(FileUtils.removeSuffix("song.mid", "mid"), "pmd"));
    // removeSuffix with a suffix leaves other suffixes alone
    assertEquals("notes.txt", FileUtils.removeSuffix("notes.txt", ".zip"));
    // removeSuffix without one never cuts into a folder name
    assertEquals("lessons/v1.2/take", FileUtils.removeSuffix("lessons/v1.2/take.mid"));
    assertEquals("lessons/v1.2/take", FileUtils.removeSuffix("lessons/v1.2/take"));
    assertEquals("x.3dj", FileUtils.replaceSuffix("x.3dz", ".3dj"));
  }

  @Test public void pathsKeepTheirTrailingSeparator() {
    assertEquals("Lessons/Band/", FileUtils.extractPath("Lessons/Band/intro.scp"));
    assertEquals("", FileUtils.extractPath("intro.scp"));
    assertEquals("intro.scp", FileUtils.extractFileName("C:\\Lessons\\intro.scp"));
    assertEquals("a/b/c.wav", FileUtils.appendFileName(FileUtils.extractPath("a/b/d.3dj"), "c.wav"));
    assertEquals("a" + File.separator + "c.wav", FileUtils.appendFileName("a", "c.wav"));
  }

  @Test public void filesAreListedCopiedComparedAndDeleted() throws Exception {
    File dir = tmp.newFolder("prod");
    write(new File(dir, "b.3dz"), "zz");
    write(new File(dir, "a.3dj"), "drill");
    new File(dir, "sub").mkdir();
    write(new File(dir, "sub/c.txt"), "c");
    String path = dir.getPath() + File.separator;

    assertArrayEquals(new String[] {"a.3dj", "b.3dz", "sub"}, FileUtils.getFileList(path));
    assertArrayEquals(new String[] {"b.3dz"}, FileUtils.getFileList(path, ".3dz"));
    assertEquals(0, FileUtils.getFileList(path + "missing/").length);

    assertTrue(FileUtils.copyFile(path + "a.3dj", path + "copy.3dj"));
    assertTrue(FileUtils.compareFiles(path + "a.3dj", path + "copy.3dj"));
    assertFalse(FileUtils.compareFiles(path + "a.3dj", path + "b.3dz"));
    assertFalse(FileUtils.compareFiles(path + "a.3dj", path + "missing"));
    assertFalse(FileUtils.copyFile(path + "missing", path + "x"));
    assertEquals(5, FileUtils.fileSize(path + "copy.3dj"));

    assertTrue(FileUtils.deleteDir(path));
    assertFalse(FileUtils.isValid(path));
  }

  private static void write(File file, String text) throws Exception {
    FileOutputStream out = new FileOutputStream(file);
    out.write(text.getBytes("ISO-8859-1"));
    out.close();
  }
}
