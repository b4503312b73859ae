/*
 * Holds the song list of one category page. Check for null before iterating.
 */
package com.ralbetec.babybus.babysongfm.bean;

import com.ralbetec.babybus.babysongfm.db.SongInfo;

import java.util.ArrayList;

/**
 * One page of a category's songs. getSongs returns null when the reply has no songs.
 */
public class PlayListResp {
	private ArrayList<SongInfo> songs;

	public ArrayList<SongInfo> getSongs() {
		return songs;
	}
}
