package drasanor.toolkit;

import java.io.IOException;

/**
 * Starts an external program and reports only whether the launch threw.
 */
public class AppLauncher {

	public static boolean launch(String fullPathToApp) {
		try {
			// On Macintosh the path goes to the open command as one argument; elsewhere the path
			// itself is the program, passed as one argument so that spaces in it are kept.
			if (Utils.isMacintosh())
				Runtime.getRuntime().exec(new String[] {"open", fullPathToApp});
			else
				Runtime.getRuntime().exec(new String[] {fullPathToApp});
		} catch (IOException ex) {
			// Only IOException is caught; the caller learns nothing about the exit status.
			return false;
		}

		return true;
	}
}
