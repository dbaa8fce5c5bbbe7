/*
 * Edits the thumbnail-report print options kept in the "Printing" section of an IniFile. setValues
 * must be called first: it stores the IniFile and copies its values into the check boxes, the
 * previous/next radio pair and the 4–12 thumbnails-per-page spinner. Save writes every control
 * back, saves the file, then tells the listener with the command "THUMB_PRINT_OPTS succeeded".
 * Cancel only sends "THUMB_PRINT_OPTS cancelled" and leaves the file untouched. The listener given
 * to the constructor receives both outcomes.
 */
package ipas.ppt.reports;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcLongSpinButton;
import jbc.beans.JbcMetallicPushButton;

import drasanor.toolkit.IniFile;

/**
 * Thumb Print Options panel.
 *
 * <p>Program components:
 * <ul>
 * <li>Performers black: yes/no</li>
 * <li>Include labels: yes/no</li>
 * <li>Performer viewpoint: yes/no</li>
 * <li>Include text: yes/no</li>
 * <li>Include overlay set: previous/next</li>
 * <li>Thumbnails per page</li>
 * </ul></p>
 *
 */
public class ThumbOptsPanel extends JPanel {
	/**
	 * Null until setValues runs; loadSettings and saveSettings both read and write through it.
	 */
	private IniFile settings;
	/**
	 * Receives exactly one event per button press, with this panel as its source.
	 */
	private ActionListener listener;
	private JPanel optionsPanel = new JPanel();
	private JCheckBox printBlackBox = new JCheckBox();
	private JCheckBox labelsBox = new JCheckBox();
	private JCheckBox textBox = new JCheckBox();
	private JRadioButton usePreviousButton = new JRadioButton();
	private JRadioButton useNextButton = new JRadioButton();
	private JCheckBox viewpointBox = new JCheckBox();
	private JCheckBox overlayBox = new JCheckBox();
	private JPanel secondaryPanel = new JPanel();
	private JPanel thumbsPerPagePanel = new JPanel();
	private VerticalFlowLayout optionsLayout = new VerticalFlowLayout();
	private BoxLayout2 secondaryLayout = new BoxLayout2();
	private JLabel thumbsLabel = new JLabel();
	private BoxLayout2 thumbsLayout = new BoxLayout2();
	private JPanel centerPanel = new JPanel();
	private JPanel headerPanel = new JPanel();
	private JbcBevelText titleText = new JbcBevelText();
	private JPanel checkPanel = new JPanel();
	private VerticalFlowLayout centerLayout = new VerticalFlowLayout();
	private JPanel spacerPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private JbcMetallicPushButton cancelButton = new JbcMetallicPushButton();
	private JbcMetallicPushButton saveButton = new JbcMetallicPushButton();
	private BorderLayout mainLayout = new BorderLayout();
	/**
	 * Groups the two radio buttons so only one overlay set, previous or next, can be selected.
	 */
	private ButtonGroup secondaryGroup = new ButtonGroup();
	private JbcLongSpinButton thumbsSpinner = new JbcLongSpinButton();

	/**
	 * Constructor.
	 *
	 * <p>This method also initializes the controls through
	 * the {@link #jbInit()} method.</p>
	 *
	 * @param resultListener listener to receive the result.
	 */
	public ThumbOptsPanel(ActionListener resultListener) {

		// The listener is assigned after jbInit in the same try block, so it stays null if the
		// layout throws.
		try {

			jbInit();
			listener = resultListener;

		} catch (Exception ex) {
	
			ex.printStackTrace();
		}
	}

