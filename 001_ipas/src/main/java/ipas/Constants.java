package ipas;

import java.awt.Color;
import java.awt.Font;

/**
 * Constants for use throughout the Ipas system
 */
public class Constants {
	/**************************
	 * General Application Constants
	 ************************/

	/** Copyright message for the application **/
	public static String COPYRIGHT = "Copyright(c) 2004-2007 by Example Software. All Rights Reserved.";

	/** human readable version message **/
	public static String APPLICATION_VERSION_DESCRIPTION = "2.2.2";

	/**
	 * Two digits per version part, so "2.2.2" becomes "02.02.02". Keep this in step with
	 * APPLICATION_VERSION_DESCRIPTION and the three numeric version fields.
	 */
	public static String APPLICATION_PADDED_VERSION = "02.02.02";

	/**
	 * The numeric parts 2, 2 and 2 must match the "2.2.2" description string above.
	 */
	public static int APPLICATION_MAJOR_VERSION = 2;

	public static int APPLICATION_MINOR_VERSION = 2;

	/**
	 * The leading zero makes this a Java octal literal. Its value is 2, and a value such as 08
	 * would not compile.
	 */
	public static int APPLICATION_MINOR_MINOR_VERSION = 02;

	/**
	 * Beta build number; 0 here alongside the release version numbers.
	 */
	public static int BETA_BUILD = 0;

	/** Suffix for temperament files - for filechooser dialogue **/
	public static String TEMPERAMENT_FILE_SUFFIX = ".tpt";

	/** Suffix for instrument files - for filechooser dialogue **/
	public static String INSTRUMENT_FILE_SUFFIX = ".ist";

	/** The file name for launching the application on Windows systems **/
	public static String APPLICATION_LAUNCH_WIN = "iPAS.exe";

	/** The file name for launching the application on Macintosh systems **/
	public static String APPLICATION_LAUNCH_MAC = "iPAS.app/Contents/MacOS/iPAS";

	/** The file name for launching the updater on Windows systems **/
	public static String UPDATER_LAUNCH_WIN = "updater.exe";

	/** The file name for launching the updater on Macintosh systems **/
	public static String UPDATER_LAUNCH_MAC = "updater.app/Contents/MacOS/updater";

	/** the path to the lib folder in iPAS **/
	public static String LIB_FOLDER_PATH = "lib/";

	/** The relative path to the iPAS fonts folder **/
	public static String FONTS_PATH = LIB_FOLDER_PATH + "fonts/";

	/** The relative path to the iPAS instruments folder **/
	public static String INSTRUMENTS_FILE_PATH = LIB_FOLDER_PATH
			+ "instruments/";

	/**
	 * The relative path to the primary iPAS settings file - the settings file
	 * that can be editied by the student
	 **/
	public static String APPLICATION_SETTINGS_PATH = LIB_FOLDER_PATH
			+ "settings/settings.txt";

	/**
	 * the relative path to the settings file with the most basic iPAS settings
	 **/
	public static String APPLICATION_INIT_PATH = LIB_FOLDER_PATH
			+ "settings/init.txt";

	/**
	 * the relative path to the settings file with the extra requirements for
	 * appending online gradebook information to the emails
	 **/
	public static String APPEND_ACCOUNT_INFO_PATH = LIB_FOLDER_PATH
			+ "settings/appendAccount.txt";

	/**
	 * the relative path to the settings file with extra setting for running the
	 * demo version
	 **/
	public static String DEMO_SETTINGS_PATH = LIB_FOLDER_PATH
			+ "settings/demo.settings.txt";

	/** the relative path to the Pitch Recognition default settings **/
	public static String PITCH_RECOG_PARAMETER_PATH = LIB_FOLDER_PATH
			+ "settings/pitchRecognition.txt";

	/**
	 * the relative path to the iPAS General MIDI table file mapping MIDI
	 * program change values to GM sound names
	 **/
	public static String GENERAL_MIDI_TABLE_PATH = LIB_FOLDER_PATH
			+ "settings/generalMidiTable.txt";

	/**
	 * the relative path to the iPAS notation symbol table file mapping classes
	 * to their associated symbols
	 **/
	public static String NOTATION_SYMBOL_TABLE_PATH = LIB_FOLDER_PATH
			+ "notation/symbolTable.txt";

	/** the relative path to the iPAS Settings and Initialization Folder **/
	public static String SETTINGS_DIR_PATH = LIB_FOLDER_PATH + "settings/";

	/**
	 * None of these fields is final, and each derived path is concatenated once when the class
	 * initializes. Reassigning LIB_FOLDER_PATH at runtime does not change IMAGES_PATH or any other
	 * path built from it.
	 */
	public static String IMAGES_PATH = LIB_FOLDER_PATH + "images/";

	public static String PLUGINS_PATH = LIB_FOLDER_PATH + "plugins/";

	public static String EFFECTS_PATH = LIB_FOLDER_PATH + "effects/";

	public static String NOTATION_PATH = LIB_FOLDER_PATH + "notation/";

