/*
 * Stores named paths and typed constants in one Hashtable, keyed by a one-character kind prefix
 * followed by the lower-cased name. Paths use 'p' and constants 'c', so a path and a constant can
 * share a name without colliding, and lookups ignore case. Primitive constants are boxed on set
 * and unboxed on get.
 */
package drasanor.py3dtools.utils;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

public class Param3D {

    Hashtable table = new Hashtable();

    private void putEntry(char pfx, String key, Object value) {
        // Keys are lower-cased here and in getEntry, so "Foo" and "foo" address the same entry.
        // Hashtable rejects null values, so setters must not be passed null.
        table.put(new StringBuffer().append(pfx).append(key.toLowerCase()).toString(), value);
    }

    private Object getEntry(char pfx, String key) {
        return table.get(new StringBuffer().append(pfx).append(key.toLowerCase()).toString());
    }

    // =======================
    // start of specific path methods
    // =======================

    public String getPath(String key, String fileName) {
        String path = (String)getEntry('p', key);
        // fileName is appended to the stored path as-is, with no separator added, so the stored
        // path must already end with one where needed.
        return (fileName == null ? path : new StringBuffer().append(path).append(fileName)
                .toString());
    }

    public String getPath(String key) {
        return getPath(key, null);
    }

    public void setPath(String key, String path) {
        putEntry('p', key, path);
    }

    // =======================
    // start of specific constant methods
    // =======================

    private Object getConstantValue(String key) {
        return getEntry('c', key);
    }

    private void putConstantValue(String key, Object value) {
        putEntry('c', key, value);
    }

    public String getConstantStr(String key) {
        return (String)getConstantValue(key);
    }

    public void setConstantStr(String key, String value) {
        putConstantValue(key, value);
    }

    // short constants.
    public short getConstantShort(String key) {
        // The key must have been set with the matching setter: a missing key fails on unboxing and
        // a different stored type fails the cast. The same holds for the int, float and bool
        // getters.
        return ((Short)getConstantValue(key)).shortValue();
    }

    public void setConstantShort(String key, short value) {
        putConstantValue(key, new Short(value));
    }

    // int constants.
    public int getConstantInt(String key) {
        return ((Integer)getConstantValue(key)).intValue();
    }

    public void setConstantInt(String key, int value) {
        putConstantValue(key, new Integer(value));
    }

    // float constants.
    public float getConstantFloat(String key) {
        return ((Float)getConstantValue(key)).floatValue();
    }

    public void setConstantFloat(String key, float value) {
        putConstantValue(key, new Float(value));
    }

    public boolean getConstantBool(String key) {
        return ((Boolean)getConstantValue(key)).booleanValue();
    }

    public void setConstantBool(String key, boolean value) {
        putConstantValue(key, new Boolean(value));
    }

    public Font getConstantFont(String key) {
        return (Font)getConstantValue(key);
    }

    public void setConstantFont(String key, Font value) {
        putConstantValue(key, value);
    }

    public Color getConstantColor(String key) {
        return (Color)getConstantValue(key);
    }

    public void setConstantColor(String key, Color value) {
        putConstantValue(key, value);
    }

}
