/*
 * Shows a scrolling, vertically stacked info page: a leading spacer, a column of bevelled text
 * lines, a trailing spacer and an optional picture, all held in a scroll pane's viewport. The text
 * column and trailing spacer stay hidden until addText supplies a line, and the picture stays
 * hidden until setImage loads one; setImagePosn moves the picture to the top or bottom of the
 * stack. startAnimation rewinds the scroll bar and lets a Swing timer creep it downward until the
 * end, and decorate restyles the lines already added.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import jbc.beans.JbcBevelText;

public class InfoPanel extends JPanel {
	private BorderLayout mainLayout = new BorderLayout();
	/**
	 * Fires every 10 ms on the event thread and each tick moves the view 2 pixels, so scrolling
	 * runs at about 200 pixels per second until scrollStep stops it.
	 */
	private Timer scrollTimer = new Timer(10, new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			scrollStep();
		}
	});
	private JScrollPane scrollPane = new JScrollPane();
	private JPanel contentPanel = new JPanel();
	private VerticalFlowLayout contentLayout = new VerticalFlowLayout();
	private BorderLayout splashLayout = new BorderLayout();
	private JPanel splashPanel = new JPanel();
	private JPanel leadingGapPanel = new JPanel();
	private JPanel trailingGapPanel = new JPanel();
	private JPanel textPanel = new JPanel();
	private VerticalFlowLayout textLayout = new VerticalFlowLayout();
	private JLabel imageLabel = new JLabel();
	/**
	 * Read by updateImageOrder: true keeps the picture last in contentPanel, false puts it first.
	 */
	private boolean imageAtBottom = true;

	public InfoPanel() {
		try {
			jbInit();
			// Hidden at start so an empty panel shows only the leading gap; addText and setImage
			// make these visible.
			textPanel.setVisible(false);
			trailingGapPanel.setVisible(false);
			splashPanel.setVisible(false);
		} catch (Exception ex)	{
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception	{
		setLayout(mainLayout);
		contentPanel.setLayout(contentLayout);
		splashPanel.setLayout(splashLayout);
		splashPanel.setOpaque(false);
		splashPanel.setPreferredSize(new Dimension(150, 150));
		leadingGapPanel.setOpaque(false);
		trailingGapPanel.setOpaque(false);
		trailingGapPanel.setPreferredSize(new Dimension(10, 50));
		textPanel.setLayout(textLayout);
		imageLabel.setPreferredSize(new Dimension(150, 150));
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		textPanel.setOpaque(false);
		scrollPane.getViewport().setBackground(Constants.DEFAULT_PAGE_BACKGROUND);
		scrollPane.setBorder(null);
		scrollPane.setOpaque(false);
		setOpaque(false);
		contentPanel.setOpaque(false);
		add(scrollPane, BorderLayout.CENTER);
		scrollPane.getViewport().add(contentPanel, null);
		contentPanel.add(leadingGapPanel, null);
		contentPanel.add(textPanel, null);
		contentPanel.add(trailingGapPanel, null);
		contentPanel.add(splashPanel, null);
		splashPanel.add(imageLabel, BorderLayout.CENTER);
	}

	/**
	 * The scroll bar clamps values to its maximum minus its visible extent, so at the end setValue
	 * leaves the value unchanged; e.g. with a limit of 300, old value 300 requests 302, stays 300,
	 * and the timer stops.
	 */
	private void scrollStep() {
		JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		int oldValue = scrollBar.getValue();
		scrollBar.setValue(oldValue + 2);
		if (oldValue == scrollBar.getValue())
			scrollTimer.stop();
	}

	public void addText(String text) {
		JbcBevelText label = new JbcBevelText(text);
		label.setFont(new Font("Dialog", Font.PLAIN, 18));
		label.setRaisedBevel(true);
		label.setHorizontalAlignment(SwingConstants.CENTER);
		textPanel.add(label);
		textPanel.setVisible(true);
		trailingGapPanel.setVisible(true);
	}

	private void updateImageOrder() {
		// Removing first and then adding at index 0 or at the end places the picture above the
		// leading gap or below the trailing gap.
		contentPanel.remove(splashPanel);
		if (imageAtBottom)
			contentPanel.add(splashPanel, null);
		else
			contentPanel.add(splashPanel, 0);
	}

	public void setImagePosn(boolean bottom) {
		imageAtBottom = bottom;
		updateImageOrder();
	}

	public void setImage(String filePath) {
		try	{
			ImageIcon icon = new ImageIcon(filePath);
			imageLabel.setIcon(icon);
			// Sizes the panel to the image's own pixel width and height, replacing the 150 by 150
			// default.
			splashPanel.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
			updateImageOrder();
			splashPanel.setVisible(true);
		} catch (Exception e)	{
			e.printStackTrace();
		}
	}

	public void setLeadingGap(int height) {
		leadingGapPanel.setPreferredSize(new Dimension(10, height));
	}

	public void setTrailingGap(int height) {
		trailingGapPanel.setPreferredSize(new Dimension(10, height));
	}

	public void setSplashHeight(int height) {
		splashPanel.setPreferredSize(new Dimension(10, height));
	}

	public void decorate(Decorator decorator) {
		// Only JbcBevelText children, as added by addText, receive the 18-point stage font; other
		// components are skipped.
		int len = textPanel.getComponentCount();
		for (int i=0; i<len; i++) {
			Component component = textPanel.getComponent(i);
			if (component instanceof JbcBevelText) {
				JbcBevelText text = (JbcBevelText)component;
				decorator.setupStageFont(text, 18);
			}
		}
	}

	public void setBackgroundColor(Color aColor) {
		scrollPane.getViewport().setBackground(aColor);
	}

	public void startAnimation() {
		JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		// Rewinding to 0 makes each call replay the scroll from the top.
		scrollBar.setValue(0);
		scrollTimer.start();
	}

	public void stopAnimation() {
		scrollTimer.stop();
	}
}
