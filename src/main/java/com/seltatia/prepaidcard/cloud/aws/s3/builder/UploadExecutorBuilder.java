/*
 * Starts an S3 upload of the local file to bucketName under fileKey and wraps that transfer with
 * its manager in an executor.
 */
package com.seltatia.prepaidcard.cloud.aws.s3.builder;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.transfer.Transfer;
import com.seltatia.prepaidcard.cloud.aws.s3.executor.TransferExecutor;

public class UploadExecutorBuilder extends AbstractExecutorBuilder {

    public UploadExecutorBuilder(AmazonS3 s3Client) {
        super(s3Client);
    }

    @Override
    public TransferExecutor build() {
        // The transfer begins inside build, so bucket, key and file must be set before it.
        Transfer upload = transferManager.upload(bucketName, fileKey, file);
        return new TransferExecutor(upload, transferManager);
    }

}
