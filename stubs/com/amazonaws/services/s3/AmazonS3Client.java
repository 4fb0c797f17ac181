/*
 * Stand-in for the AWS SDK's com.amazonaws.services.s3.AmazonS3Client: puts and gets whole objects
 * over HTTP at http://s3.amazonaws.com/<bucket>/<key> (stubs/hosts sends that name to the stub
 * server's storage service), passing the session credentials in headers. An error answer carries
 * the service's error code as plain text and becomes an AmazonServiceException.
 */
package com.amazonaws.services.s3;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

public class AmazonS3Client {
    private static final String ENDPOINT = "http://s3.amazonaws.com/";
    private final BasicSessionCredentials credentials;

    public AmazonS3Client(BasicSessionCredentials credentials) {
        this.credentials = credentials;
    }

    public PutObjectResult putObject(String bucketName, String key, File file) {
        byte[] data;
        try (InputStream in = new FileInputStream(file)) {
            data = readAll(in);
        } catch (IOException e) {
            throw new AmazonClientException("Unable to read " + file, e);
        }
        HttpURLConnection connection = open(bucketName, key, "PUT");
        try {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            check(connection);
            String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(data));
            return new PutObjectResult(connection.getHeaderField("ETag"), md5);
        } catch (IOException | java.security.NoSuchAlgorithmException e) {
            throw new AmazonClientException("Unable to put " + key, e);
        } finally {
            connection.disconnect();
        }
    }

    public ObjectMetadata getObject(GetObjectRequest request, File destination) {
        HttpURLConnection connection = open(request.getBucketName(), request.getKey(), "GET");
        try {
            check(connection);
            byte[] data;
            try (InputStream in = connection.getInputStream()) {
                data = readAll(in);
            }
            try (OutputStream out = new FileOutputStream(destination)) {
                out.write(data);
            }
            return new ObjectMetadata(data.length, connection.getContentType(), connection.getHeaderField("ETag"));
        } catch (IOException e) {
            throw new AmazonClientException("Unable to get " + request.getKey(), e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * This does nothing here; the SDK's shutdown releases the client's connection resources.
     */
    public void shutdown() {
    }

    private HttpURLConnection open(String bucketName, String key, String method) {
        try {
            String path = URLEncoder.encode(bucketName, "UTF-8") + "/"
                    + URLEncoder.encode(key, "UTF-8").replace("%2F", "/").replace("+", "%20");
            HttpURLConnection connection = (HttpURLConnection) new URL(ENDPOINT + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            // Only the access key id goes in this header; the SDK signs each request with the
            // secret key, which this class never reads.
            connection.setRequestProperty("Authorization", "AWS " + credentials.getAWSAccessKeyId());
            connection.setRequestProperty("x-amz-security-token", credentials.getSessionToken());
            return connection;
        } catch (IOException e) {
            throw new AmazonClientException("Unable to reach the storage service", e);
        }
    }

    private static void check(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        if (code >= 300) {
            InputStream err = connection.getErrorStream();
            // The SDK takes the error code from the XML error document; here the whole response
            // body, trimmed, is taken as the code.
            String errorCode = err == null ? "" : new String(readAll(err), StandardCharsets.UTF_8).trim();
            throw new AmazonServiceException(errorCode, code);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
