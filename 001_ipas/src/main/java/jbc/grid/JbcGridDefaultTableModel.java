package jbc.grid;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.table.DefaultTableModel;

/**
 * This wraps DefaultTableModel with the same grid defaults as the abstract model: no expandable
 * rows and 40x40 placeholder labels.
 */
public class JbcGridDefaultTableModel
				extends DefaultTableModel
				implements JbcGridInterfaceTableModel
{

	/**
	 * @param data Vector
	 * @param columnNames Vector
	 */
	public JbcGridDefaultTableModel(Vector data, Vector columnNames){
		super(data, columnNames);
	}

	/**
	 * @param data Vector
	 * @param columnCount int
	 */
	public JbcGridDefaultTableModel(Vector data, int columnCount){
		super(data, columnCount);
	}

	/**
	 * @param rowCount int
	 * @param columnCount int
	 */
	public JbcGridDefaultTableModel(int rowCount, int columnCount){
		super(rowCount, columnCount);
	}

	public JbcGridDefaultTableModel(){
		super();
	}

	/**
	 * @param data Object[][]
	 * @param columnNames Object[]
	 */
	public JbcGridDefaultTableModel(Object[][] data, Object[] columnNames){
		super(data, columnNames);
	}

	/**
	 * @param data Object[]
	 * @param columnCount int
	 */
	public JbcGridDefaultTableModel(Object[] data, int columnCount){
		super(data, columnCount);
	}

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
		// A fresh placeholder is built on each call; keep it in line with the copy in the abstract
		// model.
		JLabel label=new JLabel("Empty Treeview component....");
		label.setPreferredSize(new Dimension(40,40));
		return label;
	}

	/**
	 * @param rowIndex int
	 * @return JComponent
	 */
	public JComponent getExpandedRowComponent(int rowIndex){
		JLabel label=new JLabel("Empty Row component....");
		label.setPreferredSize(new Dimension(40,40));
		return label;
	}

}
