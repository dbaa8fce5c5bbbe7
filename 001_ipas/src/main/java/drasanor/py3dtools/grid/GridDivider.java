/*
 * Represents one grid line at a fixed yard value and draws it over the field, either as a full
 * line between the owner painter's borders or, for HASH type, as short ticks where it crosses the
 * owner's MAJOR dividers of the other orientation. MAJOR dividers also draw their marker text near
 * both opposite borders. The owner painter supplies shared state: border positions in pixels and
 * yards, marker offsets, marker color and the list of all dividers, which the hash code scans.
 * recalcScreenPoint must run before any 2D paint, because position stays 0 until then. A parallel
 * set of methods builds the same picture as 3D objects for the perspective view.
 */
package drasanor.py3dtools.grid;

import com.pelnerel.jazz3d3.Object3d;
import com.pelnerel.jazz3d3.primitive.Text3d;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

import drasanor.py3dtools.perspective.BresenhamRenderer;
import drasanor.py3dtools.perspective.SimpleLine3d;

///////////////////////////////////////////////////////////////////////////////////////////////////
// This class is used to draw divider lines on top of the grid background image.  It also draws
// the yardage numbers on the border of the field.
///////////////////////////////////////////////////////////////////////////////////////////////////
public class GridDivider
{
    /**
     * Orientation values; the hash and marker code only pairs HORIZONTAL with VERTICAL.
     */
    public static int HORIZONTAL = 0, VERTICAL = 1;
    /**
     * MAJOR draws a full line plus marker text, MINOR draws only the full line, and HASH draws
     * short ticks only.
     */
    public static int MAJOR = 0, MINOR = 1, HASH = 2;

    /**
     * position is a pixel coordinate across the line: x for a VERTICAL divider, y for a HORIZONTAL
     * one.
     */
    private int position, orientation, type;                    // Line position, orientation, type.
    private float yard;                                         // yard value of this gridDivider.
    private Color color;                                        // Color of overlay.
    private String marker;                                      // Marker text that goes on field border.
    private GridOverlayPainter ownerPainter;                    // Painter that owns this divider.
    private boolean visibleMarker = true;                       // can we see the marker?

    /**
     * With this constructor marker stays null, so no marker text is drawn in either view, and
     * visibleMarker keeps its default of true.
     */
    public GridDivider(GridOverlayPainter ownerPainter, int orient, int type, Color color, float yard)
    {
        this.yard = yard;
        orientation = orient;
        this.type = type;
        this.color = color;
        this.ownerPainter = ownerPainter;
        this.visibleMarker = visibleMarker;
    }

    public GridDivider(GridOverlayPainter ownerPainter, int orient, int type, Color color, float yard,
                       String marker)
    {
        this(ownerPainter, orient, type, color, yard, marker, true);
    }

    public GridDivider(GridOverlayPainter ownerPainter, int orient, int type, Color color, float yard,
                       String marker, boolean visibleMarker)
    {
        // Chains to the base constructor first, then sets the marker fields it does not take.
        this(ownerPainter, orient, type, color, yard);
        this.visibleMarker = visibleMarker;
        this.marker = marker;
    }

    /**
     * Each tick is two one-pixel lines side by side, spanning 10 pixels each way from the
     * crossing. For example, a VERTICAL hash at x=100 crossing a MAJOR HORIZONTAL at y=50 gives
     * lines at x=100 and x=101, running from y=40 to y=60. The loop also visits this divider, but
     * it is never MAJOR here, so it is skipped.
     */
    private void drawHashMarks(Graphics g, int xyOffset)
    {
        g.setColor(color);

        for (int i = 0; i < ownerPainter.size(); i++)
        {
            GridDivider divider = ownerPainter.dividerAt(i);
            if (divider.type == MAJOR)
            {
                if (divider.orientation == HORIZONTAL && orientation == VERTICAL)
                {
                    g.drawLine(position + xyOffset, divider.position - 10 + xyOffset,
                            position + xyOffset, divider.position + 10 + xyOffset);
                    g.drawLine(position + 1 + xyOffset, divider.position - 10 + xyOffset,
                            position + 1 + xyOffset, divider.position + 10 + xyOffset);
                }
                if (divider.orientation == VERTICAL && orientation == HORIZONTAL)
                {
                    g.drawLine(divider.position - 10 + xyOffset, position + xyOffset,
                            divider.position + 10 + xyOffset, position + xyOffset);
                    g.drawLine(divider.position - 10 + xyOffset, position + 1 + xyOffset,
                            divider.position + 10 + xyOffset, position + 1 + xyOffset);
                }
            }
        }
    }

