package drasanor.ftp.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;

import drasanor.toolkit.Decoder;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.ParameterDecoder;
import drasanor.toolkit.ParameterReader;

/**
 * The parameters of the online-account server, read from a key=value file (ftp3.cmp) whose
 * values pass through the given decoder.
 */
public class FTPParameters {
  /** Local folder that receives the downloads. */
  public String pLocalFTPDir;
  public boolean pUseVirtualHost;
  public String pFTPVirtualHost;
  public String pFTPPathSeparator;
  /** Local folder of the application's data files, for files with no mapped folder. */
  public String pLocalDataFilesDefault;
  public String pMessagesFileName;
  public boolean pAllowGuestAccounts;
  public boolean pDownloadsLockable;
  /** Server folder that holds the account folders, ending with the separator. */
  public String pAccountsRootDir;
  /** Server folder of the headquarters, ending with the separator. */
  public String pHeadquartersDir;
  /** Name of the system prefs file in the accounts folder. */
  public String pSystemPrefsFileName;

  private ParameterReader reader;

  public FTPParameters(String fileName, ParameterDecoder decoder) throws Exception {
    reader = new ParameterReader(fileName, decoder);
    // LocalFTPDir, AccountsRootDir and SystemPrefsFileName are read with no default, unlike the
    // other values.
    pLocalFTPDir = reader.getStringValue("LocalFTPDir");
    pUseVirtualHost = reader.getBooleanValue("UseVirtualHost", false);
    pFTPVirtualHost = reader.getStringValue("FTPVirtualHost", "");
    pFTPPathSeparator = reader.getStringValue("FTPPathSeparator", "/");
    pLocalDataFilesDefault = reader.getStringValue("LocalDataFilesDefault", "");
    pMessagesFileName = reader.getStringValue("MessagesFileName", "messages.txt");
    pAllowGuestAccounts = reader.getBooleanValue("AllowGuestAccounts", false);
    pDownloadsLockable = reader.getBooleanValue("DownloadsLockable", false);
    pAccountsRootDir = reader.getStringValue("AccountsRootDir");
    // The headquarters folder defaults to the accounts folder.
    pHeadquartersDir = reader.getStringValue("HeadquartersDir", pAccountsRootDir);
    pSystemPrefsFileName = reader.getStringValue("SystemPrefsFileName");
  }

  /**
   * Connection and merchant values are read from the reader on each call and not kept in fields.
   */
  public String getFTPHost() {
    return reader.getStringValue("FTPHost", "");
  }

  public String getFTPUser() {
    return reader.getStringValue("FTPUser", "");
  }

  public String getFTPPwd() {
    return reader.getStringValue("FTPPwd", "");
  }

  public String getMerchantLogIn() {
    return reader.getStringValue("MerchantLogIn", "");
  }

  public String getMerchantPwd() {
    return reader.getStringValue("MerchantPwd", "");
  }

  public String getCCGatewayURL() {
    return reader.getStringValue("CCGatewayURL", "");
  }

  /**
   * The local folder for a file of this kind: "UploadDir.<suffix>" (suffix without the dot),
   * else the default data folder.
   */
  public String getUploadMapDir(String fileName) {
    String name = FileUtils.extractFileName(fileName);
    // For "data/report.txt" the suffix is ".txt", and the key looked up is "UploadDir.txt".
    String suffix = name.substring(FileUtils.removeSuffix(name).length());
    // The dot is dropped whether or not removeSuffix left it on.
    if(suffix.startsWith("."))
      suffix = suffix.substring(1);
    return reader.getStringValue("UploadDir." + suffix, pLocalDataFilesDefault);
  }

  /**
   * Writes the parameter file (same name, suffix "cmp") from its plain text source, each value
   * passed through the Decoder's encoding.
   */
  public static void createEncodedParameters(String textFileName, String key) {
    try {
      Decoder decoder = new Decoder();
      BufferedReader in = new BufferedReader(new FileReader(textFileName));
      PrintWriter out = new PrintWriter(new FileWriter(FileUtils.replaceSuffix(textFileName, "cmp")));
      String line;
      while((line = in.readLine()) != null) {
        int pos = line.indexOf('=');
        // Only lines with a non-empty key before '=' are encoded, and '#' comment lines are copied
        // unchanged. The key keeps its text; only the trimmed value is encoded.
        if(pos > 0 && !line.trim().startsWith("#"))
          line = line.substring(0, pos + 1) + decoder.encodeStr(line.substring(pos + 1).trim());
        out.println(line);
      }
      in.close();
      out.close();
    } catch(Exception ex) {
      // Errors are only printed, so the caller is never told of a failure.
      ex.printStackTrace();
    }
  }
}
