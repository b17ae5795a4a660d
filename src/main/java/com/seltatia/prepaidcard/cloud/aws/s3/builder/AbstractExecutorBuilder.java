/*
 * Collects the bucket, key and local file for one S3 transfer and holds a TransferManager built
 * around the given S3 client. Setters return the builder for chaining, and a subclass's build
 * starts the transfer from these fields. Each builder instance creates its own TransferManager,
 * which it hands to the executor it builds.
 */
package com.seltatia.prepaidcard.cloud.aws.s3.builder;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;
import com.seltatia.prepaidcard.cloud.aws.s3.executor.TransferExecutor;

import java.io.File;

/**
 * Base builder for S3 transfer executors.
 */
public abstract class AbstractExecutorBuilder {

    protected final TransferManager transferManager;
    protected File file;
    protected String bucketName;
    protected String fileKey;

    public abstract TransferExecutor build();

    protected AbstractExecutorBuilder(AmazonS3 s3Client) {
        transferManager = TransferManagerBuilder.standard()
                .withS3Client(s3Client)
                .build();
    }

    /**
     * An alternative to setFile; whichever of the two runs last decides the file.
     */
    public AbstractExecutorBuilder setFilePath(String filePath) {
        this.file = new File(filePath);
        return this;
    }

    public AbstractExecutorBuilder setFile(File file) {
        this.file = file;
        return this;
    }

    public AbstractExecutorBuilder setBucketName(String bucketName) {
        this.bucketName = bucketName;
        return this;
    }

    public AbstractExecutorBuilder setFileKey(String fileKey) {
        this.fileKey = fileKey;
        return this;
    }

}
