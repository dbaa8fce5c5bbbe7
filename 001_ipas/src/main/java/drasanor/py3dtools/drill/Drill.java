/*
 * Holds one editable document made of pages of performers, plus its cast, colours, prop images,
 * page tabs, audio sync data, cover sheet notes, grid model and display preferences. It also reads
 * and writes that document as a binary file. The file starts with a header, then holds a run of
 * clusters, each tagged with a four-character ID, and ends with "END.". reset or readData fills
 * the document. Edits then go through this class, which sets isDirty and sends the matching event
 * to each registered DrillListener. writeData clears isDirty again. The header saves the counters
 * that hand out new shape, performer and prop IDs, so IDs keep counting upward across saves.
 */
package drasanor.py3dtools.drill;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ProgressMonitor;

import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.grid.GridModel;
import drasanor.py3dtools.utils.Param3D;
import drasanor.toolkit.FileUtils;

/**
 * Owns the part lists of one open document. Several of those lists are built with this drill as
 * their owner, so a list replaced by reset or readData gets the same owner. Callers that edit
 * through these methods get dirty tracking and listener events for free.
 */
public class Drill {
	/**
	 * File format version. createDefaultParam3D copies it into the params, and writeFileVersion
	 * takes it from there. readHeader refuses any file whose major version is above 1.
	 */
	public static short  DRILL_FILE_MAJOR_VERSION = 0;
	public static short  DRILL_FILE_MINOR_VERSION = 4;

	public static String DRILL_FILE_SUFFIX        = ".3dj";
	public static String DRILL_PACKAGE_FILE_SUFFIX = ".3dz";
	public static String PACKAGE_TEMPDIR_SUFFIX  = ".pkg";
	public static String PRODUCTION_FILE_SUFFIX  = ".prod";

	/**
	 * Step used to reach the neighbouring page in temporaryMarkTimeNeeded and
	 * extendTemporaryMarkTime: +1 walks toward later pages and -1 toward earlier ones.
	 */
	public static int DIRECTION_FORWARD  =  1;
	public static int DIRECTION_BACKWARD = -1;

	private Param3D params;
	private String fullFileName;
	private int fileMajorVersion = DRILL_FILE_MAJOR_VERSION;
	private int fileMinorVersion = DRILL_FILE_MINOR_VERSION;

	private Production production = null;
	private DrillPackage drillPackage = null;
	private boolean staticDesignMode;

	/**
	 * Number of PAGE clusters seen in the current readData call; it is set to zero at the start of
	 * each read.
	 */
	private int pagesRead = 0;
	/**
	 * ID of the performer drawn highlighted, or -1 when there is none. It is never written to the
	 * file.
	 */
	private short spotlitPerformerID = -1;

	private GridModel gridModel;
	/**
	 * Highest shape, performer and prop IDs handed out so far. They are stored in the file header,
	 * and the getNext methods pre-increment them, so each new ID is one above the last.
	 */
	private short maxShapeID = 0;
	private short maxPerformerID = 0;
	private short maxPropID = 0;

	private ColorList colorList = new ColorList(this);
	private PageTabList pageTabList = new PageTabList(this);
	private PageList pageList = new PageList(this);
	private CastList castList = new CastList();
	private AudioSyncList audioSyncList = new AudioSyncList(this);

	private PropImageList propImageList = new PropImageList(this);
	private CoverSheetInfo coverSheetInfo = new CoverSheetInfo();
	int framesPerCount = 0;

	/**
	 * Set by most edits and cleared only by reset, readData and writeData. It therefore means the
	 * document has changed since the last load or save.
	 */
	public boolean isDirty = false;
	public String authorInfo;
	/**
	 * Null means the file has no password, and passwordOK then accepts any input.
	 */
	public String filePassword;
	public boolean dontEdit, dontPrint, obscurePrintout;
	public boolean showBanner, load80Counts, lockProperties;

	public Font symbolFont = null;
	public Font labelFont = null;
	public float defaultInterval;
	private String drillTitle = null;
	public short fixedTempo;
	/**
	 * Saved as a single byte in the PRF2 cluster.
	 */
	public byte labelPosn = 9;

	/**
	 * Registered DrillListener objects. add and remove are synchronized, and each dispatch method
	 * walks this Vector by index.
	 */
	private Vector drillListeners = new Vector();


	/**
	 * setParam3D must run first, because setDefaultPreferences reads its values from the params.
	 */
	public Drill() {
		setParam3D(createDefaultParam3D());
		setDefaultPreferences();
	}


	public Drill(Param3D params) {
		setParam3D(params);
		setDefaultPreferences();
	}


	public void setParam3D(Param3D params) {
		this.params = params;
	}


	/**
	 * Turns the drill into an empty document with the given number of pages. Listeners hear
	 * resettingFile first and fileOpened last, so views can take themselves down and rebuild
	 * around the change.
	 */
	public void reset(int counts, GridModel gridModel) {
		dispatchResettingFile();

		// With COUNT_RESTRICTION on, the page count is capped. For example, a limit of 64 turns a
		// request for 100 pages into 64.
		if (params.getConstantBool("COUNT_RESTRICTION"))
			if (counts > params.getConstantInt("COUNT_RESTRICTION_LIMIT"))
				counts = params.getConstantInt("COUNT_RESTRICTION_LIMIT");

		setFullFileName(null);
		production       = null;
		drillTitle       = null;
		authorInfo       = null;
		filePassword     = null;
		dontEdit         = false;
		dontPrint        = false;
		obscurePrintout  = false;
		showBanner       = false;
		load80Counts     = false;
		lockProperties   = false;
		staticDesignMode = false;
		maxShapeID       = 0;
		maxPerformerID   = 0;
		maxPropID        = 0;
		spotlitPerformerID  = -1;
		setDefaultPreferences();

		// These lists are replaced with new objects. The audio sync list and the page tab list are
		// reset in place instead, so anyone holding those two objects keeps the same instances.
		colorList        = new ColorList(this);
		pageList         = new PageList(this);
		castList         = new CastList();
		propImageList    = new PropImageList(this);
		coverSheetInfo   = new CoverSheetInfo();
		audioSyncList.reset();
		resetPageTabs();

		// The new page list is empty, so this appends counts fresh pages. It also marks the drill
		// dirty, which the isDirty line below undoes.
		setNumPages(counts);
		setGridModel(gridModel);
		isDirty = false;

		dispatchDrillPreferencesChanged();
		dispatchFileOpened();
	}


	// The fonts, interval, tempo and label position a drill has until a file sets them.
	private void setDefaultPreferences() {
		symbolFont       = params.getConstantFont("SYMBOL_FONT");
		labelFont        = params.getConstantFont("LABEL_FONT");
		defaultInterval  = params.getConstantFloat("INTERVAL");
		fixedTempo       = params.getConstantShort("FIXED_TEMPO");
		// The int constant is narrowed to a byte to match the single byte that the PRF2 cluster
		// stores.
		labelPosn        = (byte) params.getConstantInt("LABEL_POSN");
	}