	public static String FINGERINGS_PATH = LIB_FOLDER_PATH + "fingerings/";

	/**
	 * This resolves to "lib/effects/", the same folder as EFFECTS_PATH.
	 */
	public static String SOUNDMAP_PATH = LIB_FOLDER_PATH + "effects/";

	/**
	 * for opening files contained in the /ipas/archivedLessons folder
	 **/
	public static String LESSON_ARCHIVES_PATH = LIB_FOLDER_PATH
			+ "archivedLessons/";

	/** for opening license.htm in the /ipas/Docs folder **/
	public static String LICENSE_PATH = "File:Docs/License.htm";

	/**
	 * Sound bank file kept in the settings folder, giving "lib/settings/soundbank.gm".
	 */
	public static String SOUNDBANK_PATH = LIB_FOLDER_PATH + "settings/soundbank.gm";

	/**
	 * Lessons sit beside the lib folder, not inside it, so this path has no LIB_FOLDER_PATH
	 * prefix.
	 */
	public static String LESSON_PATH = "Lessons/";

	/** The relative path to the assessments folder **/
	public static String ASSESSMENTS_PATH = LIB_FOLDER_PATH + "assessments/";

	/** for opening and running the startup script **/
	public static String STARTUP_SCRIPT_PATH = LIB_FOLDER_PATH + "settings/startup.scp";

	/**
	 * Lab tag file in the settings folder, alongside TEACHER_TAG_PATH.
	 */
	public static String LAB_TAG_PATH = LIB_FOLDER_PATH + "settings/lab.tag";

	/** The relative path to the teacher tag file **/
	public static String TEACHER_TAG_PATH = LIB_FOLDER_PATH + "settings/teacher.tag";

	/**
	 * used to set the path to application skin directories
	 */
	public static String SKIN_PATH = LIB_FOLDER_PATH + "skins/";

	/**
	 * used to set the default application skin directory
	 */
	public static String DEFAULT_SKIN_PATH = SKIN_PATH + "default/";

	/** The relative path to the users file **/
	public static String USERS_FILE_PATH = LIB_FOLDER_PATH + "settings/users.txt";

	/** This is a FTP file used to check for updates **/
	public static String FTP_UPDATE_INFO_FILE_NAME = "ipasupdates.ini";

	/** the relative path to the information needed for identifying updates **/
	public static String FTP_PARAMETERS_FILE_PATH = LIB_FOLDER_PATH
			+ "settings/dat2.cmp";

	/** The relative path to the folder used to download update files. **/
	public static String UPDATER_TEMP_FOLDER_PATH = LIB_FOLDER_PATH
			+ "updater/";

	/** The relative path to the TEMP.MID file **/
	public static String TEMP_MIDI_FILE = LIB_FOLDER_PATH + "temp/temp.mid";

	/**
	 * Built on LESSON_PATH, not LIB_FOLDER_PATH, so it resolves to a subfolder of "Lessons/".
	 */
	public static String SIMULATOR_LESSONS_PATH = LESSON_PATH
			+ "Drasanor 3D Java Activities/";

	/**
	 * Script template under the 3d folder, giving "lib/3d/templates/viewer01.scp".
	 */
	public static String SIMULATOR_VIEWER_SCRIPT_PATH = LIB_FOLDER_PATH
			+ "3d/templates/viewer01.scp";

	/**
	 * the relative path to the file containing leader board data for the 3D Java
	 * view
	 **/
	public static String LEADERS_FILE_PATH = LIB_FOLDER_PATH + "3d/leaders.ini";

	/**
	 * Base folder for the 3D files. SIMULATOR_VIEWER_SCRIPT_PATH and LEADERS_FILE_PATH spell out
	 * the same "3d/" prefix on their own.
	 */
	public static String LIB_3D_PATH = LIB_FOLDER_PATH + "3d/";

	/** The relative path to the TEMP folder used for temporary files. **/
	public static String TEMP_FOLDER_PATH = LIB_FOLDER_PATH + "temp/";

	/** The relative path to the FTP parameters file. **/
	public static String FTP_PARAMETERS_PATH = LIB_FOLDER_PATH + "settings/ftp3.cmp";

	/** The relative path to the FTP parameters text file. **/
	public static String FTP_PARAMETERS_TEXT_PATH = LIB_FOLDER_PATH
			+ "settings/ftp3.txt";

	/**
	 * A file containing information about lessons available for download on the
	 * PPT CD
	 **/
	public static String PPT_ARCHIVED_LSNS_FILENAME = "EnhancedPPTLessons.01.ark";

	/***** End of Path Constants ****************************************************************/

	/** Default synchronization offset for performance recordings **/
	public static int DEFAULT_SYNC_OFFSET = -320;

	/**
	 * Used to calculate the date of the recording in case the recording engine
	 * fails
	 **/
	public static long MILLIS_PER_HOUR = 3600000L;

