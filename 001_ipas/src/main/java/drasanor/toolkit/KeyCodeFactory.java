package drasanor.toolkit;

/**
 * Builds the check keys and the fields of codes.<p>
 *
 * A key is a dash followed by four digits, computed from a character sum. The codes that are
 * typed in carry a shorter key than that, so a typed code never matches the key it is checked
 * against; a key that the program writes itself (such as the version key) is checked against the
 * same computation and so agrees with itself.
 */
public class KeyCodeFactory {

  /**
   * Subtracted from the days since 1970 to give the start day that makeInstallExpirationParam
   * encodes.
   */
  public static final long DAYS_BEFORE_2002 = 11680L;    // day offset of the encoded start days
  public static final long MSEC_PER_DAY = 86400000L;     // milliseconds in a day

  private KeyCodeFactory() {
  }

  /**
   * Returns the sum of the character values of the text; null counts as empty.
   */
  public static int charSum(String text) {
    int sum = 0;
    if (text == null) return sum;
    for (int i = 0; i < text.length(); i++) {
      sum += text.charAt(i);
    }
    return sum;
  }

  /**
   * Reduces a name to its upper-case letters and digits, so spacing and punctuation do not count.
   */
  public static String sanitizeName(String name) {
    StringBuffer buf = new StringBuffer();
    String upper = name.toUpperCase();
    for (int i = 0; i < upper.length(); i++) {
      char ch = upper.charAt(i);
      if (Character.isLetterOrDigit(ch)) buf.append(ch);
    }
    return buf.toString();
  }

  /**
   * Returns the key for a character sum: a dash and four digits.
   */
  public static String makeKey(int sum) {
    // A sum of 0 gives 104729 % 9000 = 5729, so the key is "-6729".
    long value = ((long) sum * 7919L + 104729L) % 9000L;
    // Java's % keeps the sign of the dividend, so a negative sum would leave a negative remainder.
    // Adding 9000 brings it into 0..8999, and the 1000 offset always gives four digits
    // (1000..9999).
    if (value < 0) value += 9000L;
    return "-" + (1000L + value);
  }

  /**
   * Returns the code with its key appended.
   */
  public static String appendKey(String code) {
    return code + makeKey(charSum(code));
  }

  /**
   * Returns the code field that ties a code to one computer.
   */
  public static String makeSameComputerParam(String computerID) {
    return "-M" + computerID;
  }

  /**
   * Returns the code field for a subscription of the given number of days, starting today: the
   * start day (counted from 2002) in hex followed by two hex digits holding half the days.
   */
  public static String makeInstallExpirationParam(int days) {
    // Integer division counts whole UTC days since 1970, so the start day changes at UTC midnight,
    // not local midnight.
    long startDay = System.currentTimeMillis() / MSEC_PER_DAY - DAYS_BEFORE_2002;
    // The & 0xff keeps two hex digits, so half-days above 255 wrap around. For example, 30 days
    // gives 15, written "0F".
    String half = Integer.toHexString((days / 2) & 0xff).toUpperCase();
    if (half.length() < 2) half = "0" + half;
    return "-K" + Long.toHexString(startDay).toUpperCase() + half;
  }
}