	/**
	 * Builds the parameter set used when no Param3D is supplied. A caller can change values, such
	 * as the paths, on the returned object before handing it to a constructor.
	 */
	public static Param3D createDefaultParam3D() {
		Param3D params = new Param3D();

		// + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +
		// Parameters that control program version and operating parameters.
		// + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +
		//
		// Drill file format version.
		//
		params.setConstantShort("DRILL_FILE_MAJOR_VERSION",  DRILL_FILE_MAJOR_VERSION);
		params.setConstantShort("DRILL_FILE_MINOR_VERSION",  DRILL_FILE_MINOR_VERSION);


		// Defines the default interval
		params.setConstantFloat("INTERVAL",  2f);

		// Defines the fixed tempo for the metronome.
		params.setConstantShort("FIXED_TEMPO",  (short) 120);

		// Imposes a restriction on the number of drill counts per file if TRUE.
		params.setConstantBool ("COUNT_RESTRICTION",  false);
		// Read by reset, by readData and by dispatchNumPagesChanged. The last of these uses it
		// whenever load80Counts is set, even when COUNT_RESTRICTION is false.
		params.setConstantInt  ("COUNT_RESTRICTION_LIMIT",  0);

		// Default symbol and label fonts.
		params.setConstantFont ("SYMBOL_FONT",  new Font("SansSerif", Font.PLAIN, 12));
		params.setConstantFont ("LABEL_FONT",   new Font("SansSerif", Font.PLAIN,  7));
		params.setConstantInt  ("LABEL_POSN",    0);

		// If true, we are operating in CD mode and the print tag security check applies.
		params.setConstantBool ("DESIGNER_CD_OPERATING_MODE", false);
		params.setConstantStr  ("PRINT_TAG", "");
		// If a file names this font and it cannot be loaded, applySymbolFont retries with the
		// viewer font name.
		params.setConstantStr  ("SPECIAL_3D_FONTNAME", "pyjava");
		params.setConstantStr  ("SPECIAL_3D_VIEWER_FONTNAME", "pyview");
		params.setConstantStr  ("DRASANOR_3D_FONTNAME", "pyjava2");
		params.setConstantInt  ("SECONDARY_SYMBOL_SIZE", 12);
		params.setConstantColor("SECONDARY_SYMBOL_COLOR", Color.black);
		params.setConstantBool ("OVERRIDE_SECURITY", false);

		//
		// + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +
		// Parameters that specify file paths. These may be changed externally.
		// + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + + +
		params.setPath("Audio",    "");
		params.setPath("Drills",   "");
		params.setPath("Fonts",    "");
		params.setPath("Props",    "");
		params.setPath("TempDir",  "");

		return params;
	}


	/**
	 * Replaces the document with the contents of a drill file. After the header, each cluster ID
	 * selects a parser. IDs this reader does not know are skipped by reading their int length, and
	 * the loop runs until "END." is seen.
	 */
	public synchronized void readData(String dataPath) throws IOException {
		// Listeners hear fileOpening before the file is opened, so they receive it even if the
		// open then fails.
		dispatchFileOpening();
		File file = new File(dataPath);
		DataInputStream stream = new DataInputStream(new FileInputStream(file));

		if (params.getConstantBool("OVERRIDE_SECURITY"))
			System.out.println("Reading drill file: " + dataPath);

		pagesRead = 0;
		readHeader(stream);

		String str;
		boolean done = false;
		// Only the page list starts fresh. Each other list keeps its current contents unless its
		// own cluster appears in the file.
		pageList = new PageList(this);
		str = "    ";

		while (!done) {
			// At the end of the stream the ID stays four zero bytes, which matches no branch and
			// falls through to skipCluster. Its readInt then throws EOFException, so a file
			// without "END." fails with an IOException.
			str = readClusterID(stream);
			if (params.getConstantBool("OVERRIDE_SECURITY"))
				System.out.print(str);

			if (str.equals("PRPT"))
				readProperties(stream);
			else if (str.equals("PREF"))
				readPreferences(stream);
			else if (str.equals("PRF2"))
				readPreferences2(stream);
			else if (str.equals("COVR"))
				coverSheetInfo.readData(stream);
			else if (str.equals("GRID"))
				gridModel = new GridModel(stream);
			else if (str.equals("CAST"))
				castList = new CastList(stream);
			else if (str.equals("COLR"))
				colorList = new ColorList(this, stream);
			else if (str.equals("PLST"))
				propImageList = new PropImageList(this, stream);
			else if (str.equals("PTAB"))
				pageTabList = new PageTabList(this, stream);
			else if (str.equals("PTB2"))
				pageTabList.readPart2(stream);
			else if (str.equals("PAGE")) {
				// Each PAGE cluster appends one page. A PROP cluster adds its props to the last
				// page read, so PROP must come after the PAGE it belongs to.
				pageList.readPage(this, stream);
				if (params.getConstantBool("OVERRIDE_SECURITY"))
					System.out.print((pagesRead));
				++pagesRead;
			}
			else if (str.equals("PROP"))
				pageList.addPropsToLastPage(this, stream);
			else if (str.equals("SYNC"))
				audioSyncList = new AudioSyncList(this, stream);
			else  if (str.equals("END."))
				done = true;
			else
				skipCluster(stream);

			if (params.getConstantBool("OVERRIDE_SECURITY"))
				System.out.print(", ");
		}

		if (params.getConstantBool("OVERRIDE_SECURITY"))
			System.out.println();

		stream.close();

		// The size does not change here, but the call makes listeners hear the new page count. The
		// dirty flag it sets is cleared at the end of the read.
		setNumPages(pageList.size());
		// Removes cast members whose performer ID appears on no page that was read.
		verifyCastList();

		// Removes tabs past the last page index. With 40 pages, for example, tabs beyond index 39
		// are removed.
		pageTabList.removeTabsOver(numPages() - 1);
		if (params.getConstantBool("COUNT_RESTRICTION"))
			pageTabList.setCountLimit(params.getConstantInt("COUNT_RESTRICTION_LIMIT"));

		// load80Counts comes from the PRPT cluster. This cap of 80 is applied after any
		// COUNT_RESTRICTION limit.
		if (load80Counts)
			pageTabList.setCountLimit(80);

		dispatchPageTabListChanged(pageTabList);

		// Since we just read in the grid and the preferences, we know they've changed
		dispatchGridModelChanged();
		dispatchDrillPreferencesChanged();
		dispatchAudioSyncListChanged(audioSyncList);

		// The file name is set only after a full read, so a read that throws leaves the previous
		// name in place.
		setFullFileName(dataPath);
		isDirty = false;
		dispatchFileOpened();
	}


