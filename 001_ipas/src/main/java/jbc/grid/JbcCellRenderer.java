/*
 * Renders table cells with striped rows: unselected odd rows get the grid's alternate background
 * and unselected even rows get the table's normal background. Selected rows keep the selection
 * colour from DefaultTableCellRenderer.
 */
package jbc.grid;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class JbcCellRenderer
	extends DefaultTableCellRenderer{

	public Component getTableCellRendererComponent(
		JTable table
		, Object value
		, boolean isSelected
		, boolean hasFocus
		, int row
		, int column){
		Component component=super.getTableCellRendererComponent
			(
				table
				, value
				, isSelected
				, hasFocus
				, row
				, column
			)
			;
		Color alternateBackground=table.getBackground();
		if (table instanceof JbcGridTable) alternateBackground=((JbcGridTable)table).getAlternateBackgroundColor();
		// row|1 equals row only when the lowest bit is set: 3|1 is 3, so row 3 is striped, but 4|1
		// is 5, so row 4 is not.
		if (!isSelected&&((row|1)==row)){ // alternatif renk tek satirlarda (1,3,5...)
			component.setBackground(alternateBackground);
		}else if (!isSelected){
			// Reset explicitly because one renderer component is reused for every cell.
			component.setBackground(table.getBackground()); // default background color
		}
		return component;
	}

}
