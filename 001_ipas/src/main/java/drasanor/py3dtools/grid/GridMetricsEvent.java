/*
 * Event carrying the GridMetrics whose values just changed, passed to each registered listener.
 */
package drasanor.py3dtools.grid;

import java.util.EventObject;

public class GridMetricsEvent extends EventObject {

  public GridMetricsEvent(GridMetrics gridMetrics) {
    super(gridMetrics);
  }

  public GridMetrics getGridMetrics() {
    return (GridMetrics) source;
  }

}
