/*
 * Property editor for an integer alignment value. It offers three text tags that map to -1, 0 and
 * 1, and shows the value as its decimal number. setValue and getValue move the int in and out as
 * an Integer. setAsText picks the value by tag position and fires a change event.
 */
package com.pridarel.j2printerworks;

import java.beans.PropertyEditorSupport;

public class J2ListPrinterBeanInfo$HorizontalAlignmentPropertyEditor extends PropertyEditorSupport {
	
	private final J2ListPrinterBeanInfo beanInfo;

	protected int val;
	
	String[] tags;

	private static String[] strings = new String[]{((xorDecode(toXorChars("")))/*
	0*/),((xorDecode(toXorChars("")))/*
	1*/),((xorDecode(toXorChars("")))/*
	2*/)};
		
	public J2ListPrinterBeanInfo$HorizontalAlignmentPropertyEditor(
		J2ListPrinterBeanInfo beanInf
	) {
		super();
		beanInfo = beanInf;
		val = 0;
        tags = new String[] {
            strings[0],
             strings[1],
            strings[2]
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
	        // The tag's position minus one is the value, so tags[2] gives 1. With no match, val is
	        // unchanged but the change event still fires; if tags repeat, the last match wins.
	        for(int i = 0 ; i < tags.length; i++) { 
	            if (s.equals(tags[i])) val = i - 1; 
	        }
	        firePropertyChange();
	    }

	    public String[] getTags() { return tags; }
	    /**
	     * Built from the decimal text of getAsText.
	     */
	    public String getJavaInitializationString() {
	    
	    return new StringBuffer().append("")
	        .append(getAsText()).append("").toString();}
private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
          chars[0] ^= 88;
        }
		return chars;
    }
    /**
     * XORs each char in place with a key cycling over five positions, and interns the result.
     */
    private static String xorDecode(char[] chars) {
    	char[] moreChars = chars;
    	int i = 0;
        for (int len=moreChars.length; i < len; i++) {
            // Cycle through char xor's
            switch(i % 5) {
            case 0:moreChars[i] ^= 39;break;
            case 1:moreChars[i] ^= 29;break;
            case 2:moreChars[i] ^= 39;break;
            case 3:moreChars[i] ^= 21;break;
            default:moreChars[i] ^= 88;
            }
        }
        return new String(moreChars).intern();
    }
}
