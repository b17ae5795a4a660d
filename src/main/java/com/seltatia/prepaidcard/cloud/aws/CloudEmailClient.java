package com.seltatia.prepaidcard.cloud.aws;

/**
 *
 * @param <T> defines the supported DTO by the implementation
 */
public interface CloudEmailClient<T> {

    /**
     *
     * @param emailMessage the email message payload. The nature of the payload depends by the specific implementation
     *
     * @throws RuntimeException in case of exceptions (i.e. IOException), unexpected situations or communication error
     */
    void send(T emailMessage);

}
