/*
 * Holds one drill performer: an ID, shape membership and rank, symbol, color index, world location
 * and label placement, plus a screen position worked out from a GridMetrics and cached. Performers
 * are packed into a 20-byte record by toByteArray and read back by the byte-array constructor,
 * with location stored in 1/192 units, using two big-endian helpers. Setters that move the
 * performer or change its label recompute the screen point and label offsets, while the ID and
 * shape setters can flag a PerformerList unsorted. Painting methods draw at the cached screen
 * point, or at an alternate point chosen by an alt index, and skip performers that are not visible
 * or are hidden.
 */
package drasanor.py3dtools.drill;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.io.IOException;

import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.utils.FloatPoint;

public class Performer
{
	/**
	 * Mode values are kept in mode and written as byte 2 of the record; copyInformation treats a
	 * source mode of zero or less as absent.
	 */
	public static byte PERFORMER_MOVED = (byte) 1;
	public static byte PERFORMER_PERMANENT = (byte) 2;
	public static byte PERFORMER_TEMPORARY = (byte) 3;
	private byte mode = PERFORMER_TEMPORARY;
	private short performerID = 0;
	private short shapeID = 0;
	private short shapeRank = 0;
	private byte labelAngle = 0;
	/**
	 * Label distance is in half steps: updateLabelOffsets multiplies it by half of xPixelsPerStep,
	 * so the default 4 puts the label two steps away.
	 */
	private byte labelDistance = 4;
	public char symbol = 'X';
	public byte colorIndex = 0;
	/**
	 * World coordinates; screenPoint is derived from this and must be recomputed after it changes.
	 */
	public FloatPoint location = null;
	/**
	 * Cached screen position; null means getScreenPoint computes it lazily from the metrics passed
	 * at that time.
	 */
	private Point screenPoint = null;
	public byte labelXOffset = 0;
	public byte labelYOffset = 0;
	/**
	 * Only hidden is saved in the record; visible is a runtime flag, and both must allow drawing.
	 */
	private boolean visible = true;
	private boolean markedForDeletion = false;
	private boolean hidden = false;
	/**
	 * Pace codes sit in bits 1 and 2, so they share record byte 17 with the hidden flag in bit 0;
	 * PACE_MASK is 6 and keeps just those bits.
	 */
	public static byte PACE_STILL = (byte) 0;
	public static byte PACE_ONE_PER_BEAT = (byte) 2;
	public static byte PACE_TWO_PER_BEAT = (byte) 4;
	public static byte PACE_HALF_PER_BEAT = (byte) 6;
	public static byte PACE_MASK = (byte) (PACE_TWO_PER_BEAT | PACE_ONE_PER_BEAT);
	private byte pace = PACE_STILL;
	/**
	 * Optional override positions for alt views 0 and 1; the getAlt methods fall back from alt 1
	 * to alt 0 and then to the main position.
	 */
	public Point altScreenPoint0 = null;
	public Point altScreenPoint1 = null;
	public FloatPoint altWorldPoint0 = null;
	public FloatPoint altWorldPoint1 = null;
	public boolean altColor1 = false;
	public boolean altColor2 = false;

