package drasanor.toolkit;

import java.sql.Timestamp;

/** The EncryptChecker class processes Activation Codes to check the validity of the Code, and to extract embedded information.
 */

public class EncryptChecker
{
	public static String UNIVERSAL_ID = "000";
	private static long MILLIS_PER_DAY  = 1000L * 60 * 60 * 24; // milliseconds per second * 60 per minute * 60 per hour * 24
	private static long DAYS_BEFORE_2002  = 11680L; // day offset added to encoded start days

	private String validationErrorMsg = "";
	private String organizationName = "";
	private String sanitizedCode = "";
	private String seed = "";
	private boolean universalIDEntered = false;

	/*--------------------------------------------------------
	 * Constructor
	 -------------------------------------------------------*/

	/** Construct an EncryptChecker for the specified <code>organizationName</code> and <code>activationCode</code>.
	 *  @param organizationName The name of the organization which purchased the licence for this application.
	 * @param activationCode The Activation Code associated with the specified organization name.
	 * @param seed The seed added to the checksum of the Activation Code.
	 */
	public EncryptChecker(String organizationName, String activationCode, String seed)
	{
		// The name is upper-cased and trimmed here and run through KeyCodeFactory.sanitizeName
		// again in isValid. A null name or code throws NullPointerException. The seed is kept as
		// given and added to the checksum.
		this.organizationName = organizationName.toUpperCase().trim();
		sanitizedCode = sanitizeCode(activationCode);
		this.seed = seed;
	}

	/*--------------------------------------------------------
	 * Helper
	 * -------------------------------------------------------*/

	private static int lastDashIndex(String encCode)
	{
		// Scans from the end. The last field is always the three-character key, so a tagged field
		// at or after this dash has no value of its own.
		for (int i = encCode.length() - 1; i >= 0; i--) {
			if (encCode.charAt(i) == '-') {
				return i; //*** EXIT POINT
			}
		}
		return -1;
	}

	/*--------------------------------------------------------
	 * Serial Number methods
	 * -------------------------------------------------------*/

	/** Extract the Serial Number from a supplied Activation Code for a specific product version.
	 * @param activationCode The Activation Code for a specific product version.
     * @return The serial number, the part before the first dash, or "00000" if there is none.
	 */
	public static String sanitizeSN(String activationCode)
	{
		activationCode = activationCode.toUpperCase().trim();
		String sanitizedSN = "00000";

		try {
			// With no dash, indexOf gives -1, substring throws, and the catch returns "00000".
			int fourthDash = activationCode.indexOf('-');
			sanitizedSN = activationCode.substring(0, fourthDash);
			sanitizedSN.replace('O', '0'); // result is discarded; the serial number is returned unchanged
			return sanitizedSN;
		}
		catch (Exception e) {
			return "00000";
		}
	}

	/** Extract the Serial Number from the currently installed Activation Code.
     * @return The serial number, the part before the first dash, or "00000" if there is none.
	 */
	public String sanitizeSN()
	{
		return sanitizeSN(sanitizedCode);
	}

	/** Strip the leading "N" from the serial number extracted for the currently installed Activation Code
     * @return The Serial Number, stripped of "N".
	 */
	public String stripLeadingN()
	{
		String aSN = sanitizeSN();

		if (aSN.startsWith("N")) {
			return aSN.substring(1, aSN.length());
		}
		else {
			return aSN;
		}
	}

	private boolean isNSeries(String encCode)
	{
		encCode = encCode.toUpperCase().trim();
		String serial = sanitizeSN(encCode);
		int len = serial.length();
		// This is false only when the code starts with a dash. A code with no dash yields "00000"
		// and is never N series.
		if (len > 0) {
			return serial.charAt(0) == 'N';
		}
		else {
			return false;
		}
	}

	/** Extract the Serial Number from a supplied Activation Code for a specific product version.
	 * @param activationCode The Activation Code for a specific product version.
     * @return The serial number, the part before the first dash.
	 */
	public static String extractSN(String activationCode)
	{
		// Unlike sanitizeSN, this does no upper-casing and no recovery. A code without a dash
		// throws StringIndexOutOfBoundsException.
		int posDash = activationCode.indexOf('-');
		return activationCode.substring(0, posDash);
	}

	/** Extract the Serial Number from the currently installed Activation Code.
     * @return The serial number, the part before the first dash.
	 */
	public String extractSN()
	{
		return extractSN(sanitizedCode);
	}

