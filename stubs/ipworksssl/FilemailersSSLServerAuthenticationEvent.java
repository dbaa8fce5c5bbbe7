/*
 * Stand-in for ipworksssl.FilemailersSSLServerAuthenticationEvent: the server's certificate is
 * shown to the listener, which may change accept.
 */
package ipworksssl;

public class FilemailersSSLServerAuthenticationEvent extends java.util.EventObject {
  public boolean accept;
  public String status;

  public FilemailersSSLServerAuthenticationEvent(Object source, boolean accept, String status) {
    super(source);
    this.accept = accept;
    this.status = status;
  }
}
