package drasanor.py3dtools.grid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.util.Vector;

/**
 * A Grid Painter is an agent that draws all of the visual aspects of a grid, including
 * the background, the floor cover, and the grid itself.  The agent creates its illusions
 * by interrogating an underlying GridModel and drawing on a Graphics object.
 */
public class GridPainter {
 // Following is the list of Grid Style values

	/** indicates a style in which the grid is drawn as small dots */
	public static int
			DOTTED_GRID = 0,
	/** indicates a style in which the grid is drawn as lines */
			LINED_GRID = 1;

 // Attributes

	private GridMetrics gridMetrics;
	private int gridStyle = GridPainter.LINED_GRID;
	private Color gridColor = Color.lightGray;
	private Color backColor = Color.white;
	private boolean quadLinesVisible = false;
	private Vector listeners = new Vector();
	private int thickness = 1;
	private Image floorCoverImage = null;
	private Image scaledFloorCover = null;
	private Point floorCoverLocation = new Point();
	private Point floorCoverSize = new Point();
	private MediaTracker mediaTracker = null;

	/**
	 * Constructs an instance of the GridPainter that does not rely upon
	 * a GridOverlayPainter.
	 *
	 * @param gridMetrics the GridMetrics object describing the coordinate system 
	 * used for drawing the 3D field.
	 */
	public GridPainter (GridMetrics gridMetrics) {
		this.gridMetrics = gridMetrics;
	}


	/**
	 * The GridPainter needs an underlying GridModel to paint itself accurately.  If the
	 * GridModel changes, this method should be called so that its internal information will
	 * stay synchronized.
	 *
	 * @param model the model that determines much of the painted grid's appearance.
	 */
	public void setModel (GridModel model) {
		gridMetrics.setModel(model);
	}


	public void setQuadLinesVisible (boolean visible) {
		quadLinesVisible = visible;
		dispatchGridPainterChanged();
	}

	/**
	 * Unlike the other setters this sends no change event, so listeners repaint with the new
	 * thickness only on their next own trigger.
	 */
	public void setThickness (int thickness) {
		this.thickness = thickness;
	}


	/**
	 *  Releases any floor cover attached to this grid.
	 */
	public void clearFloorCover () {
		// Flushes the scaled copy and the source so both release their pixel data before the
		// references are dropped.
		if (scaledFloorCover != null) {
			scaledFloorCover.flush();
		}
		scaledFloorCover = null;

		if (floorCoverImage != null) {
			floorCoverImage.flush();
		}
		floorCoverImage = null;

		dispatchGridPainterChanged();  // Tell the listeners about it
	}


	/**
	 * set the floor cover 
	 * 
	 * @param img the new floor cover Image
	 * @param tracker the media tracker that can monitor cover's arrival
	 * @param upperLeftX the X coordinate of the floor cover's upper left corner
	 * @param upperLeftY the Y coordinate of the floor cover's upper left corner
	 * @param widthInPixels how many pixels wide the floor cover should be
	 * @param heightInPixels how many pixels high the floor cover should be
	 * @return whether or not the floor cover was loaded into memory without any problems
	 */
	public boolean setFloorCover (Image img, MediaTracker tracker, int upperLeftX, int upperLeftY, int widthInPixels, int heightInPixels) {
		// The tracker is kept for later rescaling in setFloorCoverLocation, which needs one to
		// have been set here first.
		mediaTracker = tracker;

		if (scaledFloorCover != null) {
			scaledFloorCover.flush();
		}

		if (floorCoverImage != null) {
			floorCoverImage.flush();
		}

		floorCoverImage = img;
		scaledFloorCover = null;

	// Make sure the cover is valid, or your program might die in a big way later...

		tracker.addImage(floorCoverImage, 0);
		boolean failedToLoad = false;

		try {
			tracker.waitForID(0);
			if (tracker.isErrorID(0)) {
				failedToLoad = true;
			}
		} catch (Exception caramba) {
			failedToLoad = true;
		}

		// Removing the image keeps ID 0 free of old entries when the same tracker is passed in
		// again.
		tracker.removeImage(floorCoverImage);

	// If we couldn't load the thing, free resources, and exit at once.

		if (failedToLoad)  {
			floorCoverImage.flush();
			floorCoverImage = null;
		}

	// Otherwise, place and scale the cover

		else {
			setFloorCoverLocation(upperLeftX, upperLeftY, widthInPixels, heightInPixels);
		}

		// True only when the source loaded; a later failure to scale still returns true but leaves
		// nothing to draw.
		return floorCoverImage != null;
	}


