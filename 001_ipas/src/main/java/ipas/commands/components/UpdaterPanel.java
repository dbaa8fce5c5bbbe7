/*
 * Drives an update check in a Swing panel that shows exactly one of several state panels at a
 * time. The first panel is chosen by start, either a prompt or a search button. A search runs on a
 * new thread: it logs on through the shared FTPDownloader, fetches an update-info INI file, and
 * matches that file's sections against the local data-set versions and then against the product. A
 * matching section fills in the update's title, description, file name and size. The user can then
 * download that file in the background and install it, which copies the files, launches an
 * external updater and exits the JVM.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.crew.Clerk;
import ipas.crew.Crew;
import ipas.crew.Decorator;
import ipas.downloader.FTPDownloader;
import ipas.downloader.events.FTPSErrorEvent;
import ipas.downloader.events.FTPSFileTransferEvent;
import ipas.downloader.events.FTPSListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcEllipticPushButton;
import jbc.beans.JbcMetallicPushButton;
import jbc.beans.JbcProgressBar;

import drasanor.toolkit.Decoder;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.IniFile;
import drasanor.toolkit.Utils;

/**
 * One instance owns one FTPDownloader, used by searching, downloading, installing and stop. Its
 * state panels are all stacked in contentPanel, and showPanel makes only the requested one
 * visible.
 */
public class UpdaterPanel extends JPanel {
  /**
   * Result codes that checkOnline returns and that the search thread in onSearchClicked maps to a
   * panel. Any value other than the three it tests for leads to currentPanel.
   */
  public int STATUS_CURRENT           = 0;
  public int STATUS_NEEDS_UPDATE      = 1;
  public int STATUS_UNABLE_TO_CONNECT = 2;
  public int STATUS_UPDATES_OFFLINE   = 3;
 
  /**
   * Byte count read from the matched section's "Size" key, defaulting to 0. It becomes the
   * progress bar maximum during the background download.
   */
  private int  updateSize            = 0;
  /**
   * Set in the constructor. It stays null if building the panel or reading the FTP settings throws
   * before it is assigned.
   */
  private FTPDownloader downloader   = null;
  private Crew crew;
  /**
   * Read from the matched section's "File" key, which can be null if the key is absent. It is
   * passed to backgroundDownload.
   */
  private String updateFileName;
  private Frame parentFrame;
  /**
   * Holds the listener for the current background download, or null once removeDownloadListener
   * has cleared it.
   */
  private FTPSListener downloadListener;

  private BorderLayout mainLayout = new BorderLayout();
  private JPanel contentPanel = new JPanel();
  private VerticalFlowLayout contentLayout = new VerticalFlowLayout();

  // Searching Elements
  private JPanel searchingPanel = new JPanel();
  private JPanel installPanel = new JPanel();
  private JPanel searchPanel = new JPanel();
  private JbcEllipticPushButton searchButton = new JbcEllipticPushButton();
  private JPanel updateAvailablePanel = new JPanel();
  private JbcEllipticPushButton downloadButton = new JbcEllipticPushButton();
  private JbcBevelText searchHintText = new JbcBevelText();
  private JbcBevelText downloadHintText = new JbcBevelText();
  private JbcBevelText progressMessage = new JbcBevelText();
  private JPanel downloadButtonPanel = new JPanel();
  private JLabel updateTitleLabel = new JLabel();
  private VerticalFlowLayout updateAvailableLayout = new VerticalFlowLayout();
  private JPanel currentPanel = new JPanel();
  private JbcBevelText noUpdatesText = new JbcBevelText();
  private VerticalFlowLayout searchingLayout = new VerticalFlowLayout();
  private VerticalFlowLayout searchLayout = new VerticalFlowLayout();
  private JPanel progressBarPanel = new JPanel();
  private JbcProgressBar progressBar = new JbcProgressBar();
  private JPanel searchButtonPanel = new JPanel();
  
  // Install Elements
  private JPanel installButtonPanel = new JPanel();
  private VerticalFlowLayout installLayout = new VerticalFlowLayout();
  private JbcEllipticPushButton installButton = new JbcEllipticPushButton();
  private JbcBevelText installHintText = new JbcBevelText();
  private JbcBevelText updateFoundText = new JbcBevelText();
  private JPanel descriptionContainer = new JPanel();

