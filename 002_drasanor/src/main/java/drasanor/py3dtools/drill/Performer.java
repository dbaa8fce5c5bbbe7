package drasanor.py3dtools.drill;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.io.IOException;

import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.utils.FloatPoint;

/**
 * The <code>Performer</code> class contains a dancer drill element information.
 * Each performer has a performer ID, shape ID and shape rank, fixed and relative screen
 * coordinates, a symbol to display in the dot (or graphic to display a dot in),
 * and fields to control the labeling of the performer.
 * <p>
 * This class uses the <code>GridMetrics</code> class to manage relative performer 
 * positions and support position-adjusted performer label positioning.
 * The <code>drasanor.py3dtools.grid</code> package needs to be imported to use this class.
 *
 * @see		drasanor.py3dtools.drill.Drill
 * @see		drasanor.py3dtools.drill.PerformerList
 * @see		drasanor.py3dtools.grid.GridMetrics
 * @see		drasanor.py3dtools.utils.FloatPoint
 */
public class Performer
{
	/**
	 	This is the mode indicator set when a performer is moved by the user.
	*/
	public static byte PERFORMER_MOVED = 1;
	/**
	 	This is the mode indicator set for performers that should be saved to the next drill
	 	position (e.g., a performer that was selected)
	*/
	public static byte PERFORMER_PERMANENT = 2;
	/**
	 	This is the mode indicator set for performer that shouldn't be saved in the next drill
	 	position.
	*/
	public static byte PERFORMER_TEMPORARY = 3;
	/**
	 	Save the current mode (<code>PERFORMER_MOVED</code>, <code>PERFORMER_PERMANENT</code>
	 	or <code>PERFORMER_TEMPORARY</code>).
	*/
	private byte mode = PERFORMER_TEMPORARY;
	/**
	 	Store the performer's ID. This is a 2-byte value identifying each dancer
		in the dance group.
	*/
	private short performerID = 0;
	/**
	 	Store the shape's ID (e.g., all performers in the same formation
	 	would have the same shape ID).
	*/
	private short shapeID = 0;
	/**
	 	Store the ranking of this performer within its shape.
	*/
	private short shapeRank = 0;
	/**
	 	Store the label Angle in a range 0-255 which is mapped to range 0.0 - 2*PI
	 	The range 0.0-PI is normal, and PI to 2*PI maps to 0 to -PI.
	*/
	private byte labelAngle = 0;
	/**
	 	Store the label Distance in half steps.
	*/
	private byte labelDistance = 4;
	/**
	 	Store the symbol for this performer
	*/
	public char symbol = 'X';
	/**
	 	Store the color of this performer (for use with a IndexColorMap)
	*/
	public byte colorIndex = (byte)0;
	/**
	 	Store the performer position (in world coordinates) 
	*/
	public FloatPoint location = null;
	/**
	 	Store the performer position in screen coordinates (after mapping to user interface)
	*/
	private Point screenPoint = null;
	/**
	 	Store the label X offset in pixels
	*/
	public byte labelXOffset = 0;
	/**
	 	Store the label Y offset in pixels
	*/
	public byte labelYOffset = 0;
	/**
	 	This value will contain one of two values:
	 	<ul>
	 	<li><code>false</code> the performer shall not be displayed
	 	<li><code>true</code> the performer shall be displayed
	 	</ul>
	*/
	private boolean visible = true;
	/**
	 	This is true if a performer is among those marked for deletion
	*/
	private boolean markedForDeletion = false;
	/**
	 	This is true if a performer has been hidden by the setHidden() method.
	*/
	private boolean hidden = false;
	/**
	 	Performer is marching "in place"  (0 steps/beat)
	*/
	public static byte PACE_STILL = (byte)0;
	/**
	 	Performer is marching 1 step/beat 
	*/
	public static byte PACE_ONE_PER_BEAT = (byte)2;
	/**
	 	Performer is marching 2 steps/beat 
	*/
	public static byte PACE_TWO_PER_BEAT = (byte)4;
	/**
	 	Performer is marching 0.5 steps/beat
	*/
	public static byte PACE_HALF_PER_BEAT = (byte)6;
	/**
	 	Mask selecting the pace bits of the serialized flags byte; bit 0 of that
	 	byte holds the hidden flag.
	*/
	public static byte PACE_MASK = (byte)(PACE_STILL| PACE_ONE_PER_BEAT | PACE_TWO_PER_BEAT | PACE_HALF_PER_BEAT);
	/**
	 	Store the pace of this performer (one of the PACE_ values)
	*/
	private byte pace = PACE_STILL;
	//Special alt display positions for symmetric ribbon view
	//these are worldpoints and screenmappings, so they can be dependent on app state to get the right value
	public Point altScreenPoint0 = null;
	public Point altScreenPoint1 = null;
	public FloatPoint altWorldPoint0 = null;
	public FloatPoint altWorldPoint1 = null;
	public boolean altColor1 = false;
	public boolean altColor2 = false;
	
