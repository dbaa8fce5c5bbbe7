/*
 * Round-trips drills through Drill.writeData and Drill.readData by way of TestDrills.write and
 * readBack. The tests check that cast members on no page are dropped and that accented text, a
 * curved arrow without its midpoint and an image prop's image all survive. A file of other bytes
 * must be refused with an IOException.
 */
package drasanor.py3dtools.drill;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import drasanor.py3dtools.utils.FloatPoint;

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
		// Both files must read back as the test drill, so any change to the written format also
		// needs the shipped copy rewritten by TestDrills.main.
		for (int f = 0; f < files.length; f++) {
			Drill drill = new Drill();
			drill.readData(files[f]);
			TestDrills.assertIsTestDrill(drill);
			// build() never sets fixedTempo, so 120 is the value a built drill carries through
			// writing and reading.
			assertEquals(120, drill.fixedTempo);
		}
	}

	@Test
	public void readingDropsCastMembersThatAreOnNoPage() throws IOException {
		Drill written = TestDrills.build();
		// Member 99 is in the cast but on no page, so after reading the cast is back to 6.
		written.getCastList().addCastItem(new CastMember((short) 99, "Z9", "Nobody"));

		Drill drill = readBack(written, "extra.3dj");
		assertEquals(6, drill.getCastList().size());
		assertEquals(null, drill.findCastMember((short) 99));
	}

	@Test
	public void curvedArrowWithoutItsMidpointAndAccentedTextReadBack() throws IOException {
		Drill written = TestDrills.build();
		((TextProp) written.propListAt(1).propAt(0)).setText("Caf\u00e9 front");
		ArrowProp arrow = new ArrowProp(written);
		arrow.location[0] = new FloatPoint(0, 0);
		// location[1], the midpoint slot, is left unset; only the two ends are given.
		arrow.setArrowType(ArrowProp.CURVED_ARROW, null);
		arrow.location[2] = new FloatPoint(4, 0);
		written.pageAt(2).getPropList().addProp(arrow);

		Drill drill = readBack(written, "props.3dj");
		assertEquals("Caf\u00e9 front", ((TextProp) drill.propListAt(1).propAt(0)).getText());
		assertEquals(4f, ((ArrowProp) drill.propListAt(2).propAt(0)).location[2].x, 0f);
		// Page 3 got no props, so its list must stay empty.
		assertEquals(0, drill.propListAt(3).size());
	}

	@Test
	public void imagePropKeepsItsImageWhenAnEarlierImageIsUnused() throws IOException {
		Drill written = TestDrills.build();
		Frame frame = new Frame();
		// An image that no prop uses comes first, so the used image's index may move when the file
		// is read; the test therefore looks up the path by the index read back, not the index
		// written.
		written.addPropImage("unused.gif", frame);
		ImageProp image = new ImageProp(written);
		image.imageIndex = (short) written.addPropImage("used.gif", frame);
		frame.dispose();
		image.location[0] = new FloatPoint(0, 0);
		image.location[1] = new FloatPoint(4, 4);
		written.pageAt(2).getPropList().addProp(image);

		Drill drill = readBack(written, "images.3dj");
		int index = ((ImageProp) drill.propListAt(2).propAt(0)).imageIndex;
		assertEquals("used.gif", drill.getPropImageList().getImageFilePaths()[index]);
	}

	/** The drill as written to a file of this name in the temporary folder and read back. */
	Drill readBack(Drill written, String name) throws IOException {
		String path = new File(tmp.getRoot(), name).getPath();
		TestDrills.write(written, path);
		Drill drill = new Drill();
		drill.readData(path);
		return drill;
	}

	@Test(expected = IOException.class)
	public void fileThatIsNotADrillIsRefused() throws IOException {
		File file = tmp.newFile("not.3dj");
		// These bytes begin like a zip archive but are no drill, so readData must throw.
		java.nio.file.Files.write(file.toPath(), "PK not a drill".getBytes());
		new Drill().readData(file.getPath());
	}
}
