/*
 * Runs the update wizard: a frame holding seven page panels in a left-side tab pane, plus shared
 * Back, Next and Cancel buttons that each page receives and enables as it needs. Navigation goes
 * only through the buttons. Each move calls stop on the page being left and start on the page
 * entered, so pages pass results to later pages through the shared Params table, which is seeded
 * here with the install list. Next checks the code on the install-code page and exits on the
 * finish page. Cancel or closing the window asks for confirmation before exiting.
 */
package mirovik;

import com.borland.jbcl.control.TransparentImage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;

public class MainFrame extends JFrame {
	/**
	 * Each page index is both the tab index in the tab pane and the slot in panels, so these
	 * values and the order of the tab.add calls must agree.
	 */
	private static int PAGE_INTRO = 0;
	private static int PAGE_SEARCH = 1;
	private static int PAGE_PICK = 2;
	private static int PAGE_VERIFY = 3;
	private static int PAGE_INSTALL_CODE = 4;
	private static int PAGE_UPDATE = 5;
	private static int PAGE_FINISH = 6;
	private static int PAGE_COUNT = 7;
	
	private BasePanel[] panels = new BasePanel[PAGE_COUNT];
	private int currentTab = PAGE_INTRO;
	private InstallInfoList installInfoList = new InstallInfoList();
	private Params params = new Params();
	public UpdaterSettings updaterSettings = new UpdaterSettings("mirovik.txt");
	
	JPanel contentPane;
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel top = new JPanel();
	JPanel bottom = new JPanel();
	JPanel center = new JPanel();
	JTabbedPane tab = new JTabbedPane();
	BorderLayout borderLayout2 = new BorderLayout();
	JButton btnBack = new JButton();
	JButton btnNext = new JButton();
	JPanel jPanel4 = new JPanel();
	JButton btnCancel = new JButton();
	BorderLayout borderLayout3 = new BorderLayout();
	JPanel topLeft = new JPanel();
	/**
	 * Field initializers run in textual order, so the buttons, settings and params declared above
	 * already exist when these pages receive them. Moving those declarations below this point
	 * would hand the pages nulls.
	 */
	IntroPanel introPanel = new IntroPanel(this, updaterSettings, params, btnNext, btnBack, btnCancel);
	InstallCodePanel installCodePanel = new InstallCodePanel(this, updaterSettings, params, btnNext, btnBack, btnCancel);
	SearchPanel searchPanel = new SearchPanel(this, updaterSettings, params, btnNext, btnBack, btnCancel, installInfoList);
	PickInstallationPanel pickPanel = new PickInstallationPanel(this, updaterSettings, params, btnNext, btnBack, btnCancel);
	VerifyPanel verifyPanel = new VerifyPanel(this, updaterSettings, params, btnNext, btnBack, btnCancel);
	UpdatePanel updatePanel = new UpdatePanel(this, updaterSettings, params, btnNext, btnBack, btnCancel);
	FinishPanel finishPanel = new FinishPanel(this, updaterSettings, params, btnNext, btnBack, btnCancel);
	JPanel jPanel2 = new JPanel();
	TransparentImage transparentImage1 = new TransparentImage();
	BorderLayout borderLayout4 = new BorderLayout();
	BorderLayout borderLayout5 = new BorderLayout();
	JPanel logoPanel = new JPanel();
	BorderLayout borderLayout6 = new BorderLayout();
	Border border1 = BorderFactory.createEmptyBorder(5,5,5,5);
	Border border2 = BorderFactory.createEmptyBorder(5,5,5,5);
	JTextArea jTextArea1 = new JTextArea();
	JPanel topCenter = new JPanel();
	BorderLayout borderLayout7 = new BorderLayout();
	Border border3 = BorderFactory.createEmptyBorder(0,0,0,5);
	Border border4 = BorderFactory.createEmptyBorder(0,5,5,5);

