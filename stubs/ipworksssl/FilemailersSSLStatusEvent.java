/* Stand-in for ipworksssl.FilemailersSSLStatusEvent (IPWorks SSL mail component event). */
package ipworksssl;

public class FilemailersSSLStatusEvent extends java.util.EventObject {
  public FilemailersSSLStatusEvent(Object source) {
    super(source);
  }
}
