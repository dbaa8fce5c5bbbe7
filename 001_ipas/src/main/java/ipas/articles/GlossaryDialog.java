/*
 * Shows a modal, searchable glossary. The four-argument constructor reads a glossary text file
 * line by line into a GlossaryTableModel, which sorts the entries by keyword and backs a
 * three-column JTable. Typing in the keyword field selects the first keyword that begins with the
 * typed text, ignoring case, and scrolls to it. Each settled selection change fills the definition
 * area and, when the entry names a figure, shows that figure's icon and name beside it. The
 * model's image folder must be set before the file is loaded, because each entry builds its icons
 * from that folder as it is added.
 */
package ipas.articles;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

import drasanor.toolkit.Utils;

/* A window for looking up terms contained in glossary files.
   The entries are sorted by keyword. */

public class GlossaryDialog extends JDialog{

    private JPanel contentPanel = new JPanel();
    private BorderLayout contentLayout = new BorderLayout();
    private JPanel northPanel = new JPanel();
    private JPanel searchPanel = new JPanel();
    private JPanel southPanel = new JPanel();
    private JbcBevelText titleText = new JbcBevelText();
    private JbcMetallicPushButton returnButton = new JbcMetallicPushButton();

    private JPanel keywordPanel = new JPanel();
    private BorderLayout searchLayout = new BorderLayout();
    private JbcBevelText keywordLabel = new JbcBevelText();
    private JTextField keywordField = new JTextField();
    private JPanel listPanel = new JPanel();
    private javax.swing.border.Border listPanelBorder;
    /**
     * Fetched from the table once the glossary is loaded; the key handler fetches it itself while
     * it is still null, as it is with the two shorter constructors.
     */
    private ListSelectionModel selectionModel;
    /**
     * Registered only by the four-argument constructor, so only that form of the dialog reacts to
     * row selection.
     */
    private ListSelectionListener selectionListener = new ListSelectionListener(){
        public void valueChanged(ListSelectionEvent e) {
            onSelectionChanged(e);
        } };

    private javax.swing.border.Border searchPanelBorder;

	private JTextArea definitionArea = new JTextArea();
    private BorderLayout definitionLayout = new BorderLayout();
    private JPanel definitionPanel = new JPanel();
    private GlossaryTableModel tableModel = new GlossaryTableModel();
	private BorderLayout listLayout = new BorderLayout();
	private JTable glossaryTable = new JTable(tableModel);          // the table for the definitions
    private JScrollPane tableScrollPane = new JScrollPane(glossaryTable);
    private javax.swing.border.Border etchedBorder;
    /**
     * Holds the selected entry's figure; it stays hidden until a selected entry has one.
     */
    private JPanel figurePanel = new JPanel();
    private JLabel figureIconLabel = new JLabel();
    private JLabel figureNameLabel = new JLabel();
    private VerticalFlowLayout figureLayout = new VerticalFlowLayout();
    private javax.swing.border.Border figurePanelBorder;
    private javax.swing.border.Border definitionPanelBorder;

