package org.fenvavia.ngn.media;

/**
 * A playout track run by SinglePlayoutThread; prepare() gives the data unprepare() later gets back.
 */
public interface ITrack {
	Object prepare();
	void unprepare(Object preparedData);
	int getTrackType();
}
