/*
 * A modal dialog asks for a performer's password and compares the typed text with the one stored
 * in the PerformerProfile. Clicking Enter, or typing Enter in the field, runs the check. A match
 * hides the dialog, while a mismatch moves the message through two states and then disables Enter,
 * so the user gets two tries per reset. The forgot-password button asks for a yes/no confirmation
 * and then mails the performer's name and stored password to the profile's email address through
 * the Crew's mailer. The check and the reminder need the profile and crew, and only the
 * constructor that takes them sets both.
 */
package ipas.settings;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.articles.Mail;
import ipas.crew.Crew;
import ipas.crew.Mailer;
import ipas.performers.PerformerProfile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcEllipticPushButton;

import drasanor.toolkit.Utils;

public class PasswordEditor extends JDialog  {
   /**
    * Owner of the forgot-password confirmation box; only the profile constructor sets it.
    */
   private Frame parentFrame;
   private JPanel messagePanel = new JPanel();
   private JPanel centerPanel = new JPanel();
   private JbcEllipticPushButton enterButton = new JbcEllipticPushButton();
   private JbcEllipticPushButton cancelButton = new JbcEllipticPushButton();
   private BorderLayout southLayout = new BorderLayout();
   private BorderLayout contentLayout = new BorderLayout();
   private JPasswordField passwordField = new JPasswordField();
   private VerticalFlowLayout westLayout = new VerticalFlowLayout();
   private VerticalFlowLayout centerLayout = new VerticalFlowLayout();
   private JPanel eastPanel = new JPanel();
   private JButton forgotButton = new JButton();
   private JLabel forgotLabel = new JLabel();
   private JPanel southPanel = new JPanel();
   private JbcBevelText messageText = new JbcBevelText();
   private JPanel westPanel = new JPanel();
   private JPanel passwordPanel = new JPanel();
   private Border southBorder;
   private Border northBorder;
   /**
    * Holds the stored password that the field is checked against, and the name and address used in
    * the reminder mail.
    */
   private PerformerProfile performer;
   
   /**
    * Supplies the mailer that sends the password reminder.
    */
   private Crew crew ;

   /**
    * Construct the dialog
    */
   public PasswordEditor(Frame frame, String title, boolean modal) {
      super(frame, title, modal);      
      // Layout exceptions are only printed, so the constructor never throws them.
      try {
         initComponents();
         pack();
         // The fixed 400 by 230 size replaces the packed size before the dialog is centered on the
         // owner frame.
         setSize(new Dimension(400, 230));
         Utils.centerDialog(frame, this);
      } catch(Exception ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Construct a modeless dialog with no title.
    */
   public PasswordEditor() {
      this(null, "", false);
   }
   
   public PasswordEditor( Frame frame, PerformerProfile user, Crew crew ) {     
      // Modal with a fixed title, so a caller that shows the dialog blocks until a button hides
      // it.
      this( frame, "Restricted Access", true );
      parentFrame = frame;
      
      this.crew = crew;
      
      performer = user;      
      // Sets the prompt text that updateIncorrectMessage uses to count attempts.
      reset();
   }

   /**
    * Component initialization
    */
   private void initComponents() throws Exception  {
      //set borders
      southBorder = BorderFactory.createEmptyBorder(0, 10, 10, 10);
      northBorder = BorderFactory.createEmptyBorder(10, 10, 0, 10);
      messagePanel.setBorder(northBorder);
      messagePanel.setOpaque(false);

      centerPanel.setLayout(centerLayout);

      centerPanel.setOpaque(false);
   
      enterButton.setBorderPainted(false);
      enterButton.setPreferredSize(new Dimension(80, 60));
      enterButton.setText("Enter");
      enterButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnEnter_actionPerformed(e);
         }
      });
      
