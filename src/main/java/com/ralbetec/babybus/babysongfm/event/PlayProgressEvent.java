/*
 * Mutable event with public fields for a play index, a song id, and current and total positions as
 * longs, passed in that order.
 */
package com.ralbetec.babybus.babysongfm.event;

public class PlayProgressEvent {

	public long total;
	public long current;
	public int playIndex;
	public int songId;
	
	public PlayProgressEvent(int playIndex,int songId,long current,long total) {
		this.playIndex=playIndex;
		this.songId=songId;
		this.current=current;
		this.total=total;
	}
	
}
