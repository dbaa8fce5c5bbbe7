/*
 * Holds one file's path, name, size, time and directory flag, plus the names unzipped from it
 * after a download. It can be copied, built from an FTPS directory listing event whose raw entry
 * is parsed for the size, or built from a local path through FileUtils.
 */
package ipas.downloader;

import ipworksssl.FtpsDirListEvent;

import drasanor.toolkit.FileUtils;

public class FTPSFileInfo  {
   public String filePath;
   public String fileName;
   public long fileSize;
   public String fileTime;
   public boolean isDir;
   public String[] unzippedList = null;
    
   /**
    * unzippedList is not copied, so the copy starts with it null.
    */
   public FTPSFileInfo(FTPSFileInfo item) {
      filePath = item.filePath;
      fileName = item.fileName;
      fileSize = item.fileSize;
      fileTime = item.fileTime;
      isDir = item.isDir;
   }
    
   public FTPSFileInfo(FtpsDirListEvent e) {
      fileName = e.fileName;
      filePath = fileName;
      fileSize = e.fileSize;
      fileTime = e.fileTime;
      isDir = e.isDir;
      
      // try to parse the file size out of the raw directory entry
      try {
         // The size is the last space-separated token before the first three characters of
         // fileTime; e.g. "-rw-r--r-- 1 u g 2048 Mar 3 a.zip" with time "Mar 3" gives 2048. Any
         // failure keeps the event's size.
         String s = e.dirEntry;
         String test = fileTime.substring(0, 3);
         int pos = s.indexOf(test);
         if(pos != -1) {
            s = s.substring(0, pos).trim();
            StringBuffer rslt = new StringBuffer();
            for(int i = s.length() - 1; i >= 0; --i) {
               char ch = s.charAt(i);
               // Setting i to -1 ends the loop at the first space found from the right.
               if(ch == ' ')
                  i = -1;
               else
                  rslt.insert(0, ch);
            }
            fileSize = Long.parseLong(rslt.toString());
         }
      } catch(Exception e1) {
      }         
   }
    
   public FTPSFileInfo(String path) {
      filePath = path;
      fileName = FileUtils.extractFileName(path);
      fileSize = FileUtils.fileSize(path);
      isDir = FileUtils.isDir(path);
   }
}
