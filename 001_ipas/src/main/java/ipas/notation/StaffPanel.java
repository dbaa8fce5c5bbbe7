package ipas.notation;

import java.awt.Graphics;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A panel that draws a five-line staff and, over it, the notation symbols added to it. Symbol
 * positions are relative to the staff's middle line; the middle line sits at the staff position,
 * or in the middle of the panel until one is set.
 */
public class StaffPanel extends JPanel {
    private int lineStartX = 0;
    private int lineSpace = 8;
    /**
     * A negative y passed to setStaffPosn also puts the staff back in the middle of the panel.
     */
    private int staffY = -1;
    private Vector symbols = new Vector();

    public StaffPanel() {
    }

    public StaffPanel(int lineStartX, int lineSpace) {
        this.lineStartX = lineStartX;
        // Example: a line space of 8 makes the five-line staff 32 px tall.
        this.lineSpace = lineSpace;
    }

    public int getLineSpace() {
        return lineSpace;
    }

    /**
     * @param y the y position of the middle line of the staff
     * @param lineSpace the distance between two staff lines
     */
    public void setStaffPosn(int y, int lineSpace) {
        this.staffY = y;
        this.lineSpace = lineSpace;
        repaint();
    }

    public int getStaffY() {
        return staffY < 0 ? getHeight() / 2 : staffY;
    }

    public void addSymbol(NotationSymbolTable.Symbol symbol) {
        symbols.addElement(symbol);
        repaint();
    }

    public void removeAllSymbols() {
        symbols.removeAllElements();
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.setColor(getForeground());
        int y = getStaffY();
        // The five lines lie -2 to +2 spaces from the middle line and run from lineStartX to the
        // right edge.
        for (int line = -2; line <= 2; line++)
            g.drawLine(lineStartX, y + line * lineSpace, getWidth(), y + line * lineSpace);
        // Symbols are drawn after the lines, so they sit over them, in the order they were added.
        for (int i = 0; i < symbols.size(); i++)
            ((NotationSymbolTable.Symbol) symbols.elementAt(i)).paint(g, y, lineSpace);
    }
}
