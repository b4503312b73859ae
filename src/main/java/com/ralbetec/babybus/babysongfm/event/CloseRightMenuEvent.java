/*
 * Fieldless event whose type alone is the message; it carries no data.
 */
package com.ralbetec.babybus.babysongfm.event;

public class CloseRightMenuEvent {

	public CloseRightMenuEvent() {
		super();
	}

}
