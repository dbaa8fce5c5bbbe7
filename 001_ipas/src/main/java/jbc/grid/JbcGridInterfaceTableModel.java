/*
 * Extra calls a grid table model provides: whether a row can expand as a tree view, and the
 * components shown for an expanded tree view or row.
 */
package jbc.grid;

import javax.swing.JComponent;

public interface JbcGridInterfaceTableModel
{
	boolean isExpandableTreeview(int rowIndex);

	JComponent getExpandedTreeviewComponent(int rowIndex);

	/**
	 *
	 * @param rowIndex int
	 * @return JComponent
	 */
	JComponent getExpandedRowComponent(int rowIndex);
}
