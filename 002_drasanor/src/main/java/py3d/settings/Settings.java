package py3d.settings;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Vector;

import py3d.utils.FilePath;

import drasanor.ftp.updater.AppAttributes;
import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.utils.KeyCode3D;
import drasanor.py3dtools.utils.Param3D;
import drasanor.toolkit.EncryptChecker;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;
import drasanor.toolkit.KeyCodeFactory;
import drasanor.toolkit.MacAddress;

/**
 *Class used to read and write the settings of an INI File.
 *<br><br>
 *This is a subclass of IniFile, adapted to work with the
 *Drasanor 3D INI file.
 *<br><br>
 *Method <code>isRestrictionSet(<i>index</i>)</code> serves to
 *lock out features and functionality of the product based on the
 *restriction flags stored in the settings.
 */
public class Settings extends IniFile {

//	constants --
public static int PRINT_RESTRICTION			= 0;
public static int COUNT_RESTRICTION			= 1;
public static int PERFORMER_RESTRICTION		= 2;
public static int SAVE_RESTRICTION			= 3;

public static int REQUIRED_CD_TO_INSTALL  	= 0;
public static int REQUIRED_CD_TO_RUN		= 1;
public static int FTP_INVALID_INSTALL_CHECK	= 2;

public static int STANDARD_OPERATING_MODE	= 0;
public static int VIEWER_OPERATING_MODE		= 1;
public static int DRILL_PLAYER_OPERATING_MODE	= 2;
public static int DESIGNER_CD_OPERATING_MODE	= 3;

public static int NO_ENCRYPTOR				= 0;
public static int VIEWER_ENCRYPTOR			= 1;
public static int INSTALLATION_ENCRYPTOR	= 2;
public static int VERSION1_ENCRYPTOR		= 3;

// fields --
private boolean allRestrictions			= false;
private boolean unusedFlag				= false;
private boolean isMac 					= false;
private boolean updating				= false;

private Vector	settingsListeners	= new Vector();

/**
 *Constructs defaults for the Settings object and detects whether
 *the application is running on a Macintosh.
 *
 */
public Settings() {
	String os = System.getProperty("os.name");

	// The os.name property is assumed to be present; a null value would throw here.
	os = os.toLowerCase();
	this.isMac = os.indexOf("mac") != -1;
}
/**
 *With default constructor, this specifies the name of
 *the desired configuration file to be loaded from disk.
 *
 *@param	aPath	The relative or absolute path to the configuration file.
 */
public Settings (String aPath) {
	this();
	try {
		// Load errors are ignored, so the object stays empty and falls back on the getter
		// defaults.
		this.load(aPath);
		} catch (Exception ex) {}
	}
/**
 *Constructor for the Drasanor 3D Settings object.  If the initial settings file
 *exists, it is erased when the settings file is already present, otherwise it is
 *renamed to the settings file.  The settings file is then loaded and the version
 *fields are written.
 *
 *@param	settingsFullPath			The full path of the Settings INI file to read and write.
 *@param	initSettingsFullPath		The full path of the Settings file to initialize the INI file.
 */
public Settings(String settingsFullPath, String initSettingsFullPath) {
	this();
//  if new ini file is found (new ini.txt file)
	boolean firstTimeRun = FileUtils.isValid(initSettingsFullPath);
	boolean settingsFound = FileUtils.isValid(settingsFullPath);

	// updating is true only when both the init file and the settings file exist, meaning an older
	// installation is being updated.
	this.updating = (firstTimeRun && settingsFound);
	if (firstTimeRun) {
		// An existing settings file is kept and the init copy is discarded. On a first install the
		// init file itself becomes the settings file.
		if (settingsFound) {//if settings are found
				FileUtils.eraseFile(initSettingsFullPath);
		} else {
			File aFile = new File(initSettingsFullPath);

			aFile.renameTo(new File(settingsFullPath));
		}
	}
	try {
		// A missing or unreadable file leaves the settings empty and is not reported.
		this.load(settingsFullPath);
		} catch (IOException ex) {}

	// On an update install with the installation encryptor, InstallDate is cleared and the key
	// rebuilt so that isInstallDateSet reads false again.
	if (updating && getEncryptorMode() == INSTALLATION_ENCRYPTOR) {
		setLine("Licensing","InstallDate","");
		this.setLicenseValid();
		trySave();
		}
	// Version fields are written on every start but not saved here. They reach disk on the next
	// save, or at line 117 when that line runs earlier.
	writeVersionSettings();
	}
/**
 *Writes the application version fields and version key into the Version section.
 */
private void writeVersionSettings() {
	this.setIntLine("Version", "AppMinorMinor", Constants.APPLICATION_MINOR_MINOR_VERSION);
	this.setIntLine("Version", "AppMinor", Constants.APPLICATION_MINOR_VERSION);
	this.setIntLine("Version", "AppMajor", Constants.APPLICATION_MAJOR_VERSION);
	this.setLine("Version", "AppVer", Constants.APPLICATION_VERSION_DESCRIPTION);
	this.setLine("Version", "AppPaddedVer", Constants.APPLICATION_PADDED_VERSION);
	// The key is made from the character sum of the padded version plus the three version numbers,
	// and the first character of the result is dropped.
	this.setLine("Version", "Key",
			KeyCodeFactory.makeKey(
			  KeyCodeFactory.charSum(Constants.APPLICATION_PADDED_VERSION)
			  + Constants.APPLICATION_MAJOR_VERSION + Constants.APPLICATION_MINOR_VERSION
			  + Constants.APPLICATION_MINOR_MINOR_VERSION).substring(1));
	setIntLine("Version", "BetaBuild", Constants.BETA_BUILD);
	dispatchSettingsListChanged();
	}
/**
 *Loads the local data from aPath into the class storage.
 *
 *@param	aPath		The absolute or relative path to the <i>INI</i> file to load.
 *
 *@exception	IOException	Thrown when a file i/o related error occurs in reading
 *                        the INI file.
 */
public void load(String aPath) throws IOException {
	super.load(aPath);
	// upgradeFile runs before the security check so the version is stamped even for unrestricted
	// copies.
	upgradeFile();
   	if (!Constants.OVERRIDE_SECURITY) {
		// A restricted copy that can't yet expire is given a fresh DEMO_LIFE_DAYS window from now.
		// After that canExpire is true, so this runs only once per file, and advanceDDate also
		// saves.
		if (isAnyRestrictionSet() && !isExpiredCopy() && !canExpire()) {
			advanceDDate(Constants.DEMO_LIFE_DAYS);
			}
	  }
	}
/**
 *Tries to write the settings file to disk.
 *
 *@return	<i>true</i> if the file was written, otherwise <i>false</i>.
 */
public boolean trySave() {
	// Any failure in saving, not only IOException, is reduced to false.
	try {
		save();
		return true;
		} catch (Exception ex) {}
	return false;
	}
/**
 *Encodes and writes the class storage in a human readable <i>.ini</i> file to disk.
 *
 *@exception	IOException	Thrown when a file i/o related error occurs in encoding or writing
 *                        the INI file.
 */
public void save() throws IOException {
	super.save();
	// Listeners are notified only after a successful save, because an exception skips this line.
	dispatchSettingsListChanged();
}
/**
 *Reads the integer from the value field in the Version section under
 *the key &quot;IniFile&quot; and returns it to indicate which version of the
 *ini file read in from disk.
 *
 *@return		The version of the ini file (0 for non-Drasanor3D.ini files) (1
 *					and later are all Drasanor3D.ini files).
 */
public int	getIniFileVersion() {
	return getIntLine ("Version", "IniFile", 0);
	}
/**
 *Sets the value field in the Version section under
 *the key &quot;IniFile&quot; to the current version number.
 */
void upgradeFile() {
	// The IniFile version is stamped on every load, so getIniFileVersion returns 3 for any file
	// that has been loaded.
	setIntLine("Version", "IniFile", 3);
	}
/**
 *<i>true</i> iff the licensed <i>Name</i> field is <i>py</i>, <i>false</i> otherwise.
 *
 *@return		A <i>boolean</i> indicating whether the copy being used is
 * 					a Drasanor developed and maintained copy of the Drasanor 3D software.
 */
public boolean	isPysCopy() {
	// The match ignores case, so "Py" and "PY" also count.
	return getLine( "Licensing", "Name", "").toLowerCase().equals("py");
	}
/**
 *<i>true</i> iff this is running on a macintosh, <i>false</i> otherwise.
 */
public boolean	isMacintosh() {
	return this.isMac;
}
/**
 *Compares the current System Time to the exipration date field and
 *returns <i>true</i> iff the exipration date field is within <code>days</code>
 *of the System Time, <i>false</i> otherwise.
 */
public boolean	expiresWithin(int days) {
	// days is multiplied by MILLIS_PER_DAY before being added to the clock, so a large days value
	// may overflow if MILLIS_PER_DAY is an int constant.
	return isExpiredAfter(new Timestamp(System.currentTimeMillis() + days*Constants.MILLIS_PER_DAY));
	}
public boolean	isExpiredAfter(Timestamp date) {
	if (!canExpire())
		return false;
	if (isExpiredCopy())
		return true;
	// With an empty DDate this line is not reached, because canExpire returned false above.
	return getTimeStampLine ("Licensing", "DDate", new Timestamp(0L)).
			 before(date);
	}
/**
 *Compares the current System Time to the exipration date field and
 *returns <i>true</i> iff the exipration date field is less than or equal to
 *the current system time.  This method conditionally resets the exipration date
 *field if it has expired.
 */
public boolean	isExpiredCopy() {
	if (!canExpire())
		return false;
	Timestamp ddate = getTimeStampLine("Licensing", "DDate", new Timestamp(0L));
	// A DDate of "0" (a Timestamp of 0) is the stored marker for an expired copy, so it reports
	// expired without comparing to the clock.
	if (ddate.equals(new Timestamp(0L)))
		return true;
	// Once the date has passed it is replaced by "0", so later calls take the branch above and the
	// real date is lost. The key is then recomputed because it is derived from the settings, and
	// the file is saved at once.
	if (ddate.before(new Timestamp(System.currentTimeMillis()))) {
//  mark the copy as expired
		setLine("Licensing", "DDate", "0");
		this.setLicenseValid();
		trySave();
		return true;
		}
	return false;
	}
/**
 *Returns <i>true</i> iff this Settings object is set to expire, <i>false</i>
 *otherwise.
 *
 *@return		A boolean indicating whether the product this Settings object
 *					belongs to is a timed evaluation copy or not.
 */
public boolean canExpire() {
	// Any non-empty DDate, including the "0" expired marker, makes the copy expirable; an empty or
	// missing DDate means no time limit.
	return !getLine("Licensing", "DDate", "").equals("");
	}
/**
 *Modifies the expiration date field by adding the number of days
 *passed in to the current date and time.  Thereby binding the product
 *to a Date within day's number of days after the current date and time.
 *
 *@param	days	The number of days into the future that the product
 * 						is allowed usage.
 */
public void accelerateExpirationDate(int days) {
	if (isExpiredCopy())
		return;  // cannot warn when already expired
	// The date is only ever moved closer. If it already falls within days of now, it is left alone
	// so the time can't be extended.
	if (expiresWithin(days))
		return;  // cannot increase the time
	setTimeStampLine( "Licensing", "DDate",
				new Timestamp(System.currentTimeMillis() + days*Constants.MILLIS_PER_DAY));
	}
/**
 *Returns a boolean designating whether this setting file calls for
 *the app to check periodically for messages from Pygraphics.
 *
 *@return		A <i>boolean</i> indicating whether this settings file wants to be able to check
 * 						for messages from Drasanor.
 */
public boolean canCheckMessages() {
	return getBoolLine("Display", "CheckMessages", Constants.CHECK_MESSAGES);
	}
/**
 *Returns a <i>boolean</i> designating whether this setting file has a non-empty field for the
 *InstallDate.
 *
 *@return	a <i>boolean</i> indicating whether this Settings object has been installed.
 */
public boolean isInstallDateSet() {
	// Only an empty or missing InstallDate counts as not installed.
	return getLine("Licensing", "InstallDate", "").length() != 0;
	}
/**
 *Returns a <i>boolean</i> designating whether this setting file indicates this
 *particular prompt is willing to be shown.
 *
 *@param	messageName			The name of the prompt whose message status is being queried.
 *@return 						A <i>boolean</i> indicating whether this settings file wants to be able to show
 * 								the specified message.
 */
public boolean isPromptShowable(String messageName) {
	// Prompts are showable by default until they are explicitly turned off.
	return getBoolLine("Prompts", messageName, true);
	}
/**
 *Tests the length of the id to determine which version of computer-id was used
 *to compute the encrypted Key Value.
 *
 *@return	A boolean indicating whether the installed version of this object is v2 style or not.
 */
public boolean isV2ComputerID() {
	// An id of length 3 marks the v2 scheme. Any other length, including the default "invalid",
	// uses the older id and then falls back to the stored MAC list.
	return getComputerID().length() == 3;
	}
/**
 *Returns the computer id stored in the Licensing section.
 *
 *@return	The stored computer id, or &quot;invalid&quot; if none is stored.
 */
public String getComputerID() {
	return getLine("Licensing", "ComputerID", "invalid");
	}
/**
 *Tells whether the id stored in the settings file matches that of the current
 *computer's id value.
 *
 *@return	A boolean indicating whether the computer id field for this settings object
 *					matches this machine's ethernet adapter.
 */
public boolean isComputerIDValid() {
	// Any restricted or demo copy, a universal id, or an empty id is accepted without checking the
	// machine.
	if (isAnyRestrictionSet())
		return true;
	String id = getComputerID();

	if (id.startsWith(EncryptChecker.UNIVERSAL_ID))
		return true;
	if (id.length() == 0)
		return true;
   boolean valid = false;
   if (isV2ComputerID()) {
   	valid = id.equalsIgnoreCase(EncryptChecker.getActualV2ComputerID());
   	// On a v2 match the current MAC addresses are stored and the key is recomputed, but nothing is
   	// saved here.
   	if (valid) {
			setStringList("Licensing", "MADDR", MacAddress.getMacAddressList());
			setLicenseValid();
			}
		} else {
	   valid = id.equalsIgnoreCase(EncryptChecker.getActualComputerID());
	   if (!valid) {
			valid = MacAddress.isMacAddressListValid(getStringList("Licensing", "MADDR"));
			}
	   }
	return valid;
	}
/**
 *Returns <i>true</i> iff this <i>msgID</i> should be delayed.
 *
 *@param	msgID			The id of the message to be queried.
 *@return	A boolean indicating whether this Settings object requests
 *					that the message in question be hidden.
 */
public boolean isMessageDelayed(String msgID) {
	Timestamp zeroDate = new Timestamp(0L);
	Timestamp date = getTimeStampLine("Pygraphics Messages", msgID, zeroDate);

	// A missing entry reads as the zero date and means never delayed. Otherwise the message stays
	// hidden until the stored time has passed.
	if (date.equals(zeroDate))
		return false;
//  test the date agains the current date
	if (date.after(new Timestamp(System.currentTimeMillis())))
		return true;
	return false;
	}
/**
 *Reads the integer from the value field in the Licensing Section
 *under the key &quot;Encryptor&quot;.
 *
 *@return	One of the encryptor constants which tells the caller what kind
 *					of encryption to use.
 */
public int	getEncryptorMode() {
	// A missing Encryptor defaults to 0, which is NO_ENCRYPTOR.
	return getIntLine ("Licensing", "Encryptor", 0);
	}
/**
 *Tells whether any restrictions upon the software exist by testing
 *the characters of the restrictions string.
 *
 *@return	A boolean indicating whether any restrictions are set for this object.
 */
public boolean isAnyRestrictionSet() {
	if (allRestrictions)
		return true;
	// A missing Restrictions line defaults to all ones, so an unconfigured file is fully
	// restricted. Any value shorter than 8 characters is also treated as a demo copy.
	String str = getLine("Licensing", "Restrictions", "11111111");

	if (str.length() < 8)
		return true;/* demo copy */
	return (str.indexOf('1') > -1);
	}
private int computePlugInKey(String plugInName) {
	// The key depends on SN, so changing the serial number invalidates every stored plug-in key.
	return KeyCode3D.stringSum(plugInName) + KeyCode3D.stringSum(getLine("Licensing", "SN", ""));
	}
/**
 *Returns <i>true</i> iff this settings object supports this plug in.
 *<br><br>
 *When the &quot;Count Restricted&quot; bit is set, any listed plug in is accepted;
 *otherwise its stored value must match the computed plug in key.
 */
public boolean isPlugIn(String plugInName) {
	if (Constants.OVERRIDE_SECURITY)
		return true;
	// Under the count restriction, any plug-in listed in the section is accepted, whatever its
	// value. Otherwise the stored value must equal the name sum plus the serial number sum.
	if (isRestrictionSet(COUNT_RESTRICTION)) {
		return getLine("PlugIns", plugInName, null) != null;
		} else {
	  return getIntLine("PlugIns", plugInName, 0) == computePlugInKey(plugInName);
		}
	}
/**
 *Returns a <i>Vector</i> of the Plug Ins allotted in the <code>Settings</code> by
 *testing each one and returning those that test <i>true</i>.
 *
 *@return	<i>Vector</i> holding the standard tool set followed by Strings reflecting
 *					the plug ins allotted in this <code>Settings</code>.
 */
public java.util.Vector getPlugInList() {
	Vector	list = new Vector();

	list.addElement("Standard 3D Java Plug-In Tool Set");
	// getSectionList may return null when the section is absent, so the list then holds only the
	// standard tool set.
	String[] testList = getSectionList("PlugIns");

	if (testList != null) {
		for(int i=0; i<testList.length; i++) {
			String key = testList[i];

			if (isPlugIn(key))
				list.add(key);
			}
	}
	return list;
	}
/**
 *Stores <i>plugInName</i> in the PlugIns section with its computed key.
 */
public void setPlugIn(String plugInName) {
	setIntLine("PlugIns", plugInName, computePlugInKey(plugInName));
	}

/**
 *<i> true</i> iff install is blocked.
 */
public boolean	isInstallBlocked() {
	// Only the literal "0" counts as blocked; an empty or missing BlockDate compares unequal and
	// reads as not blocked.
	return getLine("Licensing", "BlockDate", "").compareTo("0") == 0;
	}
/**
 *<i> true</i> iff no blocking date is set.
 */
public boolean	isInstallVerified() {
	return getLine("Licensing", "BlockDate", "").length() == 0;
	}
/**
 *<i>true</i> iff the install block date is set, <i>false</i> otherwise.
 */
public boolean	isBlockDateSet() {
	// A missing key, the "0" block marker and any non-positive value all give false here, so only
	// a real future or past date counts as set.
	return getLongLine("Licensing", "BlockDate", 0l) > 0;
	}
/**
 *<i>true</i> iff the block date has passed, <i>false</i> otherwise.
 */
public boolean	isBlockDateExpired() {
	if (!isBlockDateSet())
		return false;
	Timestamp blockDate = getTimeStampLine("Licensing", "BlockDate", new Timestamp(0L));

	return blockDate.before(new Timestamp(System.currentTimeMillis()));
	}
/**
 *Block the installation.
 */
public void	blockInstallation(String blockDesc) {
	// Blocking again is skipped when already blocked. After saving, all restrictions are forced on
	// only in memory, through the flag, and listeners are notified.
	if (getLine("Licensing", "BlockDate", "").compareTo("0") == 0)
		return;
	setLine("Licensing", "BlockDate", "0");
	setLine("FTP", "BlockDesc", blockDesc);
	setLicenseValid();
	trySave();
	setAllRestrictions(true);
	}
/**
 *Unblock the installation.
 */
public void	unblockInstallation() {
	// Unblocking does not clear the in-memory allRestrictions flag set by blockInstallation.
	if (getLine("Licensing", "BlockDate", "").length() == 0)
		return;
	setLine("Licensing", "BlockDate", "");
	setLine("FTP", "BlockDesc", "");
	setLicenseValid();
	trySave();
	}
/**
 *Returns the block date in string form.
 *
 *@return		&quot;unblocked&quot;, &quot;blocked&quot; or the formatted block date.
 */
public String getBlockDateStr(int dateFormat) {
   String dateStr;
   DateFormat dateFormatter = DateFormat.getDateInstance(dateFormat);

	// A missing key reads as unblocked and "0" as blocked. Any other value is parsed as a
	// timestamp.
	if (getLine("Licensing", "BlockDate", null) == null)
		return "unblocked";
	if ("0".equals(getLine("Licensing", "BlockDate", null)))
		return "blocked";

   Timestamp timestamp = getTimeStampLine("Licensing", "BlockDate", new Timestamp(0L));

	dateStr = dateFormatter.format(timestamp);
	return dateStr;
	}
/**
 *Sets the blocking date of this Settings file.
 *
 *@param	time		The new blocking date of the product with this Settings file.
 */
public void	setBlockDate(long time) {
	setTimeStampLine("Licensing", "BlockDate", new Timestamp(time));
	setLicenseValid();
	trySave();
	}
/**
 *Sets the blocking date of this Settings file.
 *
 *@param	days		The number of days from now until the product is blocked.
 */
public void	setBlockDays(int days) {
	setBlockDate(System.currentTimeMillis() + days * Constants.MILLIS_PER_DAY);
	}
/**
 *Increments the run counter; true iff the previous count was a multiple of 20.
 */
public boolean	is20thRun() {
	// The check uses the count before it is incremented. A missing count reads as 0, so the first
	// run returns true, then every 20th run after that. The new count is not saved here.
	long run = getLongLine("FTP", "Run", 0L);
	setLongLine("FTP", "Run", run + 1);
	return run % 20 == 0;
	}
/**
 *Reads the block description from the FTP Section.
 *
 *@return The block description string
 */
public String getBlockDescription() {
	return getLine("FTP", "BlockDesc", "");
	}
/**
 *Returns the FTP Update &quot;User Name&quot; from the Settings FTP Section .
 */
public String getUserName() {
	return getLine("FTP", "User", "no name");
	}
/**
 *Returns the FTP Update &quot;Location&quot; from the Settings FTP Section .
 */
public String getUserLocation() {
	return getLine("FTP", "Location", "");
	}
/**
 *Returns the FTP Update &quot;Password&quot; from the Settings FTP Section.
 */
public String getUserPassword() {
	return getLine("FTP", "Pwd", "");
	}
public String getHomeAccount() {
	return getLine("Accounts", "home1", "none" );
	}
/**
 *Returns a formatted string indicating the licensee and serial number set for the
 *current copy of the Drasanor 3D Java Product that owns this Settings file.
 *
 *@return The &quot;Licensed to&quot; and serial number string for the properties panel.
 */
public String getLicensedToAndSN() {
	String	nameStr	= getLicensedTo();
	String 	snStr	= getLine("Licensing", "SN", "");

	// The serial part is shown only when SN is non-empty and doesn't start with "00000". For
	// example, prefix "AB" and SN "1234" give "    Serial #AB-1234".
	if (!snStr.startsWith("00000") && snStr.length() != 0)
		snStr = "    Serial #" + getProdCode() + "-" + snStr;
	else snStr = "";
	return nameStr + snStr;
	}
/**
 *Returns a formatted string indicating the &quot;Licensed To&quot; name field from the INI file.
 *
 *@return The licensed name, prefixed with &quot;Licensed to: &quot; when no restrictions are set.
 */
public String getLicensedTo() {
	String	nameStr	= getLine("Licensing", "Name", "");

	if (nameStr.length() == 0)
		return "";
	// The "Licensed to: " prefix is added only for unrestricted copies; restricted copies show the
	// bare name.
	if (!isAnyRestrictionSet())
		nameStr = "Licensed to: " + nameStr;
	return nameStr;
	}
/**
 *Returns the exipration date string for this Settings file.
 *
 *@return The expiration date of the equivalent product to be displayed
 * 					in the Properties bar of the Application.
 */
public String getExpirationDate(int dateFormat) {
   String dateStr;
   DateFormat dateFormatter;

   if (canExpire()) {
		String str = getLine("Licensing", "DDate", "");
		dateFormatter = DateFormat.getDateInstance(dateFormat);

		// DDate is parsed as milliseconds since the epoch. A non-numeric value throws
		// NumberFormatException.
		dateStr = dateFormatter.format(new Timestamp(new Long(str).longValue()));
		} else dateStr = "";
	return dateStr;
	}
/**
 *Returns the expiration message string.
 *
 *@return The expiration message of the equivalent product to be displayed
 * 					in the Properties bar of the Application.
 */
public String getExpirationMsg(boolean verbose) {
   String msg, dateStr;

   if (canExpire()) {
		String str = getLine("Licensing", "DDate", "");
		// "0" is the expired marker from isExpiredCopy and is reported before any date formatting.
		if (str.equals("0"))
			return "Expired Copy";
		if (verbose)
			dateStr = getExpirationDate(DateFormat.FULL);
		 else dateStr = getExpirationDate(DateFormat.SHORT);
		msg = "Expires " + dateStr;
	  } else msg = verbose ? "No Expiration" : "";
	return msg;
	}
/**
 *Returns the Application Name for the current operating mode.
 *
 *@return The name of the corresponding application to be displayed
 * 					in the properties panel.
 */
public String getApplicationName() {
	// Standard mode with a stored major version of 1 keeps the older name; this check must come
	// before the general standard-mode check below.
	if (isOperatingMode(STANDARD_OPERATING_MODE) &&
					getIntLine("Version", "AppMajor", 0) == 1)
		return "Drasanor 3D Java";
	if (isOperatingMode(STANDARD_OPERATING_MODE))
		return Constants.APPLICATION_NAME;
	if (isOperatingMode(VIEWER_OPERATING_MODE))
		return Constants.VIEWER_APPLICATION_NAME;
	if (isOperatingMode(DRILL_PLAYER_OPERATING_MODE))
		return Constants.DRILL_PLAYER_APPLICATION_NAME;
	if (isOperatingMode(DESIGNER_CD_OPERATING_MODE))
		return Constants.DESIGNER_CD_APPLICTION_NAME;
	return "Unknown Application Name";
	}
/**
 *Determines the operating mode from the product code.
 *
 *@return One of the operating mode constants, or -1 if the product code is unknown.
 */
public int getOperatingMode() {
	// Standard codes are matched by substring search in STANDARD_PROD_CODES and are
	// case-sensitive, while the other codes compare ignoring case. An empty product code matches
	// any string, so it maps to standard mode.
	if (Constants.STANDARD_PROD_CODES.indexOf(getProdCode()) != -1)
		return STANDARD_OPERATING_MODE;
	if (getProdCode().compareToIgnoreCase(Constants.VIEWER_PROD_CODE) == 0)
		return VIEWER_OPERATING_MODE;
	if (getProdCode().compareToIgnoreCase(Constants.DRILL_PLAYER_PROD_CODE) == 0)
		return DRILL_PLAYER_OPERATING_MODE;
	if (getProdCode().compareToIgnoreCase(Constants.DESIGNER_PROD_CODE) == 0)
		return DESIGNER_CD_OPERATING_MODE;
	return -1;
	}
public boolean isOperatingMode(int mode) {
	return getOperatingMode() == mode;
	}
/**
 *Returns the product code (serial number prefix) from
 *the Licensing section of the current <i>Settings</i> object.
 *
 *@return		The product code of this <code>Settings</code> object.
 */
public String getProdCode() {
	return getLine("Licensing", "SNPrefix", "");
	}
/**
 *Returns the serial number field from
 *the Licensing section of the current <i>Settings</i> object.
 *
 *@return		The Drasanor 3D Java serial number of this <code>Settings</code> object.
 */
public String getSN() {
	return getLine("Licensing", "SN", "");
	}
/**
 *Returns the product code and serial number joined by a dash.
 *
 *@return		The full serial number of this <code>Settings</code> object.
 */
public String getSerialNumber() {
	return getProdCode() + "-" + getSN();
	}
/**
 *Returns the current version description of this <i>Settings</i> object,
 *read from the Version section of the INI file.
 *
 *@return		The current version of this <code>Settings</code> object.
 */
public String getVersionDescription() {
	return getLine("Version", "AppVer", "0.0.0");
	}
/**
 *Returns the path which was copied from the appropriate section of
 *the configuration INI file corresponding to the requested file.
 *
 *@param	fileDesc			The description for the path to retrieve.
 *@param	defaultFile			A default value returned iff the description isn't found in the Settings file.
 */
public String getRecentPath (String fileDesc, String defaultFile) {
	return getLine("Recent Paths", fileDesc, defaultFile);
	}
/**
 *Tests <i>restrictionBits</i>  to see which bit is marked and returns
 *the value of that bit as a boolean.
 *
 *@param	index		The desired array member to test.
 *@return 	The boolean value of the <i>index ones</i> bit flag.
 */
public boolean isRestrictionSet(int index) {
	if (allRestrictions)
		return true;
	String str = getLine("Licensing", "Restrictions", "11111111");

	if (str.length() < 8)
		return true;/* demo copy */
	// Each index from the restriction constants picks one character of the string. Only '1' sets
	// the flag, and any other character clears it.
	return str.charAt(index) == '1';
	}
/**
 *Returns the <i>index ones</i> bit of <i>securityBits</i> as a <i>boolean</i>.
 */
public boolean isSecuritySet(int index) {
	String str = getLine("Licensing", "Security", "11111111");

	if (str.length() < 8)
		return true;/* demo copy */
	// The same string layout as Restrictions, but allRestrictions does not apply here.
	return str.charAt(index) == '1';
	}
/**
 *Stores the key value computed from the current settings in the Licensing section.
 */
public void setLicenseValid() {
	// The key is derived from the current settings, so it must be recomputed after any Licensing
	// field it covers changes, which is why the setters here call this.
	setLine("Licensing", "Key", KeyCode3D.calcKeyValue(this));
	}
/**
 *Sets the FTP Update &quot;User Name&quot; field in the Settings FTP Section .
 */
public void	setUserName(String name) {
	setLine("FTP", "User", name);
	}
/**
 *Sets the FTP Update &quot;Password&quot; field in the Settings FTP Section .
 */
public void	setUserPassword(String password) {
	setLine("FTP", "Pwd", password);
	}
/**
 *Sets the allRestrictions field to <code>allRestrictions</code>.
 */
public void	setAllRestrictions(boolean allRestrictions) {
	this.allRestrictions = allRestrictions;
	// Listeners are notified even though nothing in the file has changed.
	dispatchSettingsListChanged();
	}
/**
 *Stores the path for <code>fileDesc</code> in the Recent Paths section.
 */
public void setRecentPath (String fileDesc, String fileName) {
	setLine("Recent Paths", fileDesc, fileName);
	}
/**
 *Stores whether the prompt <code>messageName</code> may be shown.
 */
public void setPromptShowable(String messageName, boolean show) {
	setBoolLine("Prompts", messageName, show);
	}
/**
 *Sets a message delay to send out a message with the current <i>msgID</i>
 *only <i>days</i> from now.
 *
 *@param	days, The number of days to wait before sending a message.
 */
public void	setMessageDelay(String msgID, int days) {
	Timestamp date = new Timestamp(System.currentTimeMillis() + Constants.MILLIS_PER_DAY * days);

	setTimeStampLine("Pygraphics Messages", msgID, date);
	}
/**
 *Erases the section containing Recent Paths from the
 *INI file.
 */
public void resetRecentPaths() {
	removeSection("Recent Paths");
	}
/**
 *Erases the section containing Prompts from the
 *INI file.
 */
public void resetPrompts() {
	removeSection("Prompts");
	}
/**
 *Sets the expiration date to the indicated number of days from now.
 */
public void	advanceDDate(int days) {
	// DDate is stored as raw milliseconds in text, unlike the other dates written with
	// setTimeStampLine.
	setLine("Licensing", "DDate", new Long(
				System.currentTimeMillis() + Constants.MILLIS_PER_DAY * days).toString());
	setLicenseValid();
	trySave();
	}
public void createVersionFile() {
	// The stub file is named from the product code, for example prefix "AB" gives "AB.ver.txt".
	IniFile stub = new IniFile(getProdCode() + ".ver.txt");
	// Unlike getPlugInList, this does not check for a null list, so it assumes a Version section
	// exists, which writeVersionSettings provides after construction.
	String []vers = getSectionList("Version");

	for (int i = 0; i<vers.length; i++)
		stub.setLine("Version", vers[i], getLine("Version", vers[i], ""));
	stub.setStringList("Licensing", "MADDR", MacAddress.getMacAddressList());
	stub.setLine("Licensing", "SN", getLine("Licensing", "SN", ""));
	stub.setLine("Licensing", "Key", KeyCode3D.calcKeyValue(this));
	try {
		stub.save();
		} catch (Exception ex) {}
	}
/**
 *Creates the updater attributes from the version and serial number.
 */
public AppAttributes	createAppAttributes() {
	AppAttributes app	= new AppAttributes();

	app.paddedVersion			= Constants.APPLICATION_PADDED_VERSION;
	app.prodCode				= getProdCode();
	app.sn						= getSN();
	return app;
	}
public Param3D	createParam3D() {
	Param3D params	= new Param3D();

	params.setConstantFloat("INTERVAL", getFloatLine("New Drill", "Interval", Constants.INTERVAL));
	params.setConstantShort("FIXED_TEMPO", getShortLine("New Drill", "Tempo", Constants.FIXED_TEMPO));
	params.setConstantBool("COUNT_RESTRICTION", isRestrictionSet(COUNT_RESTRICTION));
	params.setConstantInt("COUNT_RESTRICTION_LIMIT", Constants.COUNT_RESTRICTION_LIMIT);
	params.setConstantShort("DRILL_FILE_MAJOR_VERSION", Drill.DRILL_FILE_MAJOR_VERSION);
	params.setConstantShort("DRILL_FILE_MINOR_VERSION", Drill.DRILL_FILE_MINOR_VERSION);
	params.setConstantFont("SYMBOL_FONT", getFontLine("New Drill", "Symbol", Constants.SYMBOL_FONT));
	params.setConstantFont("LABEL_FONT", getFontLine("New Drill", "Label", Constants.LABEL_FONT));
	params.setConstantInt("LABEL_POSN", getIntLine("New Drill", "LabelPosnIndex", 0));
	params.setConstantBool("DESIGNER_CD_OPERATING_MODE", isOperatingMode(DESIGNER_CD_OPERATING_MODE));
	params.setConstantStr("PRINT_TAG", getLine("Setup", "PrintTag", ""));
	params.setConstantStr("SPECIAL_3D_FONTNAME", Constants.SPECIAL_3D_FONTNAME);
	params.setConstantStr("SPECIAL_3D_VIEWER_FONTNAME", Constants.SPECIAL_3D_VIEWER_FONTNAME);
	params.setConstantStr("DRASANOR_3D_FONTNAME", Constants.DRASANOR_3D_FONTNAME);
	params.setConstantInt("SECONDARY_SYMBOL_SIZE", Constants.SECONDARY_SYMBOL_SIZE);
	params.setConstantColor("SECONDARY_SYMBOL_COLOR", Constants.SECONDARY_SYMBOL_COLOR);
	params.setConstantBool("OVERRIDE_SECURITY", Constants.OVERRIDE_SECURITY);

	params.setPath("Audio", FilePath.toAudio());
	params.setPath("Drills", FilePath.toDrills());
	params.setPath("Fonts", FilePath.toFonts());
	params.setPath("Props", FilePath.toProps());
	params.setPath("TempDir", FilePath.toTempDir());
	return params;
	}
/**
 *Returns <i>true</i> iff this object was installed and updated.
 */
public boolean		isUpdating() {
	return updating;
	}
/**
 *Event notification / listener behavior.
 */
public synchronized void addSettingsListener(SettingsListener settingsListener) {
	settingsListeners.addElement(settingsListener);
	}
/**
 *Event notification / listener behavior.
 */
public synchronized void removeSettingsListener(SettingsListener settingsListener) {
	settingsListeners.removeElement(settingsListener);
	}
/**
 *Event notification / listener behavior.
 */
public void dispatchSettingsListChanged() {
	SettingsEvent e = new SettingsEvent(this);

	// Listeners are called on the calling thread, outside the lock used by add and remove. A
	// listener that adds or removes listeners during the call changes the size and indexes
	// mid-loop.
	for(int i = 0; i < settingsListeners.size(); i++)
		((SettingsListener)settingsListeners.elementAt(i)).settingsChanged(e);
	}
}
