package drasanor.py3dtools.drill;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.utils.FloatPoint;

/**
 * An arrow prop drawn as a straight or curved line through up to three
 * control points.
 */

public class ArrowProp extends Prop
{
	private int arrowHeadSize = 8;
	private float totalLength = 0;
	/**
	 * Every computed path has this many points. paint labels point 8 and the arrow heads use the
	 * last two.
	 */
	public static int screenPointSize = 16;
	
	public static int ARROW_PROP_MASK = 1;

	// Arrow types available
	public static int STRAIGHT_ARROW = 0;
	public static int CURVED_ARROW = 1;
	public static int CENTERPOINT_ARROW = 2;
	
	private int arrowType = STRAIGHT_ARROW;		// Straight, curved or centerpoint
	
	/**
	 * Control points are [start, mid, end], and mid is null for straight and centerpoint arrows.
	 * Start and end must be set before copying, writing or drawing.
	 */
	public FloatPoint location[] = new FloatPoint[3];
	public Point screenPoint[] = null;			// Calculated as needed, discarded by user when the points change
	
	public boolean arrowHead1 = true;
	public boolean arrowHead2 = false;
	public boolean showLength = false;
	
	//---------------------------------------------------------------------------
	// ArrowProp overrides the default constructor. Creates an empty arrow prop
	// with the ARROW_PROP_MASK flag set.
	//---------------------------------------------------------------------------
	public ArrowProp()
	{	
		propType = ARROW_PROP_MASK;
		
	}
	
	//---------------------------------------------------------------------------
	// ArrowProp overloads default constructor. Creates an arrow prop in a given
	// Drill container.
	//---------------------------------------------------------------------------
	public ArrowProp( Drill parent)
	{	
		super( parent);
		propType = ARROW_PROP_MASK;
		
	}
	
	//---------------------------------------------------------------------------
	// ArrowProp copy constructor. 
	//---------------------------------------------------------------------------
	public ArrowProp( ArrowProp source)
	{	this();										// Initialize
		// Screen points and totalLength are not copied. They are recomputed when the arrow is next
		// drawn.
		propID = source.propID;
		arrowType = source.arrowType;
		
		location[0] = new FloatPoint( source.location[0]);
		
		if (source.location[1] != null)
		{	location[1] = new FloatPoint( source.location[1]);
		}
		
		location[2] = new FloatPoint( source.location[2]);
		
		arrowHead1 = source.arrowHead1;
		arrowHead2 = source.arrowHead2;
		showLength = source.showLength;
	}
	
	//---------------------------------------------------------------------------
	// ArrowProp overloads default constructor. Creates an arrow prop in a given
	// Drill container. The arrow starts at a given location
	//---------------------------------------------------------------------------
	public ArrowProp( Drill parent, FloatPoint location, GridMetrics metrics)
	{	this( parent);
		setLocation( 0, location, metrics);
	}
	
	public ArrowProp( Drill parent, DataInputStream stream) throws IOException
	{	this( parent);
		
		// The propType byte that writeData puts first is not read here, so the stream must already
		// be past it. The other fields follow in writeData's order.
		propID = stream.readShort();
		arrowType = (int) stream.readByte();
		
		location[0] = new FloatPoint( stream.readFloat(), stream.readFloat());
		
		// Only curved arrows carry a midpoint in the stream.
		if (arrowType == CURVED_ARROW)
		{	location[1] = new FloatPoint( stream.readFloat(), stream.readFloat());
		}
		
		location[2] = new FloatPoint( stream.readFloat(), stream.readFloat());
		
		arrowHead1 = stream.readBoolean();
		arrowHead2 = stream.readBoolean();
		showLength = stream.readBoolean();
	}
	
