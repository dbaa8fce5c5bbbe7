/*
 * Reports the bytes moved for one file, with the FTPSFileInfo as the event source and a direction
 * code checked against DOWNLOAD or UPLOAD.
 */
package ipas.downloader.events;

import ipas.downloader.FTPSFileInfo;

import java.util.EventObject;

public class FTPSFileTransferEvent extends EventObject {

  // Members
  //---------------
  public static int DOWNLOAD = 0;
  public static int UPLOAD   = 1;

  private int direction = DOWNLOAD;
  private long bytesTransferred = 0;

  // Construction
  //---------------
  public FTPSFileTransferEvent(int direction, long bytesTransferred,
                               FTPSFileInfo fileInfo)
  {
    super(fileInfo);
    this.direction = direction;
    this.bytesTransferred = bytesTransferred;
  }

  public boolean isUpload() {
    // Compares against the current static values, so a code other than those two makes both
    // isUpload and isDownload false.
    return direction == UPLOAD;
  }

  public boolean isDownload() {
    return direction == DOWNLOAD;
  }

  public FTPSFileInfo getFileInfo() {
    return (FTPSFileInfo)getSource();
  }

  public long getBytesTransferred() {
    return bytesTransferred;
  }
}