	/**
	 * decide which rectangle on the Graphics to place the floor cover
	 *
	 * @param upperLeftX the X coordinate of the upper left corner
	 * @param upperLeftY the Y coordinate of the upper left corner
	 * @param widthInPixels how many pixels wide the floor cover should be
	 * @param heightInPixels how many pixels high the floor cover should be
	 */
	public void setFloorCoverLocation (int upperLeftX, int upperLeftY, int widthInPixels, int heightInPixels) {
		if (floorCoverImage == null) {
			return;  // Nothing to do!
		}

		// A zero width or height returns before the location is stored, so the old location and
		// scaled image stay in place.
		if ((widthInPixels == 0) | (heightInPixels == 0)) {
			return;  // Really, it's invisible
		}

	// Rescale the image if needed.  Make sure the rescale goes OK.
		if ((widthInPixels != floorCoverSize.x) | (heightInPixels != floorCoverSize.y) | (scaledFloorCover == null)) {
			if (scaledFloorCover != null) {
				scaledFloorCover.flush();
			}

			// SCALE_FAST trades quality for speed; the scaled image loads asynchronously, so the
			// tracker below waits for it under its own ID 1, apart from the source image on ID 0.
			scaledFloorCover = floorCoverImage.getScaledInstance(widthInPixels, heightInPixels, Image.SCALE_FAST);
			mediaTracker.addImage(scaledFloorCover, 1);

			boolean failedToLoad = false;
			try {
				mediaTracker.waitForID(1);
				failedToLoad = mediaTracker.isErrorID(1);
			} catch (Exception caramba) {
				failedToLoad = true;
			}

			mediaTracker.removeImage(scaledFloorCover);

		// If we couldn't rescale the thing, free resources.

			if (failedToLoad)  {
				scaledFloorCover.flush();
				scaledFloorCover = null;
			}

			// The size is recorded even when scaling failed; the null scaled image still forces
			// another attempt on the next call.
			floorCoverSize.x = widthInPixels;
			floorCoverSize.y = heightInPixels;
		}

		floorCoverLocation.x = upperLeftX;
		floorCoverLocation.y = upperLeftY;
	}


	/**
	 * draw a line segment if it fits completely on the Graphics
	 *
	 * @param g the Graphics object on which to draw
	 * @param x1 x coord of the first end point
	 * @param y1 y coord of the first end point
	 * @param x2 x coord of the second end point
	 * @param y2 y coord of the second end point
	 * @return true if the line was drawn
	 */
	private boolean drawLineIfInBounds (Graphics g, int x1, int y1, int x2, int y2) {
		// A segment is drawn only when both ends lie within 0 to the grid size inclusive; one
		// point off the grid rejects the whole line, and that false is what stops the outward
		// loops.
		if ((x1 < 0) | (x2 < 0) | (y1 < 0) | (y2 < 0)) {
		  return false;
		}
		int xMax = gridMetrics.getSize().width;
		if ((x1 > xMax) | (x2 > xMax)) {
		  return false;
		}
		int yMax = gridMetrics.getSize().height;
		if ((y1 > yMax) | (y2 > yMax)) {
		  return false;
		}

		g.drawLine(x1, y1, x2, y2);

		return true;
	}


	/**
	 * check to see if a dot fits completely on the Graphics; if so, add the coord to the list of dot coords
	 *
	 * @param yPos the Y coord of the dot
	 * @param dotList vector to hold all the Y coords from which will be drawn dots along the vertical side of the field
	 * @return true if the coord was added
	 */
	private boolean addDotIfInBounds (int yPos, Vector dotList) {
		if ((yPos < 0) | (yPos > gridMetrics.getSize().height)) {
		  return false;
		}

		dotList.add(new Integer(yPos));

		return true;
	}


