package ipas.downloader.events;

import java.util.EventObject;

public class FTPSFileStatusEvent extends EventObject {

  // Members
  //---------------
  private int lockOption;

  // Construction
  //---------------
  public FTPSFileStatusEvent(int lockOption) {
    // EventObject rejects a null source, so the event class serves as the
    // source.
    super(FTPSFileStatusEvent.class);
    this.lockOption = lockOption;
  }

  public int getLockOption() {
    return lockOption;
  }
}
