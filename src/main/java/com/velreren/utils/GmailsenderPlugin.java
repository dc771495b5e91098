/*
 * Mail collects the sender, recipients, subject, body and attachment parts. send builds a JavaMail
 * session from the static host, port and ssl settings with the stored user and pass. It then
 * transmits one MIME message whose first part is the text body.
 */
package com.velreren.utils;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail over SMTP with JavaMail.
 */
public class GmailsenderPlugin {

	public static class Mail {
		/** The SMTP server; change these before send() to use another one. */
		public static String host = "smtp.gmail.com";
		public static int port = 465;
		public static boolean ssl = true;

		private String user;
		private String pass;
		private String[] to;
		private String from;
		private String subject;
		private String body;
		/**
		 * Attachments go in as they are added; send inserts the body at index 0, so it always
		 * comes first.
		 */
		private Multipart multipart = new MimeMultipart();

		/** user and pass sign in to the server. */
		public Mail(String user, String pass) {
			this.user = user;
			this.pass = pass;
		}

		public void setTo(String[] to) {
			this.to = to;
		}

		public void setFrom(String from) {
			this.from = from;
		}

		public void setSubject(String subject) {
			this.subject = subject;
		}

		public void setBody(String body) {
			this.body = body;
		}

		/** Attaches the file at path; a missing file makes send() fail. */
		public void addAttachment(String path) throws Exception {
			MimeBodyPart part = new MimeBodyPart();
			part.attachFile(path);
			multipart.addBodyPart(part);
		}

		/** Sends the body and attachments; true once sent, else it throws. */
		public boolean send() throws Exception {
			Properties props = new Properties();
			// The static settings are read at send time, so changing them affects every Mail sent
			// afterwards.
			props.put("mail.smtp.host", host);
			props.put("mail.smtp.port", String.valueOf(port));
			props.put("mail.smtp.auth", "true");
			props.put("mail.smtp.ssl.enable", String.valueOf(ssl));
			Session session = Session.getInstance(props, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(user, pass);
				}
			});
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(from));
			// to must be set before send; each entry is parsed, and a malformed address throws
			// AddressException.
			InternetAddress[] addresses = new InternetAddress[to.length];
			for (int i = 0; i < to.length; i++)
				addresses[i] = new InternetAddress(to[i]);
			msg.setRecipients(Message.RecipientType.TO, addresses);
			msg.setSubject(subject, "UTF-8");
			msg.setSentDate(new Date());
			MimeBodyPart text = new MimeBodyPart();
			text.setText(body, "UTF-8");
			multipart.addBodyPart(text, 0);
			msg.setContent(multipart);
			// Transport.send connects, sends and closes, and throws MessagingException on any
			// failure, so true is returned only after success.
			Transport.send(msg);
			return true;
		}
	}
}
