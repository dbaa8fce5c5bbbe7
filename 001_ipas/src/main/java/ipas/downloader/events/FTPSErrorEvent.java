/*
 * Wraps an error as an event: the message string is the event source, which getMessage casts back,
 * and the integer code sits beside it.
 */
package ipas.downloader.events;

import java.util.EventObject;

public class FTPSErrorEvent extends EventObject {

  // Members
  //---------------
  private int errorCode;

  // Construction
  //---------------
  public FTPSErrorEvent(int errorCode, String errorMessage) {
    super(errorMessage);
    this.errorCode = errorCode;
  }

  public String getMessage() {
    return (String)getSource();
  }

  public int getErrorCode() {
    return errorCode;
  }
}
