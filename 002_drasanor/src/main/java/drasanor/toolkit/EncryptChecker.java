/*
 * Checks an activation code against a licensee organization and a seed value. The code is split
 * into dash-separated parts: a serial before the first dash, optional segments tagged X
 * (activation window), K (installation expiration), V (validation deadline) and M (computer ID),
 * and a three-character key at the end. isValid rejects the code when a time or machine check
 * fails. Otherwise it sums character values of the parts, the seed and usually the name, and
 * compares KeyCodeFactory.makeKey of that sum with the key. Each isValid call stores its error
 * message and whether a universal computer ID was given, for the getters to read afterwards.
 */
package drasanor.toolkit;

import java.sql.Timestamp;

public class EncryptChecker {
	/**
	 * Computer ID digits that, placed after M, match any machine.
	 */
	public static String UNIVERSAL_ID = "000";

	private static long millisPerDay = 1000*60*60*24;  // 24 hours
	/**
	 * Day offset added to the hex start day of an X segment before days are turned into
	 * milliseconds.
	 */
	private static long daysBefore2002 = 11680;

	/**
	 * Set by each isValid call; empty after a code passes.
	 */
	private String validationError = "";
	private String organization = "";
	private String code = "";
	private String seed = "";
	private boolean universalIdEntered = false;

/** constructor for validation check */
	public EncryptChecker(String organization, String code, String seed) {
		// Upper-cased here; isValid also passes it through KeyCodeFactory.sanitizeName.
		this.organization = organization.toUpperCase().trim();
		this.code = code.toUpperCase().trim();
		this.seed = seed;
	}

	/**
	 * Returns the upper-cased text before the first dash, e.g. "N12-..." gives "N12". With no
	 * dash, indexOf gives -1, substring throws, and "00000" is returned.
	 */
	public static String sanitizeSN(String encCode) {
		encCode = encCode.toUpperCase().trim();
		String serial = "00000";

		try {
			int dash1 = encCode.indexOf('-');
			serial = encCode.substring(0, dash1);
			serial.replace('O', '0');
			return serial;
		} catch (Exception e) {
			return "00000";
		}
	}

	public String sanitizeSN() {
		return sanitizeSN(code);
	}

	/**
	 * Serial of the stored code without a leading N, e.g. "N123" gives "123".
	 */
	public String stripLeadingN() {
		String aSN = sanitizeSN();

		if (aSN.startsWith("N")) {
			return aSN.substring(1, aSN.length());
		} else {
			return aSN;
		}
	}

	private boolean startsWithN(String encCode) {
		encCode = encCode.toUpperCase().trim();

		String sn = sanitizeSN(encCode);
		int len = sn.length();
		if (len > 0) {
			return (sn.charAt(0) == 'N');
		} else {
			return false;
		}
	}

	/**
	 * Finds "-K" and the next dash after it, and returns K plus the text between with letter O
	 * turned into zero; e.g. "AB-K1AO0F-CD" gives "K1A00F". Returns "" when either dash is
	 * missing.
	 */
	private static String extractKSegment(String encCode) {
		encCode = encCode.toUpperCase().trim();
		int pos1 = encCode.indexOf("-K");
		if (pos1 == -1) return "";

		int pos2 = encCode.indexOf('-', pos1 + 1);
		if (pos2 == -1) return "";

		return('K' + encCode.substring(pos1 + 2, pos2).replace('O', '0'));
	}

	/**
	 * Expects a K segment of K, a hex start day and two hex digits counting two-day units. For
	 * "K1A00F" the start is 0x1A0 = 416 plus KeyCodeFactory.DAYS_BEFORE_2002, and the total is
	 * 0x0F = 15, times 2 = 30 days; both are added in milliseconds. With no K segment the
	 * substring call throws.
	 */
	public long getInstallationExpiration(String encCode) {
		String exp = extractKSegment(encCode);
		int len = exp.length();
		String startStr = exp.substring(1, len - 2);  // start day, hex
		String totalStr = exp.substring(len - 2, len);  // 2 digits

		long startDay = Long.parseLong(startStr, 16) + KeyCodeFactory.DAYS_BEFORE_2002;
		long totalDays = Long.parseLong(totalStr, 16)*2;

		long startMSec = startDay * KeyCodeFactory.MSEC_PER_DAY;
		long totalMSec = totalDays * KeyCodeFactory.MSEC_PER_DAY;

		return startMSec + totalMSec;
	}

	public String getInstallationExpiration() {
		return Long.toString(getInstallationExpiration(code));
	}

