/* Stand-in for ibizpay.IchargeEventListener, the card payment gateway component's listener. */
package ibizpay;

public interface IchargeEventListener extends java.util.EventListener {
  void error(IchargeErrorEvent e);
  void SSLServerAuthentication(IchargeSSLServerAuthenticationEvent e);
  void SSLStatus(IchargeSSLStatusEvent e);
}
