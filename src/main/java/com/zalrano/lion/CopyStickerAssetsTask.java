package com.zalrano.lion;

/**
 * First-run task that copies the shipped stickers out of the assets.
 */
class CopyStickerAssetsTask implements Runnable {
	final HiTalkApplication application;

	CopyStickerAssetsTask(HiTalkApplication application) {
		this.application = application;
	}

	@Override
	public void run() {
		application.initEmoticons();
	}
}
