package drasanor.toolkit;

/**
 * The decoder of the values that the settings files store, such as the server credentials.
 * Values are stored as they are: encoding and decoding keep the text unchanged, so the settings
 * files hold their values in plain text.
 */
public class Decoder implements ParameterDecoder {

  public Decoder() {
  }

  /**
   * Returns the value that the stored text stands for: the text itself.
   */
  public String decode(String text) {
    // Any text, null included, comes back as given, so decode(encodeStr(v)) returns v.
    return text;
  }

  /**
   * Returns the text to store for a value: the value itself.
   */
  public String encodeStr(String value) {
    return value;
  }
}