	/**
	 * create a list of vertical coordinates that should correspond to horizontal dashes in the field
	 * 
	 * @return an array of Y coords at which horizontal dots should be drawn to represent a dotted vertical line
	 */
	private int[] computeDotYCoords () {
	 // Our goal is to produce a list of vertical coordinates that should correspond to horizontal dashes in the field.
	 // This requires iterating until the computed coordinate no longer fits in the field's Graphics object.

		Vector dotList = new Vector();
		int offset;
		boolean nothingDrawnYet = true, somethingDrawn = false, good1, good2;
		int index = 0;

	  // We iterate an unusual number of times.  Once at the beginning for the 50 yarder, and once for each side thereafter.
		while (somethingDrawn | nothingDrawnYet) {
			// Rounding happens per step, so with 12.5 pixels per line the offsets are 0, 13, 25,
			// 38, keeping the spacing from drifting across the field.
			offset = Math.round(index++ * gridMetrics.yPixelsPerGridLine);
			// With offset 0 both calls add the origin row, so it appears twice in the list.
			good1 = addDotIfInBounds(gridMetrics.yOriginPixels + gridMetrics.yGridLineOffset + offset, dotList);
			good2 = addDotIfInBounds(gridMetrics.yOriginPixels + gridMetrics.yGridLineOffset - offset, dotList);

		  // How exactly we want to combine the above may be a subject of some controversy.
			somethingDrawn = good1 | good2;
			if (somethingDrawn) {
				nothingDrawnYet = false;
			}
		}

	 // Transfer the vector to a standard array; return it for use.
		int[] result = new int[dotList.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Integer) dotList.elementAt(i)).intValue();
		}

		return result;
	}


	/**
	 * draw a single column of dots, if the underlying GridPainter style is {@link #DOTTED_GRID}
	 * 
	 * @param g the Graphics object on which to draw
	 * @param yPosns an array of Y coords at which horizontal dots should be drawn to represent a dotted vertical line
	 * @param offset the X coordinate of the dotted column
	 * @return true if the column was drawn
	 */
	private boolean drawDotColumn (Graphics g, int[] yPosns, int offset) {
		if ((offset < 0) | (offset > gridMetrics.getSize().width)) {
		  return false;
		}

		for (int i = 0; i < yPosns.length; i++) {
			g.drawLine(offset, yPosns[i], offset, yPosns[i]);
		}

		return true;
	}


	/**
	 * create the filling in a GridPanel, not including grid overlay markings
	 * 
	 * @param g the Graphics object on which to draw the field
	 */
	public void paint (Graphics g) {
	 // Handle some initial business
		int start = 0;
		int[] vertDotYCoordList = null;

	 // If we'll need the vertical coordinates of the dot rows, precompute a list of them for later use.
		if (gridStyle == GridPainter.DOTTED_GRID) {
			vertDotYCoordList = computeDotYCoords();
 		}

	 // Now, let's actually start drawing stuff.  First, a beautiful background.
		g.setColor(backColor);
		Dimension gridSize = gridMetrics.getSize();
  	g.fillRect(0, 0, gridSize.width, gridSize.height);

	 // If a floor cover is set, draw it onto the background.

		if (scaledFloorCover != null) {
			// drawImage returns false until the whole image is available, so this loop spins on
			// the painting thread until it is; the cover was already waited on through the media
			// tracker, so this normally passes at once.
			while (!g.drawImage(scaledFloorCover, floorCoverLocation.x, floorCoverLocation.y, null)) {}
		}

	 // Now let's get down to business by drawing those magical grid marks.  What
	 // we'd like to do here is basically select a 50 yard line of the field.  We'd like
	 // to iterate our way out to the sides so that we can paint more and more marks.

	 // The vertical and horizontal grids are not drawn at the same time: the
	 // horizontal lines are drawn last, on top of the vertical lines.

		g.setColor(gridColor);

		// Each pass shifts every line one pixel further along the grid, so a thickness of 3 draws
		// lines at offset, offset+1 and offset+2; a thickness of 0 or less draws no grid marks at
		// all.
		for (int thick = 0; thick < thickness; thick++) {  // Increase grid thickness by repainting several times
			boolean nothingDrawnYet = true, somethingDrawn = false, good1, good2;
			float index = start;
			int offset, yOffset, xPos, yPos;

		  // First, vertical lines.  Beginning with the 50 yarder, and working out.
			while (somethingDrawn | nothingDrawnYet) {
				// The thick and xGridLineOffset terms shift the origin, so lines on both sides
				// move the same way as the thickness grows.
				offset = Math.round(index++ * gridMetrics.xPixelsPerGridLine);

			  // We'll either draw straight lines or a bunch of dots, depending upon what was specified.
				if (gridStyle == GridPainter.LINED_GRID) {
					xPos = gridMetrics.xOriginPixels + gridMetrics.xGridLineOffset + thick + offset;
					good1 = drawLineIfInBounds(g, xPos, 0, xPos, gridSize.height);

					xPos = gridMetrics.xOriginPixels + gridMetrics.xGridLineOffset + thick - offset;
					good2 = drawLineIfInBounds(g, xPos, 0, xPos, gridSize.height);
				}

				else {  // style == DOTTED_GRID
					good1 = drawDotColumn(g, vertDotYCoordList, gridMetrics.xOriginPixels + gridMetrics.xGridLineOffset + thick + offset);
					good2 = drawDotColumn(g, vertDotYCoordList, gridMetrics.xOriginPixels + gridMetrics.xGridLineOffset + thick - offset);
				}

			  // How exactly we want to combine the above may be a subject of some controversy.
				somethingDrawn = good1 | good2;
				if (somethingDrawn) {
  		   nothingDrawnYet = false;
				}
			}

		 // Then, the horizontal lines.  Also working out from the 50 yarder.
			if (gridStyle == GridPainter.LINED_GRID) {
				good1 = false;
				good2 = false;
				somethingDrawn = false;
				nothingDrawnYet = true;
				index = start;

				while (somethingDrawn | nothingDrawnYet) {
					yOffset = Math.round(index++ * gridMetrics.yPixelsPerGridLine);

					yPos = gridMetrics.yOriginPixels + gridMetrics.yGridLineOffset + thick + yOffset;
					good1 = drawLineIfInBounds(g, 0, yPos, gridSize.width, yPos);

					yPos = gridMetrics.yOriginPixels + gridMetrics.yGridLineOffset + thick - yOffset;
					good2 = drawLineIfInBounds(g, 0, yPos, gridSize.width, yPos);

				  // How exactly we want to combine the above may be a subject of some controversy.
					somethingDrawn = good1 | good2;
					if (somethingDrawn) {
  		    nothingDrawnYet = false;
					}
				}
			}
		}

	}


	public int getGridStyle () {
		return gridStyle;
	}


	public void setGridStyle (int gridStyle) {
		this.gridStyle = gridStyle;

		dispatchGridPainterChanged();
	}


	/**
	 * Sets an internal offset that, when next repainted, will cause this grid to be centered
	 * on the midpoint of the given coordinates.
	 */
	public void center (float leftmostX, float lowestY, float rightmostX, float highestY) {
		// The grid is shifted by minus the midpoint, so a span from 10 to 30 gives an offset of
		// -20.
		gridMetrics.setXYoffset(-Math.round((leftmostX + rightmostX) / 2),
										  -Math.round((lowestY + highestY) / 2));

		dispatchGridPainterChanged();
	}


	/**
 	 * @param backColor the color with which to fill the grid's background
	 */
	public void setBackColor (Color backColor) {
		this.backColor = backColor;
		dispatchGridPainterChanged();
	}


	/**
 	 * @param gridColor the color with which to draw the lines that represent the grid
	 */
	public void setGridColor (Color gridColor) {
		this.gridColor = gridColor;
		dispatchGridPainterChanged();
	}


	public void dispatchGridPainterChanged () {
		GridPainterEvent e = new GridPainterEvent(this);

		// Listeners are read without the lock used by add and remove, so changing the list while
		// an event is sent is not guarded here.
		for (int i = 0; i < listeners.size(); i++) {
			((GridPainterListener) listeners.elementAt(i)).gridPainterChanged(e);
		}
	}

	/** adds an object to the list of objects that should be alerted anytime the grid painter changes style */
	public synchronized void addGridPainterListener (GridPainterListener gridPainterListener) {
		listeners.addElement(gridPainterListener);
	}

	/** removes an object from the list of objects that should be alerted anytime the grid painter changes style */
	public synchronized void removeGridPainterListener (GridPainterListener gridPainterListener) {
		listeners.removeElement(gridPainterListener);
	}

}
