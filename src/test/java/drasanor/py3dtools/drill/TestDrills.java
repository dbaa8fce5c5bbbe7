/*
 * Builds the small test drill, writes it with Drill.writeData, and checks that a drill read back
 * holds the same pages, performers, colours, cast and props. location and color give each
 * performer's expected spot and colour, and other tests use them to predict where a view paints
 * someone. main rewrites the shipped TEST_3DJ from build().
 */
package drasanor.py3dtools.drill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.ProgressMonitor;

import drasanor.py3dtools.grid.GridModel;
import drasanor.py3dtools.utils.FloatPoint;

/**
 * The small test drill: a football-field grid, 4 pages (counts), 6 performers, a cast of 6, one
 * colour added to the default table, and a text prop and an arrow prop on page 1.
 *
 * A copy written by Drill.writeData is shipped as test data for the other 3D tests and tries:
 * src/test/resources/drill/test.3dj, and the package src/test/resources/drill/test.3dz (test.3dj
 * plus notes.txt). Running main() writes test.3dj again.
 */
public class TestDrills {
	/**
	 * These paths are relative to the working directory, so the tests must run from the project
	 * root.
	 */
	public static final String TEST_3DJ = "src/test/resources/drill/test.3dj";
	public static final String TEST_3DZ = "src/test/resources/drill/test.3dz";

	public static final Color PURPLE = new Color(128, 0, 128);

	static final String[] NAMES = {"Ann Smith", "Bob Jones", "Cid Brown", "Dee White", "Eve Green", "Fay Black"};

	/** Where performer i (0-5) stands on page p (0-3), in yards from the field's centre. */
	public static FloatPoint location(int p, int i) {
		// Performers stand 4 yards apart: i = 0 at x = -10, i = 5 at x = 10.
		float x = -10 + 4 * i;
		if (p == 0)
			return new FloatPoint(x, 0);
		if (p == 1)
			return new FloatPoint(x, -4);
		// On pages 2 and 3 the row shifts right half a yard and forms a wedge: i = 0 gives y =
		// -5.5, while i = 2 and i = 3 give -7.5.
		return new FloatPoint(x + 0.5f, -8 + Math.abs(i - 2.5f));
	}

	/** The colour of performer i (0-5). */
	public static Color color(int i) {
		// Performers 0-2 are red, 3-4 blue and 5 purple; the colour indices that build() sets must
		// resolve to these.
		return (i == 5) ? PURPLE : (i < 3) ? Color.red : Color.blue;
	}

	public static GridModel fieldGrid() {
		GridModel grid = new GridModel();
		grid.addElement("GRID 8 5 8 5 1 1 200 200 200");
		grid.addElement("BORD -50 -26.67 50 26.67 0 128 0");
		grid.addElement("UNIT 0 0");
		grid.addElement("MAJC 255 255 255");
		// This adds eleven lines, one every 10 yards from -50 to 50.
		for (int yard = -50; yard <= 50; yard += 10)
			grid.addElement("VTMJ " + yard + " 1");
		grid.addElement("HZHS -8.89");
		grid.addElement("HZHS 8.89");
		return grid;
	}

	public static Drill build() {
		Drill drill = new Drill();
		// Makes the 4 pages that the loop below fills.
		drill.reset(4, fieldGrid());
		drill.setDrillTitle("Test Drill");
		// Purple's index in the drill's colour table; the class comment counts it as the one
		// colour added.
		byte purple = drill.getColorIndex(PURPLE);

		for (int p = 0; p < 4; p++)
			for (int i = 0; i < 6; i++) {
				Performer performer = new Performer();
				performer.setPerformerID(null, (short) (i + 1));
				performer.setShapeIDandRank(null, (short) 1, (short) (i + 1));
				performer.symbol = (i < 3) ? 'X' : 'O';
				// Indices 1 and 2 must resolve to Color.red and Color.blue, because
				// assertIsTestDrill compares page colours with color(i).
				performer.colorIndex = (i == 5) ? purple : (byte) ((i < 3) ? 1 : 2);
				performer.setPace(Performer.PACE_ONE_PER_BEAT);
				performer.location = location(p, i);
				// Each page gets new performers: IDs 1-6 on every page, all in shape 1 with rank
				// i+1.
				drill.addPerformer(p, performer);
			}

		for (int i = 0; i < 6; i++)
			drill.getCastList().addCastItem(new CastMember((short) (i + 1), "T" + (i + 1), NAMES[i]));

		TextProp text = new TextProp(drill);
		text.location[0] = new FloatPoint(-20, 10);
		text.location[1] = new FloatPoint(0, 16);
		text.setText("Company front");
		drill.pageAt(1).getPropList().addProp(text);

		ArrowProp arrow = new ArrowProp(drill);
		// The arrow runs from performer 1's page-1 spot, location(1, 0), to its page-2 spot,
		// location(2, 0) = (-9.5, -5.5).
		arrow.location[0] = new FloatPoint(-10, -4);
		arrow.location[2] = new FloatPoint(-9.5f, -5.5f);
		drill.pageAt(1).getPropList().addProp(arrow);
		return drill;
	}

	public static void write(Drill drill, String path) throws IOException {
		DataOutputStream stream = new DataOutputStream(new FileOutputStream(path));
		drill.writeData(stream, new ProgressMonitor(null, "", "", 0, 4));
		stream.close();
	}

	/** Fails unless the drill read back holds what build() put in. */
	public static void assertIsTestDrill(Drill drill) {
		assertEquals("Test Drill", drill.getDrillTitle());
		assertEquals(4, drill.numPages());
		for (int p = 0; p < 4; p++) {
			DrillPage page = drill.pageAt(p);
			assertEquals(6, page.size());
			for (int i = 0; i < 6; i++) {
				Performer performer = page.searchByPerformerID(i + 1);
				assertNotNull(performer);
				// Positions must match exactly, since no delta is allowed.
				assertEquals(location(p, i).x, performer.location.x, 0f);
				assertEquals(location(p, i).y, performer.location.y, 0f);
				assertEquals((i < 3) ? 'X' : 'O', performer.symbol);
				assertEquals(i + 1, performer.getShapeRank());
				assertEquals(Performer.PACE_ONE_PER_BEAT, performer.getPace());
				assertEquals(color(i), page.getPerformerColor(performer));
			}
		}

		CastList cast = drill.getCastList();
		assertEquals(6, cast.size());
		for (int i = 0; i < 6; i++) {
			CastMember member = cast.searchByPerformerID((short) (i + 1));
			assertEquals(NAMES[i], member.getName());
			assertEquals("T" + (i + 1), member.getLabel());
		}

		PagePropList props = drill.propListAt(1);
		// The text prop must come before the arrow, in the order build() added them.
		assertEquals(2, props.size());
		assertEquals("Company front", ((TextProp) props.propAt(0)).getText());
		assertEquals(-9.5f, ((ArrowProp) props.propAt(1)).location[2].x, 0f);
		assertEquals(0, drill.propListAt(0).size());
	}

	public static void main(String[] args) throws IOException {
		// Creates the drill folder if needed before writing.
		new File(TEST_3DJ).getParentFile().mkdirs();
		write(build(), TEST_3DJ);
	}
}
