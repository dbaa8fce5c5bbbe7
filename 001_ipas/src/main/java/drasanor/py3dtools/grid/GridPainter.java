package drasanor.py3dtools.grid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.util.Vector;

/**
 * Fills the grid area with the back color, draws the optional floor cover over it, then draws
 * lined or dotted grid lines working outward from the origin.
 */
public class GridPainter
{
	public static int DOTTED_GRID = 0;
	public static int LINED_GRID = 1;

	private GridMetrics gridMetrics;
	private int gridStyle = LINED_GRID;
	private Color gridColor = Color.lightGray;
	private Color backColor = Color.white;
	private boolean quadLinesVisible = false;
	private Vector listeners = new Vector(); // Vector<GridPainterListener>

	/** The number of pixels thick each of the grid lines should be.  Default is 1. */
	private int thickness = 1;

	/** If a floor cover picture has been set then this is its Image.  Null is the default value. */
	private Image floorCoverImage = null;

	/** If a floor cover picture has been set then this is its scaled Image.  Null is the default value. */
	private Image scaledFloorCover = null;

	/** The location at which the floor cover picture, if any, is drawn.  (0,0) is the default value. */
	private Point floorCoverLocation = new Point();

	/**
	* The size the floor cover picture, if any, was last scaled to.
	* <p> (0,0) is the default value.
	*/
	private Point floorCoverSize = new Point();

	private MediaTracker tracker = null;

	public GridPainter(GridMetrics gridMetrics)
	{
		this.gridMetrics = gridMetrics;
	}
	public void setModel(GridModel model)
	{
		gridMetrics.setModel(model);
	}
	public void setQuadLinesVisible(boolean b)
	{
		quadLinesVisible = b;
		dispatchGridPainterChanged();
	}
	public void setThickness(int thickness)
	{
		this.thickness = thickness;
	}

	/**
	 * Removes the floor cover picture, if any, currently in use.
	 */
	public void clearFloorCover()
	{
		if (scaledFloorCover != null) scaledFloorCover.flush();
		scaledFloorCover = null;

		if (floorCoverImage != null) floorCoverImage.flush();
		floorCoverImage = null;

		dispatchGridPainterChanged();
	}

	/**
	* Fills the floor cover with the image specified using the tracker if the image is properly loaded.
	* <p> If the image is loaded then it is placed at x and y and scaled with getScaledInstance() to the width and height given.
	* <p> If the image fails to load then any old floor cover will be cleared and none will be painted.
	* @param image The image to use as the floor cover.
	* @param tracker The MediaTracker with which to load the image.
	* @param x The x location to draw the floor cover image at.
	* @param y The y location to draw the floor cover image at.
	* @param width The width to scale the floor cover image to.
	* @param height The height to scale the floor cover image to.
	* @return Whether or not the image has been properly loaded.
	*/
	public boolean setFloorCover(Image image, MediaTracker tracker, int x, int y, int width, int height)
	{
		// The tracker is kept because setFloorCoverLocation uses it later to wait for rescaled
		// images.
		this.tracker = tracker;

		if (scaledFloorCover != null) scaledFloorCover.flush();

		if (floorCoverImage != null) floorCoverImage.flush();
		floorCoverImage = image;
		// Clearing the scaled image forces setFloorCoverLocation to rescale even when the size has
		// not changed.
		scaledFloorCover = null;

		// Waits until the image has loaded, so this blocks the calling thread. The image is
		// removed from the tracker afterwards so it does not keep the image.
		tracker.addImage(floorCoverImage, 0);
		boolean failedToLoad = false;
		try
		{
			tracker.waitForID(0);
			if (tracker.isErrorID(0)) failedToLoad = true;
		}
		catch (Exception e)
		{
			failedToLoad = true;
		}
		tracker.removeImage(floorCoverImage);

		if (failedToLoad)
		{
			floorCoverImage.flush();
			floorCoverImage = null;
		}
		else setFloorCoverLocation(x, y, width, height); // indirectly sets the scaledFloorCover image

		return floorCoverImage != null;
	}

