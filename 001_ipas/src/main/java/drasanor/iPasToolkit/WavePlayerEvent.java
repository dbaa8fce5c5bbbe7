/*
 * Carries one notification from a WaveFilePlayer. A factory method fills in the kind of event, a
 * boxed payload and the owning player. Each getter unboxes the payload only when the event is of
 * its own kind.
 */
package drasanor.iPasToolkit;

public class WavePlayerEvent
{
  public static int ERROR            = 1;
  public static int STATE_CHANGED    = 2;
  public static int POSITION_CHANGED = 3;

  /**
   * Zero matches none of the type constants, so an event not built through a factory answers null
   * or -1 from every getter.
   */
  private int type = 0;
  private Object value;
  private WaveFilePlayer owner;

  public static WavePlayerEvent createErrorEvent(WaveFilePlayer owner, String msg)
  {
    WavePlayerEvent e;

    e = new WavePlayerEvent();
    e.type = ERROR;
    e.value = msg;
    e.owner = owner;

    return e;
  }

  public static WavePlayerEvent createStateChangedEvent(WaveFilePlayer owner, int state)
  {
    WavePlayerEvent e;

    e = new WavePlayerEvent();
    e.type = STATE_CHANGED;
    e.value = new Integer(state);
    e.owner = owner;

    return e;
  }

  public static WavePlayerEvent createPositionChangedEvent(WaveFilePlayer owner, long mSec)
  {
    WavePlayerEvent e;

    e = new WavePlayerEvent();
    e.type = POSITION_CHANGED;
    e.value = new Long(mSec);
    e.owner = owner;

    return e;
  }

  public String getError()
  {
    if(type == ERROR)
      return (String)value;

    return null;
  }

  public int getState()
  {
    if(type == STATE_CHANGED)
      return ((Integer)value).intValue();

    return -1;
  }

  /**
   * Any non-position event also yields -1 here, so check the kind of event before trusting the
   * number.
   */
  public long getPosition()
  {
    if(type == POSITION_CHANGED)
      return ((Long)value).longValue();

    return -1;
  }
}
