package ipas.settings;

import ipas.Constants;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;
import py3d.settings.SettingsEvent;
import py3d.settings.SettingsListener;

/**
 * Each constant group below is its own numbering from 0, so the same value means different things
 * in different groups.
 */
public class Settings extends IniFile {

   public static int PRINT_RESTRICTION = 0;
   public static int EMAIL_RESTRICTION = 1;
   public static int SAVE_RESTRICTION = 2;
   public static int FTP_RESTRICTION = 3;
   public static int LESSON_LIST_RESTRICTION = 4;

   public static int REQUIRED_CD_TO_INSTALL = 0;
   public static int REQUIRED_CD_TO_RUN = 1;
   public static int FTP_INVALID_INSTALL_CHECK = 2;
   public static int LOCAL_PASSWORD_PROTECTION = 3;
   public static int AUTO_GENERATE_SN = 4;
   public static int ACTIVATION_CODE_REQUIRED = 5;
   public static int MADDR_CHANGE_CHECK = 6;

   public static int STANDARD_OPERATING_MODE = 0;
   public static int VIEWER_OPERATING_MODE = 1;
   public static int PPT_OPERATING_MODE = 2;

   public static int NO_ENCRYPTOR = 0;
   public static int VIEWER_ENCRYPTOR = 1;
   public static int INSTALLATION_ENCRYPTOR = 2;

   private Vector settingsListeners = new Vector();

   /**
    * Load the settings from the given path.
    */
   public Settings( String aPath ){
      // A failed load is swallowed. The version keys are not written and listeners are not
      // notified, because both follow super.load.
      try {
         load( aPath );
      } catch ( Exception e ){
      }
   }

   /**
    * If no file exists at aPath, a file at aInitialPath is moved there;
    * if both exist, the file at aInitialPath is deleted. The settings are
    * then loaded from aPath.
    */
   public Settings( String aPath, String aInitialPath ){
      // The initial file seeds aPath only when aPath is absent. Once aPath exists, the initial
      // file is discarded. The renameTo result is not checked, so a failed move leaves aPath
      // missing.
      if ( !FileUtils.isValid( aPath )){
         if ( FileUtils.isValid( aInitialPath )){
            File aFile = new File( aInitialPath );
            aFile.renameTo( new File( aPath ));
         }
      } else {
         if ( FileUtils.isValid( aInitialPath )){
            File aFile = new File( aInitialPath );
            aFile.delete();
         }
      }
      try {
         load( aPath );
      } catch ( Exception e ){
      }
   }

   /**
    * Load the ini file, record the application version in it and notify
    * the listeners.
    */
   public void load( String aPath ) throws IOException {
   
      super.load( aPath );
   
      // These keys are overwritten on every load, whatever the file held, so they always describe
      // the running build.
      setIntLine( "Version", "AppMinorMinor", Constants.APPLICATION_MINOR_MINOR_VERSION );
      setIntLine( "Version", "AppMinor", Constants.APPLICATION_MINOR_VERSION );
      setIntLine( "Version", "AppMajor", Constants.APPLICATION_MAJOR_VERSION );
      setLine( "Version", "AppVer", Constants.APPLICATION_VERSION_DESCRIPTION );
      setLine( "Version", "AppPaddedVer", Constants.APPLICATION_PADDED_VERSION );
      setIntLine( "Version", "BetaBuild", Constants.BETA_BUILD );

      // Runs before dispatching so listeners already see IniFile = 1.
      upgradeFile();
      dispatchSettingsListChanged();
   }
   
   public void save() throws IOException {
      super.save();
      dispatchSettingsListChanged();
   }
   
   /**
    * Return the version of this Ini file format.
    */
   public int getIniFileVersion(){
      // 0 when the key is missing, meaning a file that upgradeFile has not yet marked.
      return( getIntLine( "Version", "IniFile", 0 ));
   }

   /**
    * Mark the file as using ini file format version 1.
    */
   void upgradeFile(){
      setIntLine( "Version", "IniFile", 1 );
   }

   /**
    * Simple checksum: the sum of each character's low byte multiplied by
    * its one-based position.
    */
   public int stringSum( String str ){
      // Example: "AB" gives 65*1 + 66*2 = 197. The byte cast keeps only the low byte, so chars
      // above 127 count negative (0xE9 gives -23). An empty string gives 0, and very long strings
      // can wrap the int.
      int   len,
         i,
         sum;
      len = str.length();
      sum = 0;
      for ( i = 0; i < len; i++ )
         sum += ( (byte)str.charAt( i )) * ( i+1 );
      return( sum );
   }

   // Settings Any changes listener
   public synchronized void addSettingsListener(SettingsListener settingsListener) {
		settingsListeners.addElement( settingsListener );
   }

   public synchronized void removeSettingsListener(SettingsListener settingsListener) {
		settingsListeners.removeElement( settingsListener );
   }

   public void dispatchSettingsListChanged() {
   	// Listeners are called in registration order on the calling thread, and all share one event
   	// object.
   	SettingsListener l;
		
      SettingsEvent e = new SettingsEvent( this );

		for( int i=0; i<settingsListeners.size(); i++ ){
			l = (SettingsListener) settingsListeners.elementAt(i);
			l.settingsChanged(e);
      }
   }

}
