/*
 * Sends email through Amazon SES by building a MIME message from an EmailMessage and submitting
 * its raw bytes. The constructors choose how the SES client is made: default credentials from the
 * base class, a role ARN with a web identity token file plus a region, or explicit credentials
 * with a fixed endpoint. The latter two go through buildClient, which reads the region or endpoint
 * field, so those fields must be set before it is called.
 */
package com.seltatia.prepaidcard.cloud.aws.ses;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailService;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailServiceClientBuilder;
import com.amazonaws.services.simpleemail.model.RawMessage;
import com.amazonaws.services.simpleemail.model.SendRawEmailRequest;
import com.seltatia.prepaidcard.cloud.aws.CloudEmailClient;
import com.seltatia.prepaidcard.cloud.aws.base.CloudCredentialsProvider;
import com.seltatia.prepaidcard.cloud.aws.ses.dto.EmailMessage;
import com.seltatia.prepaidcard.cloud.aws.ses.dto.EmailMessageContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.mail.MessagingException;

public class AwsSesEmailClient extends CloudCredentialsProvider<AmazonSimpleEmailService> implements CloudEmailClient<EmailMessage> {

	/** {@link AmazonSimpleEmailService} */
	private final AmazonSimpleEmailService sesEmailClient;

	private String region;

	private AwsClientBuilder.EndpointConfiguration endpointConfiguration;

	/**
	 * Default constructor
	 */
	public AwsSesEmailClient() {
		this.sesEmailClient = AmazonSimpleEmailServiceClientBuilder.standard().withCredentials(getCredentialsProvider()).build();
	}

	public AwsSesEmailClient(final String awsRoleARN, final String awsWebIdentityTokenFile, final String region) {
		super(awsRoleARN, awsWebIdentityTokenFile);
		// Assigned before buildClient, which reads it when no endpoint is set.
		this.region = region;
		this.sesEmailClient            = buildClient();
	}

	public AwsSesEmailClient(final AWSCredentials credentials, final AwsClientBuilder.EndpointConfiguration endpointConfiguration) {
		super(credentials);
		// Must be set before buildClient so that the endpoint branch is taken.
		this.endpointConfiguration = endpointConfiguration;
		this.sesEmailClient          = buildClient();
	}


	/**
	 * Create an ses email client using the configured endpoint, or the region if no endpoint is set
	 *
	 * @return AmazonSimpleEmailService
	 */
	@Override
	protected AmazonSimpleEmailService buildClient() {
		// When an endpoint is set, the region field is not applied at all.
		if(endpointConfiguration != null) {
			return AmazonSimpleEmailServiceClientBuilder.standard()
					.withEndpointConfiguration(endpointConfiguration)
					.withCredentials(this.credentialsProvider)
					.build();
		}
		return AmazonSimpleEmailServiceClientBuilder.standard()
				.withCredentials(this.credentialsProvider)
				.withRegion(this.region)
				.build();
	}


	@Override
	public void send(final EmailMessage emailMessage) {
		final EmailMessageContentResolver emailMessageContentResolver = new EmailMessageContentResolver(emailMessage);

		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

		try {
			// Serialises the whole MIME message, headers and parts, so SES sends it exactly as
			// built, including any attachment.
			emailMessageContentResolver.getMimeBody().writeTo(outputStream);

			final RawMessage rawMessage = new RawMessage(ByteBuffer.wrap(outputStream.toByteArray()));

			final SendRawEmailRequest rawEmailRequest = new SendRawEmailRequest(rawMessage);

			sesEmailClient.sendRawEmail(rawEmailRequest);
		} catch (IOException e) {
			// Checked I/O and MIME errors are rethrown unchecked, so send declares no exceptions.
			throw new RuntimeException(e);
		} catch (MessagingException e) {
			throw new RuntimeException(e);
		}
	}

}
