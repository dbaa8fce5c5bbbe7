package drasanor.toolkit;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The suffix and path rules that the players, the drill tools and the downloader rest on. */
public class ToolkitFileUtilsTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void suffixesAndPaths() {
    // Case is ignored, and the suffix needs no leading dot.
    assertTrue(FileUtils.hasSuffix("take.WAV", "wav"));
    assertFalse(FileUtils.hasSuffix("drill.3dz", ".3dj"));
    // appendSuffix always appends, even when the name has the suffix already
    assertEquals("a.zip.zip", FileUtils.appendSuffix("a.zip", "zip"));
    // removeSuffix without one never cuts into a folder name
    assertEquals("lessons/v1.2/take", FileUtils.removeSuffix("lessons/v1.2/take.mid"));
    assertEquals("lessons/v1.2/take", FileUtils.removeSuffix("lessons/v1.2/take"));
    // The folder part keeps its trailing separator.
    assertEquals("Lessons/Band/", FileUtils.extractPath("Lessons/Band/intro.scp"));
    // Backslashes also split the name from its folder.
    assertEquals("intro.scp", FileUtils.extractFileName("C:\\Lessons\\intro.scp"));
  }

  @Test public void listsAreSortedFilteredAndEmptyForAMissingFolder() throws Exception {
    File dir = tmp.newFolder("prod");
    new File(dir, "b.3dz").createNewFile();
    new File(dir, "a.3dj").createNewFile();
    String path = dir.getPath() + File.separator;
    // The list is sorted by name; b was created first and still comes last.
    assertArrayEquals(new String[] {"a.3dj", "b.3dz"}, FileUtils.getFileList(path));
    assertArrayEquals(new String[] {"b.3dz"}, FileUtils.getFileList(path, ".3dz"));
    // A missing folder gives an empty array rather than null or an exception.
    assertEquals(0, FileUtils.getFileList(path + "missing/").length);
  }
}
