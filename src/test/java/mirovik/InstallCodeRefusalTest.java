/*
 * Shows the install-code page of the updater wizard for a made-up installation and feeds it codes
 * that validateCode must refuse. The page is built from a wizard settings file and a Params
 * holding the selected install. start runs before any code is checked.
 */
package mirovik;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The wizard's install-code page refuses every code a user types. */
public class InstallCodeRefusalTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * There are 36 characters, so the three nested loops below try 36 × 36 × 36 = 46656 suffixes.
   */
  private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

  private static void write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    FileOutputStream out = new FileOutputStream(file);
    out.write(text.getBytes("ISO-8859-1"));
    out.close();
  }

  /** The page as the wizard shows it, for an install whose version needs a code. */
  private InstallCodePanel showPage(int decoder) throws Exception {
    File install = tmp.newFolder();
    // This is the version file that the wizard settings name as SearchTagFile.
    write(new File(install, "version.txt"), "[Version]\nAppVer=4.0.5\nAppPaddedVer=04.00.05\nBetaBuild=0\n");
    File wizard = tmp.newFile();
    // Decoder chooses which code check the page applies; the two tests pass 0 and 1.
    write(wizard, "[Settings]\nApplication=PY3D\nActCode=true\nSeed=LINCOLN\nSearchTagFile=version.txt\n"
        + "ProdCode=3DJ\nDecoder=" + decoder + "\n");
    UpdaterSettings settings = new UpdaterSettings(wizard.getPath());
    Params params = new Params();
    params.put("SelectedInstall", new InstallInfo(install.getPath() + File.separator, settings));
    // The page has no owning frame here, and the three buttons are fresh ones.
    InstallCodePanel page = new InstallCodePanel(null, settings, params, new JButton(), new JButton(), new JButton());
    page.start();
    return page;
  }

  @Test public void everySerialNumberCodeIsRefused() throws Exception {
    InstallCodePanel page = showPage(0);
    for (int i = 0; i < CHARS.length(); i++)
      for (int j = 0; j < CHARS.length(); j++)
        for (int k = 0; k < CHARS.length(); k++) {
          // Each code is five digits, a dash and three characters from CHARS, such as 12345-A0Z.
          page.tbPassword.setText("12345-" + CHARS.charAt(i) + CHARS.charAt(j) + CHARS.charAt(k));
          assertFalse(page.tbPassword.getText(), page.validateCode());
        }
    // After that many refusals the page reports too many attempts.
    assertTrue(page.tooManyAttempts());
  }

  @Test public void installCodesWithACheckKeyAreRefused() throws Exception {
    InstallCodePanel page = showPage(1);
    // the page tells "Incorrect Code." in a dialog: close each one as it shows
    Thread closer = new Thread() {
      public void run() {
        while (!isInterrupted()) {
          // Window work is queued on the Swing event thread; the 50 ms sleep spaces the passes,
          // and an interrupt during it ends the thread.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              Window[] windows = Window.getWindows();
              for (int i = 0; i < windows.length; i++)
                if (windows[i] instanceof JDialog && windows[i].isShowing()) windows[i].dispose();
            }
          });
          try { Thread.sleep(50); } catch (InterruptedException ex) { return; }
        }
      }
    };
    // A daemon thread cannot keep the JVM alive if the interrupt at the end is never reached.
    closer.setDaemon(true);
    closer.start();
    String[] codes = {"3DJ-012345ABCD", "3DJ-0123451234", "3DJ-012345-123", "3DJ-0123459999", "ABCDE12345ZZZZ"};
    for (int i = 0; i < codes.length; i++) {
      page.tbPassword.setText(codes[i]);
      assertFalse(codes[i], page.validateCode());
    }
    closer.interrupt();
  }
}
