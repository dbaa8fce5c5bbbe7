package drasanor.toolkit;

import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.CRC32;

/**
 * Reads the addresses of this computer's network adapters, to tell whether an installation has
 * been moved to another computer.
 */
public class MacAddress {

  private MacAddress() {
  }

  /**
   * Returns the hardware addresses of the network adapters, as "00-1A-2B-3C-4D-5E", sorted.
   * Adapters without an address (such as loopback) are left out; the list may be empty.
   */
  public static String[] getMacAddressList() {
    // Holds the formatted addresses; a text already listed is not added again.
    Vector list = new Vector();
    try {
      Enumeration adapters = NetworkInterface.getNetworkInterfaces();
      while (adapters != null && adapters.hasMoreElements()) {
        byte[] address = ((NetworkInterface) adapters.nextElement()).getHardwareAddress();
        // Adapters that report no address or an all-zero one (loopback, some virtual adapters) are
        // skipped.
        if (address == null || address.length == 0 || isZero(address)) continue;
        String text = format(address);
        if (!list.contains(text)) list.addElement(text);
      }
    }
    catch (Exception ex) {
      // no adapters can be read: the list stays empty
    }
    String[] result = new String[list.size()];
    list.copyInto(result);
    // Sorting fixes the order, and so the first entry used by deriveComputerID, whatever order the
    // system reports the adapters in.
    Arrays.sort(result);
    return result;
  }

  private static boolean isZero(byte[] address) {
    for (int i = 0; i < address.length; i++) {
      if (address[i] != 0) return false;
    }
    return true;
  }

  private static String format(byte[] address) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < address.length; i++) {
      if (i > 0) buf.append('-');
      String hex = Integer.toHexString(address[i] & 0xff).toUpperCase();
      if (hex.length() < 2) buf.append('0');
      buf.append(hex);
    }
    return buf.toString();
  }

  /**
   * Checks a list of addresses recorded earlier against the adapters present now.
   *
   * @return true only if one of the recorded addresses is present now
   */
  public static boolean isMacAddressListValid(String[] recordedList) {
    String[] current = getMacAddressList();
    for (int i = 0; i < recordedList.length; i++) {
      for (int j = 0; j < current.length; j++) {
        // Recorded entries are trimmed and compared ignoring case; current entries are already
        // upper case. An empty recorded list, or no readable adapters, gives false.
        if (current[j].equalsIgnoreCase(recordedList[i].trim())) return true;
      }
    }
    return false;
  }

  /**
   * Derives this computer's ID from the first of its adapter addresses: the CRC-32 of the
   * address in hex. A computer without adapter addresses gets "0".
   */
  public static String deriveComputerID() {
    String[] list = getMacAddressList();
    if (list.length == 0) return "0";
    CRC32 crc = new CRC32();
    // The text is only hex digits and dashes, so its bytes are the same in any ASCII-based default
    // charset.
    crc.update(list[0].getBytes());
    return Long.toHexString(crc.getValue()).toUpperCase();
  }
}
