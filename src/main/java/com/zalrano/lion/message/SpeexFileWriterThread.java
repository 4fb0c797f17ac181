/*
 * Worker thread that replaces the recorder's audio file with a fresh empty one, has the recorder
 * write Speex-encoded data into it, then calls onWorkFinished.
 */
package com.zalrano.lion.message;

import com.purplefrog.speexjni.SpeexEncoder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class SpeexFileWriterThread extends Thread
{

    SpeexFileWriterThread(AudioRecordPlayer recorder, SpeexEncoder encoder)
    {
        super();
        this.recorder = recorder;
        this.encoder = encoder;
    }

    public void run()
    {
        File FileIn = new File(recorder.audioFilePath);
        if (FileIn.exists())
        {
            FileIn.delete();
        }
        FileOutputStream FileOut;
		try
		{
			FileIn.createNewFile();
            FileOut = new FileOutputStream(FileIn);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// If the file can't be created or opened, the thread ends without calling
			// onWorkFinished.
			return;
		} catch (IOException e)
		{
			e.printStackTrace();
			return;
		}
        recorder.writeEncodedData(FileOut, encoder);
        recorder.onWorkFinished();
    }
    
    private final SpeexEncoder encoder;
    final AudioRecordPlayer recorder;
}
