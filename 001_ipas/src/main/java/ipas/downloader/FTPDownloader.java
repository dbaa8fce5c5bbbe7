/*
 * Logs on to an FTP server, lists remote directories and downloads zipped files, reporting each
 * step to registered FTPSListener objects. The inner FtpListener receives the client's callbacks
 * and reads the shared operation field to tell listing callbacks from download callbacks, so
 * operation must be set before the client call that triggers them. Listing entries collect in
 * dirListing and filteredListing and are handed to listeners three seconds after the listing
 * transfer ends. A download is written to a .tmp file under localDir, renamed to its zip name,
 * unzipped there and then deleted; backgroundDownload runs the same steps on a worker thread.
 */
package ipas.downloader;

import ipas.downloader.events.FTPSDirectoryReceivedEvent;
import ipas.downloader.events.FTPSErrorEvent;
import ipas.downloader.events.FTPSFileTransferEvent;
import ipas.downloader.events.FTPSListener;
import ipas.downloader.events.FTPSStateChangedEvent;

import ipworks.Ftp;
import ipworks.FtpConnectionStatusEvent;
import ipworks.FtpDirListEvent;
import ipworks.FtpEndTransferEvent;
import ipworks.FtpErrorEvent;
import ipworks.FtpEventListener;
import ipworks.FtpPITrailEvent;
import ipworks.FtpStartTransferEvent;
import ipworks.FtpTransferEvent;
import ipworks.IPWorksException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Timer;

import drasanor.toolkit.Decoder;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;
import drasanor.toolkit.Zipper;

public class FTPDownloader implements Runnable {

   // state constants
   public static int OFF_LINE = 0;
   public static int LOGGING_ON = 1;
   public static int ON_LINE = 2;
   public static int LOGGING_OFF = 3;
    
   private Ftp ftpClient = new Ftp();
   private FtpListener ftpListener = new FtpListener();
   private Vector listeners = new Vector();
   /**
    * Changed only through setState, so every change of value reaches the listeners exactly once.
    */
   private int state = OFF_LINE;
   /**
    * Set in the constructor to the given path plus "temp/"; every local file name is resolved
    * against it.
    */
   private String localDir = "";
    
   // FTP operations
   private static int IDLE_OP = 0;
   private static int UPLOAD_OP = 1;
   private static int DOWNLOAD_OP = 2;
   private static int LIST_OP = 3;
    
   /**
    * Tells FtpListener which callbacks to act on; reset to IDLE_OP when a transfer ends or an
    * error arrives.
    */
   private int operation = IDLE_OP;
   /**
    * dirListing receives every entry of the latest listing, filteredListing only those passing
    * suffixMask; both are emptied when a listing transfer starts.
    */
   private FTPSFileList dirListing = new FTPSFileList();
   private FTPSFileList filteredListing = new FTPSFileList();
   private FTPSFileInfo currentFileInfo = null;
   /**
    * Null means no filtering; it is compared with the lowercased file name, so ".zip" matches
    * "DATA.ZIP" while ".ZIP" matches nothing.
    */
   private String suffixMask = null;
   private Zipper zipper;
   /**
    * Hands the file name from backgroundDownload to run, which reads it on the worker thread.
    */
   private String pendingFileName;
   /**
    * Keeps the last failure of a background download after it has been reported as an error event.
    */
   private Exception backgroundError;
   private Thread worker = null;
   private IniFile settings; 
   private Decoder decoder;
   
   
   /**
    * Started once per listing from endTransfer; after 3000 ms it fires on the Swing event thread,
    * stops itself and passes listeners a copy of filteredListing so a later listing cannot change
    * the list they received.
    */
   private Timer listTimer = 
         new Timer (
            3000,
            new ActionListener() {
               public void actionPerformed(ActionEvent evt) {
                  listTimer.stop();
                  dispatchDirectoryReceived(new FTPSFileList(filteredListing), suffixMask);
               }
            }
       );
    	
