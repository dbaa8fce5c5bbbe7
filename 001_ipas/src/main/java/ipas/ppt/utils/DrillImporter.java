/*
 * Copies a drill, drill package or production file into a "+"-prefixed directory under the
 * simulator lessons folder. get picks the import routine from the file's suffix and stores the
 * directory name in a field that all three routines read, so they only work when called through
 * get. On any exception get returns false, shows the message on the optional progress label and
 * deletes the lesson directory if this call created it.
 */
package ipas.ppt.utils;

import ipas.Constants;

import java.io.File;

import javax.swing.JLabel;

import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.DrillPackage;
import drasanor.py3dtools.drill.Production;
import drasanor.toolkit.FileUtils;


public class DrillImporter
{
  /**
   * Optional label for the failure message and for production unpacking; it stays null with the
   * no-argument constructor.
   */
  JLabel lblProgress = null;
  String lessonDirName;
  
	public DrillImporter()
	{

	} 
  
	public DrillImporter(JLabel lblProgress)
	{
    this.lblProgress = lblProgress;
	} 

	private void importDrillFile(String full3DJPath) throws Exception
	{
    Drill drill = new Drill();
    // Parsing comes first, so an unreadable drill throws before any lesson directory is created.
    drill.readData(full3DJPath);
    
    String destPath = Constants.SIMULATOR_LESSONS_PATH + lessonDirName + File.separator;
    
    (new File(destPath)).mkdirs();
    
    // The drill is stored under the fixed name drill.3dj, next to a copy of the viewer script.
    FileUtils.copyFile(full3DJPath, destPath + "drill.3dj");
    FileUtils.copyFile(Constants.SIMULATOR_VIEWER_SCRIPT_PATH, destPath + "viewer.scp");
      
	} 

	private void importDrillPackage(String full3DZPath) throws Exception
	{
    DrillPackage pkg = new DrillPackage(full3DZPath, Constants.TEMP_FOLDER_PATH);
    
    String full3DJPath = pkg.get3DJFullFileName();
    Drill drill = new Drill();
    drill.readData(pkg.get3DJFullFileName());
    
    String destPath = Constants.SIMULATOR_LESSONS_PATH + lessonDirName + File.separator;
    
    (new File(destPath)).mkdirs();
    FileUtils.copyFile(full3DJPath, destPath + "drill.3dj");
    FileUtils.copyFile(Constants.SIMULATOR_VIEWER_SCRIPT_PATH, destPath + "viewer.scp");
      
    String[] auxFullFileNames = pkg.getContentsFullFileNames();
    // Other package files are copied under their own names; a drill-suffix file is skipped because
    // it was already copied as drill.3dj.
    for (int i = 0; i < auxFullFileNames.length; i++)
      if (!FileUtils.hasSuffix(auxFullFileNames[i], Drill.DRILL_FILE_SUFFIX))
        FileUtils.copyFile(auxFullFileNames[i], destPath + 
                           FileUtils.extractFileName(auxFullFileNames[i]));
        
	} 

  
	private void importProduction(String full3DPPath) throws Exception
	{
    Production production = new Production(full3DPPath, Constants.TEMP_FOLDER_PATH);
    production.unpack(lblProgress, true);
    
    String destPath = Constants.SIMULATOR_LESSONS_PATH + lessonDirName + File.separator;
    (new File(destPath)).mkdirs();
    
   
		String sourcePath = production.getProductionDirPath();
	  String[] fileNames = FileUtils.getFileList(sourcePath);
    
    for (int i = 0; i < fileNames.length; i++)
    {
      // Top-level production files are copied except drill packages, whose contents go into
      // subfolders below.
      if (!FileUtils.hasSuffix(fileNames[i], Drill.DRILL_PACKAGE_FILE_SUFFIX))
       FileUtils.copyFile(sourcePath + fileNames[i], destPath + fileNames[i]);
    }

    
    DrillPackage[] packages = production.getOrderedDrillPackages();
    for (int i = 0; i < packages.length; i++)
    {
      String[] packageContentsPaths = packages[i].getContentsFullFileNames();
      String[] packageContentsNames = packages[i].getContentsFileNames();
      
      // Each package gets a subfolder named after its 3DJ file name and receives all of its
      // contents.
      String packageDestPath = destPath + packages[i].get3DJFileName() + File.separator;
      (new File(packageDestPath)).mkdirs();

      for (int j = 0; j < packageContentsPaths.length; j++)
        FileUtils.copyFile(packageContentsPaths[j], packageDestPath + packageContentsNames[j]);
    }

	}
  
  
	public boolean get(String fullFileName, String aLessonDirName)
	{
    // Adds the "+" prefix if missing, so "foo" and "+foo" both import into "+foo", the form the
    // file manager lists.
    if (!aLessonDirName.startsWith("+"))
      aLessonDirName = "+" + aLessonDirName;
    this.lessonDirName = aLessonDirName;
    File lessonDir = new File(Constants.SIMULATOR_LESSONS_PATH + lessonDirName);
    // Recorded before importing, so the failure path deletes only a directory this call created
    // and never one holding an earlier lesson.
    boolean lessonDirExisted = lessonDir.exists();
		try
		{
			// The suffix checks are separate ifs; a name matching none of them imports nothing and
			// still returns true.
			if (FileUtils.hasSuffix(fullFileName, Drill.DRILL_FILE_SUFFIX))
				importDrillFile(fullFileName);
			if (FileUtils.hasSuffix(fullFileName, Drill.DRILL_PACKAGE_FILE_SUFFIX))
				importDrillPackage(fullFileName);
			if (FileUtils.hasSuffix(fullFileName, Drill.PRODUCTION_FILE_SUFFIX))
				importProduction(fullFileName);
		} 
		catch (Exception ex)
		{
			// Any failure is reported and returns false; a lesson directory created by this import is removed.
			ex.printStackTrace();
			if (lblProgress != null)
				lblProgress.setText("Import failed: " + ex.getMessage());
			if (!lessonDirExisted)
				FileUtils.deleteDir(lessonDir.getPath());
			return (false);
		}
		return (true);
	}

  
	public boolean get(String pathToFile, String fileName, String lessonDirName)
	{
		// The parts are joined directly, so pathToFile must end with a separator: "in/" + "a.3dz"
		// gives "in/a.3dz".
		return (get(pathToFile + fileName, lessonDirName));
	}

}