	/*--------------------------------------------------------
	 * Installation Expiration (Subscription) methods
	 * -------------------------------------------------------*/

	private static String extractInstallationExpirationCode(String encCode)
	{
		encCode = encCode.toUpperCase().trim();
		int pos1 = encCode.indexOf("-K");
		if (pos1 == -1) {
			return ""; //*** EXIT POINT - -K does not exist
		}
		// A "-K" at or after the last dash would be the key field, not a subscription field.
		if (pos1 >= lastDashIndex(encCode)) {
			return ""; //*** EXIT POINT - -K is the last field
		}
		int pos2 = encCode.indexOf('-', pos1 + 1);
		if (pos2 == -1) {
			return ""; //*** EXIT POINT - -K does not have - following
		}
		// The letter O is read as zero so that the hex digits that follow still parse. The 'K' is
		// kept because the field goes into the checksum with it.
		return ('K' + encCode.substring(pos1 + 2, pos2).replace('O', '0'));
	}

	/** Extract the Installation Expiration (subscription) time limit from a supplied Activation Code, and provide it as a Java time value.
	 * @param activationCode The Activation Code for a specific product version.
     * @return The Installation Expiration (subscription) time limit expressed as a Java time value.
	 */
	public static long getInstallationExpiration(String activationCode)
	{
		// Callers must check hasInstallationExpiration first. An empty or too short field makes
		// substring or parseLong throw. For example, "K1A3C" gives start 1A = 26 (plus
		// DAYS_BEFORE_2002) and length 3C = 60 * 2 = 120 days.
		String exp = extractInstallationExpirationCode(activationCode);
		// hex start day followed by two hex digits holding half the number of days
		int len = exp.length();
		String startStr = exp.substring(1, len - 2);
		String totalStr = exp.substring(len - 2, len);
		long startDay = Long.parseLong(startStr, 16) + KeyCodeFactory.DAYS_BEFORE_2002;
		long totalDays = Long.parseLong(totalStr, 16) * 2;
		long startMSec = startDay * KeyCodeFactory.MSEC_PER_DAY;
		long totalMSec = totalDays * KeyCodeFactory.MSEC_PER_DAY;
		return startMSec + totalMSec;
	}

	/** Extract the Installation Expiration (subscription) time limit from the currently installed Activation Code, and provide it as a Java time value.
     * @return The Installation Expiration (subscription) time limit expressed as a Java time value.
	 */
	public long getInstallationExpiration()
	{
		return getInstallationExpiration(sanitizedCode);
	}

	/** Determine if the currently installed Activation Code contains an Installation Expiration (subscription) field.
     * @return Returns <code>true</code> if the installed Activation Code contains an Installation Expiration (subscription) time limit; otherwise returns <code>false</code>.
	 */
	public boolean hasInstallationExpiration()
	{
		return hasInstallationExpiration(sanitizedCode);
	}

	/** Determine if a supplied Activation Code contains an Installation Expiration (subscription) field.
	 * @param activationCode The Activation Code for a specific product version to be checked.
     * @return Returns <code>true</code> if the supplied Activation Code contains an Installation Expiration (subscription) time limit; otherwise returns <code>false</code>.
	 */
	public static boolean hasInstallationExpiration(String activationCode)
	{
		return extractInstallationExpirationCode(activationCode).length() > 0;
	}

	/** Determine if a supplied Activation Code has an expired Installation Expiration   (subscription).
	 * @param activationCode The Activation Code for a specific product version to be checked.
     * @return Returns <code>true</code> if the supplied Activation Code has an expired
     * Installation Expiration (subscription) time limit; otherwise returns <code>false</code>.
     *
	 */
	public static boolean isPastInstallationExpiration(String activationCode)
	{
		// This guard keeps getInstallationExpiration from parsing an empty field.
		if (!hasInstallationExpiration(activationCode)) {
			return false; //*** EXIT POINT - -K does not exist
		}
		return getInstallationExpiration(activationCode) < System.currentTimeMillis();
	}

	/** Determine if the currently installed Activation Code has an expired Installation Expiration   (subscription).
     * @return Returns <code>true</code> if the supplied Activation Code has an expired
     * Installation Expiration (subscription) time limit; otherwise returns <code>false</code>.
	 */
	public boolean isPastInstallationExpiration()
	{
		return isPastInstallationExpiration(sanitizedCode);
	}



