/*
 * Edits an int-valued vertical alignment bean property in the same way as the horizontal editor:
 * val holds the number, getAsText prints it, and setAsText turns a tag's position in tags into a
 * value before firing a property change. Only the tag order and the XOR keys differ.
 */
package com.pridarel.j2printerworks;

import java.beans.PropertyEditorSupport;

public class J2TextPrinterBeanInfo$VerticalAlignmentPropertyEditor extends PropertyEditorSupport {
  protected int val;
  String tags[];
  private final J2TextPrinterBeanInfo owner;
  private static String[] strings = { decodeXor(toXorChars("")),
      decodeXor(toXorChars("")), decodeXor(toXorChars("")) };

  public J2TextPrinterBeanInfo$VerticalAlignmentPropertyEditor(J2TextPrinterBeanInfo beanInfo) {
    owner = beanInfo;
    val = 0;
    // The order differs from the horizontal editor, so in setAsText strings[1] gives -1,
    // strings[2] gives 0 and strings[0] gives 1.
    tags = new String[] { strings[1], strings[2], strings[0] };
  }

  public void setValue(Object newValue) {
    val = ((Integer) newValue).intValue();
  }

  public Object getValue() {
    return new Integer(val);
  }

  public String getAsText() {
    return new Integer(val).toString();
  }

  public void setAsText(String newValue) {
    int i = 0;
    while (i < tags.length) {
      // Tags map to the values -1, 0 and 1
      if (newValue.equals(tags[i])) {
        val = i - 1;
      }
      i++;
    }

    firePropertyChange();
  }

  public String[] getTags() {
    return tags;
  }

  public String getJavaInitializationString() {
    StringBuffer stringbuffer = new StringBuffer();
    stringbuffer.append("");
    stringbuffer.append(getAsText());
    stringbuffer.append("");
    return stringbuffer.toString();
  }

  private static char[] toXorChars(String s) {
    char[] cArray = s.toCharArray();
    if (cArray.length < 2) {
      cArray[0] ^= 86;
    }
    return cArray;
  }

  /**
   * Each char is XORed in place with one of five keys chosen by its index mod 5, so index 7 uses
   * the third key. Interning lets equal tags share one String.
   */
  private static String decodeXor(char[] s) {
    char[] cArray = s;
    for (int i = 0, l = s.length; i < l; i++) {
      switch (i % 5) {
      case 0:
        cArray[i] ^= 43;
        continue;
      case 1:
        cArray[i] ^= 77;
        continue;
      case 2:
        cArray[i] ^= 102;
        continue;
      case 3:
        cArray[i] ^= 3;
        continue;
      default:
        cArray[i] ^= 86;
        continue;
      }
    }
    return new String(cArray).intern();
  }

}
