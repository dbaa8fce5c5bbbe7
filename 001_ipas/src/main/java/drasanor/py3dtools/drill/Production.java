/*
 * Manages a production stored as one zip file. It unpacks the zip into a private working
 * directory, reads and writes production.ini there through the IniFile base, and repacks the
 * directory on save. Drill packages listed under Wizard/3DZDrillFiles are opened as DrillPackage
 * objects held in drillPackages, whose order must match that list for the index-based lookups.
 * pack saves the settings, rebuilds the master cast list from each drill, zips the contents
 * directory to a temporary file and moves it over the production file. Paths built from listed
 * names are checked to stay inside the contents directory.
 */
package drasanor.py3dtools.drill;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JLabel;

import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;
import drasanor.toolkit.Zipper;

public class Production extends IniFile
{
   public static int MAJOR_VERSION = 1;
   public static int MINOR_VERSION = 0;
   public static String PRODUCTION_INI_FILE = "production.ini";
   public static String MASTER_CAST_LIST_INI_FILE = "masterCastList.ini";
   
   private         String               productionFileName = null;
   
   /**
    * Working directory for this instance, ending in a separator; the unzipped files go in its
    * contents subdirectory, held in productionDirPath.
    */
   private         String               workingDirPath;
   private         String               productionDirPath;
   
   /**
    * Set once unpack succeeds, so later calls do nothing.
    */
   private         boolean              unpacked = false;
   /**
    * Loaded drill packages. unpack with loadDrillPackages false sets this to null, so methods that
    * walk it need unpackDrillPackages first.
    */
   private         Vector               drillPackages = new Vector();
   
   public Production()
   {
   }

   /**
    * Takes the title from the file name without its directory or suffix; the Temp section is
    * cleared before the paths are set.
    */
   public Production(String fullProductionFileName, String pathToTempDir)
   {
      removeSection("Temp");
      productionFileName = fullProductionFileName;
      setTitle(FileUtils.removeSuffix(FileUtils.extractFileName(fullProductionFileName)));
      initPaths(pathToTempDir);
   }
   
   /**
    * Stamps a new StartingScriptID from the current time; no title is set.
    */
   public static Production createEmptyProduction(String fullProductionFileName, String pathToTempDir)
   {
      Production production = new Production();
      production.setLongLine("Wizard", "StartingScriptID", System.currentTimeMillis());
      production.initPaths(pathToTempDir);
      production.productionFileName = fullProductionFileName;
      return(production);
   }
   
   /**
    * The temp path is joined without adding a separator, so it must end with one. Example: temp
    * dir /tmp/ and hash code 1a2b give /tmp/production.1a2b/ and an ini URL of
    * /tmp/production.1a2b/contents/production.ini.
    */
   private void initPaths(String pathToTempDir)
   {
      workingDirPath = new StringBuffer().append(pathToTempDir).append("production.").append(Integer.toHexString(this.hashCode())).append(File.separator).toString();
      productionDirPath = new StringBuffer().append(workingDirPath).append("contents").append(File.separator).toString();
      setURL(new StringBuffer().append(productionDirPath).append(PRODUCTION_INI_FILE).toString());
   }

   /**
    * Returns an unused id when no entry matches, so each new file is written under its own key.
    */
   private String findFileIdInMasterCastList(IniFile masterCastList, String fileName)
   {
      // Matching ignores case. A new id starts at the number of existing ids and steps past any
      // occupied key: ids 0, 1 and 3 give a first try of 3, which is taken, so 4 is returned.
      String [] ids = masterCastList.getSectionList("Files");
      for (int i=0; i<ids.length; i++)
      {
         if (masterCastList.getLine("Files", ids[i], "").equalsIgnoreCase(fileName))
            return(ids[i]);
      }
      int next = ids.length;
      while (!masterCastList.getLine("Files", String.valueOf(next), "").equals("")) next++;
      return(String.valueOf(next));
   }
   
   /**
    * Each drill's 3DJ file is found by index through drillPackages, so the packages must be loaded
    * in the order of the 3DZ list. For every drill, it records the file name and title under the
    * drill's id. Each named cast member is stored, keyed by performer ID, in a section named with
    * a colon followed by the id.
    */
   private void updateMasterCastList() throws IOException
   {
      IniFile masterCastList = getMasterCastList();
      // clear the per-drill name sections of the master cast list
      String[] sections = masterCastList.getListOfSections();
      for (int i=0; i<sections.length; i++) 
         if (sections[i].startsWith(":")) masterCastList.removeSection(sections[i]);

      for (int i=0, total = get3DZFileCount(); i<total; i++)
      {
         String file3DJFullName = get3DJFilePath(i);
         String file3DJName = FileUtils.extractFileName(file3DJFullName);
               
         Drill drill = new Drill();
         drill.readData(file3DJFullName);
         
         String id = findFileIdInMasterCastList(masterCastList, file3DJName);
         masterCastList.setLine("Files", id, file3DJName);
         masterCastList.setLine("Titles", id, drill.getDrillTitle());
         CastList castList = drill.getCastList();
         
         for (int j=0; j<castList.size(); j++)
         {
            CastMember member = castList.castMemberAt(j);
            if (member.hasName()) masterCastList.setLine(new StringBuffer().append(":").append(id).toString(), new StringBuffer().append(member.getPerformerID()).append("").toString(), member.getName());
         }
      }
      masterCastList.save();
   }
   
