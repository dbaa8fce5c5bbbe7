/*
 * Builds a fixed-size cover page for a drill book, with a left column of text and a right column
 * with a logo above a footer. The constructor first lays out all components with placeholder texts
 * in jbInit, then stores the settings and logon name, then calls populateFields. populateFields
 * replaces the placeholders with the print date, the wizard title, one centered label per
 * description line and the logon name. All text comes from the "Wizard" section of the settings,
 * except the logon name, which is passed in.
 */
package ipas.ppt.reports;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import drasanor.toolkit.IniFile;

//*********************************************************************%
public class DrillBookCoverSheet extends JPanel {
    ////////////////////////
    private IniFile settings;
    /**
     * Shown as the performer name, below the "performed by" label.
     */
    private String logonName;

    /**
     * Loaded from the shared images path and shown as the icon of lblLogo in the right column.
     */
    private ImageIcon backgroundIcon = new ImageIcon(
        Constants.IMAGES_PATH+"Drasanor.whiteback.smallest.jpg");
    JLabel lblHeader = new JLabel();
    JPanel panelDescription = new JPanel();
    VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
    JLabel lblPerformerName = new JLabel();
    JLabel lblPerformedBy = new JLabel();
    /**
     * Adds a 20-pixel gap above the description lines, separating them from the performer name.
     */
    Border border1 = BorderFactory.createEmptyBorder(20, 0, 0, 0);
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    JLabel jLabel1 = new JLabel();
    JLabel lblPrintDate = new JLabel();
    JPanel jPanel3 = new JPanel();
    JPanel jPanel4 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
    JLabel lblLogo = new JLabel();
    VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();

    //*********************************************************************%
    public DrillBookCoverSheet(IniFile settings, String logonName) {
        super();
        // jbInit must run before populateFields, because populateFields writes into labels and a
        // description panel that jbInit has already configured and placed. If either step throws,
        // the stack trace is printed and the panel keeps whatever placeholder texts were set up to
        // that point.
        try {jbInit();
            this.settings = settings;
            this.logonName = logonName;
            populateFields();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //---------------------------------%
    GridLayout gridLayout1 = new GridLayout();


    //*********************************************************************%
    private void jbInit() throws Exception {
        // Two children are added, jPanel2 holding the text stack and jPanel1 holding logo and
        // footer, and they sit side by side with an 80-pixel horizontal gap.
        this.setLayout(gridLayout1);

        // Font style 1 is Font.BOLD, 0 is PLAIN and 2 is ITALIC, as used throughout this method.
        lblHeader.setFont(new java.awt.Font("Dialog", 1, 18));
        lblHeader.setHorizontalAlignment(SwingConstants.CENTER);
        lblHeader.setText("Production Title");
        panelDescription.setLayout(verticalFlowLayout2);
        lblPerformerName.setFont(new java.awt.Font("Dialog", 1, 18));
        lblPerformerName.setHorizontalAlignment(SwingConstants.CENTER);
        lblPerformerName.setText("name");
        lblPerformedBy.setFont(new java.awt.Font("Dialog", 0, 14));
        lblPerformedBy.setHorizontalAlignment(SwingConstants.CENTER);
        lblPerformedBy.setText("performed by");
        this.setOpaque(true);
        // Sets the page size the cover sheet asks for: 720 by 540 pixels.
        this.setPreferredSize(new Dimension(720, 540));
        panelDescription.setBorder(border1);
        panelDescription.setOpaque(false);
        jPanel2.setLayout(verticalFlowLayout1);
        verticalFlowLayout1.setAlignment(1);
        jLabel1.setFont(new java.awt.Font("Dialog", 2, 10));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Created using Drasanor 3D Java.");
        // In jPanel1 the logo panel takes the center, and the print date with the credit line sits
        // at the bottom.
        jPanel1.setLayout(borderLayout1);
        lblPrintDate.setFont(new java.awt.Font("Dialog", 2, 10));
        lblPrintDate.setHorizontalAlignment(SwingConstants.CENTER);
        lblPrintDate.setText("print date");
        jPanel3.setLayout(verticalFlowLayout3);
        lblLogo.setHorizontalAlignment(SwingConstants.CENTER);
        lblLogo.setText("");
        lblLogo.setIcon(backgroundIcon);
        jPanel4.setLayout(verticalFlowLayout4);
        verticalFlowLayout4.setAlignment(1);
        jPanel2.setOpaque(false);
        jPanel1.setOpaque(false);
        jPanel3.setOpaque(false);
        jPanel4.setOpaque(false);
        gridLayout1.setColumns(2);
        gridLayout1.setHgap(80);
        jPanel2.add(lblHeader);
        jPanel2.add(lblPerformedBy);
        jPanel2.add(lblPerformerName);
        // The description panel comes last in the left column, so the lines that populateFields
        // adds appear below the performer name.
        jPanel2.add(panelDescription);
        this.add(jPanel2);
        this.add(jPanel1);
        jPanel3.add(lblPrintDate);
        jPanel3.add(jLabel1);
        jPanel1.add(jPanel3, BorderLayout.SOUTH);
        jPanel1.add(jPanel4, BorderLayout.CENTER);
        jPanel4.add(lblLogo);
    }

    //*********************************************************************%
    private void addDescriptionLine(String line) {
        // Each call appends one plain 14-point centered label, so lines appear in the order they
        // are added.
        JLabel desc = new JLabel();
        desc.setFont(new java.awt.Font("Dialog", 0, 14));
        desc.setHorizontalAlignment(SwingConstants.CENTER);
        desc.setText(line);
        panelDescription.add(desc);
    }
    //*********************************************************************%
    private void populateFields() {
        // Medium date style in the default locale, taken from the clock when the sheet is built.
        DateFormat formatter = DateFormat.getDateInstance(
                DateFormat.MEDIUM);
        lblPrintDate.setText("Printed "+formatter.format(
            new Date(System.currentTimeMillis()) ));
        lblHeader.setText(settings.getLine(
            "Wizard", "Title", "Untitled Production" ));

        // one label per line of the description
        String desc = settings.getLine( "Wizard", "Description", "" )+'\n';
        // The trailing '\n' added above makes the last segment end in a newline, so the loop also
        // emits it. For example, "Act 1\nAct 2" becomes "Act 1\nAct 2\n" and yields the labels
        // "Act 1" and "Act 2". An empty description yields a single empty label, and each blank
        // line between lines yields an empty label of its own.
        int pos1 = 0;
        int pos2 = desc.indexOf('\n');
        while (pos2 != -1) {
            String str = desc.substring(pos1, pos2);
            // Moves the start just past the newline that ended this segment.
            pos1 = pos2+1;
            pos2 = desc.indexOf('\n', pos1);
            addDescriptionLine(str);
        }
        lblPerformerName.setText(logonName);

    } // populateFields
    //*********************************************************************%
} // DrillBookCoverSheet
