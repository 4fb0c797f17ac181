/*
 * Sends and receives audio messages. For sending, getType validates the content and then starts
 * whichever step is still missing: M4A conversion for protocols other than SIP_TO_SIP, upload, or
 * web URL fetch. It returns the send text only when isContentReady already holds. The asynchronous
 * steps return null here and continue through the helper tasks and callbacks, which call back into
 * uploadFile2, fetchWebUrl, isContentReady and buildSendContent and finally hand the text to
 * listener.onSent. For receiving, download2 fetches the file and notifyMessageResult stores the
 * outcome.
 */
package com.belrino.tiger.audio;

import android.content.Context;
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
import com.purplefrog.speexjni.FrequencyBand;
import com.purplefrog.speexjni.SpeexDecoder;
import com.todoroo.aacenc.AACEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioMessage2 extends MessageSender {

	public AudioMessage2(Context context, Message2 message, Handler handler) {
		super(context, message, handler);
	}
	
	/**
	 * Starts the download of an incoming audio message. Every failure is stored through
	 * notifyMessageResult and counted in the received-failed stats.
	 */
	public static void download2(Message2 message, Handler handler) {
		Logger2.log("download(), message = " + message + ", handler = " + handler);
		AudioMessage audio = (AudioMessage) message.getContent();
		// A NaN duration or an empty remote path fails before any download is started.
		if (Float.isNaN(audio.getDuration())) {
			Logger2.log("download(), duration is NaN");
			notifyMessageResult(message, MessageStatus.FAIL, audio);
			MessageStats.logReceivedFailed(message, "Other");
		} else {
			String remotePath = audio.getRemotePath();
			if (TextUtils.isEmpty(remotePath)) {
				Logger2.log("download(), remote path does not exist");
				notifyMessageResult(message, MessageStatus.FAIL, audio);
				MessageStats.logReceivedFailed(message, "Other");
			} else {
				String folderPath = PhoneEngine.getInstance4().getConfig().getString(ApiConstants.messageAudioFolderPath);
				if (!TextUtils.isEmpty(folderPath) && PhoneNumberUtils.ensureDirExists(folderPath)) {
					// The configured folder is used as a plain prefix, so it must already end with
					// a separator for the file to land inside it: "/x/" gives "/x/<millis>_a".
					String filePath = folderPath + System.currentTimeMillis() + "_a";
					MediaFileLoaderManager.getInstance().downloadAsync(message.getPeer(), filePath, remotePath, 
							"message", handler, new DownloadCallback(message, audio, filePath));
				} else {
					Logger2.log("download(), create audio folder failed, folder path = " + folderPath);
					notifyMessageResult(message, MessageStatus.FAIL_STORAGE_PROBLEM, audio);
					MessageStats.logReceivedFailed(message, "SDCardProblem");
				}
			}
		}
	}
	
	/**
	 * Stores a final state. A negative id means the message was never stored, so it is inserted
	 * with a fresh create time. A stored message only gets its state updated, plus its audio
	 * content on SUCCESS.
	 */
	static void notifyMessageResult(Message2 message, MessageStatus state, AudioMessage audio) {
		message.setState(state);
		if (message.getMessageId() < 0) {
			message.setCreateTime(System.currentTimeMillis());
			long result = MessageStore.getInstance().insertMessage(message);
			// A negative insert result is only logged, and the received event is counted only
			// after a successful insert.
			if (result < 0) {
				Logger2.log("notifyMessageResult(), insert same uuid message failed, ignore");
			} else {
				MessageStats.logReceived("Mo+", message.getContent().getType().toString());
			}
		} else {
			MessageStore.getInstance().updateMessageState(message.getMessageId(), state);
			if (MessageStatus.SUCCESS == state) {
				MessageStore.getInstance().updateMessageContent(message.getMessageId(), audio);
			}
		}
	}
	
	/**
	 * Both callers run this only once the remote path is set; WebUrlCallback then stores the URL
	 * and sends.
	 */
	final void fetchWebUrl() {
		Logger2.log("getWebUrl()");
		String path = ((AudioMessage) message.getContent()).getRemotePath();
		WebUrlFetcher.fetchWebUrl(path, message, handler, new WebUrlCallback(this));
	}
	
	final void uploadFile2() {
		Logger2.log("uploadFile()");
		AudioMessage audio = (AudioMessage) message.getContent();
		// SIP_TO_SIP uploads the file at getPath as "<millis>_ra" to "message". Other protocols
		// upload the converted M4A as "<millis>.m4a" to "webmessage". UploadCallback appends this
		// name to the returned key.
		String fileName = String.valueOf(System.currentTimeMillis()) + (CallType.SIP_TO_SIP == message.getProtocol() ? "_ra" : ".m4a");
		String filePath = CallType.SIP_TO_SIP == message.getProtocol() ? audio.getPath() : audio.getLocalPathM4a();
		String path = CallType.SIP_TO_SIP == message.getProtocol() ? "message" : "webmessage";
		MediaFileLoaderManager.getInstance().uploadAsync(message.getRecipient(), filePath, fileName, path, handler, new UploadCallback(this, audio, fileName));
	}
	
	/**
	 * Converts the recording to M4A and queues the upload. getType starts it from a new thread,
	 * but that thread only posts TransferTask, so this work runs on the handler's thread.
	 */
	final void transferAudioFile() {
		Logger2.log("transferAudioFile()");
		AudioMessage audio = (AudioMessage) message.getContent();
		String folderPath = PhoneEngine.getInstance4().getConfig().getString(ApiConstants.messageAudioFolderPath);
		if (!TextUtils.isEmpty(folderPath) && PhoneNumberUtils.ensureDirExists(folderPath)) {
			String folderPathTemp = PhoneEngine.getInstance4().getConfig().getString(ApiConstants.messageAudioFolderPath);
			String aacPath = folderPathTemp + System.currentTimeMillis() + "_aac";
			String m4aPath = folderPathTemp + System.currentTimeMillis() + "." + "m4a";
			InputStream inputStream = null;
			ByteArrayOutputStream baos=null;
			
			try {
				inputStream = new FileInputStream(audio.getPath());
				SpeexDecoder decoder = new SpeexDecoder(FrequencyBand.NARROW_BAND);
				byte bhead [] = new byte[4];
			    int nRead = 0;  
			    baos = new ByteArrayOutputStream();
			    // each Speex frame is preceded by its little-endian length
			    while ( (nRead = inputStream.read(bhead))>=0) {
			    	// Example: header bytes 20,0,0,0 give nSize 20, so the next 20 bytes form one
			    	// frame; read returning -1 at a header ends the loop.
			    	int nSize = ByteBuffer.wrap(bhead).order(ByteOrder.LITTLE_ENDIAN).getInt();
				    byte[] bWriteBuffer = new byte[nSize];
				    nRead = inputStream.read(bWriteBuffer,0, nSize);
				    assert(nRead >= 0);
				    short[] lin = decoder.decode(bWriteBuffer);				    
				    // Each decoded sample becomes two little-endian bytes, so 160 samples append
				    // 320 bytes.
				    byte b[] = new byte[lin.length*2];
				    ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(lin);
					baos.write(b);					
				}
			    // All decoded audio is held in memory and encoded in one pass into the temporary
			    // file at aacPath, which the finally block deletes.
			    byte b2[] = baos.toByteArray();
			    AACEncoder aacEncoder = new AACEncoder();
			    aacEncoder.init(64000, 1, 8000, 16, aacPath);
			    aacEncoder.encode(b2);
			    aacEncoder.uninit();	 
			    com.todoroo.aacenc.a_2 aac_to_m4a = new com.todoroo.aacenc.a_2();
				aac_to_m4a.a(context, aacPath, m4aPath);
				
				// getType converts only while the M4A path is empty, so the path is recorded only
				// after conversion finishes, which also prevents a second conversion.
				audio.setLocalPathM4a(m4aPath);
				handler.post(new UploadTask(this, audio));
			} catch (IOException e) {
				Logger2.log("transferAudioFile(), IOException happen");
				e.printStackTrace();
				
				// An I/O failure marks the message FAIL in memory and in the store, and removes
				// the M4A file if one was written; the AAC file is removed in finally.
				message.setState(MessageStatus.FAIL);
				MessageStats.logSentFailed(message, "Other");
				MessageStore.getInstance().updateMessageState(message.getMessageId(), MessageStatus.FAIL);
				File audiom4a = new File(m4aPath);							
				if(audiom4a.isFile() && audiom4a.exists()){
					audiom4a.delete();
				}
			} finally{
				if(baos != null){
					try {
						baos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}					
				File audioaac = new File(aacPath);							
				if(audioaac.isFile() && audioaac.exists()){
					audioaac.delete();
				}
			}
		} else {
			Logger2.log("transferAudioFile(), create audio folder failed, folder path = " + folderPath);
			// The storage failure is stored and reported as the send result.
			updateSendResult2(message, MessageStatus.FAIL_STORAGE_PROBLEM);
			MessageStats.logSentFailed(message, "SDCardProblem");
		}
	}
	
	/**
	 * SIP_TO_SIP sends a JSON object with remotePath and duration. Other protocols send the
	 * configured audio format with the web URL filled in, plus the invite link for SIP_TO_NUMBER.
	 * A JSON error returns null.
	 */
	final String buildSendContent() {
		AudioMessage audio = (AudioMessage) message.getContent();
		String sendText = null;
		if (CallType.SIP_TO_SIP == message.getProtocol()) {
			JSONObject json = new JSONObject();
			try {
				json.put("remotePath", audio.getRemotePath());
				// A NaN value would make put throw; getType refuses NaN durations before any
				// upload starts.
				json.put("duration", audio.getDuration());
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			sendText = json.toString();
		} else {
			sendText = PhoneEngine.getInstance4().getConfig().getString(ApiConstants.urlWebMessageAudioFormat);
			sendText = MessageTextUtils.replaceInviteeName(sendText, audio.getWebUrl(), message);
			if (CallType.SIP_TO_NUMBER == message.getProtocol()) {
				sendText = MessageTextUtils.appendInviteLink(sendText);
			}
		}
		return sendText;
	}
	
	/**
	 * Ready means the remote path is set for SIP_TO_SIP and the web URL is set otherwise, matching
	 * what buildSendContent puts in the text.
	 */
	final boolean isContentReady() {
		AudioMessage audio = (AudioMessage) message.getContent();
		return CallType.SIP_TO_SIP == message.getProtocol() ? 
				(!TextUtils.isEmpty(audio.getRemotePath())) : (!TextUtils.isEmpty(audio.getWebUrl()));
	}

	/**
	 * Returns the send text when everything is ready. Otherwise it returns null, either after
	 * failing the message or after starting an async step. Every call first logs a multi-sent
	 * event, even if validation then fails.
	 */
	@Override
	public String getType() {
		Logger2.log("prepareMessageInfo()");
		MessageStats.logMultiSent(message);
		AudioMessage audio = (AudioMessage) message.getContent();
		float duration = audio.getDuration();
		String path = audio.getPath();
		if (Float.isNaN(duration) || TextUtils.isEmpty(path)) {
			Logger2.log("prepareMessageInfo(), duration or local path is empty or null");
			updateSendResult2(message, MessageStatus.FAIL);
			MessageStats.logSentFailed(message, "Other");
		} else {		
			if (CallType.SIP_TO_SIP != message.getProtocol() && TextUtils.isEmpty(audio.getLocalPathM4a())) {				
				new Thread(new TransferScheduler(this)).start();
			} else {
				// Later calls resume at the first missing piece, in this order: remote path, web
				// URL, send.
				if (TextUtils.isEmpty(audio.getRemotePath())) {
					Logger2.log("prepareMessageInfo(), remote path is empty or null, start upload files");
					uploadFile2();
				} else if (CallType.SIP_TO_SIP != message.getProtocol() && TextUtils.isEmpty(audio.getWebUrl())) {
					Logger2.log("prepareMessageInfo(), need to get web url, audio content = " + audio);
					fetchWebUrl();
				} else if (isContentReady()) {
					Logger2.log("prepareMessageInfo(), prepare well, send directly");
					return buildSendContent();
				} 
			}
		}
		return null;
	}
	
	@Override
	public String getSendText() {
		return PhoneEngine.getInstance4().getConfig().getStringOrDefault(ApiConstants.sipMessageAudioLocKey, "AudioPush");
	}

}
