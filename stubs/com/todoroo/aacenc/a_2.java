/*
 * Stand-in for the native AAC encoder binding com.todoroo.aacenc (JNI, not to be had here): the step
 * that puts an encoded stream into its m4a container. The AACEncoder stand-in already writes a
 * complete file, so the stream is carried over as it is.
 */
package com.todoroo.aacenc;

import android.content.Context;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class a_2 {
	public a_2() {
	}

	public void a(Context context, String inPath, String outPath) throws IOException {
		Files.copy(Paths.get(inPath), Paths.get(outPath), StandardCopyOption.REPLACE_EXISTING);
	}
}
