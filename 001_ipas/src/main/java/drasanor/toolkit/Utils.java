package drasanor.toolkit;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Static helpers for dialogs, images, dates and numbers.
 */
public class Utils {

  private Utils() {
  }

  /**
   * Returns true when running on a Macintosh.
   */
  public static boolean isMacintosh() {
    // The "" default keeps toLowerCase from failing if the property is missing.
    return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
  }

  /**
   * Returns the working folder, without a trailing separator.
   */
  public static String workingDirPath() {
    return System.getProperty("user.dir");
  }

  /**
   * Centres a dialog over its owner, or on the screen when the owner is not showing.
   */
  public static void centerDialog(Component owner, Window dialog) {
    // Passing null to setLocationRelativeTo centres the dialog on the screen.
    dialog.setLocationRelativeTo(owner != null && owner.isShowing() ? owner : null);
  }

  /**
   * Centres a dialog on the screen.
   */
  public static void centerDialog(Window dialog) {
    centerDialog(null, dialog);
  }

  /**
   * Makes Enter press the okay button and Escape press the cancel button.
   */
  public static void setDefaultButtons(JRootPane rootPane, JButton okayButton, final JButton cancelButton) {
    rootPane.setDefaultButton(okayButton);
    // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in the window has focus.
    rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
    rootPane.getActionMap().put("cancel", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        // doClick runs the cancel button's own listeners, so Escape behaves exactly like a click.
        cancelButton.doClick();
      }
    });
  }

  /**
   * Loads an image file and waits until it is loaded.
   *
   * @param component the component the image is loaded for
   * @param filePath the image file
   */
  public static Image loadImage(Component component, String filePath) {
    Image image = Toolkit.getDefaultToolkit().createImage(filePath);
    MediaTracker tracker = new MediaTracker(component);
    tracker.addImage(image, 0);
    try {
      // Blocks until the image has loaded or failed. If interrupted, the image is returned
      // possibly only partly loaded.
      tracker.waitForID(0);
    }
    catch (InterruptedException ex) {
    }
    return image;
  }

  /**
   * Removes the time of day from a date: the result is midnight of the same day, local time.
   */
  public static long truncateDate(long time) {
    // Uses the default time zone, so "midnight" is local and depends on the machine's zone.
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(time);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTimeInMillis();
  }

  /**
   * Converts a number to a byte array of the given size, most significant byte first.
   */
  public static byte[] numberToByteArray(long value, int byteSize) {
    byte[] bytes = new byte[byteSize];
    for (int i = byteSize - 1; i >= 0; i--) {
      // The cast keeps the low 8 bits. For example, 0x1234 with size 2 gives {0x12, 0x34}; a size
      // too small drops the high bytes.
      bytes[i] = (byte) value;
      value >>= 8;
    }
    return bytes;
  }

  /**
   * Reads a byte array, most significant byte first, as an unsigned number.
   */
  public static long byteArrayToLongValue(byte[] bytes) {
    long value = 0;
    for (int i = 0; i < bytes.length; i++) {
      // The & 0xff stops sign extension of negative bytes. For example, {0x12, 0x34} gives 0x1234
      // = 4660; more than 8 bytes push the first ones out.
      value = (value << 8) | (bytes[i] & 0xff);
    }
    return value;
  }
}
