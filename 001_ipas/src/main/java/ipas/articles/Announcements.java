/*
 * Modal dialog that shows one student's announcement text file and lets the student hide it for
 * the rest of the day. The four-argument constructor looks up the student through the librarian
 * and builds the file path from the librarian's local path, the student's database ID and an
 * ".anc" extension. If that file exists, its text is loaded into a read-only, word-wrapped text
 * area. Callers then use showIfExists, which opens the dialog only when the file was found and the
 * loaded text is non-empty. The checkbox stores a "Show Announcements" value through the
 * secretary, and the Exit button hides the dialog.
 */
package ipas.articles;

import ipas.crew.Secretary;
import ipas.performers.PerformerProfile;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;

import drasanor.iPasToolkit.interactive.IPasLibrarian;
import drasanor.iPasToolkit.interactive.StudentRosterItem;
import drasanor.toolkit.Utils;

/**
* Dialog displays the announcements for a student.
*/
public class Announcements extends JDialog
{
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel1 = new JPanel();
    JPanel bottomPanel = new JPanel();
    JPanel jPanel3 = new JPanel();
    JButton jButton1 = new JButton();
    JbcBevelText lblTitle = new JbcBevelText();
    JTextArea tbAnnouncement = new JTextArea();
    BorderLayout borderLayout2 = new BorderLayout();
    Border border1;
    JCheckBox cbDontShow = new JCheckBox();
    BorderLayout borderLayout3 = new BorderLayout();
    Border border2;
    /**
     * Set only by the four-argument constructor; the other constructors leave it null, and the
     * checkbox handler calls it.
     */
    Secretary secretary;
    JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Stays false unless the four-argument constructor finds both the student and the announcement
     * file; showIfExists checks it.
     */
    boolean fileExists = false;


    /**
    * Constructor for the Announcements object
    */
    public Announcements( Frame frame, String title, boolean modal )
    {
        super( frame, title, modal );
        try
        {
            initComponents();
            // Packing happens here, before any file text is loaded. The scroll pane's fixed 700 by
            // 500 preferred size keeps the dialog's size independent of the text.
            pack();
            Utils.centerDialog ( frame, this );
        }
        catch( Exception e ) { e.printStackTrace(); }
    }


    /**
    * The default constructor does not load any
    * announcement as it needs a valid performer
    * profile for the load to mean anything.
    */
    public Announcements() { this( null, "", false ); }


    /**
    * Official constructor for the Announcements
    * dialog box. If no student is found or no
    * file is defined, the dialog will not become
    * visible.
    */
    public Announcements( Frame frame, Secretary secretary,
        IPasLibrarian librarian, PerformerProfile performer )
    {
        this( frame, "iPAS Online Manager", true );

        this.secretary = secretary;
        // When no roster entry matches the performer's student ID, the constructor returns early.
        // That leaves the default title, empty text and fileExists false, so showIfExists never
        // opens the dialog.
        StudentRosterItem student = librarian.findStudent( performer.getStudentID() );
        if ( student == null )
            return;

        lblTitle.setText ( "Announcements for " + student.getFullName() );

        // Get the file name from the database ID of the student

        String filePath = librarian.getLocalPath() +
            student.getDataBaseID() + ".anc";
        File announcementFile = new File( filePath );
        // A missing file is not treated as an error; the text area simply stays empty.
        fileExists = announcementFile.exists();
        if ( fileExists )
            loadAnnouncementText( filePath );
    }


