// Stand-in for the AWS SDK's S3 client (com.amazonaws:aws-android-sdk-s3). The object store and
// its Cognito identity pool can't be had here, and the served client only talks HTTPS to the
// region's endpoint with signed requests. This one puts the file, path-style, into the object
// store of the app's server stand-in: PUT <host of Globals.hostStr>/<bucket>/<key>. The store asks
// for no signature and has no regions, so the credentials provider and the region go unused.
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.pridalor.nm.model.Globals;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class AmazonS3Client implements AmazonS3 {
    public AmazonS3Client(AWSCredentialsProvider credentialsProvider) {
    }

    public void setRegion(Region region) {
    }

    // Sends the file; the request's listener hears COMPLETED_EVENT_CODE, or FAILED_EVENT_CODE
    // before the exception.
    public void putObject(PutObjectRequest request) {
        try {
            URL host = new URL(Globals.hostStr);
            URL url = new URL(host.getProtocol(), host.getHost(), host.getPort(), "/" + request.getBucketName() + "/" + request.getKey());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(request.getFile().length());
            try (OutputStream out = connection.getOutputStream()) {
                FileUtils.copyFile(request.getFile(), out);
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            // A non-2xx reply becomes AmazonClientException here; the SDK's client throws its
            // subclass AmazonServiceException for errors the service returns.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
        } catch (IOException e) {
            progress(request, ProgressEvent.FAILED_EVENT_CODE);
            throw new AmazonClientException("Unable to upload " + request.getKey() + ": " + e.getMessage(), e);
        }
        progress(request, ProgressEvent.COMPLETED_EVENT_CODE);
    }

    private static void progress(PutObjectRequest request, int eventCode) {
        if (request.getGeneralProgressListener() != null) {
            request.getGeneralProgressListener().progressChanged(new ProgressEvent(eventCode, 0));
        }
    }
}
