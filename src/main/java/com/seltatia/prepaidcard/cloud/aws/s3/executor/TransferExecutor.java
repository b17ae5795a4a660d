/*
 * Waits for one S3 transfer to end and reports whether it is done. The transfer manager is shut
 * down on every path, so each instance serves one execute call.
 */
package com.seltatia.prepaidcard.cloud.aws.s3.executor;

import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.transfer.Transfer;
import com.amazonaws.services.s3.transfer.TransferManager;

public class TransferExecutor {

	private final Transfer transfer;

	private final TransferManager transferManager;

	/**
	 * @param transfer {@link Transfer}
	 * @param transferManager {@link TransferManager}
	 */
	public TransferExecutor(Transfer transfer, TransferManager transferManager) {
		this.transfer = transfer;
		this.transferManager = transferManager;
	}


	public boolean execute() throws RuntimeException {
		try {
			transfer.waitForCompletion();
			return transfer.isDone();
		} catch (InterruptedException ex) {
			// Restores the interrupt flag before converting the checked exception.
			Thread.currentThread().interrupt();
			throw new AmazonS3Exception("An error occurred during the transfer");
		} finally {
			// Passing false keeps the underlying S3 client open.
			transferManager.shutdownNow(false);
		}
	}

}
