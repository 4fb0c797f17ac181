/*
 * Performs one S3 upload or download with temporary session credentials taken from a TokenInfo,
 * and maps the outcome to a TransferResult. Each call builds its own AmazonS3Client and shuts it
 * down in a finally block. Service errors with the ExpiredToken code become TOKEN_EXPIRE, which
 * the caller treats as a signal to fetch new credentials. Other handled failures become FAILED.
 */
package com.belrino.tiger.util;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.tormerio.log.Logger;

import java.io.File;

public class S3Transfer {
    public static TransferResult upload2(TokenInfo token, String localPath, String remoteName, String region) {
        Logger.debug("upload(), token info = " + token + ", local file path = " + localPath + ", remote file name = " + remoteName);

        BasicSessionCredentials credentials = new BasicSessionCredentials(token.accessKey, token.secretKey, token.securityToken);
        AmazonS3Client s3Client = new AmazonS3Client(credentials);
        File file = new File(localPath);

        TransferResult retval = TransferResult.SUCCESS;

        try {
            // The object key is token.key followed by remoteName, so key "media/" and name "a.jpg"
            // give "media/a.jpg". A null result counts as a failure.
            PutObjectResult result = s3Client.putObject(token.bucketName, token.key + remoteName, file);
            if (result == null) {
                Logger.debug("upload(), put object result is null");
                retval = TransferResult.FAILED;
            } else {
                Logger.debug("upload(), put object result: content md5 = " + result.getContentMd5() + ", e tag = " + result.getETag());
                // result success.
            }
        } catch (AmazonServiceException exception) {
            // AmazonServiceException extends AmazonClientException, so it must be caught first. It
            // is the only branch that can report an expired token.
            Logger.debug("upload(), AmazonServiceException happens, e = " + exception.toString());
            exception.printStackTrace();
            retval = isTokenExpired(exception) ? TransferResult.TOKEN_EXPIRE : TransferResult.FAILED;
        } catch (AmazonClientException exception) {
            Logger.debug("upload(), AmazonClientException happens, e = " + exception.toString());
            exception.printStackTrace();
            retval = TransferResult.FAILED;
        } catch (Exception exception) {
            // Any other exception thrown inside the try, such as a runtime error from the client
            // or the file, is reported as FAILED.
            exception.printStackTrace();
            retval = TransferResult.FAILED;
        } finally {
            s3Client.shutdown();
        }

        if (retval == TransferResult.SUCCESS) {
            Logger.debug("upload(), upload file " + localPath + " successfully");
        }

        return retval;
    }

    /**
     * Only the error code is compared; a null exception or any other code returns false.
     */
    public static boolean isTokenExpired(AmazonServiceException e) {
        if (e == null) {
            return false;
        }

        String code = e.getErrorCode();
        return "ExpiredToken".equals(code);
    }

    public static TransferResult download3(TokenInfo token, String localPath, String remoteName, String region) {
        Logger.debug("download(), token info = " + token + ", local file path = " + localPath + ", remote file path = " + remoteName);

        BasicSessionCredentials credentials = new BasicSessionCredentials(token.accessKey, token.secretKey, token.securityToken);
        AmazonS3Client s3Client = new AmazonS3Client(credentials);
        File file = new File(localPath);
        TransferResult retval = TransferResult.SUCCESS;

        try {
            // Unlike upload2, remoteName is used as the whole object key without token.key, and
            // the object is written to localPath.
            ObjectMetadata result = s3Client.getObject(new GetObjectRequest(token.bucketName, remoteName), file);

            Logger.debug("download(), get object result: meta data = " + result);
            if (result == null) {
                Logger.debug("upload(), put object result is null");
                retval = TransferResult.FAILED;
            }
        } catch (AmazonServiceException exception) {
            Logger.debug("download(), AmazonServiceException happens, e = " + exception.toString());
            exception.printStackTrace();
            retval = isTokenExpired(exception) ? TransferResult.TOKEN_EXPIRE : TransferResult.FAILED;
        } catch (AmazonClientException exception) {
            Logger.debug("download(), AmazonClientException happens, e = " + exception.toString());
            exception.printStackTrace();
            retval = TransferResult.FAILED;
        } finally {
            // Only service and client exceptions are mapped here; any other exception propagates
            // to the caller after the client is shut down.
            s3Client.shutdown();
        }

        return retval;
    }
}
