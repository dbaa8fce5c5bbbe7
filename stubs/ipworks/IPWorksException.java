/*
 * Stand-in for ipworks.IPWorksException, the error of the IPWorks network components (not
 * served anywhere). The code is the server's reply code where there is one, and the message
 * carries the server's reply text.
 */
package ipworks;

public class IPWorksException extends Exception {
  private int code;

  public IPWorksException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
