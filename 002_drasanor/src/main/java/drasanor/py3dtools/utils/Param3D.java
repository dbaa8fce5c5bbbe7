package drasanor.py3dtools.utils;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

///
/// Implements a place where constants are stored - path names and other values
///
/// All the values are stored in an internal hash table seperated by character prefixes.
/// ie.  putValue('p',"home","c:\temp\");
///

public class Param3D {

	/**
	 * Keys are the prefix char followed by the lower-cased key, so keys are case-insensitive and
	 * 'p' paths never clash with 'c' constants.
	 */
	Hashtable table = new Hashtable();

	private void putValue(char prefix, String key, Object value) {
		// The char is added to a String, so this is string concatenation; a null key throws.
		table.put(prefix + key.toLowerCase(), value);
	}

	private Object getValue(char prefix, String key) {
		return table.get(prefix + key.toLowerCase());
	}

	// Get/set the path name for the given key
	public String getPath(String key, String file) {
		String path = (String)getValue('p', key);
		// A missing key with a non-null file gives the text "null" followed by the file name.
		return (file == null) ? path : (path + file);
	}
	public String getPath(String key) {
		return getPath(key, null);
	}
	public void setPath(String key, String value) {
		putValue('p', key, value);
	}

	////////////////////////////////////////////////////////////////////////////////////

	// Utility function
	private Object getConstant(String key) {
		return getValue('c', key);
	}
	private void setConstant(String key, Object value) {
		putValue('c', key, value);
	}

	////////////////////////////////////////////////////////////////////////////////////

	// String constants
	public String getConstantStr(String key) {
		return (String)getConstant(key);
	}
	public void setConstantStr(String key, String value) {
		setConstant(key, value);
	}

	// Short constants
	public short getConstantShort(String key) {
		// These unboxing getters throw if the key is missing or was stored with another type.
		return ((Short)getConstant(key)).shortValue();
	}
	public void setConstantShort(String key, short value) {
		setConstant(key, new Short(value));
	}

	// Integer constants
	public int getConstantInt(String key) {
		return ((Integer)getConstant(key)).intValue();
	}
	public void setConstantInt(String key, int value) {
		setConstant(key, new Integer(value));
	}

	// Float constants
	public float getConstantFloat(String key) {
		return ((Float)getConstant(key)).floatValue();
	}
	public void setConstantFloat(String key, float value) {
		setConstant(key, new Float(value));
	}

	// Boolean constants
	public boolean getConstantBool(String key) {
		return ((Boolean)getConstant(key)).booleanValue();
	}
	public void setConstantBool(String key, boolean value) {
		setConstant(key, new Boolean(value));
	}

	// Font constants
	public Font getConstantFont(String key) {
		return (Font)getConstant(key);
	}
	public void setConstantFont(String key, Font value) {
		setConstant(key, value);
	}
	
	// Color constants
	public Color getConstantColor(String key) {
		return (Color)getConstant(key);
	}
	public void setConstantColor(String key, Color value) {
		setConstant(key, value);
	}

}
