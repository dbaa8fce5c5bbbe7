/*
 * Loads the updater's configuration from an INI file into public fields, reading each setting once
 * with getLine, getBoolLine or getIntLine and falling back to a built-in default. Text settings
 * turn '|' into line breaks and path settings turn '|' into '/', so "a|b" becomes two lines of
 * text or the path "a/b". SEARCH_FIRST_PATH is taken from the Mac or the Windows key once, at
 * construction, while getRelaunchApp chooses between the two stored relaunch paths on every call.
 * The Application setting selects one of two profiles, which callers test through isAppSettings.
 */
package mirovik;

import drasanor.toolkit.IniFile;
import drasanor.toolkit.Utils;

public class UpdaterSettings extends IniFile {
    /**
     * Profile identifiers compared by isAppSettings; PY3D is the default profile.
     */
    public static int PY3D = 0;
    public static int IPAS = 1;
    public String HEADER;
    public String APPLICATION_NAME;
    public String INTRO_MESSAGE;
    public String ACT_CODE_MESSAGE;
    public String ACT_CODE_LABEL;
    public String UPDATER_LOGO;
    public boolean USE_ACTIVATION_CODE;
    public String ACTIVATION_CODE_MIN_VER;
    public String ACTIVATION_CODE_MAX_VER;
    /**
     * Holds PY3D or IPAS and can only be read through isAppSettings.
     */
    private int appSettings;
    public String INSTALL_CODE_SEED;
    public String APPLICATION_JAR_PATH;
    public String SEARCH_FIRST_PATH;
    public String UPDATER_FILES_WILDCARD;
    public String MINIMUM_QUALITYING_VERSION;
    public String MAXIMUM_QUALITYING_VERSION;
    public String VERSION_TAG_FILE;
    public int DECODER_VER;
    public String PROD_CODE;
    public boolean INSTALL_JRE;
    public String SOURCE_DIRECTORY;
    public String RELAUNCH_APP_MAC;
    public String RELAUNCH_APP_WIN;

    public UpdaterSettings(String path) {
        super(path);
        // Starting values only: the INI reads below overwrite all of them except appSettings,
        // which keeps PY3D unless Application reads as IPAS.
        this.appSettings = PY3D;
        this.DECODER_VER = 0;
        this.PROD_CODE = "";
        this.INSTALL_JRE = true;
        this.SOURCE_DIRECTORY = null;
        this.HEADER = this.getLine("Descriptions", "Header", "header").replace('|', '\n');
        this.INTRO_MESSAGE = this.getLine("Descriptions", "Intro", "intro").replace('|', '\n');
        this.ACT_CODE_MESSAGE = this.getLine("Descriptions", "ActCodeInfo", "act code info").replace('|', '\n');
        this.ACT_CODE_LABEL = this.getLine("Descriptions", "ActCodeLabel", "Enter your activation code:").replace('|', '\n');
        this.APPLICATION_NAME = this.getLine("Descriptions", "ApplicationName", "applicationName");
        this.UPDATER_LOGO = this.getLine("Descriptions", "UpdaterLogo", "lib/images/logo.gif").replace('|', '/');
        this.APPLICATION_JAR_PATH = this.getLine("Paths", "ApplicationJar", "applicationJar").replace('|', '/');
        if (Utils.isMacintosh()) {
            this.SEARCH_FIRST_PATH = this.getLine("Paths", "SearchFirstMac", "").replace('|', '/');
        } else {
            this.SEARCH_FIRST_PATH = this.getLine("Paths", "SearchFirstWin", "").replace('|', '/');
        }

        // Application is read twice, each time with the default "PY3D". Matching ignores case, so
        // "ipas" selects IPAS, while any other value such as "ABC" leaves PY3D in place.
        if (this.getLine("Settings", "Application", "PY3D").equalsIgnoreCase("PY3D")) {
            this.appSettings = PY3D;
        }

        if (this.getLine("Settings", "Application", "PY3D").equalsIgnoreCase("IPAS")) {
            this.appSettings = IPAS;
        }

        this.USE_ACTIVATION_CODE = this.getBoolLine("Settings", "ActCode", true);
        // Version bounds stay as strings; the defaults "00.00.00" and "99.99.99" use a two-digit
        // dotted form.
        this.ACTIVATION_CODE_MIN_VER = this.getLine("Settings", "ActCodeMin", "00.00.00");
        this.ACTIVATION_CODE_MAX_VER = this.getLine("Settings", "ActCodeMax", "99.99.99");
        this.INSTALL_CODE_SEED = this.getLine("Settings", "Seed", "seed");
        this.UPDATER_FILES_WILDCARD = this.getLine("Settings", "UpdaterFilesWildcard", "UpdaterFilesWildcard");
        this.MINIMUM_QUALITYING_VERSION = this.getLine("Settings", "MinVer", "minVer");
        this.MAXIMUM_QUALITYING_VERSION = this.getLine("Settings", "MaxVer", "maxVer");
        this.VERSION_TAG_FILE = this.getLine("Settings", "SearchTagFile", "searchTagFile");
        this.DECODER_VER = this.getIntLine("Settings", "Decoder", 0);
        this.PROD_CODE = this.getLine("Settings", "ProdCode", "");
        this.INSTALL_JRE = this.getBoolLine("Settings", "UpdateJRE", true);
        // A missing key leaves null, which UpdatePanel treats as copying from the working
        // directory itself; unlike the other path strings, no '|' replacement is applied.
        this.SOURCE_DIRECTORY = this.getLine("Settings", "SourceDir", null);
        this.RELAUNCH_APP_MAC = this.getLine("Relaunch", "Mac", "").replace('|', '/');
        this.RELAUNCH_APP_WIN = this.getLine("Relaunch", "Win", "").replace('|', '/');
    }

    /**
     * Both platform paths were read at construction, each defaulting to "", and the running
     * platform decides which one is returned.
     */
    public String getRelaunchApp() {
        return Utils.isMacintosh() ? this.RELAUNCH_APP_MAC : this.RELAUNCH_APP_WIN;
    }

    /**
     * True only when the current platform's path is non-empty; e.g. with Mac set but Win absent,
     * the result on Windows is false.
     */
    public boolean isRelaunchPathSet() {
        return this.getRelaunchApp().length() > 0;
    }

    public boolean isAppSettings(int settingsApp) {
        return this.appSettings == settingsApp;
    }
}