	/*--------------------------------------------------------
	 * Product methods
	 * -------------------------------------------------------*/

	private static String extractProductCode(String encCode)
	{
		encCode = encCode.toUpperCase().trim();
		int pos1 = encCode.indexOf("-P");
		if (pos1 == -1) {
			return ""; //*** EXIT POINT
		}

		// -P must not be the last field
		if (pos1 >= lastDashIndex(encCode)) {
			return ""; //*** EXIT POINT
		}

		int pos2 = encCode.indexOf('-', pos1 + 1);
		if (pos2 == -1) {
			return ""; //*** EXIT POINT
		}

		// Unlike the other fields, O is not replaced here, so product codes are matched exactly as
		// typed (upper-cased).
		return ('P' + encCode.substring(pos1 + 2, pos2));
	}


	/** Extract the Serial Number prefix from the product code of a supplied Activation Code.*/
	public static String getSNPrefix(String productCode)
	{
		// The argument is a whole Activation Code, not a bare product field. Only the exact fields
		// P1, P2 and P3 map to a prefix, so "P10" gives "".
		String pfx = extractProductCode(productCode);
		if (pfx.equalsIgnoreCase("P1")) {
			return "3DJH";
		}
		else if (pfx.equalsIgnoreCase("P2")) {
			return "3DJIA";
		}
		else if (pfx.equalsIgnoreCase("P3")) {
			return "3DJPRO";
		}
		else {
			return ""; // unknown product code
		}
	}

	/** Extract the Serial Number prefix from the Activation Code.
     * @return The Serial Number prefix for the product code, or an empty string if the
	 *          product code is missing or unknown.*/
	public String getSNPrefix()
	{
		return getSNPrefix(sanitizedCode);
	}

	/*--------------------------------------------------------
	 * Validation Deadline methods
	 * -------------------------------------------------------*/

	private static String extractValidationDeadlineCode(String encCode)
	{
		encCode = encCode.toUpperCase().trim();
		int pos1 = encCode.indexOf("-V");
		if (pos1 == -1) {
			return ""; //*** EXIT POINT
		}

		// -V must not be the last field
		if (pos1 >= lastDashIndex(encCode)) {
			return ""; //*** EXIT POINT
		}

		int pos2 = encCode.indexOf('-', pos1 + 1);
		if (pos2 == -1) {
			return ""; //*** EXIT POINT
		}

		return ('V' + encCode.substring(pos1 + 2, pos2).replace('O', '0'));
	}


	/** Extract the Validation Deadline from a supplied Activation Code.
	 * @param activationCode The Activation Code for a specific product version to be checked.
     * @return The time limit for Validation Deadline expressed as a Java time value.
	 */
	public static long getValidationDeadlineDate(String activationCode)
	{
		// Same layout as the subscription field, but the two trailing hex digits are the day count
		// itself, not half of it. For example, "V1A3C" is 60 days after day 26 (plus
		// DAYS_BEFORE_2002).
		String exp = extractValidationDeadlineCode(activationCode);

		// hex start day followed by two hex digits holding the number of days
		int len = exp.length();
		String startStr = exp.substring(1, len - 2);
		String totalStr = exp.substring(len - 2, len);
		long startDay = Long.parseLong(startStr, 16) + KeyCodeFactory.DAYS_BEFORE_2002;
		long totalDays = Long.parseLong(totalStr, 16);
		long startMSec = startDay * KeyCodeFactory.MSEC_PER_DAY;
		long totalMSec = totalDays * KeyCodeFactory.MSEC_PER_DAY;
		return startMSec + totalMSec;
	}

	/** Extract the Validation Deadline from the currently installed Activation Code.
     * @return The time limit for Validation expressed as a Java time value.
	 */
	public String getValidationDeadlineDate()
	{
		// Returned as the decimal text of the millisecond value. It throws like the static form
		// when no deadline field is present.
		return Long.toString(getValidationDeadlineDate(sanitizedCode));
	}

	/** Determine if the currently installed Activation Code contains a Validation Deadline field.
     * @return Returns <code>true</code> if the Activation Code contains a Validation Deadline;
     * otherwise returns <code>false</code>.
	 */
	public boolean hasValidationDeadline()
	{
		return hasValidationDeadline(sanitizedCode);
	}

