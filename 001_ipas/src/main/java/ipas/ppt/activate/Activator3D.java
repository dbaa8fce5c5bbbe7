/*
 * Hosts the software-activation wizard: a fixed header with the product name sits above a
 * CardLayout that shows one step panel at a time. Each step panel reports progress by firing
 * "PanelState" property changes. A handler here for each panel maps the reported value to the next
 * card, back to the choice screen on "cancelled", or to an "Activation" = "completed" change fired
 * on this component for its own listeners. showPanel stops the old panel before starting the new
 * one. Panels receive setup(this) and the crew's decorator only through the two-argument
 * constructor, and start opens the choice screen.
 */
package ipas.ppt.activate;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.Constants;
import ipas.crew.Crew;
import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import jbc.beans.JbcBevelText;

import drasanor.toolkit.EncryptChecker;

public class Activator3D extends JPanel
{
	//fields
	private Frame frame;
	private Crew crew;
	/**
	 * Collects every panel passed to registerPanel, in registration order.
	 */
	private Vector panels = new Vector();

	/**
	 * Null until the first showPanel call, which is why showPanel checks it before stopping.
	 */
	private ActivateBasePanel currentPanel = null;

	private ActivateTypePanel typePanel = new ActivateTypePanel();
	private ActivateByCCPanel creditCardPanel = new ActivateByCCPanel();
	private ActivateByCodePanel activationCodePanel = new ActivateByCodePanel();
	private ActivateEZSetupPanel ezSetupPanel = new ActivateEZSetupPanel();
	private ActivateAccountEMail accountEmailPanel = new ActivateAccountEMail();

	private JPanel     cardPanel = new JPanel();
	private JbcBevelText productLabel = new JbcBevelText();
	private JbcBevelText work = new JbcBevelText();

	private JPanel headerPanel = new JPanel();
	private VerticalFlowLayout headerLayout = new VerticalFlowLayout();
	private CardLayout  cardLayout = new CardLayout();
	private BorderLayout layout = new BorderLayout();
	private JPanel separator = new JPanel();
	private JPanel spacer = new JPanel();

