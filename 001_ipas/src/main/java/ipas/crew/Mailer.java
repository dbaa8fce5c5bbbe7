package ipas.crew;

import ipas.Constants;
import ipas.articles.Mail;
import ipas.equipment.MailingPrompt;

import ipworksssl.Filemailers;
import ipworksssl.FilemailersConnectionStatusEvent;
import ipworksssl.FilemailersEndTransferEvent;
import ipworksssl.FilemailersErrorEvent;
import ipworksssl.FilemailersEventListener;
import ipworksssl.FilemailersPITrailEvent;
import ipworksssl.FilemailersSSLServerAuthenticationEvent;
import ipworksssl.FilemailersSSLStatusEvent;
import ipworksssl.FilemailersStartTransferEvent;
import ipworksssl.FilemailersTransferEvent;
import ipworksssl.IPWorksSSLException;

import java.awt.Frame;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.JOptionPane;

import drasanor.toolkit.Decoder;
import drasanor.toolkit.IniFile;

public class Mailer implements Runnable, FilemailersEventListener
{
	//feedback strategies
	//MODAL_FEEDBACK:
	//shows/hides modal feedback dialog around send operation
	public static int MODAL_FEEDBACK = 3;
	/**
	 * The feedback mode values are distinct integers compared with ==. MODAL and VERBOSE show the
	 * prompt before sending, SOME shows it only after, and NO never shows it.
	 */
	public static int VERBOSE_FEEDBACK = 0;
	public static int SOME_FEEDBACK = 1;
	public static int NO_FEEDBACK = 2;
	private int feedbackMode = VERBOSE_FEEDBACK;

	//threads
	private Thread mailThread = null;

	//utility classes
	private Filemailers mailer = new Filemailers();
	private Frame parentFrame;
	private Crew crew;
	private Mail mailItem;
	private Decoder decoder;

	//smtp login data
	private String mailHost;
	private String mailUser;
	private String mailPassword;
	private String sslAcceptCert;
	private long mailSize;

	//gui prompt
	private MailingPrompt mailingPrompt;
	private String feedbackTitle = null;

	//firewall variables
	private boolean firewallEnabled = false;
	private String firewallHost;
	private String firewallUser;
	private String firewallPassword;
	private int firewallPort;
	private int firewallType;