	/** Determine if a supplied Activation Code contains a Validation Deadline field.
	 * @param activationCode The Activation Code for a specific product version to be checked.
     * @return Returns <code>true</code> if the Activation Code contains a Validation Deadline;
     * otherwise returns <code>false</code>.
	 */
	public static boolean hasValidationDeadline(String activationCode)
	{
		return extractValidationDeadlineCode(activationCode).length() > 0;
	}

	/** Determine if a supplied Activation Code has an expired Validation Deadline.
	 * @param activationCode The Activation Code for a specific product version to be checked.
     * @return Returns <code>true</code> if the Activation Code has an expired Validation Deadline;
     * otherwise returns <code>false</code>.
	 */
	private boolean isValidationDeadlinePassed(String activationCode)
	{
		// The presence check keeps the parse from running on an empty field.
		if (hasValidationDeadline(activationCode)) {
			return getValidationDeadlineDate(activationCode) < System.currentTimeMillis();
		}
		else {
			return false; //*** EXIT POINT
		}
	}


	/*--------------------------------------------------------
	 * Key Expiration methods
	 * -------------------------------------------------------*/

    /** Extracts the key, the last three characters, from a supplied Activation Code.
     * @return The key, or "..." if it cannot be extracted.
     */
	public static String sanitizeEncCodeKey(String encCode)
	{
		encCode = encCode.toUpperCase().trim();
		String key = "...";
		try {
			int len = encCode.length();
			// A code shorter than three characters makes substring throw, and the catch returns
			// "...".
			key = encCode.substring(len - 3, len);
			key.replace('0', 'O');
			if (key.length() == 3) {
				return key;
			}
			else {
				return "...";
			}
		}
		catch (Exception e) {
			return "...";
		}
	}

	private String extractKeyExpirationCode(String encCode)
	{
		encCode = encCode.toUpperCase().trim();
		int pos1 = encCode.indexOf("-X");
		if (pos1 == -1) {
			return ""; //*** EXIT POINT
		}
		if (pos1 >= lastDashIndex(encCode)) {
			return ""; //*** EXIT POINT
		}
		int pos2 = encCode.indexOf('-', pos1 + 1);
		if (pos2 == -1) {
			return ""; //*** EXIT POINT
		}
		return ('X' + encCode.substring(pos1 + 2, pos2).replace('O', '0'));
	}


	/**
	 * The key is valid only inside the window from start day to start day plus days. Before the
	 * start counts as expired, as does after the end. For example, "X1A1E" allows 30 days from day
	 * 26 (plus DAYS_BEFORE_2002). An empty field means the key never expires.
	 */
	private boolean isKeyExpired(String expiration)
	{
		if (expiration.length() == 0) {
			return false; //*** EXIT POINT
		}
		int len = expiration.length();
		long days = Long.parseLong(expiration.substring(len - 2, len), 16);
		long startDay = Long.parseLong(expiration.substring(1, len - 2), 16) + DAYS_BEFORE_2002;
		long stopDay = startDay + days;

		Timestamp startStamp = new Timestamp(startDay * MILLIS_PER_DAY);
		Timestamp stopStamp = new Timestamp(stopDay * MILLIS_PER_DAY);
		Timestamp now = new Timestamp(System.currentTimeMillis());

		return (boolean) (now.before(startStamp) | now.after(stopStamp));
	}

	/** Checks if a given Activation Code contains a key expiration ("-X") field.
     * @param activationCode The Activation Code to be checked.
	 */

	public static boolean doesActivationCodeExpire(String activationCode)
	{
		// This tests only for "-X" anywhere, so it can be true where extractKeyExpirationCode
		// finds no field (for example "-X" in the last field).
		return (activationCode.toUpperCase().indexOf("-X") != -1);
	}

	/*--------------------------------------------------------
	 * Computer ID methods
	 * -------------------------------------------------------*/
	private String extractComputerIDCode(String encCode)
	{
		encCode = encCode.toUpperCase().trim();
		int pos1 = encCode.indexOf("-M");
		if (pos1 == -1) {
			return ""; //*** EXIT POINT
		}
		if (pos1 >= lastDashIndex(encCode)) {
			return ""; //*** EXIT POINT
		}
		int pos2 = encCode.indexOf('-', pos1 + 1);
		if (pos2 == -1) {
			return ""; //*** EXIT POINT
		}
		return ('M' + encCode.substring(pos1 + 2, pos2).replace('O', '0'));
	}


