/*
 * A listener whose gridPainterChanged does nothing; a subclass can override it to react.
 */
package drasanor.py3dtools.grid;

import java.util.EventListener;

public class GridPainterListener implements java.util.EventListener
{
	public void gridPainterChanged(GridPainterEvent e) {}
}
