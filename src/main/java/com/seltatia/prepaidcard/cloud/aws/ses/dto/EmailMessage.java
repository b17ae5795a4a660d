package com.seltatia.prepaidcard.cloud.aws.ses.dto;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * The to array is stored and returned exactly as passed, so later changes to the caller's array
 * show through.
 */
public class EmailMessage {

	private final String subject;

	private final String charset;

	private final Address from;

	private final Message.RecipientType recipientType;

	private final Address[] to;

	private final String body;

	private String bodyContentType;

	/**
	 * Both attachment fields stay null when the seven-argument constructor is used, which means no
	 * attachment.
	 */
	private String attachmentPath;

	private String attachmentBaseName;

	/**
	 * @param subject String
	 * @param charset String
	 * @param from String
	 * @param recipientType {@link Message.RecipientType}
	 * @param to {@link InternetAddress []}
	 * @param body String
	 * @param bodyContentType String
	 * @param attachmentPath String
	 * @param attachmentBaseName String
	 * @throws AddressException if the sender address cannot be parsed
	 */
	public EmailMessage(final String subject, final String charset, final String from, final Message.RecipientType recipientType,
			final InternetAddress[] to, final String body, final String bodyContentType, final String attachmentPath, final String attachmentBaseName) throws AddressException {
		this.subject           = subject;
		this.charset           = charset;
		// Only this constructor parses the sender text; an unparsable address throws
		// AddressException here.
		this.from              = new InternetAddress(from);
		this.recipientType     = recipientType;
		this.to                = to;
		this.body              = body;
		this.bodyContentType   = bodyContentType;
		this.attachmentPath = attachmentPath;
		// attachmentBaseName is appended to the attachment's file name, not used on its own.
		this.attachmentBaseName = attachmentBaseName;
	}

	/**
	 * @param subject String
	 * @param charset String
	 * @param from {@link Address}
	 * @param recipientType {@link Message.RecipientType}
	 * @param to {@link Address []}
	 * @param body String
	 * @param bodyContentType String
	 */
	public EmailMessage(final String subject, final String charset, final Address from, final Message.RecipientType recipientType,
			final Address[] to, final String body, final String bodyContentType) {
		// Leaves both attachment fields null, so messages built here never carry an attachment.
		this.subject         = subject;
		this.charset         = charset;
		this.from            = from;
		this.recipientType   = recipientType;
		this.to              = to;
		this.body            = body;
		this.bodyContentType = bodyContentType;
	}

	public String getSubject() {
		return subject;
	}

	public String getCharset() {
		return charset;
	}

	public Address getFrom() {
		return from;
	}

	public Message.RecipientType getRecipientType() {
		return recipientType;
	}

	public Address[] getTo() {
		return to;
	}

	public String getBody() {
		return body;
	}

	public String getBodyContentType() {
		return bodyContentType;
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public String getAttachmentBaseName() {
		return this.attachmentBaseName;
	}

}
