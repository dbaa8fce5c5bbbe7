/*
 * Unpacks zip archives into a directory, and packs files or the files of a directory into one
 * archive, copying bytes in 2048-byte chunks through java.util.zip. unzip resolves each entry's
 * destination under the target path and checks that it stays inside that directory. It then
 * creates directories or copies the entry's bytes and restores the modification time. The Vector
 * and single-path zip overloads reduce their input to a String array and hand it to the array
 * version, which writes each file as a flat entry named by its file name. A prefix set by
 * omitFilesStartingWith stays on the instance and makes later zip calls skip matching files.
 */
package drasanor.toolkit;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 *
 * Title: Zipper<br>
 * Description: Simple class for compressing and uncompressing files<br>
 * Filename: Zipper.java<br>
 */

public class Zipper {
    /**
     * Removed from the unzip destination and appended to the zip destination.
     */
    public static String ZIP_SUFFIX = ".zip";

    private static final int BUFFER_SIZE = 2048;
    private String omitPrefix = null;

    /**
     * Accepts both '/' and the platform separator, since zip entry names use '/' on every
     * platform.
     */
    private boolean endsWithSeparator(String filePath) {
        boolean slash1Found = filePath.endsWith("/");
        boolean slash2Found = filePath.endsWith(File.separator);

        return slash1Found | slash2Found;
    }

    // rejects entries whose resolved path lies outside the directory they are unpacked into
    private void checkInsideTarget(String entryName, String entryDestPath) throws Exception {
        // In unzip, entryDestPath always ends with entryName, so cutting off its length leaves the
        // base directory with its trailing separator: "/out/" + "a/../../x" gives the base
        // "/out/".
        String baseDir = entryDestPath.substring(0, entryDestPath.length() - entryName.length());
        String canonicalBase = new File(baseDir).getCanonicalPath();
        String canonicalEntry = new File(entryDestPath).getCanonicalPath();
        // The added separator stops a sibling such as "/outside" from passing a prefix test
        // against "/out".
        String basePrefix = canonicalBase.endsWith(File.separator) ? canonicalBase : canonicalBase + File.separator;
        // Canonical paths resolve ".." and symbolic links, so "/out/a/../../x" becomes "/x" here
        // and is rejected.
        if (!canonicalEntry.equals(canonicalBase) && !canonicalEntry.startsWith(basePrefix)) {
            throw new Exception("Zip entry is outside of the target directory: " + entryName);
        }
    }

    /**
     * Only zip consults this prefix, and it applies to every later zip call on this instance; null
     * turns skipping off.
     */
    public void omitFilesStartingWith(String prefix) {
        this.omitPrefix = prefix;
    }

    /**
     * Returns entry names in archive order; if any entry fails, the exception is rethrown after
     * cleanup and no list is returned.
     */
    public String[] unzip(String fullSourcePath, String destPath) throws Exception {
        // returns String[] of files unpacked from zip file

        Vector unzipList = new Vector();
        BufferedInputStream zippedSource = null;
        BufferedOutputStream unzippedDest = null;
        ZipFile zipFile = null;

        Exception thrownException = null;
        destPath = FileUtils.removeSuffix(destPath, ZIP_SUFFIX);

        try {
            zipFile = new ZipFile(fullSourcePath);

            Enumeration zipEntries = zipFile.entries();
            ZipEntry entry = null;
            String entryDestPath = null;

            while (zipEntries.hasMoreElements()) {
                entry = (ZipEntry) zipEntries.nextElement();
                zippedSource = new BufferedInputStream(zipFile.getInputStream(entry));

                byte[] data = new byte[BUFFER_SIZE];

                // When destPath is a directory, entries go directly under it; otherwise they go
                // under the path that FileUtils.extractPath derives from it.
                if (FileUtils.isDir(destPath)) {
                    entryDestPath = destPath + File.separator + entry.getName();
                }
                else {
                    entryDestPath = FileUtils.extractPath(destPath) + File.separator + entry.getName();
                }

                // The check runs before anything is erased or written, so a rejected entry touches
                // no file.
                checkInsideTarget(entry.getName(), entryDestPath);

                // Whatever already sits at the destination is erased before the entry is written.
                FileUtils.eraseFile(entryDestPath);

                if (endsWithSeparator(entryDestPath)) {
                    // directory entry: make directories
                    File file = new File(entryDestPath);
                    file.mkdirs();
                }
                else {
                    // Parent directories are made for each file entry because an archive need not
                    // hold separate directory entries.
                    File destinationFile = new File(entryDestPath).getParentFile();
                    destinationFile.mkdirs(); // make directories

                    destinationFile = new File(entryDestPath);// save data
                    FileOutputStream fos = new FileOutputStream(destinationFile);
                    unzippedDest = new BufferedOutputStream(fos, BUFFER_SIZE);

                    int count;
                    while ((count = zippedSource.read(data, 0, BUFFER_SIZE)) != -1) {
                        unzippedDest.write(data, 0, count);
                    }

                    unzippedDest.flush();
                    unzippedDest.close();

                    // Set only after the stream is closed, since writing afterwards would change
                    // the time again.
                    destinationFile.setLastModified(entry.getTime());
                }

                zippedSource.close();
                // Resetting to null keeps the finally block from closing streams that are already
                // closed.
                zippedSource = null;
                unzippedDest = null;

                unzipList.addElement(entry.getName());

            } // while zip entries

        }
        catch (Exception e) {
            // The exception is held so that finally can close the archive and any open streams
            // before rethrowing it.
            thrownException = e;
        }
        finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                if (unzippedDest != null) {
                    unzippedDest.close();
                }
                if (zippedSource != null) {
                    zippedSource.close();
                }
            }
            catch (Exception e) {
            }

