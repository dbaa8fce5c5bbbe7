/* Stand-in for ibizpay.IchargeSSLStatusEvent (card payment gateway component event): a TLS message. */
package ibizpay;

public class IchargeSSLStatusEvent extends java.util.EventObject {
  public String message;

  public IchargeSSLStatusEvent(Object source, String message) {
    super(source);
    this.message = message;
  }
}
