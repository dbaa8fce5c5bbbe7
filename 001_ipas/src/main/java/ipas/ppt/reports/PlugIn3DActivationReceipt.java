/*
 * Builds a printable purchase receipt for the 3D plug-in: a header with logo, today's date and
 * invoice number, a card-info text block, the purchase lines and the reinstall code. The
 * constructor lays out placeholder text through jbInit and stamps the current date. setValues
 * replaces the placeholders and is meant to run before printReport, which sends this same panel as
 * a single page to the PyPrinter preview dialog.
 */
package ipas.ppt.reports;

import com.borland.jbcl.layout.VerticalFlowLayout;
import com.pridarel.j2printerworks.J2PanelPrinter;

import ipas.Constants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import drasanor.toolkit.PyPrinter;

public class PlugIn3DActivationReceipt extends JPanel {
	PyPrinter printer;

	/**
	 * The logo image is loaded from the images path as soon as the receipt is created.
	 */
	ImageIcon icon = new ImageIcon(Constants.IMAGES_PATH +
				       "Drasanor.whiteback.smaller.jpg");
	JLabel lblTop = new JLabel();
	JPanel report = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
	JLabel lblReinstallCode = new JLabel();
	JLabel lblLogo = new JLabel();
	JTextArea txtCardInfo = new JTextArea();
	JLabel lblInvoiceNum = new JLabel();
	JLabel lblDesc1 = new JLabel();
	JLabel lblDate = new JLabel();
	JLabel lblExpire = new JLabel();
	JPanel pnlHeader = new JPanel();
	BorderLayout borderLayout2 = new BorderLayout();
	JPanel jPanel1 = new JPanel();
	VerticalFlowLayout verticalFlowLayout2 = new VerticalFlowLayout();
	JLabel lblPurchase = new JLabel();
	JLabel lblPrice = new JLabel();

	/**
	 * The printer is stored only after the layout and the date have been set up without an
	 * exception.
	 */
	public PlugIn3DActivationReceipt(PyPrinter printer)
	{
		try
		{
			jbInit();

			DateFormat formatter =
				DateFormat.getDateInstance(DateFormat.FULL);

			// Uses DateFormat.FULL in the default locale, so the date is written out in full with
			// the weekday. Set after jbInit so it replaces the "date" placeholder.
			lblDate.setText(formatter.format(new Date(System.currentTimeMillis())));

			this.printer = printer;
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		this.setLayout(borderLayout1);
		lblTop.setBorder(BorderFactory.createLineBorder(Color.black));
		lblTop.setHorizontalAlignment(SwingConstants.CENTER);
		lblTop.setText("This is your " + Constants.PLUGIN_3DJAVA +
			       " proof of purchase.");
		report.setLayout(verticalFlowLayout1);
		lblReinstallCode.setFont(new java.awt.Font("Monospaced", Font.BOLD, 14));
		lblReinstallCode.setHorizontalAlignment(SwingConstants.LEFT);
		lblReinstallCode.setText("(reinstall code)");
		lblLogo.setIcon(icon);
		lblLogo.setText("");
		txtCardInfo.setFont(new java.awt.Font("Dialog", 1, 12));
		txtCardInfo.setPreferredSize(new Dimension(390, 140));
		txtCardInfo.setEditable(false);
		txtCardInfo.setText("(card info)");
		txtCardInfo.setLineWrap(true);
		txtCardInfo.setWrapStyleWord(true);
		// A white background makes the printed page white behind the labels.
		this.setBackground(Color.white);
		lblInvoiceNum.setFont(new java.awt.Font("Dialog", 1, 12));
		lblInvoiceNum.setHorizontalAlignment(SwingConstants.RIGHT);
		lblInvoiceNum.setText("(invoice Num)");
		lblDesc1.setFont(new java.awt.Font("Dialog", 1, 12));
		lblDesc1.setText("(desc1)");
		lblDate.setFont(new java.awt.Font("Dialog", 1, 12));
		lblDate.setHorizontalAlignment(SwingConstants.RIGHT);
		lblDate.setText("date");
		lblExpire.setFont(new java.awt.Font("Dialog", 1, 12));
		lblExpire.setText("(expire)");
		pnlHeader.setLayout(borderLayout2);
		jPanel1.setLayout(verticalFlowLayout2);
		lblPurchase.setFont(new java.awt.Font("Dialog", 1, 12));
		lblPurchase.setText("Purchase:");
		lblPrice.setFont(new java.awt.Font("Dialog", 1, 12));
		lblPrice.setText("(price)");
		pnlHeader.setOpaque(false);
		report.setOpaque(false);
		jPanel1.setOpaque(false);
		verticalFlowLayout1.setAlignment(0);
		report.add(pnlHeader);
		report.add(txtCardInfo);
		report.add(lblPurchase);
		report.add(lblDesc1);
		report.add(lblExpire);
		report.add(lblPrice);
		report.add(lblReinstallCode);
		this.add(lblTop, BorderLayout.NORTH);
		this.add(report, BorderLayout.CENTER);
		pnlHeader.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(lblDate);
		jPanel1.add(lblInvoiceNum);
		pnlHeader.add(lblLogo, BorderLayout.WEST);
	}

	/**
	 * Values are inserted exactly as given. The leading spaces indent the description, expiry and
	 * price lines under "Purchase:", for example "       Price: 19.95".
	 */
	public void setValues(String ccardInfo, String price, String expiration,
			      String desc, String reinstall, String invoice)
	{
		lblReinstallCode.setText("Your Reinstallation Code: " + reinstall);
		txtCardInfo.setText(ccardInfo);
		lblInvoiceNum.setText("Invoice #" + invoice);
		lblDesc1.setText("       " + desc);
		lblExpire.setText("       Operational until " + expiration);
		lblPrice.setText("       Price: " + price);
	}

	/**
	 * Any printing exception is printed and swallowed. Unlike the certificate panel, no page setup
	 * is loaded or saved here.
	 */
	public void printReport()
	{
		try
		{
			printer.clear(Constants.PLUGIN_3DJAVA + " Purchase Receipt"); // New printer job

			printer.setPrintPreviewScale(1.00);   // No fractional scaling

			J2PanelPrinter pagePrinter = new J2PanelPrinter();

			// The receipt prints itself, so what is shown in the panel is what the page preview
			// renders.
			pagePrinter.setPanel(this);

			printer.addPageable(pagePrinter);

			printer.showPrintPreviewDialog(this);
		}
		catch(Exception ex) { ex.printStackTrace(); }
	}
}