            if (thrownException != null) {
                throw thrownException;
            }
        }

        // Copies the untyped Vector into the typed array that callers receive.
        String[] rslt = new String[unzipList.size()];
        for (int i = 0; i < rslt.length; i++) {
            rslt[i] = (String) unzipList.elementAt(i);
        }

        return rslt;
    }

    public void zip(Vector fullSourcePaths, String fullDestPath) throws Exception {
        String[] newList = new String[fullSourcePaths.size()];
        for (int i = 0; i < newList.length; i++) {
            newList[i] = (String) fullSourcePaths.elementAt(i);
        }
        zip(newList, fullDestPath);
    }

    public void zip(String fullSourcePath, String fullDestPath) throws Exception {
        String[] newList = {fullSourcePath};

        // For a directory, each name from FileUtils.getFileList is joined to the directory path,
        // and the array version then stores each one under its bare file name.
        if (FileUtils.isDir(fullSourcePath)) {
            newList = FileUtils.getFileList(fullSourcePath);
            for (int i = 0; i < newList.length; i++) {
                newList[i] = fullSourcePath + File.separator + newList[i];
            }
        }
        zip(newList, fullDestPath);
    }

    public void zip(String[] fullSourcePaths, String fullDestPath) throws Exception {
        Exception thrownException = null;
        // The archive name always ends in ZIP_SUFFIX, and any existing archive with that name is
        // erased first.
        fullDestPath = FileUtils.appendSuffix(fullDestPath, ZIP_SUFFIX);

        FileOutputStream output = null;
        FileInputStream source = null;
        ZipOutputStream zippedDest = null;
        BufferedInputStream unzippedSource = null;
        String fullSourcePath = null;

        FileUtils.eraseFile(fullDestPath);
        output = new FileOutputStream(fullDestPath);
        zippedDest = new ZipOutputStream(new BufferedOutputStream(output));

        // A failure on any file stops the loop: the exception is rethrown from finally once that
        // file's input stream is closed.
        for (int i = 0; i < fullSourcePaths.length; i++) {
            try {
                fullSourcePath = fullSourcePaths[i];
                boolean omit = false;
                unzippedSource = null;

                if (this.omitPrefix != null) {
                    omit = FileUtils.extractFileName(fullSourcePath).startsWith(this.omitPrefix);
                }

                if (!omit) {
                    String sourceFileName = FileUtils.extractFileName(fullSourcePath);
                    File sourceFile = new File(fullSourcePath);
                    source = new FileInputStream(sourceFile);
                    unzippedSource = new BufferedInputStream(source, BUFFER_SIZE);

                    // Only the file name becomes the entry name, so two sources with the same name
                    // in different directories collide, and ZipOutputStream throws ZipException
                    // for the duplicate entry.
                    ZipEntry zipEntry = new ZipEntry(sourceFileName);
                    zipEntry.setTime(sourceFile.lastModified());
                    zippedDest.putNextEntry(zipEntry);

                    byte[] data = new byte[BUFFER_SIZE];

                    int count;
                    while ((count = unzippedSource.read(data, 0, BUFFER_SIZE)) != -1) {
                        zippedDest.write(data, 0, count);
                    }

                }
            }
            catch (Exception e) {
                thrownException = e;
            }
            finally {
                try {
                    if (unzippedSource != null) {
                        unzippedSource.close();
                    }
                }
                catch (Exception e) {
                }

                if (thrownException != null) {
                    throw thrownException;
                }
            }
        }

        if (zippedDest != null) {
            // Closing writes the archive's central directory; until then the file cannot be read
            // as a zip.
            zippedDest.close();
        }
    }
}
