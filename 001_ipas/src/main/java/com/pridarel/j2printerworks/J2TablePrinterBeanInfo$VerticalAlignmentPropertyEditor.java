/*
 * Edits an int property through three text tags whose positions map to -1, 0 and 1. setValue,
 * getValue, getAsText and getJavaInitializationString work on the stored int directly, and only
 * setAsText fires a property change.
 */
package com.pridarel.j2printerworks;

import java.beans.PropertyEditorSupport;

public class J2TablePrinterBeanInfo$VerticalAlignmentPropertyEditor extends
		PropertyEditorSupport {
	public J2TablePrinterBeanInfo$VerticalAlignmentPropertyEditor(J2TablePrinterBeanInfo recipient) {
		this.owner = recipient;
		int tabI=0;
		if (true) {
		val=tabI;
		}
		// Table entries are listed in reverse, so the last entry means -1 and the first means 1.
		tags = new String[] {
				encodedStrings[2],
				encodedStrings[1],
				encodedStrings[0]
		};
	}

	public void setValue(Object source) {
		this.val = ((Integer) source).intValue();
	}

	public Object getValue() {
		return new Integer(val);
	}

	/**
	 * Yields the decimal form, e.g. "-1", which getJavaInitializationString also returns
	 * unchanged.
	 */
	public String getAsText() {
		return new Integer(val).toString();
	}

	public void setAsText(String strval) {
		for (int i = 0; i < this.tags.length; i++) {
			// tag positions map to values starting at -1
			if (strval.equals(tags[i]))
				val = i-1;
		}
		firePropertyChange();
	}

	String[] tags;

	/**
	 * Returns the editor's own array, so a caller that changes it changes what setAsText matches.
	 */
	public String[] getTags() {
		return this.tags;
	}

	public String getJavaInitializationString() {
		return new StringBuffer().append(
				"").append(getAsText()).append(
						"").toString();
	}

	private static String[] encodedStrings = {
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
	};

		// Decodes the obfuscated string constants.
		private static char[] charsOf(String x) {
			char[] tab = x.toCharArray();
			if (tab.length < 2) {
				tab[0] ^= 87;
			}
			return tab;
		}

		private static String decodeString(char[] x) {
			int a = 0;
			for (int b = x.length; b > a; ++a) {
				x[a] ^= a % 5 == 3 ? 44 : a % 5 == 2 ? 22 : a % 5 == 0 ? 25 : a % 5 == 1 ? 75 : 87;
			}
			return (new String(x)).intern();
		}
	private final J2TablePrinterBeanInfo owner;

	protected int val;
}