	/**
	 	Constructs an empty <code>Performer</code> at the origin.
	*/
	public Performer()
	{
		// The screen point starts at (0,0) rather than null, so it is not recomputed from a grid
		// until recalcScreenPoint or setLocation with a GridMetrics.
		setLocation(new FloatPoint(), new Point());
	}
	
	/**
	 	Constructs a new <code>Performer</code> a with known <code>FloatPoint</code> location.
	*/
	public Performer(FloatPoint loc, GridMetrics gridMetrics)
	{
		setLocation(loc, gridMetrics);
	}

	/**
	 	Copy constructor
	*/
	public Performer(Performer pr)
	{
		mode = pr.mode;
		performerID = pr.performerID;
		shapeID = pr.shapeID;
		shapeRank = pr.shapeRank;
		labelAngle = pr.labelAngle;
		labelDistance = pr.labelDistance;
		symbol = pr.symbol;
		colorIndex = pr.colorIndex;

		location = new FloatPoint(pr.location);
		if( pr.screenPoint != null )
		{
			screenPoint = new Point(pr.screenPoint);
		}
		labelXOffset = pr.labelXOffset;
		labelYOffset = pr.labelYOffset;
		markedForDeletion = pr.markedForDeletion;
		hidden = pr.hidden;
		pace = pr.pace;

	}

	/**
	 	Constructs a new <code>Performer</code> by reading serialized data from a byte array
	*/
	public Performer(byte[] srcArray, int srcPos) throws IOException
	{


		//8-bit slots 0-1
		performerID = new Integer(byteArrayToValue(srcArray, 0+srcPos, 2)).shortValue();
		//8-bit slots 2-2
		mode = (byte)srcArray[2+srcPos];
		//8-bit slots 3-4
		shapeID = new Integer(byteArrayToValue(srcArray, 3+srcPos, 2)).shortValue();
		//8-bit slots 5-6
		shapeRank = new Integer(byteArrayToValue(srcArray, 5+srcPos, 2)).shortValue();
		//8-bit slots 7-8 are not read
		//8-bit slots 9-9
		colorIndex = srcArray[9+srcPos];
		//8-bit slots 10-10
		labelAngle = srcArray[10+srcPos];
		//8-bit slots 11-11
		labelDistance = srcArray[11+srcPos];
		//8-bit slots 12-12
		symbol = (char)srcArray[12+srcPos];

		//FloatPoint Location Directly in MemSlots 13-16, Normalized Value in Range 0-65535
		int xCoord = byteArrayToValue(srcArray,13+srcPos,2);
		// Inverse of the 192-per-step encoding in toByteArray: raw 32768 is 0.0 and 33056 is 1.5
		// steps.
		int yCoord = byteArrayToValue(srcArray,15+srcPos,2);
		location = new FloatPoint((xCoord - 32768)/192.0f, (yCoord - 32768)/192.0f);

		// The flags byte carries hidden in bit 0 and the pace in bits 1-2; PACE_MASK drops bit 0
		// so the pace equals one of the PACE_ constants.
		hidden = (srcArray[17+srcPos] & 0x01) > 0;//Bit 0 is hidden
		pace = (byte)(srcArray[17+srcPos] & PACE_MASK );
	} 
	
	/**
	 * Writes one 20-byte record starting at destPos, with multi-byte fields big-endian. Slots 0-1
	 * hold the performer ID, 2 the mode, 3-4 the shape ID, 5-6 the shape rank, 7-8 the symbol as a
	 * 2-byte value, 9 the color, 10-11 the label angle and distance, 12 the symbol's low byte,
	 * 13-16 the location, 17 the flags, and 18-19 are zero. destArray must hold at least
	 * destPos+20 bytes.
	 */
	public void toByteArray(byte[] destArray, int destPos)
	{
		valueToByteArray(destArray, performerID, 0 + destPos, 2);
		destArray[2 + destPos] = mode;
		valueToByteArray(destArray, shapeID, 3 + destPos, 2);
		valueToByteArray(destArray, shapeRank, 5 + destPos, 2);
		// Slots 7-8 carry the symbol as a 2-byte value, but the byte-array constructor takes the
		// symbol from slot 12 only.
		valueToByteArray(destArray, (int)symbol, 7 + destPos, 2);
		destArray[9 + destPos] = colorIndex;
		destArray[10 + destPos] = labelAngle;
		destArray[11 + destPos] = labelDistance;
		// The single byte keeps only the low 8 bits of the symbol, so a symbol above 255 reads
		// back as a different char.
		destArray[12 + destPos] = new Integer((int)symbol).byteValue();

		//Encode Float Point World Location Directly Into 4x8-bit slots 13-16
		int xCoord =  new Float(location.x * 192.0f + 32768.0f).intValue(); //Normalize Value to Range 0-65535
		int yCoord =  new Float(location.y * 192.0f + 32768.0f).intValue(); //Normalize Value to Range 0-65535
		valueToByteArray(destArray, xCoord, 13+destPos,2);
		valueToByteArray(destArray, yCoord, 15+destPos,2);

		// The hidden flag takes bit 0 and the pace is OR-ed in next, so the pace must only use
		// bits 1-2 (PACE_MASK = 6) or it would collide with the hidden bit.
		if (hidden)
			destArray[17+destPos] = 1; //Encode Hidden as Bit 0
		else
			destArray[17+destPos] = 0;

		//8-bit 17 Last Byte still has free bits 3-7
		//Encode Pace bits into the same byte
		destArray[17+destPos] |= pace;

		//18-19 are kept blank
		destArray[18+destPos] = 0;
		destArray[19+destPos] = 0;
	}

