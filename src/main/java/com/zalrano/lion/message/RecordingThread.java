/*
 * Producer loop for recording: reads samples from the recorder's AudioRecord and queues copies in
 * its audio buffer while the recorder's state stays RECORDING.
 */
package com.zalrano.lion.message;

import android.media.AudioRecord;

import java.util.Arrays;

import com.tormerio.log.Logger2;

class RecordingThread extends Thread {
  final AudioRecordPlayer recorder;
  private final int bufferSize;

  RecordingThread(AudioRecordPlayer r, int bufferSize) {
    super();
    this.recorder =r;
    this.bufferSize = bufferSize;
  }

  @Override
  public void run() {
    // With no AudioRecord the thread ends at once; otherwise it polls every 100 ms until the
    // record leaves STATE_UNINITIALIZED, and an interrupt during the wait ends the thread.
    if (recorder.audioRecord != null) {
      synchronized(this) {
        while (recorder.audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
          try {
            Logger2.log("ihsaudio", "waiting the record inited");
            this.wait(100);
          } catch (InterruptedException e1) {
            e1.printStackTrace();
            return;
          }
        }
      }
      try {
        recorder.audioRecord.startRecording();
        short[] bsBuffer = new short[bufferSize];
        while(recorder.state == PlayState.RECORDING) {
          recorder.audioBuffer.lock();
          long v = recorder.audioRecord.read(bsBuffer, 0, bsBuffer.length);
          // Only the v samples read are copied, because bsBuffer is reused on the next read: for
          // bufferSize 1024 and a read of 320, a 320-sample array is queued. A zero or negative
          // result queues nothing but still signals waiters and reaches updateProgress.
          short[] temp = v > 0 ? Arrays.copyOf(bsBuffer, (int) v) : null;

          if (temp != null) {
            recorder.audioBuffer.getQueue().add(temp);
          }
          recorder.audioBuffer.signal();
          recorder.audioBuffer.unlock();

          recorder.updateProgress(v);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

}