    private void drawMarkerText(Graphics g, int xyOffset)
    {
        if ((type == MAJOR) && visibleMarker && marker != null)    // Draw grid marker text.
        {
            g.setColor(ownerPainter.getMarkerColor());
            FontMetrics fontMetrics = g.getFontMetrics();
            // xOff centers the text on the line; for a 20-pixel-wide marker at position 200,
            // drawing starts at x=190.
            int xOff = fontMetrics.stringWidth(marker) / 2;
            // yOff is about half the ascent less the leading, so the text sits roughly centered on
            // a HORIZONTAL line's y.
            int yOff = (fontMetrics.getAscent() - fontMetrics.getLeading()) / 2;
            if (orientation == VERTICAL)
            {
                // The top copy sits yMarkerOffsetPix below the top border and is raised 2 more
                // pixels; the bottom copy sits the same distance above the bottom border.
                g.drawString(marker, position - xOff + xyOffset,
                        ownerPainter.topBorderPix + ownerPainter.yMarkerOffsetPix + yOff - 2 + xyOffset);
                g.drawString(marker, position - xOff + xyOffset,
                        ownerPainter.botBorderPix - ownerPainter.yMarkerOffsetPix + yOff + xyOffset);
            }
            else
            {
                g.drawString(marker, ownerPainter.lftBorderPix + ownerPainter.xMarkerOffsetPix - xOff + xyOffset, position + yOff + xyOffset);
                g.drawString(marker, ownerPainter.rhtBorderPix - ownerPainter.xMarkerOffsetPix - xOff + xyOffset, position + yOff + xyOffset);
            }
        }
    }

    /**
     * Only the line's position moves by xyOffset; the border endpoints along the line stay fixed.
     * Hash ticks and marker text are shifted by xyOffset on both axes.
     */
    private void drawDivider(Graphics g, int xyOffset, Color aColor)
    {
        g.setColor(aColor);
        if (type == HASH)
            drawHashMarks(g, xyOffset);
        else if (orientation == VERTICAL)
            g.drawLine(position + xyOffset, ownerPainter.topBorderPix, position + xyOffset,
                    ownerPainter.botBorderPix);
        else
            if (orientation == HORIZONTAL)
                g.drawLine(ownerPainter.lftBorderPix, position + xyOffset,
                        ownerPainter.rhtBorderPix, position + xyOffset);

        if (type == MAJOR)
            drawMarkerText(g, xyOffset);
    }

    /*============================================================================================*/
    /* Given updated metrics, recompute the pixel position of this divider.                       */
    /*============================================================================================*/
    public void recalcScreenPoint(GridMetrics metrics)
    {
        // Example: yard 10, yPixelsPerYard 5.5 and yOriginPixels 20 give round(55) + 20 = 75. Any
        // orientation value other than the two constants leaves position unchanged.
        if (orientation == HORIZONTAL)
            position = Math.round(yard * metrics.yPixelsPerYard) + metrics.yOriginPixels;
        if (orientation == VERTICAL)
            position = Math.round(yard * metrics.xPixelsPerYard) + metrics.xOriginPixels;
    }

