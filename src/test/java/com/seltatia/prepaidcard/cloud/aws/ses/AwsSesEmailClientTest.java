/*
 * Integration tests that send mail through AwsSesEmailClient to an SES-compatible endpoint, then
 * read that endpoint's /store JSON to check what arrived. The endpoint is chosen by system
 * property, environment variable or local default, as in the S3 tests. Each test puts a random
 * UUID in the subject so storedMail can find its own message among any others. The tests cover
 * both EmailMessage constructors, with and without an attachment, and the failures on a bad sender
 * or a missing file.
 */
package com.seltatia.prepaidcard.cloud.aws.ses;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seltatia.prepaidcard.cloud.aws.ses.dto.EmailMessage;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.UUID;

import javax.mail.Message;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import static org.junit.jupiter.api.Assertions.*;

class AwsSesEmailClientTest {

	private static final String ENDPOINT = System.getProperty("ses.endpoint",
			System.getenv().getOrDefault("SES_ENDPOINT", "http://127.0.0.1:8005"));

	private final AwsSesEmailClient client = new AwsSesEmailClient(new BasicAWSCredentials("test", "test"),
			new AwsClientBuilder.EndpointConfiguration(ENDPOINT, "us-east-1"));

	@TempDir
	Path dir;

	/** The mail with this subject in the stand-in's store, or null. */
	private static JsonNode storedMail(String subject) throws Exception {
		// Fetches the whole store on each call and scans its emails array; a missing emails field
		// or subject field throws instead of returning null.
		final HttpResponse<String> response = HttpClient.newHttpClient()
				.send(HttpRequest.newBuilder(URI.create(ENDPOINT + "/store")).build(), HttpResponse.BodyHandlers.ofString());
		for (JsonNode mail : new ObjectMapper().readTree(response.body()).get("emails")) {
			if (subject.equals(mail.get("subject").asText())) {
				return mail;
			}
		}
		return null;
	}

	@Test
	void sendsWithoutAttachment() throws Exception {
		final String subject = "Plain " + UUID.randomUUID();
		client.send(new EmailMessage(subject, "UTF-8", new InternetAddress("sender@example.com"), Message.RecipientType.TO,
				InternetAddress.parse("one@example.com, two@example.com"), "<p>Balance: 10 €</p>", "text/html; charset=UTF-8"));

		final JsonNode mail = storedMail(subject);
		assertEquals("sender@example.com", mail.get("from").asText());
		// The to list is checked as JSON text with contains, so recipient order and formatting
		// don't matter.
		final String to = mail.at("/destination/to").toString();
		assertTrue(to.contains("one@example.com") && to.contains("two@example.com"), to);
		assertEquals("<p>Balance: 10 €</p>", mail.at("/body/html").asText());
	}

	@Test
	void sendsWithAttachment() throws Exception {
		final Path file = Files.writeString(dir.resolve("report.csv"), "id;amount\n1;10\n");
		final String subject = "Report " + UUID.randomUUID();
		// This constructor takes the sender as a string and adds an attachment path and a suffix;
		// the suffix is appended to the file name, giving report.csv_a.
		client.send(new EmailMessage(subject, "UTF-8", "sender@example.com", Message.RecipientType.CC,
				InternetAddress.parse("copy@example.com"), "See attachment", "text/plain; charset=UTF-8", file.toString(), "_a"));

		final JsonNode mail = storedMail(subject);
		assertEquals("[\"copy@example.com\"]", mail.at("/destination/cc").toString());
		final JsonNode attachment = mail.at("/attachments/0");
		assertEquals("report.csv_a", attachment.get("filename").asText());
		// The store holds attachment content as Base64, so it is decoded and read as UTF-8 before
		// the comparison.
		assertEquals("id;amount\n1;10\n",
				new String(Base64.getDecoder().decode(attachment.get("content").asText()), StandardCharsets.UTF_8));
	}

	@Test
	void refusesAnUnparsableSenderAndAMissingAttachment() throws Exception {
		final InternetAddress[] to = InternetAddress.parse("one@example.com");
		// An unparsable sender fails in the constructor, before any client call.
		assertThrows(AddressException.class, () -> new EmailMessage("s", "UTF-8", "not an <address", Message.RecipientType.TO,
				to, "b", "text/plain", null, null));

		final String subject = "Missing " + UUID.randomUUID();
		final EmailMessage message = new EmailMessage(subject, "UTF-8", "sender@example.com", Message.RecipientType.TO,
				to, "b", "text/plain", dir.resolve("missing.csv").toString(), "_a");
		// A missing attachment file must make the send fail with a RuntimeException, and the null
		// lookup confirms that no mail was stored.
		assertThrows(RuntimeException.class, () -> client.send(message));
		assertNull(storedMail(subject));
	}

}
