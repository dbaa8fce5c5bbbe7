/*
 * Property editor for an integer alignment value. It offers three text tags that map by position
 * to -1, 0 and 1, and shows the value as its decimal number. setValue expects an Integer.
 * setAsText selects the value by tag position and fires a change event.
 */
package com.pridarel.j2printerworks;

import java.beans.PropertyEditorSupport;

public class J2ListPrinterBeanInfo$VerticalAlignmentPropertyEditor extends PropertyEditorSupport {
	
	private final J2ListPrinterBeanInfo beanInfo;

	protected int val;
	
	String[] tags;

	private static String[] strings = new String[]{((xorDecode(toXorChars("")))/*
	0*/),((xorDecode(toXorChars("")))/*
	1*/),((xorDecode(toXorChars("")))/*
	2*/)};

	public J2ListPrinterBeanInfo$VerticalAlignmentPropertyEditor(
		J2ListPrinterBeanInfo beanInf
	) {
		super();
		beanInfo = beanInf;
		val = 0;
        // The order of this array defines the mapping: strings[1] gives -1, strings[2] gives 0 and
        // strings[0] gives 1, so reordering it changes the stored values.
        tags = new String[] {
            strings[1],
            strings[2],
			strings[0]
        };
	}
	    public void setValue(Object v) { 

	        // Anything other than an Integer throws ClassCastException, and null throws
	        // NullPointerException.
	        val = ((Integer)v).intValue();
	    }

	    public Object getValue() { 
	        return new Integer(val);     }

	    public String getAsText() { return new Integer(val).toString(); }

	    // tag index 0, 1, 2 maps to value -1, 0, 1
	    public void setAsText(String s) { 
        int i = 0;
	        for(int len=(tags.length); i < len; i++) { 
	            // The tag position minus one becomes the value. With no match, val stays the same
	            // but listeners are still notified.
	            if (s.equals(tags[i])) val = i - 1; 
	        }
	        firePropertyChange();
	    }

	    public String[] getTags() { return tags; }
	    /**
	     * Uses the decimal text from getAsText.
	     */
	    public String getJavaInitializationString() {
	    
	    return new StringBuffer().append("")
	        .append(getAsText()).append("").toString();}
private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
          chars[0] ^= 11;
        }
		return chars;
    }
    /**
     * XORs chars in place with a key cycling over five positions, and interns the result.
     */
    private static String xorDecode(char[] chars) {
    	char[] moreChars = chars;
    	int i = 0;
        for (int len=moreChars.length; i < len; i++) {
            // Cycle through char xor's
            switch(i % 5) {
            case 0: moreChars[i] ^= 26;break;
            case 1: moreChars[i] ^= 42;break;
            case 2: moreChars[i] ^= 125;break;
            case 3: moreChars[i] ^= 77;break;
            default:moreChars[i] ^= 11;
            }
        }
        return new String(moreChars).intern();
    }
}
