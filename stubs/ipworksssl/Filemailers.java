/*
 * Stand-in for ipworksssl.Filemailers, the IPWorks SSL mail-with-attachments component (not
 * served anywhere). It hands the work on to Angus Mail, sending over implicit TLS (SMTPS) on the
 * port set, or on the one given as "host:port" in MailServer. The server's certificate is accepted when the platform trusts it or when it is the
 * one named by SSLAcceptServerCert (base64 of its DER form, PEM armour allowed, or "*" for any);
 * the listener sees the verdict in SSLServerAuthentication and may change it.
 */
package ipworksssl;

import java.io.IOException;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Properties;
import java.util.Vector;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

public class Filemailers {
  private Vector listeners = new Vector();
  private Vector attachments = new Vector();
  private String mailServer = "", user = "", password = "", acceptCert = "";
  private String sendTo = "", from = "", subject = "", messageText = "", replyTo = "";
  private String firewallHost = "", firewallUser = "", firewallPassword = "";
  private int firewallPort = 0, firewallType = 0, mailPort = 465;
  private volatile Transport transport;

  public void setMailServer(String host) throws IPWorksSSLException { mailServer = host; }
  public void setUser(String user) throws IPWorksSSLException { this.user = user; }
  public void setPassword(String password) throws IPWorksSSLException { this.password = password; }
  public void setFirewallHost(String host) throws IPWorksSSLException { firewallHost = host; }
  public void setFirewallUser(String user) throws IPWorksSSLException { firewallUser = user; }
  public void setFirewallPassword(String pwd) throws IPWorksSSLException { firewallPassword = pwd; }
  public void setFirewallPort(int port) throws IPWorksSSLException { firewallPort = port; }
  public void setFirewallType(int type) throws IPWorksSSLException { firewallType = type; }
  public void setSSLAcceptServerCert(String cert) throws IPWorksSSLException { acceptCert = cert == null ? "" : cert; }
  /** "*" lets the mail library make the Message-ID. */
  public void setMessageId(String id) throws IPWorksSSLException {}
  public void setSendTo(String to) throws IPWorksSSLException { sendTo = to; }
  public void setFrom(String from) throws IPWorksSSLException { this.from = from; }
  public void setSubject(String subject) throws IPWorksSSLException { this.subject = subject; }
  public void setMessageText(String text) throws IPWorksSSLException { messageText = text; }
  public void setReplyTo(String replyTo) throws IPWorksSSLException { this.replyTo = replyTo; }
  public void setMailPort(int port) throws IPWorksSSLException { mailPort = port; }
  public int getMailPort() { return mailPort; }
  public void addAttachment(String path) throws IPWorksSSLException { attachments.addElement(path); }

  public void addFilemailersEventListener(FilemailersEventListener l) { listeners.addElement(l); }
  public void removeFilemailersEventListener(FilemailersEventListener l) { listeners.removeElement(l); }

  /** Stops a send in progress by closing its connection. */
  public void interrupt() throws IPWorksSSLException {
    Transport t = transport;
    try {
      if(t != null)
        t.close();
    } catch(MessagingException ex) {
      throw new IPWorksSSLException(0, ex.getMessage());
    }
  }

