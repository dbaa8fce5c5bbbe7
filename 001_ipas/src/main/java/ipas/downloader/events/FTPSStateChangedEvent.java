/*
 * Pairs an integer state with a message string; the message is the event source, which
 * getStateString casts back.
 */
package ipas.downloader.events;

import java.util.EventObject;

public class FTPSStateChangedEvent extends EventObject {

  // Members
  //---------------
  private int state = 0;

  // Construction
  //---------------
  public FTPSStateChangedEvent(int state, String stateMessage) {
    super(stateMessage);
    this.state = state;
  }

  public int getState() {
    return state;
  }

  public String getStateString() {
    return (String)getSource();
  }
}