	/**
	 * Reads len bytes (at most 4) as an unsigned big-endian value. For example, bytes 0x81 0x20
	 * give 0x8120 = 33056. With len 4 and a top byte of 0x80 or more, the result is negative.
	 */
	int byteArrayToValue(byte[] byteArray, int startPos, int len)
	{
		int result = 0;
		byte curByte = 0;
		int mask = 0xff;
		int curUByte = 0;

		for(int i=0;i<len;i++)
		{
			 //creates room in the number
			result <<= 8;//shift 8 bits to the left
			curByte = byteArray[startPos+i];
			// Java bytes are signed; masking with 0xff turns -127 into 129 so it is not
			// sign-extended into the upper bits of result.
			if(curByte<0)
			{
				curUByte = (int)(curByte & mask);
			}
			else
			{
				curUByte = (int)curByte;
			}

			result |= curUByte; //append up to 8 bits of the int
		}
		return result;
	}

	/**
	 * Writes the lowest len bytes of intVal big-endian, from least significant (at startPos+len-1)
	 * back to startPos. With len 1 or less, only startPos is written. Higher bits beyond len bytes
	 * are dropped, so 33056 in 2 bytes becomes 0x81 0x20.
	 */
	void valueToByteArray(byte[] result, int intVal,int startPos, int len)
	{
		//8-bit Encoding Logic Forcing Unsigned Values in up to 4 8-bit Slots
		//Results are big-endian.

		int curInt = intVal;
		int maskVal = 0xff;
		int curUInt = 0;

		if ( len >= 4)
		{
			curUInt = (byte)curInt & maskVal;
			result[startPos + 3] = (byte)curUInt;
			curInt >>= 8;
		}
		if ( len >= 3)
		{
			curUInt = (byte)curInt & maskVal;
			result[startPos + 2] = (byte)curUInt;
			curInt >>= 8;
		}
		if ( len >= 2)
		{
			curUInt = (byte)curInt & maskVal;
			result[startPos + 1] = (byte)curUInt;
			curInt >>= 8;
		}
		// The most significant requested byte always goes to startPos, regardless of len.
		curUInt = (byte)curInt & maskVal;
		result[startPos] = (byte)curUInt;
	}
	
	

	/**
	 	Copies the information of another <code>Performer</code> into this instance.
	 	The mode, performer ID, shape ID, shape rank, symbol and color are only copied
	 	when set in the other performer.
	 
	 	@param externalInfo the <code>Performer</code> to copy from.
	 	@return this <code>Performer</code> instance.
	*/
	public Performer copyInformation(Performer externalInfo) 
	{
		// Zero mode and zero performer ID count as unset and leave this performer's values in
		// place.
		if( externalInfo.mode > 0 )
		{
			mode = externalInfo.mode;
		}
		if( externalInfo.performerID > 0 )
		{
					performerID = externalInfo.performerID;
		}
		if( externalInfo.shapeID > 0 )
		{
					shapeID = externalInfo.shapeID;
		}
		if( externalInfo.shapeRank > 0 )
		{
					shapeRank = externalInfo.shapeRank;
		}
		
		labelAngle = externalInfo.labelAngle;
		labelDistance = externalInfo.labelDistance;
		if( externalInfo.symbol != ' ' )
		{
			symbol = externalInfo.symbol;
		}
		// A negative colorIndex is kept out, so the color indices above 127 stored as negative
		// bytes are not copied.
		if( externalInfo.colorIndex >= 0 )
		{
			colorIndex = externalInfo.colorIndex;
		}

		// The location is copied even when other fields are kept, so the caller's FloatPoint is
		// never shared.
		location = new FloatPoint(externalInfo.location);
		if( externalInfo.screenPoint != null )
		{
			screenPoint = new Point(externalInfo.screenPoint);
		}
		labelXOffset = externalInfo.labelXOffset;
		labelYOffset = externalInfo.labelYOffset;
		markedForDeletion = externalInfo.markedForDeletion;
		hidden = externalInfo.hidden;
		pace = externalInfo.pace;
		
		return(this);
	}
	
