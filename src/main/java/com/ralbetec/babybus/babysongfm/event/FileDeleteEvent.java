/*
 * Immutable event carrying a position index and a song id, fixed at construction.
 */
package com.ralbetec.babybus.babysongfm.event;

public class FileDeleteEvent {

	public final int index;
	public final int songid;

	public FileDeleteEvent(int index, int songId) {
		this.index=index;
		this.songid=songId;
	}
}
