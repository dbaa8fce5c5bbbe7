package drasanor.ftp;

import java.awt.Desktop;
import java.awt.Frame;
import java.io.File;
import java.net.URI;

/**
 * Opens web addresses and local files with the computer's default browser or viewer.
 */
public class URLLauncherII {

  private Frame frame;     // the window the request comes from

  public URLLauncherII(Frame frame) {
    this.frame = frame;
  }

  /**
   * Returns the URI of a file in a folder.
   */
  public static URI filePathToURI(String dirPath, String fileName) {
    // getAbsoluteFile makes a relative folder into a full file: URI, resolved against the working
    // directory.
    return new File(dirPath, fileName).getAbsoluteFile().toURI();
  }

  /**
   * Opens a web address.
   *
   * @throws Exception if the address is not valid or no browser can be asked to open it
   */
  public void openURI(String address) throws Exception {
    openURI(new URI(address));
  }

  /**
   * Opens a web address in the browser, or a local file with the program that opens its kind.
   *
   * @throws Exception if no browser or program can be asked to open it
   */
  public void openURI(URI uri) throws Exception {
    // Desktop.getDesktop throws where the platform has no desktop support, so that is checked
    // first.
    if (!Desktop.isDesktopSupported()) throw new Exception("No browser is available to open " + uri);
    Desktop desktop = Desktop.getDesktop();
    // Local files go to OPEN, which picks the program by file kind. A file URI falls through to
    // BROWSE when OPEN is unsupported.
    if ("file".equalsIgnoreCase(uri.getScheme()) && desktop.isSupported(Desktop.Action.OPEN)) {
      desktop.open(new File(uri));
    }
    else if (desktop.isSupported(Desktop.Action.BROWSE)) {
      desktop.browse(uri);
    }
    else {
      throw new Exception("No browser is available to open " + uri);
    }
  }
}
