package jbc.grid;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

/**
 * This is a base for custom models: every row is non-expandable, and the placeholder components
 * are 40x40 labels.
 */
public abstract class JbcGridAbstractTableModel
				extends AbstractTableModel
				implements JbcGridInterfaceTableModel
{

	/**
	 *
	 * @param rowIndex int
	 * @return boolean
	 */
	public boolean isExpandableTreeview(int rowIndex){
		return false;
	}

	/**
	 *
	 * @param rowIndex int
	 * @return JComponent
	 */
	public JComponent getExpandedTreeviewComponent(int rowIndex){
		// A new label is built on each call, so callers never share a component between rows.
		JLabel label=new JLabel("Empty Treeview component....");
		label.setPreferredSize(new Dimension(40,40));
		return label;
	}

	/**
	 * Satir expand oldugu anda o row icin gosterilecek component.
	 * @param rowIndex int
	 * @return JComponent
	 */
	public JComponent getExpandedRowComponent(int rowIndex){
		JLabel label=new JLabel("Empty Row component....");
		label.setPreferredSize(new Dimension(40,40));
		return label;
	}

}
