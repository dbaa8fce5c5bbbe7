/*
 * No-op base listener; subclasses override gridMetricsChanged to react after each metrics update.
 */
package drasanor.py3dtools.grid;

import java.util.EventListener;

public class GridMetricsListener implements EventListener {

  public void gridMetricsChanged(GridMetricsEvent e) {
  }
  
}
