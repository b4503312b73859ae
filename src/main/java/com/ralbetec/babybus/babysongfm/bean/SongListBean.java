/*
 * Mutable holder for one home-gallery row. index is the song's position in the playback list, and
 * it is set separately from the song's id and name.
 */
package com.ralbetec.babybus.babysongfm.bean;

/**
 * 首页歌曲列表项：index 为在播放列表中的位置
 */
public class SongListBean {
	private int index;
	private int song_id;
	private String song_name;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getSong_id() {
		return song_id;
	}

	public void setSong_id(int song_id) {
		this.song_id = song_id;
	}

	public String getSong_name() {
		return song_name;
	}

	public void setSong_name(String song_name) {
		this.song_name = song_name;
	}
}