   public FTPDownloader(IniFile ftpSettings, String localPath, Decoder decoder) throws Exception {

		this.settings = ftpSettings;
		this.decoder = decoder;
		
      // Files are written under localPath + "temp/", which is created below.
      localDir = localPath + "temp/";
      
      // Failures here are printed and swallowed, so construction succeeds even if the directory,
      // the listener registration or the zipper was not set up.
      try {
         // establish local directory
         new File(localDir).mkdirs();
         // register the FTP event listener
         ftpClient.addFtpEventListener(ftpListener);
         // create the zipper
         zipper = new Zipper();
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Receives the FTP client's callbacks and turns them into updates of the shared lists and into
    * listener events.
    */
   class FtpListener implements FtpEventListener
   {
      private final FTPDownloader owner = FTPDownloader.this;
   
      public void connectionStatus(FtpConnectionStatusEvent event)
      {
      
      }

      /**
       * Progress is reported only during an upload or download, with the client's current remote
       * file and the byte count the event carries.
       */
      public void transfer(FtpTransferEvent event) {
         if(operation == UPLOAD_OP)
            owner.dispatchUploading(owner.ftpClient.getRemoteFile(), event.bytesTransferred, currentFileInfo);
         if(operation == DOWNLOAD_OP)
            owner.dispatchDownloading(owner.ftpClient.getRemoteFile(), event.bytesTransferred, currentFileInfo);
      }

      /**
       * Clearing only for a listing keeps each directory result free of entries from earlier
       * listings.
       */
      public void startTransfer(FtpStartTransferEvent event) {
         if(operation == LIST_OP)  {
            dirListing.removeAllElements();
            filteredListing.removeAllElements();
         }
      }

      /**
       * Every transfer end returns operation to IDLE_OP, so later client callbacks are not taken
       * for part of a finished operation.
       */
      public void endTransfer(FtpEndTransferEvent event) {
         if(operation == LIST_OP) {
            listTimer.setRepeats(false);
            listTimer.start();
         }
         operation = IDLE_OP;
      }

      public void PITrail(FtpPITrailEvent event) {
      }

      /**
       * A failure to interrupt is ignored so that the error is still dispatched to the listeners.
       */
      public void error(FtpErrorEvent event) {
         try {
            operation = IDLE_OP;
            ftpClient.interrupt();
         } catch(Exception ex) {
         }
         owner.dispatchError(event);
      }      
      
      /**
       * Every entry is added to dirListing; with a mask, an entry reaches filteredListing only if
       * its lowercased name ends with suffixMask.
       */
      public void dirList(FtpDirListEvent event) {
         dirListing.add(event);
         if(suffixMask == null)
            filteredListing.add(event);
         else {
            if(!event.fileName.toLowerCase().endsWith(suffixMask))
               return;
            filteredListing.add(event);
         }
      }   	
   }    
   
   /**
   * Changes the state and notifies listeners if it differs.
   */
   private void setState(int state) {
      if(state == this.state)
         return;
      this.state = state;
      dispatchStateChanged(state);
   }
    
   /**
    * Appends ".tmp" before sanitizing, giving the local name the download is first written to.
    */
   private String toTempFileName(String fileName) {
      return FileUtils.sanatizeFTPDirName(FileUtils.appendSuffix(fileName, ".tmp"));  
   }

   private String toZipFileName(String fileName) {
      return FileUtils.sanatizeFTPDirName(FileUtils.appendSuffix(fileName, Zipper.ZIP_SUFFIX));
   }
    
   /**
   * downloadAndUnzip
   */
   private FTPSFileInfo downloadAndUnzip(String fileName) throws Exception {
      // Stripping Zipper.ZIP_SUFFIX first makes a name given with or without that suffix produce
      // the same zip and temp names.
      fileName = FileUtils.removeSuffix(fileName, Zipper.ZIP_SUFFIX);
      String zippedFileName = toZipFileName(fileName);
      String zippedFilePath = localDir + zippedFileName;
      String tempFileName = toTempFileName(fileName);
      String tempFilePath = localDir + tempFileName;
      // The listing entry is looked up by zip name ignoring case; with no match, file info is
      // built from the bare name through the path constructor.
      currentFileInfo = dirListing.findFileInfo(zippedFileName);
      if(currentFileInfo == null)
         currentFileInfo = new FTPSFileInfo(fileName);
      setLocalFile(tempFileName);
      setRemoteFile(zippedFileName);
      // Set before the download starts so transfer callbacks report progress for this file.
      operation = DOWNLOAD_OP;
      // The rename, unzip and delete below run as soon as this call returns.
      ftpClient.download();
      
      // the download goes to a temp file which is then renamed
      File tempFile = new File(tempFilePath);
		File finalFile = new File(zippedFilePath);
      // delete the old local file if it exist
      finalFile.delete();
      // rename the temp to the official file name
      tempFile.renameTo(finalFile);
            
      // Unzip the downloaded file.
      currentFileInfo.unzippedList = zipper.unzip(zippedFilePath, localDir);
      
      // remove the local zipped file
      File localZipFile = new File(zippedFilePath);
      localZipFile.delete();
      
      // Reached only if every step succeeded; any exception above skips this event and propagates
      // to the caller.
      dispatchDownloaded(currentFileInfo);
      return currentFileInfo;
   }
   
	public String fullLocalFileName(String fileName) {
		return localDir + fileName;
	}
    
	public int getState() {
		return state;	
	}
    
   /**
   * getStateString
   */
	public String getStateString(int state) {
		if(state == OFF_LINE)
			return "Off Line";
		if(state == LOGGING_ON)	
			return "Logging On";
		if(state == ON_LINE)
			return "On Line";
		if(state == LOGGING_OFF)
         return "Logging Off";
      return "Unknown";
	}
    		    
	public void interrupt() throws Exception {
		ftpClient.interrupt();	
	}
    	    
	/**
	 * Reads host, user and password from keys H, U and P of section HEAD through the decoder, then
	 * sets passive and binary mode after logon; ON_LINE is set only when none of these throw.
	 */
	private void performLogon() throws Exception {
      // setup connection info from settings
      ftpClient.setRemoteHost(settings.getLine("HEAD", "H", null, decoder));
      ftpClient.setUser(settings.getLine("HEAD", "U", null, decoder));
      ftpClient.setPassword(settings.getLine("HEAD", "P", null, decoder));
      // execute the logon and make the default connection passive.
      ftpClient.logon();
      ftpClient.setPassive(true);
      // set the transfer mode
      ftpClient.setTransferMode(Ftp.tmBINARY);
      // we are online now!
      setState(ON_LINE);
   }

    
   /**
   * connect.
   */
	public void connect() throws Exception {
      // if we are off line then connect
		if(state == OFF_LINE) {
			// Acts only from OFF_LINE; otherwise it does nothing. An IPWorksException triggers
			// logOff, which from LOGGING_ON passes through LOGGING_OFF to OFF_LINE, making the
			// next setState a no-op.
			setState(LOGGING_ON);
			try  {
				performLogon();
         } catch(IPWorksException ipe) {
				// log off if we have a failure
				logOff();
            setState(OFF_LINE);
            throw ipe;
         } catch(Exception e) {
            setState(OFF_LINE);
            throw e;
         }
		}
	}    
    
   /**
   * logon.
   */
	public void logon() throws Exception {
      // if we are off line then logon
		if(state == OFF_LINE) {
			// Unlike connect, this also sets the remote path from key R, turns error code 141 into
			// a readable message and throws when not OFF_LINE.
			setState(LOGGING_ON);
			try {
				performLogon();
            ftpClient.setRemotePath(settings.getLine("HEAD", "R", null, decoder));
         } catch(IPWorksException ipe1) {
            setState(OFF_LINE);
            if (ipe1.getCode() == 141){
               throw new Exception("Unable to access headquarters.");
            }
            throw ipe1;
         } catch(Exception e) {
            setState(OFF_LINE);
            throw e;
         }
		} else {
			throw new Exception("Problem logging on.");
		}
	}    
    
    
   /**
   * logoff.
   */
	public void logOff() {
		// we always go to off line status
      if(state == LOGGING_OFF | state == OFF_LINE)
         return;
     // A failing abort or logoff still ends in OFF_LINE, so listeners always see LOGGING_OFF
     // followed by OFF_LINE.
     try {
			// first dispatch the logging off event
         setState(LOGGING_OFF);
         ftpClient.abort();
        	// attempt to logoff the server
         ftpClient.logoff();
         setState(OFF_LINE);
		}	catch(Exception ex) {
 				setState(OFF_LINE);
		}
	}    
    
   /**
   * startDirectoryLookup
   */
	public void startDirectoryLookup(String suffixMask) throws Exception {
		// Operation is set and the remote file cleared before listing; results arrive through
		// dirList and are delivered later by listTimer.
		operation = LIST_OP;
		ftpClient.setRemoteFile("");
      // note: suffixMask is used to filter returned files when fulfilling the response event
		this.suffixMask = suffixMask;
      // note:  the listing is passed back via events
      //        in the FtpListener class
		ftpClient.listDirectoryLong();
	}
    
   /**
   * Set the local file name.
   */
   public void setLocalFile(String fileName) throws IPWorksException {
      ftpClient.setLocalFile(fullLocalFileName(fileName));
   }
    
   /**
   * Set the remote file name.	
   */
   public void setRemoteFile(String fileName) throws IPWorksException {
      // Remote names are always lowercased, e.g. "Data.ZIP" is requested as "data.zip".
      ftpClient.setRemoteFile(fileName.toLowerCase());
   }
    
   /**
   * run
   */
	public void run() {
		try {
			// A failure is kept in backgroundError and sent to the listeners as an error instead of
			// being thrown. The worker is cleared either way when the thread ends.
			downloadAndUnzip(pendingFileName);
      } catch(Exception e) {
         backgroundError = e;
         dispatchError(e.toString());
      }
      worker = null;
	}
    
	public void backgroundDownload(String fileName) {
      pendingFileName = fileName;
      // Runs run on a new thread; the call returns at once and results come only as listener
      // events.
      worker = new Thread(this);
      worker.setName("Director");
      worker.start();
    }
    
   public FTPSFileInfo download(String fileName) throws Exception {
      // Runs on the caller's thread and throws on failure instead of dispatching an error event.
      return downloadAndUnzip(fileName);
   }
    
   /**
   * Add an FTPSListener.
   */
   public synchronized void addListener(FTPSListener ftpListener) {
      listeners.addElement(ftpListener);
   }

   /**
   * Remove an FTPSListener.
   */
   public synchronized void removeListener(FTPSListener ftpListener) {
      listeners.removeElement(ftpListener);
   }
    
   /**
   * dispatchStateChanged
   */
   protected synchronized void dispatchStateChanged(int state) {
      // This and the progress dispatchers are synchronized on the instance, like addListener and
      // removeListener; the other dispatchers are not.
      FTPSStateChangedEvent e = new FTPSStateChangedEvent(state, getStateString(state));
      for(int i=0;i<listeners.size();i++) {
         ((FTPSListener) listeners.elementAt(i)).stateChanged(e);
      }
   }    
    
    /**
   * dispatchDirectoryReceived
   */
   protected void dispatchDirectoryReceived(FTPSFileList directoryList, String suffixMask) {
      // Called from the Swing timer thread rather than the thread that started the listing.
      FTPSDirectoryReceivedEvent e = new FTPSDirectoryReceivedEvent(directoryList, suffixMask);
      for(int i=0;i<listeners.size();i++) {
         ((FTPSListener) listeners.elementAt(i)).directoryReceived(e);
      }
   }    
    
   /**
   * dispatchUploading
   */
   protected synchronized void dispatchUploading(String fileName, long bytesTransferred, FTPSFileInfo fileInfo) {
      FTPSFileTransferEvent e = 
          new FTPSFileTransferEvent(FTPSFileTransferEvent.UPLOAD, bytesTransferred, fileInfo);
      for(int i=0;i<listeners.size();i++) {
         ((FTPSListener) listeners.elementAt(i)).uploading(e);
      }
   }    
    
   /**
   * dispatchDownloading
   */
   protected synchronized void dispatchDownloading(String fileName, long bytesTransferred, FTPSFileInfo fileInfo) {
      FTPSFileTransferEvent e = 
          new FTPSFileTransferEvent(FTPSFileTransferEvent.DOWNLOAD, bytesTransferred, fileInfo);
      for(int i=0;i<listeners.size();i++) {
         ((FTPSListener) listeners.elementAt(i)).downloading(e);
      }
   }    
    
   /**
   * dispatchUploaded
   */
   protected void dispatchUploaded(FTPSFileInfo fileInfo) {
      // Completion events carry 0 bytes; only the progress events carry a byte count.
      FTPSFileTransferEvent e = 
          new FTPSFileTransferEvent(FTPSFileTransferEvent.UPLOAD, 0, fileInfo);
      for(int i=0;i<listeners.size();i++) {
         ((FTPSListener) listeners.elementAt(i)).uploaded(e);
      }
   }    
    
   /**
   * dispatchDownloaded
   */
   protected void dispatchDownloaded(FTPSFileInfo fileInfo) {
      FTPSFileTransferEvent e = 
          new FTPSFileTransferEvent(FTPSFileTransferEvent.DOWNLOAD, 0, fileInfo);
      for(int i=0;i<listeners.size();i++) {
         ((FTPSListener) listeners.elementAt(i)).downloaded(e);
      }
   }    
    
    
   /**
   * dispatchError
   */
   protected void dispatchError(FtpErrorEvent error) {
      FTPSErrorEvent e = new FTPSErrorEvent(error.errorCode, error.description);
      for(int i=0;i<listeners.size();i++) {
         ((FTPSListener) listeners.elementAt(i)).error(e);
      }
   }    
   
   protected void dispatchError(String msg) {
      // String errors use code 0, unlike client errors, which keep the client's error code and
      // description.
      FTPSErrorEvent e = new FTPSErrorEvent(0, msg);
      for(int i=0;i<listeners.size();i++) {
         ((FTPSListener) listeners.elementAt(i)).error(e);
      }   
   }
   
   protected void dispatchDebugMsg(String msg) {
      for(int i=0;i<listeners.size();i++) {
         ((FTPSListener) listeners.elementAt(i)).debug(msg);
      }   
   }
}
