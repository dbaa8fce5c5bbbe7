package drasanor.py3dtools.grid;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

public class GridPanel extends JPanel {
	public GridOverlayPainter gridOverlayPainter;
	public GridMetrics metrics = null;
	public Image offscreenGrid = null;
	public Graphics offscreenGridGraphics = null;
	
	private boolean gridInvalid = true;
	private int unitSetting = 0;  // read from the model's UNIT entry


	/**
	 * construct and initialize a default GridPanel containing only view characteristics and no specific information about physical constraints.  This is suitable only for use in a grid constructor.
	 */
	public GridPanel () {
		try {
			initComponents();
		} catch (Exception e) { e.printStackTrace(); }
	}


	/**
	 * construct and initialize a default GridPanel
	 * 
	 * @param metrics a series of parameters that describes precisely how the grid will appear
	 */
	public GridPanel (GridMetrics metrics) {
		this.metrics = metrics;

		this.gridOverlayPainter = new GridOverlayPainter(metrics);

		// Double buffering is turned off because the panel already draws from its own offscreen
		// image.
		setDoubleBuffered(false);
		this.addComponentListener(new ComponentAdapter() {
   	 public void componentResized (ComponentEvent e) {
				// Resize events on hidden panels are ignored, since createImage may not give an
				// image for a component that is not showing.
				if (e.getComponent().isShowing()) {
					createOffscreenGrid();
					gridOverlayPainter.recalcScreenPoints();
					invalidateGrid();
				}
			}
     });
   }


	private void initComponents () throws Exception {
		// do nothing, for the moment
	}


	/**
	 * During its natural course of events, a GridPanel tends to create and destroy Images
	 * that are used for offscreen drawing.  This private helper method is essential to the
	 * provision of these Images, and should be called prior to attempting a write.
	 */
  private synchronized void createOffscreenGrid () {
  	if (metrics == null) {
  		return;
  	}
  	
  	// The previous graphics context is disposed and the image flushed before being replaced, so
  	// repeated resizes do not pile up native resources.
  	if (offscreenGridGraphics != null) {
  		offscreenGridGraphics.dispose();
  	}
  	if (offscreenGrid != null) {
  			offscreenGrid.flush();
  	}

  	// The image follows the metrics size, not the component size, so the two must be kept in step
  	// by the caller.
  	offscreenGrid = createImage(metrics.getSize().width, metrics.getSize().height);
  	offscreenGridGraphics = (offscreenGrid != null) ? offscreenGrid.getGraphics() : null;
  }


	/**
	 * Releases the offscreen memory required by the GridPanel for its normal operation.
	 * This method should be called shortly before the GridPanel goes out of scope.
	 */
  public void dispose () {
  	if (offscreenGridGraphics != null) {
  		offscreenGridGraphics.dispose();
  	}
  	offscreenGridGraphics = null;

  	if (offscreenGrid != null) {
  		offscreenGrid.flush();
  	}
 	 	offscreenGrid = null;
 	}


	/**
	 * set the model underlying this GridPanel to a given value
	 * 
	 * @param gridModel the underlying model that describes the data that goes to create the grid.
	 */
 	public void setModel (GridModel gridModel) {
	 	gridOverlayPainter.setModel(gridModel);

	 	// Every UNIT entry is read and the last one wins; with none, unitSetting stays as it was.
	 	for (int i = 0; i < gridModel.size(); i++) {
	 		String s = (String) gridModel.elementAt(i);
		 	if (s.startsWith("UNIT")) {
		 		unitSetting = GridModel.extractInt(s, 2);
	 		}
	 	}

	 	if (gridModel.hasFloorCover()) {
		 	// Each model change makes a new MediaTracker bound to this panel, used to wait for the
		 	// floor cover to load.
		 	gridOverlayPainter.setFloorCover(getToolkit().createImage(gridModel.getFloorCoverPath()), new MediaTracker(this));
	 	}

	 	else {
		 	gridOverlayPainter.clearFloorCover();
	 	}
 	}


	/** enables the component to paint itself onto a given Graphics context */
	 public void paint (Graphics g) {
		if (gridInvalid) {
			validateGrid();
		}

		// paint always draws from the offscreen image, rebuilding it first only when the grid was
		// marked invalid.
		g.drawImage(offscreenGrid, 0, 0, this);
	}

	public void invalidateGrid () {
		gridInvalid = true;
		repaint();
	}