	private boolean matchesComputerID(String computerID)
	{
		// No "-M" field means the code is not tied to a computer.
		if (computerID.length() == 0) {
			return true; //*** EXIT POINT
		}
		if (computerID.startsWith('M' + UNIVERSAL_ID)) {
			return true; //*** EXIT POINT
		}

		// The length includes the leading 'M', so a two-character ID is matched against the older
		// style ID and any other length against the network-card ID.
		if (computerID.length() == 3) {
			return computerID.equalsIgnoreCase('M' + getActualV2ComputerID());
		}
		else {
			return computerID.equalsIgnoreCase('M' + getActualComputerID());
		}
	}

	/** Derive the older style Computer ID for this computer from the user name, operating system and architecture.
     * @return The Computer ID.
	 */
	public static String getActualV2ComputerID()
	{
		// The hex of a sum of character codes, upper-cased to match the upper-cased code.
		String str = Long.toHexString(
				KeyCodeFactory.charSum(System.getProperty("user.name", "")) +
				KeyCodeFactory.charSum(System.getProperty("os.name", "")) +
				KeyCodeFactory.charSum(System.getProperty("os.arch", "")));
		return str.toUpperCase();
	}

	/** Derive the unique Computer ID for this computer based on the Mac Address of
     * the the computer's network card.
     * @return The unique Computer ID.
	 */
	public static String getActualComputerID()
	{
		return MacAddress.deriveComputerID();
	}

	/** Returns <code>true</code> if the Activation Code contains a Universal Computer ID entry. */
	public boolean isUniversalIDEntered()
	{
		return universalIDEntered;
	}

	/** Returns <code>true</code> if the supplied Activation Code contains a Computer ID entry. */
	public boolean hasComputerID(String activationCode)
	{
		return extractComputerIDCode(activationCode).length() > 0;
	}

	/** Returns <code>true</code> if the currently installed Activation Code contains a Computer ID entry. */
	public boolean hasComputerID()
	{
		return hasComputerID(sanitizedCode);
	}


	/*--------------------------------------------------------
	 * User-defined methods
	 * -------------------------------------------------------*/

	/** Extract the user-defined field from the supplied Activation Code.
     * @param activationCode The Activation Code to be checked.
     * @return A string containing the user-defined field.
	 */

	public static String sanitizeUserDefinedParam(String activationCode)
	{
		activationCode = activationCode.toUpperCase().trim();
		int pos1 = activationCode.indexOf("-U");
		if (pos1 == -1) {
			return ""; //*** EXIT POINT
		}
		char nChar = activationCode.charAt(pos1 + 1);

		int n = (int) '0' - (byte) nChar;
		String value = activationCode.substring(pos1 + 2, pos1 + 2 + n);
		// the prefix is the numeric sum of 'U' and nChar
		return ('U' + nChar) + value;
	}

	/** Extract the user-defined information from the supplied Activation Code
     * This method returns the user-defined field without its first two characters.
     * @param activationCode The Activation Code to be checked.
     * @return A string containing the user-defined information.
	 */
	public static String extractUserDefinedInfo(String activationCode)
	{
		String userParam = sanitizeUserDefinedParam(activationCode);
		return userParam.substring(2);
	}

	/** Extract the user-defined information from the currently installed Activation Code
     * This method returns the user-defined field without its first two characters.
     * @return A string containing the user-defined information.
	 */
	public String extractUserDefinedInfo()
	{
		return extractUserDefinedInfo(sanitizedCode);
	}

	/** Determine if a supplied Activation Code contains a user-defined field.
	 * @param activationCode The Activation Code for a specific product version to be checked.
     * @return Returns <code>true</code> if the Activation Code contains a user-defined field;
     * otherwise returns <code>false</code>.
	 */
	public boolean hasUserDefinedParam(String activationCode)
	{
		return sanitizeUserDefinedParam(activationCode).length() > 0;
	}

	/** Determine if the currently installed Activation Code contains a user-defined field.
     * @return Returns <code>true</code> if the installed Activation Code contains a user-defined field;
     * otherwise returns <code>false</code>.
	 */
	public boolean hasUserDefinedParam()
	{
		return hasUserDefinedParam(sanitizedCode);
	}

	/*--------------------------------------------------------
	 * Validation
	 * -------------------------------------------------------*/

