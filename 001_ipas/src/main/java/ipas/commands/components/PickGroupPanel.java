/*
 * Shows a pick list of groups, taken either from the subfolders of a groups directory or from a
 * supplied list of names, with a description area, an optional logo and a "Next >" button. Picking
 * an entry loads that folder's group.txt into the description, which also sets logoName. showLogo
 * then uses that name to find an image, and the button is enabled. Enter or a double click on the
 * list fires the button, whose listeners are added from outside through addAcceptButtonListener.
 * The eventsEnabled flag is cleared while the code itself changes the selection, so only
 * selections made with it set play the click sound through crew.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.BoxLayout2;

import ipas.Constants;
import ipas.commands.CmdScript;
import ipas.crew.Crew;
import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcEllipticPushButton;

public class PickGroupPanel extends JPanel {
    /**
     * Gates the click sound in onSelectionChanged; it is held false while the code itself changes
     * the selection.
     */
    private boolean eventsEnabled = false;
    private Crew crew;
    /**
     * Written by loadDescription from a LOGO line of group.txt and read by showLogo right after;
     * null when the file names no logo.
     */
    private String logoName = null;
    /**
     * Entries shown in the list; findItem, getFirstLine and getListSize read this array, so one of
     * the argument constructors must have set it before those are called.
     */
    private LineItem[] items = null;
    /**
     * Base folder holding one subfolder per group; the group name is appended to it with '/' to
     * build file paths.
     */
    private String groupsPath ="";
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel centerPanel = new JPanel();
    JPanel bottomPanel = new JPanel();
    JPanel topPanel = new JPanel();
    JbcBevelText lblListTitle = new JbcBevelText();
    BorderLayout borderLayout3 = new BorderLayout();
    JScrollPane listScrollPane = new JScrollPane();
    JList list = new JList();
    Border border1;
    Border border2;
    JPanel bottomPanelContent = new JPanel();
    JPanel iconPanel = new JPanel();
    JbcEllipticPushButton btnAccept = new JbcEllipticPushButton();
    JTextArea description = new JTextArea();
    BorderLayout borderLayout4 = new BorderLayout();
    Border border3;
    JLabel lblImage = new JLabel();
    BorderLayout borderLayout5 = new BorderLayout();
    BoxLayout2 boxLayout21 = new BoxLayout2();

    /**
     * Wraps one raw entry so the list can show a tidied label while getValue and the file lookups
     * keep the raw text.
     */
    private class LineItem {
        String line;

        public LineItem(String line) {
            this.line = line;
        }

        public String toString() {
            // A leading '+' marks a prefix that ends at the first '.': "+02.Strings" is shown as
            // "Strings". With no '.', indexOf gives -1, substring(0) returns the whole line and
            // the '+' stays.
            if ( line.startsWith("+") ) {
                int pos = line.indexOf('.');
                return line.substring(pos+1);
            }
            return line;
        }
    }

    //Default constructor
    public PickGroupPanel() {
        try {
            initComponents();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public PickGroupPanel( Crew crew, CmdScript script, String path ) {
        try {
            initComponents();
            this.crew = crew;
            lblListTitle.setText( script.getGroupHeading() );
            // Stops any selection events that setListData fires from playing the click sound;
            // sound is enabled only after the list is filled.
            eventsEnabled = false;
            groupsPath = path;
            items = listGroupItems(path);
            list.setListData( items );
            eventsEnabled = true;
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the list from the given names instead of folders; groupsPath stays "", so the
     * description lookup for a selection uses "/" + name + "/group.txt".
     */
    public PickGroupPanel( Crew crew, String header, String[] instrumentList, String soloInstrumentName ) {
        try {
            initComponents();
            this.crew = crew;
            lblListTitle.setText( header );

            items = new LineItem[instrumentList.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = new LineItem(instrumentList[i]);
            }
            list.setListData( items );

            // Selects the named entry, or the first entry when no name is given; setValue itself
            // also falls back to index 0 when the name is not found.
            if ( soloInstrumentName != null )
                setValue(soloInstrumentName);
            else
                list.setSelectedIndex(0);

        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    //Component initialization
    private void initComponents() throws Exception  {
        border1 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(new Color(3, 3, 3),Color.black),BorderFactory.createEmptyBorder(10,10,10,10));
        border2 = BorderFactory.createEmptyBorder(20,20,20,20);
        border3 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(99, 99, 99),new Color(142, 142, 142)),BorderFactory.createEmptyBorder(10,10,10,10));
        this.setLayout(borderLayout1);
        lblListTitle.setText("Group Heading");
        lblListTitle.setFont(new java.awt.Font("Dialog", 0, 24));
        centerPanel.setLayout(boxLayout21);
        bottomPanel.setLayout(borderLayout3);
        bottomPanel.setBorder(border2);
        bottomPanel.setOpaque(false);
        bottomPanel.setPreferredSize(new Dimension(179, 164));
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                onSelectionChanged(e);
            }
        });
        listScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        listScrollPane.setAutoscrolls(true);
        listScrollPane.setBorder(BorderFactory.createRaisedBevelBorder());
        // Width is fixed at 500 for both minimum and maximum so the vertical box layout cannot
        // stretch the list across the panel, while its height may grow up to 32767.
        listScrollPane.setMaximumSize(new Dimension(500, 32767));
        listScrollPane.setMinimumSize(new Dimension(500, 22));
        listScrollPane.setPreferredSize(new Dimension(25, 25));
        this.setBackground(Constants.DEFAULT_PAGE_BACKGROUND);
        topPanel.setOpaque(false);
        centerPanel.setOpaque(false);
        list.setBackground(Color.lightGray);
        list.setFont(new java.awt.Font("Dialog", 1, 12));
        list.setBorder(BorderFactory.createLoweredBevelBorder());
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onMouseClicked(e);
            }
        });
        list.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                onKeyPressed(e);
            }
        });
        iconPanel.setBackground(Color.gray);
        iconPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        iconPanel.setPreferredSize(new Dimension(100, 100));
        iconPanel.setLayout(borderLayout5);
        // Stays disabled until the first selection enables it in onSelectionChanged.
        btnAccept.setEnabled(false);
        btnAccept.setPreferredSize(new Dimension(100, 100));
        btnAccept.setBorder(BorderFactory.createEtchedBorder());
        btnAccept.setText("Next >");
        btnAccept.setFont(new java.awt.Font("Dialog", 1, 12));
        description.setBackground(Color.darkGray);
        description.setFont(new java.awt.Font("Dialog", Font.PLAIN, 24));
        description.setForeground(Color.green);
        description.setBorder(border1);
        description.setPreferredSize(new Dimension(21, 21));
        description.setEditable(false);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        bottomPanelContent.setLayout(borderLayout4);
        bottomPanelContent.setBorder(border3);
        boxLayout21.setAxis(BoxLayout.Y_AXIS);
        this.add(centerPanel, BorderLayout.CENTER);
            listScrollPane.getViewport().add(list, null);
        this.add(bottomPanel, BorderLayout.SOUTH);
        this.add(topPanel, BorderLayout.NORTH);
        topPanel.add(lblListTitle, null);
        bottomPanel.add(bottomPanelContent, BorderLayout.CENTER);
        // The lower strip holds the logo on the west, the description in the center and the accept
        // button on the east; showLogo hides the west panel when no image is found.
        bottomPanelContent.add(iconPanel, BorderLayout.WEST);
            iconPanel.add(lblImage, BorderLayout.CENTER);
        bottomPanelContent.add(btnAccept, BorderLayout.EAST);
        bottomPanelContent.add(description, BorderLayout.CENTER);
        centerPanel.add(listScrollPane, null);

    }

    /**
     * Returns one item per subdirectory of path, skipping "shared files" and "scripts" in any
     * letter case; plain files are dropped by the isDirectory test. The order is whatever
     * File.list gives, which is unspecified.
     */
    private LineItem[] listGroupItems( String path ) {
        File file = new File(path);
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                if ( name.equalsIgnoreCase("shared files") )
                    return false;
                if ( name.equalsIgnoreCase("scripts") )
                    return false;
                return new File(dir,name).isDirectory();
            }

        };

        // File.list returns null when path is not a directory or cannot be read, hence the null
        // check below.
        String[] list = file.list(filter);

        LineItem[] newList;

        if ( list == null || list.length == 0 ) { // always need at least one item -- use scripts as def
            newList = new LineItem[1];
            newList[0] = new LineItem("scripts");
        }
        else {
            newList = new LineItem[list.length];
            for (int i = 0; i < list.length; i++) {
                newList[i] = new LineItem(list[i]);
            }
        }

        return newList;
    }

    /**
     * Reads groupsPath/groupName/group.txt. Each line starting with '.' adds its remaining text
     * plus a newline to the description, and a line starting with LOGO in any case names the logo
     * file. If the file cannot be opened or read, the description shows the selected entry's label
     * in 24-point type instead.
     */
    private void loadDescription(String groupName) {
        // Cleared first so that a logo named by the previously selected group is not reused when
        // this group's file names none or fails to load.
        logoName = null;
        try {
            String path = groupsPath + '/' + groupName + "/group.txt";
            URL url = new URL( 	"file:" + path );

            InputStream stream = url.openStream();
            BufferedReader reader = new BufferedReader( new InputStreamReader(stream) );
            StringBuffer strBuf = new StringBuffer();
            String str;

            while ( (str = reader.readLine()) != null )  {
                if ( str.startsWith(".") ) {
                    strBuf.append(str.substring(1));
                    strBuf.append('\n');
                }
                if ( str.toUpperCase().startsWith("LOGO") ) {
                    // The logo name is everything after the first '=', trimmed, so "Logo =
                    // band.gif" gives "band.gif". With no '=', indexOf gives -1, pos becomes 0 and
                    // the whole line is kept.
                    int pos = str.indexOf('=') + 1;
                    logoName = str.substring(pos).trim();
                }
            }

            stream.close();
            description.setText(strBuf.toString());
            // Text read from the file is shown at 14 points; the fallback label in the catch block
            // uses 24.
            description.setFont( new java.awt.Font("Dialog", Font.PLAIN, 14));
        }
        catch(Exception e) {
            description.setFont( new java.awt.Font("Dialog", Font.PLAIN, 24));
            description.setText( ((LineItem)list.getSelectedValue()).toString() );
        }
    }

    /**
     * Returns null instead of an icon when the file does not exist, which lets showLogo move on to
     * its next candidate.
     */
    private ImageIcon loadIcon( String path ) {
        ImageIcon icon = null;
        File file = new File(path);
        if ( file.exists() )
            icon = new ImageIcon(path);
        return icon;
    }

    /**
     * Tries image files in order and keeps the first that exists: the name from group.txt, then
     * logo.jpg, then logo.gif in the group folder, and last groupName + ".jpg" under
     * Constants.IMAGES_PATH.
     */
    private void showLogo( String groupName, String logoName ) {
        if ( groupsPath == null )
            return;

        ImageIcon icon = null;
        String path;

        // use explicitly named logo
        if ( icon == null && logoName != null ) {
            path = groupsPath + '/' + groupName + '/' + logoName;
            icon = loadIcon(path);
        }

        // fall back to logo.jpg
        if ( icon == null ) {
            path = groupsPath + '/' + groupName + '/' + "/logo.jpg";
            icon = loadIcon(path);
        }

        // then logo.gif
        if ( icon == null ) {
            path = groupsPath + '/' + groupName + '/' + "/logo.gif";
            icon = loadIcon(path);
        }

        // no files...
        if ( icon == null && groupName != null ) {
            // now we have to look for the image in a known location
            path = Constants.IMAGES_PATH + groupName + ".jpg";
            icon = loadIcon(path);
        }

        // With no image the icon panel is hidden; BorderLayout skips invisible components, so the
        // description takes the space.
        if ( icon != null ) {
            lblImage.setIcon(icon);
            iconPanel.setVisible(true);
        }
        else {
            lblImage.setIcon( null );
            iconPanel.setVisible(false);
        }
    }

    private void onSelectionChanged( ListSelectionEvent e ) {
        // The folder name is the raw line with any '+' prefix, not the displayed label.
        String path = ((LineItem)list.getSelectedValue()).line;
        // Must run before showLogo, because it sets the logoName field that the next line passes
        // on.
        loadDescription(path);
        showLogo(path, logoName);
        btnAccept.setEnabled(true);
        // getValueIsAdjusting is true while the mouse is still dragging, so a drag plays a single
        // sound when it ends; the flag blocks the sound for selections made by code.
        if ( ! e.getValueIsAdjusting() && eventsEnabled )
            crew.playEffect("MOUSE_CLICK");
    }

    private void onKeyPressed( KeyEvent e ) {
        if ( e.getKeyCode() == KeyEvent.VK_ENTER ) {
            btnAccept.doClick();
        }
    }

    private void onMouseClicked( MouseEvent e ) {
        if ( e.getClickCount() == 2 ) {
            btnAccept.doClick();
        }
    }

    /**
     * Only the title colour follows the decorator.
     */
    public void decorate(Decorator decorator) {
        lblListTitle.setForeground( decorator.stageFontColor );
    }

    public void setStartingFocus() {
        list.requestFocus();
    }

    /**
     * Compares the raw line ignoring case; returns null for a null argument or when nothing
     * matches.
     */
    private LineItem findItem( String line ) {
        if ( line != null ) {
            for (int i = 0; i < items.length; i++) {
                if ( items[i].line.equalsIgnoreCase(line) ) {
                    return items[i];
                }
            }
        }
        return null;
    }

    /**
     * Selects and scrolls to the matching entry, or else the first entry, with the click sound
     * held off during the change; the flag is left true afterwards whatever it was before.
     */
    public void setValue( String value ) {
        eventsEnabled = false;
        LineItem item = findItem(value);

        if ( item != null ) {
            list.setSelectedValue( item, true );
        }
        else {
            list.setSelectedIndex(0);
        }

        eventsEnabled = true;
    }

    /**
     * Returns the raw line of the selected entry, not its label; with no selection
     * getSelectedValue is null and reading line throws NullPointerException.
     */
    public String getValue() {
        return ((LineItem)list.getSelectedValue()).line;
    }

    public int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    public void addAcceptButtonListener( ActionListener listener ) {
        btnAccept.addActionListener(listener);
    }

    public void doClickAccept() {
        eventsEnabled = true;
        btnAccept.doClick();
        eventsEnabled = false;
    }

    /**
     * Reads the items array, so it gives the first entry in load order whatever is selected;
     * listGroupItems returns at least one entry.
     */
    public String getFirstLine()
    {
        return items[0].line;
    }

    public int getListSize()
    {
        return items.length;
    }

}
