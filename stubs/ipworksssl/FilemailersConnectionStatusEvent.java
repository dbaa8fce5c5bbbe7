/* Stand-in for ipworksssl.FilemailersConnectionStatusEvent (IPWorks SSL mail component event). */
package ipworksssl;

public class FilemailersConnectionStatusEvent extends java.util.EventObject {
  public FilemailersConnectionStatusEvent(Object source) {
    super(source);
  }
}
