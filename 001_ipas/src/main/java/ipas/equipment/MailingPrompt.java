package ipas.equipment;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.articles.Mail;
import ipas.crew.Crew;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import jbc.beans.JbcProgressBar;

import drasanor.toolkit.Utils;

/**
 * The iPAS email transfer dialog box.
 */
public class MailingPrompt
  extends JDialog {

  // Members
  //---------------
  private Crew                crew;
  private Mail                mail = null;  // The mail article currently sending
  private Frame               frame;
  private JPanel              contentPanel   = new JPanel();
  private BorderLayout        borderLayout   = new BorderLayout();
  private JLabel              messageLabel   = new JLabel();
  private JPanel              centerPanel    = new JPanel();
  private JPanel              southPanel     = new JPanel();
  private JButton             cancelButton   = new JButton();
  private Border              emptyBorder;
  private JbcProgressBar      progressBar    = new JbcProgressBar();
  private JButton             hideButton     = new JButton();
  JPanel                      topPanel       = new JPanel();
  JLabel                      lblTitle        = new JLabel();
  VerticalFlowLayout          verticalFlowLayout1 = new VerticalFlowLayout();

  // Construction
  //---------------
  /**
   * Constructor
   *
   * @param frame The frame this dialog is going to belong to.
   */
  public MailingPrompt(Frame frame, String title, boolean modal) {

    super(frame, title, modal);
    try {
      buildLayout();
      // Window events are enabled so processWindowEvent sees the closing event.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      pack();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public MailingPrompt() {
    // This leaves crew and frame null, so show and the cancel paths would throw a
    // NullPointerException.
    this(null, "", false);
  }

  public MailingPrompt(Frame frame, Crew crew) {
    // Non-modal, so the transfer and the caller keep running while the dialog shows.
    this(frame, "iPAS Mailer", false); // non-modal mode
    this.crew = crew;
    this.frame = frame;
  }

  private void buildLayout() throws Exception {

    // Construct the border
    //---------------------
    emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);

    // Setup content panel
    //--------------------------
    contentPanel.setLayout(borderLayout);
    messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
    messageLabel.setText("Connecting...");
    cancelButton.setFocusPainted(false);
    cancelButton.setText("Cancel this eMail");
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancelClicked(e);
      }
    });
    contentPanel.setBorder(emptyBorder);
    progressBar.setPreferredSize(new Dimension(170, 16));
    hideButton.setFocusPainted(false);
    hideButton.setText("Hide");
    hideButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onHideClicked(e);
      }
    });
    lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
    lblTitle.setHorizontalTextPosition(SwingConstants.TRAILING);
    lblTitle.setText("Title");
    topPanel.setLayout(verticalFlowLayout1);

    // Assemble the layout
    //---------------------
    this.getContentPane().add(contentPanel);
    contentPanel.add(centerPanel, BorderLayout.CENTER);
    centerPanel.add(progressBar, null);
    contentPanel.add(southPanel, BorderLayout.SOUTH);
    southPanel.add(hideButton, null);
    southPanel.add(cancelButton, null);
    topPanel.add(lblTitle, null);
    topPanel.add(messageLabel, null);
    contentPanel.add(topPanel, BorderLayout.NORTH);
  }

  // Handlers
  //---------------
  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_OPENED) {}
    else if (e.getID() == WindowEvent.WINDOW_CLOSING) {

      // If the hide button is not visible, the mail transfer at hand is
      // forced to be cancelled
      if (!hideButton.isVisible()) {
        crew.getMailer().cancel();
      }
    }
    super.processWindowEvent(e);
  }

  private void onCancelClicked(ActionEvent e) {

    // After success or failure the button reads Okay, so pressing it only closes the dialog
    // without cancelling.
    if (cancelButton.getText().toUpperCase().startsWith("CANCEL")) {
      crew.getMailer().cancel();
    }
    setVisible(false);
  }

  private void onHideClicked(ActionEvent e) {

    setVisible(false);
  }

  // Events
  //---------------
  /**
   * Show this dialog box in non blocking mode for the mail object specified
   *
   * @param mail The Mail object to show status for
   * @param title The label on top of the Mail Dialog or NULL to not show it
   * @param showHide Show the hide button?
   */
  public void show(Mail mail, String title, boolean showHide) {
    this.mail = mail;
    // The Hide button's visibility also decides whether closing the window cancels the transfer.
    hideButton.setVisible(showHide);
    if(title != null){
      lblTitle.setVisible(true);
      lblTitle.setText(title);
    }else{
      lblTitle.setVisible(false);
    }
    // Every field is reset because one dialog is reused for successive mails.
    setProgress(0);
    progressBar.setVisible(true);
    setMessage("Connecting...");
    cancelButton.setText("Cancel this eMail");
    if (showHide) {
      // Hideable prompts sit offset 25 pixels from the frame's corner; the frame must be showing
      // on screen or this throws.
      Point location = frame.getLocationOnScreen();
      location.translate(25, 25);
      setLocation(location);
    } else {
      Utils.centerDialog(frame, this);
    }
    pack();
    // Skips setVisible when the dialog is already showing.
    if (!isShowing()) {
      setVisible(true);
    }
  }

  /**
   * Tell the displayer that the mail was sent successfully
   */
  public void setSucceded() {

    // Ignored until show has set a mail.
    if(mail == null)
      return;

    lblTitle.setVisible(false);
    setMessage(mail.getSuccessMessage());
    progressBar.setVisible(false);
    // The Okay text turns the Cancel button into a plain close.
    cancelButton.setText("Okay");
    hideButton.setVisible(false);
    pack();
    Utils.centerDialog(frame, this);
    if (!isShowing()) {
      setVisible(true);
    }
  }

  /**
   * Tell the displayer that the mail was not sent successfully
   */
  public void setFailed() {

    if(mail == null)
      return;

    lblTitle.setVisible(false);
    setMessage(mail.getFailureMessage());
    progressBar.setVisible(false);
    cancelButton.setText("Okay");
    hideButton.setVisible(false);
    pack();
    Utils.centerDialog(frame, this);
    if (!isShowing()) {
      setVisible(true);
    }
  }

  /**
   * Set the progress to display
   *
   * @param percent The 0-100 value for the percent complete
   */
  public void setProgress(int percent) {
    progressBar.setValue(percent);
  }

  /**
   * Set the message the mailing has
   *
   * @param msg The message string
   */
  public void setMessage(String msg) {
    messageLabel.setText(msg);
  }

}