	//---------------------------------------------------------------------------
	// writeData writes a prop to a stream. It is assumed/required that the
	// prop will be read in at the same point in the stream during which
	// it is written.
	//
	// Note that floats in the files are being stored as singles.
	//---------------------------------------------------------------------------
	public void writeData( DataOutputStream stream) throws IOException
	{
		stream.writeByte( propType);
		stream.writeShort( propID);
		stream.writeByte( arrowType);
		
		stream.writeFloat( location[0].x);
		stream.writeFloat( location[0].y);
		
		// A curved arrow with no midpoint writes the halfway point so the reader finds the two
		// floats it expects, e.g. start (0,0) and end (4,2) give (2,1).
		if (arrowType == CURVED_ARROW)
		{	FloatPoint mid = (location[1] != null) ? location[1]
				: new FloatPoint( (location[0].x + location[2].x) / 2.0f, (location[0].y + location[2].y) / 2.0f);
			stream.writeFloat( mid.x);
			stream.writeFloat( mid.y);
		}
		
		stream.writeFloat( location[2].x);
		stream.writeFloat( location[2].y);
		
		stream.writeBoolean( arrowHead1);
		stream.writeBoolean( arrowHead2);
		stream.writeBoolean( showLength);
	}
	
	public int length()
	{
		return (arrowType == CENTERPOINT_ARROW) ? 8 + 23 : 23;
	}
	
	//---------------------------------------------------------------------------
	// clone creates a deep copy of the self
	//---------------------------------------------------------------------------
	public Object clone()
	{
		ArrowProp newProp = new ArrowProp();
		
		for (int i = 0;  i < 3;  ++i)
		{
			if (location[i] == null)
				newProp.location[i] = null;
			else
				newProp.location[i] = new FloatPoint( location[i]);
		}
		
		// Each Point is copied, so recomputing the clone's points leaves this prop's points alone.
		if (screenPoint != null)
		{	
			newProp.screenPoint = new Point[screenPointSize];
			
			for (int i = 0;  i < screenPointSize;  ++i)
			{
				if (screenPoint[i] == null)
					newProp.screenPoint[i] = null;
				else
					newProp.screenPoint[i] = new Point( screenPoint[i]);
			}
		}
		
		newProp.arrowType = arrowType;
		
		newProp.propID = propID;
		newProp.arrowHead1 = arrowHead1;
		newProp.arrowHead2 = arrowHead2;
		newProp.showLength = showLength;
		newProp.totalLength = totalLength;
		
		return newProp;
	}

	//---------------------------------------------------------------------------
	// setLocation sets one of the arrow's three control points: [start, mid, end].
	// A null midpoint makes the arrow straight. Setting the start point also
	// sizes the arrow head.
	//---------------------------------------------------------------------------
	public void setLocation( int item, FloatPoint location, GridMetrics metrics)
	{
		if (location == null)
			this.location[item] = null;
		else
			this.location[item] = new FloatPoint( location);
		
		// The arrow head scales with the grid and is truncated, e.g. 10 pixels per yard gives 14.
		if (item == 0)
			arrowHeadSize = new Float( metrics.xPixelsPerYard * 1.4f).intValue();
		
		// Screen points are rebuilt on every change. Rebuilding does nothing until the end point
		// is set.
		locationToScreenPts( metrics);
	}
	
	public void setArrowType( int arrowType, GridMetrics metrics)
	{
		this.arrowType = arrowType;
	
		if (arrowType == STRAIGHT_ARROW | arrowType == CENTERPOINT_ARROW)
			setLocation( 1, null, metrics);
			
		if (arrowType == CURVED_ARROW)
		{
			// Without an end point the midpoint is left as it was.
			if (location[2] != null)
			{
				float x = location[0].x + (location[2].x - location[0].x) / 2.0f;
				float y = location[0].y + (location[2].y - location[0].y) / 2.0f;
				
				setLocation( 1, new FloatPoint( x, y), metrics);
			}
		}
	}
	
	public int getArrowType()
	{	return arrowType;
	}
	
	// Screen points are calculated as needed, discarded when control points are moved
	public void recalcScreenPoint( GridMetrics metrics)
	{
		if (screenPoint == null)
		{	screenPoint = new Point[ ArrowProp.screenPointSize];
		}
		
		locationToScreenPts( metrics);
	}
	
	public void clearScreenPoint()
	{
		screenPoint = null;
	}

