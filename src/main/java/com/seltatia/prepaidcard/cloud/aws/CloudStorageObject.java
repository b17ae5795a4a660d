/*
 * Mutable holder for one listed storage entry: the listing fills in its bucket name, key, byte
 * size and last-modified time through setters, and callers read them back through getters.
 */
package com.seltatia.prepaidcard.cloud.aws;

import java.util.Date;

/**
 * One file of a bucket as listed by {@link CloudStorageClient#listFiles(String)}.
 */
public class CloudStorageObject {

    /**
     * Holds the bucket name the entry was listed from; the tests compare it with the bucket passed
     * to listFiles.
     */
    private String remoteDirectory;

    private String path;

    private long size;

    private Date lastModified;

    public String getRemoteDirectory() {
        return remoteDirectory;
    }

    public void setRemoteDirectory(String remoteDirectory) {
        this.remoteDirectory = remoteDirectory;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

}
