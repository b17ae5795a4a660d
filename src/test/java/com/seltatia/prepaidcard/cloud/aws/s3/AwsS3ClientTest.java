/*
 * Integration tests that drive AwsS3Client against a live S3-compatible endpoint. The endpoint
 * comes from the s3.endpoint system property, else the S3_ENDPOINT environment variable, else a
 * local address. Each test makes its own bucket with a random UUID name, so tests share no objects
 * and need no cleanup between them. Files come from a per-test temporary directory, and listings
 * are compared by key through a helper. Refused operations are expected as AmazonS3Exception.
 */
package com.seltatia.prepaidcard.cloud.aws.s3;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.seltatia.prepaidcard.cloud.aws.CloudStorageObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class AwsS3ClientTest {

    /**
     * The environment lookup runs even when the property is set, but the property wins, because
     * getProperty returns its default only when the property is absent.
     */
    private static final String ENDPOINT = System.getProperty("s3.endpoint",
            System.getenv().getOrDefault("S3_ENDPOINT", "http://127.0.0.1:8001"));

    private final AwsS3Client client = new AwsS3Client(new BasicAWSCredentials("test", "test"),
            new AwsClientBuilder.EndpointConfiguration(ENDPOINT, "us-east-1"));

    @TempDir
    Path dir;

    /**
     * Random UUID names keep buckets unique across runs, since creating an existing bucket throws,
     * as the last test asserts.
     */
    private String newBucket() {
        final String bucketName = "test-" + UUID.randomUUID();
        client.createBucket(bucketName);
        return bucketName;
    }

    private File newFile(String name, String content) throws IOException {
        // Files.writeString returns the written path, so this creates the file and returns it in
        // one step, overwriting any same-named file in dir.
        return Files.writeString(dir.resolve(name), content).toFile();
    }

    /**
     * Reduces the listing to keys in listing order, so comparisons with List.of check order as
     * well as contents.
     */
    private List<String> keys(String bucketName) {
        return client.listFiles(bucketName).stream().map(CloudStorageObject::getPath).collect(Collectors.toList());
    }

    @Test
    void createsChecksAndListsBuckets() {
        final String bucketName = "test-" + UUID.randomUUID();
        assertTrue(client.createBucket(bucketName));
        assertTrue(client.doesBucketExists(bucketName));
        assertFalse(client.doesBucketExists("never-" + UUID.randomUUID()));
        assertTrue(client.listBuckets().contains(bucketName));
    }

    @Test
    void uploadsByPathAndByFileThenListsAndChecksThem() throws IOException {
        final String bucketName = newBucket();
        assertTrue(client.uploadFile(bucketName, "in/by-path.txt", newFile("a.txt", "abc").getPath()));
        assertTrue(client.uploadFile(bucketName, "by-file.txt", newFile("b.txt", "hello")));

        final List<CloudStorageObject> files = client.listFiles(bucketName);
        files.forEach(file -> assertEquals(bucketName, file.getRemoteDirectory()));
        // Sizes are byte counts of the written strings: "abc" gives 3 and "hello" gives 5.
        // Collecting into a map makes the check independent of listing order.
        assertEquals(Map.of("in/by-path.txt", 3L, "by-file.txt", 5L),
                files.stream().collect(Collectors.toMap(CloudStorageObject::getPath, CloudStorageObject::getSize)));
        assertTrue(client.doesFileExists(bucketName, "by-file.txt"));
        assertFalse(client.doesFileExists(bucketName, "other.txt"));
    }

    @Test
    void downloadsTheSameBytes() throws IOException {
        final String bucketName = newBucket();
        // The euro sign takes several bytes in UTF-8, which writeString and readString use here,
        // so this round trip also catches any charset change in upload or download.
        client.uploadFile(bucketName, "report.csv", newFile("up.csv", "id;amount\n1;10,50 €\n"));
        final Path target = dir.resolve("down.csv");
        assertTrue(client.downloadFile(bucketName, "report.csv", target.toString()));
        assertEquals("id;amount\n1;10,50 €\n", Files.readString(target));
    }

    @Test
    void renamesAndMovesFiles() throws IOException {
        final String source = newBucket();
        final String destination = newBucket();
        client.uploadFile(source, "a.txt", newFile("a.txt", "a"));

        client.renameFile(source, "a.txt", "b.txt");
        assertEquals(List.of("b.txt"), keys(source));

        // The three-argument move keeps the key b.txt; the four-argument form below also renames
        // it to c.txt.
        client.moveFile(source, "b.txt", destination);
        assertEquals(List.of(), keys(source));
        assertEquals(List.of("b.txt"), keys(destination));

        client.moveFile(destination, "b.txt", source, "c.txt");
        assertEquals(List.of("c.txt"), keys(source));
        assertEquals(List.of(), keys(destination));
    }

    @Test
    void deletesAFileAndABucketThatStillHoldsFiles() throws IOException {
        final String bucketName = newBucket();
        client.uploadFile(bucketName, "a.txt", newFile("a.txt", "a"));
        client.uploadFile(bucketName, "b.txt", newFile("b.txt", "b"));

        client.deleteFile(bucketName, "a.txt");
        assertEquals(List.of("b.txt"), keys(bucketName));

        // The bucket still holds b.txt here, so this checks that deleteBucket removes a bucket
        // that is not empty.
        client.deleteBucket(bucketName);
        assertFalse(client.doesBucketExists(bucketName));
    }

    @Test
    void refusesAnExistingBucketAMoveWithinOneBucketAndAMissingKey() throws IOException {
        final String bucketName = newBucket();
        client.uploadFile(bucketName, "a.txt", newFile("a.txt", "a"));

        assertThrows(AmazonS3Exception.class, () -> client.createBucket(bucketName));
        // Moving a key into the bucket it is already in is expected to throw rather than do
        // nothing.
        assertThrows(AmazonS3Exception.class, () -> client.moveFile(bucketName, "a.txt", bucketName));
        // The stand-in answers 404 where S3 deletes a missing key silently: the client's own check must say it.
        assertEquals("File doesn't exist into bucket " + bucketName,
                assertThrows(AmazonS3Exception.class, () -> client.deleteFile(bucketName, "missing.txt")).getErrorMessage());
        // None of the refused calls may change the bucket: a.txt must still be its only key.
        assertEquals(List.of("a.txt"), keys(bucketName));
    }

}
