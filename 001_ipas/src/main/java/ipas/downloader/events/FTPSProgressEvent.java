/*
 * Carries a progress message as the event source; getMessage casts that source back to String.
 */
package ipas.downloader.events;

import java.util.EventObject;

public class FTPSProgressEvent extends EventObject {

  // Members
  //---------------
  private int code;

  // Construction
  //---------------
  public FTPSProgressEvent(String message) {
    super(message);
  }

  public String getMessage() {
    return (String)getSource();
  }
}
