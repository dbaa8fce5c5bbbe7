/* Stand-in for ipworksssl.FilemailersPITrailEvent (IPWorks SSL mail component event). */
package ipworksssl;

public class FilemailersPITrailEvent extends java.util.EventObject {
  public String message;

  public FilemailersPITrailEvent(Object source, String message) {
    super(source);
    this.message = message;
  }
}
