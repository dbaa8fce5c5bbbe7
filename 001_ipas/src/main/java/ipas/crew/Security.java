package ipas.crew;

import ipas.Constants;
import ipas.articles.License;
import ipas.settings.Settings;

import java.awt.Frame;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

import drasanor.ftp.utils.FTPParameters;
import drasanor.py3dtools.utils.KeyCode3D;
import drasanor.toolkit.AskForPassword;
import drasanor.toolkit.Decoder;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;
import drasanor.toolkit.MacAddress;
import drasanor.toolkit.Utils;

/**
	Controls access to the application and validates installation settings.<br><br>
*/
public class Security
{
	/** A reference to the parent frame. */
	private Frame parentFrame;
	/** A reference to the application's crew object. */
	private Crew crew;
	/** A reference to the application's settings object. */
	private Settings settings;
	/** True if all restrictions are forced on regardless of the Restrictions line. */
	private boolean allRestrictions = false;
	/** True if application is PPT and finds that the original installer CD is missing. */
	private boolean pptInstallerMissing = false;

	/**
		Creates a security object for the application.
		@param frame A reference to the parent frame.
		@param crew A reference to the application crew.
		@param settings A reference to the application's settings.
	*/
	public Security (Frame frame, Crew crew, Settings settings)
	{
		// Only references are kept; nothing is read from settings until a check runs.
		this.settings = settings;
		this.crew = crew;
		this.parentFrame = frame;
	}
	
	/**
		Confirms that the security data is untampered and current for this installation.
	*/
	public void patrol()
	{
		// Order matters. The override runs first so its re-signed lines pass the integrity check.
		// Integrity is tested before any step that calls setLicenseValid, because re-signing would
		// accept edited lines.
		applyOverride();
		checkLicenseIntegrity();
		checkInstallerCd();
		requireLicenseAcceptance();
		recordInstallDate();
		generateSerialNumber();
		// Runs after recordInstallDate, so on a first run the MADDR list is written before it is
		// compared.
		checkMacAddress();
		check3DToolsExpiry();
	}
	
	/**
		Requests the student access manager password to allow access to tabs locked by the student manager.
		@return True if password was validated.
	*/
	public boolean checkForRestrictedAreaPassword()
	{
		AskForPassword checker = new AskForPassword(parentFrame, settings);
		// The forget-password option is offered only when the student manager password preference
		// is off.
		checker.setForgetPasswordEnabled(!crew.getClerk().getPreference("UseStudentManagerPassword", false));
		return checker.verify();
	}

	/**
		Overrides the security settings for installation and deployment.
	*/	
	private void applyOverride()
	{
		if (Constants.OVERRIDE_SECURITY)
		{
			// A zero CREATE_A_DDATE clears DDate, which canExpire treats as never expiring.
			if (Constants.CREATE_A_DDATE == 0)
				settings.setLine("Licensing", "DDate", "");
			else
				advanceDDate(Constants.CREATE_A_DDATE);
		
			IniFile file = new IniFile(Constants.FTP_PARAMETERS_FILE_PATH);
			// This rewrites the FTP parameters file in place and saves it.
			encodeIniCredentials(file);

			if (FileUtils.isValid(Constants.FTP_PARAMETERS_TEXT_PATH))
				FTPParameters.createEncodedParameters(Constants.FTP_PARAMETERS_TEXT_PATH, Constants.COPYRIGHT);
				
			// Re-signs the key after DDate changed above.
			setLicenseValid();
			
			parentFrame.getToolkit().beep();
		}	
	}
	
	/**
		If the license integrity is no longer valid, the application will exit.
	*/
	private void checkLicenseIntegrity()
	{
		if (!isLicenseValid())
		{
			JOptionPane.showMessageDialog(parentFrame, new StringBuffer().append(crew.getClerk().getApplicationName()).append(" secured information appears to have been altered.").toString());
			// Exits before any later step can re-sign the edited lines.
			System.exit(0);
		}
	}
	
