/*
 * Stand-in for JInput's AWT plug-in mouse (net.java.games.input.AWTMouse), which the JInput
 * release on Maven Central no longer ships. A device is not rebuilt: this mouse has no axes or
 * buttons and never reports an event.
 */
package net.java.games.input;

import java.io.IOException;

public class AWTMouse extends Mouse {
	public AWTMouse() {
		super("AWTMouse", new Component[0], new Controller[0], new Rumbler[0]);
	}

	protected boolean getNextDeviceEvent(Event event) throws IOException {
		return false;
	}
}
