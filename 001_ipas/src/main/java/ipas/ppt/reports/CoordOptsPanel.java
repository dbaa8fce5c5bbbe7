/*
 * Swing panel for editing the coordinate report's printing options, which are kept in a drill's
 * IniFile under the "Printing" section. setValues copies the stored values (or defaults) into the
 * text fields, radio buttons and check boxes. Save writes the widget state back into the same
 * IniFile, saves it, and then tells resultListener; Cancel only tells resultListener. settings is
 * assigned only in setValues, so setValues must run before the Save button is pressed.
 */
package ipas.ppt.reports;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.crew.Decorator;
import ipas.ppt.Cmd3DDrill;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

import drasanor.toolkit.IniFile;

/*
 *  Allows user to set options relating to coordinate report.
 */
public class CoordOptsPanel extends JPanel
{
	/**
	 * Receives an ActionEvent whose source is this panel, whose id is 0, and whose command is
	 * either "COORD_OPTS_PANEL accepted" or "COORD_OPTS_PANEL cancelled".
	 */
	private ActionListener resultListener;        // callback to tell us when user is done
	/**
	 * The drill's settings, taken from the Cmd3DDrill passed to setValues; it is both read and
	 * written there and in saveSettings.
	 */
	private IniFile settings;

	private BorderLayout mainLayout = new BorderLayout();
	private JbcBevelText titleText = new JbcBevelText();
	private JPanel optionsPanel = new JPanel();
	private VerticalFlowLayout optionsLayout = new VerticalFlowLayout();
	private JPanel resolutionPanel = new JPanel();
	private JLabel resolutionLabel = new JLabel();
	private JRadioButton eighthButton = new JRadioButton();
	private JRadioButton quarterButton = new JRadioButton();
	private JRadioButton halfButton = new JRadioButton();
	private JRadioButton wholeButton = new JRadioButton();
	private JPanel terminologyPanel = new JPanel();
	private JLabel terminologyLabel = new JLabel();
	private JPanel termsPanel = new JPanel();
	private JPanel terminologyFiller = new JPanel();
	private BoxLayout2 terminologyLayout = new BoxLayout2();
	private BoxLayout2 resolutionLayout = new BoxLayout2();
	private BorderLayout termsLayout = new BorderLayout();
	private JPanel topPanel = new JPanel();
	private JPanel bottomPanel = new JPanel();
	private JPanel leftPanel = new JPanel();
	private JPanel rightPanel = new JPanel();
	private JLabel topLabel = new JLabel();
	private JTextField topField = new JTextField();
	private JLabel bottomLabel = new JLabel();
	private JLabel leftLabel = new JLabel();
	private JTextField leftField = new JTextField();
	private JLabel rightLabel = new JLabel();
	private JTextField rightField = new JTextField();
	private Border sideBorder = BorderFactory.createEmptyBorder(0, 20, 0, 20);
	private JTextField bottomField = new JTextField();
	private JPanel savePanel = new JPanel();
	private JbcMetallicPushButton cancelButton = new JbcMetallicPushButton();
	private JbcMetallicPushButton saveButton = new JbcMetallicPushButton();
	private JPanel centerPanel = new JPanel();
	private JPanel buttonRow = new JPanel();
	private VerticalFlowLayout centerLayout = new VerticalFlowLayout();
	private JPanel contentPanel = new JPanel();
	private JCheckBox printSubSetsBox = new JCheckBox();
	/**
	 * Makes the four step-resolution buttons mutually exclusive; no button is selected until
	 * setValues picks one.
	 */
	private ButtonGroup resolutionGroup = new ButtonGroup();
	private JPanel mergePanel = new JPanel();
	private JCheckBox mergeCheckBox = new JCheckBox();
	private JTextArea mergeHelpText = new JTextArea();
	private BorderLayout mergeLayout = new BorderLayout();
	private JPanel printSubSetsPanel = new JPanel();
	private BorderLayout printSubSetsLayout = new BorderLayout();
	private JPanel printSizePanel = new JPanel();
	private JLabel printSizeLabel = new JLabel();
	private JRadioButton indexCardButton = new JRadioButton();
	private JRadioButton halfPageButton = new JRadioButton();
	private JRadioButton fullPageButton = new JRadioButton();
	private BoxLayout2 printSizeLayout = new BoxLayout2();
	/**
	 * Makes the three print-size buttons mutually exclusive in the same way.
	 */
	private ButtonGroup printSizeGroup = new ButtonGroup();

