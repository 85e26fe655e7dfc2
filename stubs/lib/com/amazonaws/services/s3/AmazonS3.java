// Stand-in for the AWS SDK's S3 client interface (com.amazonaws:aws-android-sdk-s3), with the
// members the app calls. The served artifact can't reach the object store here: see AmazonS3Client.
package com.amazonaws.services.s3;

import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.PutObjectRequest;

public interface AmazonS3 {
    void setRegion(Region region);

    void putObject(PutObjectRequest putObjectRequest);
}