	/**
	 	Returns a key for sorting by ShapeID then ShapeRank within ShapeID.
	*/
	public int getShapeRankOrder()
	{
		// The shape ID fills the upper 16 bits and the rank the lower 16. For example, shape 3
		// rank 5 gives 3*65536+5 = 196613, so sorting by this key orders by shape and then by
		// rank.
		return(
					(shapeID<<16)+shapeRank
		);
	}

	/**
	 	Returns the <code>PerformerID</code> for this Performer.
	*/
	public short getPerformerID()
	{
		return(
					performerID
		);
	}
	
	/**
	 	Returns the <code>ShapeID</code> for this Performer.
	*/
	public short getShapeID()
	{
		return(
					shapeID
		);
	}
	
	/**
	 	Returns the <code>ShapeRank</code> for this Performer.
	*/
	public short getShapeRank()
	{
		return(
					shapeRank
		);
	}

	/**
	 	Returns this <code>Performer</code> color.
	*/
	public Color getColor(Drill drill)
	{
		return(drill.getColor(colorIndex));
	}

	public Color getColor(Drill drill, int altDisplay)
	{
		// Each alternate display shows yellow when its own flag is set; otherwise the drill's
		// color for colorIndex is used.
		if (altDisplay == 0 && altColor1)
		{
			return(Color.yellow);
		}
		else if (altDisplay == 1 && altColor2)
		{
			return(Color.yellow);
		}
		else
		{
			return(getColor(drill));
		}
	}
	

/**
	 	Returns this <code>Performer</code> label distance from its location.
	*/
	public byte getLabelDistance()
	{
		return(
					labelDistance
		);
	}
	
	/**
	 	Returns this <code>Performer</code> label angle.
	*/
	public byte getLabelAngle()
	{
		return(
					labelAngle
		);
	}
	

	/**
	 	Sets the <code>PerformerID</code> for this <code>Performer</code> object.
	 	Because sorting need to be redone (if on), the <code>PerformerList</code> list
	 	to be updated is passed.  While the <code>PerformerID</code> can be reset without
	 	this argument being provided, if the added performer is part of an active
	 	PerformerList object, failing to set this parameter will cause the sorting to
	 	appear to function even though the list contents will become unsorted.
	 	@param performerList the current drill PerformerList being updated, or null.
	*/
	public void setPerformerID(PerformerList performerList, short newPerformerID)
	{
		// Only a list sorted by performer ID is marked unsorted; a null list skips this, and any
		// list holding this performer then stays flagged sorted with an out-of-order entry.
		if( performerList != null 
					&& performerList.isSortedByPerformerID() 
		)
		{
					performerList.setUnsorted();
		}
		// newPerformerID is already a short, so the round trip through Integer keeps the same
		// value.
		this.performerID = new Integer(newPerformerID).shortValue();
	}
	
	/**
	 	Sets the <code>shapeID</code> for this <code>Performer</code> object.
	 	Because sorting need to be redone (if on), the <code>PerformerList</code> list
	 	to be updated is passed.  While the <code>shapeID</code> can be reset without
	 	this argument being provided, if the added performer is part of an active
	 	PerformerList object, failing to set this parameter will cause the sorting to
	 	appear to function even though the list contents will become unsorted.
	 	@param performerList the current drill PerformerList being updated, or null.
	*/
	public void setShapeID(PerformerList performerList, short newShapeID)
	{
		if( performerList != null 
					&& performerList.isSortedByShapeIDandRank() 
		)
		{
					performerList.setUnsorted();
		}
		this.shapeID = newShapeID;
	}
	
	/**
	 	Sets the <code>shapeRank</code> for this <code>Performer</code> object.
	 	Because sorting need to be redone (if on), the <code>PerformerList</code> list
	 	to be updated is passed.  While the <code>shapeRank</code> can be reset without
	 	this argument being provided, if the added performer is part of an active
	 	PerformerList object, failing to set this parameter will cause the sorting to
	 	appear to function even though the list contents will become unsorted.
	 	@param performerList the current drill PerformerList being updated, or null.
	*/
	public void setShapeRank(PerformerList performerList, short newShapeRank)
	{
		if( performerList != null 
					&& performerList.isSortedByShapeIDandRank() 
		)
		{
					performerList.setUnsorted();
		}
		this.shapeRank = newShapeRank;
	}
	
	/**
	 	Sets the <code>shapeID</code> and <code>shapeRank</code> for this <code>Performer</code> object.
	 	Because sorting need to be redone (if on), the <code>PerformerList</code> list
	 	to be updated is passed.  While the <code>shapeID</code> and <code>shapeRank</code> can be
	 	reset without this argument being provided, if the added performer is part of an active
	 	PerformerList object, failing to set this parameter will cause the sorting to
	 	appear to function even though the list contents will become unsorted.
	 	@param performerList the current drill PerformerList being updated, or null.
	*/
	public void setShapeIDandRank(PerformerList performerList, short newShapeID, short newShapeRank)
	{
		// Each call checks the list's sort state on its own; with a list sorted by shape it is
		// marked unsorted.
		setShapeID(performerList, newShapeID);
		setShapeRank(performerList, newShapeRank);
	}