	/**
	 * No metrics here, so the screen point is set straight to (0,0) rather than derived, and the
	 * label offsets stay 0.
	 */
	public Performer() { setLocation(new FloatPoint(), new Point()); }
	public Performer(FloatPoint location, GridMetrics metrics) { setLocation(location, metrics); }
	/**
	 * Copies the saved and cached fields; visible and the alt points and colors are not copied, so
	 * the copy starts visible with no alternates.
	 */
	public Performer(Performer performer)
	{
		mode = performer.mode;
		performerID = performer.performerID;
		shapeID = performer.shapeID;
		shapeRank = performer.shapeRank;
		labelAngle = performer.labelAngle;
		labelDistance = performer.labelDistance;
		symbol = performer.symbol;
		colorIndex = performer.colorIndex;
		location = new FloatPoint(performer.location);
		if (performer.screenPoint != null) { screenPoint = new Point(performer.screenPoint); }
		labelXOffset = performer.labelXOffset;
		labelYOffset = performer.labelYOffset;
		markedForDeletion = performer.markedForDeletion;
		hidden = performer.hidden;
		pace = performer.pace;
	}
	/**
	 * Reads the record layout that toByteArray writes; bytes 7, 8, 18 and 19 are not read, and the
	 * symbol comes from the single byte 12.
	 */
	public Performer(byte[] byteArray, int offset) throws IOException
	{
		// IDs are read unsigned, so a stored value above 32767 turns negative when narrowed to
		// short; for example 40000 gives -25536.
		performerID = new Integer(byteArrayToValue(byteArray, 0 + offset, 2)).shortValue();
		mode = byteArray[2+offset];
		shapeID = new Integer(byteArrayToValue(byteArray, 3 + offset, 2)).shortValue();
		shapeRank = new Integer(byteArrayToValue(byteArray, 5 + offset, 2)).shortValue();
		colorIndex = byteArray[9+offset];
		labelAngle = byteArray[10+offset];
		labelDistance = byteArray[11+offset];
		symbol = (char)byteArray[12+offset];
		// location is stored in 1/192 units, offset by 32768
		int xUnits = byteArrayToValue(byteArray, 13+offset, 2);
		int yUnits = byteArrayToValue(byteArray, 15+offset, 2);
		// Example: a stored 33056 gives (33056 - 32768) / 192 = 1.5.
		location = new FloatPoint((xUnits - 32768) / 192.0f, (yUnits - 32768) / 192.0f);
		hidden = (byteArray[17+offset] & 1) > 0;
		pace = (byte)(byteArray[17+offset] & PACE_MASK);
	}
	/**
	 * Writes 20 bytes starting at offset, so the array must hold at least offset + 20 entries.
	 */
	public void toByteArray(byte[] byteArray, int offset)
	{
		valueToByteArray(byteArray, performerID, 0 + offset, 2); 
		byteArray[2+offset] = mode;
		valueToByteArray(byteArray, shapeID, 3+offset, 2);
		valueToByteArray(byteArray, shapeRank, 5+offset, 2);
		valueToByteArray(byteArray, symbol, 7+offset, 2);
		byteArray[9+offset] = colorIndex;
		byteArray[10+offset] = labelAngle;
		byteArray[11+offset] = labelDistance;
		byteArray[12+offset] = new Integer((int)symbol).byteValue();
		// intValue truncates toward zero; x = 1.5 gives 288 + 32768 = 33056, written as 0x81 0x20.
		// Only the low 16 bits are kept, so locations outside about -170.67 to 170.66 wrap.
		int xUnits = new Float(location.x * 192.0f + 32768.0f).intValue();
		int yUnits = new Float(location.y * 192.0f + 32768.0f).intValue();
		valueToByteArray(byteArray, xUnits, 13+offset, 2);
		valueToByteArray(byteArray, yUnits, 15+offset, 2);
		// Bit 0 is set first and pace is OR-ed in afterwards; pace values 0 to 6 use only bits 1
		// and 2.
		if (hidden) { byteArray[17+offset] = 1; }
		else { byteArray[17+offset] = 0; }
		byteArray[17+offset] |= pace;
		byteArray[18+offset] = 0;
		byteArray[19+offset] = 0;
	}

	/**
	 * Big-endian decode: each byte is masked to 0..255 before being OR-ed in, so bytes 0x81, 0x20
	 * give 0x8120 = 33056; for size 2 the result is never negative.
	 */
	int byteArrayToValue(byte[] result, int start, int size)
	{
		int value = 0;
		byte byteItem = 0;
		for (int i = 0; i < size; ++i)
		{
			value = value << 8;
			byteItem = result[start+i];
			int rslt;
			if (byteItem < 0) rslt = byteItem & 0x0ff;
			else rslt = byteItem;
			value = value | rslt;
		}
		return value;
	}
	// must be int not short to account for large available bytesizes (2 and 4 at times)
	void valueToByteArray(byte[] result, int value, int start, int size)
	{
		// Big-endian encode: the lowest byte goes to the last index and each step shifts right by
		// 8; sizes above 4 still write only four bytes, and bits above the size are dropped.
		byte rslt;
		if (size >= 4) 
		{ 
			rslt = (byte) (value & 0x0ff);
			result[start+3] = rslt;
			value = value >> 8;
		}
		if (size >= 3) 
		{ 
			rslt = (byte) (value & 0x0ff);
			result[start+2] = rslt;
			value = value >> 8;
		}
		if (size >= 2) 
		{ 
			rslt = (byte) (value & 0x0ff);
			result[start+1] = rslt;
			value = value >> 8;
		}
		rslt = (byte) (value & 0x0ff);
		result[start] = rslt;
	}
	/**
	 * Merges fields from another performer into this one. Mode, performer ID, symbol and color are
	 * taken only when the source value passes its test, so a zero ID or a blank symbol keeps the
	 * current value. Shape ID and rank are likewise tested on the source.
	 */
	public Performer copyInformation(Performer performer)
	{
		if (performer.mode > 0) mode = performer.mode;
		if (performer.performerID > 0) performerID = performer.performerID;
		if (performer.shapeID > 0) shapeID = performer.shapeID;
		if (performer.shapeRank > 0) shapeRank = performer.shapeRank;
		labelAngle = performer.labelAngle;
		labelDistance = performer.labelDistance;
		if (performer.symbol != ' ') symbol = performer.symbol;
		if (performer.colorIndex >= 0) colorIndex = performer.colorIndex;
		location = new FloatPoint(performer.location);
		// A null source screen point leaves this performer's current screen point in place rather
		// than clearing it.
		if (performer.screenPoint != null) screenPoint = new Point(performer.screenPoint);
		labelXOffset = performer.labelXOffset;
		labelYOffset = performer.labelYOffset;
		markedForDeletion = performer.markedForDeletion;
		hidden = performer.hidden;
		pace = performer.pace;
		// Returns this so calls can be chained.
		return this;
	}
	public int getShapeRankOrder()
    {
        // Shape ID fills the upper 16 bits and so dominates the order: shape 2, rank 5 gives
        // 131077, above every non-negative rank of shape 1.
        return (shapeID << 16) + shapeRank;
    }

