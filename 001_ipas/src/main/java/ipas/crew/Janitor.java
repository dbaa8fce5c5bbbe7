package ipas.crew;

import ipas.Constants;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JOptionPane;

import drasanor.toolkit.FileUtils;
import drasanor.toolkit.Utils;

public class Janitor
{
	private Crew crew;

	public Janitor(Crew crew)
	{
		this.crew = crew;
		// Cleanup runs as soon as a Janitor is constructed.
		cleanupStart();
	}

	public void cleanupStart()
	{
		//cleanup files
		removeExpiredRecordings();
		deleteUpdaterTempFolder();
		cleanupTempFolders();
	}

	public void cleanupFinish()
	{
		//cleanup
		removeExpiredRecordings();
		cleanupTempFolders();
		crew.getLibrarian().cleanup();

		//increment iPAS usage counter and save changes
		crew.getClerk().incrementRunCounter();
		crew.getClerk().saveChanges();
	}

	public void checkMacJVMPatch(Frame frame)
	{
		if (!Utils.isMacintosh())
			return; //bail if not Mac

		//if line exists, patch was already attempted
		if (crew.getClerk().getSettings().getLine("Patches", "SetMacJVM1.4+", null) != null)
			return;
		// This entry is written before the attempt. While it exists, later calls return at the
		// check above whatever its value is, until it is replaced by "done".
		crew.getClerk().getSettings().setLine("Patches", "SetMacJVM1.4+", "failed");

		//use plist to find out if using 1.4 and patch
		String path = "iPAS.app/Contents/info.plist";
		if (!new File(path).exists())
			return;
		boolean changed = false;
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String str;
			int line = 0;
			Vector lines = new Vector();
			while ((str = reader.readLine()) != null)
			{
				line++;
				if (str.indexOf("<string>1.4*</string>") != -1)
				{
					// Every '*' on a matching line becomes '+', so 1.4* becomes 1.4+. Other lines
					// are copied back unchanged.
					str = str.replace('*', '+');
					changed = true;
				}
				lines.add(str);
			}
			// The plist is only rewritten, and the dialog only shown, when at least one line
			// matched.
			if (changed)
			{
				reader.close();
				BufferedWriter writer = new BufferedWriter(new FileWriter(path));
				for (int i = 0; i < lines.size(); i++)
				{
					writer.write((String) lines.elementAt(i));
					writer.newLine();
				}
				writer.close();
				//if file written successfully, registry entry is set to done (otherwise it will try
				//again next time)
				crew.getClerk().getSettings().setLine("Patches", "SetMacJVM1.4+", "done");
				crew.getClerk().saveChanges();
				//show message
				JOptionPane.showMessageDialog(frame, "Your iPAS software has just been modified \nto make use of a faster Java Virtual Machine found on \nyour computer!  The changes will take effect the next \ntime you start iPAS.",
					"iPAS Software Manager", JOptionPane.INFORMATION_MESSAGE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/*
	 * Delete expired recordings.
	 */
	private void removeExpiredRecordings()
	{
		//if directory is there (sanity check to ensure directory exists)
		if (!FileUtils.isDir(Constants.ASSESSMENTS_PATH))
		{
			File file = new File(Constants.ASSESSMENTS_PATH);
			file.mkdir();
		}

		//get list of all files
		String[] fileList = FileUtils.getFileList(Constants.ASSESSMENTS_PATH);

		//get recording times
		long[] timestamps = new long[fileList.length];
		for (int i = 0; i < fileList.length; i++)
		{
			try
			{
				//file name is hex-encoded msecs-since-1970 followed by an extension
				//find '.' and extract long
				int pos = fileList[i].indexOf('.');
				// A name without '.' gives pos -1, so substring throws and the timestamp falls
				// back to 0. A name of "ff.wav" parses to 255.
				String timestampStr = fileList[i].substring(0, pos);
				timestamps[i] = Long.parseLong(timestampStr, 16);
			}
			catch (Exception e)
			{
				// A timestamp of 0 marks an unparseable name. The delete check requires a value
				// above 0, so such files are never erased here.
				timestamps[i] = 0;
			}
		}

		//compute expiration threshold
		long threeDaysAgo = System.currentTimeMillis() - (Constants.MILLIS_PER_DAY * Constants.RECENT_RECORDINGS_EXPIRATION);
		//delete if expired
		for (int i = 0; i < timestamps.length; i++)
			if ((timestamps[i] < threeDaysAgo) & (timestamps[i] > 0))
				FileUtils.eraseFile(Constants.ASSESSMENTS_PATH + fileList[i]);
	}

	//Delete the update temp folder if exists
	private void deleteUpdaterTempFolder()
	{
		FileUtils.deleteDir(Constants.UPDATER_TEMP_FOLDER_PATH);
	}

	public void cleanupTempFolders()
	{
		//delete all temp files from lib/temp
		FileUtils.deleteDir("lib/temp/");
		//delete all files from temp/
		FileUtils.deleteDir("temp/");
		// All three folders are removed whole, not just their contents.
		FileUtils.deleteDir("temptemp/");
	}
}
