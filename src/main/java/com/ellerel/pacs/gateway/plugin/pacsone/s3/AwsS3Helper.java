/*
 * Turns an S3RequestData into AWS SDK objects: a client built from its region and static access
 * keys, and a GetObject request for its key in its bucket.
 */
package com.ellerel.pacs.gateway.plugin.pacsone.s3;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;

public class AwsS3Helper {

    /**
     * A new client is built on every call; S3Client is AutoCloseable, so the caller owns it and
     * its connection resources.
     */
    S3Client getS3Client(AwsS3Data.S3RequestData s3RequestData) {
        AwsBasicCredentials credentials = AwsBasicCredentials.create(s3RequestData.getS3ConnectionData().getAccessKeyId(),
                s3RequestData.getS3ConnectionData().getSecretAccessKey());

        StaticCredentialsProvider credentialsProvider = StaticCredentialsProvider.create(credentials);

        return S3Client.builder()
                .region(s3RequestData.getS3ConnectionData().getRegion())
                .credentialsProvider(credentialsProvider)
                .build();
    }

    /**
     * Only the bucket and key are set, so S3 returns the current version of the object.
     */
    GetObjectRequest createGetObjectRequest(AwsS3Data.S3RequestData s3RequestData) {
        return GetObjectRequest.builder()
                .key(s3RequestData.getKey())
                .bucket(s3RequestData.getS3ConnectionData().getBucket())
                .build();
    }

}
