/*
 * Runs one pass through the storage and mail clients. It writes a temporary text file, uploads it
 * under a key in a newly named bucket and lists the bucket. It then downloads the key to a new
 * temporary directory and mails the downloaded copy as an attachment. Both clients share one
 * credentials object and point at local HTTP endpoints in region us-east-1. The steps depend on
 * their order: the bucket must exist before the upload, and the download must finish before the
 * mail reads the file.
 */
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.seltatia.prepaidcard.cloud.aws.CloudStorageObject;
import com.seltatia.prepaidcard.cloud.aws.s3.AwsS3Client;
import com.seltatia.prepaidcard.cloud.aws.ses.AwsSesEmailClient;
import com.seltatia.prepaidcard.cloud.aws.ses.dto.EmailMessage;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;

/**
 * Short example: stores a file in S3, reads it back and mails it through SES, against the
 * stand-ins that stubs/run starts.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		final AWSCredentials credentials = new BasicAWSCredentials("example", "example");
		final AwsS3Client storage = new AwsS3Client(credentials, new EndpointConfiguration("http://127.0.0.1:8001", "us-east-1"));

		final Path report = Files.createTempFile("report", ".txt");
		Files.writeString(report, "Monthly report: 42 cards topped up");
		// The millisecond suffix gives each run a new bucket name, since the S3 tests expect
		// createBucket on an existing name to throw.
		final String bucket = "example-" + System.currentTimeMillis();
		storage.createBucket(bucket);
		storage.uploadFile(bucket, "reports/report.txt", report.toString());
		for (CloudStorageObject object : storage.listFiles(bucket)) {
			System.out.println("listed: " + object.getRemoteDirectory() + "/" + object.getPath() + " (" + object.getSize() + " bytes)");
		}

		// The target is report.txt inside a new empty directory, and that file name is what the
		// mail later attaches.
		final Path download = Files.createTempDirectory("download").resolve("report.txt");
		storage.downloadFile(bucket, "reports/report.txt", download.toString());
		System.out.println("downloaded: " + Files.readString(download));

		final AwsSesEmailClient email = new AwsSesEmailClient(credentials, new EndpointConfiguration("http://127.0.0.1:8005", "us-east-1"));
		// The last two arguments are the attachment path and a suffix appended to its file name,
		// so the attachment is named report.txt.bak, as the printed line says.
		email.send(new EmailMessage("Monthly report", "UTF-8", "reports@example.com", Message.RecipientType.TO,
				InternetAddress.parse("accounting@example.com"), "<p>The report is attached.</p>", "text/html; charset=UTF-8",
				download.toString(), ".bak"));
		System.out.println("mailed: report.txt.bak to accounting@example.com");
	}

}