    /**
     * Draws exactly what paint(g, 0) draws.
     */
    public void paint(Graphics g)
    {
        g.setColor(color);
        if (type == HASH)
            drawHashMarks(g, 0);
        else if (orientation == VERTICAL)
            g.drawLine(position, ownerPainter.topBorderPix, position, ownerPainter.botBorderPix);
        else
            if (orientation == HORIZONTAL)
                g.drawLine(ownerPainter.lftBorderPix, position, ownerPainter.rhtBorderPix, position);

        if (type == MAJOR)
            drawMarkerText(g, 0);
    }

    public void paint(Graphics g, int xyOffset)
    {
        drawDivider(g, xyOffset, color);
    }

    /*============================================================================================*/
    /* Paint this divider; when alias is set, draw it softened in lighter shades of its color.    */
    /*============================================================================================*/
    public void paint(Graphics g, boolean alias)
    {
        if (!alias)
            paint(g, 0);
        else
        {
            // With incs 4 the loop runs only for i=1 and i=2. The exact color is never drawn: i=1
            // draws the center at one quarter of the way to white, and i=2 draws offsets +1 and -1
            // at halfway. For example, a red component of 0 becomes 63 and then 127 after integer
            // division.
            int incs = 4;
            for (int i = 1; i < incs - 1; i++)
            {
                Color aliasColor = new Color(color.getRed() + ((255 - color.getRed()) * i / incs),
                                             color.getGreen() + ((255 - color.getGreen()) * i / incs),
                                             color.getBlue() + ((255 - color.getBlue()) * i / incs));
                // For i=1, j is 0, so both calls below draw the same center pixels.
                int j = i - 1;
                drawDivider(g, j, aliasColor);
                drawDivider(g, -j, aliasColor);
            }
        }
    }

    public int getOrientation()
    {
      return orientation;
    }

    public boolean isHorizontal()
    {
      return (getOrientation() == HORIZONTAL);
    }

    public float getYard()
    {
      return yard;
    }

    public String getMarker()
    {
      return marker;
    }

    public int getType()
    {
      return type;
    }

