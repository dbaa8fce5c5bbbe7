package py3d.utils;

import java.io.File;

/**
 * Builds file-system paths for the program's resources. Every path except the two working-dir ones
 * and toSystemDir is relative, so it resolves against the process's current directory.
 */
public class FilePath {

	/**
	 * Falls back to "." when the "user.dir" property is unset.
	 */
	public static String toWorkingDir() {
		String userDir = System.getProperty("user.dir", ".");
		return userDir;
	}

	/**
	 * Joins with File.separator, so a fileName that starts with a separator produces a doubled
	 * separator.
	 */
	public static String toWorkingDir(String fileName) {
		String result = null;
		result = toWorkingDir() + File.separator + fileName;
		return result;
	}

	/**
	 * Returns the user's home directory, or "." when "user.home" is unset.
	 */
	public static String toSystemDir() {
		String userDir = System.getProperty("user.home", ".");
		return userDir;
	}

	/**
	 * Relative path with no trailing separator, for example "lib/settings.txt" on Unix.
	 */
	public static String toSettingsFile() {
		String result = "lib" + File.separator + "settings.txt";
		return result;
	}

	public static String toInitialSettingsFile() {
		String result = "lib" + File.separator + "init.txt";
		return result;
	}

	public static String toSettings(String fileName) {
		String result;
		result = "lib" + File.separator + fileName;
		return result;
	}

	/**
	 * Directory forms end in File.separator so that callers can append a bare file name.
	 */
	public static String toImages() {
		String result;
		result = "lib" + File.separator + "images" + File.separator;
		return result;
	}

	public static String toImages(String fileName) {
		String result;
		result = toImages() + fileName;
		return result;
	}

	public static String toFonts() {
		String result;
		result = "lib" + File.separator + "fonts" + File.separator;
		return result;
	}

	public static String toFonts(String fileName) {
		String result;
		result = toFonts() + fileName;
		return result;
	}

	public static String toProfiles() {
		String result;
		result = "Profiles" + File.separator;
		return result;
	}

	public static String toProfiles(String fileName) {
		String result;
		result = toProfiles() + fileName;
		return result;
	}

	public static String toProps() {
		String result;
		result = "Props" + File.separator;
		return result;
	}

	/**
	 * Builds the same prefix as toProps() inline, so changing one of them needs the same change in
	 * the other.
	 */
	public static String toProps(String fileName) {
		String result;
		result = "Props" + File.separator + fileName;
		return result;
	}

	public static String toDocs() {
		String result = "Docs" + File.separator;
		return result;
	}

	public static String toDocs(String fileName) {
		String result;
		result = toDocs() + fileName;
		return result;
	}

	public static String toLayouts() {
		String result;
		result = "Layouts" + File.separator;
		return result;
	}

	public static String toLayouts(String fileName) {
		String result;
		result = toLayouts() + fileName;
		return result;
	}

	public static String toDrills() {
		String result;
		result = "Drills" + File.separator;
		return result;
	}

	public static String toDrills(String fileName) {
		String result;
		result = toDrills() + fileName;
		return result;
	}

	public static String toTempDir(String fileName) {
		String result;
		result = toTempDir() + fileName;
		return result;
	}

	public static String toTempDir() {
		String result;
		result = "lib" + File.separator + "temp" + File.separator;
		return result;
	}

	public static String toFloorCovers(String fileName) {
		String result;
		result = toFloorCovers() + fileName;
		return result;
	}

	/**
	 * The directory name contains a space, so callers that build shell commands from this path
	 * must quote it.
	 */
	public static String toFloorCovers() {
		String result;
		result = "Floor Covers" + File.separator;
		return result;
	}

	public static String toAudio(String fileName) {
		String result;
		result = toAudio() + fileName;
		return result;
	}

	public static String toAudio() {
		String result;
		result = "Audio" + File.separator;
		return result;
	}

}
