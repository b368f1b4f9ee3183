package com.selreno.mobochat.email;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends mail through an SMTP server with authentication: Gmail's by default. The system properties
 * mobochat.smtp.host and mobochat.smtp.port point it at another server.
 */
public class GMailSender extends Authenticator {

    private final String user;
    private final String password;
    private final Session session;

    public GMailSender(String user, String password) {
        this.user = user;
        this.password = password;
        Properties properties = new Properties();
        // Read at construction, so a changed property only reaches senders built after the change.
        // The test points these at a local server.
        properties.put("mail.smtp.host", System.getProperty("mobochat.smtp.host", "smtp.gmail.com"));
        properties.put("mail.smtp.port", System.getProperty("mobochat.smtp.port", "587"));
        // Authentication and STARTTLS are on for every server, including the default Gmail one on
        // port 587.
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.smtp.starttls.enable", "true");
        // This object is the session's authenticator. It answers with the user and password given
        // at construction.
        session = Session.getInstance(properties, this);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }

    /** Sends the text to the comma-separated recipients; throws when the server refuses it. */
    public synchronized void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(sender));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
        message.setSubject(subject);
        message.setText(body);
        Transport.send(message);
    }
}
