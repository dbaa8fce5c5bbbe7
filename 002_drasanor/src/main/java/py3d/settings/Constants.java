package py3d.settings;

import java.awt.Color;
import java.awt.Font;

/**
 * <p>
 * Title: Drasanor 3D Java
 * </p>
 * 
 * <p>
 * Description:
 * <p>
 * Contains constant values used throughout the 3D Java package.
 * </p>
 * </p>
 */

public class Constants {

	/**
	 * Private so this holder of static values is never instantiated; all members are read through
	 * the class name.
	 */
	private Constants() {
	}

	// standard identifiers
	public static String APPLICATION_NAME = "Drasanor 3D Java Interactive";

	public static String VIEWER_APPLICATION_NAME = "Drasanor 3D Java Viewer";

	public static String DRILL_PLAYER_APPLICATION_NAME = "Drasanor 3D Drill Player";

	public static String DESIGNER_CD_APPLICTION_NAME = "Drasanor 3D Drill Designer Pack";

	
	public static String COPYRIGHT_NOTICE = "Copyright (c) 2000-2006 by Example Software.";

	public static String PATENT_NOTICE = "US Patent #5,613,093 & 5,903,743";

	public static String TOLL_FREE_NUMBER = "800-555-0100";

	// release numbering
	public static String APPLICATION_VERSION_DESCRIPTION = "4.0.5";
	
	/**
	 * Each part of APPLICATION_VERSION_DESCRIPTION is zero-padded to two digits, so 4.0.5 becomes
	 * 04.00.05. Keep it in step with that field and with the three numeric parts below when the
	 * release changes.
	 */
	public static String APPLICATION_PADDED_VERSION = "04.00.05";

	// version encoding for use in determining drill compatibility
	public static int APPLICATION_MAJOR_VERSION = 4;

	/**
	 * Together with the major and minor-minor parts this gives 4, 0, 5, matching
	 * APPLICATION_VERSION_DESCRIPTION. The three must be changed together, since they encode the
	 * version used for drill compatibility.
	 */
	public static int APPLICATION_MINOR_VERSION = 0;

	public static int APPLICATION_MINOR_MINOR_VERSION = 5;

	// beta build number
	public static int BETA_BUILD = 0;

	// Production ID's
	public static String VIEWER_PROD_CODE = "3DJV";

	/**
	 * Several codes are held in one comma-separated string, unlike the single-code fields around
	 * it. Add new codes with a comma and no spaces, keeping the existing format.
	 */
	public static String STANDARD_PROD_CODES = "3DJH,3DJM,3DJP,3DJ1";

	public static String DESIGNER_PROD_CODE = "3DJC";

	public static String DRILL_PLAYER_PROD_CODE = "3DJD";
	
	// general security test and debugging
	public static boolean OVERRIDE_SECURITY = false;
	
	/**
	 * Counted in days, like VIEWER_LIFE_DAYS below; MILLIS_PER_DAY converts either to
	 * milliseconds.
	 */
	public static int DEMO_LIFE_DAYS = 150;

	public static int VIEWER_LIFE_DAYS = 250;

	public static long QUIET_ONLINE_VALIDATE_JOB_ID = 999;

	////////////////////////////////////////////////////////
	/// EXTERNAL SYSTEM VALUES
	////////////////////////////////////////////////////////
	// directory where CD is mounted to Mac
	public static String CD_MAC_VOLUME_NAME = "/Volumes/Drasanor 3D Java/";

	// directory where lock file is located on MAC installation
	public static String CDKEY_MAC_VOLUME_NAME = "/Volumes/Drasanor 3D Java/";

	// identifier file on distribution CD to detect Viewer vs. Standard
	public static String CD_IDENTIFIER = "3DVersion.txt";

	// drill that is preloaded on the Viewer
	public static String AUTO_START_DRILL_FILE = "autoStart.3dj";

	// default grid layout file
	public static String DEFAULT_GRID_LAYOUT = "default.grd";

	// default floor cover jpg file
	public static String DEFAULT_FLOOR_COVER = "default.jpg";

	// special 3D drasanor fontnames
	public static String SPECIAL_3D_FONTNAME = "pyjava";

	public static String DRASANOR_3D_FONTNAME = "pyjava2";

	public static String SPECIAL_3D_VIEWER_FONTNAME = "pyview";

	public static String IPAS_LAUNCH_WIN = "iPAS.exe";

	public static String IPAS_LAUNCH_MAC = "iPAS.app/Contents/MacOS/iPAS";

