package drasanor.toolkit;

import java.io.IOException;

/**
 * Starts an external program and reports only whether the launch threw.
 */
public class AppLauncher {

	public static boolean launch(String fullPathToApp) {
		try {
			// On Macintosh the path goes to the open command as one argument; elsewhere it is
			// passed as a quoted command string.
			if (Utils.isMacintosh())
				Runtime.getRuntime().exec(new String[] {"open", fullPathToApp});
			else
				Runtime.getRuntime().exec("\"" + fullPathToApp + "\"");
		} catch (IOException ex) {
			// Only IOException is caught; the caller learns nothing about the exit status.
			return false;
		}

		return true;
	}
}
