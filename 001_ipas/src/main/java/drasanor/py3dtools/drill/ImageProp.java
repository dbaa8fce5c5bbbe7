/*
 * Holds a rectangular image prop defined by two world-space corners, an index into the drill's
 * prop image list, and an optional performer it is attached to. It converts the prop to screen
 * pixels for drawing. Corners pass through GridMetrics.worldToScreen into the screenPoint cache,
 * which paint and the size methods read and which is filled lazily when null. When performerID
 * names a performer found on the page, the position comes from that performer, while width and
 * height still come from the corners. writeData and the stream constructor share one binary
 * layout, which PagePropList uses to save and load pages.
 */
package drasanor.py3dtools.drill;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.utils.FloatPoint;

public class ImageProp extends Prop
{
    /**
     * Written as the leading type byte by writeData, and compared by PagePropList to choose this
     * class when reading.
     */
    public static int IMAGE_PROP_MASK = 4;
	
	/**
	 * location[1] stays null until it is set, and a null lower-right corner marks the size as
	 * undefined: getDimensions then returns null and there is no screen lower-right corner to
	 * paint to.
	 */
	public FloatPoint[] location = new FloatPoint[2];  // world units
													   // [0] = upper left corner
													   // [1] = lower right corner
    public Point[] screenPoint=null;				   // last rendered or calculated
    public float zHeight = 0;						   // perspective height
    public short imageIndex=-1;						   // index for bitmap in PropImageList
    public short performerID=-1;					   // -1 = placed by explicit location

    /**
     * Left null by the no-argument constructor, yet getImage dereferences it whenever imageIndex
     * is not -1, so props built that way need the list copied in, as the copy constructor and
     * clone do.
     */
    PropImageList propImageList = null;
	
	public ImageProp()
	{
		super();
        propType = IMAGE_PROP_MASK;
	}
	
	public ImageProp(Drill pDrill)
	{
        super(pDrill);
        propType = IMAGE_PROP_MASK;
        propImageList = pDrill.getPropImageList();
	}
	
	public ImageProp(ImageProp sourceProp)
	{
		// this() sets propType; screenPoint is not copied, so the copy computes its screen corners
		// again on first use.
		this();
        this.propID = sourceProp.propID;
		this.imageIndex = sourceProp.imageIndex;
		this.performerID = sourceProp.performerID;
		this.location[0] = new FloatPoint(sourceProp.location[0]);
		this.location[1] = new FloatPoint(sourceProp.location[1]);
        this.zHeight = sourceProp.zHeight;
		this.propImageList = sourceProp.propImageList;
	}
	
	public ImageProp(Drill pDrill, FloatPoint inLocation, GridMetrics gridMetrics)
	{
		this(pDrill);
        // Only the upper-left corner is set here; the lower-right corner stays null until
        // setLocation(1, ...) is called.
        setLocation(0, inLocation, gridMetrics);
	}

	public ImageProp(Drill pDrill, FloatPoint inLocation, GridMetrics gridMetrics, int inImageIndex)
	{
        this(pDrill, inLocation, gridMetrics);
        this.imageIndex = (short) inImageIndex;
	}
		
	public ImageProp(Drill pDrill, DataInputStream inStm) throws IOException
	{
		this(pDrill);
        // Fields are read in writeData's order, starting after the type byte, which the caller has
        // already consumed to choose this class.
        propID = inStm.readShort();
        imageIndex = inStm.readShort();
        performerID = inStm.readShort();
        location[0] = new FloatPoint(inStm.readFloat(), inStm.readFloat());
        location[1] = new FloatPoint(inStm.readFloat(), inStm.readFloat());
        zHeight = inStm.readFloat();
	}
	
