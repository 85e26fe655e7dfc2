// Stand-in for the AWS SDK's PutObjectRequest (com.amazonaws:aws-android-sdk-s3): a file to put
// under a bucket and key, with the members the app calls.
package com.amazonaws.services.s3.model;

import com.amazonaws.event.ProgressListener;

import java.io.File;

public class PutObjectRequest {
    private final String bucketName;
    private final String key;
    private final File file;
    private ProgressListener generalProgressListener;

    public PutObjectRequest(String bucketName, String key, File file) {
        this.bucketName = bucketName;
        this.key = key;
        this.file = file;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getKey() {
        return key;
    }

    public File getFile() {
        return file;
    }

    // The server stand-in serves every object publicly, so the setting is not kept.
    public PutObjectRequest withCannedAcl(CannedAccessControlList cannedAcl) {
        return this;
    }

    public void setGeneralProgressListener(ProgressListener generalProgressListener) {
        this.generalProgressListener = generalProgressListener;
    }

    public ProgressListener getGeneralProgressListener() {
        return generalProgressListener;
    }
}
