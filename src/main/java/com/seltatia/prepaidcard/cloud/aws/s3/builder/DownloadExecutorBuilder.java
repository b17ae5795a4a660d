/*
 * Starts an S3 download from bucketName and fileSourceKey into the local file and wraps that
 * transfer with its manager in an executor.
 */
package com.seltatia.prepaidcard.cloud.aws.s3.builder;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.transfer.Transfer;
import com.seltatia.prepaidcard.cloud.aws.s3.executor.TransferExecutor;

public class DownloadExecutorBuilder extends AbstractExecutorBuilder {

    /**
     * Used as the download key; the inherited fileKey is never read by this builder.
     */
    private String fileSourceKey;

    public DownloadExecutorBuilder(AmazonS3 s3Client) {
        super(s3Client);
    }

    public DownloadExecutorBuilder setFileSourceKey(String fileSourceKey) {
        this.fileSourceKey = fileSourceKey;
        return this;
    }

    @Override
    public TransferExecutor build() {
        // TransferManager.download returns at once with the transfer already running.
        Transfer download = transferManager.download(bucketName, fileSourceKey, file);
        return new TransferExecutor(download, transferManager);
    }

}
