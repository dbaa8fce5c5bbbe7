/* Stand-in for ibizpay.IchargeErrorEvent (card payment gateway component event): a failed call. */
package ibizpay;

public class IchargeErrorEvent extends java.util.EventObject {
  public int errorCode;
  public String description;

  public IchargeErrorEvent(Object source, int errorCode, String description) {
    super(source);
    this.errorCode = errorCode;
    this.description = description;
  }
}
