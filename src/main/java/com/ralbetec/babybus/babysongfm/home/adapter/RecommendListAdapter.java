/*
 * Adapter for the recommended-app list. Each row shows an icon loaded by the shared ImageLoader,
 * the app name, and a download button tinted with the current channel's theme color. Pressing the
 * button reports the row position to the ItemClick handed in at construction. Calling
 * setCurChannelIndex changes the tint of rows bound from then on.
 */
package com.ralbetec.babybus.babysongfm.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.bean.RecommendBean;
import com.ralbetec.babybus.babysongfm.common.AppConstant;

import java.util.ArrayList;

/**
 * 应用推荐列表适配器：图标、名称和下载按钮
 */
public class RecommendListAdapter extends BaseAdapter {

	public interface ItemClick {
		void onDownload(int pos);
	}

	private ArrayList<RecommendBean> mDataList;
	private Context mContext;
	private ItemClick mItemClick;
	private int mCurChannelIndex = 0;

	public RecommendListAdapter(ArrayList<RecommendBean> dataList, Context context, ItemClick itemClick) {
		mDataList = dataList;
		mContext = context;
		mItemClick = itemClick;
	}

	public void setCurChannelIndex(int curChannelIndex) {
		mCurChannelIndex = curChannelIndex;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend, parent, false);
			holder = new ViewHolder();
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.btn_download = (Button) convertView.findViewById(R.id.btn_download);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		RecommendBean bean = mDataList.get(position);
		// Binding calls displayImage with the icon address and the view. Rebinding a recycled row
		// gives the loader the new address for the same view.
		ImageLoader.getInstance().displayImage(bean.getIcon(), holder.iv_icon);
		holder.tv_name.setText(bean.getName());
		// The channel index wraps modulo array_bgcolor.length, the same rule the playlist adapter
		// uses, so both lists share a color.
		holder.btn_download.setTextColor(mContext.getResources().getColor(AppConstant.array_bgcolor[mCurChannelIndex % AppConstant.array_bgcolor.length]));
		// A new listener per binding keeps the reported position in step with the bean now in a
		// recycled row.
		holder.btn_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemClick.onDownload(position);
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		Button btn_download;
	}
}
