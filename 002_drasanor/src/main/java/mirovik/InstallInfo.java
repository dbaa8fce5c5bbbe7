/*
 * Describes one existing application install found at a directory path, and decides whether that
 * install qualifies for the update. Each instance reads its settings file and version file once in
 * the constructor. The static helpers, however, read the version INI file again on every call,
 * through pathToVersionFile. verifyInstall and getInvalidInstallText apply the same kinds of
 * checks: one returns a yes/no answer, the other the first reason an install fails, or null. Paths
 * are joined by plain string concatenation, so a directory path must end with a separator.
 */
package mirovik;

import py3d.settings.Settings;

import drasanor.py3dtools.utils.KeyCode3D;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;

public class InstallInfo {
  private String appPath;
  private String version;
  private Settings settings;
  private UpdaterSettings updaterSettings;

  public InstallInfo(String path, UpdaterSettings updaterSettings) {
    this.appPath = path;
    this.updaterSettings = updaterSettings;
    // The path is joined directly to "lib/settings.txt", so it must end with a separator.
    this.settings = new Settings(path + "lib/settings.txt");
    // Must come after appPath and updaterSettings are assigned, since readVersion reads both
    // through getPath() and pathToVersionFile.
    this.version = readVersion(path);
  }

  public String getDescriptionText() {
    StringBuffer strBuf = new StringBuffer();
    strBuf.append("Location: " + this.getPath() + "\n\n");
    strBuf.append("Version: " + this.version + "\n\n");
    strBuf.append(settings.getLicensedTo() + "\n\n");
    strBuf.append("Serial Number: " + settings.getSerialNumber());
    return strBuf.toString();
  }

  public boolean samePathAs(InstallInfo info) {
    return this.appPath.equalsIgnoreCase(info.appPath);
  }

  public String toString() {
    return this.getPath() + "  (v." + this.version + ")";
  }

  public String getPath() {
    return appPath;
  }

  /**
   * Reads the AppVer line from the Version section. A BetaBuild value other than "0" adds a
   * suffix; for example, AppVer "5.1" with BetaBuild "3" gives "5.1  Beta Build #3".
   */
  private String readVersion(String path) {
    IniFile iniFile = new IniFile(InstallInfo.pathToVersionFile(getPath(), updaterSettings));
    String ver = iniFile.getLine("Version", "AppVer", null);
    String beta = iniFile.getLine("Version", "BetaBuild", "0");

    if (!beta.equalsIgnoreCase("0"))
      ver += "  Beta Build #" + beta;
    return ver;
  }

  public static String pathToVersionFile(String appDirectoryPath, UpdaterSettings updaterSettings) {
    return appDirectoryPath + updaterSettings.VERSION_TAG_FILE;
  }


  /**
   * Returns null when the AppPaddedVer entry is absent. Callers treat that null as a directory
   * that is not an install.
   */
  private static String readPaddedVersion(String appDirectoryPath, UpdaterSettings updaterSettings) {
    IniFile iniFile = new IniFile(InstallInfo.pathToVersionFile(appDirectoryPath, updaterSettings));
    return iniFile.getLine("Version", "AppPaddedVer", null);
  }

  public String get3DVersion() {
    return readPaddedVersion(appPath, updaterSettings);
  }
  
  public static boolean is3DDirectory(String appDirectoryPath, UpdaterSettings updaterSettings){
	  return readPaddedVersion(appDirectoryPath, updaterSettings) != null;
  }

  /**
   * A missing version fails. Otherwise the version must lie between the minimum and maximum, both
   * inclusive, compared as case-insensitive strings.
   */
  private static boolean isQualifyingVersion(String appDirectoryPath, UpdaterSettings updaterSettings) {
    String ver = readPaddedVersion(appDirectoryPath, updaterSettings);
    if (ver == null)
      return false;
    if (ver.compareToIgnoreCase(updaterSettings.MINIMUM_QUALITYING_VERSION) < 0)
      return false;
    if (ver.compareToIgnoreCase(updaterSettings.MAXIMUM_QUALITYING_VERSION) > 0)
      return false;
    return true;
  }

  /**
   * Uses the settings file's own copy of AppPaddedVer, not the version INI file. A missing entry
   * becomes "", which sorts before any non-empty minimum.
   */
  private static boolean isSettingsVersionQualifying(Settings settings, UpdaterSettings updaterSettings) {
    // settings are already read, pull out the 3d version
    String ver = settings.getLine("Version", "AppPaddedVer", "");
    if (ver.compareToIgnoreCase(updaterSettings.MINIMUM_QUALITYING_VERSION) < 0)
      return false;
    if (ver.compareToIgnoreCase(updaterSettings.MAXIMUM_QUALITYING_VERSION) > 0)
      return false;
    return true;
  }

