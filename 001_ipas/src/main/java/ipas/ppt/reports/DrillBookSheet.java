/*
 * Lays out two drill-book pages side by side on one printed sheet and counts the real pages added,
 * which the printer uses to decide when a sheet is full.
 */
package ipas.ppt.reports;

import java.awt.GridLayout;

import javax.swing.JPanel;

public class DrillBookSheet extends JPanel {
  
  private int pageCount = 0;
  private GridLayout sheetLayout = new GridLayout();

  public DrillBookSheet() {
    try {
      initLayout();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }

  private void initLayout() throws Exception {
    this.setLayout(sheetLayout);
    sheetLayout.setColumns(2);
    // GridLayout keeps its default of one row, and a nonzero row count makes columns follow the
    // component count: two pages give one row of two cells, 100 pixels apart.
    sheetLayout.setColumns(1);
    sheetLayout.setHgap(100);
    sheetLayout.setVgap(0);
  }
  
  public void addDrillBookPage(JPanel page) {
    ++pageCount;
    this.add(page);
  }

  /**
   * Filler cell that is not counted, so numPagesDone still reports real pages only.
   */
  public void addEmptyPage() {
    JPanel panel = new JPanel();
    panel.setOpaque(false);
    this.add(panel);
  }
  
  public int numPagesDone() {
    return pageCount;
  }
  
}
