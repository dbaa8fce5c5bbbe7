package drasanor.ftp.updater;

/**
 * The attributes of an installed application that an update is matched against.
 */
public class AppAttributes {
  /**
   * Two digits per part keep string order the same as version order, so "04.00.10" sorts after
   * "04.00.02".
   */
  public String paddedVersion;     // version as "04.00.02"
  public String prodCode;          // product code
  public String sn;                // serial number
}
