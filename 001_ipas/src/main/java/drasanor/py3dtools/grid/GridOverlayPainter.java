/*
 * Draws a grid with an overlay of labelled divider lines, and is itself the list of GridDivider
 * entries it paints. setModel reads a GridModel line by line. It passes grid and border settings
 * to the shared GridMetrics and an owned GridPainter, and rebuilds the dividers from VT and HZ
 * lines. recalcScreenPoints turns the yard-based borders and marker offsets into pixels and has
 * each divider do the same, so it must run after the metrics change. paint draws the grid first
 * and the dividers over it, while toPerspectiveObjects and createMarkerText3d build 3D objects
 * from the same state.
 */
package drasanor.py3dtools.grid;

import com.pelnerel.jazz3d3.Object3d;
import com.pelnerel.jazz3d3.RenderSolid;
import com.pelnerel.jazz3d3.primitive.Font3d;
import com.pelnerel.jazz3d3.primitive.Text3d;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.File;
import java.util.Vector;

public class GridOverlayPainter extends java.util.Vector
{
	/**
	 * Built on the same GridMetrics passed to this class, so size and offset changes made through
	 * either one reach both.
	 */
	private GridPainter gridPainter;
	private GridMetrics gridMetrics = null;

	/** The font file used to draw the marker text.  Default is "lib/fonts/Arial.f3d". */
	public static String MARKER_FONT_PATH = "lib/fonts/Arial.f3d";

	private Color markerColor = Color.black;
	private float markerSize = 2.0f;
	/**
	 * Border edges in yards relative to the grid origin, read from a BORD line; the pixel fields
	 * below are derived from them in recalcScreenPoints.
	 */
	float lftBorderYds = 0.0f;
	float topBorderYds = 0.0f;
	float botBorderYds = 0.0f;
	float rhtBorderYds = 0.0f;
	int xMarkerOffsetPix = 0;
	int yMarkerOffsetPix = 0;
	int lftBorderPix = 0;
	int topBorderPix = 0;
	int botBorderPix = 0;
	int rhtBorderPix = 0;
	float xMarkerOffset = 0.0f;
	float yMarkerOffset = 0.0f;
	int measure = 0; // 0 - dX, 1 - X

	private int overlayThickness = 1;

	/**
	 * Divisor for toPerspectiveWorld; it stays 0 until a BORD line is read, then holds
	 * maxBorderYds().
	 */
	private float worldScale = 0;
	private Font3d markerFont = null;
	private RenderSolid markerRenderer = new RenderSolid();

	public GridOverlayPainter(GridMetrics gridMetrics)
	{
		this.gridMetrics = gridMetrics;
		gridPainter = new GridPainter(gridMetrics);
	}

