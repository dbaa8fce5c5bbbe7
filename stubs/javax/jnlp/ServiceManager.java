// Stand-in for javax.jnlp.ServiceManager (Java Web Start, not served here): there is no Web Start
// host, so every lookup throws UnavailableServiceException.
package javax.jnlp;

public final class ServiceManager {
    private ServiceManager() { }

    public static Object lookup(String name) throws UnavailableServiceException {
        throw new UnavailableServiceException("no Java Web Start host: " + name);
    }
}