   private DrillPackage drillPackageAt(int index)
   {
      return((DrillPackage)drillPackages.elementAt(index));
   }

   /**
    * Writes the current version numbers so that unpack can compare them later.
    */
   public void save() throws IOException
   {
      setIntLine("Wizard", "MajorVersion", MAJOR_VERSION);
      setIntLine("Wizard", "MinorVersion", MINOR_VERSION);
      super.save();
   }

   /**
    * Errors from unzipping, loading or opening packages are rethrown with a user-facing prefix.
    * The version check runs after unpacked is set and outside the try, so a newer major version
    * throws while the production stays loaded.
    */
   public void unpack(JLabel progressLabel, boolean loadDrillPackages) throws Exception
   {
      if (unpacked) return;
      try
      {
         new File(workingDirPath).mkdirs();
         new Zipper().unzip(productionFileName, productionDirPath);
         load(new StringBuffer().append(productionDirPath).append(PRODUCTION_INI_FILE).toString());
         removeSection("Temp");
         if (loadDrillPackages)
            unpackDrillPackages(progressLabel);
         else
            drillPackages = null;
         unpacked = true;
      }
      catch (Exception e)
      {
         throw new Exception(new StringBuffer().append("Unable to open 3D Production File. \n").append(e.getMessage()).toString());
      }
      if (getIntLine("Wizard", "MajorVersion", 0) > MAJOR_VERSION) throw new Exception("This production has been created on a more current version \nof 3D.  Some features in the production may be lost.");
   }
   
   /**
    * Turns a drill file name into its package name, so either suffix finds the same package;
    * returns null when none matches.
    */
   public DrillPackage getUnpackedDrillPackageFor(String fileName3D)
   {
      if (FileUtils.hasSuffix(fileName3D, Drill.DRILL_FILE_SUFFIX)) fileName3D = FileUtils.replaceSuffix(fileName3D, Drill.DRILL_PACKAGE_FILE_SUFFIX);
      for (int i=0; i<drillPackages.size(); i++)
      {
         if (drillPackageAt(i).does3DZFileNameEqual(fileName3D)) return(drillPackageAt(i));
      }
      return(null);
   }
   
   /**
    * Creates a fresh DrillPackage for every listed file and replaces drillPackages with them;
    * earlier packages are not deleted here.
    */
   public DrillPackage[] unpackDrillPackages(JLabel progressLabel) throws Exception
   {
      Vector packageList = new Vector();
      String[] fileNames3DZ = get3DZFileList();
      
      for (int i=0, total3DZFiles = get3DZFileCount(); i<total3DZFiles; i++)
      {
         if (progressLabel != null) progressLabel.setText(new StringBuffer().append("Unpacking 3D Drill Package: ").append(fileNames3DZ[i]).toString());
         packageList.add(new DrillPackage(get3DZFilePath(i), workingDirPath));
      }
      DrillPackage[] packageArray = new DrillPackage[packageList.size()];
      packageList.copyInto(packageArray);
      drillPackages = packageList;
      return(packageArray);
   }
       
   /**
    * Saving and updating the master cast list come first so the zip holds the current files. Any
    * temporary zip left from an earlier pack is erased first, and names beginning with ~ are left
    * out of the zip.
    */
   public void pack() throws Exception
   {
      save();
      updateMasterCastList();
      String zipDestination = new StringBuffer().append(workingDirPath).append("~safeSaveProduction.zip").toString();
      FileUtils.eraseFile(zipDestination);
      
      Zipper zipper = new Zipper();
      zipper.omitFilesStartingWith("~");
      zipper.zip(getProductionDirPath(), zipDestination);
      
      File newFileName = new File(productionFileName);
      newFileName.delete();
      // If the rename fails after the delete, the temporary zip is copied into place instead; if
      // that fails too, the error names the temporary zip, which still holds the production.
      if (!new File(zipDestination).renameTo(newFileName)
          && !FileUtils.copyFile(zipDestination, productionFileName))
         throw new IOException("Unable to save 3D Production File. \nIt is kept in " + zipDestination);
   }
   
   /**
    * Follows the order of the 3DZ list rather than the load order; a listed file with no loaded
    * package gives a null entry.
    */
   public DrillPackage[] getOrderedDrillPackages()
   {
      Vector packageList = new Vector();
      for (int i=0; i<get3DZFileCount(); i++)
      {
         packageList.add(getUnpackedDrillPackageFor(get3DZFilePath(i)));
      }
      DrillPackage[] packageArray = new DrillPackage[packageList.size()];
      packageList.copyInto(packageArray);
      return(packageArray);
   }
   
   public String get3DJFilePath(int index)
   {
      return(drillPackageAt(index).get3DJFullFileName());
   }
   
   public int get3DZFileCount()
   {
      return(get3DZFileList().length);
   }
   
