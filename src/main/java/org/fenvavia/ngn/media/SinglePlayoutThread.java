/*
 * Keeps the shared list of playout tracks and the data each track's prepare() returns, starting
 * one worker thread for the first track and clearing that thread's m_started flag once the last
 * track is removed. trackList and trackDataList stay index-aligned, and sync_track_index points
 * into both while sync_track_selected is true.
 */
package org.fenvavia.ngn.media;

import java.util.Vector;

public class SinglePlayoutThread {
	static final String TAG = SinglePlayoutThread.class.getSimpleName();
	
	private static MyWorkerThread main_thread;
	static Vector trackList = new Vector(2);
	static Vector trackDataList = new Vector(2);
	private static boolean sync_track_selected = false;
	static int sync_track_index = 0;
	
	private SinglePlayoutThread() {
	}
	
	public synchronized static void assignTask(ITrack track)
	{
		if(SinglePlayoutThread.trackList.size()==0 && SinglePlayoutThread.main_thread==null)
		{
			SinglePlayoutThread.main_thread = new MyWorkerThread("SinglePlayoutThread");
			SinglePlayoutThread.main_thread.start();	
		}
		
		
		Object _prepared_data = track.prepare();
		
		
		SinglePlayoutThread.trackDataList.add(_prepared_data);
		// the first track of type 1 becomes the sync track
		if(!sync_track_selected && track.getTrackType() == 1){
			sync_track_selected = true;
			// The size before the add is the new track's index.
			sync_track_index = SinglePlayoutThread.trackList.size();
		}
		SinglePlayoutThread.trackList.add(track);

	}
	
	
	public synchronized static void removeTask(ITrack track)
	{
		
		if(SinglePlayoutThread.trackList.size()>0)
		{
			
			for(int i=0;i<SinglePlayoutThread.trackList.size();i++)
			{
			if(((ITrack)SinglePlayoutThread.trackList.elementAt(i)).equals(track))
				{
				SinglePlayoutThread.trackList.remove(track);
				if(i==sync_track_index&&sync_track_selected==true)
				{
					sync_track_index=0;
					sync_track_selected=false;
				}
				else if(sync_track_selected && i<sync_track_index)
				{
					sync_track_index--;
				}
			
				track.unprepare(SinglePlayoutThread.trackDataList.remove(i));
				break;
				}
			}
			
		}
		
		
		
		if(SinglePlayoutThread.trackList.size()<=0 && (SinglePlayoutThread.main_thread != null))
		{
			// After the reference is dropped, the next assignTask on an empty list starts a fresh
			// thread.
			SinglePlayoutThread.main_thread.m_started = false;
			SinglePlayoutThread.main_thread = null;
		}
	
	}
	
	

}
