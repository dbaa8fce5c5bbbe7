/*
 * Runs a step-by-step Swing wizard that connects to an FTP server through the crew's
 * FTPJobManager, lets the user pick and sign on to an account, lists the drill, drill package and
 * production files they may access, then downloads the chosen ones and copies them into simulator
 * lesson folders. Each step starts an FTPJob under its own job ID, and managerListener's
 * jobFinished picks the next step by matching that ID, while the CardLayout on center switches
 * between the connect, account, sign-on, progress and drill-list cards. start() must be called to
 * register the listener and stop() disconnects and unregisters it. Outcomes reach the caller's
 * ActionListener as "DrillDownloaderPanel_succeeded", "_failed" or "_cancelled" commands.
 */
package ipas.ppt.ftp;

import com.borland.jbcl.layout.BoxLayout2;
import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.Performance;
import ipas.crew.Crew;
import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;

import drasanor.ftp.librarian.utils.AccountPicker;
import drasanor.ftp.librarian.utils.Assignment;
import drasanor.ftp.librarian.utils.AssignmentList;
import drasanor.ftp.librarian.utils.AssignmentTableModel;
import drasanor.ftp.manager.FTPFileInfo;
import drasanor.ftp.manager.FTPJob;
import drasanor.ftp.manager.FTPJobManager;
import drasanor.ftp.manager.FTPManagerEvent;
import drasanor.ftp.manager.FTPManagerException;
import drasanor.ftp.manager.FTPManagerListener;
import drasanor.ftp.manager.FTPManagerListenerAdapter;
import drasanor.ftp.manager.FTPTask;
import drasanor.ftp.manager.utils.SignOnDialog;
import drasanor.ftp.utils.Account;
import drasanor.ftp.utils.User;
import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.drill.DrillPackage;
import drasanor.py3dtools.drill.Production;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.FlashableButton;

public class DrillDownloaderPanel extends JPanel {
  /**
   * Each job ID is the clock reading plus an offset of 0 to 3, so the four IDs stay distinct even
   * when all four reads return the same millisecond; managerListener relies on this to tell which
   * step finished.
   */
  private long connectJobId = System.currentTimeMillis();
  private long signOnJobId = System.currentTimeMillis()+1;
  private long fileInfoJobId = System.currentTimeMillis()+2;
  private long unpackJobId = System.currentTimeMillis()+3;
  private FTPJobManager jobManager;
  private Crew crew;
  private Frame frame;
  /**
   * Shared with tableModel, which gets the same list instance in the constructor, so clearing and
   * refilling it in setupAssignmentTable changes what the table shows.
   */
  private AssignmentList assignments = new AssignmentList();
  private AssignmentTableModel tableModel;
  private Account account;
  private User user;
  /**
   * Stays -1 until processAssignment runs; afterwards it is the index of the assignment whose job
   * is running, read back when the unpack job finishes.
   */
  private int currentAssignmentIndex = -1;
  private ActionListener callbackListener;

  Border border2 = BorderFactory.createEmptyBorder(20, 20, 20, 20);
  CardLayout cardLayout1 = new CardLayout();
  JLabel jLabel1 = new JLabel();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel top = new JPanel();
  JbcBevelText jbcBevelText5 = new JbcBevelText();
  JPanel center = new JPanel();
  Border border1 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  JPanel pnlConnect = new JPanel();
  JPanel pnlSignOn = new JPanel();
  JPanel pnlPickAccount = new JPanel();
  VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
  JButton btnConnect = new JButton();
  JPanel jPanel1 = new JPanel();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel pnlProgress = new JPanel();
  VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
  JPanel jPanel2 = new JPanel();
  JLabel lblProgress = new JLabel();
  JPanel jPanel4 = new JPanel();
  JTextArea jTextArea1 = new JTextArea();
  BorderLayout borderLayout4 = new BorderLayout();
  BoxLayout2 boxLayout21 = new BoxLayout2();
  JPanel jPanel3 = new JPanel();
  JPanel jPanel5 = new JPanel();
  BorderLayout borderLayout3 = new BorderLayout();
  JPanel signOnPanel = new JPanel();
  VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
  JPanel pnlPickDrill = new JPanel();
  BorderLayout borderLayout5 = new BorderLayout();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable table = new JTable();
  JPanel jPanel7 = new JPanel();
  FlashableButton btnDownload = new FlashableButton();
  JPanel jPanel8 = new JPanel();
  JButton btnTryAgain = new JButton();

