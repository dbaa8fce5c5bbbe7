/*
 * Checks how the flow printer and the text printer split content into pages. The first test queues
 * two panels with a page eject between them. It prints each page into an off-screen image and uses
 * each panel's painted flag to see which page drew it. The second test fills a text pane with 150
 * lines and pulls it out piece by piece in a 400 by 300 area, checking each piece's height and
 * that every break falls where a line begins.
 */
package com.pridarel.j2printerworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;

import javax.swing.JPanel;
import javax.swing.JTextPane;

import org.junit.Test;

/** Paging of the flow and text printers. */
public class J2FlowPrinterPagingTest {

  /** A small panel that notes whether it was painted. */
  static class MarkedPanel extends JPanel {
    /**
     * Set by paintComponent and never cleared, so it stays false until the panel has been drawn
     * onto some page.
     */
    boolean painted;

    MarkedPanel() {
      setPreferredSize(new Dimension(200, 100));
    }

    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      painted = true;
    }
  }

  private static J2PanelPrinter panelPrinter(JPanel panel) {
    J2PanelPrinter printer = new J2PanelPrinter();
    printer.setPanel(panel);
    return printer;
  }

  private static void printPage(J2Pageable pageable, int index) throws Exception {
    PageFormat pf = pageable.getPageFormat(index);
    // The image takes the page format's width and height, truncated to int, so the printable draws
    // onto a real Graphics2D without any printer.
    BufferedImage image = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    pageable.getPrintable(index).print(g, pf, index);
    g.dispose();
  }

  @Test
  public void aPageEjectStartsTheNextPanelOnANewPage() throws Exception {
    MarkedPanel first = new MarkedPanel();
    MarkedPanel second = new MarkedPanel();
    J2FlowPrinter flow = new J2FlowPrinter();
    flow.addFlowable(panelPrinter(first));
    flow.addFlowable(new PageEject());
    flow.addFlowable(panelPrinter(second));

    assertEquals(2, flow.getNumberOfPages());
    printPage(flow, 0);
    assertTrue(first.painted);
    assertFalse(second.painted);
    printPage(flow, 1);
    assertTrue(second.painted);
  }

  @Test
  public void aLongTextBreaksAcrossPagesBetweenLines() {
    JTextPane pane = new JTextPane();
    StringBuilder text = new StringBuilder();
    for (int i = 1; i <= 150; i++) text.append("Set ").append(i).append(": 4 steps inside the 30 yard line\n");
    pane.setText(text.toString());
    J2TextPrinter printer = new J2TextPrinter();
    printer.setPane(pane);

    assertTrue(printer.getNumberOfPages() > 1);
    // The loop below must start from the top of the text, because its final check expects the
    // summed pieces to equal the pane's whole height.
    printer.resetFlowable();
    int printed = 0;
    while (true) {
      // Each call lays out the next piece in a 400 by 300 area and is given no Graphics; usedY
      // then reports how much height that piece took.
      printer.printFlowable(null, 400, 300, 400, 300);
      int used = printer.usedY();
      assertTrue(used > 0 && used <= 300);
      printed += used;
      if (printer.doneY()) break;
      // each piece ends where a line begins
      int next = pane.viewToModel(new Point(0, printed));
      try {
        assertEquals(printed, pane.modelToView(next).y);
      } catch (javax.swing.text.BadLocationException e) {
        throw new AssertionError(e);
      }
    }
    // Together the pieces cover the pane's full height, with no gap or overlap between them.
    assertEquals(pane.getHeight(), printed);
  }
}
