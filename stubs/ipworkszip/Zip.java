/*
 * Stand-in for ipworkszip.Zip, the IPWorks Zip component (not served anywhere). It hands the
 * work on to java.util.zip: compress writes the listed files (decompressed name = file on disk,
 * compressed name = entry name) into ArchiveFile; scan reads the entry names of ArchiveFile;
 * extractAll unpacks them under ExtractToPath. Setting ArchiveFile keeps the names last listed.
 */
package ipworkszip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class Zip {
  private String archiveFile;
  private String extractToPath = "";
  private String[] decompressedNames = new String[0];
  private String[] compressedNames = new String[0];

  public void setArchiveFile(String archive) throws IPWorksZipException {
    archiveFile = archive;
  }

  public void setExtractToPath(String path) throws IPWorksZipException {
    extractToPath = path;
  }

  public void setFileCount(int count) throws IPWorksZipException {
    decompressedNames = new String[count];
    compressedNames = new String[count];
  }

  public int getFileCount() throws IPWorksZipException {
    return compressedNames.length;
  }

  public void setFileDecompressedName(int i, String path) throws IPWorksZipException {
    decompressedNames[i] = path;
  }

  public void setFileCompressedName(int i, String name) throws IPWorksZipException {
    compressedNames[i] = name;
  }

  public String getFileCompressedName(int i) throws IPWorksZipException {
    if(i < 0 || i >= compressedNames.length)
      throw new IPWorksZipException("No file at index " + i + ".");
    return compressedNames[i];
  }

  public void compress() throws IPWorksZipException {
    try {
      ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive()));
      try {
        for(int i=0;i<compressedNames.length;i++) {
          out.putNextEntry(new ZipEntry(compressedNames[i]));
          copy(new FileInputStream(decompressedNames[i]), out);
          out.closeEntry();
        }
      } finally {
        out.close();
      }
    } catch(IOException ex) {
      throw new IPWorksZipException(ex.getMessage());
    }
  }

  public void scan() throws IPWorksZipException {
    try {
      ZipFile zip = new ZipFile(archive());
      try {
        setFileCount(zip.size());
        Enumeration entries = zip.entries();
        for(int i=0;entries.hasMoreElements();i++)
          compressedNames[i] = ((ZipEntry) entries.nextElement()).getName();
      } finally {
        zip.close();
      }
    } catch(IOException ex) {
      throw new IPWorksZipException(ex.getMessage());
    }
  }

  public void extractAll() throws IPWorksZipException {
    try {
      ZipFile zip = new ZipFile(archive());
      try {
        Enumeration entries = zip.entries();
        while(entries.hasMoreElements()) {
          ZipEntry entry = (ZipEntry) entries.nextElement();
          File target = new File(extractToPath, entry.getName());
          if(entry.isDirectory()) {
            target.mkdirs();
            continue;
          }
          target.getParentFile().mkdirs();
          OutputStream out = new FileOutputStream(target);
          try {
            copy(zip.getInputStream(entry), out);
          } finally {
            out.close();
          }
        }
      } finally {
        zip.close();
      }
    } catch(IOException ex) {
      throw new IPWorksZipException(ex.getMessage());
    }
  }

  private String archive() throws IPWorksZipException {
    if(archiveFile == null || archiveFile.length() == 0)
      throw new IPWorksZipException("No archive file set.");
    return archiveFile;
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    try {
      byte[] buf = new byte[8192];
      for(int n; (n = in.read(buf)) != -1; )
        out.write(buf, 0, n);
    } finally {
      in.close();
    }
  }
}
