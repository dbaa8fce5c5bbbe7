/*
 * Non-modal help window that shows one image above a Continue button. The two-argument constructor
 * builds it over the performance's main frame and looks for the image in three folders in turn. It
 * then sizes the window to the image, places it at screen position 25,25 and colours it from the
 * crew's decorator. A missing image is reported through the crew and leaves the window without a
 * picture.
 */
package ipas.articles;

import ipas.Constants;
import ipas.Performance;
import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jbc.beans.JbcMetallicPushButton;

import drasanor.toolkit.FileUtils;

public class HelpDialog extends JDialog{

	private JPanel contentPanel = new JPanel();
	private BorderLayout contentLayout = new BorderLayout();
	private JPanel buttonPanel = new JPanel();
	private JPanel imagePanel = new JPanel();
	private JbcMetallicPushButton continueButton = new JbcMetallicPushButton();
	private JLabel imageLabel = new JLabel();
	private Performance performance;

	public HelpDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
	    	initComponents();
	    	pack();
		} catch(Exception ex) {
	    	ex.printStackTrace();
		}
	}

	public HelpDialog() { this(null, "", false); }

	public HelpDialog(Performance performance, String imageName) {
		this(performance.getMainFrame(), "iPAS Help", false);
		// Must be stored before loadImage, which reads the script path from it.
		this.performance = performance;
		loadImage(imageName);
		// Packs again because the newly set icon changes the label's preferred size.
		pack();
		setLocation(25,25);
		applyDecorator(performance.getCrew().getDecorator());
	}

	private void initComponents() throws Exception {
		contentPanel.setLayout(contentLayout);
		continueButton.setPreferredSize(new Dimension(80,30));
        continueButton.setText("Continue");
        continueButton.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jbcMetallicPushButton1_actionPerformed(e);
            } });
        
        buttonPanel.setOpaque(false);
        imagePanel.setOpaque(false);
        getContentPane().add(contentPanel);
		contentPanel.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(continueButton, null);
		contentPanel.add(imagePanel, BorderLayout.CENTER);
		imagePanel.add(imageLabel, null);
	}

	private void applyDecorator(Decorator decorator) {
		contentPanel.setBackground(decorator.stageBackground);
	}

	// The image could be either in the same folder as the script, in the shared files
	// folder in the course's folder or in the most common place - the iPAS
	// application's image folder.
	private void loadImage(String imageName) {
		// A null name leaves the label without an icon and reports nothing.
		if (imageName == null)
	    	return;

		String scriptFilePath = FileUtils.extractPath(performance.getScriptFilePath());
		String path1 = scriptFilePath + imageName;
		// Looks under the parent of the script's folder, so a script in course/lesson1 gives
		// course/shared files/images/ followed by the name.
		String path2 =
	    	new File(scriptFilePath).getParent()
	    	+ "/shared files/images/" + imageName;
		String path3 = Constants.IMAGES_PATH + imageName;

		String path = null;
		// The first candidate that FileUtils.isValid accepts is used; later folders are tried only
		// when earlier ones fail.
		if (FileUtils.isValid(path1))
	    	path = path1;
		else if (FileUtils.isValid(path2))
	    	path = path2;
		else if (FileUtils.isValid(path3))
	    	path = path3;

		if (path != null)
	    	imageLabel.setIcon(new ImageIcon(path));
		else
	    	performance.getCrew().dispatchError("Unable to find image: "
							  		  + imageName);
	}

	/**
	 * Continue only hides the window.
	 */
	void jbcMetallicPushButton1_actionPerformed(ActionEvent e) {
    	setVisible(false);
    }

}  // class HelpDialog
