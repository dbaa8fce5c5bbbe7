package jbc.grid;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import jbc.beans.JbcSpinButton;

public class JbcCellEditorInteger
	extends DefaultCellEditor{

	final JbcSpinButton spinner;

	public JbcCellEditorInteger(final int minimum, final int maximum){
		// The text field only satisfies the superclass constructor; the spinner set below replaces
		// it as the editor component.
		super(new JTextField()); // WARNING, ameliyore etmek gerekli
		this.setClickCountToStart(JbcGridTable.getClickCountToStart());
		spinner=new JbcSpinButton();
		spinner.setOpaque(true);
		spinner.setMinimum(minimum);
		spinner.setMaximum(maximum);
		spinner.setBackground(UIManager.getColor("control"));
		editorComponent=spinner;

		delegate=new EditorDelegate(){
			public void setValue(final Object value){
				try{
					// A null value is shown as 0.
					if (value!=null) spinner.setValue(new Integer(""+value)); else spinner.setValue(0);
				}catch (Throwable e){
					// Any value that does not parse as an integer, such as "abc" or "1.5", is
					// shown as 0.
					spinner.setValue(0);
				}
			}

			public Object getCellEditorValue(){
				return new Integer(spinner.getValue());
			}
		};
	}

	public Component getTableCellEditorComponent(
				final JTable table
				, Object value
				, boolean isSelected
				, int row
				, int column){
		spinner.putClientProperty("JbcBeans.isTableCellEditor", Boolean.TRUE); // JbcSpinButton kullanildiginin farkina varsin. onun icin
		// The spinner stays disabled while the cell value is loaded and is re-enabled after the
		// editor is shown.
		spinner.setEnabled(false); // deger aktarilirken editor kapali kalsin
		delegate.setValue(value);
		// This runs after the table has installed the editor, so focus lands on the spinner and
		// not on the table.
		SwingUtilities.invokeLater(new Runnable(){ // editor gosterildikten sonra tekrar aktif et
			public void run(){
				spinner.putClientProperty("JbcBeans.isTableCellEditor", Boolean.FALSE); // JbcSpinButton kullanildiginin farkina varsin. onun icin
				spinner.setEnabled(true);
				spinner.requestFocus();
			}
		});
		return spinner;
	}

}