	/**
	 * Handles cluster IDs this reader does not know. It relies on the cluster storing its payload
	 * length as an int right after the ID.
	 */
	synchronized void skipCluster(DataInputStream stream) throws IOException {
		int len = stream.readInt();
		stream.skipBytes(len);
	}


	/**
	 * Writes the whole document as clusters in a fixed order, ending with "END.". readData picks
	 * parsers by ID rather than by position, but writePart2 must come after writeData because the
	 * PTB2 parser adds to the list built from PTAB. The stream is not closed here; the caller owns
	 * it.
	 */
	public synchronized void writeData(DataOutputStream stream, ProgressMonitor progress) throws IOException {
		progress.setMaximum(4);
		writeHeader(stream);

		progress.setProgress(1);
		writeProperties(stream);
		writePreferences(stream);
		writePreferences2(stream);
		coverSheetInfo.writeData(stream);
		gridModel.writeData(stream);
		castList.writeData(stream);
		colorList.writeData(stream);
		propImageList.writeData(stream);
		pageTabList.writeData(stream);
		pageTabList.writePart2(stream);
		pageList.writeData(stream);

		progress.setProgress(2);
		audioSyncList.writeData(stream);
		stream.writeBytes("END.");

		progress.setProgress(3);
		isDirty = false;
	}


	/**
	 * Returns the number of bytes writeString produces: a two-byte length plus two bytes per char.
	 * For example, "abc" takes 2 + 6 = 8 bytes, and null takes just the 2 length bytes.
	 */
	public int getStringStreamLength(String string) {
		if (string == null)
			return 2;
		else
			return (string.length() * 2) + 2;
	}


	/**
	 * A zero length gives null, so both null and an empty string come back as null.
	 */
	public synchronized String readString(DataInputStream stream) throws IOException {
		int len = stream.readShort();
		if (len == 0)
			return null;

		StringBuffer strBuf = new StringBuffer(len);
		for (int j = 0; j < len; ++j)
			strBuf.append(stream.readChar());

		return strBuf.toString();
	}


	synchronized void writeString(DataOutputStream stream, String string) throws IOException {
		if (string == null)
			stream.writeShort(0);
		else {
			int len = string.length();
			// The length is written as a short, which is the type readString reads back.
			stream.writeShort(new Integer(len).shortValue());
			for (int i = 0; i < len; ++i)
				stream.writeChar(string.charAt(i));
		}
	}


	public synchronized void loadPropImages(Frame frame) {
		propImageList.loadImages(fullFileName, frame);
	}


	/**
	 * Reads up to four bytes. Any bytes a short read does not fill stay zero.
	 */
	synchronized String readClusterID(DataInputStream stream) throws IOException {
		byte[] clusterID = {0, 0, 0, 0};
		stream.read(clusterID, 0, 4);
		return new String(clusterID);
	}


	/**
	 * The header is the ID "3DJV", an int length, two version shorts and the three max-ID shorts,
	 * in that order.
	 */
	synchronized void readHeader(DataInputStream stream) throws IOException {
		if (!readClusterID(stream).equals("3DJV"))
			throw new IOException("If this is a 3D Java drill file, it has been damaged and cannot be read.");

		stream.readInt();  // Skip the header length
		readFileVersion(stream);
		// Restores the ID counters, so IDs handed out later continue above the ones already in the
		// file.
		maxShapeID       = stream.readShort();
		maxPerformerID   = stream.readShort();
		maxPropID        = stream.readShort();

		// Checked after the version fields are stored. A major version of 2 or more is refused.
		if (fileMajorVersion > 1)
			throw new IOException("This file was created on a more current version of 3D and cannot be read by this version.");
	}


	synchronized void writeHeader(DataOutputStream stream) throws IOException {
		stream.writeBytes("3DJV");
		// Header length in bytes: five shorts of two bytes each, 10 in all.
		stream.writeInt(10);
		writeFileVersion(stream);
		stream.writeShort(maxShapeID);
		stream.writeShort(maxPerformerID);
		stream.writeShort(maxPropID);
	}


	/**
	 * Stores the file's major and minor version in the drill's fields, where readHeader checks the
	 * major number.
	 */
	synchronized void readFileVersion(DataInputStream stream) throws IOException {
		short majVersion = stream.readShort();
		short minVersion = stream.readShort();

		if (fileMajorVersion > params.getConstantShort("DRILL_FILE_MAJOR_VERSION"))
			throw new IOException("This is not a compatible version of a 3D Java drill file. This drill file was created on a newer version of 3D Java.");

		fileMajorVersion = majVersion;
		fileMinorVersion = minVersion;
	}


	synchronized void writeFileVersion(DataOutputStream stream) throws IOException {
		// Writes the params' version rather than the version of the file that was read, so every
		// save is stamped with the current format.
		stream.writeShort(params.getConstantShort("DRILL_FILE_MAJOR_VERSION"));
		stream.writeShort(params.getConstantShort("DRILL_FILE_MINOR_VERSION"));
	}


	/**
	 * Returns the number of bytes writePassword produces: one length byte plus two bytes per char.
	 * For example, a 5-char password takes 11 bytes.
	 */
	int getPasswordStreamLength() {
		if (filePassword == null)
			return 1;
		else
			return (filePassword.length() * 2) + 1;
	}

	/*
		These do very simple encoding and decoding of the password so it can't be
		easily discovered.
	*/
	synchronized void readPassword(DataInputStream stream) throws IOException {
		// The length is one signed byte, and zero means there is no password.
		int len = stream.readByte();
		if (len == 0)
			filePassword = null;
		else {
			StringBuffer strBuf = new StringBuffer(len);
			int j, chVal;
			for (j = 0; j < len; ++j) {
				// Each stored char is one above the original, so a stored 98 reads back as 'a'
				// (97).
				chVal = stream.readChar() - 1;
				strBuf.append((char) chVal);
			}
			filePassword = strBuf.toString();
		}
	}


	synchronized void writePassword(DataOutputStream stream) throws IOException {
		if (filePassword == null)
			stream.writeByte(0);
		else {
			int len = filePassword.length();
			stream.writeByte(new Integer(len).byteValue());
			byte chVal;
			for (int i = 0; i < len; ++i) {
				// Only the low byte of each char is kept before one is added to it. For 'a', the
				// stored char is 98.
				chVal = (byte) filePassword.charAt(i);
				stream.writeChar(chVal + 1);
			}
		}
	}


	/**
	 * Fields are read positionally, so their order must match writeProperties exactly.
	 */
	synchronized void readProperties(DataInputStream stream) throws IOException {
		stream.readInt();  // Skip the length; the layout is fixed anyway.
		authorInfo      = readString(stream);
		readPassword(stream);
		dontEdit        = stream.readBoolean();
		dontPrint       = stream.readBoolean();
		obscurePrintout = stream.readBoolean();
		showBanner      = stream.readBoolean();
		load80Counts    = stream.readBoolean();
		lockProperties  = stream.readBoolean();
	}


