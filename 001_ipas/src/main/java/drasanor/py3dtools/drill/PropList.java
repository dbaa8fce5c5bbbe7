/*
 * Keeps a page's props in order in a Vector and finds, counts and removes them by type mask, by
 * short ID or by screen position. Lookups scan from the front and return the first match, and
 * screen-point work is passed on to each prop in turn.
 */
package drasanor.py3dtools.drill;

import java.util.Vector;

import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.utils.FloatPoint;

public class PropList extends Vector
{
  /**
   * Passing this mask skips the isType test, so props whose type is 0 are counted too.
   */
  public static int ALL_PROP_TYPES = 0xFFFF;

  public PropList()
  {
  }
 
  public int numProps( int testMask )
  {
    if( testMask == ALL_PROP_TYPES )
      return numProps();

    int count = 0;

    int len = this.size();

    for( int i = 0; i < len; i++ )
    {
      if( this.propAt(i).isType(testMask) )
        count++;
    }

    return count;
  }

  public int numProps()
  {
    return this.size();
  }

  public Prop addProp( Prop aProp )
  {
    this.addElement( aProp );
    return aProp;
  }

  public void removeProp( Prop aProp )
  {
    this.removeElement( aProp );
  } 

  // assumes propList isn't the list this being called upon  
  public void removeProp( PropList propList )
  {
    // Each prop is matched by ID, so this list's own instance is removed even if propList holds a
    // different object with that ID; an ID not found here yields null, and removeElement then
    // removes no prop.
    for( int i = propList.size() - 1; i >= 0; i-- )
      this.removeProp( this.samePropAs( propList.propAt(i) ) );
  }

  public Prop propAt( int index )
  {
    if( index < 0 || index >= this.numProps() )
      return null;

    return (Prop) this.elementAt( index );
  }

  public Prop findByID( short propID )
  {
    int len = this.size();

    for( int i = 0; i < len; i++ )
    {
      Prop aProp = this.propAt( i );

      // With duplicate IDs the earliest prop wins.
      if( (propID == aProp.getPropID() ) )
        return aProp;
    }

    return null;
  }

  public Prop propNear( FloatPoint screenPoint )
  {
    for( int i = 0; i < this.size(); i++ )
    {
      Prop aProp = this.propAt( i );

      if( aProp.isNear( screenPoint ) )
        return aProp;
    }

    return null;
  }

  public Prop samePropAs( Prop aProp )
  {
    return this.findByID( aProp.getPropID() );
  }

  public void clear( int propMask )
  {
    // Walking backwards keeps the indexes still to visit valid after each removal.
    for( int i = this.size() - 1; i >= 0; i-- )
    {
      Prop aProp = this.propAt(i);

      if( aProp.isType(propMask) )
        this.removeProp(aProp);
    }
  }

  public void recalcScreenPoints( GridMetrics gridMetrics )
  {
    int len = this.size();

    for( int i = 0; i < len; i++ )
      this.propAt(i).recalcScreenPoint( gridMetrics );
  }

  public void clearScreenPoints()
  {
    int len = this.size();

    for( int i = 0; i < len; i++ )
      this.propAt(i).clearScreenPoint();
  }
}
