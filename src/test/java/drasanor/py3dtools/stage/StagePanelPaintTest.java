package drasanor.py3dtools.stage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.TestDrills;
import drasanor.py3dtools.grid.GridMetrics;

/**
 * StagePanel paints a page of the test drill (src/test/resources/drill/test.3dj, see TestDrills)
 * with the performers where their coordinates say.
 */
public class StagePanelPaintTest {
	/**
	 * The same RGB as the last three numbers of fieldGrid()'s BORD line.
	 */
	private static final Color FIELD = new Color(0, 128, 0);

	@Test
	public void pagePaintsPerformersAtTheirCoordinates() throws Exception {
		final Drill drill = new Drill();
		drill.readData(TestDrills.TEST_3DJ);
		final GridMetrics metrics = new GridMetrics();
		BufferedImage image = paintPage2(drill, metrics, null);

		for (int i = 0; i < 6; i++) {
			Point point = metrics.worldToScreen(TestDrills.location(2, i));
			// Colours must match exactly within the 13x13 box around the projected spot.
			assertTrue("performer " + (i + 1) + " at " + point, count(image, point, TestDrills.color(i)) > 0);
		}
		// On page 2 nobody stands on page 0's spot on the centre line.
		Point empty = metrics.worldToScreen(TestDrills.location(0, 0));
		assertEquals(0, count(image, empty, Color.red));
		assertTrue(count(image, empty, FIELD) > 0);
	}

	@Test
	public void spotlitPerformerPaintsWhileNoSecondaryPageIsSet() throws Exception {
		final Drill drill = new Drill();
		drill.readData(TestDrills.TEST_3DJ);
		final GridMetrics metrics = new GridMetrics();
		BufferedImage image = paintPage2(drill, metrics, new Runnable() {
			public void run() {
				// Performer 6 is spotlit; the secondary anchor stays at its default, -1.
				drill.spotlightPerformer((short) 6, 0);
			}
		});
		// The spotlit performer is painted orange at its page-2 spot.
		assertTrue(count(image, metrics.worldToScreen(TestDrills.location(2, 5)), Color.orange) > 0);
	}

	/** Paints page 2 of the drill at 800x400 on the event thread, after the optional set-up step. */
	private static BufferedImage paintPage2(Drill drill, GridMetrics metrics, final Runnable setUp) throws Exception {
		// The metrics size must equal the image size, or worldToScreen points fall outside it.
		metrics.setSize(800, 400);
		final StagePanel panel = new StagePanel(metrics, drill);
		panel.setModel(drill.getGridModel());
		panel.setPreferredSize(new Dimension(800, 400));
		// Displayable, so that it can make its offscreen images, but not shown.
		JFrame frame = new JFrame();
		frame.getContentPane().add(panel);
		frame.pack();

		final BufferedImage image = new BufferedImage(800, 400, BufferedImage.TYPE_INT_RGB);
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// Set-up runs on the event thread before the anchors move, so the spotlight is
					// in place when painting.
					if (setUp != null)
						setUp.run();
					// Page 2 becomes the main anchor, with -1, no secondary page, as the secondary
					// one.
					panel.processAnchorsMoved(2, -1, 0);
					panel.paint(image.getGraphics());
				}
			});
		}
		finally {
			// The frame is released even if painting throws.
			frame.dispose();
		}
		return image;
	}

	private static int count(BufferedImage image, Point pt, Color color) {
		int n = 0;
		// This scans a 13x13 box. The bounds check lets spots near an edge count without throwing.
		for (int x = pt.x - 6; x <= pt.x + 6; x++)
			for (int y = pt.y - 6; y <= pt.y + 6; y++)
				if (x >= 0 && y >= 0 && x < image.getWidth() && y < image.getHeight()
						&& image.getRGB(x, y) == color.getRGB())
					n++;
		return n;
	}
}
