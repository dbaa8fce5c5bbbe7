/*
 * Lets the user pick which installation to update from the shared install list, which it reads
 * from params, and shows the picked entry's description. An installation missing from the list can
 * be added through a directory chooser; it is checked, appended to the same list and selected.
 * Selecting a row enables Next, and double-clicking a row presses Next. When the page is left, the
 * selection is put into params for later pages.
 */
package mirovik;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileFilter;

public class PickInstallationPanel extends BasePanel {

	/**
	 * File chooser filter that accepts directories only; its description names the application
	 * from the outer panel's settings.
	 */
	private class Filter
		extends FileFilter{
	
		public boolean accept(File f){
			if (f.isDirectory())
				return true;
			return false;
		}

		public String getDescription(){
			return "Directory of " + updaterSettings.APPLICATION_NAME + " Installation.";
		}
	}
	
	/**
	 * Set from params on each start, so rows in jList1 share their indices with entries here.
	 */
	private InstallInfoList installInfoList;
	private Filter fileFilter = new Filter();
	private JFileChooser fileChooser;
	private String serialNumber = null;
	JLabel label = new JLabel();
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	JPanel listPanel = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JList jList1 = new JList();
	BorderLayout borderLayout1 = new BorderLayout();
	JPanel infoPanel = new JPanel();
	JTextArea txtInstallInfo = new JTextArea();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel manualPanel = new JPanel();
	JButton btnManual = new JButton();
	JLabel jLabel2 = new JLabel();
	Border border2 = BorderFactory.createEmptyBorder();
	Border border4 = BorderFactory.createEmptyBorder(0,0,40,0);
	Border border5 = BorderFactory.createEmptyBorder(10,10,10,10);
	Border border1 = BorderFactory.createEmptyBorder(0,0,20,0);
	Border border3 = BorderFactory.createEmptyBorder(0,0,15,0);
	Border border6 = BorderFactory.createEmptyBorder(0,0,10,0);
	Border border7 = BorderFactory.createEmptyBorder(0,0,5,0);
	Border border8 = BorderFactory.createEmptyBorder(0,0,10,0);

