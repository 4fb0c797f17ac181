/*
 * Receives the file path and the length in seconds of a finished voice recording.
 */
package com.zalrano.lion.message;

public interface RecordFinishListener {
	void onRecordFinished(String path, float duration);
}