	public boolean isGridInvalid () {
		return gridInvalid;
	}

	public void validateGrid () {
		// The first validation may come before any resize event, so the offscreen image is created
		// here on demand.
		if (offscreenGridGraphics == null) {
			createOffscreenGrid();
		}

		// Screen points are recalculated before the floor cover is placed and painted, since
		// placement and painting both use the current points.
		gridOverlayPainter.recalcScreenPoints();
		gridOverlayPainter.setFloorCoverLocation();
		gridOverlayPainter.paintGrid(offscreenGridGraphics);
	 	gridOverlayPainter.paintGridOverlay(offscreenGridGraphics);

		gridInvalid = false;
	}
	

	/**
	 * set the maximum dimensions of the grid
	 *
	 * @param width the grid's width
	 * @param height the grid's height
	 */
	public void setGridSize (int width, int height) {
		metrics.setSize(width, height);
	}


	/**
	 * sets the thickness of lines in the grid overlay (referee markings, yardage numbers).  The thickness is given in pixels.
	 * 
	 * @param thickness the thickness, in pixels, of lines in the grid overlay
	 */
	public void setGridOverlayThickness (int thickness) {
		gridOverlayPainter.setGridThickness(thickness);
	}


	/**  
	 * Resizes this component so that it has width <code>width</code>
	 * and height <code>height</code>.
	 *
	 * @param  width The new width of this component in pixels.
	 * @param  height The new height of this component in pixels.
	 * @see #getSize
	 * @see #setBounds
	 */
	public void setSize (int width, int height) {
		super.setSize(width, height);

		createOffscreenGrid();
		invalidateGrid();
	}


	/**
	 * resize the grid's internal workings so that the grid will fit in its component
	 *
	 * @param inset the number of pixels between the left (and right) borders of the grid and the panel that contains it
	 */
	public void sizeMetricsToFitGridModel (float inset) {
		gridOverlayPainter.sizeMetricsToFitGridModel(inset);
	}


	public float getBottomBorderYds () {
		return gridOverlayPainter.botBorderYds;
	}


	/**
	 * find the nearest major division in a field's grid overlay and return it
	 * 
	 * @param orient the orientation of the needed division
	 * @param target the current value, in yards from the field's center
	 */
	public GridDivider findNearestMajorDivision (int orient, float target) {
		GridDivider lastDivider = null;
		// halfStep stays 0, so a divider counts only when it lies exactly at or beyond the target
		// on the searched side.
		float halfStep = 0;

	 // What we'd like to do is just iterate over all the dividers that we know about, and find the nearest relevant one to our drawing point.
		GridDivider divider;
		float yard;
		int len = gridOverlayPainter.size();

		for (int i = 0; i < len; i++) {
			divider = gridOverlayPainter.dividerAt(i);
			yard = divider.getYard();

		 // Return the last yardline before midfield and nearest to our source point.
			if (divider.isType(GridDivider.MAJOR) && ((divider.getOrientation() == orient) && (unitSetting == 0))) {
				if ((target < 0) && (yard <= (target + halfStep))) {
					if (lastDivider == null) {
						lastDivider = divider;
					}
					else if (yard > lastDivider.getYard()) {
						lastDivider = divider;
					}
				}

			 // The same thing for facing toward midfield and later divisions
				else if ((target >= 0) && (yard >= (target - halfStep))) {
					if (lastDivider == null) {
						lastDivider = divider;
					}
					else if (yard < lastDivider.getYard()) {
						lastDivider = divider;
					}
				}
			}

		 // With unit setting 1 the search direction is reversed
			if (divider.isType(GridDivider.MAJOR) && ((divider.getOrientation() == orient) && (unitSetting == 1))) {
				 if ((target < 0) && (yard >= (target - halfStep))) {
					if (lastDivider == null) {
						lastDivider = divider;
					}
					else if (yard < lastDivider.getYard()) {
						lastDivider = divider;
					}
				}
		 // The same thing for facing toward midfield and later divisions
				else if ((target >= 0) && (yard <= (target + halfStep))) {
					if (lastDivider == null) {
						lastDivider = divider;
					}
					else if (yard > lastDivider.getYard()) {
						lastDivider = divider;
					}
				}
			}
		}

		// Null when no major divider of the requested orientation lies on the searched side.
		return lastDivider;
	}


	public Image getOffscreenGrid () {
		return offscreenGrid;
	}

}
