/*
 * Unpacks the shipped test.3dz into a temporary folder and checks the names and files it yields.
 * It then reads the drill inside against the test drill and deletes the unpacked copy.
 */
package drasanor.py3dtools.drill;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A .3dz package unpacks to its drill and contents (the package: TestDrills.TEST_3DZ). */
public class DrillPackageTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void packageUnpacksToItsDrillAndContents() throws Exception {
		assertTrue(DrillPackage.is3DZFile(TestDrills.TEST_3DZ));
		// The destination folder is given with a trailing separator.
		DrillPackage pkg = new DrillPackage(TestDrills.TEST_3DZ, tmp.getRoot().getPath() + File.separator);

		assertEquals("test.3dj", pkg.get3DJFileName());
		// The names are sorted on a copy, so the order the package returns does not matter here;
		// the loop below only checks that each full path is a file.
		String[] names = pkg.getContentsFileNames().clone();
		Arrays.sort(names);
		assertArrayEquals(new String[] {"notes.txt", "test.3dj"}, names);
		for (int i = 0; i < names.length; i++)
			assertTrue(new File(pkg.getContentsFullFileNames()[i]).isFile());
		// This matches even though both the folder and the letter case differ from test.3dz.
		assertTrue(pkg.does3DZFileNameEqual("/elsewhere/TEST.3dz"));

		Drill drill = new Drill();
		drill.readData(pkg.get3DJFullFileName());
		TestDrills.assertIsTestDrill(drill);

		pkg.delete();
		// delete removes the folder that held the unpacked files, not only the files themselves.
		assertFalse(new File(pkg.get3DJFullFileName()).getParentFile().exists());
	}
}