  /**
   * Builds the components only; jobManager, crew, frame and callbackListener stay null here, so
   * only the two-argument constructor yields a panel that can run the wizard.
   */
  public DrillDownloaderPanel() {
    try {
      initComponents();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Every assignment and the table model use unpackJobId, so each download job reports under the
   * same ID. The model also gets btnDownload, which setupAssignmentTable disables before the drill
   * list is shown.
   */
  public DrillDownloaderPanel(Performance performance, ActionListener listener) {
    this();
    frame = performance.getMainFrame();
    crew = performance.getCrew();
    jobManager = crew.getFTPJobManager();
    callbackListener = listener;
    btnTryAgain.setVisible(false);
    tableModel = new AssignmentTableModel(unpackJobId, assignments, btnDownload);
  }
  /**
   * The card names passed to center.add here must match the strings given to cardLayout1.show
   * elsewhere. Fields declared lower in the class, such as btnCancelConnect and bottom, are
   * already set when this runs, because all field initializers finish before the constructor body.
   */
  private void initComponents() throws Exception {
    this.setLayout(borderLayout1);
    jbcBevelText5.setFont(new Font("Dialog", 0, 24));
    jbcBevelText5.setText("Online 3D Drills & Productions");
    center.setLayout(cardLayout1);
    pnlConnect.setLayout(verticalFlowLayout1);
    btnConnect.setFont(new java.awt.Font("Dialog", 1, 12));
    btnConnect.setForeground(Color.red);
    btnConnect.setPreferredSize(new Dimension(100, 25));
    btnConnect.setFocusPainted(false);
    btnConnect.setText("  Connect  ");
    btnConnect.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onConnectClicked(e);
      }
    });
    verticalFlowLayout1.setAlignment(1);
    top.setOpaque(false);
    this.setOpaque(false);
    center.setOpaque(false);
    pnlSignOn.setLayout(boxLayout21);
    jLabel1.setFont(new java.awt.Font("Dialog", 1, 12));
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setText("Click \"Connect\" to connect to the internet.");
    pnlPickAccount.setLayout(borderLayout2);
    pnlSignOn.setOpaque(false);
    pnlConnect.setOpaque(false);
    jPanel1.setOpaque(false);
    pnlPickAccount.setBorder(border2);
    pnlPickAccount.setOpaque(false);
    pnlProgress.setLayout(verticalFlowLayout2);
    verticalFlowLayout2.setAlignment(1);
    pnlProgress.setOpaque(false);
    lblProgress.setBackground(new Color(232, 232, 232));
    lblProgress.setFont(new java.awt.Font("Dialog", 1, 12));
    lblProgress.setForeground(Color.red);
    lblProgress.setHorizontalAlignment(SwingConstants.CENTER);
    lblProgress.setText("");
    jTextArea1.setFont(new java.awt.Font("Dialog", 1, 12));
    jTextArea1.setOpaque(false);
    jTextArea1.setEditable(false);
    jTextArea1.setMargin(new Insets(5, 5, 5, 5));
    jTextArea1.setText("Click on an account you want to access and click \"Open\".  You can also modify the list of accounts using \"Add Account\" and \"Remove Account.\"");
    jTextArea1.setLineWrap(true);
    jTextArea1.setWrapStyleWord(true);
    jPanel4.setLayout(borderLayout4);
    jPanel4.setOpaque(false);
    boxLayout21.setAxis(1);
    jPanel5.setBorder(BorderFactory.createRaisedBevelBorder());
    jPanel5.setPreferredSize(new Dimension(400, 37));
    jPanel5.setLayout(borderLayout3);
    jPanel2.setOpaque(false);
    jPanel3.setLayout(verticalFlowLayout3);
    verticalFlowLayout3.setAlignment(1);
    signOnPanel.setBorder(null);
    signOnPanel.setOpaque(false);
    jPanel3.setOpaque(false);
    pnlPickDrill.setLayout(borderLayout5);
    btnDownload.setFont(new java.awt.Font("Dialog", 1, 12));
    btnDownload.setForeground(Color.red);
    btnDownload.setPreferredSize(new Dimension(100, 25));
    btnDownload.setText("Download");
    btnDownload.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onDownloadClicked(e);
      }
    });
    btnTryAgain.setFont(new java.awt.Font("Dialog", 1, 12));
    btnTryAgain.setText("Click Here To Pick Another Account");
    btnTryAgain.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onTryAgainClicked(e);
      }
    });
    jPanel8.setOpaque(false);
    pnlPickDrill.setOpaque(false);
    jScrollPane1.setOpaque(false);
    jPanel7.setOpaque(false);
    table.setOpaque(false);
    btnCancelConnect.setFont(new java.awt.Font("Dialog", 1, 12));
    btnCancelConnect.setPreferredSize(new Dimension(100, 25));
    btnCancelConnect.setFocusPainted(false);
    btnCancelConnect.setText("Cancel");
    btnCancelConnect.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onCancelConnect(e);
      }
    });
    jPanel6.setLayout(verticalFlowLayout4);
    jPanel6.setBorder(BorderFactory.createRaisedBevelBorder());
    jPanel6.setOpaque(true);
    bottom.setOpaque(false);
    jbcBevelText1.setFont(new java.awt.Font("Dialog", 1, 12));
    jbcBevelText1.setText("Click in the check box to the right of the drills you want to download, then click Download.");
    jPanel9.setOpaque(false);
    pnlConnect.add(jLabel1, null);
    pnlConnect.add(jPanel1, null);
    jPanel1.add(jPanel6, null);
    jPanel6.add(btnConnect, null);
    top.add(jbcBevelText5, null);
    this.add(center, BorderLayout.CENTER);
    center.add(pnlConnect, "pnlConnect");
    center.add(pnlPickAccount, "pnlPickAccount");
    pnlPickAccount.add(jPanel4, BorderLayout.NORTH);
    center.add(pnlProgress, "pnlProgress");
    pnlProgress.add(jPanel2, null);
    pnlProgress.add(jPanel8, null);
    jPanel8.add(btnTryAgain, null);
    jPanel2.add(jPanel5, null);
    jPanel4.add(jTextArea1, BorderLayout.CENTER);
    center.add(pnlSignOn, "pnlSignOn");
    pnlSignOn.add(jPanel3, null);
    jPanel3.add(signOnPanel, null);
    jPanel5.add(lblProgress, BorderLayout.CENTER);
    pnlPickDrill.add(jScrollPane1, BorderLayout.CENTER);
    jScrollPane1.getViewport().add(table, null);
    pnlPickDrill.add(jPanel7, BorderLayout.SOUTH);
    jPanel7.add(btnDownload, null);
    pnlPickDrill.add(jPanel9, BorderLayout.NORTH);
    jPanel9.add(jbcBevelText1, null);
    center.add(pnlPickDrill, "pnlPickDrill");
    this.add(top, BorderLayout.NORTH);
    this.add(bottom, BorderLayout.SOUTH);
    bottom.add(btnCancelConnect, null);
  }
  /**
   * A new picker is created on each call and its modeless panel goes in the CENTER of
   * pnlPickAccount. Only the "AccountPicker Passed" command moves on; any other command is ignored
   * and the card stays as it is.
   */
  private void showAccountPicker() {
    final AccountPicker accountPicker = new AccountPicker(frame, jobManager);

    accountPicker.setupForModelessOperation(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equalsIgnoreCase("AccountPicker Passed")) {
          account = accountPicker.getSelectedAccount();
          openAccount();
        }
      }
    });
    pnlPickAccount.add(accountPicker.getModelessPanel(), BorderLayout.CENTER);
    cardLayout1.show(center, "pnlPickAccount");
  }
  /**
   * The job runs under signOnJobId. It opens the chosen account and then downloads its prefs, and
   * when it finishes managerListener calls showSignOnDialog. An FTPManagerException is only
   * printed, which leaves the progress card showing.
   */
  private void openAccount() {
    try {
      cardLayout1.show(center, "pnlProgress");

      FTPJob openAccountJob = new FTPJob(signOnJobId, jobManager);
      openAccountJob.addTask(FTPTask.createOpenAccountTask(jobManager, account, false, true, "Opening 3D Online Account: " + account.getAccountName()));
      openAccountJob.addTask(FTPTask.createDownloadAccountPrefsTask(jobManager));
      openAccountJob.startAndStayConnected();
    }
    catch(FTPManagerException e) {
      e.printStackTrace();
    }
  }
  private void showSignOnDialog() {
    final SignOnDialog signOnDialog = new SignOnDialog(frame, jobManager, account);

    signOnDialog.setModelessOperation(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Commands that do not start with "signondialog" in any case are ignored, so the dialog
        // panel stays until a real outcome arrives.
        if(!e.getActionCommand().toLowerCase().startsWith("signondialog")) {
          return;
        }

        // The dialog panel is removed before branching, so a later call to showSignOnDialog adds
        // its fresh panel to an empty signOnPanel.
        signOnPanel.remove(signOnDialog.getModelessPanel());
        if(e.getActionCommand().equalsIgnoreCase("SignOnDialog Passed")) {
          downloadFileInfo(signOnDialog.getOnlineUser());
        }
        else if(e.getActionCommand().equalsIgnoreCase("SignOnDialog Failed")) {
          // The ActionEvent source here is the anonymous listener object, not the panel, and the
          // same holds in jobAborted.
          callbackListener.actionPerformed(new ActionEvent(this, 0,"DrillDownloaderPanel_failed"));
        }
        else if(e.getActionCommand().equalsIgnoreCase("SignOnDialog Cancelled")) {
          callbackListener.actionPerformed(new ActionEvent(this, 0,"DrillDownloaderPanel_cancelled"));
        }
      }
    });
    JPanel thisPanel = signOnDialog.getModelessPanel();
    thisPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    signOnPanel.add(thisPanel);
    cardLayout1.show(center, "pnlSignOn");
  }
  /**
   * Asks the job manager's file list for the entries this.user may access, so user must be set
   * first.
   */
  private FTPFileInfo[] getAccessibleDrillFiles() {
    Vector newList = new Vector();
    FTPFileInfo[] list = jobManager.getFTPFileList().getUserAccessableList(user,true,true);
    for (int i=0; i<list.length; i++) {
      // The ".sem" ending is stripped before the type check. For example, a sanitized name equal
      // to "show" + DRILL_PACKAGE_FILE_SUFFIX + ".sem" becomes "show" + DRILL_PACKAGE_FILE_SUFFIX
      // and is kept. A name with none of the three suffixes is dropped.
      String fileName = FileUtils.removeSuffix(list[i].getSanitizedFileName(),".sem");
      // The single | runs all three checks every time, but the result matches ||.
      if (FileUtils.hasSuffix(fileName, Drill.DRILL_FILE_SUFFIX) |
          FileUtils.hasSuffix(fileName, Drill.DRILL_PACKAGE_FILE_SUFFIX) |
          FileUtils.hasSuffix(fileName, Drill.PRODUCTION_FILE_SUFFIX)) {
        newList.add(list[i]);
      }
    }
    FTPFileInfo[] result = new FTPFileInfo[newList.size()];
    newList.copyInto(result);
    return result;
  }
  /**
   * The user is stored before the list is built because getAccessibleDrillFiles filters by it. The
   * job adds one semaphore download task per accessible file; for 3 files the messages run "1 of
   * 3" to "3 of 3". When the job finishes, managerListener calls setupAssignmentTable.
   */
  private void downloadFileInfo(User user) {
    try {
      this.user = user;
      cardLayout1.show(center, "pnlProgress");

      FTPJob job = new FTPJob(fileInfoJobId, jobManager);
      FTPFileInfo[] accessableSemaphores = getAccessibleDrillFiles();
      for (int i=0; i<accessableSemaphores.length; i++) {
        job.addTask(FTPTask.createDownloadSemaphoreTask(jobManager, accessableSemaphores[i],true, "Downloading file information " + (i+1) + " of " + accessableSemaphores.length + "..."));
      }
      job.startAndStayConnected();
    }
    catch(FTPManagerException e) {
      e.printStackTrace();
    }
  }
  /**
   * Must run only after the semaphore job has finished, since each Assignment is built from the
   * semaphore held by its FTPFileInfo. The list is recomputed rather than reused, so it reflects
   * the current file list.
   */
  private void setupAssignmentTable() {
    FTPFileInfo[] accessableSemaphores = getAccessibleDrillFiles();

    assignments.removeAllElements();
    for (int i=0; i<accessableSemaphores.length; i++) {
      assignments.add(new Assignment(unpackJobId, accessableSemaphores[i].getSemaphore(), jobManager));
    }
    // Runs before tableModel.setup so the hasCopyInAppsDataDir flags are set when the model reads
    // the assignments.
    updateDownloadVersions();
    tableModel.setup(frame, table, jobManager, user, account.getAccountName(), true);
    tableModel.setVerbose(false);
    table.setColumnSelectionAllowed(false);

    // With no rows the Download card is never shown, so processAssignment cannot start on an empty
    // list from here. The try-again button sends the user back to the account picker instead.
    if (tableModel.getRowCount() == 0) {
      lblProgress.setText("There are currently no files in this account for your access.");
      btnTryAgain.setVisible(true);
      cardLayout1.show(center, "pnlProgress");
    }
    else {
      btnDownload.setEnabled(false);
      cardLayout1.show(center, "pnlPickDrill");
    }
  }
  /**
   * Only TYPE_DOWNLOAD assignments are copied; any other type returns true at once, so the chain
   * still moves on. Every exception, including the path check's IOException, is caught and turned
   * into false, and jobFinished then shows an error and stops the chain.
   */
  private boolean unpackAssignment(int assignmentIndex) {
    try {
      Assignment assignment = assignments.assignmentAt(assignmentIndex);

      // if the current assignment was a downloading assignment, copy the file to a
      // lessons dir...
      if (assignment.isType(Assignment.TYPE_DOWNLOAD)) {
        String fileName = assignment.semaphore.getOwnersOriginalFileName();
        String localPathIntoAccount = jobManager.getLocalPathIntoAccount();

        // The server-supplied file name is resolved against the account folder first. A name such
        // as "../../x" resolves outside it and is refused.
        if (!isInsideFolder(localPathIntoAccount, localPathIntoAccount+fileName)) {
          throw new IOException("File name leaves the account folder: " + fileName);
        }
        // The three suffix checks are separate ifs, not else-ifs, so a name that ended in more
        // than one suffix would run more than one copy routine.
        if (FileUtils.hasSuffix(fileName, Drill.DRILL_FILE_SUFFIX)) {
          copyDrillFile(localPathIntoAccount+fileName);
        }
        if (FileUtils.hasSuffix(fileName, Drill.DRILL_PACKAGE_FILE_SUFFIX)) {
          copyDrillPackage(localPathIntoAccount+fileName);
        }
        if (FileUtils.hasSuffix(fileName, Drill.PRODUCTION_FILE_SUFFIX)) {
          copyProduction(localPathIntoAccount+fileName);
        }
      }
      return true;
    }
    catch(Exception xc) {
      return false;
    }
  }
  /**
   * Both paths are made canonical, so ".." parts and links are resolved before the comparison. A
   * separator is appended to the base so that "/data/acct" does not count as the parent of
   * "/data/acct2/f". A path equal to the base itself does not start with "/data/acct/", so it
   * returns false.
   */
  private static boolean isInsideFolder(String basePath, String fullPath) throws IOException {
    String base = new File(basePath).getCanonicalPath();
    String path = new File(fullPath).getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return path.startsWith(prefix);
  }
  /**
   * Drives the downloads one at a time. Each call starts the job for one index, and when that job
   * finishes managerListener unpacks it and calls this again with index+1. Once the index passes
   * the end, it shows the success dialog and reports "succeeded" to the caller.
   */
  private void processAssignment(int assignmentIndex) {
    if (assignmentIndex >= assignments.size()) {
      JOptionPane.showMessageDialog(frame,
        "The selected 3D Interactive Drills have been \n" +
        "successfully downloaded for use with the \n" +
        Constants.PLUGIN_3DJAVA, "3D Online Manager", JOptionPane.INFORMATION_MESSAGE);
      callbackListener.actionPerformed(new ActionEvent(this, 0,"DrillDownloaderPanel_succeeded"));
    }
    else {
      try {
        // Set before starting the job because jobFinished reads currentAssignmentIndex to know
        // which assignment to unpack.
        currentAssignmentIndex = assignmentIndex;
        assignments.assignmentAt(currentAssignmentIndex).job.startAndStayConnected();
      }
      catch(drasanor.ftp.manager.FTPManagerException xc) {
        xc.printStackTrace();
      }
    }
  }
  /**
   * Returns "+", then the account ID, then ".", then the sanitized "Title - ", then the file name.
   * For account ID 42, title "Opener" and file name "show", the result is "+42.Opener - show",
   * assuming sanitizing leaves that title unchanged. An untitled drill adds no title part before
   * sanitizing.
   */
  private String buildLessonFolderName(Drill drill, String drillFullPath) {
    String title = "";
    if (!drill.isUntitled()) {
      title = drill.getDrillTitle()+" - ";
    }
    return new StringBuilder().append('+').append(jobManager.getOpenedAccount().getAccountID()).append('.').append(FileUtils.sanatizeOSDirName(title)).append(FileUtils.extractFileName(drillFullPath)).toString();
  }
  /**
   * The folder depends only on the account ID and the sanitized title, so two productions with the
   * same title in one account map to the same folder.
   */
  private String buildLessonFolderName(Production production) {
    String title = production.getTitle();
    return new StringBuilder().append('+').append(jobManager.getOpenedAccount().getAccountID()).append('.').append(FileUtils.sanatizeOSDirName(title)).toString();
  }
  /**
   * The drill is read only to get its title for the folder name. The file is then copied as
   * drill.3dj beside the shared viewer script, saved as viewer.scp. The result of mkdirs is
   * ignored, and a failed copy throws up to unpackAssignment.
   */
  private void copyDrillFile(String full3DJPath) throws Exception {
    Drill drill = new Drill();
    drill.readData(full3DJPath);

    String destPath = Constants.SIMULATOR_LESSONS_PATH + buildLessonFolderName(drill, full3DJPath) + File.separator;

    new File(destPath).mkdirs();
    FileUtils.copyFile(full3DJPath, destPath+"drill.3dj");
    FileUtils.copyFile(Constants.SIMULATOR_VIEWER_SCRIPT_PATH, destPath+"viewer.scp");
  }
  /**
   * The package is opened into the temp folder. The folder name uses the package's own file name,
   * while the title comes from the drill inside it.
   */
  private void copyDrillPackage(String full3DZPath) throws Exception {
    DrillPackage pkg = new DrillPackage(full3DZPath, Constants.TEMP_FOLDER_PATH);
    String full3DJPath = pkg.get3DJFullFileName();

    Drill drill = new Drill();
    drill.readData(pkg.get3DJFullFileName());

    String destPath = Constants.SIMULATOR_LESSONS_PATH + buildLessonFolderName(drill, full3DZPath) + File.separator;

    new File(destPath).mkdirs();
    FileUtils.copyFile(full3DJPath, destPath+"drill.3dj");
    FileUtils.copyFile(Constants.SIMULATOR_VIEWER_SCRIPT_PATH, destPath+"viewer.scp");

    String[] auxFullFileNames = pkg.getContentsFullFileNames();

    // Files with the drill suffix are skipped because the drill was already copied as drill.3dj
    // above. Every other file in the package is copied under its own name.
    for (int i=0; i<auxFullFileNames.length; i++) {
      if (!FileUtils.hasSuffix(auxFullFileNames[i], Drill.DRILL_FILE_SUFFIX)) {
        FileUtils.copyFile(auxFullFileNames[i], destPath+FileUtils.extractFileName(auxFullFileNames[i]));
      }
    }
  }
  /**
   * The production is unpacked into the temp folder, with progress shown on lblProgress.
   */
  private void copyProduction(String full3DPPath) throws Exception {
    Production production = new Production(full3DPPath, Constants.TEMP_FOLDER_PATH);
    production.unpack(lblProgress, true);

    String destPath = Constants.SIMULATOR_LESSONS_PATH + buildLessonFolderName(production) + File.separator;
    new File(destPath).mkdirs();

    String sourcePath = production.getProductionDirPath();
    String[] fileNames = FileUtils.getFileList(sourcePath);

    // Only top-level files without the package suffix are copied here. Packages are handled in the
    // next loop instead.
    for (int i=0; i<fileNames.length; i++) {
      if (!FileUtils.hasSuffix(fileNames[i],Drill.DRILL_PACKAGE_FILE_SUFFIX)) {
        FileUtils.copyFile(sourcePath+fileNames[i], destPath+fileNames[i]);
      }
    }

    // Each package's contents go into a subfolder named after its 3DJ file. The path and name
    // arrays are read in parallel by index j.
    DrillPackage[] packages = production.getOrderedDrillPackages();
    for (int i=0; i<packages.length; i++) {
      String[] packageContentsPaths = packages[i].getContentsFullFileNames();
      String[] packageContentsNames = packages[i].getContentsFileNames();
      String packageDestPath = destPath+packages[i].get3DJFileName()+File.separator;
      new File(packageDestPath).mkdirs();

      for (int j=0; j<packageContentsPaths.length; j++) {
        FileUtils.copyFile(packageContentsPaths[j], packageDestPath+packageContentsNames[j]);
      }
    }
  }
  /**
   * Becomes active only once start() registers it and stops after stop() removes it. One listener
   * serves every job of this panel, and jobFinished uses the job ID to pick the next step.
   */
  private FTPManagerListener managerListener = new FTPManagerListenerAdapter() {
    public void jobStarted(FTPManagerEvent event) {
      if(event.isJobID(connectJobId)) {
        lblProgress.setText("Accessing the internet...");
      }
    }
    public void jobFinished(FTPManagerEvent event) {
      if(event.isJobID(connectJobId)) {
        showAccountPicker();
      }
      else if(event.isJobID(signOnJobId)) {
        showSignOnDialog();
      }
      else if(event.isJobID(fileInfoJobId)) {
        setupAssignmentTable();
      }
      else if (event.isJobID(unpackJobId)) {
        if (unpackAssignment(currentAssignmentIndex)) {
          processAssignment(currentAssignmentIndex+1);
        }
        else {
          JOptionPane.showMessageDialog(frame,
            "There was a problem unpacking the production downloaded " +
            "during the following operation.  \n" + event.getProgressMessage(),
            "Online Account Manager",
            JOptionPane.ERROR_MESSAGE);
        }
      }
    }
    // Runs for a job aborted under any ID, not only this panel's four, and always reports "failed"
    // to the caller after the dialog.
    public void jobAborted(FTPManagerEvent event) {
      JOptionPane.showMessageDialog(frame,
        "There was a problem performing this operation.  \n" + event.getErrorMessage(),
        "Online Account Manager",
        JOptionPane.ERROR_MESSAGE);
      callbackListener.actionPerformed(new ActionEvent(this, 0,"DrillDownloaderPanel_failed"));
    }
    public void taskStarted(FTPManagerEvent event) {
      lblProgress.setText(event.getProgressMessage());
    }
    public void taskProgress(FTPManagerEvent event) {
      // Shows the task's message followed by its percentage, for example "Downloading file
      // information 2 of 5... 40%".
      lblProgress.setText(event.getProgressMessage() + " " + event.getPercentComplete() + "%");
    }
    public void operatorMessageReceived(FTPManagerEvent event) {
      JOptionPane.showMessageDialog(frame, event.getProgressMessage());
    }
  };
  JButton btnCancelConnect = new JButton();
  JPanel jPanel6 = new JPanel();
  VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
  JPanel bottom = new JPanel();
  JPanel jPanel9 = new JPanel();
  JLabel jbcBevelText1 = new JLabel();
  /**
   * The connect job runs under connectJobId. It opens the root directory and then downloads the
   * system prefs. jobStarted shows "Accessing the internet..." and jobFinished opens the account
   * picker.
   */
  private void onConnectClicked(ActionEvent e) {
    try {
      cardLayout1.show(center, "pnlProgress");

      FTPJob job = new FTPJob(connectJobId, jobManager);
      job.addTask(FTPTask.createOpenRootDirectory(jobManager, "Connecting to a 3D Java Interactive server..."));
      job.addTask(FTPTask.createDownloadSystemPrefsTask(jobManager));
      job.startAndStayConnected();
    }
    catch (FTPManagerException xc) {
      xc.printStackTrace();
    }
  }
  /**
   * Starts the sequential chain at the first assignment; it goes on through managerListener until
   * processAssignment runs past the last index.
   */
  private void onDownloadClicked(ActionEvent e) {
    cardLayout1.show(center, "pnlProgress");
    processAssignment(0);
  }
  private void onCancelAction(ActionEvent e) {
    callbackListener.actionPerformed(new ActionEvent(this, 0,"DrillDownloaderPanel_cancelled"));
  }
  /**
   * Wired to the Cancel button in bottom. It only reports "cancelled" and does not disconnect or
   * unregister anything; that happens only in stop().
   */
  private void onCancelConnect(ActionEvent e) {
    callbackListener.actionPerformed(new ActionEvent(this, 0,"DrillDownloaderPanel_cancelled"));
  }
  /**
   * Goes back to the account card, where the picker panel added by showAccountPicker is still
   * present.
   */
  private void onTryAgainClicked(ActionEvent e) {
    btnTryAgain.setVisible(false);
    cardLayout1.show(center, "pnlPickAccount");
  }
  /**
   * Marks an assignment as having a local copy only when its semaphore's local download version is
   * above zero; zero or a negative version means no copy.
   */
  private void updateDownloadVersions() {
    for (int i=0; i<assignments.size(); i++) {
      Assignment assignment = assignments.assignmentAt(i);
      long ver = assignment.semaphore.getLocalDownloadVersion();
      assignment.hasCopyInAppsDataDir = (ver > 0);
    }
  }
  public void decorate(Decorator d) {
    jbcBevelText5.setForeground(d.stageFontColor);
  }
  /**
   * The listener is added before the connect card is shown, so events from the first job are not
   * missed. Call stop() later to remove it.
   */
  public void start() {
    jobManager.addListener(managerListener);
    cardLayout1.show(center, "pnlConnect");
  }
  /**
   * Disconnects the shared job manager before removing the listener.
   */
  public void stop() {
    jobManager.disconnect();
    jobManager.removeListener(managerListener);
  }
}
