/*
 * Checks the MIME structure that EmailMessageContentResolver builds in getMimeBody, without any
 * network call. A message without an attachment becomes a multipart/alternative whose first part
 * is the body text. With an attachment it becomes a multipart/mixed of two parts: that alternative
 * first and the file second.
 */
package com.seltatia.prepaidcard.cloud.aws.ses.dto;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMultipart;

import static org.junit.jupiter.api.Assertions.*;

class EmailMessageContentResolverTest {

	@TempDir
	Path dir;

	@Test
	void buildsAlternativeContentWithoutAttachmentAndMixedContentWithOne() throws Exception {
		final InternetAddress[] to = InternetAddress.parse("one@example.com");
		final EmailMessage plain = new EmailMessage("s", "UTF-8", new InternetAddress("sender@example.com"),
				Message.RecipientType.TO, to, "<p>b</p>", "text/html");
		final MimeMultipart alternative = (MimeMultipart) new EmailMessageContentResolver(plain).getMimeBody().getContent();
		assertTrue(alternative.getContentType().startsWith("multipart/alternative"));
		assertEquals("<p>b</p>", alternative.getBodyPart(0).getContent());

		final Path file = Files.writeString(dir.resolve("report.csv"), "1;10");
		final EmailMessage withFile = new EmailMessage("s", "UTF-8", "sender@example.com", Message.RecipientType.TO,
				to, "<p>b</p>", "text/html", file.toString(), "_a");
		final MimeMultipart mixed = (MimeMultipart) new EmailMessageContentResolver(withFile).getMimeBody().getContent();
		assertTrue(mixed.getContentType().startsWith("multipart/mixed"));
		assertEquals(2, mixed.getCount());
		assertTrue(((MimeMultipart) mixed.getBodyPart(0).getContent()).getContentType().startsWith("multipart/alternative"));
		// The attachment name is the original file name plus the suffix: report.csv and _a give
		// report.csv_a.
		assertEquals("report.csv_a", mixed.getBodyPart(1).getFileName());
	}

}
