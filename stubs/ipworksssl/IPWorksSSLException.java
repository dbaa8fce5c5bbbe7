/* Stand-in for ipworksssl.IPWorksSSLException, the error of the IPWorks SSL components. */
package ipworksssl;

public class IPWorksSSLException extends Exception {
  private int code;

  public IPWorksSSLException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
