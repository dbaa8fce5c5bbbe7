package ipas.notation;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.Hashtable;

import drasanor.toolkit.IniFile;

/**
 * The music symbols that notation panels draw, read from the symbol table file. The table's
 * [Font] section names the music font in the notation folder; each line of its [Symbols] section
 * gives a symbol name the code point of its glyph, its height in staff spaces and a vertical
 * offset in half spaces: <code>treble clef=1D11E,7,1</code>. A glyph the music font lacks, such
 * as a time signature digit, is drawn in a plain serif font.
 */
public class NotationSymbolTable {
    /**
     * One shared context (identity transform, antialiased, fractional metrics), so every glyph is
     * measured the same way.
     */
    private static FontRenderContext renderContext = new FontRenderContext(null, true, true);
    private Font font;
    private Font fallbackFont = new Font("Serif", Font.BOLD, 24);
    private Hashtable entries = new Hashtable();

    public NotationSymbolTable(String fontFolder, String tablePath) {
        IniFile table = new IniFile(tablePath);
        try {
            // The file name from the [Font] section is appended to fontFolder as it stands, so the
            // folder needs its trailing separator. If the font fails to load, the serif font is
            // used for every symbol.
            font = Font.createFont(Font.TRUETYPE_FONT,
                new File(fontFolder + table.getLine("Font", "File", ""))).deriveFont(24f);
        } catch (Exception e) {
            font = fallbackFont;
        }
        String[] names = table.getSectionList("Symbols");
        // A table with no [Symbols] section gives an empty table.
        for (int i = 0; names != null && i < names.length; i++) {
            String[] values = table.getLine("Symbols", names[i], "").split(",");
            try {
                // Names are stored in lower case, so lookups ignore case. The code point is hex; a
                // line with fewer than three values, or one that doesn't parse, is reported and
                // skipped.
                entries.put(names[i].toLowerCase(), new double[] {Integer.parseInt(values[0].trim(), 16),
                    Double.parseDouble(values[1]), Double.parseDouble(values[2])});
            } catch (Exception e) {
                System.err.println("Bad notation symbol: " + names[i]);
            }
        }
    }

    public Font getFont() {
        return font;
    }

    public Symbol createSymbol(Component c, String name, int x, int y) {
        return new Symbol(c, name, x, y, false);
    }

    /**
     * A note symbol also draws the ledger lines it needs above or below the staff.
     */
    public Symbol createNoteSymbol(Component c, String name, int x, int y) {
        return new Symbol(c, name, x, y, true);
    }

    /**
     * One glyph placed relative to the middle line of a staff.
     */
    public class Symbol {
        private GlyphVector glyph;
        private Rectangle2D bounds;
        private int x, y;
        private double offset;
        private boolean ledgers;

        Symbol(Component c, String name, int x, int y, boolean ledgers) {
            this.x = x;
            this.y = y;
            this.ledgers = ledgers;
            // Any component other than a StaffPanel is sized for an 8 px line space.
            int lineSpace = c instanceof StaffPanel ? ((StaffPanel) c).getLineSpace() : 8;
            double[] entry = (double[]) entries.get(name.toLowerCase());
            // An unknown name leaves glyph and bounds null, so the symbol draws nothing, ledger
            // lines included.
            if (entry == null) {
                System.err.println("Unknown notation symbol: " + name);
                return;
            }
            String text = new String(Character.toChars((int) entry[0]));
            // canDisplayUpTo returns -1 only when the font has every glyph of the text.
            Font f = font.canDisplayUpTo(text) == -1 ? font : fallbackFont;
            // The glyph is measured at its current size, then scaled to its table height. Example:
            // 4 spaces at line space 8, measured at 20 px in 24 pt, gives 24 * 4 * 8 / 20 = 38.4
            // pt, which is 32 px tall.
            double height = f.createGlyphVector(renderContext, text).getVisualBounds().getHeight();
            // A glyph with no height keeps the font's size; without this check the division would
            // be by zero.
            if (height > 0)
                f = f.deriveFont((float) (f.getSize2D() * entry[1] * lineSpace / height));
            glyph = f.createGlyphVector(renderContext, text);
            bounds = glyph.getVisualBounds();
            // Example: an offset of 1 at line space 8 moves the glyph 4 px down.
            offset = entry[2] * lineSpace / 2;
        }

        void paint(Graphics g, int staffY, int lineSpace) {
            int noteY = staffY + y;
            if (ledgers && bounds != null) {
                // Ledger lines start 3 spaces from the middle line, the first place outside the
                // staff, and go out as far as the note. Example: line space 8 and y -32 give lines
                // at -24 and -32.
                for (int line = 3 * lineSpace; line <= Math.abs(y); line += lineSpace) {
                    int ly = staffY + (y < 0 ? -line : line);
                    g.drawLine((int) (x + bounds.getX()) - 3, ly, (int) (x + bounds.getMaxX()) + 3, ly);
                }
            }
            if (glyph == null)
                return;
            // Places the glyph's left edge at x and its vertical centre at the note position plus
            // the offset.
            float gx = (float) (x - bounds.getX());
            float gy = (float) (noteY + offset - bounds.getCenterY());
            ((Graphics2D) g).drawGlyphVector(glyph, gx, gy);
        }
    }
}
