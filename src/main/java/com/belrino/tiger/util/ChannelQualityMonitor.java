package com.belrino.tiger.util;

import com.belrino.tiger.api.SignalQuality;

/**
 * Parses text reports of "fcur" and "losspct" values, keeps a running sum and a smoothed copy of
 * each, and rates each sample POOR, WEAK or GOOD from the smoothed values. update() must come
 * before the averages, because they divide by the sample count. getAverageScore scales the mean
 * rating ordinal by 5/2.
 */
public class ChannelQualityMonitor {
	private float totalCurrent;
	private float totalLoss;
	/**
	 * Each update moves these halfway toward the new raw value.
	 */
	private float smoothedCurrent;
	private float smoothedLoss;
	private int qualityScoreSum;
	private int sampleCount;

	public ChannelQualityMonitor() {
		sampleCount = 0;
		qualityScoreSum = 0;
		totalCurrent = 0.0F;
		totalLoss = 0.0F;
		smoothedCurrent = 0.0F;
		smoothedLoss = 0.0F;
	}

	public float getAverageCurrent() {
		return 0.02F * totalCurrent / sampleCount;
	}

	public float getAverageLoss() {
		return totalLoss / 10F / sampleCount;
	}

	public float getAverageScore() {
		float score;
		// With one sample, the smoothed values still give the rating update returned, so this
		// branch yields 5 × ordinal / 2, the same as the other branch.
		if (sampleCount == 1) {
			float current = 0.02F * smoothedCurrent;
			float loss = smoothedLoss / 10F;
			SignalQuality quality;
			if(current > 5F || loss > 8F) {
				quality = SignalQuality.POOR;
			} else if(current > 2F || loss > 3F) {
				quality = SignalQuality.WEAK;
			} else {
				quality = SignalQuality.GOOD;
			}
			score = (5F * (quality.ordinal() / 2F));
		} else {
			// Example: two samples whose ordinals sum to 3 give 5 × (1.5 / 2) = 3.75.
			score = (5F * ((qualityScoreSum / 2F) / sampleCount));
		}
		return score;
	}

	public SignalQuality update(String report) {
		if (report != null) {
			float current = 0.0F;
			float loss = 0.0F;
			sampleCount++;
			final String[] lines = report.split("\n");
			for (String line : lines) {
				// Splits at the first '=' only, so "losspct=12" gives key "losspct" and value
				// "12"; other keys are ignored, and a key that is absent leaves its value at 0.
				final String[] parts = line.split("\\=", 2);
				if("fcur".equals(parts[0].trim())) {
					current = Integer.parseInt(parts[1].trim());
				} else if("losspct".equals(parts[0].trim())) {
					loss = Integer.parseInt(parts[1].trim());
				}
			}
			// First update from zero, example: fcur=200 and losspct=40 give smoothed values 100
			// and 20, scaled to 2.0 and 2.0, which rates GOOD because neither bound is exceeded.
			smoothedCurrent = current * 0.5F + smoothedCurrent * 0.5F;
			smoothedLoss = loss * 0.5F + smoothedLoss * 0.5F;
			totalCurrent = current + totalCurrent;
			totalLoss = (loss + totalLoss);
			SignalQuality quality;
			float currentValue = 0.02F * smoothedCurrent;
			float lossValue = smoothedLoss / 10F;
			if (currentValue > 5.0f || lossValue > 8.0f) {
				quality = SignalQuality.POOR;
			} else if (currentValue > 2.0f || lossValue > 3.0f) {
				quality = SignalQuality.WEAK;
			} else {
				quality = SignalQuality.GOOD;
			}
			qualityScoreSum += quality.ordinal();
			return quality;
		}
		// A null report is not counted and changes no state.
		return SignalQuality.GOOD;
	}
}
