/*
 * Base prop for a drill page, holding a type bit mask, a visibility flag and a short ID handed out
 * by the Drill, and writing a three-byte record of a zero byte and that ID. Its drawing,
 * screen-point and hit-test hooks do nothing, so a plain Prop draws nothing and is never found
 * near a point.
 */
package drasanor.py3dtools.drill;

import java.awt.Graphics;
import java.io.DataOutputStream;
import java.io.IOException;

import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.utils.FloatPoint;

public class Prop
{
  int   propType   = 0;
  short propID     = 0;
  private boolean visible  = true;

  // ==============================================================
  //  Constructors and Data read and write routines
  // ==============================================================

  public Prop()
  {
  }

  /**
   * With a null drill the ID stays 0 until checkPropID assigns one.
   */
  public Prop( Drill aDrill )
  {
    if( aDrill != null )
      propID = aDrill.getNextPropID();
  }

  public void writeData( DataOutputStream stream ) throws IOException
  {
    stream.writeByte(0);
    stream.writeShort(propID);
  }

  /**
   * Matches writeData: one byte plus a two-byte short makes 3.
   */
  public int length()
  {
    return 3;
  }

  // ==============================================================
  //  Routines
  // ==============================================================

  public void checkPropID( Drill aDrill )
  {
    // An ID of 0 counts as unassigned; aDrill must be non-null here.
    if( propID == 0 )
      propID = aDrill.getNextPropID();
  }

  // ==============================================================
  //  Operation accessors
  // ==============================================================

  public short getPropID()
  {
    return propID;
  }

  public int getPropType()
  {
    return propType;
  }

  public void setVisible( boolean aVisible )
  {
    visible = aVisible;
  }

  public boolean isVisible()
  {
    return visible;
  }

  public boolean isType( int testMask )
  {
    // Any shared bit counts, e.g. type 0x6 against mask 0x2 gives 0x2, so true; with propType left
    // at 0 this is false for every mask.
    return (propType & testMask) > 0;
  }

  public void recalcScreenPoint( GridMetrics gridMetrics )
  {
  }

  public void clearScreenPoint()
  {
  }

  public void paint( Graphics g, GridMetrics gridMetrics )
  {
  }

  public void paint( Graphics g, DrillPage aDrillPage, GridMetrics gridMetrics )
  {
  }
  
  public Object clone()
  {
	  return null; 
  }

  // ==============================================================
  //  Selection accessors
  // ==============================================================

  public boolean isNear( FloatPoint screenPoint )
  {
    return false;
  }
  
}
