package net.java.games.input;

import net.java.games.util.plugins.Plugin;

/**
 * Plugin for the AWT keyboard and mouse.
 */
public class AWTEnvironmentPlugin extends ControllerEnvironment implements Plugin {
	/**
	 * One keyboard and one mouse are built per plugin instance, and the same array is returned on
	 * every call.
	 */
	private final Controller[] controllers = new Controller[] {
			new AWTKeyboard(),
			new AWTMouse()
	};

	public Controller[] getControllers() {
		return controllers;
	}

	// AWT's keyboard and mouse are there wherever AWT runs.
	public boolean isSupported() {
		return true;
	}
}
