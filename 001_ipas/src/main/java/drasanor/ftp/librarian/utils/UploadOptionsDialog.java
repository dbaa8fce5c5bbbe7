/*
 * Modal Swing dialog that confirms sending a local file to an online account and lets the user
 * choose whether to keep the uploaded copy checked out. The caller fills in the file and account
 * names and adjusts the checkout options, the Send button and the red notes text through the
 * setters. It then calls edit, which shows the dialog and returns whether Send was pressed. The
 * override button warns the user, forces the checkbox ticked and clears verifyLock. getLockMode
 * and getVerifyLock are read after edit returns.
 */
package drasanor.ftp.librarian.utils;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import drasanor.toolkit.Utils;

public class UploadOptionsDialog extends JDialog
{
   /**
    * Parent frame used for the override warning. It is set only by the three-argument constructor
    * and is null otherwise, in which case JOptionPane shows the warning without a parent frame.
    */
   private Frame owner;
   private JPanel mainPanel = new JPanel();
   private JCheckBox keepCheckedOutBox = new JCheckBox();
   private JLabel checkoutInfoLabel = new JLabel();
   private JButton sendButton = new JButton();
   private JButton cancelButton = new JButton();
   private boolean okayClicked=false;
   private JTextPane messagePane = new JTextPane();
   private JLabel fileLabel = new JLabel();
   private JTextField fileField = new JTextField();
   private JLabel accountLabel = new JLabel();
   private JTextField accountField = new JTextField();
   private JButton overrideButton = new JButton();
   /**
    * Starts true and is cleared only by the override button. It tells the caller whether a
    * checkout block should still be checked.
    */
   private boolean verifyLock=true;
   private Border messageBorder;
   private JPanel bottomPanel = new JPanel();
   private JPanel buttonPanel = new JPanel();
   private BorderLayout bottomLayout = new BorderLayout();
   private JPanel centerPanel = new JPanel();
   private VerticalFlowLayout centerLayout = new VerticalFlowLayout();
   private JPanel fileRowPanel = new JPanel();
   private JPanel accountRowPanel = new JPanel();
   private JPanel keepRowPanel = new JPanel();
   private JPanel checkoutInfoPanel = new JPanel();
   private JPanel messagePanel = new JPanel();
   private BoxLayout2 fileRowLayout = new BoxLayout2();
   private BoxLayout2 accountRowLayout = new BoxLayout2();
   private BoxLayout2 keepRowLayout = new BoxLayout2();
   private BoxLayout2 checkoutInfoLayout = new BoxLayout2();
   private BoxLayout2 messageLayout = new BoxLayout2();
   private BorderLayout mainLayout = new BorderLayout();
   private JPanel checkoutPanel = new JPanel();
   private VerticalFlowLayout checkoutLayout = new VerticalFlowLayout();

   public UploadOptionsDialog(Frame frame, String title, boolean modal)
   {
      super(frame, title, modal);
      // Exceptions thrown while building or placing the components are printed and swallowed, so
      // construction still completes.
      try
      {
         initComponents();
         Utils.centerDialog(frame,this);
         Utils.setDefaultButtons(getRootPane(),sendButton,cancelButton);
      }
      catch (Exception e) { e.printStackTrace(); }
   }

   /**
    * Non-modal, so edit on an instance built this way returns at once without waiting.
    */
   public UploadOptionsDialog()
   { this(null,"",false); }

   /**
    * The only modal constructor. The override button and notes pane start disabled, and the file
    * and account names are shown read-only.
    */
   public UploadOptionsDialog(Frame parent, String fileName, String accountName)
   {
      this(parent,"Transfer a file from this computer to the online account.",true);
      owner=parent;
      fileField.setText(fileName);
      accountField.setText(accountName);
      overrideButton.setEnabled(false);
      messagePane.setEnabled(false);
   }