	public MainFrame() {
		try {
			this.setDefaultCloseOperation(EXIT_ON_CLOSE);
			initComponents();
			
			// register the wizard pages in tab order
			panels[PAGE_INTRO] = introPanel;
			panels[PAGE_SEARCH] = searchPanel;
			panels[PAGE_PICK] = pickPanel;
			panels[PAGE_VERIFY] = verifyPanel;
			panels[PAGE_INSTALL_CODE] = installCodePanel;
			panels[PAGE_UPDATE] = updatePanel;
			panels[PAGE_FINISH] = finishPanel;
			// This is the key the choose page reads in its start. The search page gets the same
			// list object directly, so both pages work on one list.
			params.put("InstallList",installInfoList);
			
			
			transparentImage1.setImageName(updaterSettings.UPDATER_LOGO);
			// Sets the intro text and button state before the frame is shown; the window-opened
			// handler calls start on the current page again.
			introPanel.start();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Starts the wizard. It reads mirovik.txt from the working folder.
	 */
	public static void main(String[] args) {
		MainFrame frame = new MainFrame();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	private void initComponents() throws Exception{
		this.setSize(new Dimension(650, 525));
		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(borderLayout1);
		this.setTitle("Brightfield Update Manager");
		this.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				this_windowOpened(e);
			}
		});
		center.setLayout(borderLayout2);
		btnBack.setEnabled(false);
		btnBack.setFont(new java.awt.Font("Dialog",0,11));
		btnBack.setOpaque(false);
		btnBack.setText("< Back");
		btnBack.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnBack_actionPerformed(e);
			}
		});
		btnNext.setFont(new java.awt.Font("Dialog",0,11));
		btnNext.setOpaque(false);
		btnNext.setText("Next >");
		btnNext.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnNext_actionPerformed(e);
			}
		});
		bottom.setLayout(borderLayout3);
		tab.setTabPlacement(JTabbedPane.LEFT);
		tab.setBackground(Color.gray);
		// A disabled tab pane stops the user from jumping between pages by clicking tabs, so pages
		// change only through showTab.
		tab.setEnabled(false);
		tab.setFont(new java.awt.Font("Dialog",0,11));
		tab.setOpaque(false);
		btnCancel.setFont(new java.awt.Font("Dialog",0,11));
		btnCancel.setOpaque(false);
		btnCancel.setText("Cancel");
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancel_actionPerformed(e);
			}
		});
		contentPane.setBackground(Color.lightGray);
		top.setBorder(border2);
		top.setOpaque(false);
		top.setPreferredSize(new Dimension(110, 75));
		top.setLayout(borderLayout4);
		bottom.setOpaque(false);
		jPanel4.setOpaque(false);
		jPanel2.setOpaque(false);
		transparentImage1.setAlignment(68);
		transparentImage1.setDrawEdge(false);
		topLeft.setLayout(borderLayout5);
		topLeft.setBorder(border1);
		topLeft.setOpaque(false);
		topLeft.setPreferredSize(new Dimension(100, 75));
		logoPanel.setLayout(borderLayout6);
		logoPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		logoPanel.setOpaque(false);
		logoPanel.setPreferredSize(new Dimension(100, 55));
		jTextArea1.setFont(new Font("Dialog",1,18));
		jTextArea1.setOpaque(false);
		jTextArea1.setEditable(false);
		jTextArea1.setMargin(new Insets(5,5,5,5));
		jTextArea1.setText(updaterSettings.HEADER);
		jTextArea1.setLineWrap(true);
		jTextArea1.setWrapStyleWord(true);
		topCenter.setLayout(borderLayout7);
		topCenter.setOpaque(false);
		center.setBorder(border4);
		center.setOpaque(false);
		contentPane.add(top, BorderLayout.NORTH);
		contentPane.add(bottom, BorderLayout.SOUTH);
		jPanel4.add(btnBack, null);
		jPanel4.add(btnNext, null);
		bottom.add(jPanel2, BorderLayout.WEST);
		jPanel2.add(btnCancel, null);
		contentPane.add(center, BorderLayout.CENTER);
		center.add(tab, BorderLayout.CENTER);
		// Insertion order gives tab indices 0 to 6, Start through Finish.
		tab.add("Start",introPanel);
		tab.add("Search",searchPanel);
		tab.add("Choose",pickPanel);
		tab.add("Verify",verifyPanel);
		tab.add("Access",installCodePanel);
		tab.add("Update", updatePanel);
		tab.add("Finish",finishPanel);
		bottom.add(jPanel4, BorderLayout.EAST);
		top.add(topLeft, BorderLayout.WEST);
		logoPanel.add(transparentImage1, BorderLayout.CENTER);
		topLeft.add(logoPanel, BorderLayout.NORTH);
		top.add(topCenter, BorderLayout.CENTER);
		topCenter.add(jTextArea1, BorderLayout.CENTER);
	}

	/**
	 * Does nothing when newTab is out of range: Back on the first page calls showTab(-1) and is
	 * ignored. The old page's stop runs before currentTab changes, so it can store results in
	 * params before the new page's start reads them. For example, moving from 2 to 3 stops the
	 * choose page, selects tab 3 and starts the verify page.
	 */
	private void showTab(int newTab) {
	
		if (newTab < 0)
			return;
		if (newTab >= PAGE_COUNT)
			return;
		if (currentTab != -1)
			panels[currentTab].stop();
		currentTab = newTab;
		tab.setSelectedIndex(currentTab);
		panels[currentTab].start();
		return;
	}

	/**
	 * Returns true only for Yes; No or dismissing the dialog keeps the updater running.
	 */
	private boolean confirmQuit(){
		int rslt = JOptionPane.showConfirmDialog(this, 
			"If you quit the updater, your Brightfield " + updaterSettings.APPLICATION_NAME + " \n"+
			"update will not be installed.\n\n"+
			"Are you sure you want to quit the updater?", "Cancel Update", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		return (rslt == JOptionPane.YES_OPTION);
	}
	private void btnCancel_actionPerformed(ActionEvent e) {
		if (confirmQuit())
			System.exit(0);

	}

	/**
	 * On the finish page, Next stops that page and exits without going through showTab. On the
	 * install-code page the attempt limit is checked before the code, so reaching the limit ends
	 * the program, and an invalid code leaves the page where it is. In all other cases the
	 * following page is shown, for example 4 to 5 after a valid code.
	 */
	private void btnNext_actionPerformed(ActionEvent e) {
		if (currentTab == PAGE_FINISH){
			panels[PAGE_FINISH].stop();
			System.exit(0);
		}

		if (currentTab == PAGE_INSTALL_CODE){
			if (installCodePanel.tooManyAttempts()){
				JOptionPane.showMessageDialog(this, "Too many attempts.", "Invalid Code", JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
			if (!installCodePanel.validateCode())
				return;
		}
		showTab(currentTab + 1);
		
	}

	private void btnBack_actionPerformed(ActionEvent e) {
		showTab(currentTab-1);
	}

	/**
	 * Runs start on the current page, which is the intro page when the window first opens.
	 */
	private void this_windowOpened(WindowEvent e) {
		panels[currentTab].start();
	}

	/**
	 * A closing event is passed on only after the user confirms, so EXIT_ON_CLOSE takes effect
	 * only then. If the user declines, the event is dropped and the window stays open.
	 */
	protected void processWindowEvent(WindowEvent e){

		if (e.getID() == WindowEvent.WINDOW_CLOSING){
			if (confirmQuit())
				super.processWindowEvent(e);
		}
		else
			super.processWindowEvent(e);
	}

}
