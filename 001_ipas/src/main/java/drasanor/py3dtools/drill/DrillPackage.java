package drasanor.py3dtools.drill;

import java.io.File;

import drasanor.toolkit.FileUtils;
import drasanor.toolkit.Zipper;

/**
 * A drill package (.3dz): a zip of one drill file (.3dj) and the files it uses, such as its music.
 * Making one unpacks it into its own folder under the temp folder.
 */
public class DrillPackage {
	private String full3DZFileName;
	private String contentsDirPath;
	private String[] contentsFileNames;
	private String file3DJName = null;

	public DrillPackage(String full3DZFileName, String pathToTempDir) throws Exception {
		this.full3DZFileName = full3DZFileName;
		// The folder takes this object's hash code, so two packages of the same file usually
		// unpack apart. pathToTempDir must end with a separator, since it is joined without one.
		contentsDirPath = pathToTempDir + FileUtils.extractFileName(full3DZFileName) + "."
			+ Integer.toHexString(hashCode()) + Drill.PACKAGE_TEMPDIR_SUFFIX;
		new File(contentsDirPath).mkdirs();
		contentsFileNames = new Zipper().unzip(full3DZFileName, contentsDirPath);

		// If several drill files are present, the last one listed is used.
		for (int i = 0; i < contentsFileNames.length; i++)
			if (FileUtils.hasSuffix(contentsFileNames[i], Drill.DRILL_FILE_SUFFIX))
				file3DJName = contentsFileNames[i];
		if (file3DJName == null)
			throw new Exception("The 3D drill package holds no drill file: " + full3DZFileName);
	}

	public static boolean is3DZFile(String fileName) {
		return FileUtils.hasSuffix(fileName, Drill.DRILL_PACKAGE_FILE_SUFFIX);
	}

	public boolean does3DZFileNameEqual(String fileName) {
		// Only the file names are compared, ignoring folders and case.
		return FileUtils.extractFileName(full3DZFileName).equalsIgnoreCase(FileUtils.extractFileName(fileName));
	}

	public String get3DJFileName() {
		return file3DJName;
	}

	public String get3DJFullFileName() {
		return contentsDirPath + File.separator + file3DJName;
	}

	public String[] getContentsFileNames() {
		return contentsFileNames;
	}

	public String[] getContentsFullFileNames() {
		String[] fullFileNames = new String[contentsFileNames.length];
		for (int i = 0; i < fullFileNames.length; i++)
			fullFileNames[i] = contentsDirPath + File.separator + contentsFileNames[i];
		return fullFileNames;
	}

	// Removes the unpacked folder; the package file itself stays.
	public void delete() {
		FileUtils.deleteDir(contentsDirPath);
	}
}
