/*
 * Stand-in for JInput's AWT plug-in keyboard (net.java.games.input.AWTKeyboard), which the JInput
 * release on Maven Central no longer ships. A device is not rebuilt: this keyboard has no keys
 * and never reports an event.
 */
package net.java.games.input;

import java.io.IOException;

public class AWTKeyboard extends Keyboard {
	public AWTKeyboard() {
		super("AWTKeyboard", new Component[0], new Controller[0], new Rumbler[0]);
	}

	protected boolean getNextDeviceEvent(Event event) throws IOException {
		return false;
	}
}
