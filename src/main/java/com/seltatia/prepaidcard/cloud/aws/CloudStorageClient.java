package com.seltatia.prepaidcard.cloud.aws;

import java.io.File;
import java.util.List;

/**
 * Operations address buckets by name and objects by key. Rename and move return nothing, so any
 * failure has to surface as an unchecked exception.
 */
public interface CloudStorageClient {

    //BUCKET creates a new bucket in Amazon Cloud
    boolean createBucket(String bucketName);

    /**
     * True when a bucket with this name exists. Checking has no side effect and never creates the
     * bucket.
     */
    boolean doesBucketExists(String bucketName);

    //LIST Names of buckets owned by the authenticated sender of the request.
    List<String> listBuckets();

    //DELETE a bucket.
    void deleteBucket(String bucketName);

    //FILES UPLOAD uploads file on Amazon Cloud
    boolean uploadFile(String destinationBucketName, String destinationFileKey, String sourceFilePath);

    //FILES UPLOAD uploads file on Amazon Cloud
    boolean uploadFile(String destinationBucketName, String destinationFileKey, File file);

    //DOWNLOAD downloads file from Amazon Cloud
    boolean downloadFile(String sourceBucketName, String sourceFileKey, String destinationFilePath);

    //LIST Returns the objects in a bucket.
    List<CloudStorageObject> listFiles(String bucketName);

    /**
     * True only when an object with exactly this key is in the bucket.
     */
    boolean doesFileExists(String bucketName, String fileKey);

    //RENAME
    void renameFile(String sourceBucketName, String originalFileKey, String newFileKey);

    //MOVE
    void moveFile(String sourceBucketName, String fileToMoveKey, String destinationBucketName);

    //MOVE
    void moveFile(String sourceBucket, String fileToMoveKey, String destinationBucket, String fileDestinationKey);

    //DELETE a file.
    void deleteFile(String sourceBucketName, String fileToDeleteKey);

}
