/*
 * Wraps an error message or a state number raised by a WaveFileRecorder, built through one of two
 * factory methods. Each getter returns the payload only for its matching kind.
 */
package drasanor.iPasToolkit;

public class WaveRecorderEvent
{
  public static int ERROR = 1;
  public static int STATE_CHANGED = 2;

  private int type = 0;
  private Object value;
  private WaveFileRecorder owner;

  public static WaveRecorderEvent createErrorEvent(WaveFileRecorder owner, String msg)
  {
    WaveRecorderEvent e;

    e = new WaveRecorderEvent();
    e.type = ERROR;
    e.value = msg;
    e.owner = owner;

    return e;
  }

  public static WaveRecorderEvent createStateChangedEvent(WaveFileRecorder owner, int state)
  {
    WaveRecorderEvent e;

    e = new WaveRecorderEvent();
    e.type = STATE_CHANGED;
    e.value = new Integer(state);
    e.owner = owner;

    return e;
  }

  public String getError()
  {
    if(type == ERROR)
      return (String)value;

    return null;
  }

  /**
   * An error event gives -1 here; the recorder's states run from 3 to 6, so -1 never clashes with
   * a real state.
   */
  public int getState()
  {
    if(type == STATE_CHANGED)
      return ((Integer)value).intValue();

    return -1;
  }
}
