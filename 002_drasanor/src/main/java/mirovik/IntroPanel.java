/*
 * Shows the wizard's opening page: a read-only, word-wrapped text area in a padded panel. Its
 * placeholder text is replaced by the settings' intro message each time the page is started. start
 * also sets the shared navigation buttons for the first page, and stop does nothing.
 */
package mirovik;

import com.borland.jbcl.layout.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class IntroPanel extends BasePanel {
	BorderLayout borderLayout1 = new BorderLayout();
	JTextArea jTextArea1 = new JTextArea();
	JPanel jPanel1 = new JPanel();
	Border border1 = BorderFactory.createEmptyBorder(10,10,10,10);
	Border border2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(109, 109, 110),new Color(156, 156, 158)),BorderFactory.createEmptyBorder(10,10,10,10));
	Border border3 = BorderFactory.createEmptyBorder(10,10,10,10);
	Border border4 = BorderFactory.createEmptyBorder(10,10,10,10);
	Border border5 = BorderFactory.createEmptyBorder(5,5,5,5);
	Border border6 = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,new Color(156, 156, 158)),BorderFactory.createEmptyBorder(5,5,5,5));
	Border border7 = BorderFactory.createEmptyBorder(5,5,5,5);
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

	public IntroPanel() {
		try {
			initComponents();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public IntroPanel(Frame frame, UpdaterSettings settings, Params params, JButton btnNext, JButton btnBack, JButton btnCancel) {
		super(frame, settings, params, btnNext, btnBack, btnCancel);
		try {
			initComponents();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds the layout. The text area has no border and is not opaque, so the panel background
	 * shows through it. Word-boundary wrapping lets a long intro message fit the width the border
	 * layout gives the inner panel.
	 */
	private void initComponents() throws Exception{
		jTextArea1.setMargin(new Insets(5,5,5,5));
		this.setLayout(borderLayout1);
		jTextArea1.setFont(new java.awt.Font("Dialog",0,12));
		jTextArea1.setBorder(null);
		jTextArea1.setOpaque(false);
		jTextArea1.setEditable(false);
		// Placeholder only; start overwrites it with the configured message before the user
		// normally sees the page.
		jTextArea1.setText("introduction here");
		jTextArea1.setLineWrap(true);
		jTextArea1.setWrapStyleWord(true);
		jPanel1.setLayout(verticalFlowLayout1);
		this.setBorder(border4);
		jPanel1.setBorder(border7);
		jPanel1.setPreferredSize(new Dimension(62, 180));
		verticalFlowLayout1.setAlignment(FlowLayout.CENTER);
		this.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jTextArea1, null);
	}
	
	/**
	 * The frame calls this each time the page becomes current. Back is disabled because this is
	 * the first page, and Next is enabled because the page needs no input before moving on.
	 */
	public void start() {
		jTextArea1.setText(updaterSettings.INTRO_MESSAGE);
		btnBack.setEnabled(false);
		btnNext.setEnabled(true);
	}
	
	public void stop() {
	}
}