	synchronized void writeProperties(DataOutputStream stream) throws IOException {
		stream.writeBytes("PRPT");

		// The int holds the length of the payload that follows, so a reader can skip the cluster.
		// readProperties itself ignores it.
		int len = 9 + getStringStreamLength(authorInfo) + getPasswordStreamLength();
		stream.writeInt(len);

		writeString(stream, authorInfo);
		writePassword(stream);
		stream.writeBoolean(dontEdit);
		stream.writeBoolean(dontPrint);
		stream.writeBoolean(obscurePrintout);
		stream.writeBoolean(showBanner);
		stream.writeBoolean(load80Counts);
		stream.writeBoolean(lockProperties);
	}


	/**
	 * With no password set, any input passes, including null. Otherwise the input must match
	 * exactly, including case.
	 */
	public boolean passwordOK(String pswd) {
		if (filePassword == null)
			return true;
		else if (pswd == null)
			return false;
		else if (filePassword.compareTo(pswd) == 0)
			return true;
		else if (filePassword.equals(pswd))
			return true;
		else
			return false;
	}


	/**
	 * Outside DESIGNER_CD_OPERATING_MODE every drill passes. Inside that mode, the last four
	 * characters of the password must appear somewhere in the PRINT_TAG setting. A missing
	 * password, or one shorter than four characters, fails.
	 */
	public boolean printTagSecurityPassed() {
		if (params.getConstantBool("DESIGNER_CD_OPERATING_MODE") == false)
			return true;
		else {
			if (filePassword == null)
				return false;
			else if (filePassword.length() < 4)
				return false;
			else {
				// For a password of length 10, this takes the characters at indexes 6 to 9.
				String filePrintTag = filePassword.substring(filePassword.length() - 4);
				String settingsPrintTag = params.getConstantStr("PRINT_TAG");
				if (settingsPrintTag.indexOf(filePrintTag) == -1)
					return false;
				else
					return true;
			}
		}
	}


	/**
	 * Adds a separator only when the path does not already end with one. With "/" as the
	 * separator, both "a" and "a/" joined with "b" give "a/b".
	 */
	public static String appendFileName(String path, String fileName) {
		if (path.endsWith(File.separator))
			return path + fileName;
		else
			return (path + File.separator) + fileName;
	}


	/**
	 * Lists the names in the directory. File.list returns null when the path is not a readable
	 * directory, and that case becomes an empty array so callers can loop without a null check.
	 */
	public static String[] getFileList(String path) {
		File f = new File(appendFileName(path, "."));
		if (f.list() == null)
			return new String[0];
		else
			return f.list();
	}


	/**
	 * Tries three sources in order and sets symbolFont from the first match. First comes an
	 * installed family whose name matches without regard to case. Next is a file in the Fonts path
	 * named fontName. Last is a file named as FileUtils.appendSuffix builds from fontName and
	 * "ttf". It returns false, leaving symbolFont unchanged, when nothing matches or any step
	 * throws.
	 */
	private boolean loadSymbolFont(String fontName, int symbolStyle, int symbolSize) {
		FileInputStream input;
		Font font;
		try {
			String[] fontList =
				GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

			// Check to see if Java's GUI Toolkit recognizes the font. If so, build a font
			// with the one it has and go home.
			for (int i = 0; i < fontList.length; ++i)
				if (fontList[i].equalsIgnoreCase(fontName)) {
					symbolFont = new Font(fontList[i], symbolStyle, symbolSize);
					return true;
				}

			// Check to see if there is a font file with the specified name in the
			// Fonts directory. If so, load it and adjust it to the proper style
			// and size.
			fontList = getFileList(params.getPath("Fonts"));
			for (int i = 0; i < fontList.length; ++i)
				if (fontList[i].equalsIgnoreCase(fontName)) {
					input = new FileInputStream(params.getPath("Fonts", fontList[i]));
					// createFont yields a plain font of size 1, so deriveFont applies the stored
					// style and size.
					font = Font.createFont(Font.TRUETYPE_FONT, input);
					input.close();
					symbolFont = font.deriveFont(symbolStyle, symbolSize);
					return true;
				}

			// The font wasn't found in the JVM or in the Fonts directory. If no such
			// filename as fontName.ttf exists, there's nothing else we can do. We have
			// to give up.
			fontName = FileUtils.appendSuffix(fontName, "ttf");

			fontList = getFileList(params.getPath("Fonts"));
			for (int i = 0; i < fontList.length; ++i)
				if (fontList[i].equalsIgnoreCase(fontName)) {
					input = new FileInputStream(params.getPath("Fonts", fontList[i]));
					font  = Font.createFont(Font.TRUETYPE_FONT, input);
					input.close();
					symbolFont = font.deriveFont(symbolStyle, symbolSize);
					return true;
				}

			return false;

		} catch (Exception ex) {
			return false;
		}
	}


	// Loads the specified symbol font, falling back to the viewer font for the
	// special 3D font, and finally to a plain Font of the given name.
	private void applySymbolFont(String fontName, int symbolStyle, int symbolSize) {
		if (loadSymbolFont(fontName, symbolStyle, symbolSize))
			return;

		else if (fontName.equalsIgnoreCase(params.getConstantStr("SPECIAL_3D_FONTNAME"))) {
			if (loadSymbolFont(params.getConstantStr("SPECIAL_3D_VIEWER_FONTNAME"), symbolStyle, symbolSize))
				return;
		}

		// The last resort builds a Font from the name as given. AWT substitutes a default face if
		// the system has no font by that name.
		symbolFont = new Font(fontName, symbolStyle, symbolSize);
	}


	/**
	 * Each font name is stored as a signed length byte followed by one byte per char, then style
	 * and size ints. The symbol font goes through applySymbolFont's fallbacks, while the label
	 * font is built directly.
	 */
	synchronized void readPreferences(DataInputStream stream) throws IOException {
		stream.readInt();  // Skip the length info
		int len = stream.readByte();
		StringBuffer strBuf = new StringBuffer(len);
		int i;
		for (i = 0; i < len; ++i)
			strBuf.append((char) stream.readByte());
		String symbolFontName = strBuf.toString();
		int symbolStyle = stream.readInt();
		int symbolSize = stream.readInt();
		applySymbolFont(symbolFontName, symbolStyle,  symbolSize);

		len = stream.readByte();
		strBuf = new StringBuffer(len);
		for (i = 0; i < len; ++i)
			strBuf.append((char) stream.readByte());
		String labelFontName = strBuf.toString();
		int labelStyle = stream.readInt();
		int labelSize = stream.readInt();
		labelFont = new Font(labelFontName, labelStyle,  labelSize);

		defaultInterval = stream.readFloat();

		drillTitle = null;
		len = stream.readByte();
		strBuf = new StringBuffer(len);
		for (i = 0; i < len; ++i)
			strBuf.append((char) stream.readUnsignedByte());
		drillTitle = strBuf.toString();
	}


