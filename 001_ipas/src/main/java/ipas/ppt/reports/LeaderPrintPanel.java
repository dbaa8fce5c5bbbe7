/*
 * Shows a panel that lets the logged-in performer print a Leader certificate, but only when they
 * top the leader board for the current script and enough named cast members have uploaded scores.
 * The second constructor builds the widgets through jbInit and then takes the drill, performer and
 * printer from the Cmd3DDrill. start() must be called to show the card and reload the leader-board
 * data; it then sets the status text and enables the print button. Clicking the button fills a
 * LeaderCertificate from the drill title, last download and the two counts, and sends it to the
 * shared PyPrinter preview dialog.
 */
package ipas.ppt.reports;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.pridarel.j2printerworks.J2PanelPrinter;

import ipas.Constants;
import ipas.crew.Decorator;
import ipas.ppt.Cmd3DDrill;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

import drasanor.py3dtools.drill.CastList;
import drasanor.py3dtools.drill.CastMember;
import drasanor.py3dtools.drill.Drill;
import drasanor.py3dtools.sim.LeaderBoardData;
import drasanor.toolkit.IniFile;
import drasanor.toolkit.PyPrinter;

public class LeaderPrintPanel extends JPanel {

	private Frame parentFrame;
	private IniFile drillSettings;

	private PyPrinter printer;
	private Drill drill;
	private String scriptID;
	private CastMember performer;
	private String pathToSharedFiles;

	/**
	 * Built with fixed paths when the panel is created, but its data is only read when start()
	 * calls recallListData.
	 */
	private LeaderBoardData leaderBoard =
			new LeaderBoardData(Constants.SIMULATOR_LESSONS_PATH,
						    Constants.LEADERS_FILE_PATH);

	JbcBevelText lblTop = new JbcBevelText();
	JPanel center = new JPanel();
	JbcMetallicPushButton btnPrint = new JbcMetallicPushButton();
	JPanel pnlPrintBtn = new JPanel();
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	JPanel jPanel1 = new JPanel();
	JTextArea jTextArea1 = new JTextArea();
	JPanel jPanel2 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel printPanel = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	CardLayout cardLayout = new CardLayout();

	/**
	 * Any exception from building the widgets is printed and swallowed, so a partly built panel
	 * can still be returned.
	 */
	public LeaderPrintPanel()
	{
		try {

			jbInit();

		} catch (Exception ex) {
	
			ex.printStackTrace();
		}
	}

	public LeaderPrintPanel(Cmd3DDrill drillInfo, String scriptID,
				String pathToSharedFiles)
	{
		// Must run first so every widget exists before the fields below are set and start()
		// updates them.
		this();

		parentFrame = parentFrame;
		drillSettings = drillInfo.getDrillSettings();
		drill = drillInfo.getDrill();
		this.performer = drillInfo.getPerformingCastMember();
		this.scriptID = scriptID;
		this.pathToSharedFiles = pathToSharedFiles;
		// The printer comes from the crew, so certificate jobs share that printer's saved page
		// setups.
		this.printer = drillInfo.getCrew().getPrinter();

		setupDrill();
	}