    /**
    * Standard method to form all
    * the controls.
    */
    private void initComponents() throws Exception
    {
        border1 = BorderFactory.createEmptyBorder(0,10,0,10);
        border2 = BorderFactory.createEmptyBorder(5,5,5,5);
        panel1.setLayout(borderLayout1);
        jButton1.setPreferredSize(new Dimension(60, 23));
        jButton1.setText("Exit");
        jButton1.addActionListener(new Announcements_jButton1_actionAdapter(this));
        // Font style 0 is plain, and a monospaced font gives every character the same width, so
        // text laid out in columns stays aligned.
        tbAnnouncement.setFont(new java.awt.Font("Monospaced", 0, 12));
        tbAnnouncement.setMaximumSize(new Dimension(2147483647, 2147483647));
        tbAnnouncement.setOpaque(false);
        tbAnnouncement.setEditable(false);
        tbAnnouncement.setMargin(new Insets(5, 5, 5, 5));
        // Wrapping at word boundaries means long lines never need horizontal scrolling inside the
        // scroll pane.
        tbAnnouncement.setLineWrap(true);
        tbAnnouncement.setWrapStyleWord(true);
        jPanel3.setLayout(borderLayout2);
        jPanel3.setBorder(border1);
        cbDontShow.setFont(new java.awt.Font("Dialog", 1, 12));
        cbDontShow.setForeground(Color.red);
        cbDontShow.setBorder(BorderFactory.createRaisedBevelBorder());
        cbDontShow.setToolTipText("");
        cbDontShow.setActionCommand("");
        cbDontShow.setFocusPainted(false);
        cbDontShow.setHorizontalAlignment(SwingConstants.CENTER);
        cbDontShow.setText("Click here if you don't want to see this announcement again today.");
        cbDontShow.addActionListener(new Announcements_cbDontShow_actionAdapter(this));
        bottomPanel.setLayout(borderLayout3);
        bottomPanel.setBorder(border2);
        lblTitle.setFont(new java.awt.Font("Dialog", 0, 24));
        lblTitle.setText("Announcements");
        jScrollPane1.getViewport().setBackground(Color.white);
        jScrollPane1.setPreferredSize(new Dimension(700, 500));
        this.setResizable(false);
        getContentPane().add(panel1);
        panel1.add(jPanel1, BorderLayout.NORTH);
        jPanel1.add(lblTitle, null);
        panel1.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.add(cbDontShow, BorderLayout.CENTER);
      bottomPanel.add(jButton1,  BorderLayout.EAST);
        panel1.add(jPanel3, BorderLayout.CENTER);
        jPanel3.add(jScrollPane1, BorderLayout.CENTER);
        jScrollPane1.getViewport().add(tbAnnouncement, null);
    }


    /**
    * Read in a file from disk.
    * @param   fileName   file to read
    */
    private String readFile( String fileName )
        throws IOException
    {
        // An InputStreamReader built without a charset decodes with the platform default encoding.
        BufferedReader reader = new BufferedReader ( new InputStreamReader(
            new FileInputStream( fileName ) ) );
        StringBuffer strBuf = new StringBuffer();
        Vector v = new Vector();
        String str;

        // readLine strips each line terminator, and the loop appends '\n' after every line. Files
        // with CRLF endings therefore come out with plain newlines, and the result always ends
        // with one. For example, a file holding "Hi" gives "Hi\n", and an empty file gives an
        // empty string.
        while ( ( str = reader.readLine() ) != null )
        {
            strBuf.append ( str );
            strBuf.append ( '\n' );
        }

        reader.close();
        return strBuf.toString();
    }


    /**
    * Load an announcements text file.
    * Read errors are shown in the text area
    * instead of being passed up the call chain.
    * @param   fileName   file to load
    */
    private void loadAnnouncementText( String fileName )
    {
        try
        {
            tbAnnouncement.setText ( readFile( fileName ) );
        }
        catch( IOException e )
        {
            // The error text is non-empty, so showIfExists still opens the dialog and shows this
            // message in place of the announcement.
            tbAnnouncement.setText ( "Problem reading file: " + e.getMessage() );
        }
    }


    /**
    * Remember not to show this
    * thing again today.
    */
    void cbDontShow_actionPerformed( ActionEvent e )
    {
        // Selecting the box stores 0 under "Show Announcements" and clearing it stores 1. Ticking
        // and then unticking therefore leaves the value at 1.
        if ( cbDontShow.isSelected() )
            secretary.remember( "Show Announcements", 0 );
        else
            secretary.remember( "Show Announcements", 1 );
    }


    /**
    * Exit button
    */
    void jButton1_actionPerformed( ActionEvent e )
    {
        setVisible( false );
    }


    /**
    * Show the dialog only if the file is non-
    * empty and exists.
    */
    public void showIfExists()
    {
        // Both tests are needed: an existing but empty file yields empty text, and the shorter
        // constructors never set fileExists. For example, a file with the single line "Hi" loads
        // as "Hi\n", length 3, so the dialog opens; being modal, this call then blocks until Exit
        // hides it.
        if ( fileExists
            && tbAnnouncement.getText().length() > 0 )
                setVisible( true );
    }
}

/**
 * Forwards Exit button clicks to the dialog's package-private handler.
 */
class Announcements_jButton1_actionAdapter implements java.awt.event.ActionListener {
	Announcements adaptee;

	Announcements_jButton1_actionAdapter(Announcements adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.jButton1_actionPerformed(e);
	}
}

/**
 * Forwards checkbox clicks to the dialog's package-private handler, which reads the box's new
 * selected state.
 */
class Announcements_cbDontShow_actionAdapter implements java.awt.event.ActionListener {
	Announcements adaptee;

	Announcements_cbDontShow_actionAdapter(Announcements adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.cbDontShow_actionPerformed(e);
	}
}
