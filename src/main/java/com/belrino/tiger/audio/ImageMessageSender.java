/*
 * Prepares and sends one outgoing image message, and downloads the images of a received one.
 * Preparation in getType runs in steps: create a thumbnail and full image file from the picked
 * image, upload them, fetch a web url for non-SIP_TO_SIP messages, and build the send content.
 * Each step that starts an asynchronous call returns null; the upload listeners and
 * WebUrlListener2 then call back into hasRemotePaths, isReadyToSend, requestWebUrl and
 * createSendContent, and send through the listener field inherited from MessageSender.
 */
package com.belrino.tiger.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.tormerio.log.Logger2;
import com.belrino.tiger.api.ApiConstants;
import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.dao.MessageStore;
import com.belrino.tiger.phone.PhoneEngine;
import com.belrino.tiger.util.MediaFileLoaderManager;
import com.belrino.tiger.util.PhoneNumberUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMessageSender extends MessageSender {
    public ImageMessageSender(Context context, Message2 message, Handler handler) {
        super(context, message, handler);
    }


    /**
     * Asks for a web url for the full image remote path; WebUrlListener2 stores it and sends.
     */
    final void requestWebUrl() {
        WebUrlFetcher.fetchWebUrl(((ImageContent) message.getContent()).getFullImageRemotePath(),
                message, handler, new WebUrlListener2(this));
    }

    /**
     * SIP_TO_SIP needs both remote paths, other protocols only the full image one; unlike
     * isReadyToSend this ignores the web url, so for non-SIP_TO_SIP it tells whether only the web
     * url is still missing.
     */
    final boolean hasRemotePaths() {
        boolean result = true;
        ImageContent imageContent = (ImageContent) message.getContent();
        if (CallType.SIP_TO_SIP == message.getProtocol()) {
            if (TextUtils.isEmpty(imageContent.getFullImageRemotePath())
                    || TextUtils.isEmpty(imageContent.getThumbnailRemotePath())) {
                result = false;
            }
        } else {
            if (TextUtils.isEmpty(imageContent.getFullImageRemotePath())) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Starts up to two asynchronous uploads, each with its own listener; whichever listener finds
     * the message ready afterwards sends it.
     */
    private void uploadFile3() {
        Logger2.debug("uploadFile()");
        ImageContent imageContent = (ImageContent) message.getContent();
        String imagePath = imageContent.getCaption();
        String fileName;
        String cautionType;

        // check if the full image need to upload
        if (TextUtils.isEmpty(imageContent.getFullImageRemotePath())) {
            // File names are the current time in milliseconds plus "_ro" here and "_rt" for the
            // thumbnail, e.g. "12345_ro"; the listener appends this name to the token key to form
            // the remote path.
            fileName = String.valueOf(System.currentTimeMillis()) + "_ro";
            // The upload type is "message" for SIP_TO_SIP and "webmessage" otherwise.
            cautionType = CallType.SIP_TO_SIP == message.getProtocol() ? "message" : "webmessage";
            MediaFileLoaderManager.getInstance().uploadAsync(message.getRecipient(), imagePath,
                    fileName, cautionType, handler, new FullImageUploadListener(this, imageContent,
                            fileName));
        }

        // check if the thumbnail need to upload
        imagePath = imageContent.getThumbnailPath();
        // The thumbnail is uploaded only for SIP_TO_SIP, only when it exists locally and has no
        // remote path yet, and only when it is a separate file from the full image; when both
        // paths name one file, FullImageUploadListener copies the full image remote path instead.
        if (CallType.SIP_TO_SIP == message.getProtocol()
                && !TextUtils.isEmpty(imagePath)
                && TextUtils.isEmpty(imageContent.getThumbnailRemotePath())
                && !imagePath.equals(imageContent.getCaption())) {
            Logger2.debug("prepareMessageInfo(), thumb nail is not empty, upload thumb nail");
            // if upload success, send out the message
            fileName = String.valueOf(System.currentTimeMillis()) + "_rt";
            cautionType = CallType.SIP_TO_SIP == message.getProtocol() ? "message" : "webmessage";
            MediaFileLoaderManager.getInstance().uploadAsync(message.getRecipient(), imagePath,
                    fileName, cautionType, handler, new ThumbnailUploadListener(this,
                            imageContent, fileName));
        }
    }

    /**
     * Writes a thumbnail and a resized full image of the picked image into the configured folder
     * and records their paths and sizes in the content. Each failure marks the message FAIL, or
     * FAIL_STORAGE_PROBLEM when the folder is empty or cannot be created, logs a failed-send stat
     * and returns.
     */
    private void createImages(ImageContent imageContent) {
        Logger2.debug("createImages(), jsonContent = " + imageContent.toString());
        Uri imageUri = imageContent.getUri();
        String originPhotoPath = imageUri.getPath();
        Logger2.debug("createImages(), origin file path = " + originPhotoPath);
        if (TextUtils.isEmpty(originPhotoPath)) {
            Logger2.debug("createImages(), orig file path is empty or null");
            updateSendResult2(message, MessageStatus.FAIL);
            MessageStats.logSentFailed(message, "Other");
            return;
        }

        String sdcardFolderPath = PhoneEngine.getInstance4().getConfig().getString(
                ApiConstants.messageImageFolderPath);
        if (TextUtils.isEmpty(sdcardFolderPath)
                || !PhoneNumberUtils.ensureDirExists(sdcardFolderPath)) {
            Logger2.debug("createImages(), create image folder failed, folder path = "
                    + sdcardFolderPath);
            updateSendResult2(message, MessageStatus.FAIL_STORAGE_PROBLEM);
            MessageStats.logSentFailed(message, "SDCardProblem");
            return;
        }

        // getBitmapSize gives the width at index 0 and the height at index 1, as the logs below
        // read them; null means the image could not be read.
        int[] imageSize = PhoneNumberUtils.getBitmapSize(context, imageUri);
        if (imageSize == null) {
            Logger2.debug("createImages(), can not get bitmap file width and length");
            updateSendResult2(message, MessageStatus.FAIL);
            MessageStats.logSentFailed(message, "Other");
            return;
        }

        // create thumbnail
        String thumbnailPhotoPath = sdcardFolderPath + String.valueOf(System.currentTimeMillis())
                + "_t";
        Logger2.debug("createImages(), thumbnail path = " + thumbnailPhotoPath);
        // File names are the current time in milliseconds with "_t" or "_o" appended straight to
        // the folder path, with no separator added. The 200 by 200 limit is the thumbnail bound;
        // the thumbnail's actual size is read back from the written file below rather than
        // computed.
        if (!PhoneNumberUtils.saveBitmapFile(context, imageUri, thumbnailPhotoPath, imageSize[0],
                imageSize[1], 200, 200, 60)) {
            Logger2.debug("createImages(), get thumbnail failed");
            updateSendResult2(message, MessageStatus.FAIL);
            MessageStats.logSentFailed(message, "Other");
            return;
        }

        // set thumbnail parameters
        int[] fileInfo = PhoneNumberUtils.getBitmapSize(context, Uri.fromFile(new File(thumbnailPhotoPath)));
        Logger2.debug("createImages(), created thumb nail width = " + fileInfo[0] + ", height = "
                + fileInfo[1]);
        if (!imageContent.setThumbnailLocalPath(thumbnailPhotoPath)
                || !imageContent.setThumbnailSize(fileInfo[0], fileInfo[1])) {
            Logger2.debug("createImages(), error happens when set thumbnail file path or set thumbnail size");
            updateSendResult2(message, MessageStatus.FAIL);
            MessageStats.logSentFailed(message, "Other");
            return;
        }

        // create full image
        if (imageSize[0] <= 200 && imageSize[1] <= 200) {
            // An original no larger than 200 on both sides, such as 150 by 180, needs no separate
            // full image: the thumbnail file and its size are recorded as the full image too,
            // which later skips the thumbnail upload and the thumbnail object in the send content.
            if (imageContent.setFullImageLocalPath(thumbnailPhotoPath)
                    && imageContent.setFullImageSize(fileInfo[0], fileInfo[1])) {
                saveMessage2();
                Logger2.debug("createImages(), origin image size is smaller than THUMBNAIL_MAX_LENGTH, set thumbnail parameters as full image one");
            } else {
                Logger2.debug("createImages(), error happens when set photo file path or set photo size");
                updateSendResult2(message, MessageStatus.FAIL);
                MessageStats.logSentFailed(message, "Other");
            }
            return;
        }

        // The message is saved with its thumbnail data before the full image is written; the full
        // image details are stored afterwards with updateMessageContent by message id.
        saveMessage2();

        String fullImagePath = sdcardFolderPath + String.valueOf(System.currentTimeMillis())
                + "_o";
        Logger2.debug("createImages(), full image path = " + fullImagePath);
        // For a large original, for example 3000 by 2000, the full image is written against the
        // 960 limits and its real width and height are then read back from the file.
        if (!PhoneNumberUtils.saveBitmapFile(context, imageUri, fullImagePath, imageSize[0],
                imageSize[1], 960, 960, 60)) {
            Logger2.debug("createImages(), get full image file failed");
            updateSendResult2(message, MessageStatus.FAIL);
            MessageStats.logSentFailed(message, "Other");
            return;
        }

        // set full image parameters
        fileInfo = PhoneNumberUtils.getBitmapSize(context, Uri.fromFile(new File(fullImagePath)));
        Logger2.debug("createImages(), created full image width = " + fileInfo[0] + ", height = "
                + fileInfo[1]);
        if (!imageContent.setFullImageLocalPath(fullImagePath)
                || !imageContent.setFullImageSize(fileInfo[0], fileInfo[1])) {
            Logger2.debug("createImages(), error happens when set photo file path or set photo size");
            updateSendResult2(message, MessageStatus.FAIL);
            MessageStats.logSentFailed(message, "Other");
            return;
        }

        MessageStore.getInstance().updateMessageContent(message.getMessageId(), imageContent);
    }

    /**
     * Tells whether everything the protocol's send content needs is present: both remote paths for
     * SIP_TO_SIP, or the full image remote path and web url otherwise.
     */
    final boolean isReadyToSend() {
        ImageContent imageContent = (ImageContent) message.getContent();
        if (CallType.SIP_TO_SIP == message.getProtocol()) {
            if (!TextUtils.isEmpty(imageContent.getFullImageRemotePath())
                    && !TextUtils.isEmpty(imageContent.getThumbnailRemotePath())) {
                return true;
            }
        } else {
            if (!TextUtils.isEmpty(imageContent.getFullImageRemotePath())
                    && !TextUtils.isEmpty(imageContent.getWebUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * For SIP_TO_SIP the result is JSON with a fullImage object of width, height and remotePath,
     * plus a thumbnail object only when the thumbnail is a separate file; other protocols get the
     * configured web image format filled in by MessageTextUtils with the web url. Returns null if
     * building the JSON fails.
     */
    final String createSendContent() {
        ImageContent imageContent = (ImageContent) message.getContent();
        String sendContent = null;

        if (CallType.SIP_TO_SIP == message.getProtocol()) {
            JSONObject messageContent = new JSONObject();
            JSONObject fullImageObject = new JSONObject();
            try {
                fullImageObject.put("width", imageContent.getWidth());
                fullImageObject.put("height", imageContent.getHeight());
                fullImageObject.put("remotePath", imageContent.getFullImageRemotePath());

                messageContent.put("fullImage", fullImageObject);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            // The thumbnail local path must be non-null here; a successful createImages always
            // sets it.
            if (!imageContent.getThumbnailPath().equals(imageContent.getCaption())) {
                JSONObject thumbnailObject = new JSONObject();

                try {
                    thumbnailObject.put("width", imageContent.getThumbnailWidth());
                    thumbnailObject.put("height", imageContent.getThumbnailHeight());

                    thumbnailObject.put("remotePath", imageContent.getThumbnailRemotePath());
                    messageContent.put("thumbnail", thumbnailObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            sendContent = messageContent.toString();
        } else {
            String sipWebImageFormat = PhoneEngine.getInstance4().getConfig()
                    .getString(ApiConstants.urlWebMessageImageFormat);
            sendContent = MessageTextUtils.replaceInviteeName(sipWebImageFormat,
                    imageContent.getWebUrl(), message);
            // append invite link if it's a SIP_TO_NUMBER message
            if (CallType.SIP_TO_NUMBER == message.getProtocol()) {
                sendContent = MessageTextUtils.appendInviteLink(sendContent);
            }
        }
        return sendContent;
    }

    /**
     * Runs the next preparation step and returns the send content, or null when the message waits
     * for an asynchronous step or has failed. Each check reads what the content already holds, so
     * steps already done, such as created files or uploaded paths, are skipped.
     */
    @Override
    public String getType() {
        Logger2.debug("prepareMessageInfo()");
        MessageStats.logMultiSent(message);

        ImageContent imageContent = (ImageContent) message.getContent();

        // need to create images?
        if (TextUtils.isEmpty(imageContent.getCaption())) {
            createImages(imageContent);
            Logger2.debug("prepareMessageInfo(), jsonContent after create image = "
                    + imageContent.toString());
            // Every failure inside createImages leaves the full image local path empty.
            if (TextUtils.isEmpty(imageContent.getCaption())) {
                Logger2.debug("prepareMessageInfo(), full image path still empty after create images");
                return null;
            }
        }

        // need to upload image to S3?
        if (TextUtils.isEmpty(imageContent.getFullImageRemotePath())
                || (CallType.SIP_TO_SIP == message.getProtocol() && TextUtils
                        .isEmpty(imageContent.getThumbnailRemotePath()))) {
            Logger2.debug("prepareMessageInfo(), full image remote path or thumbnail remote path is empty or null, going to uploadFile(), image content = "
                    + imageContent);
            // For SIP_TO_SIP a missing thumbnail remote path alone also leads here; uploadFile3
            // then uploads only the parts still missing. When the checks above and below all pass,
            // isReadyToSend holds at the end of this method.
            uploadFile3();
            return null;
        }

        // need to get web url
        if (CallType.SIP_TO_SIP != message.getProtocol()
                && TextUtils.isEmpty(imageContent.getWebUrl())) {
            Logger2.debug("prepareMessageInfo(), need get wel url, message = " + message);
            requestWebUrl();
            return null;
        }

        // build the content to send
        return isReadyToSend() ? createSendContent() : null;
    }

    @Override
    public String getSendText() {
        // The configured text for the image location key, with "ImagePush" as the default.
        return PhoneEngine.getInstance4().getConfig()
                .getStringOrDefault(ApiConstants.sipMessageImageLocKey, "ImagePush");
    }

    public boolean isMediaMessage() {
        return true;
    }

    /**
     * Starts one download for a received image message: the thumbnail while its local path is
     * empty, otherwise the full image; ImageDownloadListener records the result. A storage problem
     * instead sets FAIL_STORAGE_PROBLEM and persists the message, inserting it when its id is
     * negative.
     */
    public static void downloadImage(Message2 message, Handler handler) {
        Logger2.debug("downloadImage(), msg = " + message);

        ImageContent imageContent = (ImageContent) message.getContent();

        // get SDcard folder to save thumb nail and full image
        String sdcardFolderPath = PhoneEngine.getInstance4().getConfig().getString(
                ApiConstants.messageImageFolderPath);
        if (TextUtils.isEmpty(sdcardFolderPath) || !PhoneNumberUtils.ensureDirExists(sdcardFolderPath)) {
            Logger2.debug("downloadImage(), create image folder failed, folder path = "
                    + sdcardFolderPath);
            message.setState(MessageStatus.FAIL_STORAGE_PROBLEM);
            MessageStats.logReceivedFailed(message, "SDCardProblem");
            if (message.getMessageId() < 0L) {
                if (MessageStore.getInstance().insertMessage(message) < 0L) {
                    Logger2.debug("downloadImage(), insert same uuid message failed, ignore");
                } else {
                    MessageStats.logReceived("Mo+", message.getContent()
                            .getType().toString());
                }
            } else {
                MessageStore.getInstance().updateMessageState(message.getMessageId(),
                        MessageStatus.FAIL_STORAGE_PROBLEM);
            }
            return;
        }

        String remotePath;
        String filePath;

        // A message sent without a thumbnail gets the full image's paths and size copied into the
        // thumbnail fields; with an empty full image local path the thumbnail local path stays
        // empty, so the thumbnail download then fetches the full image's remote file.
        if (TextUtils.isEmpty(imageContent.getThumbnailRemotePath())) {
            imageContent.setThumbnailLocalPath(imageContent.getCaption());
            imageContent.setThumbnailRemotePath(imageContent.getFullImageRemotePath());
            imageContent.setThumbnailSize(imageContent.getWidth(), imageContent.getHeight());
        }
        // remotePath first holds the file name suffix, "_t" for a thumbnail download and "_o" for
        // a full image one, before it is reused for the remote path below.
        remotePath = TextUtils.isEmpty(imageContent.getThumbnailPath()) ? "_t" : "_o";
        filePath = sdcardFolderPath + String.valueOf(System.currentTimeMillis()) + remotePath;

        remotePath = TextUtils.isEmpty(imageContent.getThumbnailPath()) ? imageContent
                .getThumbnailRemotePath() : imageContent.getFullImageRemotePath();
        MediaFileLoaderManager.getInstance().downloadAsync(message.getPeer(), filePath,
                remotePath, "message", handler,
                new ImageDownloadListener(imageContent, message, filePath));
    }
}
