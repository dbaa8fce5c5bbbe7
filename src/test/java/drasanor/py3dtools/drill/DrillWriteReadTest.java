package drasanor.py3dtools.drill;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drill.writeData and Drill.readData agree (the test drill: see TestDrills). */
public class DrillWriteReadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writtenDrillReadsBackWithPagesCastColoursAndProps() throws IOException {
		String path = new File(tmp.getRoot(), "roundtrip.3dj").getPath();
		TestDrills.write(TestDrills.build(), path);

		// The fresh file and the copy shipped as test data for the other 3D tests.
		String[] files = {path, TestDrills.TEST_3DJ};
		for (int f = 0; f < files.length; f++) {
			Drill drill = new Drill();
			drill.readData(files[f]);
			TestDrills.assertIsTestDrill(drill);
			assertEquals(120, drill.fixedTempo);
		}
	}

	@Test
	public void readingDropsCastMembersThatAreOnNoPage() throws IOException {
		Drill written = TestDrills.build();
		written.getCastList().addCastItem(new CastMember((short) 99, "Z9", "Nobody"));
		String path = new File(tmp.getRoot(), "extra.3dj").getPath();
		TestDrills.write(written, path);

		Drill drill = new Drill();
		drill.readData(path);
		assertEquals(6, drill.getCastList().size());
		assertEquals(null, drill.findCastMember((short) 99));
	}

	@Test(expected = IOException.class)
	public void fileThatIsNotADrillIsRefused() throws IOException {
		File file = tmp.newFile("not.3dj");
		java.nio.file.Files.write(file.toPath(), "PK not a drill".getBytes());
		new Drill().readData(file.getPath());
	}
}