	/**
		If the CD checking security is enabled the application will verify the presence of the original installer CD and exit if it is absent.
	*/
	private void checkInstallerCd()
	{
		if (isSecuritySet(Settings.REQUIRED_CD_TO_RUN) && !isInstallerCdPresent())
		{
			if (crew.getClerk().isOperatingAsPPT())
			{
				JOptionPane.showMessageDialog(parentFrame, "This installation of Performer's Practice Tools needs the original installer CD in the drive to operate.");
				// A PPT run continues, but are3DToolsActivated reports false for the rest of this
				// run.
				pptInstallerMissing = true;
			}
			else
			{
				JOptionPane.showMessageDialog(parentFrame, "This installation of iPAS needs the original installer CD in the drive to run.");
				System.exit(0);
			}
		}
	}
	
	/**
		If the 3D tools expiry date is set it will be checked and turned off if expired.
	*/
	private void check3DToolsExpiry()
	{
		long time = get3DToolsExpiration();
		// Zero means no 3D expiry is recorded.
		if (time == 0)
			return;

		Date expiration = new Date(time);
		Date now = new Date(System.currentTimeMillis());
		if (expiration.before(now))
		{
			// Resetting to 0 makes later runs return early, so the message shows once.
			set3DToolsExpiration(0L);
			JOptionPane.showMessageDialog(parentFrame, new StringBuffer().append("The purchase of ").append(Constants.PLUGIN_3DJAVA).append(" has expired.").toString());
		}
	}

	/**
		If MAC address is required, the application will exit if the MAC list is detected as changed from the MAC list that was recorded at installation time.
	*/
	private void checkMacAddress()
	{
		if (!isSecuritySet(Settings.MADDR_CHANGE_CHECK))
			return;

		// If the MAC list is no longer valid:
		if (!MacAddress.isMacAddressListValid(settings.getStringList("Licensing", "MADDR")))
		{
			JOptionPane.showMessageDialog(parentFrame, "This installation of iPAS appears to have been moved to a different computer.");
			System.exit(0);
		}
	}

	/**
		If the license agreement has not been accepted yet, this method will ask the user to accept it and exit if it is refused.
	*/
	private void requireLicenseAcceptance()
	{
		Clerk clerk = crew.getClerk();
		// The acceptance is stored as a clerk preference, not in the Licensing section, so it is
		// not covered by the license key.
		if (!clerk.getPreference("License", false))
		{
			if (!new License(parentFrame).accepted())
				System.exit(0);
			else
			{
				clerk.setPreference("License", true);
				clerk.saveChanges();
			}
		}
	}
	
	/**
		If the application has not run before, this method will insert the installation date and the current computer's MAC address.
	*/
	private void recordInstallDate()
	{
		if (isInstallDateSet())
			return;

		// MADDR is recorded even when an activation code is required, but then the install date is
		// left unset. This step repeats on every start until InstallDate exists.
		settings.setStringList("Licensing", "MADDR", MacAddress.getMacAddressList());
		if (!isSecuritySet(Settings.ACTIVATION_CODE_REQUIRED))
		{
			settings.setTimeStampLine("Licensing", "InstallDate", new Timestamp(System.currentTimeMillis()));
			setLicenseValid();
		}
	}

	/**
		Generates a serial number for the installation if none has been provided.
		Sets <I>SN</I> to the current system time, encoded in Base 35.
		This is only done for installations that have the automatic serial number generation option turned on.
	*/
	private void generateSerialNumber()
	{
		// An existing serial number is never replaced.
		if (getSN().length() > 0)
			return;
		
		if (!isSecuritySet(Settings.AUTO_GENERATE_SN))
			return;
		
		// Time is shifted back by the DAYS_BEFORE_2002 constant before encoding, which gives a
		// shorter string.
		long time = System.currentTimeMillis() - Constants.DAYS_BEFORE_2002*Constants.MILLIS_PER_DAY;
		// Base 35 uses the digits 0-9 and a-y. For example, 35 encodes as "10" and 24 as "o".
		String sn = Long.toString(time, 35).toUpperCase();
		// After these two swaps the serial never contains '0' or 'O'. "10" becomes "11", and "O"
		// becomes "X".
		sn = sn.replace('0', '1');
		sn = sn.replace('O', 'X');

		settings.setLine("Licensing", "SN", sn);
		setLicenseValid();
	}
					
