package com.tormerio.emoticon.provider;

import com.tormerio.emoticon.view.Emoticon;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Walks the given list and queues one InsertStickerTask per emoticon through the provider, so each
 * row is written by its own task. It holds the provider's list itself, not a copy.
 */
class InsertStickersTask implements Runnable {
	private final ArrayList emoticons;
	final StickerProvider provider;

	InsertStickersTask(StickerProvider provider, ArrayList emoticons) {
		this.provider = provider;
		this.emoticons = emoticons;
	}

	public void run() {
		for (Iterator it = emoticons.iterator(); it.hasNext();) {
			Emoticon emoticon = (Emoticon) it.next();
			provider.insertSticker(emoticon);
		}
	}
}