	public void setPace(int newPace)
	{
		// No masking is applied, so the value must be one of the PACE_ constants for toByteArray
		// to keep the hidden bit intact.
		pace = (byte)newPace;
	}

	public int getPace()
	{
		return(pace);
	}

	
	/**
	 	Sets the <code>location</code> for this <code>Performer</code> object.
	 	@param location the new <code>FloatPoint</code> location for this object.
	 	@param screenPoint the new screen <code>Point</code> for this object.
	*/
	public void setLocation(
				 FloatPoint location, 
				Point screenPoint)
	{
		// Both arguments are copied, so the caller may reuse its objects. A null screenPoint
		// throws NullPointerException.
		this.location = new FloatPoint(location);
		this.screenPoint = new Point(screenPoint);
	}

	/**
	 	Sets the <code>location</code> for this <code>Performer</code> object.
	 	@param worldPoint the new <code>FloatPoint</code> location for this object.
	 	@param gridMetrics the current <code>GridMetrics</code> instance.
	*/
	public void setLocation(
				FloatPoint worldPoint, 
				GridMetrics gridMetrics)
	{
		this.location = new FloatPoint(worldPoint);
		recalcScreenPoint(gridMetrics);
	}

	
	/**
	 	Sets the <code>labelAngle</code> for this <code>Performer</code> object.
	 	@param gridMetrics the current <code>GridMetrics</code> instance.
	 	@param newAngle the new angle for the label.
	*/
	public void setLabelAngle(
				byte newAngle, 
				GridMetrics gridMetrics)
	{
		this.labelAngle = newAngle;
		updateLabelOffsets(gridMetrics);
	}
	
	/**
	 	Sets the <code>labelDistance</code> for this <code>Performer</code> object.
	 	Values that are not positive are ignored.
	 	@param gridMetrics the current <code>GridMetrics</code> instance.
	 	@param newDistance the new distance for the label.
	*/
	public void setLabelDistance(
				int newDistance, 
				GridMetrics gridMetrics)
	{
		// Zero or negative distances are ignored so the label never collapses onto the dot. Values
		// above 127 wrap when stored as a byte.
		if( newDistance > 0)
		{
			this.labelDistance = new Integer(newDistance).byteValue();
			updateLabelOffsets(gridMetrics);
		}
	}
	
	/**
	 	Sets the <code>labelAngle</code> and <code>labelDistance</code> for this <code>Performer</code> object.
	 	@param gridMetrics the current <code>GridMetrics</code> instance.
	 	@param newAngle the new angle for the label.
	 	@param newDistance the new distance for the label; ignored if not positive.
	*/
	public void setLabelAngleDistance(
				byte newAngle, 
				int newDistance, 
				GridMetrics gridMetrics)
	{
		this.labelAngle = newAngle;
		// The angle is always applied, and the offsets are recomputed even when the distance is
		// ignored.
		if( newDistance > 0 )
		{
			this.labelDistance = new Integer(newDistance).byteValue();
		}
		updateLabelOffsets(gridMetrics);
	}
	
	/**
	 	Sets the visibility for this <code>Performer</code> object.  If the value is <code>false</code>,
	 	the performer is not displayed.
	 	@param visible the value for the object visible flag.
	*/
	public void setVisible(
				boolean visible ) 
	{
		this.visible = visible;
	}
	
	/**
	 	Sets the hidden field for this <code>Performer</code> object.
	 	When hidden is <code>true</code>, the <code>isVisible()</code> method will return <code>false</code>. 
	 	@param hidden the value for the <code>hidden</code> field.
	*/
	public void setHidden(
				boolean hidden ) 
	{
		this.hidden = hidden;
	}
	
	/**
	 	Return the <code>hidden</code> field for this <code>Performer</code> object.
	         */
	public boolean isHidden() 	{
		return(hidden);
	}

	
	/**
	 	Changes the position of this <code>Performer</code> by adding a <code>FloatPoint</code>
	 	representing the X-axis/Y-axis offset in steps.
	*/
	public void offset( FloatPoint offset, GridMetrics gridMetrics )
	{
		location = new FloatPoint(location.x+offset.x, location.y+offset.y);
		recalcScreenPoint(gridMetrics);
	}

