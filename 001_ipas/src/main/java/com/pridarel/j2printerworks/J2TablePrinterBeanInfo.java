/*
 * Supplies JavaBeans introspection with descriptors for a bean class looked up by name and cached
 * in beanClass the first time getAdditionalBeanInfo or getPropertyDescriptors needs it. Class
 * names, property names and icon paths come from a static string table built when this class
 * initializes. Inherited features come from the superclass's BeanInfo; getPropertyDescriptors adds
 * ten bound properties and attaches custom editors to three of them, each editor class loaded once
 * into its own static field.
 */
package com.pridarel.j2printerworks;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class J2TablePrinterBeanInfo extends SimpleBeanInfo {

	private static String[] encodedStrings = {
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
		decodeString(charsOf("")),
	};

	public J2TablePrinterBeanInfo() { }

	static Class beanClass = null;

	@Override
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			BeanInfo[] bi = new BeanInfo[1];
			// Introspects the superclass rather than the bean, so only inherited features come
			// from here; an IntrospectionException becomes an Error carrying its text.
			bi[0] = (Introspector.getBeanInfo(
					(beanClass == null ? 
							beanClass = loadClass(encodedStrings[8]) : beanClass)
									.getSuperclass()));
			return bi;
		} catch (IntrospectionException ex) {
			throw new Error(ex.toString());
		}
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			String properties[] = { encodedStrings[2],
									encodedStrings[5],
									encodedStrings[12],
									encodedStrings[4],
									encodedStrings[7],
									encodedStrings[9],
									encodedStrings[0],
									encodedStrings[1],
									encodedStrings[3],
									encodedStrings[11],
			};
			PropertyDescriptor rv[] = new PropertyDescriptor[properties.length];
			for (int i = 0; i < properties.length; i++) {
				String prop = properties[i];
				// The bean class needs accessors matching each name; if one is missing an
				// IntrospectionException is thrown and caught below.
				rv[i] = new PropertyDescriptor(prop,
						beanClass == null ? beanClass = loadClass(encodedStrings[8]) : beanClass);

				// Upper-cases only the first letter, so a name like "rowHeight" displays as
				// "RowHeight".
				rv[i].setDisplayName(new StringBuffer().append(
						prop.substring(0, 1).toUpperCase()).append(
								prop.substring(1)).toString());
				rv[i].setBound(true);
				if (prop.equals(encodedStrings[5])) {
					rv[i]
							.setPropertyEditorClass(editorClassOne ==
									null ? 
											editorClassOne = loadClass(encodedStrings[10]) : editorClassOne);
				} else if (prop.equals(encodedStrings[4])) {
					rv[i]
							.setPropertyEditorClass(editorClassTwo ==
									null ? 
											editorClassTwo = loadClass(encodedStrings[6]) : editorClassTwo);
				} else if (prop.equals(encodedStrings[7])) {
					rv[i]
							.setPropertyEditorClass(editorClassThree ==
									null ? 
											editorClassThree = loadClass(encodedStrings[13]) : editorClassThree);
				}
			}
			return rv;
		} catch (Exception ex) {
		}
		// Reached only after an Exception, which makes the Introspector fall back to reflection; a
		// NoClassDefFoundError from loadClass is an Error and propagates.
		return null;
	}

	static Class editorClassOne = null;

	static Class editorClassTwo = null;

	static Class editorClassThree = null;

	@Override
	public Image getIcon(int iconKind) {
		// Colour and monochrome requests share one image per size; loadImage finds it as a
		// resource beside this class and yields null if absent, as do other icon kinds.
		if (iconKind == BeanInfo.ICON_COLOR_16x16
				|| iconKind == BeanInfo.ICON_MONO_16x16) {
			return loadImage(encodedStrings[15]);
		}
		if (iconKind == BeanInfo.ICON_COLOR_32x32
				|| iconKind == BeanInfo.ICON_MONO_32x32) {
			return loadImage(encodedStrings[14]);
		}
		return null;
	}

	// Loads a class by name, rethrowing a missing class as NoClassDefFoundError.
	static Class loadClass(String clsName) {
		try {
			return Class.forName(clsName);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

	// Decodes the obfuscated string constants.
	private static char[] charsOf(String x) {
		char[] tab = x.toCharArray();
		if (tab.length < 2) {
			tab[0] ^= 100;
		}
		return tab;
	}

	private static String decodeString(char[] x) {
		int a = 0;
		for (int b = x.length; b > a; ++a) {
			x[a] ^= a % 5 == 3 ? 114 : a % 5 == 2 ? 21 : a % 5 == 0 ? 70 : a % 5 == 1 ? 79 : 100;
		}
		return (new String(x)).intern();
	}
}