	/**
	 * Writes fields in the order readPreferences expects, with each name char reduced to its low
	 * byte.
	 */
	synchronized void writePreferences(DataOutputStream stream) throws IOException {
		stream.writeBytes("PREF");
		stream.writeInt(getPreferencesLength());
		String symbolFontName = symbolFont.getFontName();
		stream.writeByte(symbolFontName.length());
		int i;
		for (i = 0; i < symbolFontName.length(); ++i)
			stream.writeByte((byte) symbolFontName.charAt(i));
		stream.writeInt(symbolFont.getStyle());
		stream.writeInt(symbolFont.getSize());

		String labelFontName = labelFont.getFontName();
		stream.writeByte(labelFontName.length());
		for (i = 0; i < labelFontName.length(); ++i)
			stream.writeByte((byte) labelFontName.charAt(i));
		stream.writeInt(labelFont.getStyle());
		stream.writeInt(labelFont.getSize());

		stream.writeFloat(defaultInterval);

		String title = getDrillTitle();
		// The title is capped at 126 chars so the count fits in the byte that readPreferences
		// reads with readByte.
		int len = Math.min(title.length(), 126);

		stream.writeByte(len);
		for (i = 0; i < len; ++i)
			stream.writeByte((byte) title.charAt(i));
	}


	/**
	 * Payload size of the PREF cluster: 4 for the interval float, the name length plus 9 for each
	 * font (a length byte and two ints), and the title length plus 1. For font names of 5 and 6
	 * chars and the title "Untitled", that gives 4 + 14 + 15 + 9 = 42.
	 */
	public int getPreferencesLength() {
		return 4 +
		   symbolFont.getFontName().length() + 9 +
		   labelFont.getFontName().length() + 9 +
		   getDrillTitle().length() + 1;
	}


	/**
	 * A null title, an empty one, or "untitled" in any case all count as untitled.
	 */
	public boolean isUntitled() {
		if (drillTitle == null)
			return true;
		else if (drillTitle.equalsIgnoreCase("untitled"))
			return true;
		else
			return drillTitle.length() == 0;
	}


	/**
	 * An untitled drill uses the file name taken from its path, or "Untitled" when it has none.
	 * writePreferences saves whichever of these this returns.
	 */
	public String getDrillTitle() {
		if (isUntitled())
			if (!hasFileName())
				return "Untitled";
			else
				return FileUtils.extractFileName(getFullFileName());
		else
			return drillTitle;
	}


	public String getProductionDrillTitle() {
		if (production == null)
			return getDrillTitle();
		else
			return getDrillTitle() + "   (Production:  " + production.getTitle() + ")";
	}


	public void setDrillTitle(String drillTitle) {
		this.drillTitle = drillTitle;
	}


	/**
	 * Returns an empty string instead of null so callers can display it directly.
	 */
	public String getAuthorInfo() {
		if (authorInfo == null)
			return "";
		else
			return authorInfo;
	}


	/**
	 * The length covers a two-byte tempo and, when it is at least 3, a one-byte label position;
	 * any remaining bytes are skipped. A length of 2 returns after the tempo and keeps the current
	 * labelPosn. A length of 5 reads the position and then skips 2 bytes.
	 */
	synchronized void readPreferences2(DataInputStream stream) throws IOException {
		int totLen  = stream.readInt();
		fixedTempo  = stream.readShort();

		int unknownStuffLength = totLen - 3;
		if (unknownStuffLength < 0)
			return;

		labelPosn = stream.readByte();

		// Skip past any information this implementation doesn't know about
		stream.skipBytes(unknownStuffLength);
	}


	synchronized void writePreferences2(DataOutputStream stream) throws IOException {
		stream.writeBytes("PRF2");
		// The length is always 3: a tempo short plus a label byte.
		stream.writeInt(3);
		stream.writeShort(fixedTempo);
		stream.writeByte(labelPosn);
	}


	public int numPages() {
		return pageList.size();
	}


	/**
	 * Appends new empty DrillPage objects, or removes pages from the end, until the size matches.
	 * It marks the drill dirty and notifies listeners even when the size was already right.
	 */
	public void setNumPages(int newSize) {
		if (newSize > pageList.size()) {
			while (pageList.size() < newSize)
				pageList.addElement(new DrillPage(this));
		}
		else if (newSize <  pageList.size()) {
			while (pageList.size() > newSize)
				pageList.removeElement(pageList.lastElement());
		}

		isDirty = true;
		dispatchNumPagesChanged();
	}


	public void renderFramesPerCount(GridMetrics metrics) {
		pageList.renderPace(metrics);
	}

	public void renderFramesPerCount(GridMetrics metrics, int startPg, int stopPg) {
		pageList.renderPace(metrics, startPg, stopPg);
	}


	public int getFramesPerCount() {
		return framesPerCount;
	}


	/**
	 * Compares each performer on the edited page with the neighbouring page in the given direction
	 * and marks some of them moved as a side effect. It returns true if any performer was marked.
	 */
	public boolean temporaryMarkTimeNeeded(int editedPageNum, int direction) {
		DrillPage editedPage = pageAt(editedPageNum);

		// The bitwise | evaluates both sides. With a null page or a zero direction, nothing is
		// marked.
		if ( editedPage == null |
			 direction == 0)
			return false;

		else {
			boolean result = false;
			DrillPage testPage;
			// Any nonzero direction other than DIRECTION_BACKWARD looks at the next page.
			if (direction == Drill.DIRECTION_BACKWARD)
				testPage = pageAt(editedPageNum - 1);
			else
				testPage = pageAt(editedPageNum + 1);

			Performer editedPagePerformer, testPerformer;
			int editedPageSize = editedPage.size();

			if (testPage != null)
				for (int i = 0; i < editedPageSize; ++i) {
					editedPagePerformer = editedPage.performerAt(i);
					testPerformer = testPage.samePerformerAs(editedPagePerformer);

					// A performer that is missing from the neighbour, or present there only as a
					// temporary copy, is marked PERFORMER_MOVED. extendTemporaryMarkTime later
					// carries performers marked this way.
					if (testPerformer == null) {
						editedPagePerformer.setMode(Performer.PERFORMER_MOVED);
						result = true;
					}
					else if (testPerformer.isTemporary()) {
						editedPagePerformer.setMode(Performer.PERFORMER_MOVED);
						result = true;
					}
				}

			return result;
		}
	}


