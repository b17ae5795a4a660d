/*
 * Decides how AWS credentials are resolved for a client that a subclass builds: from the EC2
 * instance profile, from fixed credentials, or by assuming a role with a web identity token file.
 * A subclass calls one of the constructors and then builds its client in buildClient, which reads
 * the stored provider through getCredentialsProvider.
 */
package com.seltatia.prepaidcard.cloud.aws.base;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.InstanceProfileCredentialsProvider;
import com.amazonaws.auth.WebIdentityTokenCredentialsProvider;

public abstract class CloudCredentialsProvider<T> {

    protected AWSCredentialsProvider credentialsProvider;

    protected CloudCredentialsProvider() {
        //credentials taken from the EC2 instance profile
        credentialsProvider = new InstanceProfileCredentialsProvider(false);
    }

    protected CloudCredentialsProvider(AWSCredentials awsCredentials) {
        credentialsProvider = new AWSStaticCredentialsProvider(awsCredentials);
    }

    /**
     * The role session name gets the current epoch milliseconds appended, so providers created at
     * different moments use different session names.
     */
    protected CloudCredentialsProvider(String awsRoleARN, String awsWebIdentityTokenFile) {
        credentialsProvider = WebIdentityTokenCredentialsProvider.builder()
                .roleArn(awsRoleARN)
                .roleSessionName("AWS_ROLE_SESSION_NAME-" + System.currentTimeMillis())
                .webIdentityTokenFile(awsWebIdentityTokenFile)
                .build();
    }

    protected AWSCredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    protected abstract T buildClient();

}