	/**
	 * Used to calculate the date of the recording in case the recording engine
	 * fails
	 **/
	public static long MILLIS_PER_DAY = MILLIS_PER_HOUR * 24L;

	/**
	 * Used to calculate the date of the recording in case the recording engine
	 * fails
	 **/
	public static long DAYS_BEFORE_2002 = 11680L;

	/**
	 * Number of beats in buffer for calculating the minimal string deviations in
	 * the tuner graph
	 **/
	public static int TUNER_GRAPH_SMOOTH_BUFFER = 11;

	/** Number of days to keep recent recordings **/
	public static int RECENT_RECORDINGS_EXPIRATION = 3;

	/** Number of pixels per beat for the recording visuals **/
	public static int PIXELS_PER_BEAT = 16;

	/** This is the color scheme for the entire performer viewer **/
	public static Color DEFAULT_COLOR_SCHEME = new Color(10, 80, 161);

	/**
	 * This is the default color scheme for the backgrounds of the cover-page
	 * images
	 **/
	public static Color DEFAULT_PAGE_BACKGROUND = new Color(172, 172, 172);

	/** This is the default font for cover page text **/
	public static Font DEFAULT_COVER_FONT = new Font("Dialog", Font.BOLD, 18);

	/**
	 * Maximum number of scrolling titles that will be shown on the scrolling
	 * titles panel
	 **/
	public static int MAXIMUM_SCOLLING_TITLES = 8;

	/** Maximum number of emails that can be sent between update checks. **/
	public static int TOTAL_EMAIL_COUNT_LIMIT = 8;

	/**
	 * Maximum amount of time that can elapse between email that can be sent
	 * between update checks.
	 **/
	public static long TOTAL_EMAIL_TIME_LIMIT = 4L;

	/**
	 * Number of days that may elapse between checks for updates.
	 **/
	public static int DAYS_BETWEEN_UPDATE_CHECK = 14;

	/**
	 * This is the email address to send reports and requests for registering the
	 * complete iPAS.
	 **/
	public static String PYGRAPHICS_REG_EMAIL = "registration@vendor.example";

	/**
	 * This is the email address to send reports and requests for registering the
	 * demo iPAS.
	 **/
	public static String PYGRAPHICS_DEMO_REG_EMAIL = "demo-registration@vendor.example";

	/** This is the vendor website domain. **/
	public static String HOME_WEB_SITE = "www.vendor.example";

	/** This is the iPAS information page. **/
	public static String IPAS_WEB_SITE = "www.vendor.example/ipas.html";

	/**
	 * This is used for the information button in the teacher edition
	 **/
	public static String IPAS_TEACHER_INFO_SITE = "www.vendor.example/iPAS/Teachersindex.htm";

	/**
	 * This is used for the hot info button in the 3dPPT edition
	 **/
	public static String IPAS_3DPPT_INFO_SITE = "http://www.vendor.example/3DPPT/EnhancementInformation.htm";

	/**
	 * Help page for marchpad operations in the 3dView dialogs
	 **/
	public static String SIMULATOR_MARCHPAD_HELP = "http://www.vendor.example/3DPPT/MarchPadHelp.htm";

	/**
	 * Help page for key pad operations in the 3dView dialogs
	 **/
	public static String SIMULATOR_KEYPAD_HELP = "http://www.vendor.example/3DPPT/KeyPadHelp.htm";

	/** All the applications in this set use the {Cr. Lf.} linefeed format **/
	public static String LINEFEED = "\r\n";

	/** iPAS Core Application Name **/
	public static String APPLICATION_NAME = "Vendor iPAS";

	/** Teacher Edition Name **/
	public static String TEACHER_APPLICATION_NAME = APPLICATION_NAME + " - Teacher Edition";

	/** Student Edition Name **/
	public static String STUDENT_APPLICATION_NAME = APPLICATION_NAME + " - Student Edition";

	/** Teacher Edition product codes **/
	public static String TEACHER_PROD_CODES = "IPAST";

	/** Student Edition product code **/
	public static String STUDENT_PROD_CODE = "IPASS";

	/** PPT Edition product code **/
	public static String PPT_PROD_CODE = "IPASP";

	/**
	 * used to override the security functions
	 */
	public static boolean OVERRIDE_SECURITY = false;

	/**
	 * Fixed seed string paired with the security settings above.
	 */
	public static String STANDARD_INSTALLATION_SEED = "iPas Installation Seed";

	/**
	 * creation date used by the security system
	 */
	public static int CREATE_A_DDATE = 0;

	/**
	 * Absolute Mac volume path with a trailing slash, so file names can be appended directly.
	 */
	public static String CD_MAC_VOLUME_NAME = "/Volumes/Drasanor PPT/";

	/**
	 * File name checked on the volume above.
	 */
	public static String CD_IDENTIFIER = "ppt.html";

	/** General constant family for identifying plugins **/
	public static String PLUGIN_3DJAVA = "3D Java Performer's Practice Tools";

	/** General constant family for identifying plugins **/
	public static String PLUGIN_SMICT = "SMICT";

}
