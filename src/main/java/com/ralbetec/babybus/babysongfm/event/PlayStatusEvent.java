/*
 * Mutable event with public fields describing playback: index, song id, name and a status code.
 * The codes are the PLAYSTATUS_ constants 101 to 107, and although the field defaults to -1, the
 * constructor always overwrites it.
 */
package com.ralbetec.babybus.babysongfm.event;

public class PlayStatusEvent {
	
	public static final int PLAYSTATUS_PLAYING = 101;
	public static final int PLAYSTATUS_STOP = 102;
	public static final int PLAYSTATUS_PAUSE = 103;
	public static final int PLAYSTATUS_STOP_NETWORK = 104;
	public static final int PLAYSTATUS_CHANGESONG = 105;
	public static final int PLAYSTATUS_STOP_ERROR =106;
	public static final int PLAYSTATUS_LOADING = 107;
	
	public int playIndex;
	public int songId;
	public String songName;
	public int playStatus = -1;
	
	public PlayStatusEvent(int playIndex,int songId,String songName,int playStatus){
		this.playIndex=playIndex;
		this.songId=songId;
		this.songName=songName;
		this.playStatus = playStatus;
	}

}
