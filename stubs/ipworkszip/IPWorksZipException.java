/* Stand-in for ipworkszip.IPWorksZipException, the error of the IPWorks Zip component. */
package ipworkszip;

public class IPWorksZipException extends Exception {
  public IPWorksZipException(String message) {
    super(message);
  }
}