  // Ask Elements
  private JPanel askPanel = new JPanel();
  private JbcBevelText askText = new JbcBevelText();
  private VerticalFlowLayout askLayout = new VerticalFlowLayout();
  private JPanel yesPanel = new JPanel();
  private VerticalFlowLayout yesLayout = new VerticalFlowLayout();
  private JPanel yesButtonPanel = new JPanel();
  private JbcEllipticPushButton yesButton = new JbcEllipticPushButton();
  private JbcBevelText askHintText = new JbcBevelText();
  private JbcMetallicPushButton neverAskButton = new JbcMetallicPushButton();
  private JbcMetallicPushButton askLaterButton = new JbcMetallicPushButton();
  private JPanel askButtonPanel = new JPanel();
  private Border topMarginBorder;
  
  // Unable
  private JbcBevelText unableToConnectText = new JbcBevelText();
  private JPanel unableToConnectPanel = new JPanel();
  private JPanel descriptionBorderPanel = new JPanel();
  private JScrollPane descriptionScrollPane = new JScrollPane();
  private JTextArea descriptionText = new JTextArea();
  private BorderLayout descriptionLayout = new BorderLayout();
  private Border textAreaBorder;
  private Border panelBorder;
  
  // Offline
  private JPanel offlinePanel = new JPanel();
  private JbcBevelText tryLaterText = new JbcBevelText();
  private JbcBevelText offlineText = new JbcBevelText();

