/*
 * Renders date values as locale-formatted date text on top of the striped rows of JbcCellRenderer.
 * Date objects and Long epoch milliseconds are formatted in the chosen DateFormat style, null
 * becomes blank, and Strings are shown unchanged. Any other value, or a failure, shows the current
 * date.
 */
package jbc.grid;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JTable;

public class JbcCellRendererDate
	extends JbcCellRenderer{

	public static final int CHOOSER_DATE=0;
	public static final int CHOOSER_TIME=1;
	public static final int CHOOSER_DATETIME=2;

	public static final int FULL=DateFormat.FULL;
	public static final int LONG=DateFormat.LONG;
	public static final int MEDIUM=DateFormat.MEDIUM;
	public static final int SHORT=DateFormat.SHORT;
	public static final int DEFAULT=DateFormat.DEFAULT;

	private int style=DateFormat.DEFAULT;

	public JbcCellRendererDate(){
		super();
		// java.version is compared as a string, so the default locale is set only when that string
		// sorts before "1.4".
		if (System.getProperty("java.version").compareTo("1.4")<0) this.setLocale(Locale.getDefault());
	}

	/**
	 * @param style int FULL,LONG,MEDIUM,DEFAULT,SHORT(default=DEFAULT)
	 */
	public JbcCellRendererDate(int style){
		this();
		this.style=style;
	}

	public String getStringDateTime(Date date){
		String format="";
		try{
			// getDateInstance formats only the date part; if formatting throws, the empty string
			// is returned.
			format=java.text.DateFormat.getDateInstance(style, this.getLocale()).format(date); // integer style
		}catch (Throwable t){
		}
		return format;
	}

	public Component getTableCellRendererComponent(
										JTable table
										, Object value
										, boolean isSelected
										, boolean hasFocus
										, int row
										, int column){
		// Called first so the background striping is applied before the text is replaced.
		super.getTableCellRendererComponent
											(
												table
												, value
												, isSelected
												, hasFocus
												, row
												, column
											)
											;
		try{
			if (value instanceof java.util.Date){
				setText(getStringDateTime((Date)value));
			}else if (value instanceof java.lang.Long){
				// A Long is read as milliseconds since the epoch.
				setText(getStringDateTime(new java.util.Date(((java.lang.Long)value).longValue())));
			}else if (value==null){
				setText("");
			}else if (value.getClass()==long.class){
				java.lang.Long l=new java.lang.Long(""+value);
				setText(getStringDateTime(new java.util.Date(l.longValue())));
			}else if (value instanceof java.lang.String){
				setText(value.toString());
			}else{
				setText(getStringDateTime(new Date()));
			}
		}catch (Throwable t){
			setText(getStringDateTime(new Date()));
		}
		return this;
	}

}