	/**
	 * resultListener is assigned after initComponents, so if building the widgets throws, the
	 * stack trace is printed and the listener stays unassigned.
	 */
	public CoordOptsPanel( ActionListener resultListener )
	{
		try
		{
			initComponents();
			this.resultListener = resultListener;
		}
		catch( Exception exception )
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Builds the widget tree: titleText sits at NORTH, and centerPanel at CENTER stacks the
	 * bevelled optionsPanel above the Cancel/Save row. Font style 0 is Font.PLAIN and 1 is
	 * Font.BOLD, so labels and check boxes are bold and the radio buttons and fields are plain.
	 */
	private void initComponents() throws Exception
	{
		this.setLayout( mainLayout );
		titleText.setFont( new java.awt.Font( "Dialog", 0, 26 ) );
		titleText.setText( "Coordinate Report Options" );
		optionsPanel.setLayout( optionsLayout );
		resolutionLabel.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
		resolutionLabel.setText( "Step Resolution: " );
		eighthButton.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		eighthButton.setOpaque( false );
		eighthButton.setFocusPainted( false );
		eighthButton.setText( "eighth" );
		quarterButton.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		quarterButton.setOpaque( false );
		quarterButton.setFocusPainted( false );
		quarterButton.setText( "quarter" );
		halfButton.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		halfButton.setOpaque( false );
		halfButton.setFocusPainted( false );
		halfButton.setText( "half" );
		wholeButton.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		wholeButton.setOpaque( false );
		wholeButton.setFocusPainted( false );
		wholeButton.setText( "whole" );
		terminologyLabel.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
		terminologyLabel.setText( "Terminology:" + "    " );
		terminologyPanel.setLayout( terminologyLayout );
		resolutionPanel.setLayout( resolutionLayout );
		termsPanel.setLayout( termsLayout );
		topLabel.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		topLabel.setText( "Top:" );
		topField.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		topField.setPreferredSize( new Dimension( 80, 21 ) );
		topField.setText( "" );
		bottomLabel.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		bottomLabel.setText( "Bottom:" );
		leftLabel.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		leftLabel.setText( "Left" );
		leftField.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		leftField.setPreferredSize( new Dimension( 80, 21 ) );
		leftField.setText( "" );
		rightLabel.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		rightLabel.setText( "Right" );
		rightField.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		rightField.setPreferredSize( new Dimension( 80, 21 ) );
		rightField.setText( "" );
		// termsPanel holds the four term fields around a BorderLayout; its width is capped at 250
		// so the BoxLayout2 row does not stretch it.
		termsPanel.setMaximumSize( new Dimension( 250, Integer.MAX_VALUE ) );
		termsPanel.setOpaque( false );
		termsPanel.setPreferredSize( new Dimension( 250, 95 ) );
		optionsPanel.setBackground( Color.lightGray );
		optionsPanel.setBorder( BorderFactory.createRaisedBevelBorder() );
		optionsPanel.setOpaque( true );
		bottomField.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		bottomField.setPreferredSize( new Dimension( 80, 21 ) );
		optionsLayout.setAlignment( 1 );
		optionsLayout.setHgap( 10 );
		optionsLayout.setVgap( 10 );
		cancelButton.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
		cancelButton.setPreferredSize( new Dimension( 120, 28 ) );
		cancelButton.setText( "Cancel" );
		cancelButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				onCancel( e );
			}
		} );
		saveButton.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
		saveButton.setText( "Save" );
		saveButton.setPreferredSize( new Dimension( 120, 28 ) );
		saveButton.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				onSave( e );
			}
		} );
		// Most containers here are made transparent so the parent's background shows through;
		// optionsPanel, set opaque with a light gray fill above, provides the visible box.
		this.setOpaque( false );
		savePanel.setOpaque( false );
		resolutionPanel.setOpaque( false );
		terminologyPanel.setOpaque( false );
		terminologyFiller.setOpaque( false );
		topPanel.setOpaque( false );
		bottomPanel.setOpaque( false );
		leftPanel.setOpaque( false );
		rightPanel.setOpaque( false );
		centerPanel.setOpaque( false );
		centerPanel.setLayout( centerLayout );
		centerLayout.setAlignment( 1 );
		buttonRow.setOpaque( false );
		contentPanel.setOpaque( false );
		printSubSetsBox.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
		printSubSetsBox.setOpaque( false );
		printSubSetsBox.setFocusPainted( false );
		printSubSetsBox.setText( "Print Sub-sets." );
		mergeCheckBox.setFont( new java.awt.Font( "Dialog", 1, 11 ) );
		mergeCheckBox.setOpaque( false );
		mergeCheckBox.setToolTipText( "" );
		mergeCheckBox.setFocusPainted( false );
		mergeHelpText.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
		mergeHelpText.setOpaque( false );
		mergeHelpText.setEditable( false );
		mergeHelpText.setMargin( new Insets( 0, 2, 0, 0 ) );
		mergeHelpText.setText( "Combine the coordinates of all drills in this production into one list." );
		mergeHelpText.setLineWrap( true );
		mergeHelpText.setWrapStyleWord( true );
		mergePanel.setLayout( mergeLayout );
		mergePanel.setOpaque( false );
		printSubSetsPanel.setLayout( printSubSetsLayout );
		printSubSetsPanel.setOpaque( false );
		printSizeLabel.setFont( new java.awt.Font( "Dialog", 1, 12 ) );
		printSizeLabel.setText( "Print size: " );
		indexCardButton.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		indexCardButton.setOpaque( false );
		indexCardButton.setFocusPainted( false );
		indexCardButton.setText( "1/4 page (index card size)" );
		halfPageButton.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		halfPageButton.setOpaque( false );
		halfPageButton.setFocusPainted( false );
		halfPageButton.setText( "1/2 page" );
		fullPageButton.setFont( new java.awt.Font( "Dialog", 0, 12 ) );
		fullPageButton.setOpaque( false );
		fullPageButton.setFocusPainted( false );
		fullPageButton.setText( "full page" );
		printSizePanel.setLayout( printSizeLayout );
		printSizePanel.setOpaque( false );
		// Children appear in the order they are added, so the resolution row reads whole, half,
		// quarter, eighth, and the size row reads full page, 1/2 page, 1/4 page.
		terminologyPanel.add( terminologyLabel, null );
		terminologyPanel.add( termsPanel, null );
		resolutionPanel.add( resolutionLabel, null );
		resolutionPanel.add( wholeButton, null );
		resolutionPanel.add( halfButton, null );
		resolutionPanel.add( quarterButton, null );
		resolutionPanel.add( eighthButton, null );
		printSizePanel.add( printSizeLabel, null );
		printSizePanel.add( fullPageButton, null );
		printSizePanel.add( halfPageButton, null );
		printSizePanel.add( indexCardButton, null );
		// The options box stacks vertically: merge, print sub-sets, print size, resolution,
		// terminology.
		optionsPanel.add( mergePanel, null );
		optionsPanel.add( printSubSetsPanel, null );
		optionsPanel.add( printSizePanel, null );
		optionsPanel.add( resolutionPanel, null );
		optionsPanel.add( terminologyPanel, null );
		bottomPanel.add( bottomLabel, null );
		bottomPanel.add( bottomField, null );
		// The four term fields are placed by compass side (top NORTH, left WEST, bottom SOUTH,
		// right EAST), leaving CENTER empty.
		termsPanel.add( topPanel, BorderLayout.NORTH );
		termsPanel.add( leftPanel, BorderLayout.WEST );
		leftPanel.add( leftLabel, null );
		leftPanel.add( leftField, null );
		termsPanel.add( bottomPanel, BorderLayout.SOUTH );
		topPanel.add( topLabel, null );
		topPanel.add( topField, null );
		termsPanel.add( rightPanel, BorderLayout.EAST );
		rightPanel.add( rightLabel, null );
		rightPanel.add( rightField, null );
		// The filler is added after termsPanel, so it follows it in the terminology row.
		terminologyPanel.add( terminologyFiller, null );
		buttonRow.add( cancelButton, null );
		buttonRow.add( savePanel, null );
		savePanel.add( saveButton, null );
		contentPanel.add( optionsPanel, null );
		centerPanel.add( contentPanel, null );
		centerPanel.add( buttonRow, null );
		this.add( centerPanel, BorderLayout.CENTER );
		this.add( titleText, BorderLayout.NORTH );
		resolutionGroup.add( wholeButton );
		resolutionGroup.add( halfButton );
		resolutionGroup.add( quarterButton );
		resolutionGroup.add( eighthButton );
		mergePanel.add( mergeHelpText, BorderLayout.CENTER );
		mergePanel.add( mergeCheckBox, BorderLayout.WEST );
		printSubSetsPanel.add( printSubSetsBox, BorderLayout.CENTER );
		printSizeGroup.add( fullPageButton );
		printSizeGroup.add( halfPageButton );
		printSizeGroup.add( indexCardButton );
	}

	/**
	 * Writes every option into the "Printing" section and then saves the file. The term fields are
	 * stored verbatim, even if empty. If no button in a radio group is selected, that group's key
	 * is not written and keeps its old value. An IOException from save() is only printed.
	 */
	private void saveSettings()
	{
		settings.setLine( "Printing", "LeftTerm", leftField.getText() );
		settings.setLine( "Printing", "RightTerm", rightField.getText() );
		settings.setLine( "Printing", "TopTerm", topField.getText() );
		settings.setLine( "Printing", "BottomTerm", bottomField.getText() );

		// Only one of these four tests can be true because of resolutionGroup; the stored word
		// matches the one setValues compares against.
		if( wholeButton.isSelected() )
			settings.setLine( "Printing", "CoordResolution", "whole" );
		if( halfButton.isSelected() )
			settings.setLine( "Printing", "CoordResolution", "half" );
		if( quarterButton.isSelected() )
			settings.setLine( "Printing", "CoordResolution", "quarter" );
		if( eighthButton.isSelected() )
			settings.setLine( "Printing", "CoordResolution", "eighth" );

		// The stored flag is the inverse of the box: a checked "Print Sub-sets." box stores
		// OmitSubSets = false.
		settings.setBoolLine( "Printing", "OmitSubSets", !printSubSetsBox.isSelected() );

		settings.setBoolLine( "Printing", "MergeCoords", mergeCheckBox.isSelected() );

		// Print size is stored as coordinate sets per page: full page is 1, 1/2 page is 2, and the
		// index-card size is 4.
		if( fullPageButton.isSelected() )
			settings.setIntLine( "Printing", "StudentCoordSetsPerPage", 1 );
		if( halfPageButton.isSelected() )
			settings.setIntLine( "Printing", "StudentCoordSetsPerPage", 2 );
		if( indexCardButton.isSelected() )
			settings.setIntLine( "Printing", "StudentCoordSetsPerPage", 4 );

		try
		{
			settings.save();
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
		}
	}

	/**
	 * The settings are written before the listener is called, so the listener sees the saved
	 * values. It is still told "accepted" even when the save printed an IOException.
	 */
	private void onSave( ActionEvent e )
	{
		saveSettings();
		resultListener.actionPerformed( new ActionEvent( this, 0, "COORD_OPTS_PANEL accepted" ) );
	}

	/**
	 * Leaves settings and the file untouched. The edited widgets keep their state until the next
	 * setValues overwrites them.
	 */
	private void onCancel( ActionEvent e )
	{
		resultListener.actionPerformed( new ActionEvent( this, 0, "COORD_OPTS_PANEL cancelled" ) );
	}

	/**
	 * Only the title's text color follows the decorator's stageFontColor; the rest of the panel
	 * keeps the colors set in initComponents.
	 */
	public void decorate( Decorator decorator )
	{
		titleText.setForeground( decorator.stageFontColor );
	}

	/**
	 * Loads the drill's settings into the widgets and keeps a reference for saveSettings. When a
	 * key is missing, these defaults apply: the terms Left, Right, Visitor, Home; resolution
	 * quarter; 4 sets per page (the index card); OmitSubSets true; and MergeCoords true.
	 */
	public void setValues( Cmd3DDrill drillInfo )
	{
		settings = drillInfo.getDrillSettings();

		String resStr;
		int coords;

		leftField.setText( settings.getLine( "Printing", "LeftTerm", "Left" ) );
		rightField.setText( settings.getLine( "Printing", "RightTerm", "Right" ) );
		topField.setText( settings.getLine( "Printing", "TopTerm", "Visitor" ) );
		bottomField.setText( settings.getLine( "Printing", "BottomTerm", "Home" ) );

		// The match ignores case, so a stored "Half" selects halfButton; a stored word can match
		// only one of the four.
		resStr = settings.getLine( "Printing", "CoordResolution", "quarter" );
		wholeButton.setSelected( resStr.equalsIgnoreCase( "whole" ) );
		halfButton.setSelected( resStr.equalsIgnoreCase( "half" ) );
		quarterButton.setSelected( resStr.equalsIgnoreCase( "quarter" ) );
		eighthButton.setSelected( resStr.equalsIgnoreCase( "eighth" ) );

		// The stored count is capped at 4, so a stored 8 becomes 4 and selects the index card. A
		// stored 3 or 0 matches none of the three tests.
		coords = Math.min(settings.getIntLine("Printing","StudentCoordSetsPerPage",4),4);
		fullPageButton.setSelected(coords == 1);
		halfPageButton.setSelected(coords == 2);
		indexCardButton.setSelected(coords == 4);

		// This is inverted again: with the default OmitSubSets = true, the "Print Sub-sets." box
		// starts unchecked.
		printSubSetsBox.setSelected( !settings.getBoolLine( "Printing", "OmitSubSets", true ) );

		// The stored merge value is loaded even when the box is then disabled, and saveSettings
		// writes it back unchanged.
		mergeCheckBox.setSelected( settings.getBoolLine( "Printing", "MergeCoords", true ) );
		// Merging is offered only for a drill that belongs to a production; the help text is
		// greyed together with the box.
		mergeCheckBox.setEnabled( drillInfo.isInAProduction() );
		mergeHelpText.setEnabled( mergeCheckBox.isEnabled() );
	}
}
