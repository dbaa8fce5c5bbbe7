/* Stand-in for ipworksssl.FilemailersEventListener (IPWorks SSL mail component listener). */
package ipworksssl;

public interface FilemailersEventListener extends java.util.EventListener {
  void connectionStatus(FilemailersConnectionStatusEvent e);
  void endTransfer(FilemailersEndTransferEvent e);
  void PITrail(FilemailersPITrailEvent e);
  void startTransfer(FilemailersStartTransferEvent e);
  void SSLServerAuthentication(FilemailersSSLServerAuthenticationEvent e);
  void SSLStatus(FilemailersSSLStatusEvent e);
  void transfer(FilemailersTransferEvent e);
  void error(FilemailersErrorEvent e);
}
