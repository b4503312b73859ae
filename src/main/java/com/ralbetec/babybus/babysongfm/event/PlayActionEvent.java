/*
 * Immutable event holding an action code and an index. The codes are the ACTION_ constants 1 to 8,
 * but the constructor does not check them, so any int is stored as given.
 */
package com.ralbetec.babybus.babysongfm.event;

public class PlayActionEvent {

	public static final int ACTION_PLAY = 1;
	public static final int ACTION_PAUSE = 2;
	public static final int ACTION_NEXT = 3;
	public static final int ACTION_STOP = 4;
	public static final int ACTION_REPLAY = 5;
	public static final int ACTION_NEXT_AUTO = 6;	
	public static final int ACTION_STOP_whencell = 7;	
	public static final int ACTION_STOP_NO_NOTIFICATION = 8;
	
	private final int action;
	private final int index;
	
	public PlayActionEvent(int action,int index) {
		this.action=action;
		this.index=index;
	}

	public int getAction() {
		return action;
	}

	public int getIndex() {
		return index;
	}

}
