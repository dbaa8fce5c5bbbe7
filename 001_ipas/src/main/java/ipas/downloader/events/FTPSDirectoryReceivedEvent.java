/*
 * Carries a received FTPSFileList as the event source, with a suffix string beside it; getFileList
 * casts the source back, so the source must stay that list.
 */
package ipas.downloader.events;

import ipas.downloader.FTPSFileList;

import java.util.EventObject;

public class FTPSDirectoryReceivedEvent extends EventObject {

  // Members
  //---------------
  private String suffix;

  // Construction
  //---------------
  public FTPSDirectoryReceivedEvent(FTPSFileList fileList, String suffix) {
    super(fileList);
    this.suffix = suffix;
  }

  public String getSuffix() {
    return suffix;
  }

  public FTPSFileList getFileList() {
    return (FTPSFileList)getSource();
  }
}
