/*
 * Adapter for the home song gallery. Each item is a bare TextView showing one song name. The item
 * at mSelect is white at 20sp, and the others are translucent white at 15sp. setSelect only
 * records the position; the caller must refresh the view for the change to show.
 */
package com.ralbetec.babybus.babysongfm.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.bean.SongListBean;

import java.util.LinkedList;

/**
 * 首页歌曲画廊：选中的歌名用大号白字，其余半透明
 */
public class SongListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private LinkedList<SongListBean> mDataList;
	/**
	 * -1 matches no position, so no item is highlighted until setSelect is called.
	 */
	private int mSelect = -1;

	public SongListAdapter(Context context, LinkedList<SongListBean> dataList) {
		mInflater = LayoutInflater.from(context);
		mDataList = dataList;
	}

	public void setSelect(int select) {
		mSelect = select;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// item_song_gallery must have a TextView as its root view, because both a new and a reused
		// view are cast directly.
		TextView tv_song_name = (TextView) (convertView == null ? mInflater.inflate(R.layout.item_song_gallery, parent, false) : convertView);
		tv_song_name.setText(mDataList.get(position).getSong_name());
		boolean isSelect = position == mSelect;
		// Color and size are set on every bind, since a reused view may still have the selected
		// look.
		tv_song_name.setTextColor(isSelect ? Color.WHITE : 0x99FFFFFF);
		tv_song_name.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelect ? 20 : 15);
		return tv_song_name;
	}
}
