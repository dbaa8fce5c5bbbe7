/*
 * Describes the printer bean to the JavaBeans Introspector. getPropertyDescriptors builds a bound
 * descriptor for each of ten names from the static strings table and attaches the two alignment
 * editor classes to their matching names. getAdditionalBeanInfo adds the introspected info of the
 * bean class's superclass, and getIcon picks one of two images by icon size. Classes are resolved
 * by name through loadClass and cached in the three static Class fields on first use.
 */
package com.pridarel.j2printerworks;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * BeanInfo class for J2TextPrinter.
 */
public class J2TextPrinterBeanInfo extends SimpleBeanInfo {

  /**
   * Filled on first use by the conditional expressions below, so after a successful load each
   * class name is not looked up again.
   */
  static Class textPrinterClass;
  static Class horizontalEditorClass;
  static Class verticalEditorClass;

  private static String[] strings = { decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")),
      decodeXor(toXorChars("")) };

  /**
   * Returns the BeanInfo of the bean class's superclass.
   */
  public BeanInfo[] getAdditionalBeanInfo() {
    try {
      return new BeanInfo[] { Introspector.getBeanInfo((textPrinterClass != null ? textPrinterClass : (textPrinterClass = loadClass(strings[2]))).getSuperclass()) };
    } catch (IntrospectionException e) {
      // The checked IntrospectionException is rethrown as an Error that carries only its message
      // text.
      throw new Error(e.toString());
    }
  }

  /**
   * Returns bound descriptors for the exported properties, or null on failure.
   */
  public PropertyDescriptor[] getPropertyDescriptors() {
    try {
      String[] propertyNames = {strings[14], strings[12], strings[4], strings[7], strings[13],
          strings[6], strings[5], strings[9], strings[3], strings[10] };

      PropertyDescriptor[] propertyDescriptors = new PropertyDescriptor[propertyNames.length];
      int i = 0;
      while (i < propertyNames.length) {
        String propertyName = propertyNames[i];
        PropertyDescriptor currentProperty = new PropertyDescriptor(propertyName,
            (textPrinterClass != null ? textPrinterClass : (textPrinterClass = loadClass(strings[2]))));
        // Only the first letter is upper-cased; for example, a name "alignment" becomes the
        // display name "Alignment".
        StringBuffer displayString = new StringBuffer().append(propertyName.substring(0, 1).toUpperCase());
        displayString.append(propertyName.substring(1));
        currentProperty.setDisplayName(displayString.toString());
        currentProperty.setBound(true);

        // Add editors
        if (propertyName.equals(strings[4])) {
          currentProperty.setPropertyEditorClass(horizontalEditorClass != null ? horizontalEditorClass : (horizontalEditorClass = loadClass(strings[11])));
        } else if (propertyName.equals(strings[7])) {
          currentProperty.setPropertyEditorClass(verticalEditorClass != null ? verticalEditorClass : (verticalEditorClass = loadClass(strings[8])));
        }
        propertyDescriptors[i++] = currentProperty;
      }
      return propertyDescriptors;
    } catch (Exception ex) {

      // A name with no matching accessors makes the PropertyDescriptor constructor throw, and all
      // descriptors are dropped. A null return makes the Introspector fall back to reflection.
      return null;
    }
  }

  /**
   * Loads images, depending on whether they request a color or mono 16x16 or
   * 32x32 icon.
   */
  public Image getIcon(int iconKind) {
    switch (iconKind) {
    case BeanInfo.ICON_COLOR_16x16:
    case BeanInfo.ICON_MONO_16x16:
      return loadImage(strings[1]);
    case BeanInfo.ICON_COLOR_32x32:
    case BeanInfo.ICON_MONO_32x32:
      return loadImage(strings[0]);
    }
    // Any other iconKind value returns null, meaning no icon is offered.
    return null;
  }

  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch (ClassNotFoundException x) {
      // A missing class surfaces as NoClassDefFoundError, an Error, so the catch of Exception in
      // getPropertyDescriptors does not absorb it.
      throw new NoClassDefFoundError(x.getMessage());
    }
  }

  private static char[] toXorChars(String s) {
    char[] cArray = s.toCharArray();
    if (cArray.length < 2) {
      cArray[0] ^= 102;
    }
    return cArray;
  }

  private static String decodeXor(char[] s) {
    char[] cArray = s;
    for (int i = 0, l = s.length; i < l; i++) {
      switch (i % 5) {
      case 0:
        cArray[i] ^= 85;
        continue;
      case 1:
        cArray[i] ^= 110;
        continue;
      case 2:
        cArray[i] ^= 92;
        continue;
      case 3:
        cArray[i] ^= 95;
        continue;
      default:
        cArray[i] ^= 102;
        continue;
      }
    }
    return new String(cArray).intern();
  }

}