    public boolean isType(int type)
    {
      return (getType() == type);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // All following methods are for the Perspective view.
    ////////////////////////////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Create a perspective line segment between two field points, in the divider color.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private SimpleLine3d createSegment(float x1, float y1, float x2, float y2)
    {
        // Field coordinates are in yards and are mapped by the owner into perspective world units.
        // Every segment lies at z=0, the ground plane.
        x1 = ownerPainter.toPerspectiveWorld(x1);
        y1 = ownerPainter.toPerspectiveWorld(y1);
        x2 = ownerPainter.toPerspectiveWorld(x2);
        y2 = ownerPainter.toPerspectiveWorld(y2);

        // The pen color is set on the line's renderer so the segment matches the 2D divider color.
        SimpleLine3d line = new SimpleLine3d(x1, y1, 0.0d, x2, y2, 0.0d);
        ((BresenhamRenderer) line.getRenderer()).setPenColour(color.getRed(), color.getGreen(), color.getBlue());
        return line;
    }

    private SimpleLine3d createBorderLine()
    {
        float x1, y1, x2, y2;
        // Runs across the field between the yard borders at this divider's yard value, like the 2D
        // full line.
        if (orientation == VERTICAL)
        {
            x1 = x2 = ownerPainter.toPerspectiveWorld(yard);
            y1 = ownerPainter.toPerspectiveWorld(ownerPainter.topBorderYds);
            y2 = ownerPainter.toPerspectiveWorld(ownerPainter.botBorderYds);
        }
        else
        {
            x1 = ownerPainter.toPerspectiveWorld(ownerPainter.lftBorderYds);
            y1 = y2 = ownerPainter.toPerspectiveWorld(yard);
            x2 = ownerPainter.toPerspectiveWorld(ownerPainter.rhtBorderYds);
        }

        SimpleLine3d line = new SimpleLine3d(x1, y1, 0.0d, x2, y2, 0.0d);
        ((BresenhamRenderer) line.getRenderer()).setPenColour(color.getRed(), color.getGreen(), color.getBlue());
        return line;
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Add hash lines for viewing on the perspective TV.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void addHashMarks(Vector list)
    {
        // Matches the 2D ticks: each crossing gets a segment 2 yards long centered on the MAJOR
        // line, plus a copy 0.1 yard away that stands in for the second pixel column.
        for (int i = 0; i < ownerPainter.size(); i++)
        {
            GridDivider divider = ownerPainter.dividerAt(i);
            if (divider.type == MAJOR)
            {
                if (divider.orientation == HORIZONTAL && orientation == VERTICAL)
                {
                    list.add(createSegment(yard, divider.yard - 1, yard, divider.yard + 1));
                    list.add(createSegment(yard + .1f, divider.yard - 1, yard + .1f, divider.yard + 1));
                }
                if (divider.orientation == VERTICAL && orientation == HORIZONTAL)
                {
                    list.add(createSegment(divider.yard - 1, yard, divider.yard + 1, yard));
                    list.add(createSegment(divider.yard - 1, yard + .1f, divider.yard + 1, yard + .1f));
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // create the marker yard line text for the perspective view this is yard marker text along the
    // top and bottom lines (the sidelines).
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void addMarkerTexts(Vector list)
    {
        float x = 0, y = 0;
        // Marker text goes inset by the owner's yard marker offsets from both borders, like the 2D
        // placement. When createMarkerText3d returns null, that copy is left out.
        if (orientation == VERTICAL)
        {
            x = ownerPainter.toPerspectiveWorld(yard);
            y = ownerPainter.toPerspectiveWorld(ownerPainter.topBorderYds +
                    ownerPainter.yMarkerOffset);

            Text3d text3d = ownerPainter.createMarkerText3d(marker, x, y);
            if (text3d != null)
                list.add(text3d);

            x = ownerPainter.toPerspectiveWorld(yard);
            y = ownerPainter.toPerspectiveWorld(ownerPainter.botBorderYds -
                    ownerPainter.yMarkerOffset);
            text3d = ownerPainter.createMarkerText3d(marker, x, y);
            if (text3d != null)
                list.add(text3d);
        }
        else
        {
            x = ownerPainter.toPerspectiveWorld(ownerPainter.lftBorderYds +
                    ownerPainter.xMarkerOffset);
            y = ownerPainter.toPerspectiveWorld(yard);
            Text3d text3d = ownerPainter.createMarkerText3d(marker, x, y);
            if (text3d != null)
                list.add(text3d);

            x = ownerPainter.toPerspectiveWorld(ownerPainter.rhtBorderYds -
                    ownerPainter.xMarkerOffset);
            y = ownerPainter.toPerspectiveWorld(yard);
            text3d = ownerPainter.createMarkerText3d(marker, x, y);
            if (text3d != null)
                list.add(text3d);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Build the perspective objects for this divider: its line or hash marks, plus the marker
    // text for major lines.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public Object3d[] toPerspectiveObjects()
    {
        Vector list = new Vector();
        // A divider whose type is none of the three constants adds no line or ticks, so with no
        // marker the result is an empty array.
        if (isType(GridDivider.MAJOR) | isType(GridDivider.MINOR))
            list.add(createBorderLine());
        else
            if (isType(GridDivider.HASH))
                addHashMarks(list);

        // Uses the same MAJOR, visibleMarker and non-null marker test as the 2D drawMarkerText.
        if (isType(GridDivider.MAJOR) && visibleMarker && marker != null)
            addMarkerTexts(list);

        // The array is sized to the list, so it holds every collected object in order: the line or
        // ticks first, then the marker texts.
        Object3d[] results = new Object3d[list.size()];
        list.copyInto(results);

        return results;
    }
}