	public short getPerformerID() { return performerID; }
	public short getShapeID() { return shapeID; }
	public short getShapeRank() { return shapeRank; }
	public Color getColor(Drill drill) { return drill.getColor(colorIndex); }
	/**
	 * alt 0 shows yellow when altColor1 is set, and alt 1 when altColor2 is set; any other alt, or
	 * an unset flag, uses the drill's color for colorIndex.
	 */
	public Color getColor(Drill drill, int alt)
	{
		if (alt == 0)
		{
			if (altColor1) return Color.yellow;
		}
		if (alt == 1)
		{
			if (altColor2) return Color.yellow;
		}
		return getColor(drill);
	}
	public byte getLabelDistance() { return labelDistance; }
	public byte getLabelAngle() { return labelAngle; }

	public void setPerformerID(PerformerList performerList, short performerID)
	{
		// The list is flagged unsorted only when it reports being sorted by performer ID, the key
		// changed here; a null list is allowed and skipped.
		if (performerList != null)
			if (performerList.isSortedByPerformerID())
				performerList.setUnsorted();

		this.performerID = new Integer(performerID).shortValue();
	}
	public void setShapeID(PerformerList performerList, short shapeID)
	{
		// Shape ID and rank both feed the shape-and-rank order, so both this setter and
		// setShapeRank clear that sorted state.
		if (performerList != null)
			if (performerList.isSortedByShapeIDandRank())
				performerList.setUnsorted();

		this.shapeID = shapeID;
	}
	public void setShapeRank(PerformerList performerList, short shapeRank)
	{
		if (performerList != null)
			if (performerList.isSortedByShapeIDandRank())
				performerList.setUnsorted();

		this.shapeRank = shapeRank;
	}
	public void setShapeIDandRank(PerformerList performerList, short shapeID, short shapeRank)
	{
		setShapeID(performerList, shapeID);
		setShapeRank(performerList, shapeRank);
	}
	public void setPace(int pace) { this.pace = (byte)pace; }
	public int getPace() { return pace; }
	/**
	 * Both arguments are copied, so later changes to them do not move this performer; label
	 * offsets are not recomputed here.
	 */
	public void setLocation(FloatPoint worldPoint, Point screenPoint)
	{
		location = new FloatPoint(worldPoint);
		this.screenPoint = new Point(screenPoint);
	}
	/**
	 * metrics must be non-null, since recalcScreenPoint reads from it.
	 */
	public void setLocation(FloatPoint worldPoint, GridMetrics metrics)
	{
		location = new FloatPoint(worldPoint);
		recalcScreenPoint(metrics);
	}
	public void setLabelAngle(byte labelAngle, GridMetrics metrics) { this.labelAngle = labelAngle; updateLabelOffsets(metrics); }
	/**
	 * Non-positive distances are ignored entirely; others are narrowed to a byte, so 300 becomes
	 * 44.
	 */
	public void setLabelDistance(int labelDistance, GridMetrics metrics)
	{
		if (labelDistance > 0) { this.labelDistance = new Integer(labelDistance).byteValue(); updateLabelOffsets(metrics); }
	}
	/**
	 * Unlike setLabelDistance, the angle is always applied and the offsets always recomputed, even
	 * when the distance is rejected.
	 */
	public void setLabelAngleDistance(byte labelAngle, int labelDistance, GridMetrics metrics)
	{
		this.labelAngle = labelAngle;
		if (labelDistance > 0) this.labelDistance = new Integer(labelDistance).byteValue();
		updateLabelOffsets(metrics);
	}
	public void setVisible(boolean visible) { this.visible = visible; }
	public void setHidden(boolean hidden) { this.hidden = hidden; }
	public boolean isHidden() { return hidden; }
	public void offset(FloatPoint offset, GridMetrics metrics)
	{
		location = new FloatPoint(location.x + offset.x, location.y + offset.y);
		recalcScreenPoint(metrics);
	}
	public void rotate(FloatPoint center, double angle, GridMetrics metrics)
	{
		// Keeps the distance to center and adds angle, in radians, to the start angle from
		// angleOf; x takes the sine and y the cosine, then setLocation refreshes the screen point.
		float dist = center.distance(location);
		double start = center.angleOf(location);
		setLocation(new FloatPoint(new Double(center.x + (Math.sin(angle+start) * dist)).floatValue(),
			new Double(center.y + (Math.cos(angle+start) * dist)).floatValue()), metrics);
	}
	public void recalcScreenPoint(GridMetrics metrics)
	{
		screenPoint = metrics.worldToScreen(location);
		updateLabelOffsets(metrics);
	}
	public Point getAltScreenPt(GridMetrics metrics, int alt)
	{
		// alt 0 uses its override when set; alt 1 tries its own override, then alt 0's; every
		// other case returns the main screen point.
		if (alt == 0)
		{
			if (altScreenPoint0 != null) return altScreenPoint0;
		}
		if (alt == 1)
		{
			if (altScreenPoint1 != null) return altScreenPoint1;
			if (altScreenPoint0 != null) return altScreenPoint0;
		}
		return getScreenPoint(metrics);
	}
	public FloatPoint getAltWorldPt(int alt)
	{
		if (alt == 0)
		{
			if (altWorldPoint0 != null) return altWorldPoint0;
		}
		if (alt == 1)
		{
			if (altWorldPoint1 != null) return altWorldPoint1;
			if (altWorldPoint0 != null) return altWorldPoint0;
		}
		return location;
	}
	private void updateLabelOffsets(GridMetrics metrics)
	{
		float pixDistance = metrics.xPixelsPerStep * (labelDistance / 2.0f);
		// Angle 0 is handled apart but gives what the general formula would: no horizontal shift
		// and pixDistance vertically, negated on an inverted grid.
		if (labelAngle == 0)
		{
			labelXOffset = 0;
			if (metrics.isInverted())
				labelYOffset = new Float(-pixDistance).byteValue();
			else
				labelYOffset = new Float(pixDistance).byteValue();
		}
		else
		{
			// The byte angle maps 256 units to a full turn: 64 gives pi/2, so sin is 1, cos is 0,
			// and the label sits pixDistance to the right. Inverted grids subtract a half turn,
			// negating both offsets.
			double delta = 3.141592653589793 * labelAngle / 128.0;
			if (metrics.isInverted()) delta -= 3.141592653589793;
			// Offsets are narrowed to byte, so distances past 127 pixels wrap.
			labelXOffset = new Double(Math.sin(delta) * pixDistance).byteValue();
			labelYOffset = new Double(Math.cos(delta) * pixDistance).byteValue();
		}
	}
	public Point getScreenPoint(GridMetrics metrics)
	{
		if (screenPoint == null) recalcScreenPoint(metrics);
		return screenPoint;
	}
	/**
	 * The next getScreenPoint call recomputes the point from whatever metrics it is given.
	 */
	public void clearScreenPoint() { screenPoint = null; }
	public void checkPerformerID(Drill drill)
	{
		// Only a zero ID is replaced, so an ID already assigned is kept.
		if (performerID == 0) performerID = drill.getNextPerformerID();
	}
	public boolean isNear(FloatPoint point)
	{
		// An open square of 0.4 world units each way, not a circle; a point exactly 0.4 away on
		// either axis is not near.
		return ((point.x > (location.x - 0.4)) && (point.x < (location.x + 0.4)) &&
				(point.y > (location.y - 0.4)) && (point.y < (location.y + 0.4)));
	}
	public boolean isWithinPolygon(Polygon polygon, GridMetrics metrics)
	{
		// Tested in screen coordinates, so the polygon must be in the pixel space that metrics
		// maps to.
		return polygon.contains(getScreenPoint(metrics));
	}
	public boolean samePerformerAs(Performer performer)
	{
		if (performer == null) return false;
		return (performerID == performer.performerID);
	}
	public boolean sameShapeAs(Performer performer)
	{
		if (performer == null) return false;
		return (shapeID == performer.shapeID);
	}

