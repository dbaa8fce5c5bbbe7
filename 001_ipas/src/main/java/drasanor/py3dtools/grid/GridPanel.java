/*
 * Draws a stage grid and its overlay into an offscreen image through a GridOverlayPainter and
 * copies that image to the screen in paint. A resize pushes the new size into the metrics,
 * rebuilds the offscreen image, recomputes the painter's screen points and flags the grid invalid.
 * The next paint redraws the image only when that flag is set. setModel hands the model to the
 * painter, reads the unit mode and sets or clears the floor cover, and findNearestMajorDivision
 * searches the painter's dividers using that unit mode.
 */
package drasanor.py3dtools.grid;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

/**
 * This is a 2D view of a stage.
 * GridPanel can display a grid and floor covering.
 * Usage:
 *
 * Available operations with GridPanel are:
 *     create using GridMetrics
 *     repaint using system paint engine
 *     create and link model (a GridModel)
 *     force invalidation (and redraw), allowing model to be changed
 *
 * NOTE - GridPanel resizes its metrics to its own size
 */
public class GridPanel extends JPanel {

    /**
     * The same instance is handed to the painter by the metrics constructor; the no-argument
     * constructor leaves this and gridOverlayPainter unset, so both must be assigned before the
     * panel is resized or given a model.
     */
    public GridMetrics metrics = null;
    //paints the grid and overlay using the model and metrics
    public GridOverlayPainter gridOverlayPainter;
    //stores the grid
    public Image offscreenGrid = null;
    //For drawing the grid onto
    public Graphics offscreenGridGraphics = null;
    //flags that something changed, forces redraw of grid before next paint
    private boolean gridInvalid = true;
    //unit mode read from the model's UNIT entry
    private int unitMode = 0;