  /**
   * jbInit runs before the crew and frame are stored. Any exception, from layout, the settings
   * file or the downloader, is printed and swallowed, so the panel may be built without a working
   * downloader.
   */
  public UpdaterPanel(Frame parentFrame, Crew crew) {
    try {
      jbInit();

      this.parentFrame = parentFrame;
      this.crew = crew;

      // The downloader gets the FTP settings file, the clerk's local download folder and a
      // Decoder. All later downloads land in that folder and are resolved through
      // fullLocalFileName.
      IniFile ftpSettings = new IniFile(Constants.FTP_PARAMETERS_FILE_PATH);
      String localPath = crew.getClerk().getFTPLocalPath();
      downloader = new FTPDownloader(ftpSettings, localPath, new Decoder());
      // Replaces the label that jbInit set, so the button shows the configured interval between
      // checks.
      askLaterButton.setText("Ask again in "+Constants.DAYS_BETWEEN_UPDATE_CHECK+" days.");
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Builds every component and nests each state panel inside contentPanel, which uses a vertical
   * flow centred in the middle. Nothing is hidden here, so all state panels stay visible until
   * start or showPanel picks one.
   */
  void jbInit()  throws Exception  {
    topMarginBorder = BorderFactory.createEmptyBorder(30, 0, 0, 0);
    textAreaBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    // A raised bevel with white highlights and grey shadows, plus 5 pixels of inner padding on the
    // left, right and bottom. It frames the update's title and description.
    panelBorder = BorderFactory.createCompoundBorder(
    	      BorderFactory.createBevelBorder(BevelBorder.RAISED, Color.white, Color.white, new Color(109, 109, 110), new Color(156, 156, 158)),
    	      BorderFactory.createEmptyBorder(0, 5, 5, 5));
    this.setLayout(mainLayout);
    contentPanel.setLayout(contentLayout);
    contentLayout.setAlignment(VerticalFlowLayout.MIDDLE);
    contentPanel.setOpaque(false);
    searchingPanel.setOpaque(false);
    searchingPanel.setPreferredSize(new Dimension(390, 70));
    searchingPanel.setLayout(searchingLayout);
    installPanel.setOpaque(false);
    installPanel.setPreferredSize(new Dimension(390, 140));
    installPanel.setLayout(installLayout);
    searchButton.setBorderPainted(false);
    searchButton.setPreferredSize(new Dimension(200, 80));
    searchButton.setText("Search for Updates");
    searchButton.setFont(new java.awt.Font("Dialog", 1, 12));
    searchButton.addActionListener(new java.awt.event.ActionListener()  {
      public void actionPerformed(ActionEvent e)  {
        onSearchClicked(e);
      }
    });
    searchPanel.setOpaque(false);
    searchPanel.setPreferredSize(new Dimension(390, 140));
    searchPanel.setLayout(searchLayout);
    downloadButton.setBorderPainted(false);
    downloadButton.setPreferredSize(new Dimension(200, 80));
    downloadButton.setText("Download the Update!");
    downloadButton.setFont(new java.awt.Font("Dialog", 1, 12));
    downloadButton.addActionListener(new java.awt.event.ActionListener()  {

      public void actionPerformed(ActionEvent e)  {
        onDownloadClicked(e);
      }
    });
    updateAvailablePanel.setMinimumSize(new Dimension(368, 200));
    updateAvailablePanel.setOpaque(false);
    updateAvailablePanel.setPreferredSize(new Dimension(390, 300));
    updateAvailablePanel.setLayout(updateAvailableLayout);
    searchHintText.setForeground(Color.black);
    searchHintText.setFont(new java.awt.Font("Dialog", 0, 18));
    searchHintText.setOpaque(false);
    searchHintText.setHorizontalAlignment(SwingConstants.CENTER);
    searchHintText.setText("Click above to search online for any available updates.");
    downloadHintText.setForeground(Color.black);
    downloadHintText.setFont(new java.awt.Font("Dialog", 0, 18));
    downloadHintText.setOpaque(false);
    downloadHintText.setHorizontalAlignment(SwingConstants.CENTER);
    downloadHintText.setText("Click above to download the update.");
    progressMessage.setText("Progress Message Here");
    progressMessage.setFont(new java.awt.Font("Dialog", 0, 22));
    updateTitleLabel.setFont(new java.awt.Font("Dialog", 1, 14));
    updateTitleLabel.setForeground(Color.black);
    updateTitleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    updateTitleLabel.setText("Update Description here");
    downloadButtonPanel.setOpaque(false);
    downloadButtonPanel.setPreferredSize(new Dimension(380, 90));
    noUpdatesText.setForeground(Color.black);
    noUpdatesText.setFont(new java.awt.Font("Dialog", 0, 18));
    noUpdatesText.setText("There are currently no new updates found.");
    currentPanel.setOpaque(false);
    progressBar.setPreferredSize(new Dimension(250, 14));
    progressBarPanel.setOpaque(false);
    searchButtonPanel.setOpaque(false);
    installButtonPanel.setOpaque(false);
    installButton.setBorderPainted(false);
    installButton.setPreferredSize(new Dimension(200, 80));
    installButton.setText("Install the Update");
    installButton.setFont(new java.awt.Font("Dialog", 1, 12));
    installButton.addActionListener(new java.awt.event.ActionListener()  {
      public void actionPerformed(ActionEvent e)  {
    	installUpdate(e);
      }
    });
    installHintText.setForeground(Color.black);
    installHintText.setFont(new java.awt.Font("Dialog", 0, 18));
    installHintText.setOpaque(false);
    installHintText.setHorizontalAlignment(SwingConstants.CENTER);
    installHintText.setText("Click above to install the downloaded update.");
    updateFoundText.setForeground(Color.red);
    updateFoundText.setFont(new java.awt.Font("Dialog", 0, 18));
    updateFoundText.setHorizontalAlignment(SwingConstants.CENTER);
    updateFoundText.setText("This update was found online.");
    descriptionContainer.setOpaque(false);
    
    askText.setForeground(Color.red);
    askText.setFont(new java.awt.Font("Dialog", 0, 18));
    askText.setHorizontalAlignment(SwingConstants.CENTER);
    askText.setText("Do you want to check online for free iPAS updates?");
    askPanel.setLayout(askLayout);
    yesButtonPanel.setLayout(yesLayout);
    yesButton.setBorderPainted(false);
    yesButton.setPreferredSize(new Dimension(200, 80));
    yesButton.setText("Yes!");
    yesButton.setFont(new java.awt.Font("Dialog", 1, 12));
    yesButton.addActionListener(new java.awt.event.ActionListener()  {
      public void actionPerformed(ActionEvent e)  {
        onSearchClicked(e);
      }
    });
    askPanel.setOpaque(false);
    askPanel.setPreferredSize(new Dimension(390, 240));
    yesPanel.setOpaque(false);
    yesButtonPanel.setOpaque(false);
    askHintText.setText("Click above to search online for any available updates.");
    askHintText.setHorizontalAlignment(SwingConstants.CENTER);
    askHintText.setOpaque(false);
    askHintText.setForeground(Color.black);
    askHintText.setFont(new java.awt.Font("Dialog", 0, 18));
    neverAskButton.setFocusPainted(false);
    neverAskButton.setPreferredSize(new Dimension(130, 30));
    neverAskButton.setText("Don't Ask Anymore");
    neverAskButton.addActionListener(new java.awt.event.ActionListener()  {
      public void actionPerformed(ActionEvent e)  {
        onNeverAskClicked(e);
      }
    });
    askLaterButton.setFocusPainted(false);
    askLaterButton.setPreferredSize(new Dimension(130, 30));
    askLaterButton.setText("Ask Me Again Later");
    askLaterButton.addActionListener(new java.awt.event.ActionListener()  {

      public void actionPerformed(ActionEvent e)  {
        onAskLaterClicked(e);
      }
    });
    askButtonPanel.setBorder(topMarginBorder);
    askButtonPanel.setOpaque(false);
    unableToConnectText.setForeground(Color.black);
    unableToConnectText.setFont(new java.awt.Font("Dialog", 0, 18));
    unableToConnectText.setText("Unable to connect with the internet.");
    unableToConnectPanel.setOpaque(false);
    descriptionBorderPanel.setLayout(descriptionLayout);
    descriptionBorderPanel.setBorder(panelBorder);
    descriptionBorderPanel.setPreferredSize(new Dimension(350, 125));
    descriptionText.setBackground(new Color(232, 232, 232));
    descriptionText.setFont(new java.awt.Font("Dialog", 0, 10));
    descriptionText.setBorder(textAreaBorder);
    descriptionText.setLineWrap(true);
    descriptionText.setWrapStyleWord(true);
    descriptionScrollPane.getViewport().setBackground(Color.white);
    descriptionScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
    tryLaterText.setText("Please try again later.");
    tryLaterText.setFont(new java.awt.Font("Dialog", 0, 18));
    tryLaterText.setForeground(Color.black);
    offlinePanel.setOpaque(false);
    offlinePanel.setPreferredSize(new Dimension(390, 70));
    offlineText.setForeground(Color.black);
    offlineText.setFont(new java.awt.Font("Dialog", 0, 18));
    offlineText.setText("Drasanor updates are currently offline.");
    this.setOpaque(false);
    // The order of these adds fixes the vertical stacking in contentPanel. Because only one state
    // panel is visible at a time, it mainly matters if more than one is shown.
    contentPanel.add(offlinePanel, null);
    offlinePanel.add(offlineText, null);
    offlinePanel.add(tryLaterText, null);
    contentPanel.add(unableToConnectPanel, null);
    unableToConnectPanel.add(unableToConnectText, null);
    contentPanel.add(askPanel, null);
    contentPanel.add(currentPanel, null);
    contentPanel.add(searchingPanel, null);
    searchingPanel.add(progressMessage, null);
    searchingPanel.add(progressBarPanel, null);
    progressBarPanel.add(progressBar, null);
    this.add(contentPanel, BorderLayout.CENTER);
    contentPanel.add(updateAvailablePanel, null);
    contentPanel.add(searchPanel, null);
    searchPanel.add(searchButtonPanel, null);
    searchButtonPanel.add(searchButton, null);
    searchPanel.add(searchHintText, null);
    contentPanel.add(installPanel, null);
    installPanel.add(installButtonPanel, null);
    installPanel.add(installHintText, null);
    installButtonPanel.add(installButton, null);
    updateAvailablePanel.add(updateFoundText, null);
    updateAvailablePanel.add(descriptionContainer, null);
    descriptionContainer.add(descriptionBorderPanel, null);
    descriptionBorderPanel.add(updateTitleLabel, BorderLayout.NORTH);
    descriptionBorderPanel.add(descriptionScrollPane, BorderLayout.CENTER);
    descriptionScrollPane.getViewport().add(descriptionText, null);
    updateAvailablePanel.add(downloadButtonPanel, null);
    downloadButtonPanel.add(downloadButton, null);
    updateAvailablePanel.add(downloadHintText, null);
    currentPanel.add(noUpdatesText, null);
    askButtonPanel.add(askLaterButton, null);
    askButtonPanel.add(neverAskButton, null);
    askPanel.add(askText, null);
    askPanel.add(yesPanel, null);
    yesPanel.add(yesButtonPanel, null);
    yesButtonPanel.add(yesButton, null);
    askPanel.add(askHintText, null);
    askPanel.add(askButtonPanel, null);
  }

  /**
   * Creates and registers a fresh listener for each background download. Once the transfer
   * finishes or fails, the listener unregisters itself and switches to the install panel or the
   * offline panel.
   */
  private void addDownloadListener() {
    downloadListener = new FTPSListener() {
      public void downloading(FTPSFileTransferEvent event) {
        // The maximum is reset on every progress event from updateSize. If the INI file gave no
        // Size, the maximum is 0.
        progressBar.setMaximum(updateSize);
        // The long byte count is narrowed to int through a Long wrapper. Counts above
        // Integer.MAX_VALUE would wrap.
        progressBar.setValue(new Long(event.getBytesTransferred()).intValue());
      }
      public void downloaded(FTPSFileTransferEvent event) {
        // Reaching installPanel here is the normal path to installUpdate, which expects the
        // downloaded files in the downloader's local folder.
        showPanel(installPanel);  
        downloader.removeListener(downloadListener);
      }
      public void error(FTPSErrorEvent event) {
        showPanel(offlinePanel);
        downloader.removeListener(downloadListener);
      }
    };
    downloader.addListener(downloadListener);
  }

  /**
   * Used when backgroundDownload throws, so a listener that never fired is not left registered.
   * Calling it with no listener only clears the field.
   */
  private void removeDownloadListener() {
    if (downloadListener != null) {
      downloader.removeListener(downloadListener);
    }
    downloadListener = null;
  }  

  /**
   * Each panel's visibility is set to whether it equals the argument. A panel that is not one of
   * the eight would hide them all.
   */
  private void showPanel(JPanel panel) {
    // Hide every panel except the requested one.
    searchPanel.setVisible(panel.equals(searchPanel));
    updateAvailablePanel.setVisible(panel.equals(updateAvailablePanel));
    installPanel.setVisible(panel.equals(installPanel));
    searchingPanel.setVisible(panel.equals(searchingPanel));
    currentPanel.setVisible(panel.equals(currentPanel));
    unableToConnectPanel.setVisible(panel.equals(unableToConnectPanel));
    askPanel.setVisible(panel.equals(askPanel));
    offlinePanel.setVisible(panel.equals(offlinePanel));
  }

  /**
   * Copies the matched section's keys into fields and labels. A missing Title shows an empty
   * title.
   */
  private void loadUpdateInfo(IniFile onlineVersions, String onlineSection) {
    updateFileName = onlineVersions.getLine(onlineSection, "File", null);
    updateSize = onlineVersions.getIntLine(onlineSection, "Size", 0);
    updateTitleLabel.setText(onlineVersions.getLine(onlineSection, "Title", ""));
    // With no Description key, the text area is hidden rather than cleared.
    String details = onlineVersions.getLine(onlineSection, "Description", null);
    if (details == null) {
      descriptionText.setVisible(false);
    } else {
      descriptionText.setText(details);
    }
  }  

  /**
   * Scans the sections in the order getListOfSections returns and returns the first one that
   * passes every filter, or null. Each key works as a filter only when it is present, so a section
   * with none of these keys matches any installation.
   */
  private String findMatchingSection(IniFile onlineVersions, String searchProdCode, String localVersion) {
    String[] onlineSections = onlineVersions.getListOfSections();
    for (int i = 0; i < onlineSections.length; i++) {
      String onlineSection = onlineSections[i];
      String prodCode        = onlineVersions.getLine(onlineSection, "ProdCode", null);
      String onlineMinVersion    = onlineVersions.getLine(onlineSection, "MinVersion", null);
      String onlineMaxVersion    = onlineVersions.getLine(onlineSection, "MaxVersion", null);
      String os              = onlineVersions.getLine(onlineSection, "OS", null);
      String var             = onlineVersions.getLine(onlineSection, "Var", null);
      String sn              = onlineVersions.getLine(onlineSection, "SN", null);
      String regEmail        = onlineVersions.getLine(onlineSection, "RegEMail", null);
      String mailServer      = onlineVersions.getLine(onlineSection, "MS", null);
      String mailUser        = onlineVersions.getLine(onlineSection, "MU", null);
      String beta            = onlineVersions.getLine(onlineSection, "Beta", null);
      String plugIn          = onlineVersions.getLine(onlineSection, "PlugIn", null);

      // Every check below can only clear found. A section has to survive all of them, and a single
      // failed check rejects it.
      boolean found = true;
      // ProdCode holds a comma-separated list. A trailing comma is added and searchProdCode plus a
      // comma is looked for, so "A1,B2" becomes "A1,B2," and matches a search for "B2". The match
      // is case-sensitive.
      if (prodCode != null) {
        prodCode += ',';  
        if (prodCode.indexOf(searchProdCode+',') == -1) {
          found = false;
        }  
      }
      // Versions are compared as plain strings. MinVersion "02.01" against local "02.00" gives a
      // positive result, so the section is rejected, and MaxVersion works the other way. The
      // ordering is lexical, so this only orders versions whose text has the same width.
      if (onlineMinVersion != null && onlineMinVersion.compareTo(localVersion) > 0) {
        found = false;
      }
      if (onlineMaxVersion != null && onlineMaxVersion.compareTo(localVersion) < 0) {
        found = false;
      }
      // An OS value starting with WIN is skipped on a Macintosh, and one starting with MAC is
      // skipped elsewhere. Any other OS value does not filter.
      if (os != null && os.toUpperCase().startsWith("WIN") && Utils.isMacintosh()) {
        found = false;  
      }
      if (os != null && os.toUpperCase().startsWith("MAC") && !Utils.isMacintosh()) {
        found = false;  
      }
      // The same comma-list test as ProdCode, but both sides are upper-cased, so serial numbers
      // match regardless of case.
      if (sn != null) {
        sn = sn.toUpperCase() + ',';  
        String localSN = crew.getSecurity().getSerialNumber().toUpperCase() + ',';
        if (sn.indexOf(localSN) == -1) {
          found = false;
        }
      }
      // The registered e-mail defaults to "unregistered" when the field is absent. The list and
      // the address are both upper-cased before the comma-suffixed search.
      if (regEmail != null) {
        regEmail += ',';  
        if (regEmail.toUpperCase().indexOf(crew.getClerk().getRegistrationField("EMail","unregistered").toUpperCase() + ',') == -1) {
          found = false;
        }
      }
      
      // VAR is one value compared without case against the Licensing/VAR setting, which defaults
      // to "". A section naming a VAR therefore never matches when none is set.
      if (var != null) {
        String localVar = crew.getClerk().getSettings().getLine("Licensing", "VAR", "");
        if (var.compareToIgnoreCase(localVar) != 0) {
          found = false;
        }
      }
      
      // The MS and MU keys are compared case-insensitively with the mailer's getSv and getUs
      // values.
      if (mailServer != null && mailServer.compareToIgnoreCase(crew.getMailer().getSv()) != 0) {
        found = false;
      }
      
      if (mailUser != null && mailUser.compareToIgnoreCase(crew.getMailer().getUs()) != 0) {
        found = false;
      }
      
      if (plugIn != null && !crew.getClerk().hasPlugIn(plugIn)) {
        found = false;
      }
      
      // "yes" requires a nonzero BETA_BUILD and "no" requires zero. Any other text must equal
      // BETA_BUILD written as a number, so Beta=3 matches only when BETA_BUILD is 3.
      if (beta != null) {
        if (beta.equalsIgnoreCase("yes")) {
          if (Constants.BETA_BUILD == 0) {
            found = false;
          }
        } else if (beta.equalsIgnoreCase("no")) {
          if (Constants.BETA_BUILD != 0) {
            found = false;
          }
        } else {
          if (!beta.equalsIgnoreCase(Constants.BETA_BUILD+"")) {
            found = false;
          }
        }
      }
      
      if (found) {
        return onlineSection;
      }
    }
    return null;  
  }
  
  /**
   * Runs only after no data set matched. It looks for a section for the product code at the padded
   * application version, sets the status text and returns the status code.
   */
  private int checkProductUpdate(IniFile onlineVersions) {
    String onlineSection = findMatchingSection(
                      onlineVersions, 
                      crew.getSecurity().getProdCode(),
                      Constants.APPLICATION_PADDED_VERSION);
    if (onlineSection != null) {
      loadUpdateInfo(onlineVersions, onlineSection);
      progressMessage.setText("An iPAS update is available.");
      return STATUS_NEEDS_UPDATE;
    }
    progressMessage.setText("Your program is current.");
    return STATUS_CURRENT;
  }

  /**
   * Tries each local data set under its own name and version, and stops at the first one that has
   * a matching section. Hashtable key order is unspecified, so when several data sets have
   * updates, which one is shown is not fixed.
   */
  private int checkDataSetUpdates(IniFile onlineVersions) {
    // Each key is cast to String and used as the search code, and each value is cast to String and
    // used as the local version.
    Hashtable dataSets = Clerk.getDataSetVersions();
    Object[] localDataSetNames = dataSets.keySet().toArray();
    for (int i = 0; i < localDataSetNames.length; i++) {
      String localDataSetName = (String)localDataSetNames[i];
      String localVersion = ((String)dataSets.get(localDataSetName));
      String onlineSection = findMatchingSection(
                      onlineVersions, 
                      localDataSetName,
                      localVersion);
      if (onlineSection != null) {
        loadUpdateInfo(onlineVersions, onlineSection);
        progressMessage.setText("An iPAS update is available.");
        return STATUS_NEEDS_UPDATE;
      }
    }        
    progressMessage.setText("Your program is current.");
    return STATUS_CURRENT;
  }
  
  /**
   * Runs on the search thread. The progress bar steps 33, 66, 100 across logon, the info-file
   * download and parsing, and any exception is turned into a status code instead of being thrown.
   */
  private int checkOnline() {
    // Records how far the check got. It stays 0 until logon succeeds, becomes 1 before the info
    // file is downloaded, and 2 once it is downloaded.
    int process = 0;
    try {
      progressBar.setMaximum(100);
      progressBar.setValue(33);
      progressMessage.setText("Connecting online...");
      showPanel(searchingPanel);
      downloader.logon();
      progressBar.setValue(66);
      progressMessage.setText("Searching online for updates...");
      process = 1;
      downloader.download(Constants.FTP_UPDATE_INFO_FILE_NAME);
      progressBar.setValue(100);
      process = 2;
      // The info file is read from the downloader's local copy, so a stale file from an earlier
      // run would be read only if download did not throw.
      IniFile iniFile = new IniFile(downloader.fullLocalFileName(Constants.FTP_UPDATE_INFO_FILE_NAME));
      // Data-set updates take priority. A data-set match returns at once, and in that case the
      // product section is never checked.
      if (checkDataSetUpdates(iniFile) == STATUS_NEEDS_UPDATE) {
        return STATUS_NEEDS_UPDATE;
      }
      return checkProductUpdate(iniFile);
    } catch (Exception ex) {
      ex.printStackTrace();
      // Only a failure after logon succeeded but before the info file finished downloading counts
      // as updates being offline. Failures during logon, or while parsing and matching at stage 2,
      // are reported as unable to connect.
      if (process == 1) {
        return STATUS_UPDATES_OFFLINE;
      }  
      return STATUS_UNABLE_TO_CONNECT;
    }
  }

  /**
   * Reuses the searching panel as a download progress view starting at 0. The listener is
   * registered before the transfer starts, so no progress or completion event can be missed.
   */
  private void startBackgroundDownload() {
    try {
      progressBar.setValue(0);
      progressMessage.setText("Downloading the current update...");
      showPanel(searchingPanel);
      addDownloadListener();
      downloader.backgroundDownload(updateFileName);
    } catch(Exception ex) {
      ex.printStackTrace();
      // Only exceptions thrown while starting the transfer land here. Errors reported later reach
      // the listener's error method instead.
      removeDownloadListener();
    }
  }
  
  /**
   * Hands over to an external updater. The downloaded update.ini and update.zip are copied into
   * the updater's temp folder, and an updater jar from the download folder, if present, overwrites
   * lib/IPASUpdater.jar relative to the working directory.
   */
  private void installUpdate(ActionEvent e) {
    try {
      // the Janitor removes the updater's folder at each start
      (new File(Constants.UPDATER_TEMP_FOLDER_PATH)).mkdirs();
      // mkdirs runs first because the copies expect the target folder to exist. A copy failure
      // skips the launch and the exit, and leaves the application running.
      FileUtils.copyFile(downloader.fullLocalFileName("update.ini"), Constants.UPDATER_TEMP_FOLDER_PATH+"update.ini");
      FileUtils.copyFile(downloader.fullLocalFileName("update.zip"), Constants.UPDATER_TEMP_FOLDER_PATH+"update.zip");
      String localPath = downloader.fullLocalFileName("IPASUpdater.jar");
      if ((new File(localPath)).exists()) {
        FileUtils.copyFile(localPath,    "lib/IPASUpdater.jar");
      }
      // The next check time is pushed forward before launching, so the time is already advanced
      // when the application exits.
      crew.getClerk().advanceNextUpdateTime();
      if (Utils.isMacintosh()) {
        Runtime.getRuntime().exec(Constants.UPDATER_LAUNCH_MAC);
      } else {
        Runtime.getRuntime().exec(Constants.UPDATER_LAUNCH_WIN);
      }
      // Ends the JVM right after starting the updater process, which is launched with the
      // platform-specific command. No further cleanup in this class runs.
      System.exit(0);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * A failed restricted-area password check simulates a click on the ask-later button. That runs
   * onAskLaterClicked and any listeners added through addButtonListeners, and no search happens.
   */
  private void onSearchClicked(ActionEvent e) {
    if (!crew.getSecurity().checkForRestrictedAreaPassword()) {
      askLaterButton.doClick();
      return;
    }
    // The search talks to the server off the event thread, so the window shows its progress.
    new Thread(new Runnable() {
      public void run() {
        int rslt = checkOnline();
        if (rslt == STATUS_NEEDS_UPDATE) {    
          showPanel(updateAvailablePanel);
        } else if (rslt == STATUS_UPDATES_OFFLINE) {
          showPanel(offlinePanel);   
        } else if (rslt == STATUS_UNABLE_TO_CONNECT) {
          showPanel(unableToConnectPanel);  
        } else {
          showPanel(currentPanel);
        }
      }
    }).start();
  }

  /**
   * Only valid after a search chose updateAvailablePanel, since updateFileName comes from the
   * matched section.
   */
  private void onDownloadClicked(ActionEvent e) {
    startBackgroundDownload();    
  }

  /**
   * Beta builds only get a message and the next check time is not changed. Otherwise the clerk
   * advances it, and the button's label shows the configured interval in days.
   */
  private void onAskLaterClicked(ActionEvent e) {
    if (crew.getClerk().isBeta()) {
      JOptionPane.showMessageDialog(parentFrame, "Beta versions require daily update checks.",  "iPAS Updater", JOptionPane.INFORMATION_MESSAGE);
    } else {
      crew.getClerk().advanceNextUpdateTime();
    }
  }

  /**
   * Guarded by the same password check as a search, but a failed check here just returns with no
   * simulated click.
   */
  private void onNeverAskClicked(ActionEvent e) {
    if (!crew.getSecurity().checkForRestrictedAreaPassword()) {
      return;
    }
    if (crew.getClerk().isBeta()) {
      JOptionPane.showMessageDialog(parentFrame, "Beta versions require daily update checks.",  "iPAS Updater", JOptionPane.INFORMATION_MESSAGE);
    } else {
      // Stores -1.0 as the next update time in place of advancing it. Beta builds are refused with
      // the same message as ask-later.
      crew.getClerk().setNextUpdateTime(-1.0F);
    }
  }
  
  /**
   * Must be called to choose the first visible panel, since after construction every state panel
   * is visible.
   */
  public void start(boolean ask) {
    if (ask) {
      showPanel(askPanel);    
    } else {
      showPanel(searchPanel);    
    }
  }
  
  /**
   * Logs the shared downloader off. It does not stop a background download or remove its listener.
   */
  public void stop() {
    downloader.logOff();    
  }
  
  /**
   * Lets the owner hear the ask-later and never-ask clicks in addition to this panel's own
   * handlers, including the simulated ask-later click after a failed password check.
   */
  public void addButtonListeners(ActionListener listener) {
    neverAskButton.addActionListener(listener);
    askLaterButton.addActionListener(listener);
  }

  /**
   * Only the progress message takes the decorator's colour scheme. The other texts keep the
   * colours set in jbInit.
   */
  public void decorate(Decorator decorator) {
    progressMessage.setForeground(decorator.colorScheme);  
  }
  
}