	private void drawArrowHead(Graphics g, int i1, int i2)
	{
		if (screenPoint == null)
			return;
		
		if (screenPoint[i2] == null | screenPoint[i1] == null)
			return;
		
		// Direction from the tip i1 back toward i2. atan2(x, y) measures from the y axis, which is
		// why sin gives x and cos gives y below.
		float fx = screenPoint[i2].x - screenPoint[i1].x;
		float fy = screenPoint[i2].y - screenPoint[i1].y;
		
		// Each barb is the shaft direction turned by a fixed angle, first one way and then the
		// other, with length arrowHeadSize.
		double angle = Math.atan2( fx, fy) + 0.2243994752564138;
		double x = (double) screenPoint[i1].x + Math.sin( angle) * arrowHeadSize;
		double y = (double) screenPoint[i1].y + Math.cos( angle) * arrowHeadSize;
		
		int x1 = new Double( x).intValue();
		int y1 = new Double( y).intValue();
		
		g.drawLine( screenPoint[i1].x, screenPoint[i1].y, x1, y1);
		
		angle = Math.atan2( fx, fy) - 0.2243994752564138;
		x = (double) screenPoint[i1].x + Math.sin( angle) * arrowHeadSize;
		y = (double) screenPoint[i1].y + Math.cos( angle) * arrowHeadSize;
		
		int x2 = new Double( x).intValue();
		int y2 = new Double( y).intValue();
		
		g.drawLine( screenPoint[i1].x, screenPoint[i1].y, x2, y2);
		// Joins the barb ends to close the head into a triangle.
		g.drawLine( x1, y1, x2, y2);
	}
	
	// Solve tridiagonal matrix of dimension 3 equation of form Ax = y
	private void solveTridiagonal(int[] c, double[] d, double[] z)
	{
		// Forward elimination folds each off-diagonal term into the next diagonal entry. d and z
		// are overwritten.
		for (int i = 1; i <= 2;  ++i)
		{
			double xMult = (double) c[i-1] / d[i-1];
			d[i] -= xMult * ((double) c[i-1]);
			z[i] -= xMult * z[i-1];
		}
		 
		z[2] = z[2] / d[2];

		for (int i = 0;  i <= 1;  ++i)
		{
			int j = 2 - i;
			z[j] = (z[j] - c[j] * z[j+1]) / d[j];
		}
	}
	
	// Construct a tridiagonal matrix of dimension 3 equation of form Az = y
	private void buildSplineSystem(char coordType, double[] z)
	{
		double[] d = new double[screenPointSize];			// diagonal vector, mutated, used as overstore
		int[] c = new int[screenPointSize];				// Off-diagonal vector
		
		// First point -------------------------
		d[0] = 1;
		// The first and last rows fix the second derivative at the start and end points to zero.
		c[0] = 0;
		z[0] = 0;

		// Second point ------------------------
		d[1] = 4;
		c[1] = 1;
		
		FloatPoint h = location[1];
	    FloatPoint hp1 = location[2];
		FloatPoint hm1 = location[0];
	    
	    // The middle row uses unit spacing between control points: six times the change in slope
	    // at the midpoint.
	    if (coordType == 'x')
	    	z[1] = 6.0*((double) (hp1.x - h.x) - (h.x - hm1.x));
	    else
	    	z[1] = 6.0*((double) (hp1.y - h.y) - (h.y - hm1.y));
	    
		// Third point -------------------------
		d[2] = 1;
		c[1] = 0;
		z[2] = 0;
	    
		solveTridiagonal(c, d, z);
	}
	
	// Fetch a coordinate value on the curve for x between 0 and 2, incl
	private float interpolateCoord(int coordType, double[] z, double x)
	{
		double temp = 0;
		double returnVal = 0;
		int i = 1;

		// Interpolate
		temp = x - 1.0;
		// Parameter 0..1 is the start-to-mid segment and 1..2 the mid-to-end segment, e.g. x = 1.5
		// uses segment 1 at 0.5 and x = 0.5 uses segment 0 at 0.5.
		if (temp < 0)
		{
			i = 0;
			temp = x - i;
		}
		
		FloatPoint h = location[i];
	    FloatPoint hp1 = location[i+1];
	  
 		// Setup polynomial coefficients
		double a = temp*(z[i+1]-z[i])/6.0 +0.5*z[i];
		double c = (2*z[i]+z[i+1])/6;
	    
	    if (coordType == 'x')
	    {
	    	double b = temp*a + (hp1.x-h.x)-c;
			returnVal = temp*b+h.x;
	    }
	    else
	    {
	    	double b = temp*a + (hp1.y-h.y)-c;
			returnVal = temp*b+h.y;
	    }
	    
	    return new Float( returnVal);
	}
	