	public boolean hasInstallationExpiration() {
		return hasInstallationExpiration(code);
	}

	/**
	 * Uses the closing-dash rule of extractKSegment, so a "-K" with no dash after it does not
	 * count.
	 */
	public static boolean hasInstallationExpiration(String encCode) {
		return (extractKSegment(encCode).length() > 0);
	}

	/**
	 * A code without a K segment never expires here; otherwise the result is compared with the
	 * current clock.
	 */
	private boolean isInstallationExpired(String encCode) {
		if (hasInstallationExpiration(encCode)) {
			return (getInstallationExpiration(encCode) < System.currentTimeMillis());
		} else {
			return false;
		}
	}

	private static String extractVSegment(String encCode) {
		encCode = encCode.toUpperCase().trim();
		int pos1 = encCode.indexOf("-V");
		if (pos1 == -1) return "";

		int pos2 = encCode.indexOf('-', pos1 + 1);
		if (pos2 == -1) return "";

		return('V' + encCode.substring(pos1 + 2, pos2).replace('O', '0'));
	}

	/**
	 * Parses like getInstallationExpiration, but the two final hex digits count single days, so
	 * "V1A00F" ends 15 days after its start day.
	 */
	public static long getValidationDeadlineDate(String encCode) {
		String exp = extractVSegment(encCode);
		int len = exp.length();
		String startStr = exp.substring(1, len - 2);  // start day, hex
		String totalStr = exp.substring(len - 2, len);  // 2 digits

		long startDay = Long.parseLong(startStr, 16) + KeyCodeFactory.DAYS_BEFORE_2002;
		long totalDays = Long.parseLong(totalStr, 16);

		long startMSec = startDay * KeyCodeFactory.MSEC_PER_DAY;
		long totalMSec = totalDays * KeyCodeFactory.MSEC_PER_DAY;

		return startMSec + totalMSec;
	}

	public String getValidationDeadlineDate() {
		return Long.toString(getValidationDeadlineDate(code));
	}

	public boolean hasValidationDeadline() {
		return hasValidationDeadline(code);
	}

	/**
	 * Looks only for "-V" anywhere in the code; unlike hasInstallationExpiration it does not
	 * require a dash to follow.
	 */
	public static boolean hasValidationDeadline(String encCode) {
		return (encCode.toUpperCase().indexOf("-V") != -1);
	}

	private boolean isValidationExpired(String encCode) {
		if (hasValidationDeadline(encCode)) {
			return (getValidationDeadlineDate(encCode) < System.currentTimeMillis());
		} else {
			return false;
		}
	}

	/**
	 * Returns the last three characters of the upper-cased, trimmed code; a shorter code makes
	 * substring throw and gives "...".
	 */
	public static String sanitizeEncCodeKey(String encCode) {
		encCode = encCode.toUpperCase().trim();
		String key = "...";

		try {
			int len = encCode.length();
			key = encCode.substring(len - 3, len);
			key.replace('0', 'O');
			if (key.length() == 3) {
				return key;
			} else {
				return "...";
			}
		} catch (Exception e) {
			return "...";
		}
	}

	/**
	 * Same parsing as extractKSegment, for the "-X" segment.
	 */
	private String extractXSegment(String encCode) { // return "Xnnnn" with leading X
			encCode = encCode.toUpperCase().trim();
			int pos1 = encCode.indexOf("-X");
			if (pos1 == -1) return "";

			int pos2 = encCode.indexOf('-', pos1 + 1);
			if (pos2 == -1) return "";

			return('X' + encCode.substring(pos1 + 2, pos2).replace('O', '0'));
	}

	/**
	 * Empty means no activation window, so the code never expires here. Otherwise the code counts
	 * as expired before its start day or after start plus the last two hex digits in days; for
	 * "X12305" the window opens on day 0x123 = 291 plus daysBefore2002 and lasts 5 days.
	 */
	private boolean isActivationExpired(String expiration) {
		if (expiration.length() == 0) return false;

		int len = expiration.length();
		long days = Long.parseLong(expiration.substring(len - 2, len), 16);
		long startDay = Long.parseLong(expiration.substring(1, len - 2), 16) + daysBefore2002;
		long stopDay = startDay + days;

		Timestamp startStamp = new Timestamp(startDay * millisPerDay);
		Timestamp stopStamp = new Timestamp(stopDay * millisPerDay);
		Timestamp now = new Timestamp(System.currentTimeMillis());

		return (now.before(startStamp) | now.after(stopStamp));
	}

	public static boolean doesActivationCodeExpire(String activationCode) {
		return (activationCode.toUpperCase().indexOf("-X") != -1);
	}

