package drasanor.toolkit;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

/**
 * Reads a parameter file and hands out its values by type.<p>
 *
 * Each line holds one parameter:<p>
 *   key=value<p>
 * Keys ignore case. Blank lines, lines starting with '#' and lines without '=' are skipped.
 * When a decoder is given, every value goes through it. The getters without a default throw when
 * the key is missing or its value does not parse; the getters with a default return the default
 * then.
 */
public class ParameterReader {

  private Hashtable values = new Hashtable();
  private String source;

  /**
   * Reads the parameter file at the given path.
   *
   * @param path the parameter file
   * @param decoder decodes the values, or null if they are stored as they are
   */
  public ParameterReader(String path, ParameterDecoder decoder) throws Exception {
    source = path;
    load(new FileInputStream(path), decoder);
  }

  /**
   * Reads the parameter file at the given location.
   *
   * @param url the parameter file
   * @param decoder decodes the values, or null if they are stored as they are
   */
  public ParameterReader(URL url, ParameterDecoder decoder) throws Exception {
    source = url.toString();
    load(url.openStream(), decoder);
  }

  private void load(InputStream input, ParameterDecoder decoder) throws Exception {
    // ISO-8859-1 maps every byte to one character, so no byte in the file fails to decode.
    BufferedReader in = new BufferedReader(new InputStreamReader(input, "ISO-8859-1"));
    try {
      String line;
      while ((line = in.readLine()) != null) {
        int pos = line.indexOf('=');
        // A pos of 0 or less skips lines without '=' and lines that start with it, which would
        // have an empty key.
        if (line.trim().startsWith("#") || pos <= 0) continue;
        // The split is at the first '=', so a value may itself contain '='.
        String value = line.substring(pos + 1).trim();
        // The decoder receives the trimmed text, and its result is stored as returned.
        if (decoder != null) value = decoder.decode(value);
        // A later line with the same key replaces the earlier value. Keys are stored lower-case to
        // match find.
        values.put(line.substring(0, pos).trim().toLowerCase(), value);
      }
    }
    finally {
      // The file is closed even when reading or the decoder throws; that exception then leaves the
      // constructor.
      in.close();
    }
  }

  /**
   * Returns the value of the key, or null if it is missing.
   */
  private String find(String key) {
    return (String) values.get(key.toLowerCase());
  }

  public String getStringValue(String key) throws Exception {
    String value = find(key);
    if (value == null) throw new Exception("Parameter " + key + " is missing in " + source);
    return value;
  }

  public String getStringValue(String key, String defValue) {
    String value = find(key);
    return value == null ? defValue : value;
  }

  public int getIntValue(String key) throws Exception {
    String value = getStringValue(key);
    try {
      // Values were trimmed when read, so surrounding spaces do not fail the parse.
      return Integer.parseInt(value);
    }
    catch (NumberFormatException ex) {
      throw new Exception("Parameter " + key + " is not a whole number: " + value);
    }
  }

  public int getIntValue(String key, int defValue) {
    try {
      // A missing key and a value that is not a whole number both give the default.
      return getIntValue(key);
    }
    catch (Exception ex) {
      return defValue;
    }
  }

  public double getDoubleValue(String key, double defValue) {
    try {
      // A missing key throws from getStringValue and a bad number throws NumberFormatException;
      // both give the default.
      return Double.parseDouble(getStringValue(key));
    }
    catch (Exception ex) {
      return defValue;
    }
  }

  /**
   * Returns a yes/no value: "true", "yes" and "1" are true; "false", "no" and "0" are false.
   */
  public boolean getBooleanValue(String key) throws Exception {
    // Lower-casing makes "YES" and "True" count as well.
    String value = getStringValue(key).toLowerCase();
    if (value.equals("true") || value.equals("yes") || value.equals("1")) return true;
    if (value.equals("false") || value.equals("no") || value.equals("0")) return false;
    throw new Exception("Parameter " + key + " is not a yes/no value: " + value);
  }

  public boolean getBooleanValue(String key, boolean defValue) {
    try {
      return getBooleanValue(key);
    }
    catch (Exception ex) {
      return defValue;
    }
  }
}