    public GridPanel() {
        super();
        try {
            setupListeners();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public GridPanel(GridMetrics gridMetrics) {
        super();
        try {
            metrics = gridMetrics;
            gridOverlayPainter = new GridOverlayPainter(metrics);
            setupListeners();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setupListeners() throws Exception {
        // Swing's own buffer is turned off; paint already shows a prebuilt offscreen image in a
        // single drawImage call.
        setDoubleBuffered(false);
        addComponentListener(
                new ComponentAdapter() {
                    public void componentResized(ComponentEvent e) {
                        handleResize(e);
                    }
                });
    }

    private void handleResize(ComponentEvent e) {
        // A zero or negative size is ignored, so a collapsed panel keeps its previous metrics and
        // offscreen image.
        if (getWidth() <= 0 | getHeight() <= 0) {
            return;
        }

        //recalculate metrics and screen co-ordinates
        metrics.setSize(getWidth(), getHeight());
        // The metrics must be resized first, because the offscreen image takes its size from the
        // metrics, not from the component.
        createoffscreenGridGraphics();
        gridOverlayPainter.recalcScreenPoints();
        //invalidate model
        invalidateGrid();
    }

    /**
     * The old Graphics is disposed and the old image flushed before they are replaced, so each
     * resize does not leak native resources.
     */
    public synchronized void createoffscreenGridGraphics() {
        if (metrics == null) {
            return;
        }

        if (offscreenGridGraphics != null) {
            offscreenGridGraphics.dispose();
        }
        if (offscreenGrid != null) {
            offscreenGrid.flush();
        }
        offscreenGrid = createImage(metrics.getSize().width, metrics.getSize().height);
        // Component.createImage can return null while the panel is not displayable; the Graphics
        // is then left null too.
        offscreenGridGraphics = (offscreenGrid != null) ? offscreenGrid.getGraphics() : null;
    }

    public void dispose() {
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
     * Every entry is cast to String, and each entry starting with "UNIT" overwrites unitMode, so
     * the last such entry wins.
     */
    public void setModel(GridModel gridModel) {
        gridOverlayPainter.setModel(gridModel);

        int len = gridModel.size();
        String tempString = "";
        for (int i = 0; i < len; i++) {
            tempString = (String) gridModel.elementAt(i);
            if (tempString.startsWith("UNIT")) {
                unitMode = GridModel.extractInt(tempString, 2);
            }
        }

        //Set floor cover to use
        if (gridModel.hasFloorCover()) {
            // The floor image is created from the model's path by the toolkit, and the tracker is
            // bound to this panel.
            gridOverlayPainter.setFloorCover(getToolkit().createImage(gridModel.getFloorCoverPath()), new MediaTracker(this));
        }
        else {
            gridOverlayPainter.clearFloorCover();
        }
    }

    /**
     * The grid is rebuilt lazily, so any number of invalidations before a paint cost only one
     * redraw.
     */
    public void paint(Graphics g) {
        if (gridInvalid) {
            validateGrid();
        }

        g.drawImage(offscreenGrid, 0, 0, this);
    }

    ////////////////////////////////////////////////
    //Methods concerned with invalidating the grid//
    ////////////////////////////////////////////////
    public void invalidateGrid() {
        // The flag is set before repaint so that the paint it queues sees it.
        gridInvalid = true;
        repaint();
    }

    public boolean isGridInvalid() {
        return gridInvalid;
    }

    /**
     * The grid is painted before the overlay so that the overlay lands on top; the screen points
     * and floor-cover location are refreshed first from the current metrics.
     */
    public void validateGrid() {
        if (offscreenGridGraphics == null) {
            createoffscreenGridGraphics();
        }

        gridOverlayPainter.recalcScreenPoints();
        gridOverlayPainter.setFloorCoverLocation();
        gridOverlayPainter.paintGrid(offscreenGridGraphics);
        gridOverlayPainter.paintGridOverlay(offscreenGridGraphics);
        gridInvalid = false;
    }


    ////////////////////////////////////////////////
    //Methods concerned with grid display options //
    ////////////////////////////////////////////////
    public void setGridSize(int width, int height) {
        // Unlike a resize, this neither rebuilds the offscreen image nor invalidates the grid.
        metrics.setSize(width, height);
    }

    public void setGridOverlayThickness(int thickness) {
        gridOverlayPainter.setGridThickness(thickness);
    }

    public void sizeMetricsToFitGridModel(float inset) {
        gridOverlayPainter.sizeMetricsToFitGridModel(inset);
    }

    public float getBottomBorderYds() {
        return gridOverlayPainter.botBorderYds;
    }

    /**
     * Only MAJOR dividers with the given orientation are considered. In unit mode 0 the search
     * rounds away from zero, taking the nearest yard at or beyond the target. In unit mode 1 it
     * rounds toward zero. closeFactor is 0, so an exact match wins. With majors at -10, -5, 0, 5
     * and 10, target 3 gives 5 in mode 0 and 0 in mode 1, and target -3 gives -5 in mode 0 and 0
     * in mode 1. Null is returned when nothing qualifies or unitMode is any other value.
     */
    public GridDivider findNearestMajorDivision(int orient, float target) {
        float tempYard = 0.f;
        GridDivider tempDivider = null;
        GridDivider candidate = null;

        float closeFactor = 0.f;

        int len = gridOverlayPainter.size();
        for (int i = 0; i < len; i++) {
            tempDivider = gridOverlayPainter.dividerAt(i);
            tempYard = tempDivider.getYard();
            if (tempDivider.isType(GridDivider.MAJOR) && tempDivider.getOrientation() == orient && unitMode == 0) {
                if (target < 0 && tempYard <= target + closeFactor) {
                    if (candidate == null) {
                        candidate = tempDivider;
                    }
                    else if (tempYard > candidate.getYard()) {
                        candidate = tempDivider;
                    }
                }
                else if (target >= 0 && tempYard >= target - closeFactor) {
                    if (candidate == null) {
                        candidate = tempDivider;
                    }
                    else if (tempYard < candidate.getYard()) {
                        candidate = tempDivider;
                    }
                }
            }
            if (tempDivider.isType(GridDivider.MAJOR) && tempDivider.getOrientation() == orient && unitMode == 1) {
                if (target < 0 && tempYard >= target - closeFactor) {
                    if (candidate == null) {
                        candidate = tempDivider;
                    }
                    else if (tempYard < candidate.getYard()) {
                        candidate = tempDivider;
                    }
                }
                else if (target >= 0 && tempYard <= target + closeFactor) {
                    if (candidate == null) {
                        candidate = tempDivider;
                    }
                    else if (tempYard > candidate.getYard()) {
                        candidate = tempDivider;
                    }
                }
            }
        }

        return candidate;
    }

    public Image getOffscreenGrid() {
        return offscreenGrid;
    }

}
