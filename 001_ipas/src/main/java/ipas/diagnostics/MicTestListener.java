/*
 * Receives microphone test events; every method does nothing unless overridden.
 */
package ipas.diagnostics;

public class MicTestListener {
    public void testCompleted(MicTestEvent e) {
    }

    public void diagnosticFinished(MicTestEvent e) {
    }
}
