/* Stand-in for ipworksssl.FilemailersErrorEvent (IPWorks SSL mail component event). */
package ipworksssl;

public class FilemailersErrorEvent extends java.util.EventObject {
  public int errorCode;
  public String description;

  public FilemailersErrorEvent(Object source, int errorCode, String description) {
    super(source);
    this.errorCode = errorCode;
    this.description = description;
  }
}
