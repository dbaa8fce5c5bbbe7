// Stand-in for javax.jnlp.UnavailableServiceException (Java Web Start, not served here).
package javax.jnlp;

public class UnavailableServiceException extends Exception {
    public UnavailableServiceException(String message) {
        super(message);
    }
}