	/**
	 	Rotates a performer around a center point from its current position by the angle specified
	*/
	public void rotate(FloatPoint center, double angle, GridMetrics gridMetrics)
	{
		// x uses sin and y uses cos of the summed angle, the same convention as the label
		// placement, so angle is added to the direction center.angleOf reports.
		float rayLength = center.distance(location);
		double startAngle = center.angleOf(location);
		FloatPoint newLocation = new FloatPoint(
			new Double( center.x + rayLength * Math.sin(angle+startAngle) ).floatValue()
			,new Double( center.y + rayLength * Math.cos(angle+startAngle) ).floatValue()
		);
		setLocation(newLocation, gridMetrics);
	}
	
	/**
	 	Recalculates screen position of this <code>Performer</code> based upon updated Grid
	 	mapping.  This is used to adjust screen position display following "pan" or "zoom"
	 	operations.
	*/
	public void recalcScreenPoint(GridMetrics gridMetrics)
	{
		// The label offsets depend on the grid's pixels per step and inversion, so they are
		// refreshed together with the screen point after a pan or zoom.
		screenPoint = gridMetrics.worldToScreen(location);
		updateLabelOffsets(gridMetrics);
	}

	/**
	 	Returns the screen point for an alternate display, falling back to
	 	the regular screen point.
	 	@return the screen coordinate of the performer.
	 */
		public Point getAltScreenPt(GridMetrics gridMetrics, int altDisplay)
	{

		// Display 1 falls back to the display 0 point when it has no point of its own, and then to
		// the regular screen point.
		if (altDisplay == 0 && altScreenPoint0 != null)
		{
			return(altScreenPoint0);
		}
		else if (altDisplay == 1 && altScreenPoint1 != null)
		{
			return(altScreenPoint1);
		}
		else if (altDisplay == 1 && altScreenPoint0 != null)
		{
			return(altScreenPoint0);
		}
		else
		{
			return(getScreenPoint(gridMetrics));
		}

	}
	
	/**
	 	Returns the world point for an alternate display, falling back to
	 	the regular location.
	 	@return the world coordinate of the performer.
	 */
		public FloatPoint getAltWorldPt(int altDisplay)
	{
		
		// Same fallback order as getAltScreenPt: display 1 uses altWorldPoint0 when altWorldPoint1
		// is null, and then location.
		if (altDisplay == 0 && altWorldPoint0 != null)
		{
			return(altWorldPoint0);
		}
		else if (altDisplay == 1 && altWorldPoint1 != null)
			{
			return(altWorldPoint1);
			}
		else if (altDisplay == 1 && altWorldPoint0 != null)
		{
			return(altWorldPoint0);
		}
		else
		{
			return(location);
		}

	}

	
	/**
	 	Updates the label offset screen coordinates of this performer.
	*/
	private void updateLabelOffsets(
				GridMetrics gridMetrics)
	{
		// labelDistance is in half steps, so the default 4 with 10 pixels per step gives 4/2*10 =
		// 20 pixels. The offsets are stored as bytes, so lengths must stay within -128..127 pixels
		// or they wrap.
		float labelOffsetPixelLength = gridMetrics.xPixelsPerStep*(labelDistance/(float)2.0);
		// Angle 0 puts the label straight along the y axis, with its sign flipped on an inverted
		// grid, the same result the circle formula below gives for 0 and 0-PI.
		if( labelAngle == 0 )
		{
			labelXOffset = 0;
			if( gridMetrics.isInverted() )
			{
				labelYOffset = new Float(-labelOffsetPixelLength).byteValue();
			}
			else
			{
				labelYOffset = new Float(labelOffsetPixelLength).byteValue();
			}
		}
		else
		{
			//Place the label on a circle of labelOffsetPixelLength around the performer
			double labelAngleDouble = labelAngle; 
			// A byte angle of 128 is PI, so 64 gives PI/2: with 20 pixels that is x = 20, y = 0.
			// Negative bytes give negative angles, which is how 128-255 maps to -PI..0.
			double thisAngle = Math.PI*labelAngleDouble/128.0;
			if( gridMetrics.isInverted() )
			{
				//Inverted grids turn the label direction by half a circle
				thisAngle = thisAngle -Math.PI;
			}
			// sin feeds x and cos feeds y, so angle 0 points along the y axis, matching the
			// special case above.
			labelXOffset = new Double(labelOffsetPixelLength*Math.sin(thisAngle)).byteValue();
			labelYOffset = new Double(labelOffsetPixelLength*Math.cos(thisAngle)).byteValue();
		}
	}
	
	/**
	 	Returns the screen coordinates of the performer, calculating them if needed.
	 	@return the screen coordinate of the performer.
	*/
	public Point getScreenPoint(GridMetrics gridMetrics)
	{
		// A null screen point, after clearScreenPoint or a copy without one, is recomputed from
		// the grid on demand; later calls reuse the cached value until the next recalculation.
		if( screenPoint == null )
		{
					recalcScreenPoint(gridMetrics);
		}
		return(screenPoint);
	}

