/*
 * Builds and drives a Swing form for emailing the current performance: recipient, a read-only
 * sender taken from the soloist profile, subject, note, and options to attach the recording and
 * graph, with a small player to preview the recording. The constructor lays out the components,
 * pulls the crew, performers and main frame from the Performance, subscribes to the shared wave
 * player, fills the fields from the profile and stored settings, and sends the user to edit the
 * profile if no sender address exists. Send turns the form into a Mail through asMail and saves
 * the addresses only when the mailer reports success. The playlist base path read in loadFields
 * feeds the evaluation, graph and recording file names, so it must be loaded before sending or
 * playing.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.Performance;
import ipas.articles.Evaluation;
import ipas.articles.Mail;
import ipas.crew.Crew;
import ipas.crew.Decorator;
import ipas.crew.Mailer;
import ipas.performers.PerformerProfile;
import ipas.performers.Performers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcEllipticPushButton;

import drasanor.iPasToolkit.WaveFilePlayer;
import drasanor.iPasToolkit.WavePlayerEvent;
import drasanor.iPasToolkit.WavePlayerListener;

//------------------------------------------------------------------------------
//	class EMailPanel
//------------------------------------------------------------------------------
@SuppressWarnings("serial")
public class EMailPanel extends
		JPanel
{
	//--------------------------------------------------------------------------
	//	variables
	//--------------------------------------------------------------------------
	private Crew			crew;
	/**
	 * Main window, used as the parent of the dialogs this panel opens.
	 */
	private Frame			frame;
	private Performers		performers;
	/**
	 * Base path of the selected playlist entry; "dat", "png" and "wav" are appended with no
	 * separator, so the names only work if the recalled value already ends where an extension
	 * starts.
	 */
	private String			playlistFile;
	/**
	 * Records every listener passed to addButtonListener.
	 */
	private Vector			listeners	= new Vector();
	/**
	 * Source of the crew, performers and frame; it is also passed on when the soloist profile is
	 * edited.
	 */
	private Performance		performance;

	//--------------------------------------------------------------------------
	//	components
	//--------------------------------------------------------------------------
	private JPanel				northPanel		= new JPanel();
	private BorderLayout			mainLayout		= new BorderLayout();
	private JbcBevelText			titleText		= new JbcBevelText();
	private JPanel				southPanel		= new JPanel();
	private JPanel				centerPanel		= new JPanel();
	private JPanel				buttonPanel		= new JPanel();
	private BorderLayout			southLayout		= new BorderLayout();
	private JbcEllipticPushButton	sendButton		= new JbcEllipticPushButton();
	private JbcEllipticPushButton	cancelButton	= new JbcEllipticPushButton();
	private JPanel				toPanel			= new JPanel();
	private VerticalFlowLayout	centerLayout		= new VerticalFlowLayout();
	private JLabel				toLabel			= new JLabel();
	private JTextField			toField			= new JTextField();
	private BorderLayout			toLayout			= new BorderLayout();
	private JPanel				subjectPanel		= new JPanel();
	private JLabel				subjectLabel		= new JLabel();
	private JTextField			subjectField		= new JTextField();
	private BorderLayout			subjectLayout		= new BorderLayout();
	private JPanel				notePanel		= new JPanel();
	private JLabel				noteLabel		= new JLabel();
	private JTextArea			noteArea			= new JTextArea();
	private BorderLayout			noteLayout		= new BorderLayout();
	private JPanel				optionsPanel		= new JPanel();
	private JLabel				optionsLabel		= new JLabel();
	private BorderLayout			optionsLayout		= new BorderLayout();
	private JPanel				checkboxPanel	= new JPanel();
	private JCheckBox				gradeCheck		= new JCheckBox();
	private JCheckBox				recordingCheck	= new JCheckBox();
	private JCheckBox				graphCheck		= new JCheckBox();
	private VerticalFlowLayout	checkboxLayout	= new VerticalFlowLayout();
	private JPanel				playerPanel		= new JPanel();
	/**
	 * Right-side padding of the center column, built in initComponents.
	 */
	private Border				emptyBorder;
	private BorderLayout			fromLayout		= new BorderLayout();
	private JTextField			fromField		= new JTextField();
	private JLabel				fromLabel		= new JLabel();
	private JPanel				fromPanel		= new JPanel();
	private JButton				changeFromButton = new JButton();
	/**
	 * Etched outline with inner padding around the note area.
	 */
	private Border				noteBorder;
	private JPanel	playButtonPanel	= new JPanel();
	private JbcEllipticPushButton	stopButton		= new JbcEllipticPushButton();
	private JbcEllipticPushButton	playButton		= new JbcEllipticPushButton();
	private VerticalFlowLayout	playLayout		= new VerticalFlowLayout();
	private JPanel				volumePanel		= new JPanel();
	private BorderLayout			playerLayout		= new BorderLayout();
	private JSlider				volumeSlider		= new JSlider();

	//==========================================================================
	//	EMailPanel()
	//==========================================================================
	public EMailPanel(Performance performance)
	{
		// Any exception from these steps is only printed, so a failure leaves a partly set up
		// panel instead of failing construction.
		try
		{
			//	init components
			initComponents();

			//	Set up known panels, objects
			this.performance = performance;
			// The crew must be set before the player hookup, loadFields and checkSendButton below,
			// because each of them reads it; initComponents runs earlier because it does not use
			// it.
			this.crew = performance.getCrew();
			this.performers = performance.getPerformers();
			this.frame = performance.getMainFrame();

			//	hide player panel until user checks recording option
			playerPanel.setVisible(false);

			//	subscribe to the player object for changes in playback state
			registerPlayerListener();

			//	load panel fields from the soloist profile and saved settings
			loadFields();

			//	if the user has not yet configured an e-mail address...
			if (fromField.getText().length() == 0)
			{
				//	let user know that a sender e-mail is required
				JOptionPane.showMessageDialog(this.frame, "Your email address is required.  Click OK to continue.", "iPAS Mailer", JOptionPane.ERROR_MESSAGE);

				//	chain to the "Change From" screen to get email address info
				changeFromButton.doClick();
			}

			//	do we enable/disable Send button?
			checkSendButton();

			// Decoration runs last, after the title component exists and the crew is known.
			this.decorate(crew.getDecorator());
		}
		catch(Exception e)
		{
			// Errors are printed and swallowed; callers get a panel even when setup stopped
			// midway.
			e.printStackTrace();
		}
	}

	//==========================================================================
	//	initComponents()
	//==========================================================================
	private void initComponents() throws Exception
	{
		//	define misc borders
		emptyBorder	= BorderFactory.createEmptyBorder(0,0,0,20);

		// Etched border with a white highlight and a mid-grey (178,178,178) shadow, padded 4
		// pixels inside to form the note border.
		Border etched = BorderFactory.createEtchedBorder(Color.white, new Color(178, 178, 178));
		noteBorder = BorderFactory.createCompoundBorder(etched, BorderFactory.createEmptyBorder(4,4,4,4));

		//	main panel objects
		this.setLayout(mainLayout);
		// Send and Cancel sit on the right of the south strip, inside buttonPanel.
		southPanel.setLayout(southLayout);
		sendButton.setBorderPainted(false);
		sendButton.setPreferredSize(new Dimension(100, 50));
		sendButton.setText("Send");
		// The internal send handler is added here; addButtonListener adds outside listeners to the
		// same button, so one Send click reaches both.
		sendButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnSend_actionPerformed(e);
			}
		});
		cancelButton.setBorderPainted(false);
		cancelButton.setPreferredSize(new Dimension(100, 50));
		// Cancel gets no internal handler; only listeners passed to addButtonListener react to it.
		cancelButton.setText("Cancel");
		titleText.setText("eMail a Performance");
		centerPanel.setLayout(centerLayout);

		//	to row
		toLabel.setPreferredSize(new Dimension(80, 17));
		toLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		toLabel.setText("To:  ");
		toPanel.setLayout(toLayout);

		//	subject row
		subjectLabel.setPreferredSize(new Dimension(80, 17));
		subjectLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		subjectLabel.setText("Subject:  ");
		subjectPanel.setLayout(subjectLayout);

		//	note row
		noteLabel.setPreferredSize(new Dimension(80, 17));
		noteLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		noteLabel.setText("Note:  ");
		noteLabel.setVerticalAlignment(SwingConstants.TOP);
		noteArea.setBorder(noteBorder);
		// Fixed preferred height of 60 pixels keeps the note area from growing the column; the
		// width is left to the BorderLayout center.
		noteArea.setPreferredSize(new Dimension(59, 60));
		noteArea.setToolTipText("");
		notePanel.setLayout(noteLayout);

		//	options row
		optionsLabel.setPreferredSize(new Dimension(80, 17));
		optionsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		optionsLabel.setText("Options:  ");
		optionsPanel.setLayout(optionsLayout);

		//	checkbox row panel
		checkboxPanel.setBackground(Color.white);
		checkboxPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		checkboxPanel.setLayout(checkboxLayout);

		//	checkbox row objects
		gradeCheck.setEnabled(false);
		gradeCheck.setOpaque(false);
		gradeCheck.setFocusPainted(false);
		gradeCheck.setSelected(true);
		gradeCheck.setText("Include My Grade (always included)");

		recordingCheck.setOpaque(false);
		recordingCheck.setFocusPainted(false);
		recordingCheck.setText("Include My Recording");
		// Toggling the recording option shows or hides the player, which starts hidden in the
		// constructor.
		recordingCheck.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cbRecording_actionPerformed(e);
			}
		});

		graphCheck.setOpaque(false);
		graphCheck.setFocusPainted(false);
		graphCheck.setText("Include My Graph");
		playerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		playerPanel.setMinimumSize(new Dimension(75, 50));
		playerPanel.setPreferredSize(new Dimension(120, 10));
		playerPanel.setLayout(playerLayout);
		centerLayout.setAlignment(1);
		centerPanel.setBorder(emptyBorder);
		centerPanel.setOpaque(false);
		this.setOpaque(false);
		northPanel.setOpaque(false);
		southPanel.setOpaque(false);
		buttonPanel.setOpaque(false);
		toPanel.setOpaque(false);
		subjectPanel.setOpaque(false);
		notePanel.setOpaque(false);
		optionsPanel.setOpaque(false);
		fromLabel.setPreferredSize(new Dimension(80, 17));
		fromLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		fromLabel.setText("From: ");
		fromPanel.setLayout(fromLayout);
		fromPanel.setOpaque(false);
		// The sender cannot be typed here; it changes only through the change button, which edits
		// the soloist profile.
		fromField.setEditable(false);
		changeFromButton.setFont(new Font("Dialog", 1, 9));
		changeFromButton.setFocusPainted(false);
		changeFromButton.setText("change");
		changeFromButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnChangeFrom_actionPerformed(e);
			}
		});
		toField.setEditable(true);
		// Each typed key in the recipient field re-runs checkSendButton so Send follows whether a
		// recipient is present.
		toField.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent e)
			{
				tbTo_keyTyped(e);
			}
		});
		// Stop starts disabled; onPlayerStateChanged switches Play and Stop as the shared player
		// changes state.
		stopButton.setEnabled(false);
		stopButton.setBorderPainted(false);
		stopButton.setText("Stop");
		stopButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnStop_actionPerformed(e);
			}
		});
		playButton.setBorderPainted(false);
		playButton.setText("Play");
		playButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				btnPlay_actionPerformed(e);
			}
		});
		playButtonPanel.setLayout(playLayout);
		playLayout.setAlignment(1);
		playLayout.setVgap(0);
		// The slider's value is handed straight to the player as its volume; its range is the
		// JSlider default.
		volumeSlider.setOrientation(JSlider.VERTICAL);
		volumeSlider.setPreferredSize(new Dimension(24, 80));
		volumeSlider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				sliderVolume_stateChanged(e);
			}
		});

		//	containment tree
		this.add(northPanel, BorderLayout.NORTH);
		northPanel.add(titleText, null);
		this.add(southPanel, BorderLayout.SOUTH);
		southPanel.add(buttonPanel, BorderLayout.EAST);
		buttonPanel.add(cancelButton, null);
		buttonPanel.add(sendButton, null);
		this.add(centerPanel, BorderLayout.CENTER);
		fromPanel.add(fromLabel, BorderLayout.WEST);
		fromPanel.add(fromField, BorderLayout.CENTER);
		fromPanel.add(changeFromButton, BorderLayout.EAST);
		centerPanel.add(toPanel, null);
		toPanel.add(toLabel, BorderLayout.WEST);
		toPanel.add(toField, BorderLayout.CENTER);
		centerPanel.add(fromPanel, null);
		centerPanel.add(subjectPanel, null);
		subjectPanel.add(subjectLabel, BorderLayout.WEST);
		subjectPanel.add(subjectField, BorderLayout.CENTER);
		centerPanel.add(notePanel, null);
		notePanel.add(noteLabel, BorderLayout.WEST);
		notePanel.add(noteArea, BorderLayout.CENTER);
		centerPanel.add(optionsPanel, null);
		optionsPanel.add(optionsLabel, BorderLayout.WEST);
		optionsPanel.add(checkboxPanel, BorderLayout.CENTER);
		checkboxPanel.add(gradeCheck, null);
		checkboxPanel.add(recordingCheck, null);
		checkboxPanel.add(graphCheck, null);
		// The player sits to the right of the checkboxes, with the volume slider at its far right
		// and Play/Stop stacked beside it.
		optionsPanel.add(playerPanel, BorderLayout.EAST);
		playerPanel.add(volumePanel, BorderLayout.EAST);
		volumePanel.add(volumeSlider, null);
		playerPanel.add(playButtonPanel, BorderLayout.CENTER);
		playButtonPanel.add(playButton, null);
		playButtonPanel.add(stopButton, null);
	}

	//--------------------------------------------------------------------------
	//	registerPlayerListener()
	//
	//	This quick hookup is needed to keep the GUI in sync with the player.
	//--------------------------------------------------------------------------
	private void registerPlayerListener()
	{
		// The player belongs to the crew, not to this panel, so events from playback started
		// elsewhere also reach this listener.
		WavePlayerListener playerListener = new WavePlayerListener()
		{
			public void stateChanged(WavePlayerEvent e) { onPlayerStateChanged(e); }
		};

		crew.getWaveFilePlayer().addListener(playerListener);
	}

	//--------------------------------------------------------------------------
	//	decorate()
	//--------------------------------------------------------------------------
	public void decorate(Decorator decorator)
	{
		// Only the title takes the stage font, at size 28.
		decorator.setupStageFont(titleText, 28);
	}

	//--------------------------------------------------------------------------
	//	checkSendButton()
	//--------------------------------------------------------------------------
	public void checkSendButton()
	{
		//	send button is only enabled if email is configured, a message isn't in progress, and recipient field has data
		boolean enable = !crew.getMailer().isMailerBusy()  &&  fromField.getText().length() > 0  &&  toField.getText().length() > 0;

		// Registration is a fourth requirement; even with sender, recipient and an idle mailer, an
		// unregistered clerk keeps Send disabled.
		if (!crew.getClerk().isRegistered())
			enable = false;

		// Example: sender filled, recipient empty, mailer idle, registered gives false, so Send
		// stays off until a recipient is typed.
		sendButton.setEnabled(enable);
	}

	//--------------------------------------------------------------------------
	//	onPlayerStateChanged()
	//
	//	This is subscribed to the player's stateChange event so that it can
	//	enable / disable player buttons when state changes.
	//--------------------------------------------------------------------------
	private void onPlayerStateChanged(WavePlayerEvent e)
	{
		// Only STOPPED and PLAYING change the buttons; any other state leaves them as they were.
		if (e.getState() == WaveFilePlayer.STOPPED)		{ playButton.setEnabled(true);	stopButton.setEnabled(false); }
		if (e.getState() == WaveFilePlayer.PLAYING)		{ playButton.setEnabled(false);	stopButton.setEnabled(true); }
	}

	//==========================================================================
	//	setTitle()
	//==========================================================================
	public void setTitle(String title)
	{
		// Replaces the default "eMail a Performance" heading.
		titleText.setText(title);
	}

	//==========================================================================
	//	addButtonListener()
	//==========================================================================
	public void addButtonListener(ActionListener listener)
	{
		// One listener is attached to both Send and Cancel, so it has to tell them apart by the
		// event it receives.
		sendButton.addActionListener(listener);
		cancelButton.addActionListener(listener);

		listeners.addElement(listener);
	}

	//==========================================================================
	//	cbRecording_actionPerformed()
	//==========================================================================
	void cbRecording_actionPerformed(ActionEvent e)
	{
		// The player is shown exactly while the recording option is selected.
		playerPanel.setVisible(recordingCheck.isSelected());
	}

	//--------------------------------------------------------------------------
	//	buildNoteText()
	//--------------------------------------------------------------------------
	private String buildNoteText()
	{
		// Body order: the user's note, then, when the grade option is set, an optional separator,
		// the evaluation block and a fixed footer.
		StringBuffer strBuf = new StringBuffer();

		strBuf.append(noteArea.getText());

		if (gradeCheck.isSelected())
		{
			// The leading separator appears only when the note has text; with an empty note the
			// body starts directly with the evaluation.
			if (strBuf.length() > 0)
			{
				strBuf.append(Constants.LINEFEED);
				strBuf.append("--------------------------------------------------------");
				strBuf.append(Constants.LINEFEED);
			}

			// The evaluation text ends with a line feed, so the separator after it starts on its
			// own line.
			strBuf.append(buildEvaluationText());

			strBuf.append("--------------------------------------------------------");
			strBuf.append(Constants.LINEFEED);
			strBuf.append("This performance recorded and assessed by Acmeware iPAS.");
			strBuf.append(Constants.LINEFEED);
			// The footer's last line gets no trailing line feed.
			strBuf.append("Go to " + Constants.IPAS_WEB_SITE + " for information.");
		}

		return strBuf.toString();
	}

	//--------------------------------------------------------------------------
	//	buildEvaluationText()
	//--------------------------------------------------------------------------
	private String buildEvaluationText()
	{
		try
		{
			// Reads the evaluation saved beside the recording ("dat" appended to the playlist base
			// path).
			Evaluation	evaluation		= Evaluation.loadEvaluation(playlistFile + "dat");
			String[]	accuracyReport	= evaluation.getAccuracyReport();
			StringBuffer strBuf			= new StringBuffer();

			strBuf.append("Performer: " + evaluation.performer.getName());
			strBuf.append(Constants.LINEFEED);
			strBuf.append("Instrument: " + evaluation.performer.getInstrumentName());
			strBuf.append(Constants.LINEFEED);
			strBuf.append("Performance: " + evaluation.scriptTitle);
			strBuf.append(Constants.LINEFEED);
			// Tempo is shown as a rounded percentage: a tempoFactor of 0.875 gives 87.5, which
			// Math.round makes 88, so the line reads "Tempo: 88%".
			strBuf.append("Grade: " + evaluation.grade + "    Tempo: " + Math.round(evaluation.tempoFactor * 100.0F) + "%");
			strBuf.append(Constants.LINEFEED);

			// All accuracy entries go on one line, each followed by four spaces, and a single line
			// feed closes the block.
			for (int i=0; i<accuracyReport.length; i++)
			{
				strBuf.append(accuracyReport[i] + "    ");
			}

			strBuf.append(Constants.LINEFEED);
			return strBuf.toString();
		}
		catch(Exception ex)
		{
			// Any failure while loading or formatting yields this one line instead, so the mail
			// can still be sent.
			return "Grade information not available.";
		}
	}

	//==========================================================================
	//	loadFields()
	//==========================================================================
	private void loadFields()
	{
		// The sender comes from the soloist profile, not from the stored "FromAddress" setting
		// that saveFields writes.
		fromField.setText(performers.getSoloist().getEMail());
		// The recipient list is read from the clerk's "ToAddresses" setting, with an empty default
		// when none is stored.
		toField.setText(crew.getClerk().getEMailField("ToAddresses", ""));
		// playlistFile and the subject both come from values the secretary recalls for the current
		// playlist selection.
		playlistFile = crew.getSecretary().recall("Playlist Selection File");
		subjectField.setText(crew.getSecretary().recall("Playlist Selection Title"));
	}

	//==========================================================================
	//	saveFields()
	//==========================================================================
	private void saveFields()
	{
		// Persists sender and recipients; "ToAddresses" is the same key loadFields reads, so the
		// last successful recipients come back next time.
		crew.getClerk().setEMailField("FromAddress", fromField.getText());
		crew.getClerk().setEMailField("ToAddresses", toField.getText());
	}

	//==========================================================================
	//	asMail()
	//==========================================================================
	public Mail asMail()
	{
		// The reply-to address is set to the sender, so replies go to the soloist.
		Mail mail = new Mail(Mail.STANDARD_EMAIL);
		mail.setSendTo(toField.getText());
		mail.setFrom(fromField.getText());
		mail.setSubject(subjectField.getText());
		mail.setMessage(buildNoteText());
		mail.setReplyTo(fromField.getText());

		// The graph ("png") and recording ("wav") attachments use the playlist base path; the
		// grade needs no attachment because it travels in the body.
		if (graphCheck.isSelected())
			mail.addAttachment(playlistFile + "png");

		if (recordingCheck.isSelected())
			mail.addAttachment(playlistFile + "wav");

		return mail;
	}

	//==========================================================================
	//	btnSend_actionPerformed()
	//==========================================================================
	void btnSend_actionPerformed(ActionEvent e)
	{
		// The addresses are saved only when send returns true, so a failed send leaves the stored
		// recipients unchanged.
		if (crew.getMailer().send(this.asMail(), null, Mailer.VERBOSE_FEEDBACK))
		{
			saveFields();
		}
	}

	//==========================================================================
	//	btnChangeFrom_actionPerformed()
	//==========================================================================
	void btnChangeFrom_actionPerformed(ActionEvent e)
	{
		//	name the soloist
		PerformerProfile soloist = performers.getSoloist();

		//	is user authorized to edit settings?
		if ( !soloist.askForPerformerPassword(frame, crew))
			return;

		// The profile editor is the only path to a new sender address; the constructor reaches it
		// through doClick when the sender is empty.
		performers.editPerformer(frame, performance, soloist);

		//	show the updated sender address and recheck the Send button
		fromField.setText(performers.getSoloist().getEMail());
		// If the user leaves the email blank or the password check above fails, the sender stays
		// empty and Send stays disabled.
		checkSendButton();
	}

	//==========================================================================
	//	btnPlay_actionPerformed()
	//==========================================================================
	void btnPlay_actionPerformed(ActionEvent e)
	{
		// Plays the recording that would be attached, using the same base path as asMail.
		String fileName = playlistFile + "wav";
		WaveFilePlayer player = crew.getWaveFilePlayer();

		try
		{
			player.setFileName(fileName);
			player.start();
			// Applies the slider's current volume right after starting; the null event is fine
			// because the handler ignores its argument.
			sliderVolume_stateChanged(null);
		}
		catch(Exception ex)
		{
			// Load or start failures go to the crew's error dispatcher with the exception text,
			// not to the caller.
			crew.dispatchError("Problem playing recording.\n" + ex.getMessage());
		}
	}

	//==========================================================================
	//	btnStop_actionPerformed()
	//==========================================================================
	void btnStop_actionPerformed(ActionEvent e)
	{
		// Stopping the shared player sends a STOPPED event, which re-enables Play through
		// onPlayerStateChanged.
		crew.getWaveFilePlayer().stop();
	}

	//==========================================================================
	//	stop()
	//==========================================================================
	public void stop()
	{
		// Lets code outside the panel halt preview playback on the shared player.
		crew.getWaveFilePlayer().stop();
	}

	//--------------------------------------------------------------------------
	//	sliderVolume_stateChanged()
	//--------------------------------------------------------------------------
	void sliderVolume_stateChanged(ChangeEvent e)
	{
		// Passes the slider value directly as the volume, both on each slider change and when
		// playback starts.
		crew.getWaveFilePlayer().setVolume( volumeSlider.getValue());
	}

	//==========================================================================
	//	tbTo_keyTyped()
	//==========================================================================
	void tbTo_keyTyped(KeyEvent e)
	{
		// Recomputes the Send state from the current field contents.
		checkSendButton();
	}
}