	/**
	 * Takes the largest of |left|, right, |top| and bottom, with a floor of 1: borders -30, -20,
	 * 40, 20 give 40, and all-zero borders give 1.
	 */
	private float maxBorderYds()
	{
		float test = Math.abs(lftBorderYds);
		if (test < rhtBorderYds) test = rhtBorderYds;
		if (test < Math.abs(topBorderYds)) test = Math.abs(topBorderYds);
		if (test < botBorderYds) test = botBorderYds;

		return Math.max(test, 1); // avoid zero since it is used as a divisor
	}
	/**
	 * With worldScale 40, a value of 20 becomes 0.5.
	 */
	public float toPerspectiveWorld(float xy)
	{
		return xy / worldScale;
	}
	public GridMetrics getGridMetrics()
	{
		return gridMetrics;
	}
	public int getGridStyle()
	{
		return gridPainter.getGridStyle();
	}
	public float getBottomBorderYds()
	{
		return botBorderYds;
	}
	public Color getMarkerColor()
	{
		return markerColor;
	}
	public void setGridOverlayThickness(int thickness)
	{
		overlayThickness = thickness;
	}
	public void setGridThickness(int thickness)
	{
		gridPainter.setThickness(thickness);
	}
	public void setThickness(int overlayThickness, int gridThickness)
	{
		setGridOverlayThickness(overlayThickness);
		setGridThickness(gridThickness);
	}
	public void clearFloorCover()
	{
		gridPainter.clearFloorCover();
	}
	/**
	 * Fits the image to the border rectangle in pixels, so setModel should already have set the
	 * borders; width is right pixels minus left pixels.
	 */
	public void setFloorCover(Image image, MediaTracker tracker)
	{
		gridPainter.setFloorCover(image, tracker, lftBorderPix, topBorderPix, rhtBorderPix - lftBorderPix, botBorderPix - topBorderPix);
	}
	public void setFloorCoverLocation()
	{
		gridPainter.setFloorCoverLocation(lftBorderPix, topBorderPix, rhtBorderPix - lftBorderPix, botBorderPix - topBorderPix);
	}
	public GridDivider dividerAt(int index)
	{
		return (GridDivider)elementAt(index);
	}
	public GridDivider addDivider(GridDivider gridDivider)
	{
		addElement(gridDivider);
		return gridDivider;
	}
	/**
	 * Rebuilds the dividers from scratch on each call. Colors and the UNIT measure are picked up
	 * as the lines pass, so a MAJC, MINC, HASH or UNIT line affects only the divider lines after
	 * it. Earlier dividers use black, and measure keeps whatever value it had before.
	 */
	public void setModel(GridModel gridModel)
	{
		gridPainter.setModel(gridModel);

		Color majorColor = Color.black;
		Color minorColor = Color.black;
		Color hashColor = Color.black;
		float yard = 0;
		int orient = GridDivider.VERTICAL;

		removeAllElements();
		for (int i = 0; i < gridModel.size(); i++)
		{
			String s = (String)gridModel.elementAt(i);
			if (s.startsWith("GRID"))
			{
				gridMetrics.setStepSize(GridModel.extractInt(s, 1), GridModel.extractInt(s, 2), GridModel.extractInt(s, 3), GridModel.extractInt(s, 4));
				gridPainter.setGridStyle(GridModel.extractInt(s, 5));
				gridMetrics.setGridResolution(GridModel.extractInt(s, 6));
				gridPainter.setGridColor(GridModel.extractColor(s, 7));
			}

			if (s.startsWith("BORD"))
			{
				lftBorderYds = GridModel.extractFloat(s, 1);
				topBorderYds = GridModel.extractFloat(s, 2);
				rhtBorderYds = GridModel.extractFloat(s, 3);
				botBorderYds = GridModel.extractFloat(s, 4);

				worldScale = maxBorderYds(); // establish this for translating perspective mode pixel locations to world locations.
				sizeMetricsToFitGridModel(2.0f);
				gridPainter.center(lftBorderYds, topBorderYds, rhtBorderYds, botBorderYds);
				gridPainter.setBackColor(GridModel.extractColor(s, 5));
			}

			if (s.startsWith("UNIT"))
				measure = GridModel.extractInt(s, 2);

			if (s.startsWith("MAJC")) majorColor = GridModel.extractColor(s, 1);

			if (s.startsWith("MINC")) minorColor = GridModel.extractColor(s, 1);

			if (s.startsWith("HASH")) hashColor = GridModel.extractColor(s, 1);

			if (s.startsWith("MARK"))
			{
				xMarkerOffset = GridModel.extractFloat(s, 1);
				yMarkerOffset = GridModel.extractFloat(s, 2);
				markerSize = GridModel.extractFloat(s, 3);
				markerColor = GridModel.extractColor(s, 4);
			}

			if ((s.startsWith("VT") | s.startsWith("HZ")))
			{
				yard = GridModel.extractFloat(s, 1);
				if (s.startsWith("VT")) orient = GridDivider.VERTICAL;
				if (s.startsWith("HZ")) orient = GridDivider.HORIZONTAL;

				if ((s.startsWith("VTMJ") | s.startsWith("HZMJ")))
				{
					// A second word starting with "0" hides the label; any other value keeps it
					// visible.
					boolean invisible = GridModel.extractWord(s, 2).startsWith("0");
					String str;
					if (measure == 0) // measure from the borders
					{
						float yPos = GridModel.extractFloat(s, 1);
						// Counts from the left border: a left border of -50 and a position of -30
						// give "20.0", shown as "20".
						if (orient == GridDivider.VERTICAL) str = Float.toString(Math.abs(lftBorderYds) - Math.abs(yPos));
						else
						{
							// Horizontal dividers at negative y count from the top border, and all
							// others count from the bottom border.
							if (yPos < 0) str = Float.toString(Math.abs(topBorderYds) - Math.abs(yPos));
							else str = Float.toString(Math.abs(botBorderYds) - Math.abs(yPos));
						}
					}
					else
						str = Float.toString(Math.abs(GridModel.extractFloat(s, 1)));

					// strip trailing '.0's for cleaner display
					if (str.endsWith(".0")) str = str.substring(0, str.length() - 2);

					addElement(new GridDivider(this, orient, GridDivider.MAJOR, majorColor, yard, str, !invisible));
				}

				if ((s.startsWith("VTMN") | s.startsWith("HZMN"))) addElement(new GridDivider(this, orient, GridDivider.MINOR, minorColor, yard));

				if ((s.startsWith("VTHS") | s.startsWith("HZHS"))) addElement(new GridDivider(this, orient, GridDivider.HASH, hashColor, yard));
			}
		}

		// Runs after the loop so that dividers added after the last BORD line also get screen
		// points.
		recalcScreenPoints();

		updateFloorCoverLocation();
	}
	private void applyGridFont(Graphics g)
	{
		g.setFont(gridMetrics.adjustFontSize(g, new Font("Dialog", Font.BOLD, 12), markerSize));
	}
	public void paintGrid(Graphics g)
	{
		gridPainter.paint(g);
	}
	public void paintGridOverlay(Graphics g)
	{
		applyGridFont(g);
		// Each pass paints every divider shifted by one more pixel of offset; a thickness of 0
		// draws no overlay and only sets the font.
		if (overlayThickness != 0)
			for (int offset = 0; offset < overlayThickness; offset++)
				for (int i = 0; i < size(); i++) dividerAt(i).paint(g, offset);
	}
	public void paint(Graphics g)
	{
		paintGrid(g);
		paintGridOverlay(g);
	}
	public void recalcScreenPoints()
	{
		// Offsets are distances, so no origin is added to them; borders are positions, so -10
		// yards at 5 pixels per yard with origin 300 becomes 250.
		xMarkerOffsetPix = Math.round(xMarkerOffset * gridMetrics.xPixelsPerYard);
		yMarkerOffsetPix = Math.round(yMarkerOffset * gridMetrics.yPixelsPerYard);

		lftBorderPix = Math.round(lftBorderYds * gridMetrics.xPixelsPerYard) + gridMetrics.xOriginPixels;
		rhtBorderPix = Math.round(rhtBorderYds * gridMetrics.xPixelsPerYard) + gridMetrics.xOriginPixels;
		topBorderPix = Math.round(topBorderYds * gridMetrics.yPixelsPerYard) + gridMetrics.yOriginPixels;
		botBorderPix = Math.round(botBorderYds * gridMetrics.yPixelsPerYard) + gridMetrics.yOriginPixels;

		int len = size();
		for (int i = 0; i < len; i++) dividerAt(i).recalcScreenPoint(gridMetrics);
	}
	public void sizeMetricsToFitGridModel(float inset)
	{
		gridMetrics.sizeToFit(lftBorderYds, topBorderYds, rhtBorderYds, botBorderYds, inset);
		recalcScreenPoints();
	}
	public void sizeMetricsToFitLargestGrid(float inset)
	{
		float hMin = Float.MAX_VALUE;
		float vMin = Float.MAX_VALUE;
		float hMax = -Float.MAX_VALUE;
		float vMax = -Float.MAX_VALUE;

		for (int i = 0; i < size(); i++)
		{
			GridDivider gridDivider = dividerAt(i);
			float yard = gridDivider.getYard();

			// Only major and minor dividers count, so hash dividers never widen the bounds.
			// Horizontal dividers give the vertical range and the others give the horizontal
			// range; with no such dividers, the bounds stay at ±Float.MAX_VALUE.
			if (gridDivider.isType(GridDivider.MAJOR) | gridDivider.isType(GridDivider.MINOR))
				if (gridDivider.isHorizontal())
				{
					if (vMin > yard) vMin = yard;
					if (vMax < yard) vMax = yard;
				}
			if (gridDivider.isType(GridDivider.MAJOR) | gridDivider.isType(GridDivider.MINOR))
				if (!gridDivider.isHorizontal())
				{
					if (hMin > yard) hMin = yard;
					if (hMax < yard) hMax = yard;
				}
		}
		gridMetrics.sizeToFit(hMin, vMin, hMax, vMax, inset);
		// Each value is truncated to int before the integer division: hMin -30 and hMax 50 give
		// (30-50)/-2 = 10, and vMin -20 and vMax 40 give -10.
		gridMetrics.setXYoffset(new Float(Math.abs(hMin) - Math.abs(hMax)).intValue() / -2, new Float(Math.abs(vMin) - Math.abs(vMax)).intValue() / 2);
		recalcScreenPoints();
	}
	public Object3d[] toPerspectiveObjects()
	{
		// Flattens the objects of every divider into one array, kept in divider order.
		Vector list = new Vector(); // Vector<Object3d>

		int len = size();
		for (int i = 0; i < len; i++)
		{
			GridDivider divider = dividerAt(i);
			Object3d[] objects = divider.toPerspectiveObjects();
			for (int j = 0; j < objects.length; j++) list.add(objects[j]);
		}
		Object3d[] objects = new Object3d[list.size()];
		list.copyInto(objects);
		return objects;
	}
	public Text3d createMarkerText3d(String text, float x, float y)
	{
		// The font is loaded once and then reused. If the file is missing, nothing is cached and
		// null is returned, so each later call checks the file again.
		if (markerFont == null)
		{
			if (!(new File(MARKER_FONT_PATH).exists())) return null;

			markerFont = new Font3d(MARKER_FONT_PATH);
		}
		Text3d text3d = new Text3d(text, markerFont, .06, .06, .0001, x, y, 0.0);
		// All marker texts share one RenderSolid and take the marker color as it stands at call
		// time.
		text3d.setRenderer(markerRenderer);
		text3d.setColour(markerColor.getRed(), markerColor.getGreen(), markerColor.getBlue());

		return text3d;
	}

	/**
	 * Moves and sizes the floor cover to the current border pixel locations.
	 */
	private void updateFloorCoverLocation()
	{
		gridPainter.setFloorCoverLocation(lftBorderPix, topBorderPix, rhtBorderPix - lftBorderPix, botBorderPix - topBorderPix);
	}
}
