/*
 * Sells and activates the 3D plug-in by credit card through a four-card wizard: intro with online
 * pricing, card entry, success and failure. setup must run before start, because start, pricing
 * and the charge component all use the job manager, crew and FTP parameters that setup stores.
 * start shows the intro card, listens to the shared FTP job manager and fetches pricing; once
 * pricing loads, Continue leads to the card form. Purchase pre-authorizes the card, then charges
 * the loaded price, and on approval stores the expiration, shows an activation code and unarchives
 * lessons. The owner learns the outcome from "PanelState" property changes, "cancelled" or
 * "completed".
 */
package ipas.ppt.activate;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ibizpay.IBizPayException;
import ibizpay.Icharge;
import ibizpay.IchargeErrorEvent;
import ibizpay.IchargeEventListener;
import ibizpay.IchargeSSLServerAuthenticationEvent;
import ibizpay.IchargeSSLStatusEvent;

import ipas.Constants;
import ipas.crew.Crew;
import ipas.crew.Decorator;
import ipas.ppt.reports.PlugIn3DActivationReceipt;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

import jbc.beans.JbcMetallicPushButton;

import drasanor.ftp.manager.FTPJob;
import drasanor.ftp.manager.FTPJobManager;
import drasanor.ftp.manager.FTPManagerEvent;
import drasanor.ftp.manager.FTPManagerException;
import drasanor.ftp.manager.FTPManagerListener;
import drasanor.ftp.manager.FTPManagerListenerAdapter;
import drasanor.ftp.manager.FTPTask;
import drasanor.ftp.manager.OnlineSystemPrefs;
import drasanor.ftp.utils.FTPParameters;
import drasanor.toolkit.CreditCardForm;
import drasanor.toolkit.Decoder;
import drasanor.toolkit.EncryptChecker;
import drasanor.toolkit.KeyCodeFactory;

public class ActivateByCCPanel extends ActivateBasePanel {

  // globals
  private static boolean overrideSecurity = Constants.OVERRIDE_SECURITY;
  private static String pluginName = Constants.PLUGIN_3DJAVA;

  /**
   * The panel's identity hash tags its pricing job, so the listener can ignore events from other
   * jobs on the shared manager.
   */
  private long jobId = hashCode();
  private Frame frame;
  private Crew crew;

  /**
   * Defaults shown until online pricing loads; loadPricing overwrites all four, and chargeCard
   * sends price as the transaction amount.
   */
  private String price = "20.00";
  private String priceDisplay = "$20.00";
  private int expirationDays = 365;
  private String expirationText = "1 year";

  /**
   * Configured once in setup via configureCharge; the same instance keeps the card details from
   * preAuthorizeCard for chargeCard and the response data later read for the receipt.
   */
  private Icharge charge = new Icharge();
  private FTPParameters ftpParameters;
  private FTPJobManager jobManager;
  private PlugIn3DActivationReceipt receipt;
  /**
   * Its "UserInput" property changes drive whether the purchase button is enabled.
   */
  private CreditCardForm cardForm = new CreditCardForm(Constants.SETTINGS_DIR_PATH);

  // controls
  private JPanel introPanel = new JPanel();
  private JTextArea introText = new JTextArea();
  private JPanel enterPanel = new JPanel();
  private JPanel buyButtonPanel = new JPanel();
  private JbcMetallicPushButton purchaseButton = new JbcMetallicPushButton();
  private VerticalFlowLayout enterLayout = new VerticalFlowLayout();
  private JPanel cardFormPanel = new JPanel();
  private JPanel enterCard = new JPanel();
  private VerticalFlowLayout enterCardLayout = new VerticalFlowLayout();