	public void writeData(DataOutputStream outStm) throws IOException
	{	
		// The order here must match the stream constructor exactly: type byte, propID, imageIndex,
		// performerID, four corner floats, zHeight.
		outStm.writeByte(propType);
		outStm.writeShort(propID);
		outStm.writeShort(imageIndex);
		outStm.writeShort(performerID);
		outStm.writeFloat(location[0].x);
		outStm.writeFloat(location[0].y);
		outStm.writeFloat(location[1].x);
		outStm.writeFloat(location[1].y);        
        outStm.writeFloat(zHeight);
	}
	
	public int length()
	{
        // Totals 27 bytes, the type byte plus three shorts of 2 bytes and five floats of 4 bytes
        // as writeData writes them, and PagePropList sums this into its length field.
        return (1 + (5 * 2) + (4 * 4));
	}

    public Object clone()
    {
        ImageProp newInst = new ImageProp();
        newInst.propID = propID;
        newInst.imageIndex = imageIndex;
        newInst.performerID = performerID;
        newInst.location[0] = new FloatPoint(location[0]);
        newInst.location[1] = new FloatPoint(location[1]);
        // screenPoint is copied only when this prop has calculated screen points.
        if (screenPoint != null)
        {
            newInst.screenPoint = new Point[2];
            if (screenPoint[0] != null)
                newInst.screenPoint[0] = new Point(screenPoint[0]);
            if (screenPoint[1] != null)
                newInst.screenPoint[1] = new Point(screenPoint[1]);
        }
        newInst.zHeight = zHeight;
        // The image list is shared by reference, so both props resolve imageIndex against the same
        // drill list.
        newInst.propImageList = propImageList;
        
        return newInst;
    }
    
    public void setLocation(int index, FloatPoint pt, GridMetrics gridMetrics)
    {
        if (pt == null)
            location[index] = null;
        else
            location[index] = new FloatPoint(pt);
            
        // Screen corners are recomputed straight away, so the cache matches the new world corner.
        locationToScreenPts(gridMetrics);
    }
    
    public Point getUpLeftScreenPoint(DrillPage page, GridMetrics gridMetrics)
    {
        // With an explicit placement, or no page to look the performer up in, this returns the
        // cached upper-left pixel, or null while the lower-right pixel is undefined.
        if ((performerID == -1) | (page == null))
        {
            if (screenPoint == null)
                locationToScreenPts(gridMetrics);
            if (screenPoint[1] == null)
                return null;
            return new Point(screenPoint[0]);
        }
        else
        {
            // For an attached prop, the performer's screen point serves as the upper-left corner;
            // if that performer is absent from the page, the prop's own upper-left corner is used
            // instead.
            Performer thePerformer = page.searchByPerformerID(performerID);
            if (thePerformer == null)
            {
                if (screenPoint == null)
                    locationToScreenPts(gridMetrics);
                return new Point(screenPoint[0]);
            }
            else
                return new Point(thePerformer.getScreenPoint(gridMetrics));
        }
    }

    public FloatPoint getCenter(DrillPage page)
    {
        if ((performerID == -1) | (page == null))
        {
            if (location[1] == null)
                return null;
            // Midpoint of the two corners: for example, (0,0) and (4,2) give (2,1).
            return new FloatPoint((location[0].x + location[1].x) / 2,
                                  (location[0].y + location[1].y) / 2);
        }
        else
        {
            Performer thePerformer = page.searchByPerformerID(performerID);
            // Without the performer on the page, this returns the upper-left corner itself, not a
            // center.
            if (thePerformer == null)
                return new FloatPoint(location[0]);
            else
            {
                if(thePerformer.location == null)
                    return null;
                // Treats the performer's location as the upper-left corner and adds half the box
                // size: a performer at (10,10) with corners (0,0) and (4,2) gives (12,11).
                float width = Math.abs(location[1].x - location[0].x) / 2;
                float height = Math.abs(location[1].y - location[0].y) / 2;
                return new FloatPoint(thePerformer.location.x + width, thePerformer.location.y + height);
            }
        }
    }
    
