/*
 * Adapter for the playlist ListView. Each row shows the song's number and name, its play state if
 * it is the current song, and a download area chosen by its status. The owning screen pushes state
 * through setCurPlayIndex, setPlayStatus and setCurChannelIndex, then calls notifyDataSetChanged.
 * Taps go to an ItemHandler.
 */
package com.ralbetec.babybus.babysongfm.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldalin.android.fw.helper.Helper;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.common.AppConstant;
import com.ralbetec.babybus.babysongfm.event.PlayStatusEvent;
import com.ralbetec.babybus.babysongfm.db.SongDetail;

import java.util.ArrayList;

/**
 * 播放列表适配器：正在播放的歌曲用主题色高亮，每行显示下载状态（1 未下载、2 下载中、3 已下载）
 */
public class PlayListAdapter extends BaseAdapter {

	/**
	 * Receives row taps as list positions: the download button, the delete button, or the row
	 * itself for selecting the song.
	 */
	public interface ItemHandler {
		void onDownload(int pos);

		void onDelete(int pos);

		void onSelectSong(int pos);
	}

	private ArrayList<SongDetail> mDataList;
	/**
	 * The current song needs both fields: its index in the list and its song id.
	 */
	private int mPlayIndex;
	private int mPlaySongId;
	private int mPlayStatus;
	/**
	 * Selects the theme color: the index wraps around array_bgcolor, so any non-negative channel
	 * index is valid.
	 */
	private int mCurChannelIndex = 0;
	private Context mContext;
	private ItemHandler mItemHandler;

	public PlayListAdapter(ArrayList<SongDetail> dataList, int playIndex, int playSongId, int playStatus, Context context) {
		mDataList = dataList;
		mPlayIndex = playIndex;
		mPlaySongId = playSongId;
		mPlayStatus = playStatus;
		mContext = context;
	}

	public void setCurChannelIndex(int curChannelIndex) {
		mCurChannelIndex = curChannelIndex;
	}

	public void setPlayStatus(int playStatus) {
		mPlayStatus = playStatus;
	}

	/**
	 * Index and id change together; if only one matched a row, that row would not be highlighted.
	 */
	public void setCurPlayIndex(int index, int songId) {
		mPlayIndex = index;
		mPlaySongId = songId;
	}

	public void setItemHandler(ItemHandler itemHandler) {
		mItemHandler = itemHandler;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_playlist, parent, false);
			holder = new ViewHolder();
			holder.tv_song_name = (TextView) convertView.findViewById(R.id.tv_song_name);
			holder.tv_play_state = (TextView) convertView.findViewById(R.id.tv_play_state);
			holder.pb_song_download = (ProgressBar) convertView.findViewById(R.id.pb_song_download);
			holder.tv_download_state = (TextView) convertView.findViewById(R.id.tv_download_state);
			holder.btn_download = (Button) convertView.findViewById(R.id.btn_download);
			holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SongDetail song = mDataList.get(position);
		// For example, with 4 colors, channel 5 uses color 1, the same as channel 1.
		int themeColor = mContext.getResources().getColor(AppConstant.array_bgcolor[mCurChannelIndex % AppConstant.array_bgcolor.length]);

		// 正在播放（或暂停、加载中）的歌曲：序号与歌曲ID都对上才高亮
		boolean isCur = position == mPlayIndex && song.getId() == mPlaySongId;
		holder.tv_song_name.setText((position + 1) + ". " + song.getSong_name());
		holder.tv_song_name.setTextColor(isCur ? themeColor : 0xFF333333);
		// Only the current row shows a play-state label. Playing, paused and loading each have
		// their own text. Any other status maps to 0, which hides the label as on rows that are
		// not current.
		int playStateTextId = !isCur ? 0 : PlayStatusEvent.PLAYSTATUS_PLAYING == mPlayStatus ? R.string.adapter_playing : PlayStatusEvent.PLAYSTATUS_PAUSE == mPlayStatus ? R.string.adapter_paused : PlayStatusEvent.PLAYSTATUS_LOADING == mPlayStatus ? R.string.adapter_loading : 0;
		holder.tv_play_state.setVisibility(0 == playStateTextId ? View.GONE : View.VISIBLE);
		if (0 != playStateTextId) {
			holder.tv_play_state.setText(playStateTextId);
			holder.tv_play_state.setTextColor(themeColor);
		}

		// 下载状态
		int status = song.getDownloadStatus();
		// Status 2 (downloading) shows the bar and, for example, "40%" at progress 40. Status 3
		// shows the downloaded text and the delete button. Any other value shows only the download
		// button. Every view's visibility is set on every bind, so a reused row carries nothing
		// over from its last song.
		holder.pb_song_download.setVisibility(2 == status ? View.VISIBLE : View.GONE);
		holder.pb_song_download.setProgress(song.getProgress());
		holder.tv_download_state.setVisibility(2 == status || 3 == status ? View.VISIBLE : View.GONE);
		holder.tv_download_state.setText(3 == status ? mContext.getString(R.string.adapter_downloaded) : song.getProgress() + "%");
		holder.btn_download.setVisibility(2 == status || 3 == status ? View.GONE : View.VISIBLE);
		holder.btn_download.setTextColor(themeColor);
		holder.btn_delete.setVisibility(3 == status ? View.VISIBLE : View.GONE);

		// A fresh listener captures this binding's position, so a recycled row reports the song it
		// now shows. The view id tells the two buttons from a tap anywhere else on the row.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Helper.isNull(mItemHandler)) {
					return;
				}
				if (R.id.btn_download == v.getId()) {
					mItemHandler.onDownload(position);
				} else if (R.id.btn_delete == v.getId()) {
					mItemHandler.onDelete(position);
				} else {
					mItemHandler.onSelectSong(position);
				}
			}
		};
		convertView.setOnClickListener(listener);
		holder.btn_download.setOnClickListener(listener);
		holder.btn_delete.setOnClickListener(listener);

		return convertView;
	}

	static class ViewHolder {
		TextView tv_song_name;
		TextView tv_play_state;
		ProgressBar pb_song_download;
		TextView tv_download_state;
		Button btn_download;
		Button btn_delete;
	}
}