	void jbInit() throws Exception
	{

		// The panel holds a single card named "printPanel", which start() shows.
		setLayout(cardLayout);

		lblTop.setFont(new java.awt.Font("Dialog", 0, 26));
		lblTop.setText("Print the Leader Board's Leader");
		btnPrint.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
		btnPrint.setText("Print / Preview");
		btnPrint.setPreferredSize(new Dimension(120, 28));
		btnPrint.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {

				printCertificate(e);
			}
		});
		this.setOpaque(false);
		center.setBorder(null);
		center.setOpaque(false);
		center.setLayout(verticalFlowLayout1);
		verticalFlowLayout1.setAlignment(1);
		verticalFlowLayout1.setVgap(5);
		pnlPrintBtn.setOpaque(false);
		jTextArea1.setFont(new java.awt.Font("Dialog", 1, 12));
		jTextArea1.setOpaque(false);
		jTextArea1.setEditable(false);
		jTextArea1.setMargin(new Insets(5, 5, 5, 5));
		jTextArea1.setText("");
		jTextArea1.setLineWrap(true);
		jTextArea1.setWrapStyleWord(true);
		jPanel1.setOpaque(false);
		jPanel2.setLayout(borderLayout1);
		jPanel2.setBorder(BorderFactory.createRaisedBevelBorder());
		jPanel2.setPreferredSize(new Dimension(350, 80));
		printPanel.setLayout(borderLayout2);
		printPanel.setOpaque(false);
		center.add(jPanel1);
		jPanel1.add(jPanel2);
		jPanel2.add(jTextArea1, BorderLayout.CENTER);
		center.add(pnlPrintBtn);
		pnlPrintBtn.add(btnPrint);
		printPanel.add(lblTop, BorderLayout.NORTH);
		printPanel.add(center, BorderLayout.CENTER);
		this.add(printPanel, "printPanel");
	}

	private void setupDrill()
	{
	}

	/**
	 * Recounts on every call and counts only members whose hasName() is true: a cast list of 10
	 * with 8 named gives 8.
	 */
	private int countCastMembers()
	{
		int tot = 0;

		CastList castList = drill.getCastList();

		for(int i = 0 ; i < castList.size() ; i++)
			if(castList.castMemberAt(i).hasName())
				tot++;

		return tot;
	}

	private int countParticipants()
	{
		return leaderBoard.totalParticipantsFor(scriptID);
	}

	/**
	 * The ratio must be strictly above 0.4: with 10 named members, 4 uploaders gives 0.4 (false)
	 * and 5 gives 0.5 (true). The float casts keep the ratio from being truncated to 0 by integer
	 * division. With no named members the division gives NaN (false) when nobody has uploaded, and
	 * infinity (true) otherwise.
	 */
	private boolean hasEnoughParticipants()
	{
		return ((float)countParticipants() / (float)countCastMembers() > 0.4) ?
				true : false;
	}

	/**
	 * Picks one of three messages in order: too few participants, not the leader, or leader. Only
	 * the last case enables printing.
	 */
	private void updatePrintState()
	{
		boolean printBtnEnabled = false;

		if(!hasEnoughParticipants())
		{
			String statusMsg = "No leader can yet be established in this drill.  ";

			// The message names the counts when at least one score was uploaded, for example 3
			// performers out of 10 cast members.
			if(countParticipants() > 0)
				statusMsg +=
					"Not enough cast members have participated.  There have only been " +
					countParticipants() + " performers out of the total " +
					countCastMembers() + " cast members who have uploaded their scores.  " +
					"Scores are uploaded when performers update their Leader Board.";
			else
				statusMsg +=
					"No performers have uploaded their scores.  Scores are uploaded " +
					"when performers update their Leader Board.";

			jTextArea1.setText(statusMsg);
		}
		else if(performer == null || !leaderBoard.isLeader(scriptID, performer.getName()))
		{
			jTextArea1.setText("Sorry, a Leader certificate can only be printed " +
					   "for the performer at the top of the Leader Board.  " +
					   "Keep trying!");
		}
		else
		{
			jTextArea1.setText("Congratulations!  " +
					   "Click \"Print\" to print the Leader certificate.");

			printBtnEnabled = true;
		}

		// Don't enable print button if not a valid login for cast members
		if(performer == null)
		{
			printBtnEnabled = false;
		}

		btnPrint.setEnabled(printBtnEnabled);
	}

	/**
	 * Starts a new print job titled for the certificate at full preview scale, with the
	 * certificate panel as its one pageable.
	 */
	private void printCertificate(ActionEvent e)
	{
		printer.clear("3D Simulator Leader Certificate");
		printer.setPrintPreviewScale(1.00);

		LeaderCertificate certificate = new LeaderCertificate();

		certificate.setValues(drill.getDrillTitle(),
				      leaderBoard.getLastDownload(),
				      countCastMembers(),
				      countParticipants());

		J2PanelPrinter pagePrinter = new J2PanelPrinter();
		pagePrinter.setPanel(certificate);

		printer.addPageable(pagePrinter);
		// Loads the page setup saved under "Certificate" before the preview, so earlier margins
		// and orientation carry over.
		printer.loadPageSetup("Certificate", 0, false);
		printer.showPrintPreviewDialog(this);

		// The setup is saved back only when the printer reports a print-dialog response, so a
		// closed preview leaves the stored setup unchanged.
		if(printer.isPrintDialogResponse())
			printer.savePageSetup("Certificate");
	}

	/**
	 * Only the title label takes the stage font colour.
	 */
	public void decorate(Decorator decorator)
	{
		Color stageFontColor = decorator.stageFontColor;

		lblTop.setForeground(stageFontColor);
	}

	/**
	 * If the leader board cannot be recalled, the button is disabled and the status text keeps its
	 * previous content.
	 */
	public void start()
	{
		cardLayout.show(this, "printPanel");

		if(leaderBoard.recallListData())
			updatePrintState();
		else
			btnPrint.setEnabled(false);
	}

	public void stop()
	{
	}
}
