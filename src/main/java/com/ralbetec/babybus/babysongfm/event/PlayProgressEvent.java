package com.ralbetec.babybus.babysongfm.event;

/**
 * The constructor takes the indices first, then current before total.
 */
public class PlayProgressEvent {

	public long total;
	public long current;
	public int playIndex;
	public int songId;
	
	public PlayProgressEvent(int playid,int songid,long ct,long tt) {
		playIndex=playid;
		songId=songid;
		current=ct;
		total=tt;
	}
	
}
