/*
 * Empty player callbacks; a subclass overrides only the events it handles.
 */
package drasanor.iPasToolkit;

public class WavePlayerListener {
    public void error(WavePlayerEvent e) {
    }

    public void stateChanged(WavePlayerEvent e) {
    }

    public void positionChanged(WavePlayerEvent e) {
    }

}
