/*
 * Shows an online leader board for one drill and runs an FTP job that uploads the performer's best
 * score and downloads fresh boards. The panel uses a CardLayout: the board card lists names, the
 * download date and an update button, and the updater card shows six numbered steps. startUpdate
 * builds and starts an FTPJob, and the shared ftpListener maps the job's task events onto step
 * indexes. The Flasher blinks whichever step is current. Callers are expected to call setup and
 * decorate, then start, and stop at the end, since start registers the listener and stop
 * disconnects and removes it.
 */
package ipas.ppt.ftp;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.Performance;
import ipas.crew.Clerk;
import ipas.crew.Crew;
import ipas.crew.Decorator;
import ipas.ppt.Cmd3DDrill;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

import drasanor.ftp.manager.FTPJob;
import drasanor.ftp.manager.FTPJobManager;
import drasanor.ftp.manager.FTPManagerEvent;
import drasanor.ftp.manager.FTPManagerListener;
import drasanor.ftp.manager.FTPManagerListenerAdapter;
import drasanor.ftp.manager.FTPTask;
import drasanor.ftp.utils.Account;
import drasanor.py3dtools.drill.CastMember;
import drasanor.py3dtools.sim.LeaderBoardData;

public class LeaderBoardPanel extends JPanel {

	/**
	 * Identifies this panel's FTP job; jobStarted and jobFinished ignore events whose job ID
	 * differs, and the same ID is reused on every update.
	 */
	private long jobId = System.currentTimeMillis();
	private long startTime = System.currentTimeMillis()+1;
	/**
	 * Each ID is -1 until startUpdate stores the value returned by job.addTask; taskStarted
	 * compares incoming task IDs against them to choose which step label flashes.
	 */
	private long openAccountTaskId = -1, uploadTaskId = -1, downloadTaskId =-1, endTaskId =-1, reloadTaskId =-1;
	/**
	 * Null means no score file is to be uploaded; prepareScoreFile clears it first, and
	 * startUpdate adds the upload task only when it is non-null.
	 */
	private String tempFolderPath = null;
	private String scoreFileName = null;
	/**
	 * Filters the board names to one drill; it stays empty until setup is called.
	 */
	private String scriptId = "";

	private CastMember performer;
	/**
	 * Indexes 0 to 5 are the six step labels and index 6 is the update button, so Flasher and
	 * showLeaderBoardCard address components by position.
	 */
	private JComponent[] steps = new JComponent[7];
	private Flasher flasher = new Flasher();
	/**
	 * Set only by decorate; Flasher and the step resets restore this colour, so decorate must run
	 * before an update starts.
	 */
	private Color fontColor;

	private FTPJobManager ftpManager;
	private Crew crew;
	private Frame mainFrame;
	private Clerk clerk;
	private Performance performance;