	/**
		Computes a unique three character key automatically generated from the licensing parameters.
		@return The license key
	*/
	private String computeLicenseKey()
	{
		// Every Licensing line listed here is signed. Changing any of them without calling
		// setLicenseValid makes isLicenseValid fail on the next start. A missing line is summed as
		// its placeholder, so adding the line later changes the key even if the value looks blank.
		int total = settings.stringSum(settings.getLine("Licensing", "Name", "untitled"));
		total += settings.stringSum(settings.getLine("Licensing", "SN", "xxxxx"));
		total += settings.stringSum(settings.getLine("Licensing", "SNPrefix", "xxxx"));
		total += settings.stringSum(settings.getLine("Licensing", "Encryptor", "0"));
		total += settings.stringSum(settings.getLine("Licensing", "Restrictions", "xxxxxxxx"));
		total += settings.stringSum(settings.getLine("Licensing", "Security", "xxxxxxxx"));
		total += settings.stringSum(settings.getLine("Licensing", "InstallDate", "date"));
		total += settings.stringSum(settings.getLine("Licensing", "DDate", "date"));
		total += settings.stringSum(settings.getLine("Licensing", "ComputerID", "xxx"));
		total += settings.stringSum(settings.getLine("Licensing", "BlockDate", ""));
		total += settings.stringSum(settings.getLine("Licensing", "VAR", ""));
		total += settings.stringSum(settings.getLine("Licensing", "MADDR", ""));
		total += settings.stringSum(settings.getLine("Licensing", "3DDDate", ""));

		// Each letter is A-Z. For a total of 100: round(120)%26=16 gives 'Q', round(140)%26=10
		// gives 'K', and round(180)%26=24 gives 'Y', so the key is "QKY".
		char c1 = (char) (new Long( Math.round(total * 1.2) % 26 + 65 )).byteValue();
		char c2 = (char) (new Long( Math.round(total * 1.4) % 26 + 65 )).byteValue();
		char c3 = (char) (new Long( Math.round(total * 1.8) % 26 + 65 )).byteValue();
	
		return "" + c1 + c2 + c3;
	}

	/**
		Searches for the highly unique identifier file used on the original installer CD. If found then the method will return true.
		@return True if the correct CD is the drive.
	*/
	private boolean isInstallerCdPresent()
	{
		if (Utils.isMacintosh())
		{
			if (FileUtils.isValid(new StringBuffer().append(Constants.CD_MAC_VOLUME_NAME).append(Constants.CD_IDENTIFIER).toString()))
				return true;
		}
		else
		{
			// The leading 'C' is only a placeholder; the loop overwrites it with each drive
			// letter.
			StringBuffer path = new StringBuffer(new StringBuffer().append("C:\\").append(Constants.CD_IDENTIFIER).toString());
			// Drives A and B are not searched.
			StringBuffer drives = new StringBuffer("CDEFGHIJKLMNOPQRSTUVWXYZ");
		
			for (int i=0; i<drives.length(); i++)
			{
				path.setCharAt(0, drives.charAt(i));
				if (FileUtils.isValid(path.toString()))
					return true;
			}
		}
		
		return false;
	}
	
