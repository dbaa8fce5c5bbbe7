/*
 * Stand-in for ibizpay.IchargeSSLServerAuthenticationEvent (card payment gateway component event):
 * the gateway's certificate, which the listener may accept. The stand-in never connects, so it
 * never fires this event.
 */
package ibizpay;

public class IchargeSSLServerAuthenticationEvent extends java.util.EventObject {
  public String certSubject;
  public String certIssuer;
  public String status;
  public boolean accept;

  public IchargeSSLServerAuthenticationEvent(Object source, String certSubject, String certIssuer, String status,
      boolean accept) {
    super(source);
    this.certSubject = certSubject;
    this.certIssuer = certIssuer;
    this.status = status;
    this.accept = accept;
  }
}
