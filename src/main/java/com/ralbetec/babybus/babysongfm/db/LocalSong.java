/*
 * Holds one song row for the ORMLite table LocalSong, with the same song columns as SongInfo but
 * without inheriting from it, so a change to one class does not reach the other. Unlike SongInfo,
 * the numeric id is an ordinary column and the string cate_id is the primary key. Two rows may
 * therefore share an id as long as their cate_id values differ. ORMLite creates objects through
 * the empty constructor and fills the fields directly.
 */
package com.ralbetec.babybus.babysongfm.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 落地歌曲信息
 */
@DatabaseTable(tableName = "LocalSong")
public class LocalSong{

	/**
	 * A plain column here, not a key: it starts at -1 and may repeat across rows.
	 */
	@DatabaseField
	protected int id = -1;			// 歌曲ID
	@DatabaseField
	protected String song_name;			// 歌曲名称
	@DatabaseField
	protected int song_type;			// 歌曲类型
	@DatabaseField
	protected int song_status;			// 歌曲状态
	@DatabaseField
	protected int song_play_count;		// 歌曲播放量
	@DatabaseField
	protected int song_age_type;		// 年龄分段
	@DatabaseField
	protected int song_copy_right_type;	// 歌曲版权类型
	@DatabaseField
	protected String song_image;		// 歌曲封面
	@DatabaseField
	protected String song_image_suffix;	// 歌曲封面图片后缀
	@DatabaseField
	protected String song_url;			// 歌曲URL
	@DatabaseField
	protected String song_lyrics_url;	// 歌词信息URL
	@DatabaseField
	protected String copyright_name;	// 版权信息
	@DatabaseField
	protected String singer;			// 演唱者
	/**
	 * Primary key of this table, indexed and unique; it has no initial value, so an object from
	 * the empty constructor has a null key until setCate_id or a database read fills it.
	 */
	@DatabaseField(id = true, index = true, unique = true)
	protected String cate_id;			// 作为ID使用
	
	/**
	 * Sets nothing, leaving id at -1, cate_id null and the other fields at their Java defaults.
	 */
	public LocalSong() {
		super();
	}
	
	/**
	 * Assigns all fourteen columns in declaration order; the last argument, cate_id, decides which
	 * row the object stands for.
	 */
	public LocalSong(int id, String song_name, int song_type, int song_status,
			int song_play_count, int song_age_type, int song_copy_right_type,
			String song_image, String song_image_suffix, String song_url,
			String song_lyrics_url, String copyright_name, String singer, String cate_id) {
		super();
		this.id = id;
		this.song_name = song_name;
		this.song_type = song_type;
		this.song_status = song_status;
		this.song_play_count = song_play_count;
		this.song_age_type = song_age_type;
		this.song_copy_right_type = song_copy_right_type;
		this.song_image = song_image;
		this.song_image_suffix = song_image_suffix;
		this.song_url = song_url;
		this.song_lyrics_url = song_lyrics_url;
		this.copyright_name = copyright_name;
		this.singer = singer;
		this.cate_id = cate_id;
	}



	public int getId() {
		return id;
	}

	/**
	 * Changing id does not move the object to another row, since rows are matched by cate_id.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getSong_name() {
		return song_name;
	}

	public void setSong_name(String song_name) {
		this.song_name = song_name;
	}

	public int getSong_type() {
		return song_type;
	}

	public void setSong_type(int song_type) {
		this.song_type = song_type;
	}

	public int getSong_status() {
		return song_status;
	}

	public void setSong_status(int song_status) {
		this.song_status = song_status;
	}

	public int getSong_play_count() {
		return song_play_count;
	}

	public void setSong_play_count(int song_play_count) {
		this.song_play_count = song_play_count;
	}

	public int getSong_age_type() {
		return song_age_type;
	}

	public void setSong_age_type(int song_age_type) {
		this.song_age_type = song_age_type;
	}

	public int getSong_copy_right_type() {
		return song_copy_right_type;
	}

	public void setSong_copy_right_type(int song_copy_right_type) {
		this.song_copy_right_type = song_copy_right_type;
	}

	public String getSong_image() {
		return song_image;
	}

	public void setSong_image(String song_image) {
		this.song_image = song_image;
	}

	public String getSong_image_suffix() {
		return song_image_suffix;
	}

	public void setSong_image_suffix(String song_image_suffix) {
		this.song_image_suffix = song_image_suffix;
	}

	public String getSong_url() {
		return song_url;
	}

	public void setSong_url(String song_url) {
		this.song_url = song_url;
	}

	public String getSong_lyrics_url() {
		return song_lyrics_url;
	}

	public void setSong_lyrics_url(String song_lyrics_url) {
		this.song_lyrics_url = song_lyrics_url;
	}

	public String getCopyright_name() {
		return copyright_name;
	}

	public void setCopyright_name(String copyright_name) {
		this.copyright_name = copyright_name;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getCate_id() {
		return cate_id;
	}

	/**
	 * Changing cate_id makes later updates or deletes of this object target a different row.
	 */
	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}
}
