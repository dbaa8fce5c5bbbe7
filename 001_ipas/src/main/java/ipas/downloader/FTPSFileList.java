/*
 * A Vector of FTPSFileInfo entries with a copy constructor, typed element access, addition from
 * FTPS listing events and a lookup by name that ignores case.
 */
package ipas.downloader;

import ipworksssl.FtpsDirListEvent;

import java.util.Vector;

public class FTPSFileList extends Vector {
    
   public FTPSFileList() {
        
   }
	
   /**
    * Each entry is copied with the FTPSFileInfo copy constructor, so later changes to the source
    * entries do not appear here.
    */
   public FTPSFileList(FTPSFileList list) {
      for(int i=0;i<list.size();i++) 
         add(new FTPSFileInfo(list.fileItemAt(i)));
   }
   
   public FTPSFileInfo fileItemAt(int index) {
      return (FTPSFileInfo) super.elementAt(index);
   }
    
   public void add(FtpsDirListEvent e) {
      add(new FTPSFileInfo(e));
   }   
	
   /**
    * Returns the first entry whose name matches ignoring case, or null when none does.
    */
   public FTPSFileInfo findFileInfo(String fileName) {
      for(int i = 0; i < size(); ++i) {
         FTPSFileInfo item = fileItemAt(i);
         if(item.fileName.compareToIgnoreCase(fileName) == 0)
            return item;
      }
      return null;
   }    
}