  private JPanel successCard = new JPanel();
  private CardLayout cardLayout = new CardLayout();
  private VerticalFlowLayout successCardLayout = new VerticalFlowLayout();
  private JTextArea successText = new JTextArea();
  private JPanel failCard = new JPanel();
  private VerticalFlowLayout failCardLayout = new VerticalFlowLayout();
  private JbcMetallicPushButton retryButton = new JbcMetallicPushButton();
  private JPanel introCard = new JPanel();
  private VerticalFlowLayout introCardLayout = new VerticalFlowLayout();
  private JPanel navPanel = new JPanel();
  private JbcMetallicPushButton continueButton = new JbcMetallicPushButton();
  private JLabel reinstallLabel = new JLabel();
  private JLabel activationCodeLabel = new JLabel();
  private JLabel failLabel = new JLabel();
  private JPanel retryPanel = new JPanel();
  private JLabel thankYouLabel = new JLabel();
  private JbcMetallicPushButton doneButton = new JbcMetallicPushButton();
  private JPanel receiptPanel = new JPanel();
  private JLabel priceLabel = new JLabel();
  private JLabel expirationLabel = new JLabel();
  private JPanel priceInfoPanel = new JPanel();
  private VerticalFlowLayout priceInfoLayout = new VerticalFlowLayout();
  private JbcMetallicPushButton printReceiptButton = new JbcMetallicPushButton();
  private JPanel doneButtonPanel = new JPanel();
  private JPanel printPanel = new JPanel();
  private VerticalFlowLayout receiptLayout = new VerticalFlowLayout();
  private JLabel authorizingLabel = new JLabel();
  private Border introBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(0,
          Color.white, Color.white, new Color(93, 93, 93), new Color(134, 134, 134)), BorderFactory.createEmptyBorder(5,
          5, 5, 5));
  private JPanel successTextPanel = new JPanel();
  private Border successBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(0,
          Color.white, Color.white, new Color(124, 124, 124), new Color(178, 178, 178)), BorderFactory.createEmptyBorder(
          5, 5, 5, 5));
  private JbcMetallicPushButton backButton = new JbcMetallicPushButton();
  private JLabel enterPrompt = new JLabel();
  private VerticalFlowLayout bottomLayout = new VerticalFlowLayout();
  private BorderLayout navLayout = new BorderLayout();
  private JPanel introBottomPanel = new JPanel();

  // timer used to blink attention
  private Timer blinkTimer = new Timer(500, new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      // The check relies on reference equality with Color.black, which works because the else
      // branch sets that same constant. Purchase, Continue and Print start red, so each tick swaps
      // all three between red and black.
      if (purchaseButton.getForeground() == Color.black) {
        purchaseButton.setForeground(Color.red);
        continueButton.setForeground(Color.red);
        printReceiptButton.setForeground(Color.red);
      } else {
        purchaseButton.setForeground(Color.black);
        continueButton.setForeground(Color.black);
        printReceiptButton.setForeground(Color.black);
      }
    }
  });

  // listener to handle results of FTP job
  private FTPManagerListener jobListener = new FTPManagerListenerAdapter() {
    // Progress of the pricing download replaces the price and expiration labels until the job
    // ends.
    public void taskStarted(FTPManagerEvent event) {
      if (event.isJobID(jobId)) {
        priceLabel.setText("One moment... (Checking price)");
        expirationLabel.setText(event.getProgressMessage());
      }
    }

    // The job has downloaded fresh system prefs, so loadPricing is tried again, which updates the
    // labels and enables Continue on success.
    public void jobFinished(FTPManagerEvent event) {
      if (event.isJobID(jobId)) {
        loadPricing();
      }
    }

    // Continue stays disabled here, because only a successful loadPricing enables it.
    public void jobAborted(FTPManagerEvent event) {
      if (event.isJobID(jobId)) {
        priceLabel.setText("Could not get current pricing online.");
        expirationLabel.setText(event.getErrorMessage());
      }
    }
  };

  /**
   * Layout errors are printed and swallowed, so the panel is still built, possibly missing some
   * controls.
   */
  public ActivateByCCPanel() {

    try {
      initLayout();
    } catch (Exception exception) {
      exception.printStackTrace();
    }

  }

  /**
   * Builds every control, then adds the four cards under the names "success", "fail", "enter" and
   * "intro", which the cardLayout.show calls elsewhere depend on.
   */
  private void initLayout() throws Exception {

    setOpaque(false);
    setLayout(cardLayout);

    // intro text
    introText.setBackground(new Color(228, 228, 228));
    introText.setFont(new Font("Dialog", 1, 14));
    introText.setBorder(introBorder);
    introText.setOpaque(true);
    introText.setPreferredSize(new Dimension(425, 150));
    introText.setEditable(false);
    introText.setText(Constants.PLUGIN_3DJAVA + " can be purchased online by Credit " +
                      "Card.\n\nIncluded are the following features: Drill Explorer, 3D Performance " +
                      "Simulator, 3D Drill Book Printer, Thumbnail Chart Printer, Multi-Drill " +
                      "Coordinate Printer, and Musical Instrument Practice and Assessment.");
    introText.setLineWrap(true);
    introText.setWrapStyleWord(true);

    // Kept disabled until loadPricing succeeds, so the user cannot reach card entry without a real
    // price.
    continueButton.setEnabled( false );
    continueButton.setFont(new Font("Dialog", 1, 14));
    continueButton.setForeground(Color.red);
    continueButton.setOpaque(true);
    continueButton.setText("Continue >");
    continueButton.setPreferredSize(new Dimension(110, 10));
    continueButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onContinueToEnter(e);
      }
    });

    backButton.setFont(new Font("Dialog", 1, 14));
    backButton.setFocusPainted(false);
    backButton.setText("< Go Back");
    backButton.setPreferredSize(new Dimension(110, 10));
    backButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onGoBack(e);
      }
    });

    priceLabel.setFont(new Font("Dialog", 1, 16));
    priceLabel.setForeground(Color.red);
    priceLabel.setHorizontalAlignment(SwingConstants.CENTER);
    priceLabel.setText("(price)");

    expirationLabel.setFont(new Font("Dialog", 1, 16));
    expirationLabel.setForeground(Color.red);
    expirationLabel.setHorizontalAlignment(SwingConstants.CENTER);
    expirationLabel.setText("(expiration)");

    enterPanel.setLayout(enterLayout);

    purchaseButton.setFont(new Font("Dialog", 1, 12));
    purchaseButton.setForeground(Color.red);
    purchaseButton.setOpaque(true);
    purchaseButton.setFocusPainted(false);
    purchaseButton.setText("   Click Here to Purchase on Secured Site");
    purchaseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onPurchaseClicked(e);
      }
    });

    setOpaque(false);
    enterPanel.setOpaque(false);
    cardFormPanel.setOpaque(false);
    buyButtonPanel.setOpaque(false);
    enterCard.setLayout(enterCardLayout);

    successCard.setLayout(successCardLayout);
    // success text
    successText.setBackground(new Color(228, 228, 228));
    successText.setFont(new Font("Dialog", 1, 12));
    successText.setBorder(successBorder);
    successText.setOpaque(true);
    successText.setPreferredSize(new Dimension(425, 110));
    successText.setEditable(false);
    successText.setText(Constants.PLUGIN_3DJAVA + " has been successfully activated.  " +
                        "As a special bonus, the Musical Instrument Practice and Assessment features have have been " +
                        "activated for you with no time limit.\n\nPlease note the " + Constants.PLUGIN_3DJAVA + " " +
                        "Activateion Code below in case you should need to re-install.");
    successText.setLineWrap(true);
    successText.setWrapStyleWord(true);
    failCard.setLayout(failCardLayout);
    retryButton.setFont(new Font("Dialog", 1, 14));
    retryButton.setOpaque(true);
    retryButton.setText("Try Again");
    retryButton.setPreferredSize(new Dimension(100, 30));
    retryButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onRetry(e);
      }
    });

    introCardLayout.setAlignment(1);
    introCardLayout.setVgap(15);

    successCardLayout.setAlignment(1);
    successCardLayout.setVgap(15);
    reinstallLabel.setFont(new Font("Dialog", 1, 12));
    reinstallLabel.setHorizontalAlignment(SwingConstants.CENTER);
    reinstallLabel.setText("Keep this Activation Code in case you need to reinstall your program.");

    activationCodeLabel.setFont(new Font("Monospaced", 1, 18));
    activationCodeLabel.setForeground(Color.red);
    activationCodeLabel.setHorizontalAlignment(SwingConstants.CENTER);
    activationCodeLabel.setText("0000");

    failLabel.setFont(new Font("Dialog", 1, 12));
    failLabel.setHorizontalAlignment(SwingConstants.CENTER);
    failLabel.setText("The Credit Card Verification failed.  Click \"Try Again\" if you want to try another time.");
    failCardLayout.setAlignment(1);
    failCardLayout.setVgap(20);

    thankYouLabel.setFont(new Font("Dialog", 1, 14));
    thankYouLabel.setHorizontalAlignment(SwingConstants.CENTER);
    thankYouLabel.setText("Thank you for your purchase.");

    successCard.setOpaque(false);
    failCard.setOpaque(false);
    retryPanel.setOpaque(false);
    enterCard.setOpaque(false);
    navPanel.setOpaque(false);
    navPanel.setPreferredSize(new Dimension(425, 40));
    navPanel.setLayout(navLayout);

    doneButton.setFont(new Font("Dialog", 1, 14));
    doneButton.setOpaque(true);
    doneButton.setFocusPainted(false);
    doneButton.setPreferredSize(new Dimension(100, 30));
    doneButton.setText("Continue");
    doneButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onFinish(e);
      }
    });
    receiptPanel.setOpaque(false);

    receiptPanel.setLayout(receiptLayout);
    priceInfoPanel.setLayout(priceInfoLayout);

    printReceiptButton.setFont(new Font("Dialog", 1, 14));
    printReceiptButton.setForeground(Color.red);
    printReceiptButton.setFocusPainted(false);
    printReceiptButton.setPreferredSize(new Dimension(300, 40));
    printReceiptButton.setText("Print My Receipt (with Reinstall Code)");
    printReceiptButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onPrintReceipt(e);
      }
    });

    enterPrompt.setFont(new Font("Dialog", 1, 14));
    enterPrompt.setHorizontalAlignment(SwingConstants.CENTER);
    enterPrompt.setText(
        "Enter the following secured credit card information and click \"Purchase\".");
    priceInfoPanel.setOpaque(false);

    printPanel.setOpaque(false);
    doneButtonPanel.setOpaque(false);

    authorizingLabel.setFont(new Font("Dialog", 1, 12));
    authorizingLabel.setForeground(Color.red);
    authorizingLabel.setHorizontalAlignment(SwingConstants.CENTER);
    authorizingLabel.setText("One moment.... Authorizing your Credit Card.");
    enterCardLayout.setAlignment(1);
    enterCardLayout.setHgap(0);
    enterCardLayout.setVgap(0);

    successTextPanel.setOpaque(false);
    bottomLayout.setAlignment(1);

    // bottom card form
    cardForm.setMaximumSize(new Dimension(450, 265));
    cardForm.setMinimumSize(new Dimension(450, 265));
    cardForm.setPreferredSize(new Dimension(450, 260));
    // The form reports completeness through property changes; onUserInputChanged turns them into
    // the purchase button's enabled state.
    cardForm.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        onUserInputChanged(evt);
      }
    });

    introBottomPanel.setOpaque(false);
    introPanel.setOpaque(false);
    buyButtonPanel.add(purchaseButton, null);
    enterPanel.add(cardFormPanel);
    cardFormPanel.add(cardForm);
    successCard.add(thankYouLabel);
    successCard.add(successTextPanel);
    successTextPanel.add(successText);
    successCard.add(reinstallLabel);
    successCard.add(activationCodeLabel);
    successCard.add(receiptPanel);
    receiptPanel.add(printPanel);
    printPanel.add(printReceiptButton);
    receiptPanel.add(doneButtonPanel);
    doneButtonPanel.add(doneButton);
    enterCard.add(enterPrompt);
    enterCard.add(enterPanel);
    enterCard.add(buyButtonPanel);
    enterCard.add(authorizingLabel);
    failCard.add(failLabel);
    failCard.add(retryPanel);
    retryPanel.add(retryButton);
    priceInfoPanel.add(priceLabel);
    priceInfoPanel.add(expirationLabel);
    navPanel.add(backButton, BorderLayout.WEST);
    introBottomPanel.add(navPanel);
    navPanel.add(continueButton, BorderLayout.EAST);
    introPanel.add(introText, null);
    introCard.setLayout(introCardLayout);
    introCard.setOpaque(false);
    introCard.add(introPanel);
    introCard.add(priceInfoPanel);
    introCard.add(introBottomPanel);
    // The first card added is shown first by CardLayout, so start explicitly selects "intro"
    // instead of relying on order.
    add(successCard, "success");
    add(failCard, "fail");
    add(enterCard, "enter");
    add(introCard, "intro");

  }

  // setup the Charge object
  private void configureCharge() throws Exception {

    // Needs ftpParameters, so setup must create them before calling this method.
    charge.setMerchantLogin(ftpParameters.getMerchantLogIn());
    charge.setMerchantPassword(ftpParameters.getMerchantPwd());
    charge.setGateway(1);
    charge.setGatewayURL(ftpParameters.getCCGatewayURL());

    // Only the server-authentication callback does anything; error and status events are ignored.
    charge.addIchargeEventListener(new ibizpay.IchargeEventListener() {
      public void error(IchargeErrorEvent e) {}

      public void SSLServerAuthentication(IchargeSSLServerAuthenticationEvent e) {
        confirmServerCertificate(e);
      }

      public void SSLStatus(IchargeSSLStatusEvent e) {}
    });

  }

  // ask the user whether an unaccepted SSL certificate should be trusted
  private void confirmServerCertificate(IchargeSSLServerAuthenticationEvent e) {

    // The user is asked only when the certificate was not already accepted.
    if (!e.accept) {
      String description = e.status + "\n\n"
          + e.certIssuer + "\n"
          + e.certSubject + "\n\n"
          + "Do you accept it?";
      int result = JOptionPane.showConfirmDialog(this, description, "Security information",
                                                 JOptionPane.OK_CANCEL_OPTION);
      // OK_OPTION has the same value as YES_OPTION, so OK accepts and Cancel or closing the dialog
      // rejects; the answer is written back into the event's accept field.
      e.accept = (result == JOptionPane.YES_OPTION);
    }

  }

  // load plugin pricing - false if pricing hasn't been loaded yet
  private boolean loadPricing() {

    // Returns false when no prefs have been downloaded yet, which tells fetchPricing to start a
    // download job.
    OnlineSystemPrefs systemPrefs = jobManager.getOnlineSystemPrefs();
    if (systemPrefs == null) {return false;}

    // The entry lists the price first and the expiration days third; the second entry is not used.
    String[] pptPricing = systemPrefs.getStringList("Catalog.01", "PPT:SGL");
    if ( pptPricing.length == 0 ) {return false;}
    
    price = pptPricing[0];
    // Example: entries "20.00", any value, "365" give price "20.00" and 365 days; a non-numeric
    // third entry makes parseInt throw.
    expirationDays = Integer.parseInt(pptPricing[2]);
    // A price of "0" counts as not loaded, even though price and expirationDays were already
    // overwritten above.
    if (price.equalsIgnoreCase("0")) {return false;}

    priceDisplay = "$" + price;
    // Example: 365 shows "Operates for 1 year.", while 90 shows "Operates for 90 days.".
    if (expirationDays == 365) {
      expirationText = "1 year";
    } else {
      expirationText = expirationDays + " days";
    }

    priceLabel.setText("Price: " + priceDisplay);
    expirationLabel.setText("Operates for " + expirationText + ".");
    purchaseButton.setText("   Click Here to Purchase for " + priceDisplay + "   ");
    // Enabled only here, after a usable price has been loaded.
    continueButton.setEnabled( true );

    return true;
  }

  // start download job to get the price
  private void fetchPricing() {

    // Prefs already held by the job manager are used at once; otherwise a download job is started
    // and the listener's jobFinished calls loadPricing again.
    if (!loadPricing()) {
      // Tagged with jobId so the listener handles only this job's events.
      FTPJob job = new FTPJob(jobId, jobManager);
      job.addTask(FTPTask.createOpenRootDirectory(jobManager, "Connecting to a Lakeside server...", false));
      job.addTask(FTPTask.createDownloadSystemPrefsTask(jobManager));
      // A start failure is shown as a busy message; the intro then keeps its placeholder labels
      // and Continue stays disabled.
      try {
        job.start();
      } catch (FTPManagerException ex) {
        JOptionPane.showMessageDialog(frame, "Currently busy.... Try again in a few minutes.");
        ex.printStackTrace();
      }
    }

  }

  // preauthorize the card before purchase process starts
  private boolean preAuthorizeCard() {

    try {

      // Only the expiration and card number are set before the pre-authorization; the customer
      // details are added later in chargeCard.
      charge.setCardExpMonth(cardForm.getCardExpMonth());
      charge.setCardExpYear(cardForm.getCardExpYear());
      charge.setCardNumber(cardForm.getCardNumber());
      // A failure reaches the user through the catch and returns false, so onPurchaseClicked
      // neither charges nor shows the fail card.
      charge.preAuthorize();
      return true;

    } catch (IBizPayException ee) {

      JOptionPane.showMessageDialog(this,
                                    "The pre-authorization check failed.  \n" +
                                    "Reason: " + ee.getMessage() + "\n\n" +
                                    "Please check your card number and expiration date.");
      return false;
    }

  }

  // create invoice number
  private String createInvoiceNumber() {

    // Hex milliseconds make each attempt's invoice distinct, for example 4096 ms gives "1000",
    // appended as serial number, dash, hex time.
    String time = Long.toHexString(System.currentTimeMillis());
    return crew.getSecurity().getSerialNumber() + "-" + time;

  }

  // charge the card - return true if successful
  private boolean chargeCard() {

    // Disabled during the charge and restored on both the error and the normal path before
    // returning.
    purchaseButton.setEnabled(false);
    authorizingLabel.setVisible(true);

    try {

      charge.setCustomerAddress(cardForm.getCustomerAddress());
      charge.setCustomerCity(cardForm.getCustomerCity());
      charge.setCustomerCountry(cardForm.getCustomerCountryCode());
      charge.setCustomerFirstName(cardForm.getCustomerFirstName());
      charge.setCustomerLastName(cardForm.getCustomerLastName());
      charge.setCustomerPhone(cardForm.getCustomerPhone());
      charge.setCustomerState(cardForm.getCustomerStateCode());
      charge.setCustomerZip(cardForm.getCustomerZIP());
      charge.setInvoiceNumber(createInvoiceNumber());
      charge.setTransactionAmount(price);
      charge.setTransactionDesc(pluginName);
      charge.setTransactionType(0);

      // With the override on, no authorization request is sent.
      if (!overrideSecurity) {
        charge.authorize();
      }

      // This block only prints the gateway response fields to the console.
      if (Constants.OVERRIDE_SECURITY) {

        String outmsg;

        outmsg = "Approval Code: " + charge.getResponseApprovalCode() + "\r\n";
        outmsg += "Response AVS: " + charge.getResponseAVS() + "\r\n";
        outmsg += "Response Code: " + charge.getResponseCode() + "\r\n";
        outmsg += "Response CVV2: " + charge.getResponseCVV2() + "\r\n";
        outmsg += "Invoice Number: " + charge.getResponseInvoiceNumber() + "\r\n";
        outmsg += "Transaction ID: " + charge.getResponseTransactionId() + "\r\n";
        outmsg += "Response Text: " + charge.getResponseText() + "\r\n\r\n";
        outmsg += "Transaction " + (charge.isTransactionApproved() ? "Approved." : "Declined.");

        System.out.println(outmsg);

      }

    } catch (IBizPayException ex) {
      // A thrown error returns false, so onPurchaseClicked shows the fail card after this message.
      JOptionPane.showMessageDialog(this, "ERROR: " + ex.getMessage());
      purchaseButton.setEnabled(true);
      authorizingLabel.setVisible(false);
      return false;
    }

    purchaseButton.setEnabled(true);
    authorizingLabel.setVisible(false);

    // With the override on, the purchase counts as approved whatever the response; otherwise the
    // gateway's approval flag decides.
    return (overrideSecurity) ? true : charge.isTransactionApproved();

  }

  // build the activation code for the plugin
  private String buildActivationCode() {

    // The code is "PPT", the serial number, a computer-binding parameter and an expiration
    // parameter, with KeyCodeFactory appending a key over that text.
    StringBuffer buf = new StringBuffer("PPT");
    buf.append(crew.getSecurity().getSN());
    // Binds the code to this computer's ID.
    buf.append(KeyCodeFactory.makeSameComputerParam(EncryptChecker.getActualComputerID()));
    buf.append(KeyCodeFactory.makeInstallExpirationParam(expirationDays));

    // Also called by onPrintReceipt, so the receipt repeats the code shown on the success card as
    // long as the inputs have not changed.
    return KeyCodeFactory.appendKey(buf.toString());

  }

  // purchase was approved - update user's expiration and show success screen
  private void onPurchaseApproved() {

    // update account
    crew.getSecurity().set3DToolsExpiration(expirationDays);
    // Set after the expiration update so the label holds the code for the days just purchased.
    activationCodeLabel.setText(buildActivationCode());

    // unarchive lessons
    crew.getClerk().unArchiveLessonSeries(Constants.PPT_ARCHIVED_LSNS_FILENAME);

    // show success screen
    cardLayout.show(this, "success");

  }

  // purchase not approved - show failure screen
  private void showFailure() {
    cardLayout.show(this, "fail");
  }

  private void onRetry(ActionEvent e) {
    // Re-enabled on return to the form, since the form's input state is not sent again.
    purchaseButton.setEnabled(true);
    cardLayout.show(this, "enter");
  }

  private void onContinueToEnter(ActionEvent e) {
    cardLayout.show(this, "enter");
  }

  private void onPurchaseClicked(ActionEvent e) {

    // A failed pre-authorization already told the user and stays on the enter card; only a failed
    // charge shows the fail card.
    if (preAuthorizeCard()) {
      if (chargeCard()) {
        onPurchaseApproved();
      } else {
        showFailure();
      }
    }

  }

  private void onPrintReceipt(ActionEvent e) {

    // Draws on the form text, the display price, the stored expiration date, the plug-in name, a
    // rebuilt activation code and the gateway's invoice number, so it belongs after a successful
    // purchase.
    receipt.setValues(cardForm.toString(), priceDisplay,
                      crew.getSecurity().get3DToolsExpirationDate(0), pluginName,
                      buildActivationCode(), charge.getResponseInvoiceNumber());
    receipt.printReport();

  }

  private void onGoBack(ActionEvent e) {

    // The owner receives "cancelled" as the new value of "PanelState"; "" is the old value.
    firePropertyChange("PanelState", "", "cancelled");

  }

  private void onFinish(ActionEvent e) {

    // Reports "completed" the same way after the success card's Continue.
    firePropertyChange("PanelState", "", "completed");

  }

  private void onUserInputChanged(PropertyChangeEvent evt) {

    // Other form properties are ignored.
    if (!evt.getPropertyName().equalsIgnoreCase("UserInput")) {return;}
    // The new value is cast to String, so a non-String value here would throw ClassCastException.
    String val = (String) evt.getNewValue();

    // Values other than "complete" and "incomplete" leave the button as it is.
    if (val.equalsIgnoreCase("complete")) {
      purchaseButton.setEnabled(true);
    } else if (val.equalsIgnoreCase("incomplete")) {
      purchaseButton.setEnabled(false);
    }

  }

  // -------
  // ACTIONS
  // -------

  public void decorate( Decorator decorator ) { }

  public void start() {

    // Resets to the intro card on every start, so a restarted wizard does not reopen on an old
    // card.
    cardLayout.show(this, "intro");
    // Registered before fetchPricing, so no job event is missed; stop removes it.
    jobManager.addListener(jobListener);
    // Stays disabled until the form reports complete input.
    purchaseButton.setEnabled(false);
    authorizingLabel.setVisible(false);

    blinkTimer.start();
    // Called after the listener is registered and the timer started, so job progress shows at once
    // in the price labels.
    fetchPricing();

  }

  public void stop() {

    // Stopping the timer and removing the listener undo what start set up, so a later start adds
    // the listener only once.
    blinkTimer.stop();
    jobManager.removeListener(jobListener);

  }

  public void setup( Activator3D activator ) throws Exception {

    // Runs the base panel setup first, then stores the frame, crew and job manager that the other
    // methods use.
    super.setup(activator);

    frame = activator.getFrame();
    crew = activator.getCrew();
    // Added as a named card so it belongs to the panel's hierarchy; the wizard never shows it.
    receipt = new PlugIn3DActivationReceipt(crew.getPrinter());
    add(receipt, "activationReceipt");
    jobManager = crew.getFTPJobManager();
    // Must come before configureCharge, which reads the merchant login, password and gateway URL
    // from it.
    ftpParameters = new FTPParameters(Constants.FTP_PARAMETERS_PATH, new Decoder());

    // configure the charge object
    configureCharge();

    // override security stuff
    if (overrideSecurity) {
      // Test data is loaded and the form revalidated so its completeness state refreshes and the
      // purchase button can be enabled.
      cardForm.setupTestInformation();
      cardForm.revalidateForm();
    }

  }

}