	/**
	 	Forces the recalculation of the screen location
	*/
	public void clearScreenPoint()
	{
		screenPoint = null;
	}
	
	
	/**
	 	Checks this performer's ID, and if 0, assigns the next ID saved
	 	with the Drill. The Drill instance passed as an argument should be the
	 	active drill.
	*/
	public void checkPerformerID( Drill drill )
	{
		// An ID of 0 means unassigned; any other ID is left unchanged.
		if( performerID == 0 )
		{
					performerID = drill.getNextPerformerID();
		}
	}
	
	/**
	 	Returns true if this performer is near a <code>FloatPoint</code>.
	 	Here "near" means less than 0.4 steps away on each axis.
	 	@return TRUE if this performer is within 0.4 steps 
	 	@param point the point to check.
	*/
	public boolean isNear( FloatPoint point )
	{
		// The bounds are strict, so a point exactly 0.4 steps away on either axis is not near. The
		// test uses a square, not a circle.
		return(
					point.x > location.x - (double)0.40
					&& point.x < location.x + (double)0.40
					&& point.y > location.y - (double)0.40
					&& point.y < location.y + (double)0.40
		);
	}
	
	/**
	 	Returns true if this performer is within a <code>Polygon</code>.
	 	@param polygon the polygon to check against.
	 	@param gridMetrics the current <code>GridMetrics</code> instance.
	*/
	public boolean isWithinPolygon(
				Polygon polygon,
				GridMetrics gridMetrics )
	{
		// The test is made in screen coordinates, so the polygon must use the same grid mapping as
		// gridMetrics.
		return(polygon.contains(getScreenPoint(gridMetrics)));
	}
	
	/**
	 	Returns true if this performer has the same performer ID 
	 	as another performer.
	 	@param other the performer to check for ID equality.
	 	@return true if this performer has the same ID.
	*/
	public boolean samePerformerAs( Performer other )
	{
		if( other == null )
		{
					return(false);
		}
		return(this.performerID == other.performerID);
	}
	
	/**
	 	Returns true if this performer has the same shape ID
	 	as another performer.
	 	@param other the performer to check for shape equality.
	 	@return true if this performer has the same shape.
	*/
	public boolean sameShapeAs( Performer other )
	{
		if( other == null )
		{
					return(false);
		}
		return(this.shapeID == other.shapeID);
	}
	
	/**
	 	Returns true if this performer is visible and has not been hidden.
	 	@return true if this performer is visible.
	*/
	public boolean isVisible()
	{
		// Both flags must allow display: setVisible(true) does not show a hidden performer.
		return( visible && ! hidden );
	}

	/**
	 	Returns true if this performer has been moved in the drill window.
	 	@return true if this performer was moved.
	*/
	public boolean isMoved()
	{
			return(mode == PERFORMER_MOVED);
	}

	/**
	 	Returns true if this performer is in the permanent mode.
	 	@return true if this performer is permanent.
	*/
	public boolean isPermanent()
	{
			return(mode == PERFORMER_PERMANENT);
	}

	/**
	 	Returns true if this performer is in the temporary mode.
	 	@return true if this performer is temporary.
	*/
	public boolean isTemporary()
	{
			return(mode == PERFORMER_TEMPORARY);
	}


	/**
	 	Sets the mode of this performer.
	 	@param nmode one of <code>PERFORMER_MOVED</code>, <code>PERFORMER_PERMANENT</code>
	 			or <code>PERFORMER_TEMPORARY</code>
	*/
	public void setMode(byte nmode)
	{
			mode = nmode;
	}


	/**
	 	Marks the performer for deletion (or unmark it from deletion).
	 	@param deleteMark should be <code>true</code> if the performer has 
	 			been marked for deletion, or <code>false</code> otherwise
	*/
	public void markForDeletion(boolean deleteMark)
	{
		markedForDeletion = deleteMark;
	}



	/**
	 	Returns true if this performer is marked for deletion.
	 	@return true if this performer is marked for deletion.
	*/
	public boolean isMarkedForDeletion()
	{
			return(markedForDeletion);
	}
	
	private void drawDeleteMark(Graphics g, GridMetrics gridMetrics)
	{
		Color holdColor = g.getColor();
		g.setColor(Color.red);
		// Works on a copy so shifting x and y to thicken the cross never moves the cached screen
		// point.
		Point screenPt = new Point(getScreenPoint(gridMetrics));
		//x
		g.drawLine(
					screenPt.x-8, screenPt.y-8, screenPt.x+8, screenPt.y+8
		);
		g.drawLine(
					screenPt.x-8, screenPt.y+8, screenPt.x+8, screenPt.y-8
		);
		// Redrawing the same X shifted one pixel left and then one up gives a 2-pixel-thick red
		// cross 16 pixels wide.
		screenPt.x--;
		g.drawLine(
					screenPt.x-8, screenPt.y-8, screenPt.x+8, screenPt.y+8
		);
		g.drawLine(
					screenPt.x-8, screenPt.y+8, screenPt.x+8, screenPt.y-8
		);
		screenPt.x++;
		screenPt.y--;
		g.drawLine(
					screenPt.x-8, screenPt.y-8, screenPt.x+8, screenPt.y+8
		);
		g.drawLine(
					screenPt.x-8, screenPt.y+8, screenPt.x+8, screenPt.y-8
		);
		// Restores the caller's color so later drawing on g is not left red.
		g.setColor(holdColor);
	}
	