    // Return the width and height dimensions of this props bounding box.
    public FloatPoint getDimensions()
    {
        if(location == null)
            return null;
        if(location[1] == null)
            return null;
            
        // Absolute differences make the corner order irrelevant: (4,2) and (0,0) also give a width
        // of 4 and a height of 2.
        return new FloatPoint(Math.abs(location[0].x - location[1].x),
                              Math.abs(location[0].y - location[1].y));
    }
    
    public void recalcScreenPoint(GridMetrics gridMetrics)
    {
        locationToScreenPts(gridMetrics);
    }

    /**
     * Dropping the cache makes the next paint or getUpLeftScreenPoint recompute from the
     * GridMetrics passed in; without this or recalcScreenPoint, a changed grid keeps drawing at
     * the old pixels.
     */
    public void clearScreenPoint()
    {
        screenPoint = null;
    }
    
    public void locationToScreenPts(GridMetrics gridMetrics)
    {
        if(screenPoint == null)
            screenPoint = new Point[2];
        // A null world corner leaves its screen slot as it was, so a freshly allocated array keeps
        // null there.
        if (location[0] != null)
            screenPoint[0] = gridMetrics.worldToScreen(location[0]);
        if (location[1] != null)
            screenPoint[1] = gridMetrics.worldToScreen(location[1]);
    }

    // Side lengths in screen pixels, taken from the calculated screen points
    public int imageWidth()
    {
        // Needs both screen corners: upper-left (10,10) and lower-right (50,30) give 40, and a
        // lower-right corner left of the upper-left gives a negative width.
        return (screenPoint[1].x - screenPoint[0].x);                                     
    }
    
    public int imageHeight()
    {
        return (screenPoint[1].y - screenPoint[0].y);                                     
    }
    
    public Image getImage()
    {
        // -1 means no bitmap; both paint methods then draw an outline instead.
        if (imageIndex == -1)
            return null;
        else
            return propImageList.getImageAt(imageIndex);
    }
                                       
	public void paint(Graphics g, GridMetrics gridMetrics)
    {
        if (!isVisible()) return;
        if (screenPoint == null)
            locationToScreenPts(gridMetrics);
        
        if (screenPoint[1] == null) // means the point is undefined - cannot render
            return;
        
        Image image = getImage();
        // The image sits one pixel inside the outline: corners (10,10) and (50,30) draw it at
        // (11,11), sized 39 by 19.
        if(image != null)
            g.drawImage(image,
                        screenPoint[0].x + 1,
                        screenPoint[0].y + 1,
                        imageWidth() - 1,
                        imageHeight() - 1,
                        null);
        else
            g.drawRect(screenPoint[0].x, screenPoint[0].y, imageWidth(), imageHeight());
    }
    
    public void paint(Graphics g, DrillPage pg, GridMetrics gridMetrics)
    {
        if (!isVisible()) return;
        // When the prop is attached to a performer found on the page, the position comes from that
        // performer.
        Point paintPoint = getUpLeftScreenPoint(pg, gridMetrics);
        if(paintPoint == null) // lower right corner is undefined
        {
            // The explicit paint finds the same null lower-right corner and draws nothing.
            paint(g, gridMetrics);
            return;
        }
        // Width and height still come from the prop's own screen corners, so an attached prop
        // moves with its performer but keeps its size.
        if (screenPoint == null)
            locationToScreenPts(gridMetrics);
   
        Image image = getImage();
        if(image == null)
            g.drawRect(paintPoint.x, paintPoint.y, imageWidth(), imageHeight());
        else
            g.drawImage(image,
                        paintPoint.x + 1,
                        paintPoint.y + 1,
                        imageWidth() - 1,
                        imageHeight() - 1,
                        null);
    }
    
    public void addImageToProp(String description, Frame parent)
    {
        // Keeps the index returned by the list so getImage and writeData use the newly added
        // image.
        imageIndex = propImageList.addImage(description, parent);

    }
}