	public boolean isVisible() { return visible && !hidden; }
	public boolean isMoved() { return mode == PERFORMER_MOVED; }
	public boolean isPermanent() { return mode == PERFORMER_PERMANENT; }
	public boolean isTemporary() { return mode == PERFORMER_TEMPORARY; }
	public void setMode(byte mode) { this.mode = mode; }
	public void markForDeletion(boolean deleteMark) { markedForDeletion = deleteMark; }
	public boolean isMarkedForDeletion() { return markedForDeletion; }
	/**
	 * Draws a 16-pixel red X three times, shifted one pixel left and then one pixel up, to thicken
	 * the strokes, and restores the caller's color.
	 */
	private void paintDeletionMark(Graphics g, GridMetrics metrics)
	{
		Color holdColor = g.getColor();
		g.setColor(Color.red);
		Point pt = new Point(getScreenPoint(metrics));
		g.drawLine(pt.x - 8, pt.y - 8, pt.x + 8, pt.y + 8);
		g.drawLine(pt.x - 8, pt.y + 8, pt.x + 8, pt.y - 8);
		--pt.x;
		g.drawLine(pt.x - 8, pt.y - 8, pt.x + 8, pt.y + 8);
		g.drawLine(pt.x - 8, pt.y + 8, pt.x + 8, pt.y - 8);
		++pt.x;
		--pt.y;
		g.drawLine(pt.x - 8, pt.y - 8, pt.x + 8, pt.y + 8);
		g.drawLine(pt.x - 8, pt.y + 8, pt.x + 8, pt.y - 8);
		g.setColor(holdColor);
	}
	public void paint(Graphics g, GridMetrics metrics) // assumes using current color
	{
		if (!visible | hidden) return;
		Point pt = getScreenPoint(metrics);
		// A 7x7 oval centered on the point, 3 pixels each side of the center pixel.
		g.fillOval(pt.x - 3, pt.y - 3, 7, 7);
		if (markedForDeletion) paintDeletionMark(g, metrics);
	}
	public void paint(Graphics g, GridMetrics metrics, int newPerformerSize) // assumes using current color
	{
		if (!visible | hidden) return;
		// Integer halving: size 7 centers exactly, while size 8 spans one pixel further right and
		// down.
		int half = newPerformerSize / 2;
		Point pt = getScreenPoint(metrics);
		g.fillOval(pt.x - half, pt.y - half, newPerformerSize, newPerformerSize);
		if (markedForDeletion) paintDeletionMark(g, metrics);
	}
	public void paint(Graphics g, GridMetrics metrics, int newPerformerSize, int alt) // assumes using current color
	{
		if (!visible | hidden) return;
		int half = newPerformerSize / 2;
		Point pt = getAltScreenPt(metrics, alt);
		g.fillOval(pt.x - half, pt.y - half, newPerformerSize, newPerformerSize);
		if (markedForDeletion) paintDeletionMark(g, metrics);
	}
	public void paintSymbol(Graphics g, GridMetrics metrics, int xOffset, int yOffset)
	{
		if (!visible | hidden) return;
		char[] charArray = {symbol};
		Point pt = getScreenPoint(metrics);
		// Text is drawn with its baseline at pt.y + yOffset and shifted left by xOffset.
		g.drawChars(charArray, 0, 1, pt.x - xOffset, pt.y + yOffset);
	}
	/**
	 * Reuses the caller's buffer; it needs at least one element, and its first element is
	 * overwritten with this symbol.
	 */
	public void paintSymbol(Graphics g, GridMetrics metrics, int xOffset, int yOffset, char[] charArray)
	{
		if (!visible | hidden) return;
		charArray[0] = symbol;
		Point pt = getScreenPoint(metrics);
		g.drawChars(charArray, 0, 1, pt.x - xOffset, pt.y + yOffset);
	}
	/**
	 * alt picks the position the same way as getAltScreenPt.
	 */
	public void paintSymbol(Graphics g, GridMetrics metrics, int xOffset, int yOffset, char[] charArray, int alt)
	{
		if (!visible | hidden) return;
		charArray[0] = symbol;
		Point pt = getAltScreenPt(metrics, alt);
		g.drawChars(charArray, 0, 1, pt.x - xOffset, pt.y + yOffset);
	}
	
	public String toString() { return "ID:" + performerID + " shp:" + shapeID + " rnk:" + shapeRank + " sym:" + symbol + " " + location; }
}