	/**
	 * Carries moved performers from the edited page onto successive pages in the given direction,
	 * stopping when pageAt returns null. Only performers whose isMoved holds are carried, so
	 * temporaryMarkTimeNeeded is meant to run first. In static design mode nothing happens.
	 */
	public void extendTemporaryMarkTime(int editedPageNum, int direction) {
		if (staticDesignMode)
			return;
		else {
			Vector newPerformerList = new Vector();
			DrillPage editedPage = pageAt(editedPageNum);
			Performer editedPagePerformer, testPerformer, newPerformer;
			int i, editedPageSize = editedPage.size();
			int testPageNum, increment = 1;
			if (direction == Drill.DIRECTION_BACKWARD)
				increment = -1;
			testPageNum = editedPageNum + increment;

			DrillPage testPage = pageAt(testPageNum);
			while (testPage != null) {
				newPerformerList.removeAllElements();
				for (i = 0; i < editedPageSize; i++) {
					editedPagePerformer = editedPage.performerAt(i);
					if (!editedPagePerformer.isMoved())
						continue;

					testPerformer = testPage.samePerformerAs(editedPagePerformer);
					if (testPerformer == null) {
						// The performer is missing on this page, so a temporary copy is queued.
						// The queue is added after the scan of the edited page.
						newPerformer = new Performer(editedPagePerformer);
						newPerformer.setMode(Performer.PERFORMER_TEMPORARY);
						newPerformerList.addElement(newPerformer);
					}
					else if (testPerformer.isPermanent())
						editedPagePerformer.setMode(Performer.PERFORMER_PERMANENT);
					else {
						// Here the page holds a temporary copy, which is refreshed from the edited
						// performer. In the branch above, a permanent copy switches the edited
						// performer to PERMANENT; from then on the isMoved check decides whether
						// later pages still receive it.
						testPerformer.copyInformation(editedPagePerformer);
						testPerformer.setMode(Performer.PERFORMER_TEMPORARY);
					}
				}

				for (i = 0; i < newPerformerList.size(); i++) {
					Performer performer = (Performer) newPerformerList.elementAt(i);
					Performer newValue  = new Performer(performer);
					newValue.setMode(Performer.PERFORMER_TEMPORARY);
					testPage.addPerformer(newValue);
				}

				testPageNum += increment;
				testPage = pageAt(testPageNum);
			}

			// Scan the pages and turn all of the mover statuses to "static"
			for (i = 0; i < editedPageSize; i++) {
				// Runs after the walk is finished, so every performer on the edited page ends up
				// PERMANENT, including those that were never moved.
				editedPagePerformer = editedPage.performerAt(i);
				editedPagePerformer.setMode(Performer.PERFORMER_PERMANENT);
			}
		}
	}


	// Also used to determine the largest currently used shapeID
	public short renumberShapeIDs() {
		// Each page renumbers its own shapes and reports its largest ID, and the overall maximum
		// becomes maxShapeID. For example, if pages report 3, 7 and 5, maxShapeID becomes 7 and
		// getNextShapeID then returns 8.
		short bigID, biggestID = 0;
		DrillPage page;

		for (int i = 0; i < pageList.size(); i++) {
			page = pageAt(i);
			bigID = page.renumberShapeIDs();
			if (bigID > biggestID)
				biggestID = bigID;
		}

		// This updates the variable that controls which ID will be used the next time
		if (maxShapeID != biggestID)
			isDirty = true;
		maxShapeID = biggestID;

		return maxShapeID;
	}


	public DrillPage pageAt(int pageNum) {
		return pageList.pageAt(pageNum);
	}


	public int pageSize(int pageNum) {
		return pageList.pageAt(pageNum).size();
	}


	public void replacePage(DrillPage drillPage, int pageNum) {
		pageList.replacePage(drillPage, pageNum);
		isDirty = true;
	}


	public void insertPageAt(int pageNum, DrillPage drillPage) {
		pageList.insertElementAt(drillPage, pageNum);
		PageTab tab;
		// Shifts each tab at or after the insertion point up by one count. The loop runs from the
		// top down so that a tab moved to i+1 is not found again at i+1. For example, inserting at
		// 3 moves tabs at 3 and 5 to 4 and 6.
		for (int i = numPages() - 1; i >= pageNum; i--) {
			tab = pageTabList.pageTabAtCount(i);
			if (tab != null)
				tab.count++;
		}

		isDirty = true;
		dispatchNumPagesChanged();
		dispatchPageTabListChanged(pageTabList);
	}


	public void removePageAt(int pageNum) {
		pageList.removeElementAt(pageNum);
		// The tab at the removed index goes. The remaining tabs above it then move down one,
		// walking upward so no tab is shifted twice. For example, removing page 3 moves tabs at 5
		// and 9 to 4 and 8.
		pageTabList.removePageTab(pageNum);
		PageTab tab1;
		for (int i = pageNum + 1; i <= numPages(); i++) {
			tab1 = pageTabList.pageTabAtCount(i);
			if (tab1 != null)
				tab1.count--;
		}

		isDirty = true;
		dispatchNumPagesChanged();
		dispatchPageTabListChanged(pageTabList);
	}


	// Allows the interpage screen location data to be erased quickly
	public void clearScreenPoints() {
		int numPages = numPages();
		for (int i = 0; i < numPages; i ++)
			pageAt(i).clearScreenPoints();
	}


	public Performer findPerformerAt(short id, int pageNum) {
		return pageAt(pageNum).searchByPerformerID(id);
	}


	public Performer performerAt(int pageNum, int index) {
		return performerAt(pageAt(pageNum), index);
	}


	/**
	 * Returns null for a null page instead of throwing.
	 */
	public Performer performerAt(DrillPage drillPage, int index) {
		if (drillPage == null)
			return null;
		else
			return drillPage.performerAt(index);
	}


	public Performer addPerformer(int pageNum, Performer performer) {
		// Returns what the page's addPerformer returns. No event is sent, so callers must dispatch
		// any change themselves.
		isDirty = true;
		return pageAt(pageNum).addPerformer(performer);
	}


	public void mergePerformerList(int pageNum, PerformerList performerList) {
		pageAt(pageNum).merge(performerList);
		isDirty = true;
		dispatchPageChanged(pageNum);
	}


	/*
		updatePerformer() coercively sets a performer at the specified page to be
		exactly the same as the passed performer, with the same coordinates, etc.
	*/
	public Performer updatePerformer(DrillPage drillPage, Performer performer) {
		// The drill is marked dirty even when no matching performer is found; the method then
		// returns null.
		isDirty = true;

		// Fix the stuff in the model
		Performer drillPerformer = null;
		if (drillPage != null) {
			drillPerformer = drillPage.samePerformerAs(performer);
			if (drillPerformer != null)
				drillPerformer.copyInformation(performer);
		}

		return drillPerformer;
	}


	public Performer updatePerformer(int pageNum, Performer performer) {
		return updatePerformer(pageAt(pageNum), performer);
	}