	private String extractMSegment(String encCode) {  // return "Mnnnnnnnnnn" with leading M
		encCode = encCode.toUpperCase().trim();
		int pos1 = encCode.indexOf("-M");
		if (pos1 == -1) return "";

		int pos2 = encCode.indexOf('-', pos1 + 1);
		if (pos2 == -1) return "";

		return('M' + encCode.substring(pos1 + 2, pos2).replace('O', '0'));
	}

	/**
	 * Takes the M segment with its leading M. An empty segment passes. A segment of length 3 (M
	 * plus two characters) is compared with the V2 ID and any other length with the MAC-derived
	 * ID, both ignoring case.
	 */
	private boolean matchesComputerID(String computerID) {
		if (computerID.length() == 0) return true;  // validates by default

		// universal ID matches any computer
		if (computerID.startsWith('M' + UNIVERSAL_ID)) return true;

		if (computerID.length() == 3) {  // short IDs use the V2 computer ID
			return computerID.equalsIgnoreCase('M' + getActualV2ComputerID());
		} else {
			return computerID.equalsIgnoreCase('M' + getActualComputerID());
		}
	}
/** An alternate comparison ID derived from the user name, OS name and OS architecture. */
	public static String getActualV2ComputerID() {
		// Adds KeyCodeFactory.charSum of each system property, taking missing ones as empty, and
		// writes the total in hex.
		String hash = Long.toHexString(KeyCodeFactory.charSum(System.getProperty("user.name", ""))
																+ KeyCodeFactory.charSum(System.getProperty("os.name", ""))
																+ KeyCodeFactory.charSum(System.getProperty("os.arch", "")));

		return hash.toUpperCase();
	}

	public static String getActualComputerID() {
		return MacAddress.deriveComputerID();
	}

	public boolean isUniversalIDEntered() {
		return universalIdEntered;
	}

	public boolean isValid(String organization, String encCode) {
		encCode = encCode.toUpperCase().trim();
		String name = KeyCodeFactory.sanitizeName(organization);
		String sn = sanitizeSN(encCode);
		String key = sanitizeEncCodeKey(encCode);
		String keyExpiration = extractXSegment(encCode);
		String validationTimeLimit = extractVSegment(encCode);
		String computerID = extractMSegment(encCode);
		// Set before any check, so it reflects the latest call even when that call fails.
		universalIdEntered = computerID.startsWith('M' + UNIVERSAL_ID);
		String operatingDays = extractKSegment(encCode);	// expiration date of operation

		// Checks run in the order activation window, computer ID, installation expiry, then
		// validation deadline; the first failure sets its message and stops.
		if (isActivationExpired(keyExpiration )) {
			validationError = "This Activation Code has expired.";
			return false;
		}

		if (!matchesComputerID(computerID)) {
			validationError = "This Activation Code is for a differenct Computer ID.";
			return false;
		}

		if (isInstallationExpired(encCode)) {
			validationError = "This Activation Code has an expired subscription date.";
			return false;
		}

		if (isValidationExpired(encCode)) {
			validationError = "This Activation Code has an expired online validation date.";
			return false;
		}

		// Each segment keeps its leading letter in the sum; a missing segment is "" and adds
		// charSum of "".
		int sum = KeyCodeFactory.charSum(sn) +
							KeyCodeFactory.charSum(keyExpiration) +
							KeyCodeFactory.charSum(operatingDays) +
							KeyCodeFactory.charSum(validationTimeLimit) +
							KeyCodeFactory.charSum(computerID) +
							KeyCodeFactory.charSum(seed);

		// For serials starting with N the organization name is left out, so the checksum does not
		// depend on the licensee name.
		if (!startsWithN(encCode)) {  // SNs starting with N do not include the name
			sum += KeyCodeFactory.charSum(name);
		}

		String testKey = KeyCodeFactory.makeKey(sum);
		// The extracted key has no dash, so the match succeeds only when makeKey returns a dash
		// followed by the same three characters.
		key = ('-' + key);

		if (key.equals(testKey)) {
			validationError = "";
			return true;
		} else {
			validationError = "Incorrect licensee name or Activation Code.";  // default error message
			return false;
		}
	}

	/** Check the Activation key. Use KeyCode organization name, Activation Code and Seed value.
	 */
	public boolean isValid() {
		// Uses the organization and code stored by the constructor; the seed always comes from the
		// constructor.
		return isValid(organization, code);
	}

	public String getValidationErrorMsg() {
		return validationError;
	}
}
