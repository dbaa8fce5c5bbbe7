/*
 * An event that carries the GridPainter whose settings changed to its listeners.
 */
package drasanor.py3dtools.grid;

import java.util.EventObject;

public class GridPainterEvent extends java.util.EventObject {
	public GridPainterEvent(GridPainter source)
	{
		super(source);
	}
}
