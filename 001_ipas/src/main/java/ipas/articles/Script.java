package ipas.articles;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * Represents a script resource that holds the list of commands.
 * All lines are loaded at once from the source URL.
 */
public class Script {
	/**
	 * Keeps the whole file in memory; the index points at the last line returned, with -1 meaning
	 * none yet.
	 */
	private URL url;
	private Vector lines = new Vector();
	private int currentLineIndex = -1;
	
	public Script() {
	}
	
	/**
	 * Loads the script given the source URL.
	 * @param url URL source of script file.
	 * @throws Exception
	 */
	public Script(URL url) throws Exception {
		this.url = url;
		this.load();
	}
	
	/**
	 * Loads the script given the source file name.
	 * @param fileName Full path to script file.
	 * @throws Exception
	 */
	public Script(String fileName) throws Exception {
		// 1. Make a URL that refers to a real file.
		this.url = new URL("file:" + fileName);
		
		// 2. Now it's just like any other URL.
		this.load();
	}
	
	private void load() throws Exception {
		// Reads with the platform default charset; the stream stays open if a read throws.
		InputStream stream = this.url.openStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		this.lines.removeAllElements();
		String str;
		while ((str = reader.readLine()) != null)
			this.lines.addElement(str);
		stream.close();
	}

	private String lineAt(int index) {
		return (String)this.lines.elementAt(index);
	}

	public String getNextLine() {
		// Just retrieve the next one from our vector.
		int nextLineIndex = this.currentLineIndex + 1;
		// Past the end it returns null and leaves the index on the last line.
		if (nextLineIndex >= this.lines.size())
			return null;
		this.currentLineIndex = nextLineIndex;
		String str = this.lineAt(this.currentLineIndex);
		// Blank lines are skipped by recursion, so a long run of empty lines makes the call stack
		// deep.
		if (str.length() == 0)
			return this.getNextLine();
		return str;
	}

	public String getFirstLine() {
		// Reset position.
		this.currentLineIndex = -1;
		return this.getNextLine();
	}
	
	public int getCurrentLineIndex() {
		// Returns -1 if none was retrieved yet.
		return this.currentLineIndex;
	}
	
	public String getFilePath() {
		return this.url.getPath();
	}
	
	/**
	 * @return The script name from a leading "script=" line, else the default string.
	 */
	public String toString() {
		if (lines.size() == 0)
			return super.toString();
		// The appended '/' makes sure indexOf finds a slash, so "script=Intro" returns "Intro" and
		// "script=Intro/x" returns "Intro" too.
		String line = lineAt(0).trim() + '/';
		if (!line.toLowerCase().startsWith("script="))
			return super.toString();
		int pos = line.indexOf('/');
		// The 7 is the length of "script=".
		return line.substring(7, pos);
	}
	
	/**
	 * Removes the line at the specified index.
	 * @param index
	 */
	public void removeLine(int index) {
		// Out-of-range indexes are ignored quietly, unlike insertLine, which throws.
		if ( (index >= this.lines.size()) | (index < 0) )
			return;
		this.lines.removeElementAt(index);
	}
	
	public void insertLine(int index, String line) {
		this.lines.insertElementAt(line, index);
	}
	
	public void insertLine(int index, String label, String command, String parameters) {
		StringBuffer buf = new StringBuffer();
		if (label == null) label = "";
		if (label.length() > 0)
			label = label.trim().toUpperCase() + ':';
		// Pads the label to 12 characters so that commands line up, for example "INTRO:" becomes
		// "INTRO:      ".
		while (label.length() < 12)
			label += " ";
		buf.append(label);
		buf.append(command.trim().toUpperCase());
		buf.append('=');
		buf.append(parameters.trim());
		this.insertLine(index, buf.toString());
	}
}
