/*
 * Shows a list of script files, each labelled with a title read from the file, and shows the
 * selected script's description beside a "Next >" button. setScriptList builds one ListItem per
 * file name, reading each file three times for its ID, title and description, and passes the same
 * Vector to the JList so list indices map onto items. Selections made through setScriptList,
 * setValue or setSelectedScript go by file name or script ID and fall back to the first entry.
 * Enter or a double click fires the button, whose listeners are added through
 * addAcceptButtonListener, and the result is read back as a file name or an ID.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.BoxLayout2;

import ipas.Constants;
import ipas.commands.CmdParameters;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcEllipticPushButton;

import drasanor.iPasToolkit.interactive.LessonListItem;

public class PickScriptPanel extends JPanel    {
    /**
     * Holds the entries behind the list; an index from list.getSelectedIndex is passed straight to
     * the get helpers below.
     */
    private Vector items = new Vector();
    private boolean eventsEnabled = false;
    private Crew crew;
    Border border1;
    /**
     * Data read once from one script file; toString gives the title that the list displays.
     */
    private class ListItem {
        String fileName;
        long scriptID;
        String scriptTitle;
        String description;

        /**
         * path and fileName are joined with no separator, so path must end with one: "scripts/"
         * and "intro.txt" give "scripts/intro.txt". The file is opened three times, once for each
         * reader.
         */
        public ListItem( String path, String fileName ) {
            this.fileName = fileName;
            scriptID = readScriptId(path + fileName);
            scriptTitle = readTitle(path + fileName);
            description = readDescription(path + fileName);
        }

        public String toString() {
            return scriptTitle;
        }

    }

    BorderLayout borderLayout1 = new BorderLayout();
    JPanel centerPanel = new JPanel();
    JPanel bottomPanel = new JPanel();
    JPanel topPanel = new JPanel();
    JbcBevelText lblListTitle = new JbcBevelText();
    BorderLayout borderLayout3 = new BorderLayout();
    JScrollPane listScrollPane = new JScrollPane();
    JList list = new JList();
    Border border3;
    JPanel bottomPanelContent = new JPanel();
    JbcEllipticPushButton btnAccept = new JbcEllipticPushButton();
    JTextArea description = new JTextArea();
    Border border4;
    BorderLayout borderLayout4 = new BorderLayout();
    BoxLayout2 boxLayout21 = new BoxLayout2();

    //Default constructor
    public PickScriptPanel() {
        try {
            initComponents();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls this() first so the components exist before the heading text is set on them.
     */
    public PickScriptPanel ( Crew crew, CmdScript script ) {
        this();
        this.crew = crew;
        String str =  script.getScriptHeading();
        lblListTitle.setText( str );
    }

    //Component initialization
    private void initComponents() throws Exception {
        border1 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(new Color(3, 3, 3),Color.black),BorderFactory.createEmptyBorder(5,5,5,5));
        border3 = BorderFactory.createEmptyBorder(20,20,20,20);
        border4 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,Color.white,new Color(99, 99, 99),new Color(142, 142, 142)),BorderFactory.createEmptyBorder(10,10,10,10));
        this.setLayout(borderLayout1);
        lblListTitle.setText("Script Heading");
        lblListTitle.setFont(new java.awt.Font("Dialog", 0, 24));
        centerPanel.setLayout(boxLayout21);
        bottomPanel.setLayout(borderLayout3);
        bottomPanel.setBorder(border3);
        bottomPanel.setOpaque(false);
        bottomPanel.setPreferredSize(new Dimension(179, 170));
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                onSelectionChanged(e);
            }
        });
        listScrollPane.getViewport().setBackground(Color.lightGray);
        listScrollPane.setBorder(BorderFactory.createRaisedBevelBorder());
        listScrollPane.setMaximumSize(new Dimension(500, 32767));
        listScrollPane.setMinimumSize(new Dimension(500, 22));
        listScrollPane.setOpaque(false);
        listScrollPane.setPreferredSize(new Dimension(25, 25));
        list.setBackground(Color.lightGray);
        list.setFont(new java.awt.Font("Dialog", 1, 12));
        list.setBorder(BorderFactory.createLoweredBevelBorder());
        // The list is not opaque, so the light grey viewport background set above shows behind its
        // cells.
        list.setOpaque(false);
        list.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                onKeyPressed(e);
            }
        });
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onMouseClicked(e);
            }
        });
        topPanel.setOpaque(false);
        centerPanel.setBackground(Color.gray);
        centerPanel.setOpaque(false);
        this.setBackground(Constants.DEFAULT_PAGE_BACKGROUND);
        // Stays disabled until a selection enables it in onSelectionChanged.
        btnAccept.setEnabled(false);
        btnAccept.setPreferredSize(new Dimension(110, 110));
        btnAccept.setBorder(BorderFactory.createEtchedBorder());
        btnAccept.setText("Next >");
        btnAccept.setFont(new java.awt.Font("Dialog", 1, 12));
        description.setBackground(Color.darkGray);
        description.setFont(new java.awt.Font("Dialog", Font.PLAIN, 14));
        description.setForeground(Color.green);
        description.setBorder(border1);
        description.setPreferredSize(new Dimension(21, 21));
        description.setEditable(false);
        description.setLineWrap(true);
        description.setWrapStyleWord(true);
        bottomPanelContent.setLayout(borderLayout4);
        bottomPanelContent.setBorder(border4);
        bottomPanelContent.setPreferredSize(new Dimension(155, 130));
        boxLayout21.setAxis(BoxLayout.Y_AXIS);
        this.add(centerPanel, BorderLayout.CENTER);
            listScrollPane.getViewport().add(list, null);
        this.add(bottomPanel, BorderLayout.SOUTH);
        this.add(topPanel, BorderLayout.NORTH);
        topPanel.add(lblListTitle, null);
        bottomPanel.add(bottomPanelContent, BorderLayout.NORTH);
        bottomPanelContent.add(btnAccept, BorderLayout.EAST);
        bottomPanelContent.add(description, BorderLayout.CENTER);
        centerPanel.add(listScrollPane, null);

    }

    private String getTitle( int index ) {
        return ((ListItem)items.elementAt(index)).scriptTitle;
    }

    private String getFileName( int index ) {
        return ((ListItem)items.elementAt(index)).fileName;
    }

    private long getScriptID( int index ) {
        return ((ListItem)items.elementAt(index)).scriptID;
    }

    private String getDescription( int index ) {
        return ((ListItem)items.elementAt(index)).description;
    }

    /**
     * Returns the value of the first line whose command matches CmdScript.ID, or null when no line
     * matches or the file cannot be read; a failure on one file does not stop the other files from
     * loading.
     */
    private String readTitle(String fullFileName ) {
        try {
            URL url = new URL( 	"file:" + fullFileName );
            InputStream stream = url.openStream();
            BufferedReader reader = new BufferedReader( new InputStreamReader(stream) );
            String str;
            CmdParameters p;

            while ( (str = reader.readLine()) != null )  {
                p = new CmdParameters(null, str);
                if ( p.isCommand(CmdScript.ID) ) {
                    stream.close();
                    return p.getValue();
                }
            }

            stream.close();
        }
        catch(Exception e) {
            ;; // it happens... keep loading the rest...
        }
        return null;
    }

    /**
     * Collects the values of the first run of consecutive CONT lines, one per line of text, and
     * returns them as soon as a different line follows that run. For the lines A, CONT x, CONT y,
     * B it returns "x\ny\n". Lines before the run are skipped, and a read failure gives null.
     */
    private String readDescription(String fullFileName ) {
        try {
            URL url = new URL( 	"file:" + fullFileName );
            InputStream stream = url.openStream();
            BufferedReader reader = new BufferedReader( new InputStreamReader(stream) );
            StringBuffer strBuf = new StringBuffer();
            String str;
            CmdParameters p;

            while ( (str = reader.readLine()) != null )  {
                p = new CmdParameters(null, str);
                if ( p.isCommand("CONT") ) {
                    strBuf.append(p.getValue());
                    strBuf.append('\n');
                }
                else if ( strBuf.length() > 0 ) {
                    stream.close();
                    return strBuf.toString();
                }
            }

            stream.close();
        }
        catch(Exception e) {
            ;; // ignore
        }
        return null;
    }

    /**
     * Reads only the first line, whose ID parameter is turned into a number by
     * LessonListItem.idStringToLong. An empty file or any exception gives -1, the same value
     * getSelectedScriptID returns when nothing is selected.
     */
    private long readScriptId(String fullFileName ) {
        try {
            URL url = new URL( 	"file:" + fullFileName );
            InputStream stream = url.openStream();
            BufferedReader reader = new BufferedReader( new InputStreamReader(stream) );
            String str;
            CmdParameters p;

            if ( (str = reader.readLine()) != null )  {
                p = new CmdParameters(null, str);
                String idStr = p.getParamStr("ID", null);
                stream.close();
                return LessonListItem.idStringToLong(idStr);
            }
            else
                stream.close();
        }
        catch(Exception e) {
            ; // ignore
        }
        return -1;
    }

    private void onSelectionChanged( ListSelectionEvent e ) {
        // Without this check, getDescription(-1) would throw from Vector.elementAt.
        if ( list.getSelectedIndex() == -1 ) // selection cleared
            return;
        // A null description, as readDescription can return, empties the text area.
        description.setText( getDescription(list.getSelectedIndex()) );
        btnAccept.setEnabled(true);
        if ( ! e.getValueIsAdjusting() && ! eventsEnabled )
            crew.playEffect("MOUSE_CLICK");
    }

    private void onKeyPressed( KeyEvent e ) {
        if ( e.getKeyCode() == KeyEvent.VK_ENTER ) {
            btnAccept.doClick();
        }
    }

    /**
     * Reaching a click count of 2 means the first click has already selected the entry, so the
     * button acts on the item under the mouse.
     */
    private void onMouseClicked( MouseEvent e ) {
        if ( e.getClickCount() == 2 ) {
            btnAccept.doClick();
        }
    }

    /**
     * Compares file names ignoring case, then selects and scrolls to the first match. A null name
     * or no match selects the first entry instead, and an empty list leaves the selection
     * unchanged.
     */
    private void selectByFileName( String fileName ) {
        ListItem item;
        if ( items.size() == 0 ) // no items to select
            return;
        if ( fileName != null ) {
            for (int i = 0; i < items.size(); i++) {
                if ( getFileName(i).equalsIgnoreCase(fileName) ) {
                    item = (ListItem)items.elementAt(i);
                    list.setSelectedValue( item, true );
                    return;
                }
            }
        }
        // didn't find the item...
        //  or there was no item to find...
        // set selection to first item instead
        item = (ListItem)items.elementAt(0);
        list.setSelectedValue( item, true );
    }

    public void addAcceptButtonListener( ActionListener listener ) {
        btnAccept.addActionListener(listener);
    }

    /**
     * Appends to items without clearing it, so a second call adds entries again. The first item
     * is selected, if there is one.
     */
    public void setScriptList( String path, String[] fileList ) {
        for (int i = 0; i < fileList.length; i++) {
            items.addElement( new ListItem(path, fileList[i]) );
        }
        eventsEnabled = true;
        list.setListData( items );
        selectByFileName(null);
        eventsEnabled = false;
    }

    public void setStartingFocus() {
        list.requestFocus();
    }

    public void setValue( String fileName ) {
        eventsEnabled = true;
        selectByFileName( fileName );
        eventsEnabled = false;
    }

    /**
     * Runs the same search as selectByFileName but by script ID, and selects the first entry when
     * no script has that ID.
     */
    public void setSelectedScript( long scriptID ) {
        ListItem item;
        if ( items.size() == 0 ) // no items to select
            return;
        eventsEnabled = true;
        for (int i = 0; i < items.size(); i++) {
            if ( getScriptID(i) == scriptID ) {
                item = (ListItem)items.elementAt(i);
                list.setSelectedValue( item, true );
                eventsEnabled = false;
                return;
            }
        }

        // didn't find the item...
        list.setSelectedValue((ListItem)items.elementAt(0), true);
        eventsEnabled = false;
    }

    /**
     * A selected index of -1 means nothing is selected, and it is returned here as null.
     */
    public String getSelectedFileName() {
        int index = list.getSelectedIndex();
        return index == -1 ? null : getFileName(index);
    }

    /**
     * Gives -1 when nothing is selected, which is also the ID readScriptId stores for a file whose
     * ID could not be read.
     */
    public long getSelectedScriptID() {
        int index = list.getSelectedIndex();
        return index == -1 ? -1 : getScriptID(index);
    }

    public void doClickAccept() {
        eventsEnabled = true;
        btnAccept.doClick();
        eventsEnabled = false;
    }

    /**
     * Only the heading colour follows the decorator.
     */
    public void decorate(Decorator decorator) {
        lblListTitle.setForeground( decorator.stageFontColor );
    }

}
