package drasanor.py3dtools.drill;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.BreakIterator;
import java.util.Vector;

import drasanor.py3dtools.grid.GridMetrics;
import drasanor.py3dtools.utils.FloatPoint;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;

public class TextProp extends Prop
{
    public static int TEXT_PROP_MASK = 0x02;
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Text properties providing information needed to paint the text on the screen.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public FloatPoint[] location = new FloatPoint[2];   // Text box location.
    public Point[] screenPoint = null;                  // Text box screen points.

    String text = null;                                 // Text string.
    public boolean framed = true;                       // Border around textbox.
    public boolean transparent = false;                 // Transparent textbox/background.
    public boolean serif = false;                       // Font style (i.e., serif or sans serif)?
    public int fontSize = 10;                           // Font size.
    public String name = null;                          // Name of this text box.

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Default Constructor
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public TextProp()
    {
        super();
        propType = TEXT_PROP_MASK;
    }

    public TextProp(Drill drill)
    {
        super(drill);
        propType = TEXT_PROP_MASK;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Copy Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public TextProp(TextProp source)
    {
        this();

        propID = source.propID;
        location[0] = new FloatPoint(source.location[0]);
        location[1] = new FloatPoint(source.location[1]);
        // This copy constructor keeps the source propID while the drill variant below does not; a
        // null source text throws here, unlike clone.
        text = new String(source.text);
        framed = source.framed;
        transparent = source.transparent;
        serif = source.serif;
        fontSize = source.fontSize;
    }

    /**
     * Produces a new prop owned by the given drill; propID and name are left at their defaults.
     */
    public TextProp(Drill drill, TextProp source)
    {
        this(drill);

        location[0] = new FloatPoint(source.location[0]);
        location[1] = new FloatPoint(source.location[1]);
        framed = source.framed;
        transparent = source.transparent;
        serif = source.serif;
        fontSize = source.fontSize;
        text = new String(source.text);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // This constructor sets the first corner of the text box from the given point and updates
    // the screen points with the given metrics.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public TextProp(Drill drill, FloatPoint location, GridMetrics metrics)
    {
        this(drill);

        setLocation (0, location, metrics);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // this next constructor reads a text property from the given stream.  the
    // opened file had better not be a corrupted or different format file, we do no error checking.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public TextProp(Drill drill, DataInputStream stream) throws IOException
    {
        this(drill);

        propID = stream.readShort();                                  // Read ID.
        location[0] = new FloatPoint(stream.readFloat(), stream.readFloat());
        location[1] = new FloatPoint(stream.readFloat(), stream.readFloat());
        framed = stream.readBoolean();                                // Read framed flag.
        transparent = stream.readBoolean();                           // Read text box transparent.
        serif = stream.readBoolean();                                 // Read text serif font.
        // Font size is stored as a signed byte, so sizes above 127 read back as negative values.
        fontSize = stream.readByte();                                 // Read font size.

        // The length is a signed short and each character is one byte, so this must mirror
        // writeData exactly; a length over 32767 written there would read back here as negative
        // and yield an empty string.
        int len = stream.readShort();                                 // Read length of string
        StringBuffer strBuf = new StringBuffer(len);
        for (int j = 0; j < len; j++)
            strBuf.append((char) stream.readUnsignedByte());

        text = strBuf.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // This constructor is used to read in a text box template from a file.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public TextProp(String path) throws Exception
    {
        IniFile iniFile = new IniFile(path);
        String section = "Description";

        // Version 0 is the default when the key is absent, so it doubles as the "template not
        // found" signal; only version 1 is accepted.
        int version = iniFile.getIntLine(section, "Version", 0);

        // Set Layout Name
        name = iniFile.getLine(section, "Name", "Untitled");
        // The name is read before this check so the incompatible-version message can include it.
        if (version == 0)
            throw new Exception("Text box template not found.");

        if (version > 1)
            throw new Exception("Text box template version not compatible. (Layout File Name: " + name + ".txtt)");

        section = "Template";
        text = iniFile.getLine(section, "text", "");
        location[0] = new FloatPoint(iniFile.getFloatLine(section, "p1x", 0.0f),
                iniFile.getFloatLine(section, "p1y", 0.0f));
        location[1] = new FloatPoint (iniFile.getFloatLine (section, "p2x", 10.0f),
                iniFile.getFloatLine(section, "p2y", 10.0f));
        framed = iniFile.getBoolLine(section, "framed", true);
        transparent = iniFile.getBoolLine(section, "trans", false);
        serif = iniFile.getBoolLine(section, "serif", false);
        fontSize = iniFile.getIntLine(section, "fontSize", 12);
    }

    public void writeData(String path) throws IOException
    {
        IniFile iniFile = new IniFile(path);
        String section = "Description";

        iniFile.setIntLine(section, "Version", 1);
        // The stored name is taken from the file name without its suffix, not from the name field.
        iniFile.setLine(section, "Name", FileUtils.removeSuffix(FileUtils.extractFileName(path)));

        section = "Template";
        if (text == null)
            iniFile.setLine(section, "text", "");
        else
            iniFile.setLine(section, "text", text);

        iniFile.setFloatLine(section, "p1x", location[0].x);
        iniFile.setFloatLine(section, "p1y", location[0].y);
        iniFile.setFloatLine(section, "p2x", location[1].x);
        iniFile.setFloatLine(section, "p2y", location[1].y);

        iniFile.setBoolLine(section, "framed", framed);

        iniFile.setBoolLine(section, "trans", transparent);
        iniFile.setBoolLine(section, "serif", serif);
        iniFile.setIntLine(section, "fontSize", fontSize);

        iniFile.save();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // this routine writes the text box property at the next available file write posn.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void writeData(DataOutputStream stream) throws IOException
    {
        // The type byte is written here but not read by the stream constructor, so the caller must
        // consume it before constructing from the stream.
        stream.writeByte(propType);                               // Write property type.
        stream.writeShort(propID);                                // Write Prop ID.
        stream.writeFloat(location[0].x); stream.writeFloat(location[0].y);
        stream.writeFloat(location[1].x); stream.writeFloat(location[1].y);
        stream.writeBoolean(framed);                              // Write framed flag.
        stream.writeBoolean(transparent);                         // Write text transparent flag.
        stream.writeBoolean(serif);                               // Write serif font flag.
        stream.writeByte(fontSize);                               // Write font size.

        int len = 0;
        if (text != null)
            len = text.length();
        stream.writeShort(len);                                   // Write length of string
        for (int i = 0; i < len; i++)
            stream.writeByte((byte) text.charAt(i));              // Write each character.
    }

    /*============================================================================================*/
    /* Returns the length of the string that would be used to save this prop.                     */
    /*============================================================================================*/
    public int length()
    {
        // 25 is the fixed record size written by writeData: 1 type byte, 2 ID bytes, 16 bytes for
        // four floats, 3 flag bytes, 1 font size byte and 2 length bytes; each character adds one
        // byte, so "Hi" gives 27.
        int len = 25;
        if (text != null)
            len += text.length();
        return len;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        if (text == null)
            return "";

        return text;
    }

    public Font getFont()
    {
        if (serif)
            return new Font("Serif", Font.PLAIN, fontSize);
        else
            return new Font("SanSerif", Font.PLAIN, fontSize);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Make a deep copy of the textProp.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public Object clone()
    {
        TextProp newProp = new TextProp();

        newProp.propID = propID;
        newProp.location[0] = new FloatPoint(location[0]);
        newProp.location[1] = new FloatPoint(location[1]);

        if (screenPoint != null)
        {
            newProp.screenPoint = new Point[2];
            // Screen points are copied only when they have been computed; otherwise they stay null.
            newProp.screenPoint[0] = new Point(screenPoint[0]);
            newProp.screenPoint[1] = new Point(screenPoint[1]);
        }

        if (text != null)
            newProp.text = new String(text);
        newProp.framed = framed;                        // Copy framed flag.
        newProp.transparent = transparent;              // Copy text box transparency.
        newProp.serif = serif;                          // Copy text serif font.
        newProp.fontSize = fontSize;                    // Copy font size.

        return newProp;
    }

    /*============================================================================================*/
    /* Set the location, which can be the first or second point in this TextProp.                 */
    /*============================================================================================*/
    public void setLocation (int index, FloatPoint location, GridMetrics metrics)
    {
        // A null location is allowed, for example while the second corner is still being placed;
        // the screen point for that corner is then left unchanged.
        if (location == null)
            this.location[index] = null;
        else
            this.location[index] = new FloatPoint(location);

        locationToScreenPts(metrics);
    }

    /*============================================================================================*/
    /* Given grid metrics information, update pixel location of this Text Prop.                   */
    /*============================================================================================*/
    public void recalcScreenPoint(GridMetrics metrics)
    {
        locationToScreenPts(metrics);
    }

    /*============================================================================================*/
    /* Clear the text box screen points.                                                          */
    /*============================================================================================*/
    public void clearScreenPoint()
    {
        screenPoint = null;
    }

    /*============================================================================================*/
    /* Update screenPoint pixel points based on world location.                                   */
    /*============================================================================================*/
    public void locationToScreenPts(GridMetrics metrics)
    {
        // Entries for a null location keep whatever screen point they held before.
        if (screenPoint == null)
            screenPoint = new Point[2];

        // When the grid is inverted the corners are swapped so screenPoint[0] stays the upper left
        // corner that paint and drawWrappedText treat as the origin.
        if (metrics.isInverted())
        {
            if (location[1] != null)
                screenPoint[0] = metrics.worldToScreen(location[1]);
            if (location[0] != null)
                screenPoint[1] = metrics.worldToScreen(location[0]);
        }
        else
        {
            if (location[0] != null)
                screenPoint[0] = metrics.worldToScreen(location[0]);
            if (location[1] != null)
                screenPoint[1] = metrics.worldToScreen(location[1]);
        }
    }

    // Returns the index of the next newline at or after posn, the text length if there is none,
    // or -1 when posn is past the end of the text.
    private int findLineEnd(String text, int posn)
    {
        int len = text.length();
        if (posn >= len)
            return -1;

        for (int i = posn; i < len; i++)
        {
            if (text.charAt(i) == '\n')
                return i;
        }
        return len;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // A single line of text drawn at a fixed x position.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private class TextLine
    {
        private int x;
        private String txt;

        public TextLine(int x, String txt)
        {
            this.x = x;
            this.txt = txt;
        }

        public void draw(Graphics g, int y)
        {
            g.drawString(txt, x, y);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Lines of wrapped text, drawn top-down and squeezed together to fit the box height.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private class TextList extends Vector
    {
        private Font font;
        private int x, top, lineHeight, height;

        public TextList(Graphics g, Font font, Point p1, Point p2)
        {
            this.font = font;
            x = p1.x + 3;
            top = p1.y;
            lineHeight = g.getFontMetrics(font).getHeight();
            height = p2.y - p1.y;
        }

        public void addLine(String txt)
        {
            add(new TextLine(x, txt));
        }

        public TextLine lineAt(int index)
        {
            return (TextLine) elementAt(index);
        }

        private int lineY(int index)
        {
            // Lines are placed at one line height per index below the top, so the first baseline
            // sits one full line height down, e.g. top 100 and height 12 puts line 0 at 112 and
            // line 1 at 124.
            return top + ((index + 1) * lineHeight);
        }

        private boolean overflows()
        {
            return size() * lineHeight > height;
        }

        public void draw(Graphics g)
        {
            for (int i = 0; i < size(); i++)
                lineAt(i).draw(g, lineY(i));
        }

        public void drawToFit(Graphics g)
        {
            // When the lines would not fit, the spacing is shrunk so all of them land in the box,
            // e.g. 5 lines in a 40 pixel box get 8 pixels each; the integer division can leave a
            // few pixels unused.
            if (overflows())
                lineHeight = height / size();
            draw(g);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Draw the text property with word wrap.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void drawWrappedText(Graphics g)
    {
        if (text == null)
            return;

        g.setFont(getFont());
        FontMetrics fMetrics = g.getFontMetrics();
        // This holds the full line height, not the ascent; y is advanced with it but the final
        // positions come from TextList.
        int ascent = fMetrics.getHeight();

        int x = screenPoint[0].x + 3;
        int y = screenPoint[0].y;
        // Leaves a 3 pixel margin on both left and right sides of the box.
        int maxWidth = screenPoint[1].x - x - 3;
        TextList textList = new TextList(g, getFont(), screenPoint[0], screenPoint[1]);
        BreakIterator wordIterator = BreakIterator.getWordInstance();

        int startLine = 0;
        // Lines are split on newline only; a trailing carriage return is stripped further down.
        int stopLine = findLineEnd(text, startLine);

        while (stopLine != -1)
        {
            y += (ascent);
            String line = text.substring(startLine, stopLine);
            wordIterator.setText(line);
            int startWord = wordIterator.first();
            int stopWord = wordIterator.next();
            String str = "";
            String prevStr = "";

            while (stopWord != -1)
            {
                String nextWord = line.substring(startWord, stopWord);
                str = str + nextWord;
                // When adding the next word overflows, the text accumulated so far becomes a line
                // and the word starts the next one; a single word wider than the box is still
                // emitted whole and clipped.
                if (fMetrics.stringWidth(str) > maxWidth)
                {
                    textList.addLine(prevStr);
                    // A lone space at a break is dropped, and a word with a leading space has that
                    // space moved to its end, so wrapped lines never start with blanks.
                    if (nextWord.equals(" "))
                        str = "";
                    else
                        if (nextWord.startsWith(" "))
                            str = nextWord.trim() + " ";
                        else
                            str = nextWord;
                    y += (ascent);
                }
                prevStr = new String(str);
                startWord = stopWord;
                stopWord = wordIterator.next();
            }

            // Remove CR from right side of line if present.
            int len = prevStr.length();
            if (len > 0 && prevStr.charAt(len - 1) == '\r')
                prevStr = prevStr.substring(0, len - 1);

            if (prevStr.length() > 0)
                textList.addLine(prevStr);

            ////////////////////////////////////////////////////////////////////////////////////////////
            // Account for empty lines.
            ////////////////////////////////////////////////////////////////////////////////////////////
            if (line.length() == 0)
                textList.addLine("");
            if (line.length() == 1 && (line.charAt(0) == '\r' | line.charAt(0) == '\n'))
                textList.addLine("");

            // Skips past the newline; when text ends with a newline, findLineEnd returns -1 and no
            // trailing empty line is added.
            startLine = stopLine + 1;
            stopLine = findLineEnd(text, startLine);
        }
        textList.drawToFit(g);
    }

    /*============================================================================================*/
    /* Paint the text box; the drill page is not needed.                                          */
    /*============================================================================================*/
    public void paint(Graphics g, DrillPage drillPage, GridMetrics metrics)
    {
        paint(g, metrics);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Draw the text property on the screen.  Fill in the box with a white background unless it is
    // transparent, draw a border if it is framed, and then draw the wrapped text clipped to the box.
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void paint(Graphics g, GridMetrics metrics)
    {
        if (!isVisible())                                           // If not visible, forget it.
            return;

        // The clip is narrowed to the box below, so it must be restored even when nothing is
        // drawn.
        Shape holdClip = g.getClip();                               // Save clipping bounds.

        if (screenPoint == null)                                    // If no screen pts, fix that.
            locationToScreenPts(metrics);

        if (text != null)                                          // Draw text Box.
        {
            if (!transparent)                                      // Draw textbox background.
            {
                Color temp = g.getColor();
                g.setColor(Color.white);
                g.fillRect(screenPoint[0].x, screenPoint[0].y,
                        screenPoint[1].x - screenPoint[0].x, screenPoint[1].y - screenPoint[0].y);
                g.setColor(temp);
            }
            if (framed)                                            // If we're supposed to draw a frame around the box, do it.
                g.drawRect(screenPoint[0].x, screenPoint[0].y,
                        screenPoint[1].x - screenPoint[0].x, screenPoint[1].y - screenPoint[0].y);

            // Text is clipped to the box so overflowing words or lines never draw outside it.
            g.clipRect(screenPoint[0].x, screenPoint[0].y,
                    screenPoint[1].x - screenPoint[0].x, screenPoint[1].y - screenPoint[0].y);
            drawWrappedText(g);                                     // Draw text inside clip.
        }

        g.setClip(holdClip);                                        // Restore clipping bounds.
    }
}