	public PickInstallationPanel() {
		try {
			initComponents();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public PickInstallationPanel(Frame frame, UpdaterSettings updaterSettings, Params params, JButton btnNext, JButton btnBack, JButton btnCancel) {
		super(frame, updaterSettings, params, btnNext, btnBack, btnCancel);
		fileChooser = new JFileChooser();
		try {
			initComponents();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void initComponents() throws Exception{
		this.setLayout(verticalFlowLayout1);
		label.setFont(new java.awt.Font("Dialog",1,11));
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setText("Choose which installation you want to update.");
		listPanel.setLayout(borderLayout1);
		verticalFlowLayout1.setAlignment(0);
		txtInstallInfo.setFont(new java.awt.Font("Dialog",0,11));
		txtInstallInfo.setOpaque(false);
		txtInstallInfo.setEditable(false);
		txtInstallInfo.setMargin(new Insets(5,5,5,5));
		txtInstallInfo.setText("");
		txtInstallInfo.setLineWrap(true);
		txtInstallInfo.setWrapStyleWord(true);
		infoPanel.setLayout(borderLayout2);
		listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		listPanel.setPreferredSize(new Dimension(370, 90));
		infoPanel.setBorder(BorderFactory.createEtchedBorder());
		infoPanel.setPreferredSize(new Dimension(370, 165));
		btnManual.setFont(new java.awt.Font("Dialog",0,11));
		btnManual.setText("Find Manually");
		btnManual.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnManual_actionPerformed(e);
			}
		});
		jLabel2.setFont(new java.awt.Font("Dialog",0,11));
		jLabel2.setText("If your installation is not listed above.  Click here");
		manualPanel.setBorder(border8);
		this.setBorder(border5);
		jScrollPane1.setBorder(null);
		jList1.setFont(new java.awt.Font("Dialog",0,11));
		jList1.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				jList1_mouseClicked(e);
			}
		});
		jList1.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				jList1_valueChanged(e);
			}
		});
		fileChooser.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				fileChooser_propertyChange(evt);
			}
		});
		manualPanel.add(jLabel2, null);
		manualPanel.add(btnManual, null);
		listPanel.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(jList1, null);
		this.add(label, null);
		this.add(listPanel, null);
		this.add(manualPanel, null);
		this.add(infoPanel, null);
		infoPanel.add(txtInstallInfo, BorderLayout.CENTER);
	}
	/**
	 * Row indices map straight onto installInfoList because start passes that list to setListData.
	 * An index of -1, as when the list is refilled, blanks the description. Any real selection
	 * reveals the info panel that start hid and enables Next.
	 */
	private void jList1_valueChanged(ListSelectionEvent e) {
		int index = jList1.getSelectedIndex();
		if (index == -1){
			txtInstallInfo.setText("");
			return;
		}		
		
		txtInstallInfo.setText("You have selected the following installation to update:\n\n"+
			installInfoList.installInfoAt(index).getDescriptionText());
		infoPanel.setVisible(true);
		btnNext.setEnabled(true);
		return;
	}
	/**
	 * Shows the chooser, then takes the chooser's current directory whether or not the dialog was
	 * approved. It returns that path with a slash appended (for example /opt/app gives /opt/app/),
	 * or null if InstallInfo.verifyInstall rejects it.
	 */
	private String chooseDirectory() {
	
		String newInstallPath;
		File currentIntallDir;

		fileChooser.setFileFilter(fileFilter);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setSelectedFile(new File(""));
		fileChooser.setApproveButtonText("Pick");
		fileChooser.showOpenDialog(this.frame);
		currentIntallDir = fileChooser.getCurrentDirectory();
		newInstallPath = currentIntallDir.getPath()+'/';
		
		if (!InstallInfo.verifyInstall(newInstallPath,serialNumber,this.updaterSettings))
			return null;
		return newInstallPath;
	}
	/**
	 * Reacts to the chooser's directoryChanged property as the user moves between folders. A
	 * folder that InstallInfo.is3DDirectory rejects is ignored, so browsing continues. A folder
	 * that also passes verifyInstall gets its version file selected, and the dialog is approved
	 * and closed with that folder as current. Otherwise an error naming the reason is shown and
	 * the dialog stays open.
	 */
	private void fileChooser_propertyChange(PropertyChangeEvent evt) {
		
		String directoryPath;
		if (evt.getPropertyName().equalsIgnoreCase("directoryChanged")){
			directoryPath = fileChooser.getCurrentDirectory().getPath() + '/';
			if (!InstallInfo.is3DDirectory(directoryPath,this.updaterSettings))
				return;
			if (InstallInfo.verifyInstall(directoryPath,serialNumber,updaterSettings)){
				fileChooser.setSelectedFile(new File(InstallInfo.pathToVersionFile(directoryPath,updaterSettings)));
				fileChooser.approveSelection();
			}
			else {
				JOptionPane.showMessageDialog(this.frame, "The selected installation of "+updaterSettings.APPLICATION_NAME+" can not be updated with this updater.\n\n"+
					"Reason: " + InstallInfo.getInvalidInstallText(directoryPath, serialNumber, updaterSettings) + "\n", "Invalid Installation", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	/**
	 * The returned path is verified again before an InstallInfo is built and appended. setListData
	 * reloads the rows, and setSelectedValue selects and scrolls to the new entry, which fires the
	 * selection handler that shows its description and enables Next.
	 */
	private void btnManual_actionPerformed(ActionEvent e) {
	
		String newDir = this.chooseDirectory();

		if (newDir == null)
			return;
		if (InstallInfo.verifyInstall(newDir, serialNumber, updaterSettings)){
			InstallInfo newInstallInfo = new InstallInfo(newDir, updaterSettings);
			installInfoList.add(newInstallInfo);
			this.jList1.setListData(this.installInfoList);
			this.jList1.setSelectedValue(newInstallInfo,true);
		}
	}
	/**
	 * The press of a double click has already selected the row, which enables Next, so doClick
	 * runs the frame's Next handler and moves on.
	 */
	private void jList1_mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2)
			btnNext.doClick();
	}
	/**
	 * Runs each time the page is entered, from either direction. The list is reloaded from params,
	 * so entries added elsewhere appear. Next stays disabled and the info panel hidden until a row
	 * is selected.
	 */
	public void start(){
		installInfoList = (InstallInfoList)this.params.get("InstallList");
		// No serial number is known yet: "SN" is stored by the later install-code page, which checks
		// it against the chosen installation, and a value left there by a refused code must not
		// reject installations here.
		serialNumber = null;
		btnBack.setEnabled(true);
		btnNext.setEnabled(false);
		this.infoPanel.setVisible(false);
		this.jList1.setListData(installInfoList);
		if (installInfoList.size() == 0)
			label.setText("There are no valid installations found on this computer to update.");
	}
	
	/**
	 * Called by showTab when the page is left by Next or Back. With no row selected nothing is
	 * stored, so any earlier entry under that key stays.
	 */
	public void stop(){
		InstallInfo selectedPath = (InstallInfo)this.jList1.getSelectedValue();
		if (selectedPath != null)
			this.params.put("SelectedInstall",selectedPath);
	}
}
