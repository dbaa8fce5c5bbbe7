package ipas.crew;

import ipas.settings.Settings;

import java.awt.Frame;
import java.io.File;

/**
	Contains the crew and settings and manages the overall application.<br><br>
*/
public class Supervisor
{
	/** A reference to the application's crew object. */
	private Crew crew;
	/** A reference to the application's settings object. */
	private Settings settings;
	/** A reference to the application's parent frame. */
	private Frame parentFrame;

	/**
		Creates a data manager for the application.
		@param frame A reference to the parent frame.
		@param crew A reference to the application crew.
		@param settings A reference to the application's settings.
	*/
	public Supervisor(Frame frame, Crew crew, Settings settings)
	{
		// Only references are stored; the constructor does no work.
		this.settings = settings;
		this.crew = crew;
		this.parentFrame = frame;
	}
	
	/**
		Gets the working directory path for this JVM.
		@return The working directory from the system properties. If none was found default to "." the current directory.
	*/
	public static String workingDirPath()
	{
		// Falls back to "." when the property is absent.
		return System.getProperty("user.dir", ".");
	}
	
	/**
		Gets a path to a file of this program relative to the working directory.
		@return a path in the form "WorkingDirectory/FILENAME".
	*/
	public static String workingDirPath(String filename)
	{
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(workingDirPath());
		// The file name is appended verbatim, so a name that starts with a separator produces a
		// doubled separator.
		stringBuffer.append(File.separator);
		stringBuffer.append(filename);
		return stringBuffer.toString();
	}
}
