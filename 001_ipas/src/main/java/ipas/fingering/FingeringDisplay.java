/*
 * Shows one fingering as a note on a staff at the top and a column of key circles below it, on a
 * dark gray background. setFingering stores the fingering, passes it to the notation panel and
 * repaints. The keys panel's paintComponent then calls paintKeys, which reads the stored fingering
 * on every paint, so the two panels always show the same note.
 */
package ipas.fingering;

import ipas.Constants;
import ipas.crew.Crew;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * The right column's fingering display: the note on a staff, and below it the instrument's keys,
 * closed ones filled.
 */
public class FingeringDisplay extends JPanel {
    private NotationPanel notationPanel = new NotationPanel(0, 8, Constants.NOTATION_PATH,
        Constants.NOTATION_SYMBOL_TABLE_PATH);
    /**
     * Null until the first setFingering, and paintKeys draws nothing while it is null.
     */
    private Fingering fingering;

    private JPanel keysPanel = new JPanel() {
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            paintKeys(g);
        }
    };

    public FingeringDisplay(Crew crew) {
        setLayout(new BorderLayout());
        setBackground(Color.darkGray);
        setPreferredSize(new Dimension(110, 300));
        // The panel's labels are placed by their bounds, as NotationPanel's own jbInit sets it up.
        notationPanel.setLayout(null);
        notationPanel.setPreferredSize(new Dimension(110, 120));
        notationPanel.setBackground(Color.darkGray);
        notationPanel.setForeground(Color.white);
        keysPanel.setBackground(Color.darkGray);
        add(notationPanel, BorderLayout.NORTH);
        add(keysPanel, BorderLayout.CENTER);
    }

    public void setFingering(Fingering fingering) {
        this.fingering = fingering;
        notationPanel.setNote(fingering);
        repaint();
    }

    /**
     * The keys are drawn down the centre, 14 pixels across. For keys "xo|x" in a 110-wide panel, x
     * = 48. The filled circle is at y=10, the outlined one at y=28, the hand line at y=48, and the
     * last filled circle at y=54. Characters other than x, o and | are skipped and leave no gap.
     */
    private void paintKeys(Graphics g) {
        if (fingering == null)
            return;
        String keys = fingering.getKeys();
        int size = 14;
        int x = (keysPanel.getWidth() - size) / 2;
        int y = 10;
        g.setColor(Color.white);
        for (int i = 0; i < keys.length(); i++) {
            char c = keys.charAt(i);
            if (c == '|') {
                g.drawLine(x - 10, y + 2, x + size + 10, y + 2);
                y += 8;
            } else if (c == 'x' || c == 'o') {
                if (c == 'x')
                    g.fillOval(x, y, size, size);
                else
                    g.drawOval(x, y, size, size);
                y += size + 4;
            }
        }
    }
}
