package ipas.crew;

import java.util.Hashtable;

/**
 * Remembers values for the commands while the program runs (selections, plug-in classes,
 * tolerances...). Nothing is kept on disk.
 */
public class Secretary {
    /**
     * A Hashtable takes no null values, so remembering null forgets the key instead.
     */
    private Hashtable memory = new Hashtable();

    public void remember(String key, Object value) {
        if (value == null)
            memory.remove(key);
        else
            memory.put(key, value);
    }

    /**
     * Numbers are boxed; recallInt parses the text, so a remembered string "12" recalls as 12 as
     * well.
     */
    public void remember(String key, int value) { remember(key, new Integer(value)); }
    public void remember(String key, long value) { remember(key, new Long(value)); }

    public void remember(String key, String value) { remember(key, (Object) value); }

    /** @return the value as text, or null when nothing is remembered */
    public String recall(String key) {
        Object value = memory.get(key);
        return value == null ? null : value.toString();
    }

    public int recallInt(String key, int defaultValue) {
        // Nothing remembered, or text that is not a number, gives the default.
        try { return Integer.parseInt(recall(key)); }
        catch (Exception e) { return defaultValue; }
    }

    public long recallLong(String key, long defaultValue) {
        try { return Long.parseLong(recall(key)); }
        catch (Exception e) { return defaultValue; }
    }

    /**
     * The stored object itself, with no conversion.
     */
    public Object recallObj(String key) {
        return memory.get(key);
    }

    public boolean isRemembered(String key) {
        return memory.containsKey(key);
    }

    public void forget(String key) {
        memory.remove(key);
    }
}