	// Remove all performers with marks set to REMOVE from the drill
	public void removeMarkedPerformers() {
		// Sends one pageChanged event for each page.
		for (int page = 0; page < numPages(); page++) {
			pageAt(page).removedMarkedPerformers();
			dispatchPageChanged(page);
		}
	}


	// Resets all performers' removal marks
	public void resetRemovalMarks() {
		for (int page = 0; page < numPages(); page++) {
			pageAt(page).resetRemovalMarks();
			dispatchPageChanged(page);
		}
	}


	/**
	 * Unhides every performer on every page and sends one pageChanged event per page.
	 */
	public void resetHiddenPerformers() {
		isDirty = true;
		for (int page = 0; page < numPages(); page++) {
			pageAt(page).setHidden(false);
			dispatchPageChanged(page);
		}
	}


	public boolean somePerformersHidden() {
		for (int page = 0; page < numPages(); page++)
			if (pageAt(page).someHidden())
				return true;

		return false;
	}


	public void setPerformersHidden(PerformerList performerList) {
		for (int page = 0; page < numPages(); page++) {
			pageAt(page).setHidden(performerList);
			dispatchPageChanged(page);
		}
	}


	/**
	 * An ID of -1 clears the spotlight. An event is sent only when the stored ID actually changes,
	 * and only for the given page.
	 */
	public void spotlightPerformer(short performerID, int pageNum) {
		if (performerID == -1) {
			if (spotlitPerformerID != -1) {
				spotlitPerformerID = -1;
				dispatchPageChanged(pageNum);
			}
		}
		else if (performerID != spotlitPerformerID) {
			spotlitPerformerID = performerID;
			dispatchPageChanged(pageNum);
		}
	}


	public boolean isPerformerSpotlighted(Performer performer) {
		if (spotlitPerformerID == -1)
			return false;
		else
			return performer.getPerformerID() == spotlitPerformerID;
	}


	public short getSpotlitPerformer() {
		return spotlitPerformerID;
	}


	public boolean isAPerformerSpotlit() {
		return spotlitPerformerID != -1;
	}


	// Propfile stuff
	public PagePropList propListAt(int pageNum) {
		// Returns null when there is no page at pageNum.
		DrillPage drillPage = pageAt(pageNum);
		if (drillPage != null)
			return drillPage.getPropList();
		return null;
	}


	public void mergePropList(int pageNum, PropList newPropList) {
		// An empty list returns early, so no propsChanged event is sent.
		if (newPropList.size() == 0)
			return;

		DrillPage drillPage = pageAt(pageNum);
		if (drillPage != null) {
			PagePropList pagePropList = drillPage.getPropList();
			pagePropList.merge(newPropList, this);
			dispatchPagePropsChanged(pageNum);
		}
	}


	public void removePropList(int pageNum, PropList removePropList) {
		if (removePropList.size() == 0)
			return;

		DrillPage drillPage = pageAt(pageNum);
		if (drillPage != null) {
			PagePropList pagePropList = drillPage.getPropList();
			pagePropList.removeProp(removePropList);
			dispatchPagePropsChanged(pageNum);
		}
	}


	public Image getPropImage(int imageIndex) {
		return propImageList.getImageAt(imageIndex);
	}


	public int addPropImage(String imagePath, Frame frame) {
		return propImageList.addImage(imagePath, frame);
	}


	public PropImageList getPropImageList() {
		return propImageList;
	}


	public CastList getCastList() {
		return castList;
	}


	public CastMember findCastMember(short performerID) {
		return castList.searchByPerformerID(performerID);
	}


	public void mergeDrillCastList(CastList newCastList) {
		castList.merge(newCastList);
		isDirty = true;
		dispatchCastListChanged();
	}


	/**
	 * Removes cast members whose performer ID appears on no page, in three passes. The first pass
	 * sets every member invalid, and the second sets valid each member found on any page. The
	 * third deletes from the end, so the indexes of entries not yet visited stay put. Listeners
	 * hear castListChanged only if something was removed.
	 */
	public void verifyCastList() {
		castList.sortByPerformerID();

		// Mark all of the cast members "invalid" to begin with.
		int i;
		for (i = 0; i < castList.size(); ++i)
			castList.castMemberAt(i).valid = false;

		// Scan all of the performers in all of the pages. Whenever a cast member is
		// seen in the performer list, it is no longer an invalid number.
		for (int pageNum = 0; pageNum < numPages(); ++pageNum) {
			DrillPage page = pageAt(pageNum);
			CastMember castMember;
			for (int performerNum = 0; performerNum < page.size(); ++performerNum) {
				castMember =
					castList.searchByPerformerID(page.performerAt(performerNum).getPerformerID());
				if (castMember != null)
					castMember.valid = true;
			}
		}

		// If there are any invalid cast members, get rid of them
		boolean changed = false;

		for (i = castList.size() - 1; i >= 0; i--)
			if (!castList.castMemberAt(i).valid) {
				changed = true;
				castList.removeElementAt(i);
			}

		// If any cast members were removed, the view needs to know that
		if (changed)
			dispatchCastListChanged();
	}


	/**
	 * Returns the symbol from the earliest page that contains the performer, or '?' when no page
	 * does.
	 */
	public char findFirstSymbol(int performerID) {
		Performer performer;

		for (int pageNum = 0; pageNum < numPages(); ++pageNum) {
			performer = pageAt(pageNum).searchByPerformerID(performerID);
			if (performer != null)
				return performer.symbol;
		}

		return '?';
	}


	// Sets up the cast members' symbols from their first appearance in the drill
	public void setupCastListSymbols() {
		getCastList().setupFirstSymbols(this);
	}


	public AudioSyncList getAudioSyncList() {
		return audioSyncList;
	}


	// Cover sheet information stuff
	public String getCoverSheetText(int page) {
		return coverSheetInfo.getNotesText(page);
	}


	public void setCoverSheetText(String text, int page) {
		coverSheetInfo.setNotesText(text, page);
		isDirty = true;
	}


	public PageTabList getPageTabList() {
		return pageTabList;
	}


	public void resetPageTabs() {
		pageTabList.reset();
		isDirty = true;
	}


	/**
	 * A null name, or "untitled" in any case, counts as having no file name.
	 */
	public boolean hasFileName() {
		if (fullFileName == null)
			return false;
		else
			return !fullFileName.equalsIgnoreCase("untitled");
	}


	public String getFullFileName() {
		return fullFileName;
	}


	public void setFullFileName(String fullFileName) {
		// fileNameChanged is sent even when the name is unchanged, including when it is set to
		// null.
		this.fullFileName = fullFileName;
		dispatchFileNameChanged();
	}


	public short getNextShapeID() {
		isDirty = true;
		// Pre-increments the counter, so a fresh drill hands out 1 first, and a file with
		// maxShapeID 7 hands out 8 next.
		return ++maxShapeID;
	}


