/*
 * Holds one drill's whole document in memory (pages of performers and props, cast, colours, page
 * tabs, audio sync, cover sheet, grid and preferences) and moves it to and from a binary file
 * built of labelled clusters. readData checks a 3DJV header, then dispatches on each 4-byte label
 * until END., and skips unknown labels by the int length that follows them; writeData emits the
 * header and then the clusters in a fixed order. Many editing methods set isDirty and notify the
 * registered DrillListener objects through the dispatch methods. Configuration comes from a
 * Param3D set by both constructors, and reset, readData and writeData all read it.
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

public class Drill {
    /**
     * createDefaultParam3D copies these into the Param3D defaults; writeFileVersion writes the
     * Param3D values, not these fields.
     */
    public static short DRILL_FILE_MAJOR_VERSION = 0;
    public static short DRILL_FILE_MINOR_VERSION = 4;
    public static String DRILL_FILE_SUFFIX = ".3dj";
    public static String DRILL_PACKAGE_FILE_SUFFIX = ".3dz";
    public static String PACKAGE_TEMPDIR_SUFFIX = ".pkg";
    public static String PRODUCTION_FILE_SUFFIX = ".prod";

    // general drill file constants
    public static int DIRECTION_FORWARD = 1;
    /**
     * temporaryMarkTimeNeeded and extendTemporaryMarkTime compare against DIRECTION_BACKWARD only,
     * so any other nonzero direction acts as forward there; temporaryMarkTimeNeeded returns false
     * for 0.
     */
    public static int DIRECTION_BACKWARD = -1;

    // configuration settings for this drill, passed in when the Drill instance is created.
	private Param3D params;
	
    /**
     * Null until readData or a caller sets it; hasFileName treats null and "untitled" (any case)
     * as having no name.
     */
    private String fullFileName;
    /**
     * readFileVersion replaces these with the version read from a file; readHeader rejects major
     * versions above 1.
     */
    private int majorVersion = DRILL_FILE_MAJOR_VERSION;
    private int minorVersion = DRILL_FILE_MINOR_VERSION;
    private Production production = null;
    private DrillPackage drillPackage = null;
    
    /**
     * Cleared by reset; while true, extendTemporaryMarkTime returns without touching any page.
     */
    private boolean staticDesignMode;
    /**
     * Counts PAGE clusters seen by readData; it is zeroed at the start of each read.
     */
    private int loadedPageCount = 0;
    /**
     * -1 means no performer is spotlit; spotlightPerformer and isPerformerSpotlighted treat it
     * that way.
     */
    private short spotlitPerformerID = -1;
    private GridModel gridModel;
    /**
     * These three counters are stored in the file header, so IDs issued through getNextShapeID,
     * getNextPerformerID and getNextPropID continue past the stored values after a reload instead
     * of restarting at 1.
     */
    private short biggestShapeID = 0;
    private short performerIDCounter = 0;
    private short propIDCounter = 0;

    // data clusters for individual drill
    private ColorList colorList = new ColorList(this);
    /**
     * reset clears pageTabList and audioSyncList in place, while it replaces colorList, pageList,
     * castList, coverSheetInfo and propImageList with new objects.
     */
    private PageTabList pageTabList = new PageTabList(this);
    private PageList pageList = new PageList(this);
    private CastList castList = new CastList();
    private AudioSyncList audioSyncList = new AudioSyncList(this);
    private PropImageList propImageList = new PropImageList(this);
    private CoverSheetInfo coverSheetInfo = new CoverSheetInfo();
    
    // drill characteristics
	int framesPerCount = 0;
	
    /**
     * Set by most editing methods and by setNumPages and setGridModel; cleared only at the end of
     * reset, readData and writeData.
     */
    public boolean isDirty = false;
    /**
     * authorInfo through lockProperties form the PRPT cluster, read and written in this
     * declaration order: author string, then password, then the six booleans.
     */
    public String authorInfo;
    public String filePassword;
    public boolean dontEdit;
    public boolean dontPrint;
    public boolean obscurePrintout;
    public boolean showBanner;
    /**
     * When set, readData caps page tab counts at 80, and dispatchNumPagesChanged attaches the
     * COUNT_RESTRICTION_LIMIT constant as the event's maximum page count.
     */
    public boolean load80Counts;
    public boolean lockProperties;

    // drill preferences
    public Font symbolFont = null;
    /**
     * Both fonts stay null until reset or a PREF cluster fills them; setFonts, writePreferences
     * and getPreferencesLength dereference them.
     */
    public Font labelFont = null;
    public float defaultInterval;
    private String drillTitle = null;
    /**
     * fixedTempo and labelPosn make up the PRF2 cluster.
     */
    public short fixedTempo;
    /**
     * reset replaces this default with the LABEL_POSN constant, which is 0 in
     * createDefaultParam3D.
     */
    public byte labelPosn = 9;

    /**
     * Holds DrillListener objects, called in the order they were added.
     */
    private Vector listeners = new Vector();

    /**
     *  Constructor - creates a drill using the classes current set of "hard-coded" settings
     */
    public Drill(){
        // Only the parameters are set here; fonts, lists' contents and the grid stay at their
        // field defaults until reset or readData runs.
        setParam3D(createDefaultParam3D());
    }
    
    /** 
     * Constructor that takes the drill configuration parameters in a Param3D object
     * @param params the Param3D object containing the configuration settings for this drill
     */
    public Drill(Param3D params){
        setParam3D(params);
    }

    /**
     * assigns configuration settings for this drill instance to the drill
     * @param params the configuration settings object
     */
    public void setParam3D(Param3D params){
    	// The object is kept by reference, so later changes to it are seen by this drill.
    	this.params = params;
    }
    
    
    /**
     * resets a drill instance to a fresh state for a new drill layout
     * @param counts the number of pages for the new drill
     * @param gridModel the grid model for the new drill
     */
    public void reset(int counts, GridModel gridModel){
        // Listeners hear resettingFile before any field changes, so they still see the old drill.
        dispatchResettingFile();

        // The count is clamped only when the restriction flag is on; for example, with a limit of
        // 80 a request for 120 pages yields 80.
        if (params.getConstantBool("COUNT_RESTRICTION"))
            if (counts > params.getConstantInt("COUNT_RESTRICTION_LIMIT"))
            	counts = params.getConstantInt("COUNT_RESTRICTION_LIMIT");

        setFullFileName(null);

        production = null;

        drillTitle = null;
        authorInfo = null;
        filePassword = null;

        dontEdit = false;
        dontPrint = false;
        obscurePrintout = false;
        showBanner = false;
        load80Counts = false;
        lockProperties = false;

        staticDesignMode = false;
        this.biggestShapeID = 0;
        performerIDCounter = 0;
        propIDCounter = 0;

        // Preferences come back from the Param3D constants, not from any previously loaded file.
        symbolFont = params.getConstantFont("SYMBOL_FONT");
        labelFont = params.getConstantFont("LABEL_FONT");
        defaultInterval = params.getConstantFloat("INTERVAL");
        fixedTempo = params.getConstantShort("FIXED_TEMPO");
        labelPosn = (byte) (params.getConstantInt("LABEL_POSN"));

        // These lists are replaced with empty ones, while pageTabList and audioSyncList keep their
        // identity and are cleared in place.
        colorList = new ColorList(this);
        pageList = new PageList(this);
        castList = new CastList();
        coverSheetInfo = new CoverSheetInfo();
        propImageList = new PropImageList(this);
        audioSyncList.reset();

        resetPageTabs();

        // The page list was just replaced with an empty one, so this appends exactly counts fresh
        // pages.
        setNumPages(counts);
        setGridModel(gridModel);

        // setNumPages and setGridModel both mark the drill dirty, so the flag is cleared after
        // them to start the new drill clean.
        this.isDirty = false;

        dispatchDrillPreferencesChanged();
        dispatchFileOpened();
    }

    
    /**
     * creates a Param3D object of default settings for this class
     * @return the Param3D object of settings
     */
    public static Param3D createDefaultParam3D(){
        // Builds every constant, and each path ("Audio", "Drills", "Fonts", "Props", "TempDir"),
        // that the rest of this class reads from Param3D, so a drill built with the no-argument
        // constructor can reset, read and write.
        Param3D params = new Param3D();
        params.setConstantShort("DRILL_FILE_MAJOR_VERSION", Drill.DRILL_FILE_MAJOR_VERSION);
        params.setConstantShort("DRILL_FILE_MINOR_VERSION", Drill.DRILL_FILE_MINOR_VERSION);
        params.setConstantFloat("INTERVAL", (float) 2.0);
        params.setConstantShort("FIXED_TEMPO", (short) 120);
        params.setConstantBool("COUNT_RESTRICTION", false);
        params.setConstantInt("COUNT_RESTRICTION_LIMIT", 0);
        params.setConstantFont("SYMBOL_FONT", new Font("SansSerif", Font.PLAIN, 12));
        params.setConstantFont("LABEL_FONT", new Font("SansSerif", Font.PLAIN, 7));
        params.setConstantInt("LABEL_POSN", 0);
        params.setConstantBool("DESIGNER_CD_OPERATING_MODE", false);
        params.setConstantStr("PRINT_TAG", "");
        params.setConstantStr("SPECIAL_3D_FONTNAME", "pyjava");
        params.setConstantStr("SPECIAL_3D_VIEWER_FONTNAME", "pyview");
        params.setConstantStr("DRASANOR_3D_FONTNAME", "pyjava2");
        params.setConstantInt("SECONDARY_SYMBOL_SIZE", 12);
        params.setConstantColor("SECONDARY_SYMBOL_COLOR", Color.black);
        params.setConstantBool("OVERRIDE_SECURITY", false);        
        params.setPath("Audio", "");
        params.setPath("Drills", "");
        params.setPath("Fonts", "");
        params.setPath("Props", "");
        params.setPath("TempDir", "");
        return params;    	
    }
    
    /**
     * reads a drill data file. Loads all data for the drill. The data is stored in various sections,
     * each starting with a 4-character label. Sections are all read separately
     * @param dataPath path of the drill file to read
     * @throws IOException
     */
    public synchronized void readData(String dataPath) throws IOException {
        // Listeners are told before anything is read; fileOpened follows only if the whole read
        // succeeds.
        dispatchFileOpening();

        File file = new File(dataPath);
        DataInputStream stream = new DataInputStream(new FileInputStream(file));
        // readHeader also overwrites the version fields and the three ID counters before any
        // cluster is read.
        loadedPageCount = 0;
        readHeader(stream);
        String clusterID = "    ";

        boolean done = false;

        // Only the page list is always replaced; grid, cast, colours, prop images, tabs and audio
        // sync are replaced only when their cluster appears, otherwise the previous objects stay.
        pageList = new PageList(this);
        while (!done) {
            clusterID = readClusterID(stream);
            if (clusterID.equals("PRPT")) {
                readProperties(stream);
            }
            else if (clusterID.equals("PREF")) {
                readPreferences(stream);
            }
            else if (clusterID.equals("PRF2")) {
                readPreferences2(stream);
            }
            else if (clusterID.equals("COVR")) {
                // The cover sheet is read into the existing object rather than a new one.
                coverSheetInfo.readData(stream);
            }
            else if (clusterID.equals("GRID")) {
                gridModel = new GridModel(stream);
            }
            else if (clusterID.equals("CAST")) {
                castList = new CastList(stream);
            }
            else if (clusterID.equals("COLR")) {
                colorList = new ColorList(this, stream);
            }
            else if (clusterID.equals("PLST")) {
                propImageList = new PropImageList(this, stream);
            }
            else if (clusterID.equals("PTAB")) {
                pageTabList = new PageTabList(this, stream);
            }
            else if (clusterID.equals("PTB2")) {
                // PTB2 adds to whatever pageTabList is current, so a file must place it after its
                // PTAB cluster.
                pageTabList.readPart2(stream);
            }
            else if (clusterID.equals("PAGE")) {
                pageList.readPage(this, stream);
                // Each PAGE cluster appends one page to the new list.
                loadedPageCount++;
            }
            else if (clusterID.equals("PROP")) {
                // PROP clusters attach to the last page read, so they must follow the PAGE they
                // belong to.
                pageList.addPropsToLastPage(this, stream);
            }
            else if (clusterID.equals("SYNC")) {
                audioSyncList = new AudioSyncList(this, stream);
            }
            else if (clusterID.equals("END.")) {
                done = true;
            }
            else {
                // Unknown labels are stepped over by their length prefix.
                skipCluster(stream);
            }
        }

        stream.close();
        // The size does not change here, but the call still fires numPagesChanged; it also sets
        // isDirty, which is cleared again below.
        setNumPages(pageList.size());
        // Drops cast members that no loaded page uses.
        verifyCastList();
        // Tabs beyond the last page index are removed; for example, with 16 pages, tabs past count
        // 15 go.
        pageTabList.removeTabsOver(numPages()-1);

        if (params.getConstantBool("COUNT_RESTRICTION"))
            pageTabList.setCountLimit(params.getConstantInt("COUNT_RESTRICTION_LIMIT"));

        // This runs after the count restriction, so when load80Counts is set the cap of 80 is the
        // one that stands.
        if (load80Counts)
            pageTabList.setCountLimit(80);

        dispatchPageTabListChanged(pageTabList);
        dispatchGridModelChanged();
        dispatchDrillPreferencesChanged();

        dispatchAudioSyncListChanged(audioSyncList);
        // The name is recorded only after a full read, so a failed read leaves the previous name
        // in place.
        setFullFileName(dataPath);

        isDirty = false;
        dispatchFileOpened();
    }

    synchronized void skipCluster(DataInputStream stream) throws IOException {
        // The length prefix counts the body bytes that follow it, not the label or the prefix
        // itself.
        int len = stream.readInt();
        stream.skipBytes(len);
    }

    public synchronized void writeData(DataOutputStream stream, ProgressMonitor progress) throws IOException {
        // Progress runs in coarse steps: 1 after the header, 2 after the pages, 3 after the END.
        // marker.
        progress.setMaximum(4);
        // PTAB is written before PTB2 and the pages after the tab lists, which matches the order
        // readData needs.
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
        // The END. marker carries no length prefix; readData stops as soon as it sees it.
        stream.writeBytes("END.");
        progress.setProgress(3);

        // Only the dirty flag changes; the file name is not updated here.
        isDirty = false;
    }


    /**
     * Matches the bytes writeString emits: a 2-byte length plus 2 bytes per char. For example,
     * "abc" gives 2 + 3 * 2 = 8, and null gives 2.
     */
    public int getStringStreamLength(String string) {
        if (string == null) {
            return 2;
        }
        else {
            return string.length() * 2 + 2;
        }
    }

    public synchronized String readString(DataInputStream stream) throws IOException {
        // A zero length comes back as null, so an empty string and null are stored the same way
        // and both read back as null.
        int len = stream.readShort();
        if (len == 0)
            return null;

        StringBuffer strBuf = new StringBuffer(len);
        for (int j = 0; j < len; j++)
            strBuf.append(stream.readChar());
        return strBuf.toString();
    }

    synchronized void writeString(DataOutputStream stream, String string) throws IOException {
        if (string == null)
            stream.writeShort(0);
        else {
            int len = string.length();
            // The length is written as a short, and readString reads it back with readShort.
            stream.writeShort(new Integer(len).shortValue());
            for (int i = 0; i < len; i++)
                stream.writeChar(string.charAt(i));
        }
    }

    public synchronized void loadPropImages(Frame frame) {
        // fullFileName is set only at the end of readData, so calling this before a read passes
        // the previous name or null.
        propImageList.loadImages(fullFileName, frame);
    }

    synchronized String readClusterID(DataInputStream stream) throws IOException {
        // Bytes that read does not fill stay 0; the label is decoded with the platform default
        // charset.
        byte[] clusterID = new byte[]{0, 0, 0, 0};
        stream.read(clusterID, 0, 4);
        return new String(clusterID);
    }

    synchronized void readHeader(DataInputStream stream) throws IOException {
        // Every drill file must start with the four bytes "3DJV"; anything else is rejected before
        // further reading.
        if (!(readClusterID(stream).equals("3DJV")))
            throw new IOException("If this is a 3D Java drill file, it has been damaged and cannot be read.");

        // The header length that writeHeader stores is read and ignored.
        stream.readInt();
        readFileVersion(stream);
        // Restoring the counters keeps newly issued IDs above those already saved in the file.
        biggestShapeID = stream.readShort();
        performerIDCounter = stream.readShort();
        propIDCounter = stream.readShort();

        if (majorVersion > 1)
            throw new IOException("This file was created on a more current version of 3D and cannot be read by this version.");
    }

    synchronized void writeHeader(DataOutputStream stream) throws IOException {
        stream.writeBytes("3DJV");
        // 10 is the byte count of the five shorts that follow: major and minor version, then the
        // three ID counters.
        stream.writeInt(10);

        writeFileVersion(stream);

        stream.writeShort(biggestShapeID);
        stream.writeShort(performerIDCounter);
        stream.writeShort(propIDCounter);
    }

    synchronized void readFileVersion(DataInputStream stream) throws IOException {
        // The two shorts are stored into majorVersion and minorVersion, which readHeader checks
        // once this returns.
        short majVersion = stream.readShort();
        short minVersion = stream.readShort();

        if (majorVersion > params.getConstantShort("DRILL_FILE_MAJOR_VERSION"))
            throw new IOException("This is not a compatible version of a 3D Java drill file. " +
                                  "This drill file was created on a newer version of 3D Java.");

        majorVersion = majVersion;
        minorVersion = minVersion;
    }

    synchronized void writeFileVersion(DataOutputStream stream) throws IOException {
        // The configured version is written, not the one read from the file, so saving a loaded
        // file stamps it with the current version.
        stream.writeShort(params.getConstantShort("DRILL_FILE_MAJOR_VERSION"));
        stream.writeShort(params.getConstantShort("DRILL_FILE_MINOR_VERSION"));
    }


    /**
     * Matches writePassword: a 1-byte length plus 2 bytes per char. For example, a 5-character
     * password gives 11, and null gives 1.
     */
    int getPasswordStreamLength() {
        if (filePassword == null)
            return 1;
        return filePassword.length() * 2 + 1;
    }

   /*
    * The password string, readString is not used because passwords are encrypted characters. Decrypt as
    * the stream is read.
    */
    synchronized void readPassword(DataInputStream stream) throws IOException {
        // The length is a signed byte, so only lengths up to 127 read back positive.
        int len = stream.readByte();
        if (len == 0)
            filePassword = null;
        else {
            StringBuffer strBuf = new StringBuffer(len);
            for (int j = 0; j < len; j++) {
                // For example, a stored char value of 98 becomes 97, which is 'a'.
                int chVal = stream.readChar();
                chVal = chVal - 1;       // minus 1 is the decrypt part
                strBuf.append((char) chVal);
            }
            filePassword = strBuf.toString();
        }
    }

    /*
    * The password string, writeString is not used because passwords are encrypted characters. Encrypt as
    * the stream is written.
    */
    synchronized void writePassword(DataOutputStream stream) throws IOException {
        if (filePassword == null)
            stream.writeByte(0);
        else {
            int len = filePassword.length();
            // The length is narrowed to a byte, matching the readByte in readPassword.
            stream.writeByte(new Integer(len).byteValue());
            for (int i = 0; i < len; i++)
            {
                // The char is cut to its low 8 bits before the shift; for example, 'a' (97) is
                // written as the char 98.
                byte chVal = (byte) filePassword.charAt(i);
                stream.writeChar(chVal + 1);        // plus 1 is the encrypt part
            }
        }
    }

    synchronized void readProperties(DataInputStream stream) throws IOException {
        // The cluster length is not needed because every field is read in full.
        stream.readInt();
        authorInfo = readString(stream);
        readPassword(stream);
        dontEdit = stream.readBoolean();
        dontPrint = stream.readBoolean();
        obscurePrintout = stream.readBoolean();
        showBanner = stream.readBoolean();
        load80Counts = stream.readBoolean();
        lockProperties = stream.readBoolean();
    }

    synchronized void writeProperties(DataOutputStream stream) throws IOException {
        stream.writeBytes("PRPT");
        // The string and password lengths come from the same helpers that match writeString and
        // writePassword.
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
     * A drill without a password accepts any input, including null; otherwise a null attempt fails
     * and only an exact, case-sensitive match passes.
     */
    public boolean passwordOK(String pswd){
        if (filePassword == null)
            return true;

        if (pswd == null)
            return false;

        if (filePassword.compareTo(pswd) == 0)
            return true;

        if (filePassword.equals(pswd))
            return true;

        return false;
    }

    public boolean printTagSecurityPassed(){
        // The check applies only in designer CD mode; in any other mode it always passes.
        if (params.getConstantBool("DESIGNER_CD_OPERATING_MODE")) {
            if (filePassword == null)
                return false;

            if (filePassword.length() < 4)
                return false;

            // For example, the password "abcdWXYZ" gives the tag "WXYZ", which must occur
            // somewhere in the PRINT_TAG setting.
            String filePrintTag = filePassword.substring(filePassword.length()-4); //3dj file's 4-letter print tag

            String settingsPrintTag = params.getConstantStr("PRINT_TAG");

            if (settingsPrintTag.indexOf(filePrintTag) == -1) // filePrintTag not found in actual 4-letter print tag
                return false;
        }

        return true;
    }

    public static String appendFileName(String path, String fileName){
        // For example, with "/" as separator, ("/a/b", "c") and ("/a/b/", "c") both give "/a/b/c".
        if (path.endsWith(File.separator))
            return path + fileName;
        else
            return path + File.separator + fileName;
    }

    public static String[] getFileList(String path) {
        // Lists the entries of the directory named by path; File.list returns null when that is
        // not a readable directory, and the method returns an empty array then.
        File f = new File(appendFileName(path, "."));
        if (f.list() == null)
            return new String[] {};
        else
            return f.list();
    }

    private boolean findFont(String fontName, int symbolStyle, int symbolSize) {
        // Looks first among system font family names and then among font file names in the "Fonts"
        // path, both compared without regard to case, and sets symbolFont from the first match.
        try {
            //Check system fonts
            String[] fontList = GraphicsEnvironment.getLocalGraphicsEnvironment().
                                  getAvailableFontFamilyNames();

            for (int i = 0; i < fontList.length; i++)
                if (fontList[i].equalsIgnoreCase(fontName)) {
                    // On success symbolFont is replaced as a side effect; the boolean only tells
                    // the caller whether that happened.
                    symbolFont = new Font(fontList[i], symbolStyle, symbolSize);
                    return true;
                }

            //Check 3D Java installed fonts
            fontList = getFileList(params.getPath("Fonts"));
            for (int i = 0; i < fontList.length; i++)
                if (fontList[i].equalsIgnoreCase(fontName)) {
                    // The matched file is loaded as a TrueType font and then resized to the
                    // requested style and size.
                    FileInputStream input = new FileInputStream(params.getPath("Fonts", fontList[i]));
                    Font font = Font.createFont(Font.TRUETYPE_FONT, input);
                    input.close();
                    symbolFont = font.deriveFont(symbolStyle, (float)symbolSize);
                    return true;
                }

            return false;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /**
     * Tries the requested font, then, only for the special 3D font name, the viewer font; if
     * neither is found it builds a Font with the requested name anyway, so symbolFont is always
     * set.
     */
    private void setSymbolFont(String fontName, int symbolStyle, int symbolSize) {
        //First try to find the original font.
        if (findFont(fontName, symbolStyle, symbolSize))
            return;

        //Try to find an alternate font if the original is not found, but only when font is a
        //Special3D font.
        if (fontName.equalsIgnoreCase(params.getConstantStr("SPECIAL_3D_FONTNAME")))
        {
            //Try to find the viewer font.
            if (findFont(params.getConstantStr("SPECIAL_3D_VIEWER_FONTNAME"), symbolStyle, symbolSize))
                return;
        }

        //Didn't find any installed font, so just create the font.
        symbolFont = new Font(fontName, symbolStyle, symbolSize);
    }

    synchronized void readPreferences(DataInputStream stream) throws IOException {
        // The cluster length is not needed because every field is read in full.
        stream.readInt();
        // Font name lengths are signed bytes and each name char is one byte, matching
        // writePreferences.
        int len = stream.readByte();
        StringBuffer strBuf = new StringBuffer(len);

        for (int i = 0; i < len; i++) {
            strBuf.append((char) stream.readByte());
        }

        String symbolFontName = strBuf.toString();
        int symbolStyle = stream.readInt();
        int symbolSize = stream.readInt();
        // The symbol font goes through the installed-font lookup, while the label font below is
        // built directly from its name.
        setSymbolFont(symbolFontName, symbolStyle, symbolSize);

        len = stream.readByte();
        strBuf = new StringBuffer(len);

        for (int i = 0; i < len; i++) {
            strBuf.append((char) stream.readByte());
        }

        String labelFontName = strBuf.toString();
        int labelStyle = stream.readInt();
        int labelSize = stream.readInt();
        labelFont = new Font(labelFontName, labelStyle, labelSize);

        defaultInterval = stream.readFloat();
        drillTitle = null;

        len = stream.readByte();
        strBuf = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            // The title bytes are read unsigned, so values from 128 to 255 become chars 128 to 255
            // rather than negative values.
            strBuf.append((char) stream.readUnsignedByte());
        }

        drillTitle = strBuf.toString();
    }

    synchronized void writePreferences(DataOutputStream stream) throws IOException {
        stream.writeBytes("PREF");

        // The declared length must equal the bytes that follow, because readers skip clusters by
        // it.
        stream.writeInt(getPreferencesLength());
        String symbolFontName = symbolFont.getFontName();
        stream.writeByte(symbolFontName.length());

        for (int i = 0; i < symbolFontName.length(); i++) {
            // Only the low 8 bits of each char are written, one byte per char.
            stream.writeByte((byte) symbolFontName.charAt(i));
        }

        stream.writeInt(symbolFont.getStyle());
        stream.writeInt(symbolFont.getSize());

        String labelFontName = labelFont.getFontName();
        stream.writeByte(labelFontName.length());

        for (int i = 0; i < labelFontName.length(); i++) {
            stream.writeByte((byte) labelFontName.charAt(i));
        }

        stream.writeInt(labelFont.getStyle());
        stream.writeInt(labelFont.getSize());
        stream.writeFloat(defaultInterval);
        String s = getDrillTitle();
        // Capping at 126 keeps the length byte positive when readPreferences reads it as a signed
        // byte.
        int len = Math.min(s.length(), 126);
        stream.writeByte(len);

        for (int i = 0; i < len; i++) {
            stream.writeByte((byte) s.charAt(i));
        }
    }

    public int getPreferencesLength() {
        // The 4 covers the interval float; each 9 covers a name's length byte plus its style and
        // size ints; the final 1 is the title's length byte.
        return 4 + symbolFont.getFontName().length() + 9 +
            labelFont.getFontName().length() + 9 + getDrillTitle().length() + 1;
    }

    public boolean isUntitled() {
        // A title counts as absent when it is null, empty, or "untitled" in any case.
        if (drillTitle == null)
            return true;
        if (drillTitle.equalsIgnoreCase("untitled"))
            return true;
        return drillTitle.length() == 0;
    }

    public String getDrillTitle() {
        // Without a real title, the name comes from the file name when there is one, else
        // "Untitled".
        if (isUntitled()) {
            if (hasFileName())
                return FileUtils.extractFileName(getFullFileName());
            return "Untitled";
        }
        return this.drillTitle;
    }
    
    public String getProductionDrillTitle() {
        if (production == null)
	        return getDrillTitle();
		
        // For example, the title "Opener" in a production titled "Fall" gives "Opener
        // (Production:  Fall)".
        return (new StringBuffer())
        					.append(getDrillTitle())
        					.append("   (Production:  ")
							.append(production.getTitle())
							.append(")")
							.toString();
		}

    public void setDrillTitle(String drillTitle) {
        this.drillTitle = drillTitle;
    }

    public String getAuthorInfo() {
        // Returns "" in place of null, so callers can use the result directly.
        if (authorInfo == null)
            return "";
        else
            return authorInfo;
    }

    synchronized void readPreferences2(DataInputStream stream) throws IOException {
        // The length prefix covers the 2-byte tempo, the label position byte, and any further
        // bytes this code does not read.
        int totLen = stream.readInt();
        fixedTempo = stream.readShort();

        // For example, a length of 3 skips nothing and a length of 5 skips 2 trailing bytes; below
        // 3 only the tempo is read and labelPosn keeps its old value.
        int unknownStuffLength = totLen - 3;
        if (unknownStuffLength  < 0)
            return;

        labelPosn = stream.readByte();
        stream.skipBytes(unknownStuffLength);
    }

    synchronized void writePreferences2(DataOutputStream stream) throws IOException {
        stream.writeBytes("PRF2");
        // 3 is the 2-byte tempo plus the 1-byte label position.
        stream.writeInt(3);
        stream.writeShort(fixedTempo);
        stream.writeByte(labelPosn);
    }

    public int numPages() {
        return pageList.size();
    }

    public void setNumPages(int newSize) {
        // Grows by appending new empty pages or shrinks by dropping pages from the end; existing
        // pages keep their positions.
        if (newSize > pageList.size()) {
            while (pageList.size() < newSize) {
                pageList.addElement(new DrillPage(this));
            }
        }
        else if (newSize < pageList.size()) {
            while (pageList.size() > newSize) {
                pageList.removeElement(pageList.lastElement());
            }
        }

        // The drill is marked dirty and listeners are notified even when the size did not change.
        isDirty = true;
        dispatchNumPagesChanged();
    }

	/**
	 *  Calculates and sets the Frames Per Count across the page list.
	 */
	public void renderFramesPerCount(GridMetrics gm) {
        // All the frame timing work is done by the page list.
        pageList.renderPace(gm);	
	}

	/**
	 *  Calculates and sets the Frames Per Count for a given range of pages in the page list.
	 * 
	 *  @param gm the GridMetrics needed to figure out # of frames between points
	 */
	public void renderFramesPerCount(GridMetrics gm, int firstPageToStartAt, int lastPageToStopAt) {
        pageList.renderPace(gm, firstPageToStartAt, lastPageToStopAt);	
	}

    /**
     * get the Frames Per Count value.
     */
    public int getFramesPerCount() {
		return framesPerCount;
	}

    public boolean temporaryMarkTimeNeeded(int editedPageNum,
                                          int direction) {
        // Looks at the neighbouring page in the given direction and marks as moved each performer
        // on the edited page that is missing there or only temporary there. Returns true if it
        // marked any; extendTemporaryMarkTime acts only on performers that report isMoved().
        DrillPage editedPage = pageAt(editedPageNum);
        // A missing edited page or a zero direction means nothing to check.
        if ((editedPage == null) | (direction == 0))
            return false;

        DrillPage testPage;
        Performer editedPagePerformer;
        Performer testPerformer;

        boolean result = false;

        if (direction == Drill.DIRECTION_BACKWARD)
            testPage = pageAt(editedPageNum - 1);
        else
            testPage = pageAt(editedPageNum + 1);

        int editedPageSize = editedPage.size();

        // With no neighbour, the edited page is at the end of the drill in that direction and
        // nothing is marked.
        if (testPage != null)
            for (int i = 0; i < editedPageSize; i++){
                editedPagePerformer = editedPage.performerAt(i);
                testPerformer = testPage.samePerformerAs(editedPagePerformer);
                if (testPerformer == null){
                    editedPagePerformer.setMode(Performer.PERFORMER_MOVED);
                    result = true;
                }
                else if (testPerformer.isTemporary()){
                    editedPagePerformer.setMode(Performer.PERFORMER_MOVED);
                    result = true;
                }
            }

        return result;
    }

    public void extendTemporaryMarkTime(int editedPageNum,
                                        int direction){

        // Static design mode turns off all propagation.
        if (staticDesignMode)
            return;

        DrillPage editedPage;
        DrillPage testPage;
        Performer editedPagePerformer;
        Performer newPerformer;
        Performer performer;
        Performer testPerformer;
        Vector newPerformerList = new Vector();
        int editedPageSize;

        editedPage = pageAt(editedPageNum);
        editedPageSize = editedPage.size();

        // Any direction other than DIRECTION_BACKWARD steps forward, including 0.
        int increment = 1;
        if (direction == DIRECTION_BACKWARD)
            increment = -1;

        int testPageNum = editedPageNum + increment;
        testPage = pageAt(testPageNum);

        // Walks outward page by page until pageAt returns null, carrying the moved performers of
        // the edited page onto each page.
        while (testPage != null){
            newPerformerList.removeAllElements();
            for (int i = 0; i < editedPageSize; i++){
                editedPagePerformer = editedPage.performerAt(i);
                // Only performers in moved mode are carried forward; all others are left as they
                // are.
                if (editedPagePerformer.isMoved()){
                    testPerformer = testPage.samePerformerAs(editedPagePerformer);
                    // Three cases follow. A performer missing on the page gets a temporary copy
                    // queued. A permanent one sets the edited performer's mode to permanent, which
                    // later pages then see. A temporary one is overwritten with the edited data
                    // and stays temporary.
                    if (testPerformer == null){
                        testPerformer = new Performer(editedPagePerformer);
                        testPerformer.setMode(Performer.PERFORMER_TEMPORARY);
                        newPerformerList.addElement(testPerformer);
                    }
                    else if (testPerformer.isPermanent())
                        editedPagePerformer.setMode(Performer.PERFORMER_PERMANENT);
                    else{
                        testPerformer.copyInformation(editedPagePerformer);
                        testPerformer.setMode(Performer.PERFORMER_TEMPORARY);
                    }
                }
            }
            // Each queued copy is copied again as a temporary performer and added once the scan of
            // the edited page has finished.
            for (int i = 0; i < newPerformerList.size(); i++){
                performer = (Performer) newPerformerList.elementAt(i);
                newPerformer = new Performer(performer);
                newPerformer.setMode(Performer.PERFORMER_TEMPORARY);
                testPage.addPerformer(newPerformer);
            }

            testPageNum += increment;
            testPage = pageAt(testPageNum);

        }

        // Once propagation ends, every performer on the edited page is set back to permanent.
        for (int i=0; i < editedPageSize; i++)
            editedPage.performerAt(i).setMode(Performer.PERFORMER_PERMANENT);
    }

    /**
     * Each page renumbers its own shapes; the highest ID any page returns becomes the new counter,
     * or 0 when there are no pages.
     */
    public short renumberShapeIDs() {
    	short x;
        short biggestID = 0;

        for (int i = 0; i < pageList.size(); i++){
            DrillPage page = pageAt(i);
            x = page.renumberShapeIDs();
            if (x > biggestID)
                biggestID = x;
        }

        // The drill is marked dirty only when the counter actually moves.
        if (this.biggestShapeID != biggestID)
            isDirty = true;

        this.biggestShapeID = biggestID;

        return this.biggestShapeID;
    }

    public DrillPage pageAt(int pageNum) {
        return pageList.pageAt(pageNum);
    }

    public int pageSize(int pageNum) {
        return pageList.pageAt(pageNum).size();
    }

    /**
     * Unlike insertPageAt and removePageAt, this fires no listener event.
     */
    public void replacePage(DrillPage drillPage, int pageNum){
        pageList.replacePage(drillPage, pageNum);
        isDirty = true;
    }

    public void insertPageAt(int pageNum, DrillPage drillPage) {
        // After the insert, tabs on pages past the new one must move up by one count so they stay
        // with the same pages.
        pageList.insertElementAt(drillPage, pageNum);

        // Counting down moves each tab before a lower tab can land on its count. For example,
        // inserting at 2 moves tabs at counts 3 and above up by one, and a tab at count 2 stays.
        for (int i = numPages() - 1; i > pageNum; i--) {
            PageTab tab = pageTabList.pageTabAtCount(i);
            if (tab != null)
                tab.count++;
        }

        isDirty = true;
        dispatchNumPagesChanged();
        dispatchPageTabListChanged(pageTabList);
    }

    public void removePageAt(int pageNum) {
        // The page's own tab is removed, and tabs after it move down by one.
        pageList.removeElementAt(pageNum);
        pageTabList.removePageTab(pageNum);
        // Counting up moves each tab after the tab above it has already been handled. For example,
        // removing page 3 of 10 moves tabs at counts 4 to 9 down to 3 to 8.
        for (int i = pageNum + 1; i <= numPages(); i++) {
            PageTab tab = pageTabList.pageTabAtCount(i);
            if (tab != null)
                tab.count--;
        }

        isDirty = true;
        dispatchNumPagesChanged();
        dispatchPageTabListChanged(pageTabList);
    }

    public void clearScreenPoints() {
        int numPages = numPages();
        for (int i = 0; i < numPages; i++)
            pageAt(i).clearScreenPoints();
    }

    public Performer findPerformerAt(short id, int pageNum) {
        return pageAt(pageNum).searchByPerformerID(id);
    }

    public Performer performerAt(int pageNum, int index) {
        return performerAt(pageAt(pageNum), index);
    }

    /**
     * A null page gives null rather than an exception.
     */
    public Performer performerAt(DrillPage drillPage, int index) {
        if (drillPage == null)
            return null;

        return drillPage.performerAt(index);
    }

    public Performer addPerformer(int pageNum, Performer performer) {
        isDirty = true;
        // Returns whatever the page's addPerformer returns.
        return pageAt(pageNum).addPerformer(performer);
    }

    public void mergePerformerList(int pageNum, PerformerList performerList){
        pageAt(pageNum).merge(performerList);
        isDirty = true;
        dispatchPageChanged(pageNum);
    }

    /**
     * Finds the page's own copy of the given performer and copies the given data into it; returns
     * that copy, or null when the page or the performer is absent. The drill is marked dirty in
     * every case.
     */
    public Performer updatePerformer(DrillPage drillPage,
                                     Performer performer) {
        isDirty = true;
        Performer drillPerformer = null;

        if (drillPage != null){
            drillPerformer = drillPage.samePerformerAs(performer);
            if (drillPerformer != null)
                drillPerformer.copyInformation(performer);
        }

        return drillPerformer;
    }

    public Performer updatePerformer(int pageNum, Performer performer) {
        return updatePerformer(pageAt(pageNum), performer);
    }

    /**
     * Every page gets a pageChanged event, whether or not it had marked performers.
     */
    public void removeMarkedPerformers(){
        for (int page = 0; page < numPages(); page++){
            pageAt(page).removedMarkedPerformers();
            dispatchPageChanged(page);
        }
    }

    public void resetRemovalMarks(){
        for (int page = 0; page < numPages(); page++){
            pageAt(page).resetRemovalMarks();
            dispatchPageChanged(page);
        }
    }

    /**
     * Unhides performers on every page and fires one pageChanged event per page.
     */
    public void resetHiddenPerformers(){
        isDirty = true;
        for (int page = 0; page < numPages(); page++){
            pageAt(page).setHidden(false);
            dispatchPageChanged(page);
        }
    }

    /**
     * Stops at the first page with any hidden performer.
     */
    public boolean somePerformersHidden(){
        for (int page = 0; page < numPages(); page++)
            if (pageAt(page).someHidden())
                return true;

        return false;
    }

    public void setPerformersHidden(PerformerList performerList){
        for (int page = 0; page < numPages(); page++){
            pageAt(page).setHidden(performerList);
            dispatchPageChanged(page);
        }
    }

    /**
     * -1 clears the spotlight; a pageChanged event fires only when the spotlit ID actually
     * changes.
     */
    public void spotlightPerformer(short performerID, int pageNum) {
        if (performerID == -1) {
            if (spotlitPerformerID != -1) {
                spotlitPerformerID = -1;
                dispatchPageChanged(pageNum);
            }
        }
        else {
            if (performerID != spotlitPerformerID) {
                spotlitPerformerID = performerID;
                dispatchPageChanged(pageNum);
            }
        }
    }

    /**
     * Always false when nothing is spotlit, so it does not depend on the performer's ID then.
     */
    public boolean isPerformerSpotlighted(Performer performer) {
        if (spotlitPerformerID == -1)
            return false;

        return performer.getPerformerID() == spotlitPerformerID;
    }

    public short getSpotlitPerformer() {
        return spotlitPerformerID;
    }

    /**
     * A missing page gives null.
     */
    public PagePropList propListAt(int pageNum) {
        DrillPage drillPage = pageAt(pageNum);
        if (drillPage != null)
            return drillPage.getPropList();
        return null;
    }

    /**
     * An empty list returns at once with no event; a missing page is ignored.
     */
    public void mergePropList(int pageNum, PropList newPropList) {
        if (newPropList.size() == 0)
            return;

        DrillPage drillPage = pageAt(pageNum);

        if (drillPage != null) {
            PagePropList pagePropList = drillPage.getPropList();
            pagePropList.merge(newPropList, this);
            dispatchPagePropsChanged(pageNum);
        }
    }

    /**
     * An empty list returns at once with no event; a missing page is ignored.
     */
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

    public Image getPropImage(int imageIndex ){
        return propImageList.getImageAt(imageIndex);
    }

    public int addPropImage(String imagePath, Frame frame){
        return propImageList.addImage(imagePath, frame);
    }

    public PropImageList getPropImageList(){
        return propImageList;
    }

    public CastList getCastList() {
        return castList;
    }

    public CastMember findCastMember(short performerID) {
        return castList.searchByPerformerID(performerID);
    }

    /**
     * Merges into the existing cast list, then marks the drill dirty and notifies listeners.
     */
    public void mergeDrillCastList(CastList newCastList) {
        castList.merge(newCastList);
        isDirty = true;
        dispatchCastListChanged();
    }

    /**
     * Marks every cast member invalid, marks valid those whose performer ID appears on any page,
     * then removes the rest; listeners hear of it only when something was removed.
     */
    public void verifyCastList() {
        CastMember castMember;
        boolean changed = false;

        // The cast list is sorted by performer ID before the lookups below.
        castList.sortByPerformerID();
        for (int i = 0; i < castList.size(); i++){
            castMember = castList.castMemberAt(i);
            castMember.valid = false;
        }

        for (int pageNum = 0; pageNum < numPages(); pageNum++){
            DrillPage page = pageAt(pageNum);
            for (int performerNum = 0; performerNum < page.size();
                 performerNum++){
                castMember = castList.searchByPerformerID(page.
                    performerAt(performerNum).getPerformerID());
                if (castMember != null)
                    castMember.valid = true;
            }
        }

        // Going from the end keeps the indices of entries not yet visited unchanged as elements
        // are removed.
        for (int i=castList.size()-1; i>=0; i--){
            castMember = castList.castMemberAt(i);
            if (!castMember.valid){
                changed = true;
                castList.removeElementAt(i);
            }
        }

        if (changed)
            dispatchCastListChanged();
    }

    /**
     * Returns the symbol from the earliest page holding the performer, or '?' when no page has it.
     */
    public char findFirstSymbol(int performerID){
        for (int pageNum = 0; pageNum < numPages(); pageNum++){
            Performer performer = pageAt(pageNum).
                searchByPerformerID(performerID);
            if (performer != null)
                return performer.symbol;
        }

        return '?';
    }

    public void setupCastListSymbols(){
        getCastList().setupFirstSymbols(this);
    }

    public AudioSyncList getAudioSyncList() {
        return audioSyncList;
    }

    public String getCoverSheetText(int page) {
        return coverSheetInfo.getNotesText(page);
    }

    public void setCoverSheetText(String text, int page) {
        coverSheetInfo.setNotesText(text, page);
        isDirty = true;
    }

    public PageTabList getPageTabList() {
        return this.pageTabList;
    }

    public void resetPageTabs() {
        pageTabList.reset();
        isDirty = true;
    }

    /**
     * A null name or "untitled" in any case counts as no file name.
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
        this.fullFileName = fullFileName;
        dispatchFileNameChanged();
    }

    /**
     * Pre-increment, so the first ID after reset is 1; each call marks the drill dirty because the
     * counter is saved in the file header.
     */
    public short getNextShapeID() {
        isDirty = true;
        return ++biggestShapeID;
    }

    public short getNextPerformerID() {
        isDirty = true;
        return ++performerIDCounter;
    }

    public short getNextPropID() {
        isDirty = true;
        return ++propIDCounter;
    }

    public Color getColor(int index){
        return colorList.getColor(index);
    }

    /**
     * Integer.byteValue keeps only the low 8 bits, so an index of 200 comes back as -56.
     */
    public byte getColorIndex( Color color ){
        return new Integer(colorList.getColorIndex(color)).byteValue();
    }

    public boolean isStaticDesignMode(){
        return this.staticDesignMode;
    }

    /**
     * The drill is marked dirty and listeners get the new model.
     */
    public void setGridModel(GridModel gridModel){
        isDirty = true;
        this.gridModel = gridModel;
        dispatchGridModelChanged();
    }

    public GridModel getGridModel(){
        return gridModel;
    }

    public void setFonts(Font symbolFont, Font labelFont){
        // The non-short-circuit | evaluates both comparisons; the fonts are replaced and listeners
        // notified only when at least one differs.
        if (!this.symbolFont.equals(symbolFont) | !this.labelFont.equals(labelFont)){
            this.symbolFont = symbolFont;
            this.labelFont = labelFont;
            isDirty = true;
            dispatchDrillPreferencesChanged();
        }
    }
    
    public Param3D getParams() {
    	return params;
    }
    
    /**
     * Both events fire because the production changes the title from getProductionDrillTitle.
     */
    public void setProduction(Production production) {
		this.production = production;
		dispatchFileNameChanged();		// piggyback on this message
		dispatchDrillPreferencesChanged();
    }
	public Production getProduction() {
        return this.production;
	}
	public boolean isInAProduction() {
        return this.production != null;
	}

    public void setDrillPackage(DrillPackage pkg) {
		this.drillPackage = pkg;
    }
	public DrillPackage getDrillPackage() {
        return this.drillPackage;
	}
	public boolean isInADrillPackage() {
        return this.drillPackage != null;
	}


    /**
     * Adding and removing are synchronized, but the dispatch loops below read the vector without
     * holding the lock.
     */
    public synchronized void addDrillListener(DrillListener drillListener) {
        listeners.addElement(drillListener);
    }

    public synchronized void removeDrillListener(DrillListener drillListener) {
        listeners.removeElement(drillListener);
    }

    public void dispatchResettingFile() {
        DrillEvent e = new DrillEvent(this);
        // Each listener gets the same event object, in the order it was added.
        for (int i = 0; i < listeners.size();  i++)
            ( (DrillListener) listeners.elementAt(i)).resettingFile(e);
    }

    public void dispatchFileOpening() {
        DrillEvent e = new DrillEvent(this);
        for (int i = 0; i < listeners.size();  i++)
            ( (DrillListener) listeners.elementAt(i)).fileOpening(e);
    }

    public void dispatchFileOpened() {
        DrillEvent e = new DrillEvent(this);
        for (int i = 0; i < listeners.size();  i++)
            ( (DrillListener) listeners.elementAt(i)).fileOpened(e);
    }

    public void dispatchPageChanged(int pageNum) {
        DrillEvent e = new DrillEvent(this);
        e.setPageNum(pageNum);
        for (int i = 0; i < listeners.size(); i++)
            ( (DrillListener) listeners.elementAt(i)).pageChanged(e);
    }

    public void dispatchPagePropsChanged(int pageNum) {
        DrillEvent e = new DrillEvent(this);
        e.setPageNum(pageNum);
        for (int i = 0; i < listeners.size(); i++)
            ( (DrillListener) listeners.elementAt(i)).propsChanged(e);
    }

    /**
     * The maximum page count is attached only when load80Counts is set, and it comes from the
     * COUNT_RESTRICTION_LIMIT constant.
     */
    void dispatchNumPagesChanged() {
        DrillEvent e = new DrillEvent(this);
        e.setNumPages(numPages());
        if (load80Counts)
            e.setMaxPages(params.getConstantInt("COUNT_RESTRICTION_LIMIT"));
        for (int i = 0; i < listeners.size(); i++)
            ( (DrillListener) listeners.elementAt(i)).numPagesChanged(e);
    }

    public void dispatchGridModelChanged() {
        // The current grid model travels in the event.
        DrillEvent e = new DrillEvent(this, gridModel);
        for (int i = 0; i < listeners.size(); i++)
            ( (DrillListener) listeners.elementAt(i)).gridModelChanged(e);
    }

    public void dispatchPageTabListChanged(PageTabList pageTabList)
    {
        DrillEvent e = new DrillEvent(this, pageTabList);
        for (int i = 0; i < listeners.size(); i++){
            ( (DrillListener) listeners.elementAt(i)).
                pageTabListChanged(e);
        }
    }

    public void dispatchAudioSyncListChanged(AudioSyncList audioSyncList) {
        DrillEvent e = new DrillEvent(this, audioSyncList);
        for (int i = 0; i < listeners.size(); i++) {
            ( (DrillListener) listeners.elementAt(i)).
                audioSyncListChanged(e);
        }
    }

    public void dispatchAudioFileUrlChanged(AudioSyncList audioSyncList) {
        DrillEvent e = new DrillEvent(this, audioSyncList);
        for (int i = 0; i < listeners.size(); i++){
            ( (DrillListener) listeners.elementAt(i)).
                audioFileUrlChanged(e);
        }
    }

    void dispatchFileNameChanged(){
        DrillEvent e = new DrillEvent(this);
        for (int i = 0; i < listeners.size(); i++) {
            ( (DrillListener) listeners.elementAt(i)).
                fileNameChanged(e);
        }
    }

    void dispatchCastListChanged(){
        DrillEvent e = new DrillEvent(this);
        for( int i=0; i<listeners.size(); i++){
            ((DrillListener) listeners.elementAt(i))
                .castListChanged(e);
        }
    }

    public void dispatchDrillPreferencesChanged() {
        DrillEvent e = new DrillEvent(this);
        for( int i=0; i<listeners.size(); i++ ){
            ((DrillListener) listeners.elementAt(i))
            	.drillPreferencesChanged(e);
        }
    }

    void dispatchSpotlightChanged(){
        DrillEvent e = new DrillEvent(this);
        for (int i = 0; i < listeners.size(); i++)
            ((DrillListener) listeners.elementAt(i))
                .spotlightChanged(e);
    }

    /**
     * Callers that change the page tab list directly use this to mark the drill dirty and notify
     * listeners.
     */
    public void firePageTabListChanged(){
        isDirty = true;
        dispatchPageTabListChanged(pageTabList);
    }

    /**
     * The cast list counterpart of firePageTabListChanged: marks the drill dirty, then fires
     * castListChanged.
     */
    public void fireCastListChanged(){
        isDirty = true;
        dispatchCastListChanged();
    }

}
