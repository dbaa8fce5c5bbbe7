/*
 * Empty callbacks for recorder errors and state changes; override as needed.
 */
package drasanor.iPasToolkit;

public class WaveRecorderListener {
    public void error(WaveRecorderEvent e) {
    }

    public void stateChanged(WaveRecorderEvent e) {
    }

}