   /**
    * Gives null for an empty list, for index -1 as returned by get3DZFileIndex, and for a name
    * that resolves outside the contents directory, such as one starting with ../; other
    * out-of-range indices throw.
    */
   public String get3DZFilePath(int index)
   {
      String[] fileNames = get3DZFileList();
      if (fileNames.length == 0) return(null);
      if (index == -1) return(null);
      String path = new StringBuffer().append(getProductionDirPath()).append(fileNames[index]).toString();
      return(isInsideProductionDir(path) ? path : null);
   }
   
   private boolean isInsideProductionDir(String path)
   {
      try
      {
         // The trailing separator stops a sibling directory whose name only starts with the same
         // text, such as contents2, from matching the prefix.
         String base = new File(getProductionDirPath()).getCanonicalPath() + File.separator;
         return(new File(path).getCanonicalPath().startsWith(base));
      }
      catch (IOException e)
      {
         return(false);
      }
   }
   
   /**
    * Comparison ignores case; returns -1 when the name is absent.
    */
   public int get3DZFileIndex(String fileName)
   {
      String[] fileNames = get3DZFileList();
      
      for (int i=0; i<fileNames.length; i++)
      {
         if (fileNames[i].equalsIgnoreCase(fileName)) return(i);
      }
      return(-1);
   }
   
   public void set3DZFileList(String[] list)
   {
      setStringList("Wizard", "3DZDrillFiles", list);
   }
   
   public String[] get3DZFileList()
   {
      return(getStringList("Wizard", "3DZDrillFiles"));
   }
   
   /**
    * Deletes the loaded package and the copy in the contents directory, but leaves the Wizard
    * 3DZDrillFiles list unchanged.
    */
   public void remove3DZFile(String file3DZName)
   {
      String full3DZFileName = new StringBuffer().append(getProductionDirPath()).append(file3DZName).toString();
      DrillPackage drillPackage = getUnpackedDrillPackageFor(file3DZName);
      if (drillPackage != null)
      {
         drillPackage.delete();
         drillPackages.remove(drillPackage);
      }
      if (isInsideProductionDir(full3DZFileName)) new File(full3DZFileName).delete();
   }      
   
   /**
    * Copies the file into the contents directory and appends its package; the 3DZ list in the
    * settings is not changed here.
    */
   public DrillPackage add3DZFile(String fullFile3DZName) throws Exception
   {
      String destination = new StringBuffer().append(getProductionDirPath()).append(FileUtils.extractFileName(fullFile3DZName)).toString();
      FileUtils.copyFile(fullFile3DZName, destination);
      DrillPackage drillPackage = new DrillPackage(destination, getWorkingDirPath());
      drillPackages.add(drillPackage);
      return(drillPackage);
   }

   public void deleteDrillPackages()
   {
      for (int i=0; i<drillPackages.size(); i++)
      {
         drillPackageAt(i).delete();
      }
      drillPackages.removeAllElements();
   }
   
   public String getWorkingDirPath()
   {
      return(workingDirPath);
   }

   public String getPathTo(String file3DJName)
   {
      for (int i=0; i<drillPackages.size(); i++)
      {
         DrillPackage drillPackage = drillPackageAt(i);
         if (drillPackage.get3DJFileName().equalsIgnoreCase(file3DJName)) return(drillPackage.get3DJFullFileName());         
      }
      return(null);
   }

   public String getProductionDirPath()
   {
      return(productionDirPath);
   }
   
   public String[] getProductionDirFiles(String suffix)
   {
      return(FileUtils.getFileList(getProductionDirPath(), suffix));
   }
   
   /**
    * Built from the current title plus the production suffix, not from the path the production was
    * opened from.
    */
   public String getProductionFileName()
   {
      return(new StringBuffer().append(getTitle()).append(Drill.PRODUCTION_FILE_SUFFIX).toString());
   }
   
   /**
    * Returns a new IniFile on every call; updateMasterCastList edits one such object and saves it.
    */
   public IniFile getMasterCastList()
   {
      return(new IniFile(new StringBuffer().append(getProductionDirPath()).append(MASTER_CAST_LIST_INI_FILE).toString()));
   }
   
   /**
    * With no stored value the current time is returned, so the result differs between calls until
    * a value is saved.
    */
   public long getStartingScriptID()
   {
      return(getLongLine("Wizard", "StartingScriptID", System.currentTimeMillis()));
   }

   /**
    * Title and description are trimmed before they are stored.
    */
   public void setTitle(String title)
   {
      setLine("Wizard", "Title", title.trim());
   }
   
   public String getTitle()
   {
      return(getLine("Wizard", "Title", "untitled"));
   }

   public void setDescription(String desc)
   {
      setLine("Wizard", "Description", desc.trim());
   }
   
   public String getDescription()
   {
      return(getLine("Wizard", "Description", ""));
   }

   public boolean isLeaderBoardEnabled()
   {
      return(getBoolLine("Wizard", "LeaderBoard", true));
   }
   
   public boolean isPrintingEnabled()
   {
      return(getBoolLine("Wizard", "Printing", true));
   }

   public String toString()
   {
      return(getTitle());
   }   
}
