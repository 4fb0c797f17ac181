/*
 * Stand-in for the native SIP/media binding org.fenvavia.tinyWRAP: the media engine. Its events
 * (and those of its sessions) reach the MediaCallback on one media thread, in order.
 */
package org.fenvavia.tinyWRAP;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class MediaEngine {
	private static final ExecutorService media = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "tinyWRAP media");
			t.setDaemon(true);
			return t;
		}
	});

	private final MediaCallback callback;
	private boolean started;

	public MediaEngine(MediaCallback callback) {
		this.callback = callback;
	}

	void raise(final MediaEvent event) {
		media.execute(new Runnable() {
			@Override
			public void run() {
				callback.OnEvent(event);
			}
		});
	}

	public boolean start() {
		if (!started) {
			started = true;
			raise(new MediaEvent(tmedia_event_type_t.tmedia_event_type_event_engine, tmedia_event_code_t.tmedia_event_code_engine_started, "Engine started", null, null));
		}
		return true;
	}

	public boolean stop() {
		if (started) {
			started = false;
			raise(new MediaEvent(tmedia_event_type_t.tmedia_event_type_event_engine, tmedia_event_code_t.tmedia_event_code_engine_stopped, "Engine stopped", null, null));
		}
		return true;
	}

	public static boolean setCodecPriority(tdav_codec_id_t codec, int priority) {
		return true;
	}

	/** Waits until every media event raised so far has been handed to its callback. */
	public static void flush() {
		try {
			media.submit(new Runnable() {
				@Override
				public void run() {
				}
			}).get();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
