/*
 * Immutable event pairing a URL with a progress value; the constructor takes the URL first.
 */
package com.ralbetec.babybus.babysongfm.event;

public class FileDownloadStatusEvent {

	public final int progress;
	public final String url;

	public FileDownloadStatusEvent(String url, int progress) {
		this.url=url;
		this.progress=progress;
	}
}
