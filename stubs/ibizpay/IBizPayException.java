/* Stand-in for ibizpay.IBizPayException, the error of the card payment gateway component. */
package ibizpay;

public class IBizPayException extends Exception {
  private int code;

  public IBizPayException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