	public Mailer(Frame frame, Crew crew)
	{
		//catch setup errors
		try
		{
			parentFrame = frame;
			this.crew = crew;
			decoder = new Decoder();

			//get mail parameters from profile
			IniFile params = new IniFile(Constants.FTP_PARAMETERS_FILE_PATH);
			mailHost = params.getLine("MAIL", "H", "");
			mailUser = params.getLine("MAIL", "U", "");
			mailPassword = params.getLine("MAIL", "P", "");
			sslAcceptCert = params.getLine("MAIL", "C", "");

			//get firewall parameters from profile
			firewallEnabled = params.getBoolLine("Firewall", "Enable", false);
			if (firewallEnabled)
			{
				firewallHost = params.getEncodedLine("Firewall", "Host", "");
				firewallUser = params.getEncodedLine("Firewall", "User", "");
				firewallPassword = params.getEncodedLine("Firewall", "Password", "");
				// A non-numeric port throws here. The constructor's catch then skips the remaining
				// setup, including creating mailingPrompt.
				firewallPort = new Integer(params.getEncodedLine("Firewall", "Port", "0")).intValue();
				String type = params.getEncodedLine("Firewall", "Type", "Tunnel");
				// A type matching none of the three names leaves firewallType at 0.
				if (type.equalsIgnoreCase("tunnel"))
					firewallType = 1; //tunnel
				if (type.equalsIgnoreCase("socks4"))
					firewallType = 2; //SOCKS4
				if (type.equalsIgnoreCase("socks5"))
					firewallType = 3; //SOCKS5
			}

			//create gui prompts
			mailingPrompt = new MailingPrompt(frame, crew);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//This event is fired when the state of the connection changes.
	public void connectionStatus(FilemailersConnectionStatusEvent e)
	{
	}

	//This event is fired when a file is finished (successful or not) transferring.
	public void endTransfer(FilemailersEndTransferEvent e)
	{
	}

	//This event is fired so that you can keep track of all communication with the server.
	public void PITrail(FilemailersPITrailEvent e)
	{
	}

	//This event is fired when a file starts transferring.
	public void startTransfer(FilemailersStartTransferEvent e)
	{
	}

	//Fired when the server presents its certificate chain.
	public void SSLServerAuthentication(FilemailersSSLServerAuthenticationEvent e)
	{
		// A rejected certificate interrupts the send, hides the prompt and reports e.status.
		if (!e.accept)
		{
			try
			{
				mailer.interrupt();
			}
			catch (IPWorksSSLException ex)
			{
			}
			mailingPrompt.setVisible(false);
			crew.dispatchError("iPAS Mailer Problem: " + e.status);
		}
	}

	//This event fires several times during an SSL negotiation.
	public void SSLStatus(FilemailersSSLStatusEvent e)
	{
	}

	//This event is fired during the transfer of data.
	public void transfer(FilemailersTransferEvent e)
	{
		// Progress is measured against 1.5 times the mail size. For a size of 1000, 750 bytes
		// transferred shows 50%.
		int percent = new Double((e.bytesTransferred * 100L) / (mailSize * 1.5)).intValue();
		mailingPrompt.setProgress(percent);
		mailingPrompt.setMessage("Sending your email.");
	}

	//This event is fired when an error occurs.
	public void error(FilemailersErrorEvent e)
	{
		mailingPrompt.setVisible(false);
		crew.dispatchError("iPAS Mailer Problem: " + e.description);
	}

	public boolean isMailerBusy()
	{
		// The mailer counts as busy from send() until run() clears mailThread at the end.
		return mailThread != null;
	}

	public void showPrompt()
	{
		if (!mailingPrompt.isShowing())
			mailingPrompt.setVisible(true);
	}

	public void cancel()
	{
		try
		{
			if (isMailerBusy() && (mailer != null))
				mailer.interrupt();
		}
		catch (IPWorksSSLException ex)
		{
		}
	}

	public void run()
	{
		//if unable to send mail using primary port, program attempts alternate port
		int mailPort = 465;
		// With altMailPort at 0, any failure on the main port is rethrown into the inner catch and
		// success stays false.
		int altMailPort = 0;
		boolean success = false;

		try
		{
			//show progress
			if (feedbackMode == MODAL_FEEDBACK)
				mailingPrompt.show(mailItem, feedbackTitle, false);
			else if (feedbackMode == VERBOSE_FEEDBACK)
				mailingPrompt.show(mailItem, feedbackTitle, true);

			//create Filemailers object
			mailSize = mailItem.getSize();
			// A new Filemailers is created for each send, so the listener is attached to this
			// instance below.
			mailer = new Filemailers();

			//for debugging only
			if (Constants.OVERRIDE_SECURITY)
			{
				// Only printed when OVERRIDE_SECURITY is set. "<sid>" is replaced by the server
				// ID, as in the setters below.
				System.out.println(decoder.decode(mailHost).replaceAll("<sid>", crew.getClerk().getServerID()));
				System.out.println(decoder.decode(mailUser).replaceAll("<sid>", crew.getClerk().getServerID()));
			}

			//set SMTP login/params
			mailer.setMailServer(decoder.decode(mailHost).replaceAll("<sid>", crew.getClerk().getServerID()));
			mailer.setUser(decoder.decode(mailUser).replaceAll("<sid>", crew.getClerk().getServerID()));
			mailer.setPassword(decoder.decode(mailPassword));

			//firewall settings
			if (firewallEnabled)
			{
				mailer.setFirewallHost(firewallHost);
				mailer.setFirewallUser(firewallUser);
				mailer.setFirewallPassword(firewallPassword);
				mailer.setFirewallType(firewallType);
				if (firewallPort != 0)
					mailer.setFirewallPort(firewallPort);
			}
			//server certificate to accept for the SSL connection
			mailer.setSSLAcceptServerCert(decoder.decode(sslAcceptCert));

			//set message data
			mailer.setMessageId("*");
			mailer.setSendTo(mailItem.getSendTo());
			mailer.setFrom(mailItem.getFrom());
			mailer.setSubject(mailItem.getSubject());
			mailer.setMessageText(mailItem.getMessage());
			mailer.setReplyTo(mailItem.getReplyTo());
			Vector atts = mailItem.getAttachments();
			for (int i = 0; i < atts.size(); i++)
				mailer.addAttachment((String) atts.elementAt(i));

			//send
			crew.dispatchMailProgress(mailItem, 0);
			// The listener is registered after all message data is set and before send(), so
			// progress events are only seen during the transfer.
			mailer.addFilemailersEventListener(this);

			//set main port
			mailer.setMailPort(mailPort);
			mailer.send();
			success = true;
		}
		catch (Exception ex)
		{
			try
			{
				//try again with alternate port
				if (altMailPort == 0) //if there's no alternate port, throw it up
					throw ex;
				System.out.println("Failed using port " + mailer.getMailPort() + ".\n" + "Exception thrown: " + ex + "\n" + "Trying port " + altMailPort + ".");
				mailer.setMailPort(altMailPort);
				mailer.send();
				success = true;
			}
			catch (Exception e)
			{
				System.out.println("Failed using port " + mailer.getMailPort() + ".\n" + "Exception thrown:" + e);
			}
		}

		//done
		mailer.removeFilemailersEventListener(this);
		// Progress 100 and the email counter increment happen whether or not the send succeeded.
		crew.dispatchMailProgress(mailItem, 100);
		crew.getClerk().incrementEMailCounter();
		//prompt done!
		mailer = null;
		// Clearing mailThread ends the busy state before the result is reported below.
		mailThread = null;
		if (feedbackMode == SOME_FEEDBACK)
			mailingPrompt.show(mailItem, feedbackTitle, true);
		if (success)
		{
			mailingPrompt.setSucceded();
			crew.dispatchMailStatusChanged(mailItem, CrewEvent.MAIL_SENT);
		}
		else
		{
			mailingPrompt.setFailed();
			crew.dispatchMailStatusChanged(mailItem, CrewEvent.MAIL_NOT_SENT);
		}
	}

	public boolean checkEMailAbuse()
	{
		Clerk clerk = crew.getClerk();

		//if installation time has expired
		if (clerk.getEMailExpiration() != 0)
			if (clerk.getEMailExpiration() < System.currentTimeMillis())
			{
				JOptionPane.showMessageDialog(parentFrame, "Sorry, your Tonevale iPAS eMail " + "service has exceeded its time limit.", "iPAS Mailer", JOptionPane.ERROR_MESSAGE);
				return false;
			}

		//if mail interval exceeded
		Timestamp time = clerk.getEMailTimer();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		// Once the timer has passed, a new window starts and the count resets. Otherwise the count
		// limit applies.
		if (time.before(now))
		{
			clerk.setEMailTimer();
			clerk.resetEMailCounter();
		}
		//if mail interval not exceeded, count is in effect
		else if (clerk.isEMailUseExceeded())
		{
			JOptionPane.showMessageDialog(parentFrame, "Sorry, you can only send " + Constants.TOTAL_EMAIL_COUNT_LIMIT + " iPAS emails every " + Constants.TOTAL_EMAIL_TIME_LIMIT + " hours.", "iPAS Mailer", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public String getSv()
	{
		// "<sid>" is replaced by the server ID, as in run().
		return decoder.decode(mailHost).replaceAll("<sid>", crew.getClerk().getServerID());
	}

	public String getUs()
	{
		return decoder.decode(mailUser);
	}

	public boolean send(Mail mail, String title, int feedback)
	{
		//prepare for sending mail
		if (!checkEMailAbuse())
			return false;
		// These fields are set before the thread starts, because run() reads them from that
		// thread.
		feedbackMode = feedback;
		mailItem = mail;
		feedbackTitle = title;
		//tweak prompt title
		if (mail.getType() == Mail.REGISTRATION)
			mailingPrompt.setTitle("iPAS Registrar");

		//create thread
		mailThread = new Thread(this);
		mailThread.setName("Mailer");

		// send() returns true once the thread is started, not when delivery succeeds. The outcome
		// arrives through dispatchMailStatusChanged.
		mailThread.start();
		return true;
	}
}
