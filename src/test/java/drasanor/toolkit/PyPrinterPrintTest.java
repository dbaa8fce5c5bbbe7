/*
 * Prints two single-label Swing panels through PyPrinter with no dialog and no print thread of its
 * own. The job goes to a temporary PostScript file named by the printer.file system property, and
 * the test then reads that file back. The page markers and the hex-encoded header text are counted
 * to show that both panels became pages and that each page carries the left header.
 */
package drasanor.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

import com.pridarel.j2printerworks.J2PanelPrinter;

/** A job printed through PyPrinter to the stand-in printer, as the PRINT command does it. */
public class PyPrinterPrintTest {

  private static J2PanelPrinter panelPrinter(String text) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel(text), BorderLayout.CENTER);
    J2PanelPrinter printer = new J2PanelPrinter();
    printer.setPanel(panel);
    return printer;
  }

  private static int count(String text, String part) {
    int n = 0;
    // Each search restarts one character after the last match, so overlapping matches count: "aaa"
    // searched for "aa" gives 2.
    for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1)) n++;
    return n;
  }

  @Test
  public void panelsPrintToAPostScriptFileWithTheHeaderOnEachPage() throws Exception {
    File file = File.createTempFile("print", ".ps");
    System.setProperty("printer.file", file.getPath());
    try {
      PyPrinter printer = new PyPrinter();
      printer.clear("Performance Assessment");
      printer.setLeftHeader("Report header");
      printer.addPageable(panelPrinter("first page"));
      printer.addPageable(panelPrinter("second page"));
      printer.setPrintDialogUsed(false);
      printer.setSeparatePrintThread(false);
      printer.print();

      assertNull(printer.getException());
      String ps = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
      assertTrue(ps.startsWith("%!PS"));
      assertEquals(2, count(ps, "%%Page:"));
      StringBuilder hex = new StringBuilder("<");
      // The header is searched for as a hex string: each byte as two lowercase digits between
      // angle brackets. Two matches mean one per page.
      for (byte b : "Report header".getBytes("ISO-8859-1")) hex.append(String.format("%02x", b));
      assertEquals(2, count(ps, hex.append(">").toString()));
    } finally {
      // Cleared even on failure, so that later prints in the same JVM do not go to the deleted
      // file.
      System.clearProperty("printer.file");
      file.delete();
    }
  }
}