	/**
	* Sets the location and size of the floor cover, if one has been specified previously with setFloorCover().
	* <p> The floor cover image is only rescaled when the width or height differs from the last scaled size or no scaled image exists;
	* otherwise only the location changes.  Calls with a width or height of zero are ignored.
	* @param x The x location to draw the floor cover image at.
	* @param y The y location to draw the floor cover image at.
	* @param width The width to scale the floor cover image to.
	* @param height The height to scale the floor cover image to.
	*/
	public void setFloorCoverLocation(int x, int y, int width, int height)
	{
		if (floorCoverImage == null) return;
		if ((width == 0) | (height == 0)) return; // non-sensical sizes

		// A failed scale still records the size, so a later call with the same size tries again
		// only because scaledFloorCover is null.
		if ((width != floorCoverSize.x) | (height != floorCoverSize.y) | (scaledFloorCover == null))
		{
			if (scaledFloorCover != null) scaledFloorCover.flush();

			scaledFloorCover = floorCoverImage.getScaledInstance(width, height, java.awt.Image.SCALE_FAST);

			tracker.addImage(scaledFloorCover, 1);
			boolean failedToLoad = false;
			try
			{
				tracker.waitForID(1);
				failedToLoad = tracker.isErrorID(1);
			}
			catch (Exception e)
			{
				failedToLoad = true;
			}
			tracker.removeImage(scaledFloorCover);

			if (failedToLoad)
			{
				scaledFloorCover.flush();
				scaledFloorCover = null;
			}

			floorCoverSize.x = width;
			floorCoverSize.y = height;
		}

		floorCoverLocation.x = x;
		floorCoverLocation.y = y;
	}
	/**
	 * Draws only when both end points fall inside 0..size on each axis; any line touching outside
	 * is skipped completely, not clipped.
	 */
	private boolean drawLineIfVisible(Graphics g, int x1, int y1, int x2, int y2)
	{
		if (x1 < 0 | x2 < 0 | y1 < 0 | y2 < 0) return false;

		int xMax = gridMetrics.getSize().width;
		if (x1 > xMax | x2 > xMax) return false;

		int yMax = gridMetrics.getSize().height;
		if (y1 > yMax | y2 > yMax) return false;

		g.drawLine(x1, y1, x2, y2);

		return true;
	}
	private boolean addDotIfVisible(int yPos, Vector dotList)
	{
		if ((yPos < 0) | (yPos > gridMetrics.getSize().height)) return false;

		dotList.add(new Integer(yPos));

		return true;
	}
	/**
	 * Collects dot rows outward from the y origin in both directions at once. The loop stops at
	 * the first step where neither row is visible, once something has been drawn. If the origin is
	 * far off screen, nothing is ever drawn and the loop does not end.
	 */
	private int[] computeDotYCoords()
	{
		Vector dotList = new Vector();

		int index = 0;
		boolean good1, good2;
		boolean nothingDrawnYet = true, somethingDrawn = false;
		while (somethingDrawn | nothingDrawnYet)
		{
			// Rounding is applied to each multiple, not to the step, so fractional spacing does
			// not build up; with 12.5 pixels per line the rows fall at 0, 13, 25 and 38.
			int yOff = Math.round(index++ * gridMetrics.yPixelsPerGridLine);
			good1 = addDotIfVisible(gridMetrics.yOriginPixels + gridMetrics.yGridLineOffset + yOff, dotList);
			good2 = addDotIfVisible(gridMetrics.yOriginPixels + gridMetrics.yGridLineOffset - yOff, dotList);
			somethingDrawn = good1 | good2;

			if (somethingDrawn) nothingDrawnYet = false;
		}

		int[] result = new int[dotList.size()];
		for (int i = 0; i < result.length; i++) result[i] = ((Integer)dotList.elementAt(i)).intValue();

		return result;
	}
	private boolean drawDotColumn(Graphics g, int[] yPosns, int xPos)
	{
		if ((xPos < 0) | (xPos > gridMetrics.getSize().width)) return false;

		for (int i = 0; i < yPosns.length; i++) g.drawLine(xPos, yPosns[i], xPos, yPosns[i]);

		return true;
	}
	public void paint(Graphics g)
	{
		boolean good1, good2;
		boolean nothingDrawnYet, somethingDrawn;
		float index, xOff, yOff;
		int xPos, yPos;
		int start = 0;
		int[] vertDotYCoordList = null;

		// The dot rows are the same for every column, so they are worked out once per paint.
		if (gridStyle == DOTTED_GRID) vertDotYCoordList = computeDotYCoords(); // save some time

		Dimension gridSize;
		g.setColor(backColor);
		gridSize = gridMetrics.getSize();
		g.fillRect(0, 0, gridSize.width, gridSize.height);

		if (scaledFloorCover != null)
			while (true) // terminates only when it is known that the image was actually painted
				if (g.drawImage(scaledFloorCover, floorCoverLocation.x, floorCoverLocation.y, null)) break;

		g.setColor(gridColor);

		// Each thickness pass redraws every line shifted by one more pixel, the same way on both
		// sides of the origin.
		for (int thick = 0; thick < thickness; thick++)
		{
			index = start;
			nothingDrawnYet = true;
			somethingDrawn = false;

			// Same stopping rule as computeDotYCoords: loop until one step draws nothing after
			// something has been drawn.
			while (somethingDrawn | nothingDrawnYet)
			{
				xOff = Math.round(index++ * gridMetrics.xPixelsPerGridLine);

				if (gridStyle == LINED_GRID)
				{
					xPos = gridMetrics.xOriginPixels + gridMetrics.xGridLineOffset + thick + Math.round(xOff);
					good1 = drawLineIfVisible(g, xPos, 0, xPos, gridSize.height);

					xPos = gridMetrics.xOriginPixels + gridMetrics.xGridLineOffset + thick - Math.round(xOff);
					good2 = drawLineIfVisible(g, xPos, 0, xPos, gridSize.height);
				}
				else // draw dotted grid
				{
					good1 = drawDotColumn(g, vertDotYCoordList, gridMetrics.xOriginPixels + gridMetrics.xGridLineOffset + thick + Math.round(xOff));
					good2 = drawDotColumn(g, vertDotYCoordList, gridMetrics.xOriginPixels + gridMetrics.xGridLineOffset + thick - Math.round(xOff));
				}
				somethingDrawn = good1 | good2;

				if (somethingDrawn) nothingDrawnYet = false;
			}

			// In dotted style, the dot columns already cover the horizontal rows.
			if (gridStyle == LINED_GRID)
			{
				good1 = false;
				good2 = false;
				index = start;
				nothingDrawnYet = true;
				somethingDrawn = false;

				while (somethingDrawn | nothingDrawnYet)
				{
					yOff = Math.round(index++ * gridMetrics.yPixelsPerGridLine);
					yPos = gridMetrics.yOriginPixels + gridMetrics.yGridLineOffset + thick + Math.round(yOff);
					good1 = drawLineIfVisible(g, 0, yPos, gridSize.width, yPos);

					yPos = gridMetrics.yOriginPixels + gridMetrics.yGridLineOffset + thick - Math.round(yOff);
					good2 = drawLineIfVisible(g, 0, yPos, gridSize.width, yPos);
					somethingDrawn = good1 | good2;

					if (somethingDrawn) nothingDrawnYet = false;
				}
			}
		}
	}
	public int getGridStyle()
	{
		return gridStyle;
	}
	public void setGridStyle(int gridStyle)
	{
		this.gridStyle = gridStyle;
		dispatchGridPainterChanged();
	}
	public void center(float left, float top, float right, float bottom)
	{
		// Centers the origin between the border edges; with left -60 and right 40 the x offset is
		// 10.
		gridMetrics.setXYoffset(-Math.round((left + right) / 2), -Math.round((top + bottom) / 2));
		dispatchGridPainterChanged();
	}

	/**
	 * Sets the color to use to fill the background of the gridded area even though it may be subsequently covered by the floor cover.
	 */
	public void setBackColor(Color c)
	{
		backColor = c;
		dispatchGridPainterChanged();
	}
	public void setGridColor(Color c)
	{
		gridColor = c;
		dispatchGridPainterChanged();
	}
	/**
	 * Listeners are called on the calling thread without holding the listener lock.
	 */
	public void dispatchGridPainterChanged()
	{
		GridPainterEvent e = new GridPainterEvent(this);
		for (int i = 0; i < listeners.size(); i++) ((GridPainterListener)listeners.elementAt(i)).gridPainterChanged(e);
	}
	public synchronized void addGridPainterListener(GridPainterListener gridPainterListener)
	{
		listeners.addElement(gridPainterListener);
	}
	public synchronized void removeGridPainterListener(GridPainterListener gridPainterListener)
	{
		listeners.removeElement(gridPainterListener);
	}
}
