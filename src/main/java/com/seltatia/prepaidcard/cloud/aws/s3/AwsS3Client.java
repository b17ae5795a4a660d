/*
 * Carries out the storage operations against Amazon S3 through one AmazonS3 client fixed at
 * construction. Its credentials come from the provider that the superclass constructor picks, and
 * buildClient chooses between a custom endpoint and a region. File transfers go through builders
 * that wrap a TransferManager around the same client, while listing, copying and deleting call the
 * client directly. Rename and move are a copy followed by deleteFile, and deleteFile checks the
 * key against a full listing of the bucket before removing it.
 */
package com.seltatia.prepaidcard.cloud.aws.s3;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.seltatia.prepaidcard.cloud.aws.CloudStorageClient;
import com.seltatia.prepaidcard.cloud.aws.CloudStorageObject;
import com.seltatia.prepaidcard.cloud.aws.base.CloudCredentialsProvider;
import com.seltatia.prepaidcard.cloud.aws.s3.builder.DownloadExecutorBuilder;
import com.seltatia.prepaidcard.cloud.aws.s3.builder.UploadExecutorBuilder;
import com.seltatia.prepaidcard.cloud.aws.s3.executor.TransferExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class AwsS3Client extends CloudCredentialsProvider<AmazonS3> implements CloudStorageClient {

    
    /**
     * Set once by each constructor and used by every operation; buildClient reads
     * endpointConfiguration and region, so those fields must be assigned before it runs.
     */
    private final AmazonS3 s3Client;
    private AwsClientBuilder.EndpointConfiguration endpointConfiguration;
    private String region;

    /**
     * Instance-profile credentials are already set by the superclass; this path skips buildClient
     * and sets no region or endpoint, so the SDK's default region lookup applies.
     */
    public AwsS3Client() {

        s3Client = AmazonS3ClientBuilder.standard()
                .withCredentials(getCredentialsProvider())
                .build();
    }

    public AwsS3Client(String awsRoleARN, String awsWebIdentityTokenFile, String region) {
        super(awsRoleARN, awsWebIdentityTokenFile);
        // Region is assigned before buildClient runs so that the region branch receives it.
        this.region = region;
        s3Client = buildClient();
    }

    public AwsS3Client(AWSCredentials credentials, AwsClientBuilder.EndpointConfiguration endpointConfiguration) {
        super(credentials);
        // With a non-null endpoint, buildClient takes the endpoint branch and the region field
        // stays null.
        this.endpointConfiguration = endpointConfiguration;
        s3Client = buildClient();
    }

    @Override
    protected AmazonS3 buildClient() {

        // The endpoint configuration carries its own signing region, so the region is not also set
        // on the builder.
        if (endpointConfiguration != null) {
            return AmazonS3ClientBuilder.standard()
                    .withEndpointConfiguration(endpointConfiguration)
                    .withCredentials(getCredentialsProvider())
                    .build();
        }

        return AmazonS3ClientBuilder.standard()
                .withCredentials(getCredentialsProvider())
                .withRegion(region)
                .build();
    }

    /**
     * @return true if bucket is created
     */
    @Override
    public boolean createBucket(String bucketName) throws RuntimeException {
        // An existing bucket raises an exception instead of returning false, so false can only
        // come from the existence check made after creation.
        if (s3Client.doesBucketExistV2(bucketName)) {
            throw new AmazonS3Exception(String.format("Bucket %s already exists", bucketName));
        }
        s3Client.createBucket(bucketName);
        return doesBucketExists(bucketName);
    }

    /**
     * @return true if exists
     */
    @Override
    public boolean doesBucketExists(String bucketName) throws RuntimeException {
        return s3Client.doesBucketExistV2(bucketName);
    }

    /**
     * @return the list of buckets
     */
    @Override
    public List<String> listBuckets() throws RuntimeException {
        return s3Client.listBuckets().stream().map(Bucket::getName).collect(Collectors.toList());
    }

    /**
     * All objects of the bucket are deleted before the bucket itself.
     */
    @Override
    public void deleteBucket(String bucketName) throws RuntimeException {
        // Keys are collected first and each is removed through deleteFile, because S3 deletes only
        // empty buckets; each deleteFile lists the bucket again and throws if its key is gone.
        final List<String> files = listFiles(bucketName).stream()
                .map(CloudStorageObject::getPath).collect(Collectors.toList());
        files.forEach(file -> deleteFile(bucketName, file));
        s3Client.deleteBucket(bucketName);
    }

    @Override
    public boolean uploadFile(String destinationBucketName, String destinationFileKey, String sourceFilePath) throws RuntimeException {
        return uploadFile(destinationBucketName, destinationFileKey, new File(sourceFilePath));
    }

    @Override
    public boolean uploadFile(String destinationBucketName, String destinationFileKey, File file) throws RuntimeException {

        // Each call builds a new executor with its own TransferManager, and the boolean result is
        // whatever that executor reports.
        final TransferExecutor uploadExecutor = new UploadExecutorBuilder(s3Client)
                .setBucketName(destinationBucketName)
                .setFileKey(destinationFileKey)
                .setFile(file)
                .build();

        return uploadExecutor.execute();
    }

    @Override
    public boolean downloadFile(String sourceBucketName, String sourceFileKey, String destinationFilePath) throws RuntimeException {

        // The download reads the key given to setFileSourceKey; setFilePath turns the destination
        // path into a File.
        final TransferExecutor downloadExecutor = new DownloadExecutorBuilder(s3Client)
                .setFileSourceKey(sourceFileKey)
                .setFilePath(destinationFilePath)
                .setBucketName(sourceBucketName)
                .build();

        return downloadExecutor.execute();
    }

    @Override
    public List<CloudStorageObject> listFiles(String bucketName) throws RuntimeException {
        ObjectListing objectListing = s3Client.listObjects(bucketName);
        final List<S3ObjectSummary> objectSummaries = new ArrayList<>(objectListing.getObjectSummaries());
        // S3 returns at most 1000 objects a page, so the next pages are fetched while the listing is truncated.
        while (objectListing.isTruncated()) {
            objectListing = s3Client.listNextBatchOfObjects(objectListing);
            objectSummaries.addAll(objectListing.getObjectSummaries());
        }
        // Each summary becomes a CloudStorageObject with the bucket as remote directory and the
        // object key as path, so key "in/a.csv" in bucket "cards" gives path "in/a.csv".
        return objectSummaries.stream().map(s3o -> {
            CloudStorageObject cso = new CloudStorageObject();
            cso.setRemoteDirectory(s3o.getBucketName());
            cso.setPath(s3o.getKey());
            cso.setSize(s3o.getSize());
            cso.setLastModified(s3o.getLastModified());
            return cso;
        }).collect(Collectors.toList());
    }

    @Override
    public boolean doesFileExists(String bucketName, String fileKey) throws RuntimeException {
        return s3Client.doesObjectExist(bucketName, fileKey);
    }

    @Override
    public void renameFile(String sourceBucketName, String originalFileKey, String newFileKey) throws RuntimeException {
        // The copy runs before the delete, so if the copy fails the original is kept, and if the
        // delete fails both keys exist.
        s3Client.copyObject(sourceBucketName, originalFileKey, sourceBucketName, newFileKey);
        deleteFile(sourceBucketName, originalFileKey);
    }

    @Override
    public void moveFile(String sourceBucketName, String fileToMoveKey, String destinationBucketName) throws RuntimeException {

        // Moving within one bucket under the same key would copy the object onto itself and then
        // delete it, so equal bucket names are rejected; Objects.equals also treats two nulls as
        // equal.
        if (Objects.equals(sourceBucketName, destinationBucketName)) {
            throw new AmazonS3Exception("Source and destination bucket are the same");
        }

        s3Client.copyObject(sourceBucketName, fileToMoveKey, destinationBucketName, fileToMoveKey);
        deleteFile(sourceBucketName, fileToMoveKey);
    }

    @Override
    public void moveFile(String sourceBucket, String fileToMoveKey, String destinationBucket, String fileDestinationKey) throws RuntimeException {
        // Source and destination may be the same bucket here, which turns this into a rename to
        // fileDestinationKey.
        s3Client.copyObject(sourceBucket, fileToMoveKey, destinationBucket, fileDestinationKey);
        deleteFile(sourceBucket, fileToMoveKey);
    }

    @Override
    public void deleteFile(String sourceBucketName, String fileToDeleteKey) throws RuntimeException {

        // The key is checked against the full listing of the bucket, and a missing key raises
        // AmazonS3Exception instead of being ignored.
        final List<String> files = listFiles(sourceBucketName).stream()
                .map(CloudStorageObject::getPath).collect(Collectors.toList());

        if (!files.contains(fileToDeleteKey)) {
            throw new AmazonS3Exception("File doesn't exist into bucket " + sourceBucketName);
        }

        s3Client.deleteObject(sourceBucketName, fileToDeleteKey);
    }


    @Deprecated(since = "1.3.1")
    public AmazonS3 getAmazonS3() {
        return s3Client;
    }
    
}
