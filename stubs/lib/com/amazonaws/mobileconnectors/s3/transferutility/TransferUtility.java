// Stand-in for the AWS SDK's TransferUtility (com.amazonaws:aws-android-sdk-s3): the app declares
// a field of this type and never uses it, so it has no members.
package com.amazonaws.mobileconnectors.s3.transferutility;

public class TransferUtility {
}