	/** Check if the Activation Code is valid for the specified organization.
	 * @param organizationName The name of the licensed organization.
	 * @param activationCode The Activation Code to be checked.
     * @return Returns <code>true</code> if the Activation Code is valid; otherwise returns <code>false</code>.
	 */
	public boolean isValid(String organizationName, String activationCode)
	{
		// All fields are extracted before any check. The checksum uses the normalized fields with
		// their tag letters, after upper-casing and O-to-0 replacement.
		activationCode = activationCode.toUpperCase().trim();
		organizationName = KeyCodeFactory.sanitizeName(organizationName);

		String sn = sanitizeSN(activationCode);
		String key = sanitizeEncCodeKey(activationCode); //last 3
		String keyExpiration = extractKeyExpirationCode(activationCode);
		String validationTimeLimit = extractValidationDeadlineCode(activationCode);
		String computerID = extractComputerIDCode(activationCode);
		String snPrefix = extractProductCode(activationCode);
		String userGroup = sanitizeUserDefinedParam(activationCode);

		// Set on every call before any check, so it reflects the most recent code even when
		// validation fails.
		universalIDEntered = computerID.startsWith('M' + UNIVERSAL_ID); //sets flag of universal code

		String operatingDays = extractInstallationExpirationCode(activationCode);

		// Checks run in a fixed order and the first failure sets the message. The checksum is
		// tested last.
		if (isKeyExpired(keyExpiration)) {
			validationErrorMsg = "This Activation Code has expired.";
			return false;
		}

		if (!matchesComputerID(computerID)) {
			validationErrorMsg = "This Activation Code is for a differenct Computer ID.";
			return false;
		}

		if (isPastInstallationExpiration(activationCode)) {
			validationErrorMsg = "This Activation Code has an expired subscription date.";
			return false;
		}

		// check if activation code has an on-line validation deadline that has passed.
		if (isValidationDeadlinePassed(activationCode)) {
			validationErrorMsg = "This Activation Code has an expired online validation date.";
			return false;
		}

		// Every extracted field and the seed add to the sum. Changing any field's text or tag
		// changes the expected key.
		int sum = KeyCodeFactory.charSum(sn) +
			KeyCodeFactory.charSum(keyExpiration) +
			KeyCodeFactory.charSum(operatingDays) +
			KeyCodeFactory.charSum(validationTimeLimit) +
			KeyCodeFactory.charSum(computerID) +
			KeyCodeFactory.charSum(snPrefix) +
			KeyCodeFactory.charSum(userGroup) +
			KeyCodeFactory.charSum(seed);

		// N Series codes do not include the organization name in the checksum
		if (!isNSeries(activationCode)) {
			sum += KeyCodeFactory.charSum(organizationName);
		}

		String testKey = KeyCodeFactory.makeKey(sum);

		// The dash is put back so the key matches the form compared against makeKey's result.
		key = "-" + key; //add back dash
		if (!key.equals(testKey)) {
			validationErrorMsg = "Incorrect licensee name or Activation Code.";
			return false;
		}

		// Cleared on success so an earlier failure message does not remain.
		validationErrorMsg = "";
		return true;
	}

	/** Check if the currently installed Activation Code is valid for the organization given at construction.
     * @return Returns <code>true</code> if the Activation Code is valid; otherwise returns <code>false</code>.
	 */
	public boolean isValid()
	{
		// The stored name is already upper-cased and trimmed. The stored code has had its spaces
		// removed.
		return isValid(organizationName, sanitizedCode);
	}

	/** Get the error message caused by a failed validation.
     * @return The error message.
	 */
	public String getValidationErrorMsg()
	{
		return validationErrorMsg;
	}

	/** Strip the extraneous characters from an Activation Code.
	 * @param epicCode The raw Activation Code.
     * @return A clean Activation Code string, stripped of spaces and converted to upper case letters.
	 */
	public static String sanitizeCode(String epicCode)
	{
		// strip spaces and capitalize
		epicCode = epicCode.trim().toUpperCase();
		StringBuffer buf = new StringBuffer();
		char ch;
		// Only the space character is dropped. Tabs and other characters inside the code stay. For
		// example, " ab - cd " becomes "AB-CD".
		for (int i = 0; i < epicCode.length(); i++) {
			ch = epicCode.charAt(i);
			if (ch != ' ') {
				buf.append(ch);
			}
		}
		return buf.toString();
	}

	/** Get this <code>EncryptChecker</code>'s Activation Code.
     * @return The Activation Code.
	 */
	public String getCode()
	{
		return sanitizedCode;
	}
}