	private void setStraightScreenPoints(GridMetrics metrics)
	{
		screenPoint = new Point[ ArrowProp.screenPointSize];
		// Dividing by 15 makes point 0 the start and point 15 the end, e.g. x from 0 to 30 moves 2
		// per point.
		float n = screenPointSize - 1;
				
		for (int i = 0;  i < screenPointSize;  ++i)
		{
			float x = location[0].x + (location[2].x - location[0].x) / n * i;
			float y = location[0].y + (location[2].y - location[0].y) / n * i;
			
			screenPoint[i] = metrics.worldToScreen(new FloatPoint( x, y));
		}
		
		// A straight length is the distance between start and end, converted by yardsToSteps.
		totalLength = metrics.yardsToSteps( location[0].distance( location[2]));
	}
	
	// Refresh the nodes to translate control points into points in screen coordinates
	public void locationToScreenPts(GridMetrics metrics)
	{
		// With no end point, the screen points stay as they are.
		if (location[2] == null)
			return;
		
		// With no midpoint, the straight path is used.
		if (location[1] == null)
		{
			setStraightScreenPoints( metrics);
			return;
		}
		
		screenPoint = new Point[screenPointSize];
		int numHdls = 3;
		double step = 0.0;
		// Spreads 16 samples over the parameters 0 to 2, in steps of 2/15.
		double inc = (double)(numHdls-1)/(double)(screenPointSize-1);

		double[] zx = new double[screenPointSize];
		double[] zy = new double[screenPointSize];
		
		buildSplineSystem('x', zx);
		buildSplineSystem('y', zy);
		
		totalLength = 0.0f;
		FloatPoint prevPt = null;
		
		for (int i = 1;  i <= screenPointSize;  ++i)
		{
			FloatPoint pt = new FloatPoint( 0, 0);
			pt.x = interpolateCoord('x', zx, step);
			pt.y = interpolateCoord('y', zy, step);
			
			if (prevPt != null)
			{
				// The length is summed over the 15 chords between samples before conversion.
				totalLength += prevPt.distance( pt);
			}
			prevPt = pt;
			
			screenPoint[i-1] = metrics.worldToScreen( pt);
			step += inc;
		}
		
		totalLength = metrics.yardsToSteps(totalLength);
	}
	
	public void paint(Graphics g, DrillPage drillPage, GridMetrics metrics)
	{	paint( g, metrics);
	}
	
	public void paint( Graphics g, GridMetrics metrics)
	{	
		if (!isVisible())
			return;
		
		if (screenPoint == null)
			locationToScreenPts( metrics);
		
		// Still null when the end point is unset, so nothing is drawn.
		if (screenPoint == null)
			return;
		
		for (int i = 0;  i < screenPointSize - 1;  ++i)
		{	g.drawLine( screenPoint[i].x, screenPoint[i].y, screenPoint[i+1].x, screenPoint[i+1].y);
		}
		
		// The first head sits at the end point, pointing away from the point before it. The second
		// sits at the start.
		if (arrowHead1)
		{	drawArrowHead( g, screenPointSize - 1, screenPointSize - 2);
		}
		
		if (arrowHead2)
		{	drawArrowHead( g, 0, 1);
		}
		
		if (showLength)
		{	String lengthString = new Float( totalLength).toString();
			
			// Keeps at most five characters, e.g. 12.34567 shows as 12.34.
			if (lengthString.length() > 5)
				lengthString = lengthString.substring( 0, 5);
			
			FontMetrics fmMetrics = g.getFontMetrics();		// Use font's metrics, not sheet's
			int xOffset = fmMetrics.stringWidth( lengthString)/2;
			
			g.setColor( Color.black);
			// Point 8 of 16 is near the middle of the path, and the label is centred on it
			// horizontally.
			g.drawString( lengthString, screenPoint[8].x - xOffset, screenPoint[8].y);
		}
		
		// Centerpoint arrows add a cross at the start point, reaching half the head size each way.
		if (arrowType == CENTERPOINT_ARROW)				// Center point
		{	int crossHairSize = arrowHeadSize / 2;
			
			g.drawLine( screenPoint[0].x - crossHairSize, screenPoint[0].y, screenPoint[0].x + crossHairSize, screenPoint[0].y);
			g.drawLine( screenPoint[0].x, screenPoint[0].y - crossHairSize, screenPoint[0].x, screenPoint[0].y + crossHairSize);
		}
	}
}
