package drasanor.py3dtools.drill;

import java.util.EventListener;

/**
 * Observer of a Drill. Every method is empty, so a listener overrides only the changes it cares
 * about.
 */
public class DrillListener implements EventListener {
	/**
	 * This is a class, not an interface, so a listener that already extends another class must
	 * reach it through an inner class.
	 */
	public void resettingFile(DrillEvent e) {}
	public void fileOpening(DrillEvent e) {}
	public void fileOpened(DrillEvent e) {}
	public void fileNameChanged(DrillEvent e) {}
	public void pageChanged(DrillEvent e) {}
	public void propsChanged(DrillEvent e) {}
	public void numPagesChanged(DrillEvent e) {}
	public void gridModelChanged(DrillEvent e) {}
	public void pageTabListChanged(DrillEvent e) {}
	public void audioSyncListChanged(DrillEvent e) {}
	public void audioFileUrlChanged(DrillEvent e) {}
	public void castListChanged(DrillEvent e) {}
	public void drillPreferencesChanged(DrillEvent e) {}
	public void spotlightChanged(DrillEvent e) {}
}
