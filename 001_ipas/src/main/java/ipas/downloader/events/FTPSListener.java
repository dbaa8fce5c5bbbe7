package ipas.downloader.events;

import java.util.EventListener;

/**
 * Receives the events of an FTPDownloader. Every method does nothing, so a listener overrides
 * only the events it wants.
 */
public class FTPSListener implements EventListener {

  public void stateChanged(FTPSStateChangedEvent e) {
  }

  public void directoryReceived(FTPSDirectoryReceivedEvent e) {
  }

  /**
   * Downloads and uploads each report an -ing event and an -ed event of the same event type.
   */
  public void downloading(FTPSFileTransferEvent e) {
  }

  public void downloaded(FTPSFileTransferEvent e) {
  }

  public void uploading(FTPSFileTransferEvent e) {
  }

  public void uploaded(FTPSFileTransferEvent e) {
  }

  public void error(FTPSErrorEvent e) {
  }

  /**
   * Takes a plain message rather than an event object.
   */
  public void debug(String msg) {
  }
}
