/*
 * Builds the paths of the application's files and folders as strings. Most are relative paths such
 * as lib, Profiles or Audio, joined with the platform's File.separator. Each folder method returns
 * a path ending in a separator, so its fileName overload simply appends the name. For example,
 * toImages("a.png") gives "lib/images/a.png" on Unix. Only the working-dir and system-dir methods
 * return paths based on system properties.
 */
package py3d.utils;

import java.io.File;

public class FilePath {

	public static String toWorkingDir() {
		// Falls back to "." when the user.dir property is absent.
		return System.getProperty("user.dir", ".");
	}

	public static String toWorkingDir(String fileName) {
		return toWorkingDir() + File.separator + fileName;
	}

	public static String toSystemDir() {
		// Reads the user.home property, with the same "." fallback.
		return System.getProperty("user.home", ".");
	}

	public static String toSettingsFile() {
		// Gives the same string as toSettings("settings.txt").
		return "lib" + File.separator + "settings.txt";
	}

	public static String toInitialSettingsFile() {
		return "lib" + File.separator + "init.txt";
	}

	public static String toSettings(String fileName) {
		return "lib" + File.separator + fileName;
	}

	public static String toImages() {
		return "lib" + File.separator + "images" + File.separator;
	}

	public static String toImages(String fileName) {
		return toImages() + fileName;
	}

	public static String toFonts() {
		return "lib" + File.separator + "fonts" + File.separator;
	}

	public static String toFonts(String fileName) {
		return toFonts() + fileName;
	}

	public static String toProfiles() {
		return "Profiles" + File.separator;
	}

	public static String toProfiles(String fileName) {
		return toProfiles() + fileName;
	}

	public static String toProps() {
		return "Props" + File.separator;
	}

	public static String toProps(String fileName) {
		// Builds the string directly instead of calling toProps(), but the result matches the
		// other fileName overloads.
		return "Props" + File.separator + fileName;
	}

	public static String toDocs() {
		return "Docs" + File.separator;
	}

	public static String toDocs(String fileName) {
		return toDocs() + fileName;
	}

	public static String toLayouts() {
		return "Layouts" + File.separator;
	}

	public static String toLayouts(String fileName) {
		return toLayouts() + fileName;
	}

	public static String toDrills() {
		return "Drills" + File.separator;
	}

	public static String toDrills(String fileName) {
		return toDrills() + fileName;
	}

	public static String toTempDir(String fileName) {
		return toTempDir() + fileName;
	}

	public static String toTempDir() {
		return "lib" + File.separator + "temp" + File.separator;
	}

	public static String toFloorCovers(String fileName) {
		return toFloorCovers() + fileName;
	}

	public static String toFloorCovers() {
		return "Floor Covers" + File.separator;
	}

	public static String toAudio(String fileName) {
		return toAudio() + fileName;
	}

	public static String toAudio() {
		return "Audio" + File.separator;
	}

}
