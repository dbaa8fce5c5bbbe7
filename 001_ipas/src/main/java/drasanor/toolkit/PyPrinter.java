package drasanor.toolkit;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.prefs.Preferences;

import com.pridarel.j2printerworks.J2Pageable;
import com.pridarel.j2printerworks.J2Printer14;

/**
 * The program's printer: one job at a time, shown in the print preview, with page setups kept
 * under a name between runs.
 */
public class PyPrinter extends J2Printer14 {

  /**
   * Keeps the pages handed to the superclass, so page setups can be applied to them. clear()
   * empties both lists together.
   */
  private Vector pageables = new Vector();

  /**
   * Starts a new job: the pages, headers and N-up of the previous job are dropped.
   * @param jobName the name of the new job
   */
  public void clear(String jobName) {
    clearPageables();
    pageables.removeAllElements();
    clearHeaders();
    setNup(1);
    setPrintJobName(jobName);
  }

  public void addPageable(J2Pageable pageable) {
    super.addPageable(pageable);
    pageables.addElement(pageable);
  }

  /**
   * Applies the page setup saved under the key to the job's pages. When none is saved, the
   * pages keep their paper and take the orientation.
   * @param key the name the setup is saved under
   * @param orientation PageFormat.LANDSCAPE or PORTRAIT
   * @param keepOrientation if true, the orientation wins over the saved one
   */
  public void loadPageSetup(String key, int orientation, boolean keepOrientation) {
    // The saved text is seven numbers separated by spaces, as written by savePageSetup:
    // orientation, paper width and height, then imageable x, y, width and height.
    String saved = setups().get(key, null);
    for (int i = 0; i < pageables.size(); i++) {
      J2Pageable pageable = (J2Pageable) pageables.elementAt(i);
      // The clone lets the page's own format change only at setPageFormat, after every step has
      // succeeded.
      PageFormat format = (PageFormat) pageable.getPageFormat().clone();
      // The orientation is set first, so it stays when no setup is saved or the saved one cannot
      // be parsed.
      format.setOrientation(orientation);
      if (saved != null) {
        StringTokenizer st = new StringTokenizer(saved);
        // A missing token or bad number throws before setPaper, so a damaged setup leaves the
        // paper unchanged.
        try {
          int savedOrientation = Integer.parseInt(st.nextToken());
          Paper paper = new Paper();
          paper.setSize(Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()));
          paper.setImageableArea(Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()),
                                 Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()));
          format.setPaper(paper);
          if (!keepOrientation) format.setOrientation(savedOrientation);
        } catch (RuntimeException ex) {
          // a damaged setup is ignored
        }
      }
      pageable.setPageFormat(format);
    }
  }

  /**
   * Saves the page setup of the job's first page under the key.
   * @param key the name to save it under
   */
  public void savePageSetup(String key) {
    // With no pages there is no format to save.
    if (pageables.isEmpty()) return;
    PageFormat format = ((J2Pageable) pageables.elementAt(0)).getPageFormat();
    Paper paper = format.getPaper();
    setups().put(key, format.getOrientation() + " " + paper.getWidth() + " " + paper.getHeight() + " "
                 + paper.getImageableX() + " " + paper.getImageableY() + " "
                 + paper.getImageableWidth() + " " + paper.getImageableHeight());
  }

  private Preferences setups() {
    // User preferences under this package's node persist from one run to the next.
    return Preferences.userNodeForPackage(PyPrinter.class).node("pageSetups");
  }
}
