/*
 * Swaps between two cards in a CardLayout: a scrollable text pane that renders a page loaded from
 * a URL, and a centered "Launching your browser..." notice; setShowBrowserMsg chooses which card
 * is visible.
 */
package ipas.commands.components;

import com.borland.jbcl.layout.VerticalFlowLayout;

import ipas.crew.Decorator;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import jbc.beans.JbcBevelText;

//------------------------------------------------------------------------------
//	class HTTPPanel
//------------------------------------------------------------------------------
public class HTTPPanel extends JPanel
{
	JScrollPane jScrollPane1 = new JScrollPane();
	JTextPane jTextPane1 = new JTextPane();
	JPanel panelHTTPPage = new JPanel();
	JPanel panelBrowserNotice = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	CardLayout cardLayout1 = new CardLayout();
	JbcBevelText jbcBevelText1 = new JbcBevelText();
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();

	//	constructor
	public HTTPPanel()
	{
		try
		{
			initComponents();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	//	initComponents()
	private void initComponents() throws Exception
	{
		// The card names "httpPage" and "seeBrowser" must match the strings used in
		// setShowBrowserMsg; the page card is added first, so it shows initially.
		this.setLayout(cardLayout1);
		panelHTTPPage.setLayout(borderLayout2);
		panelBrowserNotice.setLayout(verticalFlowLayout1);
		verticalFlowLayout1.setAlignment(1);
		panelBrowserNotice.setOpaque(false);
		this.setOpaque(false);
		panelHTTPPage.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(jTextPane1, null);
		this.add(panelHTTPPage,  "httpPage");
		this.add(panelBrowserNotice, "seeBrowser");
		panelBrowserNotice.add(jbcBevelText1, null);
		jbcBevelText1.setText("Launching your browser...");
		jbcBevelText1.setFont(new Font("Dialog", 0, 18));
	}

	//	setURL()
	public void setURL(URL url) throws Exception
	{
		// JTextPane.setPage loads and displays the page; load errors propagate to the caller
		// through the declared exception.
		jTextPane1.setPage(url);
	}

	//	decorate()
	public void decorate(Decorator decorator)
	{
		// Only the notice text takes the decorator's color scheme.
		jbcBevelText1.setForeground(decorator.colorScheme);
	}

	//	setShowBrowserMsg()
	public void setShowBrowserMsg(boolean show)
	{
		if (show)
			cardLayout1.show(this, "seeBrowser");
		else
			cardLayout1.show(this, "httpPage");
	}
}
