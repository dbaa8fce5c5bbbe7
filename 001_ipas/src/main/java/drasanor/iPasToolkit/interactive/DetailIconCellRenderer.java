package drasanor.iPasToolkit.interactive;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

import jbc.grid.JbcCellRendererDate;

public class DetailIconCellRenderer extends JbcCellRendererDate {
	
	//results of the last availability check
	boolean hasLocalPng = false;
	boolean hasLocalWav = false;
	boolean hasOnlinePng = false;
	boolean hasOnlineWav = false;

	IPasStudentTable data;
	String studentID;
	IPasLibrarian librarian = null;

	public DetailIconCellRenderer(IPasStudentTable data, IPasLibrarian librarian) {
		this.data = data;
		this.studentID = data.getIPasID();
		this.librarian = librarian;
	}

	private String getAttachmentIconPath(long attachmentID) {

		if (librarian == null) {
			return "lib/images/graynoattach.png";
		}
		
		String name = "GrayNoAttach";
		
		//1st check if it is available locally (preffered)
		hasLocalPng = librarian.isLocalAssessmentAvailable(studentID, OnlineFileInfo.STUDENT_ASSESSMENT_PNG, attachmentID);
		hasLocalWav = librarian.isLocalAssessmentAvailable(studentID, OnlineFileInfo.STUDENT_ASSESSMENT_WAV, attachmentID);
		
		// Local copies take priority over online copies, and the icon is green when either file
		// exists locally.
		if (hasLocalPng | hasLocalWav) { //if it is available locally
			if (hasLocalPng && !hasLocalWav) {
				name = "GreenPng";
			}
			else if (!hasLocalPng && hasLocalWav) {
				name = "GreenWav";
			}
			else {
				name = "GreenPngWav";
			}
		}
		//2nd if it is not avaible locally, check online
		else if (!librarian.isOnlineChecked()) {
			name = "GrayNoAttach";
		}
		else  { //This part is not evaluated when the online hasn't been checked
			hasOnlinePng= librarian.isOnlineAssessmentAvailable(studentID, OnlineFileInfo.STUDENT_ASSESSMENT_PNG, attachmentID);
			hasOnlineWav = librarian.isOnlineAssessmentAvailable(studentID, OnlineFileInfo.STUDENT_ASSESSMENT_WAV, attachmentID);
			
			//if it is avaible online display an icon with yellow outline
			if (hasOnlinePng | hasOnlineWav) { 
				if (hasOnlinePng && !hasOnlineWav) {
					name = "YellowPng";
				}
				else if (!hasOnlinePng && hasOnlineWav) {
					name = "YellowWav";
				}
				else {
					name = "YellowPngWav";
				}
			}
		}
		
		return "lib/images/" + name + ".png";

	}

	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column) {
		data.getRowAt(row);

		// The cell value must be a Long attachment ID. Unboxing a null value throws.
		String imageName = getAttachmentIconPath((Long) value);

		// getAttachmentIconPath never returns null, so a label is always built.
		if (imageName == null) {
			return null;
		}
		JLabel label = new JLabel(new ImageIcon(imageName));
		label.setIconTextGap(0);
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setText(null);

		return label;

	}

}