  public void send() throws IPWorksSSLException {
    try {
      String host = mailServer;
      int port = mailPort, colon = host.lastIndexOf(':');
      if(colon > 0) {
        port = Integer.parseInt(host.substring(colon + 1).trim());
        host = host.substring(0, colon);
      }
      Properties props = new Properties();
      props.put("mail.smtps.host", host);
      props.put("mail.smtps.port", "" + port);
      props.put("mail.smtps.auth", "" + (user.length() > 0));
      props.put("mail.smtps.ssl.checkserveridentity", "false");
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(null, new TrustManager[] { new Judge() }, null);
      props.put("mail.smtps.ssl.socketFactory", ssl.getSocketFactory());
      if(firewallHost.length() > 0 && firewallType == 1) {
        props.put("mail.smtps.proxy.host", firewallHost);
        props.put("mail.smtps.proxy.port", "" + (firewallPort == 0 ? 80 : firewallPort));
        props.put("mail.smtps.proxy.user", firewallUser);
        props.put("mail.smtps.proxy.password", firewallPassword);
      } else if(firewallHost.length() > 0 && firewallType > 1) {
        props.put("mail.smtps.socks.host", firewallHost);
        props.put("mail.smtps.socks.port", "" + (firewallPort == 0 ? 1080 : firewallPort));
      }
      Session session = Session.getInstance(props);
      MimeMessage msg = new MimeMessage(session);
      msg.setFrom(new InternetAddress(from));
      msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(sendTo));
      if(replyTo != null && replyTo.length() > 0)
        msg.setReplyTo(InternetAddress.parse(replyTo));
      msg.setSubject(subject);
      MimeMultipart parts = new MimeMultipart();
      MimeBodyPart text = new MimeBodyPart();
      text.setText(messageText);
      parts.addBodyPart(text);
      for(int i=0;i<attachments.size();i++) {
        MimeBodyPart file = new MimeBodyPart();
        file.attachFile((String) attachments.elementAt(i));
        parts.addBodyPart(file);
      }
      msg.setContent(parts);
      msg.saveChanges();
      final long[] size = new long[1];
      msg.writeTo(new OutputStream() {
        public void write(int b) { size[0]++; }
        public void write(byte[] b, int off, int len) { size[0] += len; }
      });

      transport = session.getTransport("smtps");
      transport.connect(host, port, user.length() > 0 ? user : null,
          user.length() > 0 ? password : null);
      fire(new FilemailersConnectionStatusEvent(this));
      fire(new FilemailersStartTransferEvent(this));
      transport.sendMessage(msg, msg.getAllRecipients());
      // Fired once, after the send, with the full message size; IPWorks fires Transfer repeatedly
      // as the data goes out.
      fire(new FilemailersTransferEvent(this, size[0]));
      fire(new FilemailersEndTransferEvent(this));
    } catch(IOException ex) {
      throw new IPWorksSSLException(0, ex.getMessage());
    } catch(MessagingException ex) {
      throw new IPWorksSSLException(0, ex.getMessage());
    } catch(java.security.GeneralSecurityException ex) {
      throw new IPWorksSSLException(0, ex.getMessage());
    } finally {
      try {
        if(transport != null)
          transport.close();
      } catch(MessagingException ex) {
      }
      transport = null;
      attachments.removeAllElements();
    }
  }

  /** Decides on the server's certificate and lets the listeners see and change the verdict. */
  private class Judge implements X509TrustManager {
    public void checkClientTrusted(X509Certificate[] chain, String type) throws CertificateException {
      throw new CertificateException("Client certificates are not checked here.");
    }

    public X509Certificate[] getAcceptedIssuers() {
      return new X509Certificate[0];
    }

    public void checkServerTrusted(X509Certificate[] chain, String type) throws CertificateException {
      boolean accept;
      String status;
      try {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init((KeyStore) null);
        ((X509TrustManager) tmf.getTrustManagers()[0]).checkServerTrusted(chain, type);
        accept = true;
        status = "Certificate is trusted.";
      } catch(Exception ex) {
        String named = acceptCert.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        String actual = Base64.getEncoder().encodeToString(chain[0].getEncoded());
        accept = named.equals("*") || named.equals(actual);
        status = accept ? "Certificate accepted as named." : "Certificate is not trusted: " + ex.getMessage();
      }
      FilemailersSSLServerAuthenticationEvent e =
          new FilemailersSSLServerAuthenticationEvent(Filemailers.this, accept, status);
      fire(e);
      if(!e.accept)
        throw new CertificateException(e.status);
    }
  }

  /**
   * PITrail, SSLStatus and error events are never fired here, unlike IPWorks, which passes the
   * server's reply lines to PITrail.
   */
  private void fire(java.util.EventObject e) {
    Object[] ls = listeners.toArray();
    for(int i=0;i<ls.length;i++) {
      FilemailersEventListener l = (FilemailersEventListener) ls[i];
      if(e instanceof FilemailersSSLServerAuthenticationEvent) l.SSLServerAuthentication((FilemailersSSLServerAuthenticationEvent) e);
      else if(e instanceof FilemailersTransferEvent) l.transfer((FilemailersTransferEvent) e);
      else if(e instanceof FilemailersStartTransferEvent) l.startTransfer((FilemailersStartTransferEvent) e);
      else if(e instanceof FilemailersEndTransferEvent) l.endTransfer((FilemailersEndTransferEvent) e);
      else if(e instanceof FilemailersConnectionStatusEvent) l.connectionStatus((FilemailersConnectionStatusEvent) e);
    }
  }
}