	/**
	 	Paints this performer on a <code>Graphics</code> instance.
	*/
	public void paint(Graphics g, GridMetrics gridMetrics)
	{
		// Non-short-circuit "|" gives the same result as "||" here; the method returns whenever
		// the performer is not visible or is hidden.
		if( ! visible | hidden )
		{
					return;
		}
		Point pt = getScreenPoint(gridMetrics);
		// A 7-pixel dot starting 3 pixels up and left is centered on the screen point.
		g.fillOval(pt.x-3, pt.y-3, 7, 7);
		if( markedForDeletion )
		{
					drawDeleteMark(g, gridMetrics);
		}
	}
	
	/**
	 	Paints this performer on a <code>Graphics</code> instance,
	 	using a specified size.
	*/
	public void paint(Graphics g, GridMetrics gridMetrics, int size)
	{
		if( ! visible | hidden )
		{
					return;
		}
		// For an odd size the dot is centered; for an even size it sits half a pixel right and
		// down.
		int offset = size/2;
		Point pt = getScreenPoint(gridMetrics);
		g.fillOval(pt.x-offset, pt.y-offset, size, size);
		if( markedForDeletion )
		{
					drawDeleteMark(g, gridMetrics);
		}
	}

	/**
	 	Paints this performer on a <code>Graphics</code> instance,
	 	using a specified size.
	*/
	public void paint(Graphics g, GridMetrics gridMetrics, int size, int altDisplay)
	{
		if( ! visible | hidden )
		{
					return;
		}
		int offset = size/2;
		// The delete mark below still uses the regular screen point, not the alternate one.
		Point pt = getAltScreenPt(gridMetrics, altDisplay);
		g.fillOval(pt.x-offset, pt.y-offset, size, size);
		if( markedForDeletion )
		{
					drawDeleteMark(g, gridMetrics);
		}
	}
	
	/**
	 	Paints this performer's symbol using the specified offsets.
	*/
	public void paintSymbol(
				Graphics g, 
				GridMetrics gridMetrics, 
				int pixelsWide, 
				int pixelsHigh )
	{
		if( ! visible | hidden )
		{
					return;
		}
		char chars[] = new char[1];
		chars[0] = symbol;
		Point pt = getScreenPoint(gridMetrics);
		// The symbol is drawn pixelsWide left of and pixelsHigh below the screen point, since
		// drawChars takes the text baseline.
		g.drawChars(
					chars, 0, 1, 
					pt.x-pixelsWide, pt.y+pixelsHigh
		);
	}
	
	/**
	 	Paints this performer's symbol using the specified offsets
	 	and a caller's defined array of one <code>char</code>.
	*/
	public void paintSymbol(
				Graphics g, 
				GridMetrics gridMetrics, 
				int pixelsWide, 
				int pixelsHigh,
				char[] singleCharSymbolArray)
	{
		if( ! visible | hidden )
		{
					return;
		}
		// Reuses the caller's buffer to avoid an allocation per paint; the array must have at
		// least one element.
		singleCharSymbolArray[0] = symbol;
		Point pt = getScreenPoint(gridMetrics);
		g.drawChars(
					singleCharSymbolArray, 0, 1, 
					pt.x-pixelsWide, pt.y+pixelsHigh
		);
	}

	/**
	 	Paints this performer's symbol using the specified offsets
	 	and a caller's defined array of one <code>char</code>.
	*/
	public void paintSymbol(
				Graphics g, 
				GridMetrics gridMetrics, 
				int pixelsWide, 
				int pixelsHigh,
				char[] singleCharSymbolArray,
				int altDisplay)
	{
		if( ! visible | hidden )
		{
			return;
		}
		singleCharSymbolArray[0] = symbol;
		Point pt = getAltScreenPt(gridMetrics, altDisplay);
		g.drawChars(
			singleCharSymbolArray, 0, 1, 
			pt.x-pixelsWide, pt.y+pixelsHigh
		);
	}
	
	/**
	 	Returns a <code>String</code> describing this object.  This
	 	is primarily for debugging use.
	*/
	public String toString()
	{
		return( new StringBuffer()
					.append( "ID:" ).append( performerID )
					.append( " shp:" ).append( shapeID )
					.append( " rnk:" ).append( shapeRank )
					.append( " sym:" ).append( symbol ) 
					.append( " " ).append( location )
					.toString()
		);
	}
}