	public static String LEADER_FILE_PATH = "lib/ipas/leaders.ini";
	
	public static String PRODUCTION_WIZARD_TEMPLATE = "lib/ipas/templates/template01.scp";
	
	public static String MASTER_CAST_LISTS_PATH = "lib/ipas/casts/";
	
	public static String UPDATE_FILES_PATH = "Updates/";

	public static String FLOORCOVER_PLUGIN = "Floor Covers";

	public static String SPIRAL_TOOL_PLUGIN = "Example Spiral Drawing Tool";

	public static String TRADITIONAL_TOOL_PLUGIN = "Traditional Tool Set";

	public static String STANDARD_INSTALLATION_SEED = "Installation Seed";

	public static String PLUGIN_3DJAVA = "3D Java Performer's Practice Tools";

	////////////////////////////////////////////////////////
	///// REMOTE ENTITIES
	////////////////////////////////////////////////////////
	// forces the application into demo mode
	public static boolean FORCE_DEMO_MODE = false;

	// remove from active demo mode after 30 days
	public static int ONLINE_AUTHORIZATION_DEADLINE = 30;

	/**
	 * Holds the same value as PERFORMER_RESTRICTION_LIMIT, but the two are separate fields and can
	 * be changed independently.
	 */
	public static int COUNT_RESTRICTION_LIMIT = 80;

	public static int PERFORMER_RESTRICTION_LIMIT = 80;

	/**
	 * A day count, on the same scale as the life-day values above.
	 */
	public static int DAYS_BEFORE_EXPIRATION_TO_WARN = 20;

	public static String DRASANOR_HOME_PAGE = "http://www.vendor.example";

	public static String DEMO_USER_WEB_PAGE = "http://www.vendor.example/3DJavaDemoUser.html";

	public static String DRASANOR_FAQ_PAGE = "http://www.vendor.example/Frames/faq.html";

	public static String DRASANOR_FEEDBACK_PAGE = "http://www.vendor.example/Frames/feedback.html";
	
	public static String PPT_FREE_INFO_PAGE = "http://www.vendor.example/3DPPT/PPTInformation.htm";	
	
	public static String REGISTRATION_PAGE = "http://www.vendor.example/register.html";

	public static String TECH_SUPPORT_ADDRESS = "mailto:support@vendor.example";

	public static String DRASANOR_3D_REG_ADDRESS = "registration@vendor.example";

	/**
	 * This size goes with SPECIAL_3D_FONTNAME, while the size below goes with DRASANOR_3D_FONTNAME.
	 */
	public static int SPECIAL_3D_FONTSIZE = 40;

	public static int DRASANOR_3D_FONTSIZE = 12;

	public static int COUNT_TRACK_INCREMENT = 8;

	public static int NEW_PERFORMER_SIZE = 7;

	public static Color NEW_PERFORMER_COLOR = Color.blue;

	public static int SECONDARY_SYMBOL_SIZE = 4;

	public static Color SECONDARY_SYMBOL_COLOR = Color.black;

	public static boolean PERSPECTIVE_SHOWING = true;

	public static boolean CHECK_MESSAGES = true;

	/**
	 * Declared short, so any value assigned here must fit the short range.
	 */
	public static short FIXED_TEMPO = 120;

	/**
	 * A string setting; "horz" is the value given here, so code reading it compares against that
	 * exact text.
	 */
	public static String TOOL_BAR_ORIENTATION = "horz";

	// grid interval to place new performer
	public static float INTERVAL = 2f;

	// interval to adjust count distances unless otherwise specified
	public static int STEP_OFF_INTERVAL = 2;

	// interval to adjust drop off points and heights
	public static int DROP_OFF_INTERVAL = 0;

	// symbol labeling font
	public static Font SYMBOL_FONT = new Font("SansSerif", Font.PLAIN, 12);

	// label rendering font
	public static Font LABEL_FONT = new Font("SansSerif", Font.PLAIN, 7);

	// general perspective background color
	public static Color PERSPECTIVE_BACKGROUND_COLOR = new Color(240, 240, 240);

	// drill backup control
	public static boolean DO_BACKUPS = true;

	// total backup files
	public static int TOTAL_BACKUPS_PER_FILE = 5;

	// drill backup location
	public static String BACKUP_PATH = "Drills/Backups/";

	// generally value of a day in milliseconds
	public static long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;

	// days before 2002, counted as 32 years of 365 days
	public static long DAYS_BEFORE_2002 = 11680;

}
