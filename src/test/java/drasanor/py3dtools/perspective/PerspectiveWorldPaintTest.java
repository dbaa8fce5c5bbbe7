package drasanor.py3dtools.perspective;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;

import org.junit.Test;

import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.TestDrills;
import drasanor.py3dtools.grid.GridMetrics;

/** The 3D view draws the test drill's field and performers (the test drill: see TestDrills). */
public class PerspectiveWorldPaintTest {
	/**
	 * These are compared against the low 24 bits only.
	 */
	static final int FIELD = 0x00ff00, BACKGROUND = 0xffffff;
	static final int RED = 0, BLUE = 1, PURPLE = 2;

	@Test
	public void fieldFillsTheLowerFrameAndPerformersStandWhereTheCameraSeesThem() throws IOException {
		Drill drill = new Drill();
		drill.readData(TestDrills.TEST_3DJ);
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		worldDrawingOn(image, drill).update(0, 0);

		for (int x = 0; x < 640; x++) {
			// getRGB includes an alpha byte, which the mask drops.
			assertEquals(BACKGROUND, image.getRGB(x, 10) & 0xffffff);
			// The lower quarter, rows 360 to 479, must be all field.
			for (int y = 360; y < 480; y++)
				assertEquals(FIELD, image.getRGB(x, y) & 0xffffff);
		}

		// Page 0: performers 1-6 stand in one row from left to right, three red, two blue, one purple.
		long[] sumX = new long[3];
		int[] count = new int[3];
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++) {
				int colour = colour(image.getRGB(x, y));
				if (colour >= 0) {
					sumX[colour] += x;
					count[colour]++;
				}
			}
		for (int c = 0; c < 3; c++)
			assertTrue("performer colour " + c + " is drawn", count[c] > 10);
		// Means use integer division. Red stands at mean x -6, blue at 4 and purple at 10 yards,
		// so the means must increase left to right.
		assertTrue(sumX[RED] / count[RED] < sumX[BLUE] / count[BLUE]);
		assertTrue(sumX[BLUE] / count[BLUE] < sumX[PURPLE] / count[PURPLE]);
		assertTrue(Math.abs(sumX[BLUE] / count[BLUE] - 320) < 40);
	}

	@Test
	public void centreModeTurnsTheViewToTheSpotlitPerformer() throws IOException {
		Drill drill = new Drill();
		drill.readData(TestDrills.TEST_3DJ);
		BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		PerspectiveWorld world = worldDrawingOn(image, drill);
		// Performer 6, the purple one, stands right of the centre on page 0.
		drill.spotlightPerformer((short) 6, 0);
		// In centre mode the view turns so that performer 6, at x = 10 on page 0, lands near
		// column 320.
		world.setHighlightedPerformerManaged(PerspectiveWorld.HIGHLIGHT_CENTER_PERFORMER);
		world.update(0, 0);

		long sumX = 0;
		int count = 0;
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++) {
				if (colour(image.getRGB(x, y)) == PURPLE) {
					sumX += x;
					count++;
				}
			}
		assertTrue("the purple performer is drawn", count > 10);
		assertTrue(Math.abs(sumX / count - 320) < 40);
	}

	/**
	 * The test drill's 3D view, drawing on the image, seen from in front of the field, tilted 60
	 * degrees from overhead: the far sideline is near the top.
	 */
	static PerspectiveWorld worldDrawingOn(final BufferedImage image, Drill drill) {
		PerspectiveWorld world = new PerspectiveWorld() {
			// The world draws each frame on its own graphics: here, the image's.
			public Graphics getGraphics() {
				return image.getGraphics();
			}
		};
		world.useOldMethod = true;
		world.setSize(640, 480);
		// The sizes match the image, so the whole frame is drawn on it.
		world.createPerspectiveFieldGridPanel(drill, new GridMetrics(), 480, 640);
		world.moveCameraTo(0, 60, -3, 0);
		return world;
	}

	/** RED, BLUE or PURPLE for a performer's pixel, else -1. */
	static int colour(int rgb) {
		int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
		// Green above 40 rules out the field and the white background first. Purple needs both red
		// and blue, so it is tested before red and blue.
		return (g > 40) ? -1 : (r > 60 && b > 60) ? PURPLE : (r > 100 && b < 40) ? RED : (b > 100 && r < 40) ? BLUE : -1;
	}
}
