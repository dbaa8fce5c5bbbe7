/*
 * Describes a bean class, named by a table entry, to JavaBeans introspection.
 * getAdditionalBeanInfo chains in the introspected info of that class's superclass.
 * getPropertyDescriptors builds forty bound descriptors with capitalised display names and
 * attaches custom editors to three of the properties. getIcon serves the 16- and 32-pixel icons.
 * The Class objects are resolved on first use through classForName and cached in static fields
 * shared by every instance, so later calls skip the lookup.
 */
package com.pridarel.j2printerworks;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class J2PrinterBeanInfo extends SimpleBeanInfo {
    /**
     * Cached on first use by getAdditionalBeanInfo or getPropertyDescriptors; both methods fill it
     * through the same null check.
     */
    static Class beanClass;
    static Class headerStyleEditorClass;
    static Class orientationEditorClass;
    private static String[] strings = {decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    public J2PrinterBeanInfo() {
    }

    /**
     * An IntrospectionException from the superclass lookup is rethrown as an Error, so it is not a
     * checked exception for callers.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            return new BeanInfo[]{Introspector.getBeanInfo(
                    (beanClass == null ? (beanClass = classForName(strings[0])) : beanClass).getSuperclass())};
        } catch (IntrospectionException e) {
            throw new Error(e.toString());
        }
    }
    
    public PropertyDescriptor[] getPropertyDescriptors() {
        int flag = J2Pageable.controlFlag;
        try {
			String names[] = {
				strings[4], strings[16], strings[14], strings[42], strings[3], strings[44], strings[31], strings[9], strings[43], strings[33], 
				strings[32], strings[17], strings[38], strings[15], strings[34], strings[21], strings[8], strings[20], strings[25], strings[23], 
				strings[7], strings[6], strings[5], strings[41], strings[40], strings[22], strings[37], strings[26], strings[27], strings[19], 
				strings[13], strings[10], strings[18], strings[30], strings[11], strings[12], strings[28], strings[39], strings[35], strings[24]
			};
            // Has one slot per name, with every slot filled in order before the array is returned.
            PropertyDescriptor descriptors[] = new PropertyDescriptor[names.length];
			int index = 0;
			// a nonzero control flag reads the first entry before the bound is checked
			boolean checkBound = flag == 0;
			while (true) {
				if (checkBound && index >= names.length)
					return descriptors;

				// Creating the descriptor needs matching accessor methods on the bean class; if
				// any name lacks them, the IntrospectionException is caught below and the whole
				// method returns null instead of a partial array.
				String name = names[index];
				PropertyDescriptor pd = new PropertyDescriptor(name,
						beanClass == null ? (beanClass = classForName(strings[0])) : beanClass);

				// Only the first character is upper-cased, so a name abc shows as Abc. An empty
				// name would fail in substring and also make the method return null.
				pd.setDisplayName(new StringBuffer().append(name.substring(0, 1)
						.toUpperCase()).append(name.substring(1)).toString());
				pd.setBound(true);
				// With a zero flag the first matching name leaves the block. Table entry 35 gets
				// the editor class named by entry 36, while entries 19 and 13 both get the one
				// named by entry 29.
				editor: {
					if (name.equals(strings[35])) {
						pd.setPropertyEditorClass(headerStyleEditorClass == null
								? (headerStyleEditorClass = classForName(strings[36])) : headerStyleEditorClass);
						if (flag == 0)
							break editor;
					}
					if (name.equals(strings[19])) {
						pd.setPropertyEditorClass(orientationEditorClass == null
								? (orientationEditorClass = classForName(strings[29])) : orientationEditorClass);
						if (flag == 0)
							break editor;
					}
					if (name.equals(strings[13]))
						pd.setPropertyEditorClass(orientationEditorClass == null
								? (orientationEditorClass = classForName(strings[29])) : orientationEditorClass);
				}
				descriptors[index] = pd;
				index++;
				checkBound = true;
			}
        } catch (Exception e) {
            return null;
        }
    }
        
    public Image getIcon(int kind) {
        // Mono and colour requests of the same size share one image; any other kind returns null.
        if (kind == BeanInfo.ICON_MONO_16x16 || kind == BeanInfo.ICON_COLOR_16x16) {
            return loadImage(strings[1]);
        } else {
            if (kind == BeanInfo.ICON_MONO_32x32 || kind == BeanInfo.ICON_COLOR_32x32) {
                return loadImage(strings[2]);
            }
        }
        
        return null;
    }

    /**
     * Rethrows a missing class as the unchecked NoClassDefFoundError, which lets the lazy caching
     * expressions call it without a try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

	// Decodes an entry of the masked string table.
	private static String decode(char[] chars) {
		int i = chars.length;
		// Cycles five keys by position modulo 5; XOR makes the same pass both encode and decode.
		for (int j = 0; i > j; j++) {
			switch (j % 5) {
			case 0:
				chars[j] = (char) (chars[j] ^ 0x24);
				break;
			case 1:
				chars[j] = (char) (chars[j] ^ 0x1d);
				break;
			case 2:
				chars[j] = (char) (chars[j] ^ 0x39);
				break;
			case 3:
				chars[j] = (char) (chars[j] ^ 0x7a);
				break;
			default:
				chars[j] = (char) (chars[j] ^ 0x2b);
				break;
			}
		}
		return new String(chars).intern();
	}

	/**
	 * A one-character input is first XORed with the position-4 key, so decode then layers its
	 * position-0 key on top.
	 */
	private static char[] prepare(String text) {
		char[] chars = text.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 0x2b);
		}
		return chars;
	}
}
