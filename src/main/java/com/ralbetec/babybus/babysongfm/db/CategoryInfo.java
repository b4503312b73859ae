/*
 * Holds one song list row for the ORMLite table CategoryInfo. Each field annotated with
 * DatabaseField becomes a column named after that field, and id is the primary key. ORMLite builds
 * instances with the no-argument constructor and fills the fields directly when reading rows.
 * Application code sets values through the full constructor or the setters, and nothing here
 * checks or links the values.
 */
package com.ralbetec.babybus.babysongfm.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 歌单信息
 */
@DatabaseTable(tableName = "CategoryInfo")
public class CategoryInfo {

	/**
	 * Primary key column, also indexed and unique; it starts at -1, so an object from the
	 * no-argument constructor carries -1 until setId or a database read replaces it.
	 */
	@DatabaseField(id = true, index = true, unique = true)
	private int id = -1;					// 歌单ID
	@DatabaseField
	private String song_list_name;						// 歌单名称
	@DatabaseField
	private int app_id;						// 歌单所属分类
	@DatabaseField
	private int song_count;					// 歌单包含数量
	@DatabaseField
	private int song_list_type;				// 歌单类型
	@DatabaseField
	private String song_list_image;			// 歌单图片
	@DatabaseField
	private String song_list_fm_image;		// 歌单小图
	@DatabaseField
	private String song_list_dian_image;	// 歌单大分类图标
	@DatabaseField
	private String song_list_image_suffix;	// 歌单封面图片后缀
	@DatabaseField
	private int song_list_status;			// 歌单所包含歌曲状态
	@DatabaseField
	private int weight;						// 显示顺序
	@DatabaseField
	private int channel_id;					// 歌单频道id
	/**
	 * The column is declared with a default of 0 in the table definition, and a Java object never
	 * given an order also holds 0, the int default.
	 */
	@DatabaseField(defaultValue = "0")
	private int order;						// 排序
	
	/**
	 * ORMLite needs this constructor to create objects when mapping query results; it sets
	 * nothing, so every field keeps its Java default and id stays -1.
	 */
	public CategoryInfo() {
		super();
		
	}
	
	/**
	 * Assigns all thirteen columns in declaration order, including the primary key, so the caller
	 * picks the id; two objects given the same id stand for the same row.
	 */
	public CategoryInfo(int id, String song_list_name, int app_id,
			int song_count, int song_list_type, String song_list_image,
			String song_list_fm_image, String song_list_dian_image,
			String song_list_image_suffix, int song_list_status, int weight, int channel_id, int order) {
		super();
		this.id = id;
		this.song_list_name = song_list_name;
		this.app_id = app_id;
		this.song_count = song_count;
		this.song_list_type = song_list_type;
		this.song_list_image = song_list_image;
		this.song_list_fm_image = song_list_fm_image;
		this.song_list_dian_image = song_list_dian_image;
		this.song_list_image_suffix = song_list_image_suffix;
		this.song_list_status = song_list_status;
		this.weight = weight;
		this.channel_id = channel_id;
		this.order = order;
	}



	public int getId() {
		return id;
	}

	/**
	 * ORMLite matches rows by this field, so changing it makes later updates or deletes of this
	 * object act on a different row.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public String getSong_list_name() {
		return song_list_name;
	}

	public void setSong_list_name(String song_list_name) {
		this.song_list_name = song_list_name;
	}



	public int getApp_id() {
		return app_id;
	}



	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}



	public int getSong_count() {
		return song_count;
	}

	public void setSong_count(int song_count) {
		this.song_count = song_count;
	}

	public int getSong_list_type() {
		return song_list_type;
	}

	public void setSong_list_type(int song_list_type) {
		this.song_list_type = song_list_type;
	}

	public String getSong_list_image() {
		return song_list_image;
	}

	public void setSong_list_image(String song_list_image) {
		this.song_list_image = song_list_image;
	}

	public String getSong_list_fm_image() {
		return song_list_fm_image;
	}

	public void setSong_list_fm_image(String song_list_fm_image) {
		this.song_list_fm_image = song_list_fm_image;
	}

	public String getSong_list_dian_image() {
		return song_list_dian_image;
	}

	public void setSong_list_dian_image(String song_list_dian_image) {
		this.song_list_dian_image = song_list_dian_image;
	}

	public String getSong_list_image_suffix() {
		return song_list_image_suffix;
	}

	public void setSong_list_image_suffix(String song_list_image_suffix) {
		this.song_list_image_suffix = song_list_image_suffix;
	}

	public int getSong_list_status() {
		return song_list_status;
	}

	public void setSong_list_status(int song_list_status) {
		this.song_list_status = song_list_status;
	}
	
	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getChannel_id() {
		return channel_id;
	}

	public void setChannel_id(int channel_id) {
		this.channel_id = channel_id;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

}
