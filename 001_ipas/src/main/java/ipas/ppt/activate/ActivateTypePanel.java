/*
 * Builds the first screen of the activation flow: three bordered rows for buying, activating with
 * a code and learning more, each with a button on the right and clickable text in the centre.
 * Every clickable label and text panel forwards its click to its row's button through doClick, so
 * each row ends in one action handler. The Buy and Activate buttons announce the choice by firing
 * a "PanelState" property change with the value "Buy" or "Activate", which the owning Activator3D
 * listens for in order to switch cards. More Info instead opens a browser on the product
 * information site, and decorate recolours the text to a supplied scheme.
 */
package ipas.ppt.activate;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;

import jbc.beans.JbcBevelText;
import jbc.beans.JbcMetallicPushButton;

import drasanor.ftp.URLLauncherII;

public class ActivateTypePanel extends ActivateBasePanel
{
	//fields
	private JbcBevelText activateLinkText = new JbcBevelText();
	private JbcMetallicPushButton buyButton = new JbcMetallicPushButton();
	private JbcMetallicPushButton activateButton = new JbcMetallicPushButton();
	private JbcBevelText purchaseText = new JbcBevelText();
	private JPanel buyPanel = new JPanel();
	private BorderLayout buyPanelLayout = new BorderLayout();
	private JPanel activatePanel = new JPanel();
	private BorderLayout activatePanelLayout = new BorderLayout();
	private JPanel buyWrapper = new JPanel();
	private JPanel activateWrapper = new JPanel();
	private JbcBevelText creditCardText = new JbcBevelText();
	private JbcBevelText activationCodeText = new JbcBevelText();
	private JPanel purchasePanel = new JPanel();
	private VerticalFlowLayout purchasePanelLayout = new VerticalFlowLayout();
	private VerticalFlowLayout layout = new VerticalFlowLayout();
	private JPanel activationCodePanel = new JPanel();
	private VerticalFlowLayout activationCodePanelLayout = new VerticalFlowLayout();
	/**
	 * Raised bevel (style 0) with white highlights and grey shadows, padded 3 pixels inside; the
	 * same recipe is repeated for the activate and more-info rows so the three boxes match.
	 */
	private Border buyPanelBorder = BorderFactory.createCompoundBorder(
													 BorderFactory.createBevelBorder(0,
														Color.white, Color.white,
														new Color(109, 109, 110),
														new Color(156, 156, 158)),
													   BorderFactory.createEmptyBorder(3,3,3,3));
	private Border activatePanelBorder = BorderFactory.createCompoundBorder(
													 BorderFactory.createBevelBorder(0,
														Color.white, Color.white,
														new Color(109, 109, 110),
														new Color(156, 156, 158)),
													   BorderFactory.createEmptyBorder(3,3,3,3));
	private JPanel moreInfoWrapper = new JPanel();
	private JPanel moreInfoPanel = new JPanel();

	private JbcBevelText learnMoreText = new JbcBevelText();
	private JbcMetallicPushButton moreInfoButton = new JbcMetallicPushButton();
	private BorderLayout moreInfoPanelLayout = new BorderLayout();
	private JPanel learnMorePanel = new JPanel();
	private JbcBevelText practiceToolsText = new JbcBevelText();
	private VerticalFlowLayout learnMorePanelLayout = new VerticalFlowLayout();