      cancelButton.setBorderPainted(false);
      cancelButton.setPreferredSize(new Dimension(80, 60));
      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnCancel_actionPerformed(e);
         }
      });
      passwordField.setFont(new java.awt.Font("Dialog", 0, 18));
      passwordField.setPreferredSize(new Dimension(150, 28));
      passwordField.setText("");
      passwordField.addKeyListener(new java.awt.event.KeyAdapter() {
         public void keyTyped(KeyEvent e) {
            tbPassword_keyTyped(e);
         }
      });
      centerLayout.setAlignment(1);
      eastPanel.setOpaque(false);

      forgotButton.setFont(new java.awt.Font("Dialog", 0, 9));
      forgotButton.setText("Click Here");
      forgotButton.addActionListener(new java.awt.event.ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnForgetPassword_actionPerformed(e);
         }
      });

      forgotLabel.setFont(new java.awt.Font("Dialog", 0, 11));
      forgotLabel.setText("Forgot your password?");

      southPanel.setLayout(southLayout);
      southPanel.setBorder(southBorder);
      southPanel.setOpaque(false);
      southPanel.setPreferredSize(new Dimension(10, 80));
      this.messageText.setRaisedBevel(false);
      // Placeholder only; reset replaces it with the prompt.
      messageText.setText("message");
      messageText.setFont(new java.awt.Font("Dialog", 0, 22));

      westPanel.setLayout(westLayout);
      passwordPanel.setOpaque(false);
      // The message goes north and the password field in the center. The south panel holds the
      // forgot-password controls on the west and Cancel, then Enter, on the east.
      getContentPane().add(messagePanel, BorderLayout.NORTH);
      messagePanel.add(messageText, null);
      getContentPane().add(centerPanel, BorderLayout.CENTER);
      centerPanel.add(passwordPanel, null);
      passwordPanel.add(passwordField, null);
      getContentPane().add(southPanel, BorderLayout.SOUTH);
      southPanel.add(eastPanel, BorderLayout.EAST);
      eastPanel.add(cancelButton, null);
      eastPanel.add(enterButton, null);
      southPanel.add(westPanel, BorderLayout.WEST);
      westPanel.add(forgotLabel, null);
      westPanel.add(forgotButton, null);
      
   }
   
   /**
    * Restores the first-attempt state: the prompt text beginning "Type" and an enabled Enter
    * button. The password field is not cleared.
    */
   public void reset(){
      messageText.setText("Type your password");
      enterButton.setEnabled(true);
   }
   
   /**
    * The message text serves as the attempt counter. After the first wrong entry, "Type your
    * password" becomes "Incorrect password.  Try again." and the field is cleared and focused.
    * After the second, the text becomes "Incorrect password." and Enter is disabled until reset.
    */
   private void updateIncorrectMessage(){
      if ( messageText.getText().startsWith("Type")){
         passwordField.setText("");
         passwordField.requestFocus();
         messageText.setText("Incorrect password.  Try again.");
      } else if ( messageText.getText().startsWith("Inco")){
         messageText.setText("Incorrect password.");
         enterButton.setEnabled( false );
      }
   }
   
   void tbPassword_keyTyped(KeyEvent e) {
      // Checking the button state keeps a disabled Enter from being triggered from the keyboard;
      // doClick runs the same listener as a mouse click.
      if ((e.getKeyChar() == KeyEvent.VK_ENTER) && (enterButton.isEnabled())) {
         enterButton.doClick();
      }
   }
   
   /**
    * Builds the plain-text reminder from the performer's name and stored password, with
    * Constants.LINEFEED between lines and a blank line after the banner and after the explanation.
    */
   private String buildReminderBody() {
      StringBuffer strBuf = new StringBuffer();

      strBuf.append("THIS IS AN AUTO-GENERATED MESSAGE - PLEASE DO NOT REPLY TO THIS MESSAGE");
      strBuf.append(Constants.LINEFEED);
      strBuf.append(Constants.LINEFEED);
      strBuf.append("This message was sent in response to a forgotten iPAS password.");
      strBuf.append(Constants.LINEFEED);
      strBuf.append(Constants.LINEFEED);

      strBuf.append("User: ");
      strBuf.append(performer.getName());
      strBuf.append(Constants.LINEFEED);

      strBuf.append("Password: ");
      strBuf.append(performer.getPassword());
      strBuf.append(Constants.LINEFEED);

      return (strBuf.toString());
   }
   
   void btnEnter_actionPerformed(ActionEvent e) {
      // A wrong password leaves the dialog open and advances the attempt message; the right one
      // hides it, which returns control to the caller that showed it.
      if (!isPasswordOkay()) {
         updateIncorrectMessage();
      }
      else {
         setVisible(false);
      }
   }
   
   void btnForgetPassword_actionPerformed(ActionEvent e) {
      int rslt;
      
      // Any answer but Yes, including closing the box, stops before a mail is built.
      rslt = JOptionPane.showConfirmDialog(parentFrame,
                                           "iPAS will email a message to you containing your password.  Okay to proceed?",
                                           "iPAS Security",
                                           JOptionPane.YES_NO_OPTION);
      if (rslt != JOptionPane.YES_OPTION) return;

      // The mail is sent from and to the performer's own address.
      Mail mail = new Mail(Mail.AUTO_REPLY_PASSWORD);      
      mail.setFrom(performer.getEMail());
      mail.setSendTo(performer.getEMail());
      mail.setSubject("Your iPAS Password");
      mail.setMessage(buildReminderBody());      
      // The dialog then closes although no password was checked, so the caller still has to
      // consult isPasswordOkay.
      crew.getMailer().send( mail, null, Mailer.SOME_FEEDBACK );
      
      setVisible(false);
   }
   
   public String getPassword() {
      // Copies the field's char array into a String for comparison.
      return ( new String(passwordField.getPassword()));
   }
   
   public boolean isPasswordOkay() {
      // A result of zero from compareTo means an exact, case-sensitive match. An empty field
      // matches only an empty stored password.
      return (getPassword().compareTo(performer.getPassword()) == 0);
   }
   

   void btnCancel_actionPerformed(ActionEvent e) {
      // Only hides the dialog; isPasswordOkay still tells the caller whether the field holds the
      // right password.
      setVisible(false);
   }


}
