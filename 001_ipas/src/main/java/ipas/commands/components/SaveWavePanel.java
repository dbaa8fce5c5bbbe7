/*
 * Lets the user save a copy of the currently selected recording as a .wav file through a save-mode
 * JFileChooser embedded in the panel. The constructor builds the layout with jbInit, then uses the
 * Crew to restore the last save directory, install WaveFileFilter and show the selection title.
 * When the user approves, fileChooser_actionPerformed works out the destination path, asks before
 * overwriting and copies the file with copyFile. On success it remembers the directory and sends
 * "save" to the listeners added by addListener; cancelling sends "cancel".
 */
package ipas.commands.components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.crew.Clerk;
import ipas.crew.Crew;
import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;

import jbc.beans.JbcBevelText;

import drasanor.toolkit.FileUtils;

public class SaveWavePanel extends JPanel
{
	private BorderLayout mainLayout = new BorderLayout();
	private JFileChooser fileChooser = new JFileChooser();
	private JPanel headerPanel = new JPanel();
	private JbcBevelText titleText = new JbcBevelText();
	private Frame		frame;
	private Crew		crew;
	private Border		border;
	private JbcBevelText recordingLabel = new JbcBevelText();
	private VerticalFlowLayout headerLayout = new VerticalFlowLayout();
	/**
	 * Holds the listeners added by addListener; notifyListeners calls them in the order they were
	 * added.
	 */
	private Vector		listeners = new Vector();


	public SaveWavePanel(Frame frame, Crew crew)
	{
		try
		{
			// jbInit runs before frame and crew are set, and it uses neither of them.
			jbInit();

			this.frame = frame;
			this.crew = crew;

			Clerk clerk = crew.getClerk();
			// null when no directory has been remembered, in which case the chooser keeps its
			// default directory.
			String path = clerk.getRecentPath("SavedRecordings", null);

			if (path != null)
				fileChooser.setCurrentDirectory(new File(path));

			fileChooser.setFileFilter(new WaveFileFilter());

			recordingLabel.setText(crew.getSecretary().recall("Playlist Selection Title"));
			decorate(crew.getDecorator());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}


	public void setTitle(String title)
	{
		titleText.setText(title);
	}


	void jbInit() throws Exception
	{
		border = BorderFactory.createCompoundBorder(
			BorderFactory.createBevelBorder(BevelBorder.RAISED,
				Color.white, Color.white,
				new Color(109,109,110),new Color(156,156,158)),
				BorderFactory.createEmptyBorder(5, 5, 5, 5));

		setLayout(mainLayout);

        fileChooser.setBorder(border);
        fileChooser.setOpaque(true);
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
		fileChooser.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				fileChooser_actionPerformed(e);
			}
		});

        titleText.setText("Save a Copy of a Recording");
		titleText.setFont(new Font("Dialog", 0, 22));
		setOpaque(false);
		headerPanel.setOpaque(false);
		headerPanel.setLayout(headerLayout);
		recordingLabel.setText("Recording: ");
		recordingLabel.setFont(new Font("Dialog", 0, 18));
		add(fileChooser, BorderLayout.CENTER);
		add(headerPanel, BorderLayout.NORTH);
		headerPanel.add(titleText, null);
		headerPanel.add(recordingLabel, null);
    }



	/**
	 * Shows .wav files and also accepts directories, so the user can still browse through folders.
	 */
	class WaveFileFilter extends FileFilter
	{
		public String getDescription()
		{
			return "Wave Sound Files (*.wav)";
		}


		public boolean accept(File file)
		{
			if (FileUtils.hasSuffix(file.getName(), ".wav")) return true;
			if (FileUtils.isDir(file.getPath())) return true;

			return false;
		}
	}


	public void decorate(Decorator decorator)
	{
		// Sizes 22 and 18 match the font sizes set in jbInit.
		decorator.setupStageFont(titleText, 22);
		decorator.setupStageFont(recordingLabel, 18);
	}



	/**
	 * Copies in 2048-byte chunks until read returns -1, and returns true after a full copy. On any
	 * exception it sends "Unable to save file. " plus the exception message to crew.dispatchError
	 * and returns false.
	 */
	private boolean copyFile(String source, String dest)
	{
		boolean result = false;
		byte[] buffer = new byte[2048];	

		try
		{
			File inFile = new File(source);
			File outFile = new File(dest);

			FileInputStream in = new FileInputStream(inFile);
			FileOutputStream out = new FileOutputStream(outFile);

			int bytesRead = 0;
			while( (bytesRead = in.read(buffer, 0, buffer.length)) != -1)
				out.write(buffer, 0, bytesRead);

			in.close();
			out.close();

			result = true;
		}
		catch(Exception ex)
		{
			String sz = new StringBuffer()
		   		.append("Unable to save file.  ")
		   		.append(ex.getMessage())
				.toString();

			crew.dispatchError(sz);

			result = false;
		}

		return result;
	}



	public void addListener(ActionListener listener)
	{
		listeners.addElement(listener);
	}


	void fileChooser_actionPerformed(ActionEvent e)
	{
		// JFileChooser sends "ApproveSelection" when the user approves a file.
		if (e.getActionCommand().startsWith("ApproveSelection"))
		{
			String dest = fileChooser.getSelectedFile().getPath();

			// Adds the wav suffix through FileUtils.appendSuffix when the typed name lacks it.
			if (!FileUtils.hasSuffix(dest, "wav"))
				dest = FileUtils.appendSuffix(dest, "wav");

			if (FileUtils.isValid(dest))
			{
				int rslt = JOptionPane.showConfirmDialog(
					frame, 
					new StringBuffer()
						.append("Okay to overwrite file ")
						.append(dest)
						.append("?")
						.toString(), 
					"Save Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				
				// JOptionPane.YES_OPTION is 0, so choosing No or closing the dialog returns
				// without copying or notifying, and the panel stays open.
				if (rslt != 0) return;
			}

			// "wav" is appended directly to the remembered playlist selection file value, with no
			// separator added.
			String source = new StringBuffer()
				.append(crew.getSecretary().recall("Playlist Selection File"))
				.append("wav")
				.toString();

			boolean success = copyFile(source, dest);
			// On failure no listener is told, so the panel stays open after copyFile has reported
			// the error.
			if (success)
			{
				crew.getClerk().setRecentPath("SavedRecordings", fileChooser.getCurrentDirectory().getPath());
				notifyListeners("save");
			}
		}

		// JFileChooser sends "CancelSelection" when the user cancels.
		if (e.getActionCommand().startsWith("CancelSelection"))
		{
			notifyListeners("cancel");
		}
	}



	private void notifyListeners(String actionCommand)
	{
		// One event is shared by all listeners: its source is this panel, its id is 0 and its
		// command is "save" or "cancel".
		ActionEvent e = new ActionEvent(this, 0, actionCommand);

		for (int i = 0; i < listeners.size(); ++i)
		{
			ActionListener l = (ActionListener) listeners.elementAt(i);
			l.actionPerformed(e);
		}
	}
}