	private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.SHORT);
	private LeaderBoardData leaderBoardData = new LeaderBoardData(Constants.SIMULATOR_LESSONS_PATH, Constants.LEADERS_FILE_PATH);
	private boolean guestPerformer;

	JLabel lblWarning = new JLabel();
  Border border1 = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	JbcBevelText updateStep1 = new JbcBevelText();
	JbcBevelText updateStep2 = new JbcBevelText();
	JbcBevelText updateStep3 = new JbcBevelText();
	JbcBevelText updateStep4 = new JbcBevelText();
	JbcBevelText updateStep5 = new JbcBevelText();
	JbcBevelText updateStep6 = new JbcBevelText();
	JbcBevelText pnlTitle = new JbcBevelText();
	JPanel center = new JPanel();
	JScrollPane scrollPane = new JScrollPane();
	BorderLayout borderLayout2 = new BorderLayout();
	JList list = new JList();
	JbcBevelText lblSubTitle = new JbcBevelText();
	JPanel top = new JPanel();
	JbcBevelText lblTitle = new JbcBevelText();
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	JPanel leaderBoardPanel = new JPanel();
	BorderLayout borderLayout3 = new BorderLayout();
	CardLayout cardLayout1 = new CardLayout();
	JPanel updaterPanel = new JPanel();
	JPanel bottom = new JPanel();
	JbcMetallicPushButton btnUpdate = new JbcMetallicPushButton();
	JPanel jPanel1 = new JPanel();
	VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
	JPanel pnlSteps = new JPanel();
	VerticalFlowLayout verticalFlowLayout3 = new VerticalFlowLayout();
	JbcBevelText lblDate = new JbcBevelText();
	JLabel jLabel1 = new JLabel();
	JPanel jPanel2 = new JPanel();
	VerticalFlowLayout verticalFlowLayout4 = new VerticalFlowLayout();
	JLabel jLabel2 = new JLabel();
	JLabel lblProgress = new JLabel();

  /**
   * Components are built before the collaborators are read. Any exception is printed and
   * swallowed, so the panel can end up constructed with some fields still null.
   */
  public LeaderBoardPanel(Performance performance, Cmd3DDrill drillInfo) {
  	try {
    	initComponents();

    	this.performance = performance;
    	this.mainFrame = performance.getMainFrame();
    	this.crew = performance.getCrew();
    	this.ftpManager = crew.getFTPJobManager();
    	this.clerk = performance.getCrew().getClerk();
    	this.performer = drillInfo.getPerformingCastMember();
    	this.guestPerformer = drillInfo.isGuestPerformer();

    	steps[0] = updateStep1;
    	steps[1] = updateStep2;
    	steps[2] = updateStep3;
    	steps[3] = updateStep4;
    	steps[4] = updateStep5;
    	steps[5] = updateStep6;
    	steps[6] = btnUpdate;
  	}
  	catch(Exception e) {
  		e.printStackTrace();
  	}
  }

  private void initComponents() throws Exception {
    center.setLayout(borderLayout2);
    center.setBackground(Constants.DEFAULT_PAGE_BACKGROUND);
    center.setBorder(BorderFactory.createLoweredBevelBorder());
    center.setOpaque(false);

    scrollPane.setOpaque(true);

    list.setBackground(Constants.DEFAULT_PAGE_BACKGROUND);
    list.setFont(new Font("Monospaced", Font.BOLD, 24));
    list.setOpaque(true);
    list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    lblSubTitle.setFont(new Font("Dialog", Font.BOLD, 18));
    lblSubTitle.setHorizontalAlignment(SwingConstants.CENTER);
    lblSubTitle.setText("Title");

    lblTitle.setFont(new Font("Dialog", Font.BOLD, 20));
    lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
    lblTitle.setText("Online Leader Board");

    top.setLayout(verticalFlowLayout1);
    top.setBorder(BorderFactory.createRaisedBevelBorder());

    leaderBoardPanel.setLayout(borderLayout3);
    updaterPanel.setLayout(verticalFlowLayout3);

    btnUpdate.setFont(new Font("Dialog", Font.BOLD, 14));
    btnUpdate.setText("  UPDATE LEADER BOARDS  ");
    btnUpdate.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        startUpdate(e);
      }
    });
    jPanel1.setLayout(verticalFlowLayout2);
    verticalFlowLayout2.setAlignment(1);
    jPanel1.setOpaque(false);
    jPanel1.setPreferredSize(new Dimension(350, 300));
    verticalFlowLayout3.setAlignment(1);
    lblDate.setFont(new Font("Dialog", Font.BOLD, 16));
    lblDate.setText("The Leader Board needs to be downloaded.");
    bottom.setLayout(verticalFlowLayout4);
    lblWarning.setFont(new Font("Dialog", Font.BOLD, 12));
    lblWarning.setForeground(Color.red);
    lblWarning.setHorizontalAlignment(SwingConstants.RIGHT);
    lblWarning.setText("This Leader Board needs to be updated.  ");
    bottom.setBorder(border1);
    jLabel1.setFont(new Font("Dialog", Font.ITALIC, 11));
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setText("Clicking \"UPDATE LEADER BOARDS\" downloads all participating performer's best scores");
    jLabel2.setFont(new Font("Dialog", Font.ITALIC, 11));
    jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel2.setText("and also uploads your best score for this drill for the other performer's Leader Boards.");
    verticalFlowLayout4.setVgap(0);
    updaterPanel.setOpaque(false);
    pnlSteps.setOpaque(false);
    lblProgress.setFont(new Font("Dialog", Font.BOLD, 12));
    lblProgress.setForeground(Color.red);
    lblProgress.setHorizontalAlignment(SwingConstants.CENTER);
    lblProgress.setText("...");
    updateStep6.setHorizontalAlignment(SwingConstants.LEFT);
    top.add(lblTitle);
    top.add(lblSubTitle);
    top.add(lblDate);
    jPanel1.add(updateStep1);
    jPanel1.add(updateStep2);
    jPanel1.add(updateStep3);
    jPanel1.add(updateStep4);
    jPanel1.add(updateStep5);
    jPanel1.add(updateStep6);
    updaterPanel.add(pnlTitle);
    updaterPanel.add(pnlSteps);
    updaterPanel.add(lblProgress);
    pnlSteps.add(jPanel1);
    leaderBoardPanel.add(center, BorderLayout.CENTER);
    center.add(scrollPane, BorderLayout.CENTER);
    scrollPane.getViewport().add(list);
    leaderBoardPanel.add(top, BorderLayout.NORTH);
    leaderBoardPanel.add(bottom, BorderLayout.SOUTH);
    jPanel2.add(lblWarning);
    jPanel2.add(btnUpdate);
    bottom.add(jPanel2, null);
    bottom.add(jLabel1, null);
    bottom.add(jLabel2);
    updateStep1.setHorizontalAlignment(SwingConstants.LEFT);
    pnlTitle.setFont(new Font("Dialog", Font.PLAIN, 20));
    pnlTitle.setText("Updating the Online Leader Board");
    updateStep1.setFont(new Font("Dialog", Font.PLAIN, 18));
    updateStep1.setText("1) Connecting to a Drasanor Server.");
    updateStep2.setHorizontalAlignment(SwingConstants.LEFT);
    updateStep2.setFont(new Font("Dialog", Font.PLAIN, 18));
    updateStep2.setText("2) Opening the 3D Online Account.");
    updateStep3.setHorizontalAlignment(SwingConstants.LEFT);
    updateStep3.setFont(new Font("Dialog", Font.PLAIN, 18));
    updateStep3.setText("3) Adding your score to this Leader Board.");
    updateStep4.setHorizontalAlignment(SwingConstants.LEFT);
    updateStep4.setFont(new Font("Dialog", Font.PLAIN, 18));
    updateStep4.setText("4) Downloading updated Leader Boards.");
    updateStep5.setHorizontalAlignment(SwingConstants.LEFT);
    updateStep5.setFont(new Font("Dialog", Font.PLAIN, 18));
    updateStep5.setText("5) Deleting old Leader Board scores.");
    updateStep6.setFont(new Font("Dialog", Font.PLAIN, 18));
    updateStep6.setText("6) Disconnecting from the Drasanor server.");
    this.setLayout(cardLayout1);
    this.setOpaque(false);
    this.add(leaderBoardPanel, "leaderBoardPanel");
    this.add(updaterPanel, "updaterPanel");
  }

  /** Blinks the currently active update step between red and the font color. */
  private class Flasher implements ActionListener {
  	private Timer timer;
  	private int stepIndex = -1;

  	public Flasher() {
  		// Fires every 250 ms on the Swing event thread, so each colour toggle happens between
  		// repaints without further synchronisation.
  		timer = new Timer(0,this);
  		timer.setDelay(250);
  		timer.setRepeats(true);
  	}

  	/**
  	 * Compares by reference against fontColor, which works because setForeground stores the given
  	 * Color instance. The timer runs only while stepIndex is a valid index, because stopFlashing
  	 * stops it before resetting the index.
  	 */
  	public void actionPerformed(ActionEvent e) {
  		JComponent txt = steps[stepIndex];
  		if(txt.getForeground()==fontColor)
  			txt.setForeground(Color.red);
  		else
  			txt.setForeground(fontColor);
  	}

  	/**
  	 * Moving to a new step first restores the previous step's colour and disables it, greying it
  	 * out as finished; showLeaderBoardCard later re-enables it.
  	 */
  	private void startFlashing(int textIndex) {
  		if(stepIndex!=-1) {
  			steps[stepIndex].setForeground(fontColor);
  			steps[stepIndex].setEnabled(false);
  		}
  		stepIndex = textIndex;
  		timer.start();
  	}

  	/**
  	 * Safe to call when nothing is flashing; the index check skips the colour reset in that case.
  	 */
  	private void stopFlashing() {
  		timer.stop();
  		if(stepIndex!=-1) steps[stepIndex].setForeground(fontColor);
  		stepIndex = -1;
  	}
  }

  /* LISTENER */
  private FTPManagerListener ftpListener = new FTPManagerListenerAdapter() {
    public void jobStarted(FTPManagerEvent event) {
    	if(event.isJobID(jobId))
        flasher.startFlashing(0);
    }
    public void jobFinished(FTPManagerEvent event) {
    	if(event.isJobID(jobId))
    		showLeaderBoardCard();
    }
    public void jobAborted(FTPManagerEvent event) {
    	flasher.stopFlashing();
      JOptionPane.showMessageDialog(
      	mainFrame,
      	"There was a problem performing this operation.  \n"+
        event.getErrorMessage(),
        "Online Account Manager",
        JOptionPane.ERROR_MESSAGE);
      showLeaderBoardCard();
    }
    public void taskStarted(FTPManagerEvent event) {
    	lblProgress.setText("Progress: "+event.getProgressMessage());

    	// This test stands apart from the else-if chain below, so an open-account task is checked
    	// independently of the upload, download and end tests.
    	if(event.isTaskID(openAccountTaskId))
        flasher.startFlashing(1);

			if(event.isTaskID(uploadTaskId))
        flasher.startFlashing(2);
			else
			if(event.isTaskID(downloadTaskId))
        flasher.startFlashing(3);
      else
      if(event.isTaskID(endTaskId)) {
        flasher.startFlashing(4);
        reloadLeaderBoard();
      }
      else
      if(event.isTaskID(reloadTaskId))
        flasher.startFlashing(5);
    }
    public void operatorMessageReceived(FTPManagerEvent event) {
    	JOptionPane.showMessageDialog(mainFrame, event.getProgressMessage());
    }
  };

  /**
   * Feeds the FTP manager's file list into leaderBoardData, then shows only the names for the
   * current scriptId and refreshes the date and warning.
   */
  private void reloadLeaderBoard() {
  	leaderBoardData.setListData(ftpManager.getFTPFileList());
		list.setListData(leaderBoardData.getNamesFor(scriptId));
		list.setVisible(true);
		updateLastDownload(leaderBoardData.getLastDownload());
    repaint();
  }
  
  /**
   * A value of 0 blanks the date label, but the age is still computed from 0, so the warning
   * always shows when no download is recorded.
   */
  private void updateLastDownload(long lastDownload) {
    if(lastDownload==0)
      this.lblDate.setText("");
    else {
		  this.lblDate.setText(dateFormat.format(new Date(lastDownload)));
    }

    long msec = (System.currentTimeMillis()-lastDownload);
    // Integer division truncates. For example, 1,850,000 ms gives 30 minutes, which hides the
    // warning, and 1,860,000 ms gives 31, which shows it.
    long minutes = (msec/1000/60);

    lblWarning.setVisible(minutes>30);
    // When called from reloadLeaderBoard during the end task, this replaces the step-4 flash: it
    // either moves the flash to index 5 or stops flashing altogether.
    if(lblWarning.isVisible()) {
      flasher.startFlashing(5);
    }
    else
      flasher.stopFlashing();
  }

	/**
	 * Returns true only when an empty score file was created for upload. It returns false with
	 * tempFolderPath left null when there is no performer, the best score is 0, or the board
	 * already holds a strictly higher score for this performer.
	 */
	private boolean prepareScoreFile() throws Exception {
		tempFolderPath = null;
		if(performer==null) return false;
		int score = performance.getScoreCard().getBestScore();
		if(score==0) return false;

		String scriptIDStr = performance.getScriptDesc().getID();
		// An equal score is not caught here, so it is still uploaded.
		if(leaderBoardData.getScoreFor(scriptIDStr,performer.getName())>score)
			return false; // a higher score is already on the board

		// The data travels only in the file name, written in base 35. For example, script ID
		// "1000" becomes "sk", performer ID 7 becomes "7" and score 100 becomes "2u", giving
		// "sk.7.2u.scr".
		String performerIDStr35 = Integer.toString(performer.getPerformerID(),35);
		String scoreStr35 = Integer.toString(score,35);
		// A script ID that is not a decimal long throws NumberFormatException, which startUpdate
		// catches, and then the panel returns to the board card.
		String scriptIDStr35 = Long.toString(Long.parseLong(scriptIDStr),35);

		scoreFileName = scriptIDStr35 + "." +
										performerIDStr35 + "." +
										scoreStr35 + ".scr";

		tempFolderPath = Constants.TEMP_FOLDER_PATH;
		new File(tempFolderPath).mkdirs();
		// The path is built by plain concatenation, so TEMP_FOLDER_PATH must end with a separator
		// for the file to land inside that folder. An existing file is left in place.
		File file = new File(tempFolderPath+scoreFileName);
		file.createNewFile();
		return true;
	}

	/**
	 * Clears the results of an earlier run, because startFlashing disables each finished step.
	 * Only the first five step labels are reset here.
	 */
	private void showLeaderBoardCard() {
		flasher.stopFlashing();
		for(int i=0;i<5;i++) {
			steps[i].setEnabled(true);
			steps[i].setForeground(fontColor);
		}
		cardLayout1.show(this, "leaderBoardPanel");
	}

  private void startUpdate(ActionEvent e) {
    // Resetting the step labels first makes a repeated update start from a clean updater card.
    showLeaderBoardCard();
  	cardLayout1.show(this, "updaterPanel");

  	try {
	  	// Step 3 appears greyed out when there is no score to send.
	  	updateStep3.setEnabled(prepareScoreFile());

	  	FTPJob job = new FTPJob(jobId,ftpManager);
	  	Account account = new Account(clerk.getSchoolAccount(),"home");

			// The tasks run in the order they are added: open the root, fetch system prefs, open
			// the account, fetch account prefs, the optional upload, reopen the account to
			// download the boards, and an end message whose start triggers the board reload.
			job.addTask(FTPTask.createOpenRootDirectory(ftpManager,"Connecting to a 3D Java Interactive server..."));
	  	job.addTask(FTPTask.createDownloadSystemPrefsTask(ftpManager));
	  	openAccountTaskId = job.addTask(FTPTask.createOpenAccountTask(ftpManager,account,false,false,
	  			"Opening account: "+account.getAccountName()+"..."));
	  	job.addTask(FTPTask.createDownloadAccountPrefsTask(ftpManager));
			if(tempFolderPath!=null)
				uploadTaskId = job.addTask(FTPTask.createUploadTask(tempFolderPath+scoreFileName,scoreFileName,scoreFileName,true,true,"Sending your score..."));
			downloadTaskId = job.addTask(FTPTask.createOpenAccountTask(ftpManager,account,false,true,
					"Downloading current leader boards for "+account.getAccountName()));
			endTaskId = job.addTask(FTPTask.createMessageTask("End of update job..."));

	  	// The connection stays open after the job, and stop() closes it with
	  	// ftpManager.disconnect.
	  	job.startAndStayConnected();
  	}
  	catch(Exception ex) {
  		ex.printStackTrace();
  		showLeaderBoardCard();
  	}
  }

  /**
   * Must be called before start, because start lists only the names for this script ID.
   */
  public void setup(String title, String scriptID) {
    this.scriptId = scriptID;
    this.lblSubTitle.setText(title);
  }

	/**
	 * Sets the colour that Flasher toggles against and applies it to every step and title label.
	 * The list is forced to a white background.
	 */
	public void decorate(Decorator decorator) {
		fontColor = decorator.stageFontColor;
		updateStep1.setForeground(fontColor);
		updateStep2.setForeground(fontColor);
		updateStep3.setForeground(fontColor);
		updateStep4.setForeground(fontColor);
		updateStep5.setForeground(fontColor);
		updateStep6.setForeground(fontColor);
		lblDate.setForeground(fontColor);
		pnlTitle.setForeground(fontColor);
		lblSubTitle.setForeground(fontColor);
		lblTitle.setForeground(fontColor);
		list.setSelectionBackground(Color.white);
		list.setBackground(Color.white);
		scrollPane.setBackground(Color.white);
  }

  public void start() {
    ftpManager.addListener(ftpListener);

    // A false result from recallListData means the cached board could not be loaded, so the list
    // is hidden until an update reloads it.
    if(!leaderBoardData.recallListData()) {
  		// error loading data
  		list.setVisible(false);
  		JOptionPane.showMessageDialog(
  				this.mainFrame,
  				"The leader board information is invalid.  \nClick UPDATE LEADER BOARDS to reload.",
          "Leader Board Manager",
          JOptionPane.ERROR_MESSAGE);
  	}
  	else {
  		updateLastDownload(leaderBoardData.getLastDownload());
  		this.list.setListData(leaderBoardData.getNamesFor(scriptId));
  		list.setVisible(true);
  	}

  	// Updating requires a named, non-guest performer and a configured school account. Only one
  	// explanation dialog appears, and the guest message takes precedence.
  	btnUpdate.setEnabled(performer != null && !guestPerformer && clerk.hasSchoolAccount());
  	if(guestPerformer)
  	  JOptionPane.showMessageDialog(
  				this.mainFrame,
  				"Sorry, guest performers do not have access to the Leader Board.",
          "Leader Board Manager",
          JOptionPane.ERROR_MESSAGE);
  	else
  	if(!clerk.hasSchoolAccount())
  	  JOptionPane.showMessageDialog(
  				this.mainFrame,
  				"Your program must be setup with the 3D School Account \n"+
  				"information before accessing the Leader Board.  \n"+
  				"To setup, select \"Setup\" from the Main Menu.",
          "Leader Board Manager",
          JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Undoes start: it closes the connection that startAndStayConnected left open, then unregisters
   * the listener.
   */
  public void stop() {
    ftpManager.disconnect();
    ftpManager.removeListener(ftpListener);
  }
}
