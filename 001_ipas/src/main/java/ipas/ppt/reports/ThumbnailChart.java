/*
 * A white report panel for one thumbnail: a header with the title and right-aligned count, the
 * drill chart in the centre, and a footer with viewpoint, license text and author text. The
 * setters replace the placeholder texts from jbInit, and most add a trailing space (two for the
 * title) to keep text off the panel edges; setGridPanel puts the chart into the centre holder.
 */
package ipas.ppt.reports;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

// A blank panel with space for the title, and a chart and other information
// within.
public class ThumbnailChart extends JPanel {
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel headerPanel = new JPanel();
    private JLabel titleLabel = new JLabel();
    private BorderLayout headerLayout = new BorderLayout();
    private JLabel countLabel = new JLabel();
    private JPanel footerPanel = new JPanel();
    private JLabel viewpointLabel = new JLabel();
    private JTextArea licenseArea = new JTextArea();
    private BorderLayout footerLayout = new BorderLayout();
    private JTextArea authorArea = new JTextArea();
    private JPanel chartHolder = new JPanel();

    /**
     * The footer gets 5 pixels of right padding, the header 10 pixels on the left and right.
     */
    private Border footerBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);
    private Border headerBorder = BorderFactory.createEmptyBorder(0, 10, 0, 10);

    //Construct the panel
    public ThumbnailChart() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds to the holder rather than replacing its contents; ThumbPrinter calls it once for each
     * chart.
     */
    public void setGridPanel(DrillChart printGridPanel) {
        chartHolder.add(printGridPanel);
    }

    public void setTitle(String title) {
        titleLabel.setText(title + "  ");
    }

    public void setCountInfo(String countInfo) {
        countLabel.setText(countInfo + ' ');
    }

    public void setViewpoint(String viewpoint) {
        viewpointLabel.setText(viewpoint + ' ');
    }

    public void setAuthorInfo(String authorInfo) {
        // Insert a space before each line feed in the author text.
        StringBuffer sBuffer = new StringBuffer(authorInfo);

        // Walks backwards, so each insert only shifts characters already visited and the line
        // feed, moved to i+1, is not seen again. E.g. "a", line feed, "b" becomes "a", space, line
        // feed, "b".
        for (int i = (sBuffer.length() - 1); i >= 0; i--) {
            if (sBuffer.charAt(i) == '\n') {
                sBuffer.insert(i, ' ');
            }
        }

        authorArea.setText(sBuffer.toString());
    }

    public void setLicense(String license) {
        licenseArea.setText(license + ' ');
    }

    //Component initialization
    void jbInit() throws Exception {
        // The header goes NORTH, the chart holder CENTER and the footer SOUTH; within the footer,
        // the viewpoint sits on top, the license to the east and the author text to the west.
        setLayout(mainLayout);
        titleLabel.setBackground(Color.white);
        titleLabel.setFont(new java.awt.Font("Dialog", 1, 18));
        titleLabel.setForeground(Color.black);
        titleLabel.setPreferredSize(new Dimension(800, 26));
        titleLabel.setText("Title Here");
        headerPanel.setLayout(headerLayout);
        countLabel.setBackground(Color.white);
        countLabel.setFont(new java.awt.Font("Dialog", 1, 18));
        countLabel.setForeground(Color.black);
        countLabel.setPreferredSize(new Dimension(200, 24));
        countLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        countLabel.setText("Counts Here");
        viewpointLabel.setFont(new java.awt.Font("Dialog", 0, 14));
        viewpointLabel.setHorizontalAlignment(SwingConstants.CENTER);
        viewpointLabel.setBackground(Color.white);
        viewpointLabel.setForeground(Color.black);
        viewpointLabel.setText("Viewpoint Here");
        licenseArea.setBackground(Color.white);
        licenseArea.setForeground(Color.black);
        licenseArea.setFont(new java.awt.Font("SansSerif", 0, 12));
        licenseArea.setText("License");
        footerPanel.setLayout(footerLayout);
        authorArea.setFont(new java.awt.Font("Serif", 0, 18));
        footerPanel.setBackground(Color.white);
        footerPanel.setBorder(footerBorder);
        chartHolder.setBackground(Color.white);
        headerPanel.setBackground(Color.white);
        headerPanel.setBorder(headerBorder);
        headerPanel.add(countLabel, BorderLayout.EAST);
        add(footerPanel, BorderLayout.SOUTH);
        footerPanel.add(viewpointLabel, BorderLayout.NORTH);
        footerPanel.add(licenseArea, BorderLayout.EAST);
        footerPanel.add(authorArea, BorderLayout.WEST);
        add(chartHolder, BorderLayout.CENTER);
        add(headerPanel, BorderLayout.NORTH);
        headerPanel.add(titleLabel, BorderLayout.CENTER);
    }
}
