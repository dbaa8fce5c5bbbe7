/*
 * Shows a dialog, or an embeddable panel, that lets the user pick an FTP account from either a
 * personal list or a commercial list taken from an FTPJobManager. One shared table model is
 * pointed at whichever list is current, and the table's selection drives which of Open and Remove
 * Account are enabled. Adding or removing personal accounts edits the personal list and writes it
 * back to the manager's settings straight away. Every exit goes through finish(), which records
 * the result and either hides the dialog or, in modeless use, notifies the completion listener.
 */
package drasanor.ftp.librarian.utils;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import drasanor.ftp.manager.FTPJobManager;
import drasanor.ftp.utils.Account;
import drasanor.ftp.utils.AccountList;
import drasanor.toolkit.FileUtils;
import drasanor.toolkit.Utils;

public class AccountPicker
				extends JDialog{

	// members
	private boolean okayClicked=false;
	/**
	 * Set once a personal account is added or removed; onOpen and onCancel then write the personal
	 * list back to the settings.
	 */
	private boolean listChanged=false;

	private AccountList personalAccountList=new AccountList();
	private AccountList commercialAccountList=new AccountList();
	/**
	 * The list the table currently shows, and the one getSelectedAccount reads rows from; it is
	 * one of the two lists above.
	 */
	private AccountList currentAccountList;

	private AccountListTable accountTable=new AccountListTable();
	private AccountPickerTableModel tableModel;

	private Frame ownerFrame;
	private FTPJobManager jobManager;

	/**
	 * When set by setupForModelessOperation, finish() notifies this listener instead of hiding the
	 * dialog.
	 */
	private ActionListener completionListener=null;

	/**************************************************************************
	 * GUI Components Containers will be initiated here
	 *************************************************************************/
	private JPanel mainPanel=new JPanel();
	private JButton cancelButton=new JButton();
	private JButton openButton=new JButton();
	private JScrollPane tableScrollPane=new JScrollPane();
	private JButton addButton=new JButton();
	private JButton removeButton=new JButton();
	private JLabel titleLabel=new JLabel();
	private JRadioButton personalRadio=new JRadioButton();
	private JRadioButton commercialRadio=new JRadioButton();
	private JPanel contentPanel=new JPanel();
	private BorderLayout contentLayout=new BorderLayout();
	private JPanel bottomPanel=new JPanel();
	private JPanel eastPanel=new JPanel();
	private BorderLayout bottomLayout=new BorderLayout();
	private JPanel westPanel=new JPanel();
	private VerticalFlowLayout radioLayout=new VerticalFlowLayout();
	private JPanel buttonPanel=new JPanel();
	private BorderLayout mainLayout=new BorderLayout();
	private VerticalFlowLayout buttonLayout=new VerticalFlowLayout();
	private JPanel okCancelPanel=new JPanel();
	private BorderLayout eastLayout=new BorderLayout();
	private Border emptyBorder=BorderFactory.createEmptyBorder(10, 10, 10, 10);

	/**
	 * This Timer is used to notify the user that he ought to choose an Account before he can initiate the Open operation
	 */
	private Timer flashTimer=new Timer(500, new ActionListener(){
		public void actionPerformed(ActionEvent evt){
			// Toggles Open between red and white every 500 ms; a non-red foreground, such as the
			// black set by setFlashing(false), turns red on the next tick.
			if (openButton.getForeground()==Color.red)
				openButton.setForeground(Color.white);
			else
				openButton.setForeground(Color.red);
		}
	});

	private class AccountListTable
					extends JTable{

		public AccountListTable(){
			super();
		}

		/**
		 * Escape and Enter go to the table's container instead of JTable's own handling, where
		 * Enter would move the selection down a row; other keys behave as usual.
		 */
		protected void processKeyEvent(KeyEvent e){
			if (e.getKeyCode()==KeyEvent.VK_ESCAPE){
				getParent().dispatchEvent(e);
				return;
			}
			if (e.getKeyCode()==KeyEvent.VK_ENTER){
				getParent().dispatchEvent(e);
				return;
			}
			super.processKeyEvent(e);
		}
	}

	/**
	 * Constructor
	 */
	public AccountPicker(
					Frame frame
					, String title
					, boolean modal){
		super(frame, title, modal);
		try{
			initComponents();
			// Sizing and centering come after initComponents so the dialog is laid out with its
			// components present.
			setSize(new Dimension(600, 300));
			Utils.centerDialog(frame, this);
			Utils.setDefaultButtons
				(
								this.getRootPane(), openButton, cancelButton);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * This is a default constructor
	 */
	public AccountPicker(){
		this(null, "", false);
		try{
			initComponents();
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Constructs an AccountPicker. If the AccountList is empty, switch
	 * the "current" list to the commercial account list instead of
	 * displaying an empty table.
	 */
	public AccountPicker(
					Frame frame
					, FTPJobManager ftpManager){
		this(frame, "Online Accounts", true);
		ownerFrame=frame;
		jobManager=ftpManager;
		// The personal list is the manager's settings list, so later edits to it change what the
		// settings hold.
		personalAccountList=ftpManager.getFTPSettings().getAccountList();
		commercialAccountList=ftpManager.getListOfCommercialAccount();
		currentAccountList=personalAccountList;
		// The model must exist before initTable and before onShowCommercial below, since both use
		// it.
		tableModel=new AccountPickerTableModel(personalAccountList);
		initTable();
		// With no personal accounts, the commercial list is shown and Open stays disabled until a
		// row is picked.
		if (currentAccountList.totalAccounts()==0){
			// Show the commercial list as if "commercialRadio" had been selected.
			onShowCommercial(null);
			openButton.setEnabled(false);
		}else{
			// Selecting row 0 fires onSelectionChanged, which enables Open and, if that account is
			// removable, Remove Account.
			accountTable.changeSelection(0, 0, false, false);
			openButton.setEnabled(true);
		}
	}

	/**
	 * Constructs components.
	 */
	private void initComponents()
					throws Exception{
		cancelButton.setFont(new java.awt.Font("Dialog", 0, 11));
		cancelButton.setPreferredSize(new Dimension(100, 23));
		cancelButton.setFocusPainted(false);
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e){
				onCancel(e);
			}
		});
		openButton.setFont(new java.awt.Font("Dialog", 1, 11));
		openButton.setForeground(Color.red);
		openButton.setPreferredSize(new Dimension(100, 23));
		openButton.setFocusPainted(false);
		openButton.setText("Open");
		openButton.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e){
				onOpen(e);
			}
		});
		accountTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				onSelectionChanged(e);
			}
		});
		accountTable.addMouseListener(new java.awt.event.MouseAdapter(){
			public void mouseClicked(MouseEvent e){
				onTableMouseClicked(e);
			}
		});
		mainPanel.setLayout(mainLayout);
		addButton.setFont(new java.awt.Font("Dialog", 0, 10));
		addButton.setFocusPainted(false);
		addButton.setText("Add Account");
		addButton.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e){
				onAddAccount(e);
			}
		});
		removeButton.setEnabled(false);
		removeButton.setFont(new java.awt.Font("Dialog", 0, 10));
		removeButton.setFocusPainted(false);
		removeButton.setText("Remove Account");
		removeButton.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e){
				onRemoveAccount(e);
			}
		});
		titleLabel.setFont(new java.awt.Font("Dialog", 1, 12));
		titleLabel.setText("Select an account to access:");
		this.setResizable(true);
		personalRadio.setFont(new java.awt.Font("Dialog", 1, 11));
		personalRadio.setOpaque(false);
		personalRadio.setFocusPainted(false);
		personalRadio.setSelected(true);
		personalRadio.setText("Show My Personal Account List");
		personalRadio.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e){
				onShowPersonal(e);
			}
		});
		commercialRadio.setFont(new java.awt.Font("Dialog", 1, 11));
		commercialRadio.setOpaque(false);
		commercialRadio.setFocusPainted(false);
		commercialRadio.setText("Show Commercial Accounts");
		commercialRadio.addActionListener(new java.awt.event.ActionListener(){
			public void actionPerformed(ActionEvent e){
				onShowCommercial(e);
			}
		});
		contentPanel.setLayout(contentLayout);
		contentPanel.setBorder(emptyBorder);
		contentPanel.setOpaque(false);
		bottomPanel.setLayout(bottomLayout);
		westPanel.setLayout(radioLayout);
		westPanel.setBorder(null);
		westPanel.setOpaque(false);
		radioLayout.setHgap(0);
		radioLayout.setVgap(0);
		buttonPanel.setBorder(null);
		buttonPanel.setOpaque(false);
		buttonPanel.setLayout(buttonLayout);
		bottomPanel.setBorder(null);
		bottomPanel.setOpaque(false);
		eastPanel.setLayout(eastLayout);
		buttonLayout.setAlignment(1);
		accountTable.setFont(new java.awt.Font("Dialog", 1, 12));
		mainPanel.setOpaque(false);
		eastPanel.setOpaque(false);
		okCancelPanel.setOpaque(false);
		this.getContentPane().add(mainPanel, BorderLayout.CENTER);
		contentPanel.add(titleLabel, BorderLayout.NORTH);
		okCancelPanel.add(openButton);
		okCancelPanel.add(cancelButton);
		westPanel.add(personalRadio);
		westPanel.add(commercialRadio);
		buttonPanel.add(addButton);
		buttonPanel.add(removeButton);
		tableScrollPane.getViewport().add(accountTable, null);
		bottomPanel.add(eastPanel, BorderLayout.EAST);
		bottomPanel.add(westPanel, BorderLayout.WEST);
		eastPanel.add(okCancelPanel, BorderLayout.SOUTH);
		mainPanel.add(buttonPanel, BorderLayout.EAST);
		contentPanel.add(tableScrollPane, BorderLayout.CENTER);
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);
		mainPanel.add(contentPanel, BorderLayout.CENTER);
	}

	/**
	 * Installs the model and gives each column the preferred width the model reports through
	 * getCellWidth.
	 */
	private void initTable(){
		accountTable.setModel(tableModel);
		ListSelectionModel lsm=accountTable.getSelectionModel();
		lsm.setAnchorSelectionIndex(0);
		lsm.setLeadSelectionIndex(0);
		for (int i=0;i<tableModel.getColumnCount();i++){
			TableColumn tableColumn=accountTable.getColumnModel().getColumn(i);
			tableColumn.setPreferredWidth(tableModel.getCellWidth(i));
		}
	}

	/**
	 * Stopping resets Open to black so it doesn't stay in whichever flash colour it had reached.
	 */
	private void setFlashing(boolean flash){
		if (flash){
			flashTimer.setRepeats(true);
			flashTimer.start();
		}else{
			flashTimer.stop();
			openButton.setForeground(Color.black);
		}
	}

	/**
	 * succeeded becomes isOkayClicked(); command is the listener's action command, "AccountPicker
	 * Passed" or "AccountPicker Cancelled".
	 */
	private void finish(boolean succeeded
					, String command){
		okayClicked=succeeded;
		setFlashing(false);
		if (completionListener!=null){
			completionListener.actionPerformed
				(
								new ActionEvent(this
				, 0, command));
		}else{
			// In modal use this hide lets the blocked setVisible(true) in pick() return.
			setVisible(false);
		}
	}

	private void onCancel(ActionEvent e){
		// Cancel still keeps personal list edits; only the result flag differs from onOpen.
		if (this.isAccountListChanged()){
			jobManager.getFTPSettings().setAccountList(this.getPersonalAccountList());
		}
		finish(false, "AccountPicker Cancelled");
	}

	private void onOpen(ActionEvent e){
		if (this.isAccountListChanged()){
			jobManager.getFTPSettings().setAccountList(getPersonalAccountList());
		}
		finish(true, "AccountPicker Passed");
	}

	private void onSelectionChanged(ListSelectionEvent e){
		// Skips intermediate events while a mouse drag is still changing the selection.
		if (e.getValueIsAdjusting())
			return;
		ListSelectionModel lsm=(ListSelectionModel)e.getSource();
		int row=accountTable.getSelectedRow();
		// Row -1 means nothing is selected, as after clearSelection in the list switches.
		openButton.setEnabled(row!=-1);
		// Remove Account is updated only in the personal view; in the commercial view it stays
		// disabled.
		if (personalRadio.isSelected()){
			removeButton.setEnabled(row!=-1&&isRemovable(row));
		}
		if (lsm.isSelectionEmpty()){
			return;
		}
	}

	private void onTableMouseClicked(MouseEvent e){
		// A double-click on a selected row counts as Open. Unlike onOpen, it does not write the
		// list to the settings here; add and remove have already done that when the list changed.
		if (e.getClickCount()==2){
			int row=accountTable.getSelectedRow();
			if (row==-1)
				return;
			finish(true, "AccountPicker Passed");
		}
	}

	private void onAddAccount(ActionEvent e){
		NewAccountDialog addAccount=new NewAccountDialog(ownerFrame);
		addAccount.setVisible(true);
		if (addAccount.isOkayPressed()){
			// The new entry is named from ID and name joined by a dot, e.g. ID "42" and name
			// "docs" give "42.docs", with "guest" as the second value.
			personalAccountList
							.addAccount(addAccount.getAccountID()+'.'+addAccount.getAccountName(), "guest");
			jobManager.getFTPSettings().setAccountList(personalAccountList);
			// The insert event names the last row, e.g. rows 3 to 3 when the list now holds 4
			// accounts. Add is enabled only in the personal view, so the model is showing this
			// list.
			tableModel.fireTableRowsInserted
				(
								personalAccountList.totalAccounts()-1, personalAccountList.totalAccounts()-1);
			listChanged=true;
		}
	}

	private void onRemoveAccount(ActionEvent e){
		// The prompt shows the selected account's name with its suffix removed by
		// FileUtils.removeSuffix.
		int rslt=JOptionPane.showConfirmDialog(
						ownerFrame
						, "Okay to remove account "
		+drasanor.toolkit.FileUtils.removeSuffix
		(
						this.getSelectedAccount().getAccountName())
		+" from your list?"
		, "Remove Account"
		, JOptionPane.YES_NO_OPTION);
		if (rslt==JOptionPane.YES_OPTION){
			// Removal is by the table's selected row. Remove Account is enabled only in the
			// personal view with a removable row selected, so that row indexes the personal list.
			this.personalAccountList.removeAccount(accountTable.getSelectedRow());
			jobManager.getFTPSettings().setAccountList(this.personalAccountList);
			// A full data-changed event is used because a row has gone, not just changed.
			tableModel.fireTableDataChanged();
			listChanged=true;
		}
	}

	/**
	 * Home accounts in the personal list can't be removed; in the commercial view any row counts
	 * as removable.
	 */
	private boolean isRemovable(int index){
		if (commercialRadio.isSelected())
			return true;
		return !(personalAccountList.accountAt(index).isHomeAccount());
	}

	private void onShowPersonal(ActionEvent e){
		// Clearing the selection first fires onSelectionChanged with no row while the old list is
		// still installed.
		accountTable.clearSelection();
		// The two radios are kept exclusive here by setting both, not by a button group.
		commercialRadio.setSelected(false);
		personalRadio.setSelected(true);
		currentAccountList=personalAccountList;
		tableModel.setAccounts(personalAccountList);
		addButton.setEnabled(true);
		removeButton.setEnabled(false);
		openButton.setEnabled(false);
	}

	private void onShowCommercial(ActionEvent e){
		accountTable.clearSelection();
		commercialRadio.setSelected(true);
		personalRadio.setSelected(false);
		currentAccountList=commercialAccountList;
		tableModel.setAccounts(commercialAccountList);
		// Add is off because new accounts only go into the personal list.
		addButton.setEnabled(false);
		removeButton.setEnabled(false);
		openButton.setEnabled(false);
	}

	/**
	 * Returns whether the picker was closed by opening an account.
	 */
	public boolean isOkayClicked(){
		return okayClicked;
	}

	/**
	 * Returns the current selected Account.
	 */
	public Account getSelectedAccount(){
		int row=accountTable.getSelectedRow();
		// With no selection, row 0 is used, so the first account of the current list is returned.
		if (row==-1)
			row=0;
		return currentAccountList.accountAt(row);
	}

	/**
	 * Returns the AccountList of Accounts that the user owns.
	 */
	public AccountList getPersonalAccountList(){
		return personalAccountList;
	}

	/**
	 * Returns whether the AccountList of Accounts that the user owns has been modified.
	 */
	public boolean isAccountListChanged(){
		return listChanged;
	}

	/**
	 * Returns the AccountPicker's JPanel.
	 */
	public JPanel getModelessPanel(){
		return mainPanel;
	}

	/**
	 * Sets the AccountPicker for modeless operation.
	 */
	public void setupForModelessOperation(ActionListener listener){
		// The dialog's panel is then meant to be hosted elsewhere through getModelessPanel; Cancel
		// and the title are hidden, and Open flashes until finish stops it.
		completionListener=listener;
		cancelButton.setVisible(false);
		titleLabel.setVisible(false);
		openButton.setFont(new java.awt.Font("Dialog", 1, 12));
		setFlashing(true);
	}

	/**
	 * Displays the AccountPicker's dialog.
	 */
	public boolean pick(){
		Utils.setDefaultButtons
			(
							this.getRootPane(), openButton, cancelButton);
		// For a modal dialog this blocks until finish hides it, so the returned flag is the final
		// result.
		this.setVisible(true);
		return isOkayClicked();
	}

}