	//constructor
	public Activator3D()
	{
		try
		{
			initComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public Activator3D(Frame p, Crew c)
	{
		try
		{
			initComponents();
			// frame and crew are assigned before any registerPanel call because registration asks
			// crew for its decorator and hands this component, and so getFrame and getCrew, to
			// each panel.
			frame = p;
			crew = c;

			registerPanel(typePanel);
			registerPanel(creditCardPanel);
			registerPanel(activationCodePanel);
			registerPanel(ezSetupPanel);
			registerPanel(accountEmailPanel);
 		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	private void registerPanel(ActivateBasePanel panel) throws Exception
	{
		panels.add(panel);
		// setup runs before decorate, so each panel is linked to this activator before it is
		// styled.
		panel.setup(this);
		panel.decorate(crew.getDecorator());
	}


	private void initComponents() throws Exception
	{
		this.setLayout(layout);
		this.setOpaque(false);

		headerLayout.setHgap(0);
		headerLayout.setVgap(0);
		headerPanel.setLayout(headerLayout);
		headerPanel.setOpaque(false);
		cardPanel.setOpaque(false);

		productLabel.setFont(new java.awt.Font("Dialog", 1, 24));
		productLabel.setText(Constants.PLUGIN_3DJAVA);

		work.setFont(new java.awt.Font("Dialog", 1, 24));
		work.setText("Software Activation");

		// Each step panel gets its own listener, so the same "PanelState" value, such as
		// "cancelled" or "completed", can lead to a different next step depending on which panel
		// sent it.
		typePanel.addPropertyChangeListener(new PropertyChangeListener()
										    {
											  public void propertyChange(PropertyChangeEvent evt)
											  {
												  onTypePanelChanged(evt);
											  }
										    });

		separator.setBorder(BorderFactory.createRaisedBevelBorder());
		separator.setPreferredSize(new Dimension(14, 4));

		spacer.setOpaque(false);
		spacer.setPreferredSize(new Dimension(10, 10));

		creditCardPanel.addPropertyChangeListener(new PropertyChangeListener()
										    {
											  public void propertyChange(PropertyChangeEvent evt)
											  {
												  onCreditCardPanelChanged(evt);
											  }
										    });

		activationCodePanel.addPropertyChangeListener(new PropertyChangeListener()
										    {
											  public void propertyChange(PropertyChangeEvent evt)
											  {
												  onActivationCodePanelChanged(evt);
											  }
										    });

		ezSetupPanel.addPropertyChangeListener(new PropertyChangeListener()
										    {
											  public void propertyChange(PropertyChangeEvent evt)
											  {
												  onEZSetupPanelChanged(evt);
											  }
										    });

		accountEmailPanel.addPropertyChangeListener(new PropertyChangeListener()
										    {
											  public void propertyChange(PropertyChangeEvent evt)
											  {
												  onAccountEMailPanelChanged(evt);
											  }
										    });

		headerPanel.add(productLabel);
		headerPanel.add(work);
		headerPanel.add(spacer);
		headerPanel.add(separator);

		cardPanel.setLayout(cardLayout);
		// Cards are keyed by each panel's getID, the same key showPanel later passes to
		// cardLayout.show.
		cardPanel.add(typePanel, typePanel.getID());
		cardPanel.add(creditCardPanel, creditCardPanel.getID());
		cardPanel.add(activationCodePanel, activationCodePanel.getID());
		cardPanel.add(ezSetupPanel, ezSetupPanel.getID());
		cardPanel.add(accountEmailPanel, accountEmailPanel.getID());

		this.add(headerPanel, BorderLayout.NORTH);
		this.add(cardPanel, BorderLayout.CENTER);
	}

	/**
	 * Example: after start shows typePanel, pressing Buy leads to showPanel(creditCardPanel),
	 * which calls typePanel.stop(), shows the credit-card card, then calls
	 * creditCardPanel.start(). Showing the current panel again stops and restarts it.
	 */
	private void showPanel(ActivateBasePanel p)
	{
		if (currentPanel != null)
		{
			currentPanel.stop();
		}

		currentPanel = p;
		cardLayout.show(cardPanel, currentPanel.getID());
		currentPanel.start();
	}

	private void onTypePanelChanged(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equalsIgnoreCase("PanelState"))
		{
			// The new value is cast to String; values that match no branch leave the card
			// unchanged.
			String value = (String)evt.getNewValue();

			if (value.equalsIgnoreCase("Buy"))
			{
				showPanel(creditCardPanel);
			}
			if (value.equalsIgnoreCase("Activate"))
			{
				showPanel(activationCodePanel);
			}
		}
	}

	private void onCreditCardPanelChanged(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equalsIgnoreCase("PanelState"))
		{
			String value = (String)evt.getNewValue();
			if (value.equalsIgnoreCase("cancelled"))
			{
				showPanel(typePanel);
			}

			// Completion is passed up as an "Activation" property on this component; the old value
			// "" keeps it from being dropped as unchanged.
			if (value.equalsIgnoreCase("completed"))
			{
				//send completed
				firePropertyChange("Activation", "", "completed");
			}
		}
	}

	private void onActivationCodePanelChanged(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equalsIgnoreCase("PanelState"))
		{
			String value = (String)evt.getNewValue();
			if (value.equalsIgnoreCase("cancelled"))
			{
				showPanel(typePanel);
			}

			// The code panel has four outcomes: cancel returns to the choice screen, group install
			// continues to the account e-mail step, goto_ezSetupPanel opens easy setup, and a
			// reinstall finishes at once.
			if (value.equalsIgnoreCase("completed_group_install"))
			{
				showPanel(accountEmailPanel);
			}

			if (value.equalsIgnoreCase("goto_ezSetupPanel"))
			{
				showPanel(ezSetupPanel);
			}

			if (value.equalsIgnoreCase("completed_reinstall"))
			{
				//send completed
				firePropertyChange("Activation", "", "completed");
			}
		}
	}

	private void onEZSetupPanelChanged(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equalsIgnoreCase("PanelState"))
		{
			String value = (String)evt.getNewValue();

			// Only "continue" is handled; easy setup has no branch back to an earlier card here.
			if (value.equalsIgnoreCase("continue"))
			{
				//send completed
				firePropertyChange("Activation", "", "completed");
			}
		}
	}

	private void onAccountEMailPanelChanged(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equalsIgnoreCase("PanelState"))
		{
			String value = (String)evt.getNewValue();
			if (value.equalsIgnoreCase("cancelled"))
			{
				showPanel(typePanel);
			}

			if (value.equalsIgnoreCase("completed"))
			{
				//send completed
				firePropertyChange("Activation", "", "completed");
			}
		}
	}
 	//methods
	public void decorate(Decorator d)
	{
		// Colours the header text and sets the spacer's background; the step panels are decorated
		// separately during registration.
		this.productLabel.setForeground(d.colorScheme);
		this.work.setForeground(d.colorScheme);
		this.spacer.setBackground(d.colorScheme);
	}


	public void start()
	{
		// Opens the choice screen, stopping whichever step was showing.
		showPanel(typePanel);
	}

	public void stop()
	{
	}

	//accessors
	Frame getFrame()
	{
		return frame;
	}

	Crew getCrew()
	{
		return crew;
	}

	/**
	 * Returns whatever the activation-code panel reports from its own getActivationCode.
	 */
	EncryptChecker getActivationCode()
	{
		return activationCodePanel.getActivationCode();
	}
}
