/*
 * Supplies bean metadata for a class loaded by name. It offers the superclass's BeanInfo as
 * additional info, bound property descriptors with capitalized display names, custom editors for
 * two of those properties, and 16- and 32-pixel icons. The class objects are loaded on first use
 * through loadClass and cached in static fields.
 */
package com.pridarel.j2printerworks;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class J2ListPrinterBeanInfo extends SimpleBeanInfo {

	private static String[] strings = new String[]{(xorDecode(toXorChars("")))/*
	0*/,(xorDecode(toXorChars("")))/*
	1*/,(xorDecode(toXorChars("")))/*
	2*/,(xorDecode(toXorChars("")))/*
	3*/,(xorDecode(toXorChars("")))/*
	4*/,(xorDecode(toXorChars("")))/*
	5*/,(xorDecode(toXorChars("")))/*
	6*/,(xorDecode(toXorChars("")))/*
	7*/,(xorDecode(toXorChars("")))/*
	8*/,(xorDecode(toXorChars("")))/*
	9*/,(xorDecode(toXorChars("")))/*
	10*/,(xorDecode(toXorChars("")))/*
	11*/,(xorDecode(toXorChars("")))/*
	12*/};

	/**
	 * Filled by the first method that needs it, then reused.
	 */
	static Class beanClass;
		
	static Class horizontalEditorClass;
	static Class verticalEditorClass;
	
	public BeanInfo[] getAdditionalBeanInfo() {
		try {
			// Introspection of the superclass lets inherited properties appear alongside the ones
			// listed here. A failure becomes an Error.
			return new BeanInfo[] {
                Introspector.getBeanInfo(
                    ((beanClass == null) ? 
					(beanClass = loadClass(strings[10])) : beanClass)
					.getSuperclass())};
		} catch (IntrospectionException ex) {
			throw new Error(ex.toString());
		}
	}

	
	public PropertyDescriptor[] getPropertyDescriptors() {
        int i = 0;
		try {
			// The order here sets the order of the returned descriptors.
			String[] _properties = new String[] {
				strings[3],
				strings[2],
				strings[4],
				strings[0],
				strings[7],
				strings[8],
				strings[5],
				strings[6],  
			};
			
			PropertyDescriptor[] properties = new PropertyDescriptor[_properties.length];
			
			    for (int len=(_properties.length); i < len; i++) {
					String currentProperty = _properties[i];
					PropertyDescriptor prop = 
					    new PropertyDescriptor(
					        currentProperty, 
					        (beanClass == null) ? 
					        (
					        beanClass =
					            loadClass(strings[10])) : 
					                    beanClass
					    );
					// Capitalizes the first character, so "abc" shows as "Abc".
					prop.setDisplayName(
						new StringBuffer().append(
							currentProperty.substring(0, 1).toUpperCase()).append(
								currentProperty.substring(1)  
							)
							.toString()
					);
					// Every descriptor is marked bound.
					prop.setBound(true);
					// Only these two property names get a custom editor class; the rest use the
					// default editor lookup.
					if (currentProperty.equals(strings[0])) {
						prop.setPropertyEditorClass(
							(horizontalEditorClass == null) ? 
							(horizontalEditorClass = loadClass(strings[1])) : 
								horizontalEditorClass
						);
					} else if (currentProperty.equals(strings[7])) {
						prop.setPropertyEditorClass(
							(verticalEditorClass == null) ? 
							(
							verticalEditorClass = loadClass(strings[9])) : verticalEditorClass
						);
					}
					
					
					
					properties[i] = prop; 
				}
			
		return properties;			
	} catch (Exception e) { }
	return null;
}

	/**
	 * Both color and mono kinds share one image per size; any other kind returns null.
	 */
	public java.awt.Image getIcon(int iconKind) {
		if (iconKind == java.beans.BeanInfo.ICON_COLOR_16x16 || iconKind == java.beans.BeanInfo.ICON_MONO_16x16) {
			return loadImage(strings[11]);
		}
		if (iconKind == java.beans.BeanInfo.ICON_COLOR_32x32 || iconKind == java.beans.BeanInfo.ICON_MONO_32x32) {
			return loadImage(strings[12]);
		}
		return null;
	}
    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so callers
     * need no try block.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
	
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
          chars[0] ^= 76;
        }
		return chars;
    }
    /**
     * XORs chars in place with a five-position cycling key, and interns the result.
     */
    private static String xorDecode(char[] chars) {
    	char[] moreChars = chars;
        int i = 0;
        for (int len=moreChars.length; i < len; i++) {
            // Cycle through char xor's
            switch(i % 5) {
            case 0: moreChars[i] ^= 21;break;
            case 1: moreChars[i] ^= 37;break;
            case 2: moreChars[i] ^= 7;break;
            case 3: moreChars[i] ^= 11;break;
            default:moreChars[i] ^= 76;
            }
        }
        return new String(moreChars).intern();
    }
}