    /**
     * Builds and packs the widgets and centres the dialog on frame; any failure is only printed,
     * which can leave a partly built dialog.
     */
    public GlossaryDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
	    	initComponents();
	    	pack();
	    	Utils.centerDialog(frame,this);
		} catch(Exception ex) {
	    	ex.printStackTrace();
		}
    }

    public GlossaryDialog() { this(null, "", false); }

    /**
     * Modal glossary for the file at glossaryPath + glossaryFile; the path is a plain string
     * prefix, so it needs its own trailing separator for the file and the entry images to be
     * found.
     */
    public GlossaryDialog(Frame frame, Decorator decorator,
						  String glossaryPath, String glossaryFile) {
		this(frame, "", true);
		decorate(decorator);
		try {
	    	// Must come before loading, because each GlossaryItem resolves its image and figure
	    	// names against this path when it is constructed.
	    	tableModel.setupGlossaryPath(glossaryPath);
	    	loadGlossary(glossaryPath + glossaryFile);
	    	tableModel.setupColumns(glossaryTable);
	    	selectionModel = glossaryTable.getSelectionModel();
	    	selectionModel.addListSelectionListener(selectionListener);
	    	// Start with no figure shown; onSelectionChanged reveals the panel only for entries
	    	// that carry one.
	    	figurePanel.setVisible(false);
		} catch(Exception ex) {
	    	ex.printStackTrace();
		}
    }

    /** Apply the given stage decorator to this dialog. */
    public void decorate(Decorator decorator) {
		contentPanel.setBackground(decorator.colorScheme.brighter());
		titleText.setFont(decorator.coverFont);
		titleText.setForeground(decorator.coverFontColor);

		decorator.setupStageFont(keywordLabel,14);

		// A 3D cover font gives the title a one-pixel bevel depth; otherwise the title is drawn
		// flat.
		if (decorator.coverFont3D) {
	    	titleText.setDepthX(1);
	    	titleText.setDepthY(1);
		}
		else {
	    	titleText.setDepthX(0);
	    	titleText.setDepthY(0);
		}
    }

    /**
     * Layout: title on top; in the centre the keyword bar above the table, with the definition
     * panel (text, plus figure on its east side) under the table; the Return button at the bottom.
     */
    private void initComponents() throws Exception {
        searchPanelBorder = BorderFactory.createEmptyBorder(0,20,0,20);
        definitionPanelBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,
                Color.white, new Color( 99, 99, 99),new Color( 142, 142, 142)),
                BorderFactory.createEmptyBorder(10,10,10,10));
        listPanelBorder = BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.white,
                Color.white, new Color( 99, 99, 99),new Color( 142, 142, 142));
        etchedBorder = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,Color.green), BorderFactory.createEmptyBorder(0,5,0,5));
        figurePanelBorder = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.green, 2), BorderFactory.createEmptyBorder(0,5,0,5));
        contentPanel.setLayout(contentLayout);
		returnButton.setPreferredSize(new Dimension(75,30));
        returnButton.setText("Return");
        returnButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnExit_actionPerformed(e);
            } });
        searchPanel.setLayout(searchLayout);
        keywordField.setPreferredSize(new Dimension(125,21));
        keywordField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent e){
                tbKeyword_keyTyped(e);
            } });
        listPanel.setLayout(listLayout);
        titleText.setText("title");
        titleText.setFont(new Font("Dialog", 0, 18));
        keywordLabel.setRaisedBevel(false);
        keywordLabel.setText("Keyword Search:");
        keywordLabel.setFont(new Font("Dialog", 0, 14));
        searchPanel.setBorder(searchPanelBorder);
        searchPanel.setOpaque(false);
        keywordPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        listPanel.setBorder(listPanelBorder);
		northPanel.setOpaque(false);
        southPanel.setOpaque(false);
        definitionArea.setFont(new Font("Dialog", 1, 12));
        definitionArea.setForeground(Color.green);
        definitionArea.setOpaque(false);
        definitionArea.setEditable(false);
        definitionArea.setLineWrap(true);
        definitionArea.setWrapStyleWord(true);
        definitionPanel.setLayout(definitionLayout);
        definitionPanel.setBackground(Color.darkGray);
        definitionPanel.setBorder(definitionPanelBorder);
        definitionPanel.setPreferredSize(new Dimension(81,100));
		glossaryTable.setBackground(new Color(235,235,235));
		glossaryTable.setIntercellSpacing(new Dimension(0,1));
		glossaryTable.setRowHeight(20);
		glossaryTable.setShowVerticalLines(false);
		glossaryTable.setShowHorizontalLines(false);
        tableScrollPane.getViewport().setBackground(Color.white);
        tableScrollPane.setAutoscrolls(true);
        tableScrollPane.setOpaque(false);
        figureIconLabel.setForeground(Color.green);
        figureIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        figureNameLabel.setForeground(Color.green);
        figureNameLabel.setText("Fig.1");
        figurePanel.setLayout(figureLayout);
        figurePanel.setBorder(figurePanelBorder);
        figurePanel.setOpaque(false);
        figureLayout.setAlignment(FlowLayout.CENTER);
		contentPanel.setPreferredSize(new Dimension(497,500));
		getContentPane().add(contentPanel);
		contentPanel.add(northPanel, BorderLayout.NORTH);
		northPanel.add(titleText, null);
		contentPanel.add(searchPanel, BorderLayout.CENTER);
		searchPanel.add(keywordPanel, BorderLayout.NORTH);
		keywordPanel.add(keywordLabel, null);
		keywordPanel.add(keywordField, null);
		searchPanel.add(listPanel, BorderLayout.CENTER);
		contentPanel.add(southPanel, BorderLayout.SOUTH);
		southPanel.add(returnButton, null);
		listPanel.add(definitionPanel, BorderLayout.SOUTH);
		definitionPanel.add(definitionArea, BorderLayout.CENTER);
		definitionPanel.add(figurePanel, BorderLayout.EAST);
        figurePanel.add(figureIconLabel, null);
        figurePanel.add(figureNameLabel, null);
		listPanel.add(tableScrollPane, BorderLayout.CENTER);
	}

    /** Load the given file into the table. */
    private void loadGlossary(String glossaryFilePath)
    throws Exception {
		URL url;
		InputStream stream;
		BufferedReader reader;
		String str;
		int tilde, rightBrace, leftBrace, leftBracket, rightBracket,colon,end;
		String keyword,define,pages,imageName,figureName;

		// The path becomes a file: URL, so only local files are read, and the reader decodes them
		// with the platform's default charset.
		url = new URL("file:" + glossaryFilePath);
		stream = url.openStream();
		reader = new BufferedReader(new InputStreamReader(stream));

		// Line format, as parsed below: keyword, optional {image}, colon, definition, optional
		// [figure], optional ~pages. For example 'Anode{anode.gif}: The positive
		// electrode[fig2.gif]~14' gives keyword 'Anode', image 'anode.gif', definition ' The
		// positive electrode', figure 'fig2.gif' and pages '14'.
		while ((str = reader.readLine()) != null) {
	    	tilde		 = str.indexOf('~');
	    	rightBrace  = str.indexOf('{');
	    	leftBrace	 = str.indexOf('}');
	    	leftBracket = str.indexOf('[');
	    	rightBracket = str.indexOf(']');
	    	colon		 = str.indexOf(':');
	    	end = str.length();
	    	// Without a tilde the marker is placed on the last character index, so pages comes out
	    	// empty.
	    	if (tilde == -1)
				tilde = end - 1;

	    	// Recognize header tags in the glossary file

	    	if (str.startsWith("@1:")) {
				// Header lines: '@1:' sets the heading inside the dialog and '@2:' the window
				// title. They are checked before the colon rule and never become rows.
				titleText.setText(str.substring(3));
				continue;
	    	}
	    	if (str.startsWith("@2:")) {
				setTitle(str.substring(3));
				continue;
	    	}

	    	// Every glossary entry needs a colon after its keyword

	    	if (colon == -1) {
				// Any line without a colon, a blank line included, aborts the whole load. Rows
				// added so far stay unsorted, and the constructor only prints the exception,
				// skipping column setup and listener registration.
				stream.close();
				throw new Exception("Glossary line error: "+str);
	    	}

	    	// If it exists, save the image name from the area between the braces

	    	if (rightBrace != -1  &&  leftBrace != -1) {
				// Braces only move the keyword's end: with them the keyword stops at '{',
				// otherwise at the colon.
				keyword = str.substring(0,rightBrace);
				imageName = str.substring(rightBrace+1,leftBrace);
	    	}
	    	else {
				keyword = str.substring(0,colon);
				imageName = "";
	    	}

	    	// If it exists, save the figure name from the area between the brackets

	    	if (leftBracket != -1  &&  rightBracket != -1) {
				// With brackets the definition stops at '[', otherwise at the tilde; in both cases
				// pages is everything after the tilde.
				define = str.substring(colon+1,leftBracket);
				figureName = str.substring(leftBracket+1,rightBracket);
				pages = str.substring(tilde+1);
	    	}
	    	else {
				define = str.substring(colon+1,tilde);
				figureName = "";
				pages = str.substring(tilde+1);
	    	}
	    	pages = str.substring(tilde+1);
	    	tableModel.addRow(keyword,define,pages,imageName,figureName);
		}
		stream.close();
	    // Uses String.compareTo, so the order is case-sensitive (capitals before lower case),
	    // while findStartingWith compares ignoring case and returns the first match in this order.
	    tableModel.sortGlossary();
	}

    /** Locate and highlight the first definition the user has entered the
    beginning of. */
    void tbKeyword_keyTyped(KeyEvent e) {
        if (selectionModel == null)
            selectionModel = glossaryTable.getSelectionModel();
        String keyword = keywordField.getText();
        // The handler works out the field's text as it will be after this keystroke: backspace
        // drops the last character, and any other key is appended.
        if (e.getKeyChar() == '\b') {
			if (keyword.length() > 0)
	    		keyword = keyword.substring(0,keyword.length()-1);
			// An emptied keyword matches every entry, so when the table has rows the first one is
			// reselected.
			selectionModel.clearSelection();
        }
        else
			keyword += e.getKeyChar();
        int index = tableModel.findStartingWith(keyword);
        if (index != -1)
        {
            selectionModel.clearSelection();
            selectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            selectionModel.setSelectionInterval(index,index);
            int row;
            // Scrolls a few rows past the match so it appears with rows below it. Index 3 scrolls
            // to row 3, index 20 in a 100-row table scrolls to row 25, and near the end the target
            // is capped at the row count.
            if (index < 6)
				row = index;          // make sure the results are visible
            else
				row = Math.min(index+5, tableModel.getRowCount());

            Rectangle r = glossaryTable.getCellRect( row, 0, false );
            glossaryTable.scrollRectToVisible(r);
        } //  if (index...
    }

    // put the selected word's definition in the text area
    private void onSelectionChanged(ListSelectionEvent e) {
		// Waits for the selection to settle, so a drag updates the definition once rather than at
		// every row passed.
		if (e.getValueIsAdjusting()) return;    // prevents multiple events
		ImageIcon figure;

		// With nothing selected the row is -1, which the model turns into an empty definition and
		// no figure, so the figure panel is hidden.
		int index = glossaryTable.getSelectedRow();
		definitionArea.setText(tableModel.getDefinition(index));
		if ((figure = tableModel.getFigure(index)) != null) {
	    	// The model stores the figure name without its last four characters, so 'fig2.gif' is
	    	// shown as 'fig2'.
	    	figureNameLabel.setText(tableModel.getFigureName(index));
	    	figureIconLabel.setIcon(figure);
	    	figurePanel.setVisible(true);
		}
		else
	    	figurePanel.setVisible(false);
    }

    /**
     * Only hides the dialog; it is not disposed, so it can be shown again.
     */
    void btnExit_actionPerformed(ActionEvent e) {
    	setVisible(false);
    }

}  // class GlossaryDialog
