package ipas.articles;

import java.util.Vector;

import drasanor.toolkit.FileUtils;

/**
 * Describes one outgoing mail; the type constant chooses the user-facing success and failure text.
 */
public class Mail {
	/**
	 * Plain public static ints, not final, so other code can reassign them and change how existing
	 * types compare.
	 */
	public static int STANDARD_EMAIL = 0;
	public static int REGISTRATION = 1;
	public static int AUTO_REPLY_PASSWORD = 2;
	
	private int type;
	
	// Setup
	private String sendTo = null;
	private String from = null;
	private String replyTo = null;
	private String message = null;
	private String subject = null;
	/**
	 * Holds attachment path strings, never File objects; it starts empty, so a mail with no
	 * attachments has size 0.
	 */
	private Vector attachments = new Vector();
	
	/**
	 * Initializes and sets the Mail type.
	 * @param mailType See Mail constants for valid email types.
	 */
	public Mail(int mailType) {
		this.type = mailType;
	}
	
	/**
	 * Sets where the mail is sent to.
	 * @param text Any valid address to send the email to.
	 */
	public void setSendTo(String text) {
		this.sendTo = text;
	}
	
	/**
	 * Sets where the email is from.
	 * @param text Any valid address that the email was sent from.
	 */
	public void setFrom(String text) {
		this.from = text;
	}
	
	/**
	 * Sets the subject line in the email message.
	 * @param text The message subject.
	 */
	public void setSubject(String text) {
		this.subject = text;
	}
	
	/**
	 * Sets the body of the email (the text of the message.) 
	 * @param text The message body.
	 */
	public void setMessage(String text) {
		this.message = text;
	}
	
	/**
	 * Sets the return-address. People can reply to the email at the given address.
	 * @param text The return-to address.
	 */
	public void setReplyTo(String text) {
		this.replyTo = text;
	}
	
	/**
	 * Adds a file attachment to the mail message.
	 * @param path The full path name of the file to attach.
	 */
	public void addAttachment(String path) {
		this.attachments.addElement(path);
	}
	
	/**
	 * @return The email type (constant)
	 */
	public int getType() {
		return this.type;
	}
	
	/**
	 * @return The email address or address used by the recipient(s.)
	 */
	public String getSendTo() {
		return this.sendTo;
	}
	
	/**
	 * @return The from address.
	 */
	public String getFrom() {
		return this.from;
	}
	
	/**
	 * @return The mail subject line.
	 */
	public String getSubject() {
		return this.subject;
	}
	
	/**
	 * @return The mail message text.
	 */
	public String getMessage() {
		return this.message;
	}
	
	/**
	 * @return The return-to address.
	 */
	public String getReplyTo() {
		return this.replyTo;
	}
	
	/**
	 * @return All attachments in the list.
	 */
	public Vector getAttachments() {
		// Returns the live list, so changes made through it alter this mail's attachments.
		return this.attachments;
	}
	
	/**
	 * @return The sum of all the attachment sizes in bytes.
	 */
	public long getSize() {
		// Attachment bytes only; subject and body text are not counted.
		long size = 0;
		for (int i=0; i<this.attachments.size(); i++)
			size += FileUtils.fileSize((String)this.attachments.elementAt(i));
		return size;
	}
	
	public String getSuccessMessage() {
		// Any type other than REGISTRATION or AUTO_REPLY_PASSWORD, including unknown values, gets
		// the standard email text.
		if (this.type == REGISTRATION)
			return "Your registration has been sent.";
		else if (this.type == AUTO_REPLY_PASSWORD)
			return "Your password has been emailed to you.";
		else
			return "Your email has been sent.";
	}
	
	/**
	 * Falls back the same way as getSuccessMessage, so the two messages always describe the same
	 * kind of mail.
	 */
	public String getFailureMessage() {
		if (this.type == REGISTRATION)
			return "There was a problem sending your registration.";
		else if (this.type == AUTO_REPLY_PASSWORD)
			return "There was a problem emailing your password.";
		else
			return "There was a problem sending your email.";
	}
}