	/**
	 * Manual control initialization.
	 * @exception Exception
	 */
	private void jbInit() throws Exception
	{
		this.setOpaque(false);
		this.setSize(new Dimension(630, 533));
		this.setLayout(mainLayout);
		optionsPanel.setLayout(optionsLayout);
		// These defaults only hold until setValues loads the stored values over them.
		printBlackBox.setSelected(true);
		printBlackBox.setText("Print all performers black.");
		printBlackBox.setFocusPainted(false);
		printBlackBox.setFont(new java.awt.Font("Dialog", 1, 12));
		labelsBox.setSelected(true);
		labelsBox.setText("Print each performers label.");
		labelsBox.setFocusPainted(false);
		labelsBox.setFont(new java.awt.Font("Dialog", 1, 12));
		textBox.setSelected(true);
		textBox.setText("Print text.");
		textBox.setFocusPainted(false);
		textBox.setFont(new java.awt.Font("Dialog", 1, 12));
		usePreviousButton.setText("Use Previous");
		usePreviousButton.setFocusPainted(false);
		usePreviousButton.setFont(new java.awt.Font("Dialog", 1, 12));
		useNextButton.setText("Use Next");
		useNextButton.setFocusPainted(false);
		useNextButton.setFont(new java.awt.Font("Dialog", 1, 12));
		optionsPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		optionsPanel.setMaximumSize(new Dimension(798, 120));
		viewpointBox.setFont(new java.awt.Font("Dialog", 1, 12));
		viewpointBox.setFocusPainted(false);
		viewpointBox.setText("Performer viewpoint (reverse view).");
		overlayBox.setFont(new java.awt.Font("Dialog", 1, 12));
		overlayBox.setFocusPainted(false);
		overlayBox.setText("Include Overlay Set: ");
		secondaryPanel.setLayout(secondaryLayout);
		thumbsLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		thumbsLabel.setText("Thumbnails Per Page:  ");
		thumbsPerPagePanel.setLayout(thumbsLayout);
		titleText.setFont(new java.awt.Font("Dialog", 0, 26));
		titleText.setText("Thumbnail Report Options");
		centerPanel.setLayout(centerLayout);
		centerLayout.setAlignment(1);
		headerPanel.setOpaque(false);
		centerPanel.setOpaque(false);
		checkPanel.setOpaque(false);
		cancelButton.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
		cancelButton.setText("Cancel");
		cancelButton.setPreferredSize(new Dimension(120, 28));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onCancel(e);
				}
			});
		saveButton.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
		saveButton.setText("Save");
		saveButton.setPreferredSize(new Dimension(120, 28));
		saveButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onSave(e);
				}
			});
		buttonPanel.setOpaque(false);
		// Limits thumbnails per page to between 4 and 12, starting at 4.
		thumbsSpinner.setMaximum(12);
		thumbsSpinner.setMaximumSize(new Dimension(40, 32767));
		thumbsSpinner.setMinimum(4);
		thumbsSpinner.setPreferredSize(new Dimension(40, 20));
		thumbsSpinner.setValue(4);
		optionsPanel.add(printBlackBox);
		optionsPanel.add(labelsBox);
		optionsPanel.add(viewpointBox);
		optionsPanel.add(textBox);
		optionsPanel.add(secondaryPanel);
		thumbsPerPagePanel.add(thumbsLabel);
		thumbsPerPagePanel.add(thumbsSpinner);
		thumbsPerPagePanel.add(spacerPanel);
		centerPanel.add(checkPanel);
		checkPanel.add(optionsPanel);
		centerPanel.add(buttonPanel);
		buttonPanel.add(cancelButton);
		buttonPanel.add(saveButton);
		secondaryPanel.add(overlayBox);
		secondaryPanel.add(usePreviousButton);
		secondaryPanel.add(useNextButton);
		optionsPanel.add(thumbsPerPagePanel);
		headerPanel.add(titleText);
		this.add(centerPanel, BorderLayout.CENTER);
		this.add(headerPanel, BorderLayout.NORTH);
		// Grouping is done last, after both buttons are placed in secondaryPanel.
		secondaryGroup.add(usePreviousButton);
		secondaryGroup.add(useNextButton);
	}

	/**
	 * Load INI settings into the panel controls.
	 */
	private void loadSettings()
	{
		// Stored defaults differ from the jbInit ones: SymbolsBlack defaults to false here
		// although the box starts checked.
		printBlackBox.setSelected(settings.
					  getBoolLine("Printing",
						      "SymbolsBlack",
						      false));
		labelsBox.setSelected(settings.
				      getBoolLine("Printing",
						  "Labels", true));
		textBox.setSelected(settings.getBoolLine("Printing",
							 "Text", true));
		// The box is checked for any stored value other than exactly "director". The match is
		// case-sensitive, so "performer" and "Director" both check it.
		viewpointBox.
			setSelected(!settings.getLine("Printing", "Viewpoint",
						      "director").
				    equals("director"));

		// Secondary is matched ignoring case. The default "next" selects Use Next.
		String rslt = settings.getLine("Printing",
					       "Secondary", "next");
		useNextButton.setSelected(rslt.equalsIgnoreCase("next"));
		usePreviousButton.setSelected(rslt.equalsIgnoreCase("previous"));
		overlayBox.setSelected(settings.
				       getBoolLine("Printing", "Overlay",
						   false));
		// Falls back to 4 when ThumbsPerPage is absent, matching the spinner minimum.
		thumbsSpinner.setValue(settings.getIntLine("Printing", "ThumbsPerPage",
							   4));
	}

	/**
	 * Save INI settings from the panel controls.
	 */
	private void saveSettings()
	{

		// Writes every key on each save, even when nothing changed.
		settings.setBoolLine("Printing", "Overlay",
				     overlayBox.isSelected());

		// Any state other than Use Next selected is stored as "previous".
		if(useNextButton.isSelected())
			settings.setLine("Printing", "Secondary", "next");
		else
			settings.setLine("Printing", "Secondary", "previous");

		settings.setBoolLine("Printing", "SymbolsBlack",
				     printBlackBox.isSelected());
		settings.setBoolLine("Printing", "Labels",
				     labelsBox.isSelected());
		settings.setBoolLine("Printing", "Text", textBox.isSelected());
		settings.setIntLine("Printing", "ThumbsPerPage", (int) thumbsSpinner.getValue());

		// Stores the viewpoint as a word rather than a boolean, matching the "director" test in
		// loadSettings.
		if(viewpointBox.isSelected())
			settings.setLine("Printing", "Viewpoint", "performer");
		else
			settings.setLine("Printing", "Viewpoint", "director");

		// An IOException is printed and not rethrown, so onSave still goes on to send its
		// succeeded event.
		try {

			settings.save();

		} catch (IOException ex) {
	
			ex.printStackTrace();
		}
	}


	private void onCancel(ActionEvent e)
	{
		listener.actionPerformed(new ActionEvent(this, 0,
							 "THUMB_PRINT_OPTS cancelled"));
	}

	/**
	 * Settings are written and saved before the listener is told, so the listener can read the
	 * updated file.
	 */
	private void onSave(ActionEvent e)
	{
		saveSettings();

		listener.actionPerformed(new ActionEvent(this, 0,
							 "THUMB_PRINT_OPTS succeeded"));
	}

	/**
	 * Stores the file by reference, so later saves change this same IniFile object.
	 */
	public void setValues(IniFile settings)
	{
		this.settings = settings;

		loadSettings();
	}

	public void decorate(Decorator decorator)
	{
		titleText.setForeground(decorator.stageFontColor);
	}
}