	private Border moreInfoPanelBorder = BorderFactory.createCompoundBorder(
													 BorderFactory.createBevelBorder(0,
														Color.white, Color.white,
														new Color(109, 109, 110),
														new Color(156, 156, 158)),
													   BorderFactory.createEmptyBorder(3,3,3,3));
	/**
	 * Transparent 10x20 gap that separates the two action rows from the more-info row below them.
	 */
	private JPanel spacer = new JPanel();
	//constructor
	public ActivateTypePanel()
	{
		// Layout failures are only printed, so the panel can come out partly built rather than
		// failing construction.
		try
		{
			initLayout();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	//layout
	private void initLayout() throws Exception
	{
		setOpaque(false);

		setLayout(layout);
		layout.setAlignment(1);
		purchasePanelLayout.setAlignment(1);
		activationCodePanelLayout.setAlignment(1);
		buyButton.setText("Buy!");
		// Font style 1 is bold for the buttons; the text labels below use style 0, plain.
		buyButton.setFont(new java.awt.Font("Dialog", 1, 14));
		buyButton.setPreferredSize(new Dimension(100, 30));
		// The button is the single entry point for the buy action; the text and panel listeners
		// below reach it through doClick.
		buyButton.addActionListener(new java.awt.event.ActionListener()
									{
										public void actionPerformed(ActionEvent e)
										{
											onBuyClicked(e);
										}
									});
		activateButton.setText("Activate");
		activateButton.setFont(new java.awt.Font("Dialog", 1, 14));
		activateButton.setPreferredSize(new Dimension(100, 30));
		activateButton.addActionListener(new java.awt.event.ActionListener()
									{
										public void actionPerformed(ActionEvent e)
										{
											onActivateClicked(e);
										}
									});
		activateLinkText.setFont(new java.awt.Font("Dialog", 0, 20));
		activateLinkText.setText("click here to activate this software.");
		activateLinkText.addMouseListener(new MouseAdapter()
											 {
												public void mouseClicked(MouseEvent e)
												{
													onActivateLinkClicked(e);
												}
											 });
		activationCodeText.setFont(new java.awt.Font("Dialog", 0, 20));
		// The two activation labels stack in activationCodePanel's vertical layout as the two
		// halves of one sentence, and both route to the activate button.
		activationCodeText.setText("If you already have an Activation Code,");
		activationCodeText.addMouseListener(new MouseAdapter()
											 {
												public void mouseClicked(MouseEvent e)
												{
													onActivateLinkClicked(e);
												}
											 });
		purchaseText.setFont(new java.awt.Font("Dialog", 0, 20));
		purchaseText.setText("Click here to purchase this software");
		purchaseText.addMouseListener(new MouseAdapter()
									{
										public void mouseClicked(MouseEvent e)
										{
											onPurchaseLinkClicked(e);
										}
									});
		creditCardText.setFont(new java.awt.Font("Dialog", 0, 20));
		creditCardText.setText("online with a credit card.");
		creditCardText.addMouseListener(new MouseAdapter()
									{
										public void mouseClicked(MouseEvent e)
										{
											onPurchaseLinkClicked(e);
										}
									});
		buyPanel.setLayout(buyPanelLayout);
		buyPanel.setBorder(buyPanelBorder);
		buyPanel.setPreferredSize(new Dimension(475, 80));
		// Clicks on the bordered row itself, not only on its labels, also trigger the purchase.
		buyPanel.addMouseListener(new MouseAdapter()
									{
										public void mouseClicked(MouseEvent e)
										{
											onPurchaseLinkClicked(e);
										}
									});
		// Same for the activation text panel: a click anywhere on it acts like pressing Activate.
		activationCodePanel.addMouseListener(new MouseAdapter()
									{
										public void mouseClicked(MouseEvent e)
										{
											onActivateLinkClicked(e);
										}
									});
		moreInfoButton.setFont(new java.awt.Font("Dialog", 1, 14));
		moreInfoButton.setPreferredSize(new Dimension(100, 30));
		moreInfoButton.setText("More Info.");
		moreInfoButton.addActionListener(new java.awt.event.ActionListener()
									{
										public void actionPerformed(ActionEvent e)
										{
											onMoreInfoClicked(e);
										}
									});
		moreInfoPanel.setLayout(moreInfoPanelLayout);
		moreInfoPanel.setBorder(moreInfoPanelBorder);
		moreInfoPanel.setPreferredSize(new Dimension(475, 60));
		learnMoreText.setFont(new java.awt.Font("Dialog", 0, 18));
		learnMoreText.setText("Click here to lean more about");
		learnMoreText.addMouseListener(new MouseAdapter()
									{
										public void mouseClicked(MouseEvent e)
										{
											onLearnMoreClicked(e);
										}
									});
 		practiceToolsText.setFont(new java.awt.Font("Dialog", 0, 18));
		practiceToolsText.setText("Performer's Practice Tools");
		practiceToolsText.addMouseListener(new MouseAdapter()
									{
										public void mouseClicked(MouseEvent e)
										{
											onLearnMoreClicked(e);
										}
									});
		learnMorePanel.setLayout(learnMorePanelLayout);
		moreInfoWrapper.setOpaque(false);
		purchasePanel.addMouseListener(new MouseAdapter()
									{
										public void mouseClicked(MouseEvent e)
										{
											onPurchaseLinkClicked(e);
										}
									});
		learnMorePanel.addMouseListener(new MouseAdapter()
									{
										public void mouseClicked(MouseEvent e)
										{
											onLearnMoreClicked(e);
										}
									});
		spacer.setOpaque(false);
		spacer.setPreferredSize(new Dimension(10, 20));


		// Zero gaps keep the two learn-more lines tight together inside the shorter 60-pixel row.
		learnMorePanelLayout.setHgap(0);
		learnMorePanelLayout.setVgap(0);

		// BorderLayout pins the button to the east edge and gives the centre, and any spare width,
		// to the text panel.
		buyPanel.add(buyButton,  BorderLayout.EAST);
		buyPanel.add(purchasePanel, BorderLayout.CENTER);
		activatePanel.setBorder(activatePanelBorder);
		activatePanel.setLayout(activatePanelLayout);
		activatePanel.add(activateButton, BorderLayout.EAST);
		activatePanel.setPreferredSize(new Dimension(475, 80));
		activatePanel.add(activationCodePanel, BorderLayout.CENTER);
		// Each bordered row sits in its own transparent wrapper, whose default FlowLayout keeps
		// the row at its preferred 475-pixel width.
		buyWrapper.add(buyPanel);
		buyWrapper.setOpaque(false);
		activateWrapper.add(activatePanel);
		activateWrapper.setOpaque(false);

		purchasePanel.setLayout(purchasePanelLayout);
		purchasePanel.add(purchaseText);
		purchasePanel.add(creditCardText);

		activationCodePanel.setLayout(activationCodePanelLayout);
		activationCodePanel.add(activationCodeText);
		activationCodePanel.add(activateLinkText);

		learnMorePanel.add(learnMoreText);
		learnMorePanel.add(practiceToolsText);

		moreInfoWrapper.add(moreInfoPanel);
		moreInfoPanel.add(learnMorePanel, BorderLayout.CENTER);
		moreInfoPanel.add(moreInfoButton,  BorderLayout.EAST);
		// Added top to bottom, so the on-screen order is buy row, activate row, spacer, then the
		// more-info row.
		this.add(buyWrapper, null);
		this.add(activateWrapper, null);
		this.add(spacer);
		this.add(moreInfoWrapper);

	}
	//event handlers
	private void onActivateClicked(ActionEvent e)
	{
		// The old value "" always differs from the new one, so every click delivers the event;
		// Activator3D maps "Activate" to the activation-code card.
		firePropertyChange("PanelState", "", "Activate");
	}

	private void onBuyClicked(ActionEvent e)
	{
		// Activator3D maps "Buy" to the credit-card card.
		firePropertyChange("PanelState", "", "Buy");
	}

	private void onMoreInfoClicked(ActionEvent e)
	{
		try
		{
			// The launcher is parented to the frame reached through the activator reference held
			// by the base panel; any exception while launching becomes a message dialog naming the
			// site instead of propagating.
			URLLauncherII launcher = new URLLauncherII(activator.getFrame());
			launcher.openURI(Constants.IPAS_3DPPT_INFO_SITE);
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(activator.getFrame(),
										  "Problem launching your browser to site: " +
										  Constants.IPAS_3DPPT_INFO_SITE);
		}
	}


	private void onPurchaseLinkClicked(MouseEvent e)
	{
		// Funnels a text or panel click through the button, so it takes the same onBuyClicked path
		// as pressing Buy.
		buyButton.doClick();
	}

	private void onActivateLinkClicked(MouseEvent e)
	{
		activateButton.doClick();
	}

	private void onLearnMoreClicked(MouseEvent e)
	{
		moreInfoButton.doClick();
	}
	//methods
	public void start()
	{
	}

	/**
	 * start and stop are the hooks Activator3D.showPanel calls when this card is shown or hidden;
	 * this screen holds no state to set up or release.
	 */
	public void stop()
	{
	}

	/**
	 * Recolours only the six text labels; the buttons and borders keep their fixed look.
	 */
	public void decorate(Decorator d)
	{
		learnMoreText.setForeground(d.colorScheme);
		practiceToolsText.setForeground(d.colorScheme);
		activateLinkText.setForeground(d.colorScheme);
		activationCodeText.setForeground(d.colorScheme);
		creditCardText.setForeground(d.colorScheme);
		purchaseText.setForeground(d.colorScheme);
	}
}
