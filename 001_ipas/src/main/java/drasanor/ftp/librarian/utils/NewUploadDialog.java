/*
 * Modal Swing dialog that collects a description for a file being uploaded for the first time,
 * along with a choice about keeping it checked out. A caller builds it with the file name, may set
 * the checkout state with disableCheckoutOption, setCheckoutNotApplicable or setCheckout, and then
 * calls edit, which shows the dialog and returns whether Send was pressed. The Send button starts
 * disabled and is turned on by keys typed into the description field. Both buttons only hide the
 * dialog. Afterwards getDescription and getLockMode read the field and the checkbox state.
 */
package drasanor.ftp.librarian.utils;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import drasanor.toolkit.Utils;

public class NewUploadDialog extends JDialog
{
   /**
    * Set only by the Send handler, so it stays false when the dialog is closed by Cancel or the
    * window frame, and edit then reports false.
    */
   private boolean okayClicked=false;
   private JPanel mainPanel = new JPanel();
   private JTextArea infoArea = new JTextArea();
   private JLabel fileNameLabel = new JLabel();
   private JTextField fileNameField = new JTextField();
   private JLabel descriptionLabel = new JLabel();
   private JTextField descriptionField = new JTextField();
   private JButton cancelButton = new JButton();
   private JButton sendButton = new JButton();
   private JCheckBox keepCheckedOutBox = new JCheckBox();
   private JTextArea checkoutInfoArea = new JTextArea();
   private JPanel southPanel = new JPanel();
   private JPanel buttonPanel = new JPanel();
   private BorderLayout buttonPanelLayout = new BorderLayout();
   private JPanel topPanel = new JPanel();
   private JPanel infoPanel = new JPanel();
   private BorderLayout topPanelLayout = new BorderLayout();
   private BorderLayout infoPanelLayout = new BorderLayout();
   private Border topPanelBorder = BorderFactory.createEmptyBorder(5,5,5,5);
   private Border infoPanelBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(5,5,5,5));
   private JPanel centerPanel = new JPanel();
   private VerticalFlowLayout centerLayout = new VerticalFlowLayout();
   private JPanel filePanel = new JPanel();
   private JPanel descriptionPanel = new JPanel();
   private JPanel checkoutPanel = new JPanel();
   private JPanel notePanel = new JPanel();
   private BoxLayout2 filePanelLayout = new BoxLayout2();
   private BoxLayout2 descriptionPanelLayout = new BoxLayout2();
   private BoxLayout2 checkoutPanelLayout = new BoxLayout2();
   private JTextArea noteArea = new JTextArea();
   private BorderLayout mainLayout = new BorderLayout();
   private Border centerPanelBorder = BorderFactory.createEmptyBorder(10,10,10,10);
   private BorderLayout notePanelLayout = new BorderLayout();
   private JPanel spacerPanel = new JPanel();

   public NewUploadDialog(Frame frame, String title, boolean modal)
   {
      super(frame, title, modal);
      // Any exception thrown while building or placing the components is printed and swallowed, so
      // the constructor still completes and returns a possibly partly built dialog.
      try
      {
         initComponents();
         // Runs after initComponents, so the dialog already has its fixed 500 by 351 size and both
         // button fields are set when they are handed to the toolkit helpers.
         Utils.centerDialog(frame,this);
         Utils.setDefaultButtons(getRootPane(),sendButton,cancelButton);
      }
      catch (Exception e) { e.printStackTrace(); }
   }

   /**
    * Parentless, untitled and non-modal, so edit on an instance built this way returns at once
    * instead of waiting for a button.
    */
   public NewUploadDialog()
   { this(null,"",false); }

   /**
    * The only modal constructor, so edit blocks until Send or Cancel hides the dialog. The file
    * name is shown read-only and the user cannot change it.
    */
   public NewUploadDialog(Frame parent, String fileName)
   {
      this(parent,"Send a file copy to the online account.",true);
      fileNameField.setText(fileName);
   }

   /**
    * Builds the component tree: info text at the top; file, description, checkout and note rows
    * stacked in the centre; and the two buttons right-aligned at the bottom. Font style 0 is plain
    * and 1 is bold.
    */
   private void initComponents() throws Exception
   {
      this.setSize(new Dimension(500, 351));
      mainPanel.setLayout(mainLayout);

      infoArea.setFont(new java.awt.Font("Dialog", 0, 12));
      infoArea.setOpaque(false);
      infoArea.setEditable(false);
      infoArea.setText("This is the first time the requested file will be uploaded.  Enter a file description that will appear to users who may be downloading the file.");
      infoArea.setLineWrap(true);
      infoArea.setWrapStyleWord(true);

      fileNameLabel.setFont(new java.awt.Font("Dialog", 0, 11));
      fileNameLabel.setPreferredSize(new Dimension(75, 15));
      fileNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      fileNameLabel.setText("File Name: ");
      descriptionLabel.setFont(new java.awt.Font("Dialog", 0, 11));
      descriptionLabel.setPreferredSize(new Dimension(75, 15));
      descriptionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      descriptionLabel.setText("Description: ");

      cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         { btnCancel_actionPerformed(e); }
      });

      // Send starts disabled so that an empty description cannot be submitted until the key
      // listener below enables it.
      sendButton.setEnabled(false);
      sendButton.setFont(new java.awt.Font("Dialog", 0, 11));
      sendButton.setForeground(Color.red);
      sendButton.setText("Send to Online Account");
      sendButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         { btnOkay_actionPerformed(e); }
      });
      this.setResizable(false);
      fileNameField.setEnabled(true);
      // A maximum width of 200 with unbounded height lets the box layout stretch the field
      // vertically but never widen it past its preferred width.
      fileNameField.setMaximumSize(new Dimension(200, 2147483647));
      fileNameField.setPreferredSize(new Dimension(200, 20));
      fileNameField.setEditable(false);
      // Send is enabled or disabled only from typed keys, checked again on every keystroke.
      descriptionField.addKeyListener(new KeyAdapter()
      {
         public void keyTyped(KeyEvent e)
         { tbDescription_keyTyped(e); }
      });
      keepCheckedOutBox.setFont(new java.awt.Font("Dialog", 0, 11));
      keepCheckedOutBox.setText("Keep Checked Out   ");
      checkoutInfoArea.setFont(new java.awt.Font("Dialog", 0, 10));
      checkoutInfoArea.setOpaque(false);
      checkoutInfoArea.setEditable(false);
      checkoutInfoArea.setText("In order to edit a file it must be checked out.  While the file is checked out, it cannot be checked out by anyone else.");
      checkoutInfoArea.setLineWrap(true);
      checkoutInfoArea.setWrapStyleWord(true);
      southPanel.setLayout(buttonPanelLayout);
      topPanel.setLayout(topPanelLayout);
      infoPanel.setLayout(infoPanelLayout);
      topPanel.setBorder(topPanelBorder);
      infoPanel.setBackground(Color.lightGray);
      infoPanel.setBorder(infoPanelBorder);
      centerPanel.setLayout(centerLayout);
      filePanel.setLayout(filePanelLayout);
      descriptionPanel.setLayout(descriptionPanelLayout);
      checkoutPanel.setLayout(checkoutPanelLayout);
      noteArea.setFont(new java.awt.Font("Dialog", 1, 12));
      noteArea.setForeground(Color.red);
      noteArea.setOpaque(false);
      noteArea.setEditable(false);
      noteArea.setMargin(new Insets(5, 5, 5, 5));
      noteArea.setText("Note:  Make sure you set the user access privileges for the users you want to have access to this file.");
      noteArea.setLineWrap(true);
      noteArea.setWrapStyleWord(true);
      notePanel.setBorder(BorderFactory.createLoweredBevelBorder());
      notePanel.setLayout(notePanelLayout);
      centerLayout.setAlignment(1);
      centerLayout.setVgap(15);
      centerPanel.setBorder(centerPanelBorder);
      southPanel.add(buttonPanel, BorderLayout.EAST);
      buttonPanel.add(sendButton, null);
      buttonPanel.add(cancelButton, null);
      topPanel.add(infoPanel, BorderLayout.SOUTH);
      infoPanel.add(infoArea, BorderLayout.CENTER);
      centerPanel.add(filePanel, null);
      centerPanel.add(descriptionPanel, null);
      centerPanel.add(checkoutPanel, null);
      centerPanel.add(notePanel, null);
      checkoutPanel.add(keepCheckedOutBox, null);
      checkoutPanel.add(checkoutInfoArea, null);
      descriptionPanel.add(descriptionLabel, null);
      descriptionPanel.add(descriptionField, null);
      filePanel.add(fileNameLabel, null);
      filePanel.add(fileNameField, null);
      // Empty panel after the name field that takes up the rest of the row's width.
      filePanel.add(spacerPanel, null);
      getContentPane().add(mainPanel, BorderLayout.CENTER);
      mainPanel.add(topPanel, BorderLayout.NORTH);
      mainPanel.add(centerPanel, BorderLayout.CENTER);
      mainPanel.add(southPanel, BorderLayout.SOUTH);
      notePanel.add(noteArea, BorderLayout.CENTER);
   }

   protected void processWindowEvent(WindowEvent e)
   {
      // Calls super first so normal window handling and registered listeners still run. On
      // opening, focus moves to the description field so the user can type straight away.
      super.processWindowEvent(e);
      if (e.getID()==WindowEvent.WINDOW_OPENED)
         descriptionField.requestFocus();
   }

   /**
    * Hides the dialog without setting okayClicked, so edit returns false.
    */
   void btnCancel_actionPerformed(ActionEvent e)
   { setVisible(false); }

   void btnOkay_actionPerformed(ActionEvent e)
   {
      // The flag is set before hiding because hiding a modal dialog releases the blocked edit
      // call, which reads the flag next.
      okayClicked=true;
      setVisible(false);
   }

   public boolean isOkayClicked()
   { return okayClicked; }

   public String getDescription()
   { return descriptionField.getText(); }

   /**
    * Checked again on each typed key. A description of one or more characters enables Send and an
    * empty one disables it; for example, typing "a" and then deleting it turns Send on and then
    * off.
    */
   void tbDescription_keyTyped(KeyEvent e)
   { sendButton.setEnabled(descriptionField.getText().length()>0); }

   /**
    * Clears and greys only the checkbox, which makes getLockMode return LEAVE_LOCK_ALONE. The
    * explanation text stays enabled.
    */
   public void disableCheckoutOption()
   {
      keepCheckedOutBox.setSelected(false);
      keepCheckedOutBox.setEnabled(false);
   }

   /**
    * Like disableCheckoutOption, but it also greys the explanation text. getLockMode then returns
    * LEAVE_LOCK_ALONE.
    */
   public void setCheckoutNotApplicable()
   {
      keepCheckedOutBox.setEnabled(false);
      keepCheckedOutBox.setSelected(false);
      checkoutInfoArea.setEnabled(false);
   }

   /**
    * Re-enables both the checkbox and its text, so getLockMode returns LOCK for true and UNLOCK
    * for false.
    */
   public void setCheckout(boolean value)
   {
      keepCheckedOutBox.setEnabled(true);
      keepCheckedOutBox.setSelected(value);
      checkoutInfoArea.setEnabled(true);
   }

   /**
    * Maps the checkbox to a lock action. A disabled box gives LEAVE_LOCK_ALONE whatever its tick,
    * an enabled ticked box gives LOCK, and an enabled unticked box gives UNLOCK. With the defaults
    * (enabled, unticked) the result is UNLOCK.
    */
   public int getLockMode()
   {
      if (!keepCheckedOutBox.isEnabled())
         return Assignment.LEAVE_LOCK_ALONE;
      else if (keepCheckedOutBox.isSelected())
         return Assignment.LOCK;
      else return Assignment.UNLOCK;
   }

   public boolean edit()
   {
      // For a modal dialog setVisible blocks until a button handler hides it, so the flag returned
      // next reflects the user's choice.
      setVisible(true);
      return okayClicked;
   }
}
