/*
 * Checked exception that carries only a message for failed requests.
 */
package com.veldalin.android.fw.net;

public class RequestException extends Exception{

	public RequestException(String detailMessage) {
		super(detailMessage);
	}

}