	public short getNextPerformerID() {
		isDirty = true;
		return ++maxPerformerID;
	}


	public short getNextPropID() {
		isDirty = true;
		return ++maxPropID;
	}


	public Color getColor(int index) {
		return colorList.getColor(index);
	}


	public byte getColorIndex(Color color) {
		return new Integer(colorList.getColorIndex(color)).byteValue();
	}


	public boolean isStaticDesignMode() {
		return staticDesignMode;
	}


	public void setGridModel(GridModel gridModel) {
		// Marks the drill dirty and sends gridModelChanged even when the same model is set again.
		isDirty         = true;
		this.gridModel  = gridModel;
		dispatchGridModelChanged();
	}


	public GridModel getGridModel() {
		return gridModel;
	}


	public void setFonts(Font symbolFont, Font labelFont) {
		// Updates both fonts, and notifies listeners only when at least one differs from the
		// current font. The | evaluates both equals calls.
		if ((!this.symbolFont.equals(symbolFont)) |
			 (!this.labelFont.equals(labelFont))) {

			this.symbolFont = symbolFont;
			this.labelFont  = labelFont;

			isDirty = true;
			dispatchDrillPreferencesChanged();
		}
	}


	public Param3D getParams() {
		return params;
	}


	public void setProduction(Production production) {
		// getProductionDrillTitle depends on the production, so the events for both the name and
		// the preferences are sent.
		this.production = production;
		dispatchFileNameChanged();
		dispatchDrillPreferencesChanged();
	}


	public Production getProduction() {
		return production;
	}


	public boolean isInAProduction() {
		return production != null;
	}


	public void setDrillPackage(DrillPackage pkg) {
		this.drillPackage = pkg;
	}


	public DrillPackage getDrillPackage() {
		return drillPackage;
	}


	public boolean isInADrillPackage() {
		return drillPackage != null;
	}


	public synchronized void addDrillListener(DrillListener drillListener) {
		drillListeners.addElement(drillListener);
	}


	public synchronized void removeDrillListener(DrillListener drillListener) {
		drillListeners.removeElement(drillListener);
	}


	/*
		/////////////////////////////////////////////////////////////////////////
		// Event dispatchers that tell the listeners that something in the
		// drill has changed.
	///////////////////////////////////////////////////////////////////////// */
	public void dispatchResettingFile() {
		// Every dispatcher builds one DrillEvent and passes it to each listener in registration
		// order.
		DrillEvent e = new DrillEvent(this);
		for (int i = 0; i < drillListeners.size(); ++i)
			((DrillListener) drillListeners.elementAt(i)).resettingFile(e);
	}


	public void dispatchFileOpening() {
		DrillEvent e = new DrillEvent(this);
		for (int i = 0; i < drillListeners.size(); ++i)
			((DrillListener) drillListeners.elementAt(i)).fileOpening(e);
	}


	public void dispatchFileOpened() {
		DrillEvent e = new DrillEvent(this);
		for (int i = 0; i < drillListeners.size(); ++i)
			((DrillListener) drillListeners.elementAt(i)).fileOpened(e);
	}


	public void dispatchPageChanged(int pageNum) {
		DrillEvent e = new DrillEvent(this);
		e.setPageNum(pageNum);

		for (int i = 0; i < drillListeners.size(); ++i)
			((DrillListener) drillListeners.elementAt(i)).pageChanged(e);
	}


	public void dispatchPagePropsChanged(int pageNum) {
		DrillEvent e = new DrillEvent(this);
		e.setPageNum(pageNum);

		for (int i = 0; i < drillListeners.size(); ++i)
			((DrillListener) drillListeners.elementAt(i)).propsChanged(e);
	}


	void dispatchNumPagesChanged() {
		DrillEvent e = new DrillEvent(this);
		e.setNumPages(numPages());
		// When load80Counts is set, the event also carries the COUNT_RESTRICTION_LIMIT value as
		// the maximum page count.
		if (load80Counts)
			e.setMaxPages(params.getConstantInt("COUNT_RESTRICTION_LIMIT"));

		for (int i = 0; i < drillListeners.size(); ++i)
			((DrillListener) drillListeners.elementAt(i)).numPagesChanged(e);
	}


	public void dispatchGridModelChanged() {
		DrillEvent e = new DrillEvent(this, gridModel);
		for (int i = 0; i < drillListeners.size(); ++i)
			((DrillListener) drillListeners.elementAt(i)).gridModelChanged(e);
	}


	public void dispatchPageTabListChanged(PageTabList pageTabList) {
		DrillEvent e = new DrillEvent(this, pageTabList);
		for (int i = 0; i < drillListeners.size(); ++i)
			((DrillListener) drillListeners.elementAt(i)).pageTabListChanged(e);
	}


	public void dispatchAudioSyncListChanged(AudioSyncList audioSyncList) {
		DrillEvent e = new DrillEvent(this, audioSyncList);
		for (int i = 0; i < drillListeners.size(); ++i)
			((DrillListener) drillListeners.elementAt(i)).audioSyncListChanged(e);
	}


	public void dispatchAudioFileUrlChanged(AudioSyncList audioSyncList) {
		DrillEvent e = new DrillEvent(this, audioSyncList);
		for (int i = 0; i < drillListeners.size(); ++i)
			((DrillListener) drillListeners.elementAt(i)).audioFileUrlChanged(e);
	}


	void dispatchFileNameChanged() {
		DrillEvent e = new DrillEvent(this);
		for (int i = 0; i < drillListeners.size(); ++i)
			((DrillListener) drillListeners.elementAt(i)).fileNameChanged(e);
	}


	void dispatchCastListChanged() {
		DrillEvent e = new DrillEvent(this);
		for (int i = 0; i < drillListeners.size(); ++i)
			((DrillListener) drillListeners.elementAt(i)).castListChanged(e);
	}


	public void dispatchDrillPreferencesChanged() {
		DrillEvent e = new DrillEvent(this);
		for (int i = 0; i < drillListeners.size(); ++i)
			((DrillListener) drillListeners.elementAt(i)).drillPreferencesChanged(e);
	}


	void dispatchSpotlightChanged() {
		DrillEvent e = new DrillEvent(this);
		for (int i = 0; i < drillListeners.size(); ++i)
			((DrillListener) drillListeners.elementAt(i)).spotlightChanged(e);
	}


	public void firePageTabListChanged() {
		// For callers that changed the page tab list directly: this marks the drill dirty and
		// notifies listeners.
		isDirty = true;
		dispatchPageTabListChanged(pageTabList);
	}


	public void fireCastListChanged() {
		// For callers that changed the cast list directly: this marks the drill dirty and notifies
		// listeners.
		isDirty = true;
		dispatchCastListChanged();
	}
}
