package drasanor.toolkit;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a web address in the computer's default browser.
 */
public class Browser {

  private Browser() {
  }

  /**
   * Opens the address in the default browser. An address without a scheme is taken as http.
   *
   * @return true if the browser was asked to open the address, false if there is no browser to ask
   */
  public static boolean launch(String address) {
    try {
      if (address.indexOf("://") == -1) address = "http://" + address;
      if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) return false;
      Desktop.getDesktop().browse(new URI(address));
      return true;
    }
    catch (Exception ex) {
      // A null or malformed address, or a browser that fails to open, gives false as well.
      return false;
    }
  }
}