	/**
		Encodes the FTP, HEAD and MAIL credentials in the specified ini file.
		@param file The ini file to encode.
	*/
	private void encodeIniCredentials(IniFile file)
	{
		Decoder decoder = new Decoder();
		
		// A value starting with '*' is left as is. This includes the "*" default returned for a
		// missing line.
		String host = file.getLine("FTP", "H", "*");
		String user = file.getLine("FTP", "U", "*");
		String pwd = file.getLine("FTP", "P", "*");
		String root = file.getLine("FTP", "R", "*");

		if (!host.startsWith("*"))
			file.setLine("FTP", "H", decoder.encodeStr(host));

		if (!user.startsWith("*"))
			file.setLine("FTP", "U", decoder.encodeStr(user));

		if (!pwd.startsWith("*"))
			file.setLine("FTP", "P", decoder.encodeStr(pwd));

		if (!root.startsWith("*"))
			file.setLine("FTP", "R", decoder.encodeStr(root));
			
		host = file.getLine("HEAD", "H", "*");
		user = file.getLine("HEAD", "U", "*");
		pwd = file.getLine("HEAD", "P", "*");
		root = file.getLine("HEAD", "R", "*");

		if (!host.startsWith("*"))
			file.setLine("HEAD", "H", decoder.encodeStr(host));

		if (!user.startsWith("*"))
			file.setLine("HEAD", "U", decoder.encodeStr(user));

		if (!pwd.startsWith("*"))
			file.setLine("HEAD", "P", decoder.encodeStr(pwd));

		if (!root.startsWith("*"))
			file.setLine("HEAD", "R", decoder.encodeStr(root));

		host = file.getLine("MAIL", "H", "*");
		user = file.getLine("MAIL", "U", "*");
		pwd = file.getLine("MAIL", "P", "*");
		// The MAIL section uses key C where FTP and HEAD use R.
		root = file.getLine("MAIL", "C", "*");

		if (!host.startsWith("*"))
			file.setLine("MAIL", "H", decoder.encodeStr(host));

		if (!user.startsWith("*"))
			file.setLine("MAIL", "U", decoder.encodeStr(user));

		if (!pwd.startsWith("*"))
			file.setLine("MAIL", "P", decoder.encodeStr(pwd));

		if (!root.startsWith("*"))
			file.setLine("MAIL", "C", decoder.encodeStr(root));

		try
		{
			file.save();
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
		Checks to see if access to iPAS requires a password.
		@return true if the password security option is set.
	*/
	public boolean isLocalPasswordEnabled()
	{
		return isSecuritySet(Settings.LOCAL_PASSWORD_PROTECTION);
	}

	/**
		Checks the Licensing Security settings to see if the specified security check is set (true) or not.
		@param which The index number of the security check to look for.
		@return True if set, i.e., value = 1.
	*/
	public boolean isSecuritySet(int which)
	{
		// A missing line, or one shorter than 8 characters, turns every check on. The index must
		// be below the line's length, or charAt throws.
		String str = settings.getLine("Licensing", "Security", "11111111");
		if (str.length() < 8)
			return true;
		else
			return str.charAt(which) == '1';
	}
	
	/**
		Checks to see if this installation of iPAS is blocked.
		@return true if the installation is blocked.
	*/
	public boolean isInstallBlocked()
	{
		// BlockDate has three states: "" means verified, "0" means blocked, and a positive
		// millisecond value is a future block date.
		String str = settings.getLine("Licensing", "BlockDate", "");
		return str.compareTo("0") == 0;
	}
	
	/**
		Checks to see if the installation has been verified.
		@return true if no block date is set.
	*/
	public boolean isInstallVerified()
	{
		String str = settings.getLine("Licensing", "BlockDate", "");
		return str.length() == 0;
	}
	
	/**
		Checks to see if the block date is set.
		@return true if the block date is set.
	*/
	public boolean isBlockDateSet()
	{
		// Both "" and "0" read as not set here, assuming getLongLine returns the default for a
		// blank value.
		return settings.getLongLine("Licensing", "BlockDate", 0L) > 0L;
	}
	
	/**
		Checks if the block date has expired.
		@return true if block date has past.
	*/
	public boolean isBlockDateExpired()
	{
		if (!isBlockDateSet())
			return false;
	
		Timestamp blockDate = settings.getTimeStampLine("Licensing", "BlockDate", new Timestamp(0));
		return blockDate.before(new Timestamp(System.currentTimeMillis()));
	}
	
	/**
		Sets a blocked date of 0 to this installation and turns on all restrictions.
	*/
	public void blockInstallation(String blockDesc)
	{
		String str = settings.getLine("Licensing", "BlockDate", "");
		// Blocking twice is a no-op, so the first description is kept.
		if (str.compareTo("0") == 0)
			return;

		settings.setLine("Licensing", "BlockDate", "0");
		settings.setLine("FTP", "BlockDesc", blockDesc);
		setLicenseValid();
		// This flag lives only in memory; the stored "0" is what persists.
		setAllRestrictions(true);
	}
	
	/**
		Sets the block date to blank.
	*/
	public void unblockInstallation()
	{
		String str = settings.getLine("Licensing", "BlockDate", "");
		if (str.length() != 0)
		{
			settings.setLine("Licensing", "BlockDate", "");
			settings.setLine("FTP", "BlockDesc", "");
			setLicenseValid();
		}
	}

	/**
		Gets the block date in string format.
		@return The block date in string format.
	*/
	public String getBlockDate()
	{
		// The first 10 characters of Timestamp.toString are the yyyy-mm-dd part.
		return settings.getTimeStampLine("Licensing", "BlockDate", new Timestamp(0)).toString().substring(0,10);
	}

	/**
		Sets a date in the future to block access to this installation.
	*/
	public void setBlockDate(int advanceDays)
	{
		settings.setTimeStampLine("Licensing", "BlockDate", new Timestamp(System.currentTimeMillis() + advanceDays*Constants.MILLIS_PER_DAY));
		setLicenseValid();
	}

	/**
		Gets the description of the block.
		@return The block description.
	*/
	public String getBlockDescription()
	{
		return settings.getLine("FTP", "BlockDesc", "");
	}
	
	/**
		Checks to see if this installation of iPAS expires within the specified number of days.
		@param advanceDays The number of days in the future to check.
		@return true if the installation will have expired after the specified number of days.
	*/
	public boolean expiresWithin(int advanceDays)
	{
		return isExpiredAfter(new Timestamp(System.currentTimeMillis() + advanceDays*Constants.MILLIS_PER_DAY));
	}

	/**
		Checks to see if this installation of iPAS will have expired by the specified date.
		@param date The date to check.
		@return true if the installation expires before the specified date.
	*/
	public boolean isExpiredAfter(Timestamp date)
	{
		if (!canExpire())
			return false;

		if (isExpiredCopy())
			return true;
	
		// A DDate of "0" reads as Timestamp(0), which is before any later date.
		Timestamp dDate = settings.getTimeStampLine("Licensing", "DDate", new Timestamp(0));
		return dDate.before(date);
	}

	/**
		Checks to see if this installation of iPAS has expired.
		If it has expired, this method will set the expiration date to 0.
		@return true if iPAS has expired
	*/
	public boolean isExpiredCopy()
	{
		if (!canExpire())
			return false;

		// DDate uses the same scheme: "" never expires, "0" is expired, and any other value is
		// expiry in milliseconds.
		Timestamp dDate = settings.getTimeStampLine("Licensing", "DDate", new Timestamp(0));
		
		if (dDate.equals(new Timestamp(0)))
			return true;
	
		// This query has a side effect. The first time it sees a past date, it stores "0" and
		// re-signs, so the expiry sticks even if the clock is moved back.
		if (dDate.before(new Timestamp(System.currentTimeMillis())))
		{
			settings.setLine("Licensing", "DDate", "0");
			setLicenseValid();
			return true;
		}
		else
			return false;
	}
	
	/**
		Checks to see if this installation of iPAS can expire.
		@return true if the installation can expire
	*/
	public boolean canExpire()
	{
		String aStr = settings.getLine("Licensing", "DDate", "");
		return !aStr.equals("");
	}
	
	/**
		Gets the expiration date in date format.
		@return The expiration date in date format.
	*/
	public String getExpirationDate()
	{
		if (canExpire())
		{
			String str = settings.getLine("Licensing", "DDate", "");
			if (str.equals("0"))
				return "(Expired Copy)";
			else
			{
				// A non-numeric DDate throws NumberFormatException here.
				String dateStr = new Timestamp(new Long(str).longValue()).toString();
				return new StringBuffer().append("Expires ").append(dateStr.substring(0, 10)).toString();
			}
		}
		else
			return "";
	}

	/**
		Accelerates the expiration date to some advance number of days if possible. If the copy has already expired or already expires within that time, then the expiration date will be left unchanged.
		@param advanceDays The number of days in the future to set the expiration date.
	*/
	public void accelerateExpirationDate(int advanceDays)
	{
		// This may itself record the expiry, as a side effect of isExpiredCopy.
		if (isExpiredCopy())
			return;

		// The date is only moved closer, never later.
		if (expiresWithin(advanceDays))
			return;
	
		settings.setTimeStampLine("Licensing", "DDate", new Timestamp(System.currentTimeMillis() + advanceDays*Constants.MILLIS_PER_DAY));
	}
	
	/**
		Advances the license expiration date.
		@param extendDays Number of days to extend the license.
	*/
	public void advanceDDate(int extendDays)
	{
		settings.setLine("Licensing", "DDate", new Long(System.currentTimeMillis() + Constants.MILLIS_PER_DAY*extendDays).toString());
		setLicenseValid();
	}
	
	/**
		Checks to see if this installation of iPAS has been recorded.
		@return true if the installation date has been set.
	*/
	public boolean isInstallDateSet()
	{
		String str = settings.getLine("Licensing", "InstallDate", "");
		if (str.length() == 0)
			return false;
		else
			return true;
	}
	
	/**
		Gets the recorded date and time when the application was first installed and launched.
		@return The installation date and time.
	*/
	public String getInstallDate()
	{
		return settings.getTimeStampLine("Licensing", "InstallDate", new Timestamp(0)).toString().substring(0,10);
	}
	
	/**
		Calculates and saves the license key for the registered user.
	*/
	public void setLicenseValid()
	{
		// Every setter of a signed line must end here, or the next integrity check exits the
		// application.
		settings.setLine("Licensing", "Key", computeLicenseKey());
		settings.trySave();
	}
	
	/**
		Checks to see if the license is valid.
		@return True if the license key is valid.
	*/
	public boolean isLicenseValid()
	{
		String key = settings.getLine("Licensing", "Key", "...");
		return key.equals(computeLicenseKey());
	}

	/**
		Checks the Restrictions line of the Licensing section to see if the specified restriction is set (true) or not.
		@param which The index number of the restriction to look for.
		@return True if set, i.e., value = 1.
	*/
	public boolean isRestrictionSet(int which)
	{
		// The forced flag overrides the stored line, including a line with no '1' in it.
		if (allRestrictions)
			return true;

		String str = settings.getLine("Licensing", "Restrictions", "11111111");
		
		if (str.length() < 8)
			return true;
		else
			return str.charAt(which) == '1';
	}

	/**
		Sets a specified restriction index of the Licensing section Restrictions line to the given character.
		The character values '1' and '0' represent the restriction as set and unset, respectively.
	*/
	public void setRestriction(int index, char value)
	{
		String str = settings.getLine("Licensing", "Restrictions", "11111111");
		char[] charArray = str.toCharArray();
		// The index must be within the stored line's length.
		charArray[index] = value;
		str = new String(charArray);
		settings.setLine("Licensing", "Restrictions", str);
		settings.trySave();
	}
	
	/**
		Checks to see if any of the restrictions in the Licensing section of the settings is set.
		@return True if any of the characters of the Restrictions line match '1', otherwise false. By default, and in the absence of a valid restrictions line, this method will return true.
	*/
	public boolean isAnyRestrictionSet()
	{
		if (allRestrictions)
			return true;

		String str = settings.getLine("Licensing", "Restrictions", "11111111");
		if (str.length() < 8)
			return true;
		else
			return str.indexOf('1') > -1;
	}

	/**
		Forces all restrictions to be treated as set, or returns to the Restrictions line.
	*/
	public void setAllRestrictions(boolean yes)
	{
		allRestrictions = yes;
	}

	/**
		Gets the user this copy of iPAS is licensed to.
		@return The name of the user.
	*/
	public String getLicensedTo()
	{
		String aStr = settings.getLine("Licensing", "Name", "");
		if (aStr.length() == 0)
			return "";
		// The "Licensed to:" prefix appears only when no restriction is set.
		if (!isAnyRestrictionSet())
			aStr = new StringBuffer().append("Licensed to: ").append(aStr).toString();
		return aStr;
	}
	
	/**
		Gets the user this copy of iPAS is licensed to combined with the serial number.
		@return The name of the user plus the serial number.
	*/
	public String getLicensedToAndSN()
	{
		String licensedTo = getLicensedTo();
		String sn = settings.getLine("Licensing", "SN", "");
		// Serials starting with "00000", or empty ones, are hidden.
		if (sn.startsWith("00000") || sn.length() == 0)
			sn = "";
		else
			sn = new StringBuffer().append("    Serial #").append(getSerialNumber()).toString();
		return new StringBuffer().append(licensedTo).append(sn).toString();
	}

	/**
		Gets the serial number used by this copy of iPAS.
		@return The serial number.
	*/
	public String getSN()
	{
		return settings.getLine("Licensing", "SN", "");
	}
	
	/**
		Sets the serial number and calculates and saves the license key.<br><br>
		@param sn A string containing the new serial number.
	*/
	public void setSN(String sn)
	{
		settings.setLine("Licensing", "SN", sn);
		setLicenseValid();
	}
	
	/**
		Gets the product code used by this copy of iPAS.
		@return The product code number.
	*/
	public String getProdCode()
	{
		return settings.getLine("Licensing", "SNPrefix", "");
	}

	/**
		Gets the VAR code used by this copy of iPAS.
		@return The VAR code.
	*/
	public String getVAR()
	{
		return settings.getLine("Licensing", "VAR", "");
	}

	/**
		Gets the complete serial number including product code, VAR code and serial number.
		@return product code + "-" + VAR + "-" + SN
	*/
	public String getSerialNumber()
	{
		String var = getVAR();
		if (var.length() > 0)
		{
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(var);
			stringBuffer.append('-');
			var = stringBuffer.toString();
		}
		// Example: product code "P", VAR "V", and SN "S" give "P-V-S". With no VAR, the result is
		// "P-S". With no product code, the string starts with '-'.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(getProdCode());
		stringBuffer.append('-');
		stringBuffer.append(var);
		stringBuffer.append(settings.getLine("Licensing", "SN", ""));
		String sn = stringBuffer.toString();
		return sn;
	}

	/**
		Checks to see if the 3D Tools expiration date lies in the future or if the 3D Tools activation bridge is valid.
		Always false if the PPT installer CD was found missing.
		@return True if either one is true.
	*/
	public boolean are3DToolsActivated()
	{
		if (pptInstallerMissing)
			return false;
		else if (is3DBridgeToValid3D())
			return true;
		else
			return get3DToolsExpiration() > System.currentTimeMillis();
	}

	/**
		Gets the date the 3D Tools will expire.
		@return The date as a long in mSec.
	*/
	public long get3DToolsExpiration()
	{
		return settings.getLongLine("Licensing", "3DDDate", 0L);
	}
	
	/**
		Gets the 3D tools expiration date.
		@param dateFormat The DateFormat style used to format the date.
		@return The formatted date, or "forever" if the 3D bridge is valid.
	*/
	public String get3DToolsExpirationDate(int dateFormat)
	{
		if (is3DBridgeToValid3D())
			return "forever";
		// With no recorded expiry this formats time 0 rather than returning an empty string.
		DateFormat dateFormatter = DateFormat.getDateInstance(dateFormat);
		return dateFormatter.format(new Date(get3DToolsExpiration()));
	}
	
	/**
		Sets the 3D Tools expiration date offset from current date.
	*/
	public void set3DToolsExpiration(int advanceDays)
	{
		// For example, 30 days moves the expiry 30 × MILLIS_PER_DAY ahead of now, and the key is
		// re-signed.
		long totalDaysInMSec = Constants.MILLIS_PER_DAY * advanceDays;
		set3DToolsExpiration(System.currentTimeMillis() + totalDaysInMSec);
	}
	
	/**
		Sets the 3D Tools expiration date.
	*/
	public void set3DToolsExpiration(long expiration)
	{
		settings.setLongLine("Licensing", "3DDDate", expiration);
		setLicenseValid();
	}
	
	/**
		Checks to see if the bridge to the 3D tools will lead to an activated set of tools.
	*/
	public boolean is3DBridgeToValid3D()
	{
		// With no 3D bridge line, only the 3DDDate line can activate the tools.
		String bridge = settings.getLine("Bridges", "3D", null);
		if (bridge == null)
			return false;

		IniFile settings3d = new IniFile(new StringBuffer().append(bridge).append("/lib/settings.txt").toString());

		return KeyCode3D.isKeyValid(settings3d);
	}

	/**
		Determines the operating mode from the product code.
		@return The operating mode, or -1 if the product code is not recognized.
	*/
	public int getOperatingMode()
	{
		// The lists are checked in order, so a code present in more than one resolves to the first
		// match.
		if (Constants.TEACHER_PROD_CODES.indexOf(getProdCode()) != -1)
			return Settings.STANDARD_OPERATING_MODE;
		else if (Constants.STUDENT_PROD_CODE.indexOf(getProdCode()) != -1)
			return Settings.VIEWER_OPERATING_MODE;
		else if (Constants.PPT_PROD_CODE.indexOf(getProdCode()) != -1)
			return Settings.PPT_OPERATING_MODE;
		else
			return -1;
	}
	
	/**
		Gets the encryption mode number of the settings' <I>Licensing/Encryptor</I> line.
		@return The encryption mode.
	*/
	public int getEncryptorMode()
	{
		return settings.getIntLine("Licensing", "Encryptor", 0);
	}
}