   /**
    * Builds the component tree: file and account rows; an etched checkout box holding the
    * checkbox, override button and explanation; the notes pane; and right-aligned buttons at the
    * bottom.
    */
   private void initComponents() throws Exception
   {
      this.setResizable(false);
      this.setSize(new Dimension(434, 271));
      messageBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(124, 124, 124),new Color(178, 178, 178)),BorderFactory.createEmptyBorder(3,3,3,3));
      mainPanel.setLayout(mainLayout);
      keepCheckedOutBox.setFont(new java.awt.Font("Dialog", 0, 11));
      keepCheckedOutBox.setText("Keep this copy checked out.");
      checkoutInfoLabel.setFont(new java.awt.Font("Dialog", 0, 10));
      checkoutInfoLabel.setText("This blocks other editors from making changes until you have checked it back in.");
      // Unlike the first-upload dialog, Send starts enabled here. Callers turn it off with
      // disableOkayButton or setOkayButtonEnabled.
      sendButton.setFont(new java.awt.Font("Dialog", 0, 11));
      sendButton.setText("Send to Online Account");
      sendButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         { btnOkay_actionPerformed(e); }
      });
      cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
      cancelButton.setText("Cancel");
      cancelButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         { btnCancel_actionPerformed(e); }
      });
      messagePane.setForeground(Color.red);
      messagePane.setBorder(messageBorder);
      messagePane.setOpaque(false);
      messagePane.setText("Notes:");
      fileLabel.setFont(new java.awt.Font("Dialog", 0, 11));
      fileLabel.setPreferredSize(new Dimension(75, 15));
      fileLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      fileLabel.setText("Upload File: ");
      accountLabel.setFont(new java.awt.Font("Dialog", 0, 11));
      accountLabel.setPreferredSize(new Dimension(75, 15));
      accountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
      accountLabel.setText("To Account: ");
      fileField.setFont(new java.awt.Font("Dialog", 0, 11));
      fileField.setEditable(false);
      accountField.setFont(new java.awt.Font("Dialog", 0, 11));
      accountField.setEditable(false);
      overrideButton.setFont(new java.awt.Font("Dialog", 0, 10));
      overrideButton.setText("Override Checkout Block");
      overrideButton.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         { btnOverride_actionPerformed(e); }
      });
      bottomPanel.setLayout(bottomLayout);
      centerPanel.setLayout(centerLayout);
      fileRowPanel.setLayout(fileRowLayout);
      accountRowPanel.setLayout(accountRowLayout);
      keepRowPanel.setLayout(keepRowLayout);
      checkoutInfoPanel.setLayout(checkoutInfoLayout);
      messagePanel.setLayout(messageLayout);
      centerLayout.setVgap(15);
      checkoutPanel.setLayout(checkoutLayout);
      checkoutPanel.setBorder(BorderFactory.createEtchedBorder());
      // No constraint is given, which the content pane's BorderLayout treats as CENTER.
      getContentPane().add(mainPanel);
      buttonPanel.add(sendButton, null);
      buttonPanel.add(cancelButton, null);
      messagePanel.add(messagePane, null);
      centerPanel.add(fileRowPanel, null);
      centerPanel.add(accountRowPanel, null);
      centerPanel.add(checkoutPanel, null);
      centerPanel.add(messagePanel, null);
      checkoutPanel.add(keepRowPanel, null);
      checkoutPanel.add(checkoutInfoPanel, null);
      checkoutInfoPanel.add(checkoutInfoLabel, null);
      keepRowPanel.add(keepCheckedOutBox, null);
      keepRowPanel.add(overrideButton, null);
      accountRowPanel.add(accountLabel, null);
      accountRowPanel.add(accountField, null);
      fileRowPanel.add(fileLabel, null);
      fileRowPanel.add(fileField, null);
      bottomPanel.add(buttonPanel,BorderLayout.EAST);
      mainPanel.add(centerPanel,BorderLayout.CENTER);
      mainPanel.add(bottomPanel,BorderLayout.SOUTH);
   }

   /**
    * Replaces the default "Notes:" text and applies red again.
    */
   public void setMessage(String message)
   {
      messagePane.setText(message);
      messagePane.setForeground(Color.red);
   }

   /**
    * Clears and greys the checkbox, so getLockMode returns LEAVE_LOCK_ALONE. The explanation label
    * stays enabled.
    */
   public void disableCheckoutOption()
   {
      keepCheckedOutBox.setSelected(false);
      keepCheckedOutBox.setEnabled(false);
   }

   /**
    * Gives the same lock result as disableCheckoutOption, but also greys the explanation label.
    */
   public void setCheckoutNotApplicable()
   {
      keepCheckedOutBox.setEnabled(false);
      keepCheckedOutBox.setSelected(false);
      checkoutInfoLabel.setEnabled(false);
   }

   public void disableOkayButton()
   { sendButton.setEnabled(false); }

   void btnOkay_actionPerformed(ActionEvent e)
   {
      // Set before hiding because hiding the modal dialog releases edit, which returns this flag.
      okayClicked=true;
      setVisible(false);
   }

   /**
    * Leaves okayClicked false, so edit returns false.
    */
   void btnCancel_actionPerformed(ActionEvent e)
   { setVisible(false); }

   /**
    * Only the checkbox is re-enabled. checkoutInfoLabel keeps its current enabled state; for
    * example, it stays grey after setCheckoutNotApplicable. getLockMode then yields LOCK for true
    * and UNLOCK for false.
    */
   public void setKeepCheckedOut(boolean value)
   {
      keepCheckedOutBox.setEnabled(true);
      keepCheckedOutBox.setSelected(value);
   }

   public void setOkayButtonEnabled(boolean enabled)
   { sendButton.setEnabled(enabled); }

   void btnOverride_actionPerformed(ActionEvent e)
   {
      // The warning is modal, so the checkbox is forced on only after the user dismisses it.
      // Afterwards getLockMode returns LOCK and getVerifyLock returns false, even if the box was
      // disabled before.
      JOptionPane.showMessageDialog(owner,"This will force the file to be checked in by the other user and checked out by you.","Warning",JOptionPane.WARNING_MESSAGE);
      keepCheckedOutBox.setSelected(true);
      keepCheckedOutBox.setEnabled(true);
      verifyLock=false;
   }

   public boolean getVerifyLock()
   { return verifyLock; }

   /**
    * A disabled checkbox gives LEAVE_LOCK_ALONE, an enabled ticked one gives LOCK, and an enabled
    * unticked one gives UNLOCK. For example, after the override the box is enabled and ticked, so
    * the result is LOCK.
    */
   public int getLockMode()
   {
      if (!keepCheckedOutBox.isEnabled())
         return Assignment.LEAVE_LOCK_ALONE;
      else if (keepCheckedOutBox.isSelected())
         return Assignment.LOCK;
      else return Assignment.UNLOCK;
   }

   /**
    * Blocks until a button hides the dialog only when it was built with the modal constructor,
    * then reports whether Send was pressed.
    */
   public boolean edit()
   {
      setVisible(true);
      return okayClicked;
   }
}
