/*
 * Turns an EmailMessage into a MimeMessage once, at construction, and exposes it through
 * getMimeBody. The body text goes into a multipart/alternative. Without an attachment path, that
 * multipart is the message content; with one, the content becomes a multipart/mixed holding the
 * body wrapper and the file.
 */
package com.seltatia.prepaidcard.cloud.aws.ses.dto;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class EmailMessageContentResolver {

	private final static String SUBTYPE_ALTERNATIVE = "alternative";

	private final static String SUBTYPE_MIXED = "mixed";

	private final MimeMessage mimeBody;


	/**
	 * @param emailMessageDTO {@link EmailMessage}
	 */
	public EmailMessageContentResolver(EmailMessage emailMessageDTO) {
		mimeBody = buildMessageContent(emailMessageDTO);
	}



	/**
	 * @param emailMessageDTO {@link EmailMessage}
	 * @return {@link MimeMessage}
	 */
	private MimeMessage buildMessageContent(EmailMessage emailMessageDTO) {
		// Empty properties suffice because the message is only built and serialised here, never
		// sent through this session.
		final Session session = Session.getDefaultInstance(new Properties());
		final MimeMessage mimeMessage = new MimeMessage(session);

		try {
			mimeMessage.setSubject(emailMessageDTO.getSubject(), emailMessageDTO.getCharset());
			mimeMessage.setFrom(emailMessageDTO.getFrom());
			mimeMessage.setRecipients(emailMessageDTO.getRecipientType(), emailMessageDTO.getTo());

			final MimeMultipart messageBody = new MimeMultipart(SUBTYPE_ALTERNATIVE);
			final MimeMultipart message = new MimeMultipart(SUBTYPE_MIXED);

			final MimeBodyPart attachmentBodyPart = new MimeBodyPart();
			final MimeBodyPart wrapper = new MimeBodyPart();
			final MimeBodyPart htmlBodyPart = new MimeBodyPart();

			htmlBodyPart.setContent(emailMessageDTO.getBody(), emailMessageDTO.getBodyContentType());
			messageBody.addBodyPart(htmlBodyPart);

			wrapper.setContent(messageBody);
			// Default content, replaced below by the mixed multipart when an attachment path is
			// present.
			mimeMessage.setContent(messageBody);
			message.addBodyPart(wrapper);

			if(emailMessageDTO.getAttachmentPath() != null){
				mimeMessage.setContent(message);
				final FileDataSource attachmentDataSource = new FileDataSource(emailMessageDTO.getAttachmentPath());
				attachmentBodyPart.setDataHandler(new DataHandler(attachmentDataSource));
				// The file name is the attachment file's own name with the base name appended, so
				// a path ending in report.pdf with base name _v2 gives report.pdf_v2.
				attachmentBodyPart.setFileName(attachmentDataSource.getName()+emailMessageDTO.getAttachmentBaseName());
				message.addBodyPart(attachmentBodyPart);
			}

		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
		return mimeMessage;
	}


	public MimeMessage getMimeBody() {
		return mimeBody;
	}
}
