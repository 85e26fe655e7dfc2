// Stand-in for the AWS SDK's CannedAccessControlList (com.amazonaws:aws-android-sdk-s3): the one
// access setting the app names. The server stand-in's object store serves every object publicly.
package com.amazonaws.services.s3.model;

public enum CannedAccessControlList {
    PublicRead
}
