package drasanor.ftp.librarian.utils;

import javax.swing.table.AbstractTableModel;

import drasanor.ftp.utils.Account;
import drasanor.ftp.utils.AccountList;

/**
 * Read-only two-column table over an AccountList; unknown columns yield a blank name, zero width
 * or empty value.
 */
public class AccountPickerTableModel extends AbstractTableModel {
	AccountList accounts;
	int selectedRow = 0;

	public AccountPickerTableModel (AccountList accounts) {
		this.accounts = accounts;
	}

	/**
	 *  Replace the AccountList shown by this table and refresh the table.
	 */
	public void setAccounts (AccountList accounts) {
		this.accounts = accounts;
		fireTableDataChanged();
	}

	/**
	 *  Return the selected account's human-readable name, else return a blank string.
	 */
	public String extractAccountName(int selectedRow) {
		// -1 means nothing is selected in the table, so the first row is used instead.
		if (selectedRow == -1)
			selectedRow = 0;

		// Rows past the end, including any row of an empty list, yield a blank string instead of
		// an exception.
		if (selectedRow >= accounts.totalAccounts()) {
			return "";

		} else {
			return (accounts.accountAt(selectedRow).getAccountName());
		}
	}


	/**
	 * Return the selected account's FTP ID, else a blank string.
	 */
	public String extractAccountID(int selectedRow) {
		// Same rules as extractAccountName: -1 maps to row 0, and out-of-range rows yield "".
		if (selectedRow == -1)
			selectedRow = 0;

		if (selectedRow >= accounts.totalAccounts()) {
			return "";
		} else {
			return accounts.accountAt(selectedRow).getAccountID();
		}
	}


	public int getRowCount() {
		return accounts.totalAccounts();
	}


	public String getColumnName(int columnID) {
		if (columnID == 0)
			return "Account Name";
		else if (columnID == 1)
			return "Account ID";
		else
			return "";
	}


	public int getColumnCount() {
		return 2;
	}


	/**
	 * Cached lazily on first call; every column reports String.
	 */
	static Class stringClass;

	public Class getColumnClass(int columnID) {
		return (stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass);
	}


	public boolean isCellEditable(int rowID, int colID) {
		return false;     // never
	}


	public int getCellWidth (int colID) {
		if (colID == 0)
			return 350;
		else if (colID == 1)
			return 100;
		else
			return 0;
	}


	public Object getValueAt(int rowID, int colID) {
		if (colID == 0) {
			// The name column shows toString(), which can differ from getAccountName().
			return accounts.accountAt(rowID).toString();

		} else if (colID == 1) {
			// The "00000" account shows a blank ID.
			if (extractAccountID(rowID).equalsIgnoreCase("00000"))
				return "";

			// Accounts with a DBA show a blank ID.
			Account account = accounts.accountAt(rowID);
			if (account.hasDBA())
				return "";

			// Account with an assigned ID.  Show it.
			return account.getAccountID();

		} else {
			return "";
		}
	}


	public void setValueAt(Object newObj, int rowID, int colID) {
		// Only records the row; no account data is changed.
		selectedRow = rowID;
	}


	static Class loadClass(String className) {
		try {
			return Class.forName(className);

		} catch (ClassNotFoundException ex) {
			// Rethrown as an Error so callers need not handle a checked exception.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
