/*
 * Empty sync-player callbacks; a subclass overrides only the events it handles.
 */
package drasanor.iPasToolkit;

public class WaveSyncPlayerListener {
    public void error(WaveSyncPlayerEvent e) {
    }

    public void stateChanged(WaveSyncPlayerEvent e) {
    }

    public void que(WaveSyncPlayerEvent e) {
    }

}