  public boolean verifyInstall(String sn) {
    return InstallInfo.verifyInstall(appPath, sn, updaterSettings);
  }

  public String getInvalidInstallText(String sn) {
    return InstallInfo.getInvalidInstallText(appPath, sn, updaterSettings);
  }

  /**
   * The version range check always applies. The PY3D block adds the key, install date, version
   * integrity, serial number and restriction checks, and the IPAS block only checks the settings
   * file under lib/settings. Each block runs only when isAppSettings reports its type.
   */
  public static boolean verifyInstall(String appDirectoryPath, String sn, UpdaterSettings updaterSettings) {
    if (!isQualifyingVersion(appDirectoryPath, updaterSettings)) {
      return false;
    }
    if(updaterSettings.isAppSettings(UpdaterSettings.PY3D)){
	    Settings prevInstallSettings = new Settings(appDirectoryPath + "lib/settings.txt");
	    if (!KeyCode3D.isKeyValid(prevInstallSettings)) {
	      return false;
	    }
	    if (!prevInstallSettings.isInstallDateSet()) {
	      return false;
	    }
	    // check secured version info
	    if (!KeyCode3D.isVersionValid(prevInstallSettings)) {
	      return false;
	    }
	    if (!isSettingsVersionQualifying(prevInstallSettings, updaterSettings)) {
	      return false;
	    }
	    
	    // A null or empty sn skips the serial number match; otherwise the stored Licensing SN must
	    // equal it, ignoring case.
	    if (sn != null && sn.length() > 0
	        && !prevInstallSettings.getLine("Licensing", "SN", "").equalsIgnoreCase(sn)) {
	      return false;
	    }
	
	    if (prevInstallSettings.isRestrictionSet(Settings.PRINT_RESTRICTION))
	      return false;
	    if (prevInstallSettings.isRestrictionSet(Settings.COUNT_RESTRICTION))
	      return false;
	    if (prevInstallSettings.isRestrictionSet(Settings.PERFORMER_RESTRICTION))
	      return false;
	    if (prevInstallSettings.isRestrictionSet(Settings.SAVE_RESTRICTION))
	      return false;
    }
    if(updaterSettings.isAppSettings(UpdaterSettings.IPAS)){
    	if( ! FileUtils.isValid(appDirectoryPath + "lib/settings/settings.txt"))
    		return false;
    }
    return true;
  }

  /**
   * Checks in order and returns the message for the first failure, or null when all pass. Unlike
   * verifyInstall, it always runs the settings-file checks, whatever the app settings type. It
   * also checks the settings version before the install date.
   */
  public static String getInvalidInstallText(String appDirectoryPath, String sn, UpdaterSettings updaterSettings) {
    // application version.
    if (!isQualifyingVersion(appDirectoryPath, updaterSettings)) {
      return "The version is not between " + updaterSettings.MINIMUM_QUALITYING_VERSION + " and "
          + updaterSettings.MAXIMUM_QUALITYING_VERSION + ".";
    }

    // get from encrypted info
    Settings prevInstallSettings = new Settings(appDirectoryPath + "lib/settings.txt");
    if (!KeyCode3D.isKeyValid(prevInstallSettings)) {
      return "Secured information has been altered.";
    }

    // check secured version info
    if (!KeyCode3D.isVersionValid(prevInstallSettings)) {
      return "Secured information has been altered.";
    }

    // settings version
    if (!isSettingsVersionQualifying(prevInstallSettings, updaterSettings)) {
      return "The version is not between " + updaterSettings.MINIMUM_QUALITYING_VERSION + " and "
          + updaterSettings.MAXIMUM_QUALITYING_VERSION + ".";
    }
    
    if (!prevInstallSettings.isInstallDateSet())
      return "The installation has not been fully installed and activated.";

    if (sn != null && sn.length() > 0
        && !prevInstallSettings.getLine("Licensing", "SN", "").equalsIgnoreCase(sn)) {

      return "This update will only update SN #" + prevInstallSettings.getSerialNumber();
    }

    if (prevInstallSettings.isRestrictionSet(Settings.PRINT_RESTRICTION))
      return "The installation is a demo.";
    if (prevInstallSettings.isRestrictionSet(Settings.COUNT_RESTRICTION))
      return "The installation is a demo.";
    if (prevInstallSettings.isRestrictionSet(Settings.PERFORMER_RESTRICTION))
      return "The installation is a demo.";
    if (prevInstallSettings.isRestrictionSet(Settings.SAVE_RESTRICTION))
      return "The installation is a demo.";

    return null;
  }

}
