/*
 * Builds the left drawer menu. It has a header and icons tinted by the current theme index, a
 * switch that stores whether playback may use cellular data, rows that open the feedback and about
 * pages, and a list of recommended apps loaded from the server. The fragment registers with
 * EventBus while its view exists. A RefreshUiEvent re-tints it. An OpenLeftMenuEvent, posted by
 * the home activity when this drawer opens, re-syncs the switch and reloads the list. The list and
 * its adapter are created on the first open and are refilled in place by each successful request.
 */
package com.ralbetec.babybus.babysongfm.home.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldalin.android.fw.helper.ApplicationHelper;
import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.NavigationHelper;
import com.veldalin.android.fw.helper.NetworkHelper;
import com.veldalin.android.fw.net.Request;
import com.kyleduo.switchbutton.Configuration;
import com.kyleduo.switchbutton.SwitchButton;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.base.AppFragment;
import com.ralbetec.babybus.babysongfm.bean.BaseRespBean;
import com.ralbetec.babybus.babysongfm.bean.RecommendBean;
import com.ralbetec.babybus.babysongfm.bean.RecommendListResp;
import com.ralbetec.babybus.babysongfm.common.AppConstant;
import com.ralbetec.babybus.babysongfm.common.AppHelper;
import com.ralbetec.babybus.babysongfm.event.OpenLeftMenuEvent;
import com.ralbetec.babybus.babysongfm.event.PlayActionEvent;
import com.ralbetec.babybus.babysongfm.event.RefreshUiEvent;
import com.ralbetec.babybus.babysongfm.home.adapter.RecommendListAdapter;
import com.ralbetec.babybus.babysongfm.net.BabyHttpRequest;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 左侧菜单
 */
public class MenuLeftFragment extends AppFragment implements View.OnClickListener {

	private RelativeLayout rl_suggestion;// 意见反馈
	private RelativeLayout rl_about;// 关于我们
	private View titleview;// 标题区域
	private ImageView iv_wifi_img;// wifi图标
	private ImageView iv_suggestion_img;// 意见反馈图标
	private ImageView iv_about_img;// 关于我们图标
	private ListView listView;// 推荐列表
	private RecommendListAdapter adapter;// 推荐列表适配器
	private ArrayList<RecommendBean> dataList;// 推荐列表数据
	private TextView tv_info;// 版本信息
	/**
	 * Set in reload() and read by refreshUI(), so refreshUI() depends on reload() having run
	 * first.
	 */
	Resources res;
	SwitchButton sb_usecellnet;
	/**
	 * Each icon array has three entries, one per theme colour, indexed by theme index modulo 3.
	 * Index 4, for example, picks entry 1, the blue icon.
	 */
	private static final int[] array_icon_wifi = new int[] {
	        R.drawable.icon_wifi_green,
	        R.drawable.icon_wifi_blue,
	        R.drawable.icon_wifi_red };
	
	private static final int[] array_icon_suggestion = new int[] {
        R.drawable.icon_suggestion_green,
        R.drawable.icon_suggestion_blue,
        R.drawable.icon_suggestion_red };
	
	private static final int[] array_icon_about = new int[] {
            R.drawable.icon_about_green,
            R.drawable.icon_about_blue,
            R.drawable.icon_about_red };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registration is tied to the view's lifetime and matched by unregister in onDestroyView,
		// so events reach only a fragment that has a view.
		EventBus.getDefault().register(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_menu_left);
		initializationData();
	}

	@Override
	protected void initViews() {
		rl_suggestion = (RelativeLayout) findView(R.id.rl_suggestion);
		rl_about = (RelativeLayout) findView(R.id.rl_about);
		titleview = findView(R.id.titleview);
		iv_wifi_img = (ImageView) findView(R.id.iv_wifi_img);
		iv_suggestion_img = (ImageView) findView(R.id.iv_suggestion_img);
		iv_about_img = (ImageView) findView(R.id.iv_about_img);
		sb_usecellnet = (SwitchButton) findView(R.id.sb_usecellnet);
		tv_info = (TextView) findView(R.id.tv_info);

		rl_suggestion.setOnClickListener(this);
		rl_about.setOnClickListener(this);

		listView = (ListView) findView(R.id.lv_recommend_list);
	}

	@Override
	protected void reload() {
		super.reload();

		res = getActivity().getResources();
		tv_info.setText(ApplicationHelper.getCurrentVersionName());
		// The switch is set from the stored value before the listener is attached, so this first
		// setChecked neither saves the value nor posts anything.
		refreshCellSettingUI();
		sb_usecellnet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The choice is saved before any event is posted, so whoever handles the event
				// reads the new value.
				AppHelper.setIsUseCellNet(isChecked);
				
				if (isChecked) {
				    MobclickAgent.onEvent(getActivity(), "2_3_4G_open_count");
                }

				if (!isChecked) {
					// 关闭非wifi网络播放时发送播放控制事件
					EventBus.getDefault().post(new PlayActionEvent(PlayActionEvent.ACTION_STOP_whencell, -1));
				}
			}
		});
		
		// 刷新UI
		refreshUI(AppHelper.getCurrentThemeIndex());
	}

	@Override
	public void onClick(View v) {
		// Both rows open the same web page activity; only the ACTIVITY_TYPE value in the bundle
		// picks feedback or about.
		Bundle bundle = null;
		switch (v.getId()) {
			case R.id.rl_suggestion:// 意见反馈
				bundle = new Bundle();
				bundle.putInt(WebViewActivity.ACTIVITY_TYPE, WebViewActivity.FEEDBACK);
				NavigationHelper.slideActivity(getActivity(),
						WebViewActivity.class, bundle, false);
				break;
			case R.id.rl_about:// 关于我们
				bundle = new Bundle();
				bundle.putInt(WebViewActivity.ACTIVITY_TYPE, WebViewActivity.ABOUT_US);
				NavigationHelper.slideActivity(getActivity(),
						WebViewActivity.class, bundle, false);
				break;
		}
	}
	
	public void onEvent(RefreshUiEvent event) {
	    refreshUI(AppHelper.getCurrentThemeIndex());
	}
	
	public void onEvent(OpenLeftMenuEvent event) {
	    // 刷新蜂窝下开关设置的状态
        refreshCellSettingUI();
        
        // 刷新应用推荐列表
        refreshRecommendList();
	}
	
	/**
	 * Every lookup wraps the index by its array's length, so a theme index beyond the array sizes
	 * still picks a valid colour or icon.
	 */
	private void refreshUI(int channelIndex) {
        // 设置标题背景色
        titleview.setBackgroundColor(res.getColor(AppConstant.array_bgcolor[channelIndex 
                % AppConstant.array_bgcolor.length]));

        iv_wifi_img
                .setBackgroundResource(array_icon_wifi[channelIndex % array_icon_wifi.length]);
        iv_suggestion_img
                .setBackgroundResource(array_icon_suggestion[channelIndex % array_icon_suggestion.length]);
        iv_about_img.setBackgroundResource(array_icon_about[channelIndex % array_icon_about.length]);
        
        // Builds a switch style scaled to the screen density, gray when off and the theme colour
        // when on.
        Configuration conf = Configuration.getDefault(res.getDisplayMetrics().density);
        conf.setOffColor(res.getColor(R.color.left_menu_background_gray));
        conf.setOnColor(res.getColor(AppConstant.array_bgcolor[channelIndex 
                % AppConstant.array_bgcolor.length]));
        
        sb_usecellnet.setConfiguration(conf);
        
        // The adapter exists only after the drawer has been opened once; before that, nothing
        // needs re-tinting.
        if (Helper.isNotNull(adapter)) {
            adapter.setCurChannelIndex(AppHelper.getCurrentThemeIndex());
            adapter.notifyDataSetChanged();
        }
	}
	
	/**
     * 刷新蜂窝网络开关状态
     */
    public void refreshCellSettingUI() {
        // The switch reflects the stored cellular setting each time the drawer opens, so it stays
        // in step with changes made elsewhere.
        if(AppHelper.isUseCellNet()){
            sb_usecellnet.setChecked(true);
        }else{
            sb_usecellnet.setChecked(false);
        }
    }

    /**
     * 刷新推荐列表
     */
    public void refreshRecommendList() {
        // Creates the list and adapter only once, so later opens reuse them and just fetch new
        // data.
        if (Helper.isNull(dataList)) {
            dataList = new ArrayList<RecommendBean>();
            adapter = new RecommendListAdapter(dataList, getActivity(), new RecommendListAdapter.ItemClick() {
                
                @Override
                public void onDownload(int pos) {
                    // Checks the position against the current list size, since a refresh can
                    // replace the list under a pending click.
                    if(Helper.isNotEmpty(dataList) && pos < dataList.size()){
                        RecommendBean bean = dataList.get(pos);
                        NavigationHelper.downApkWithBrowse(bean.getUrl(), getActivity());
                    }
                }
            });
            adapter.setCurChannelIndex(AppHelper.getCurrentThemeIndex());
            listView.setAdapter(adapter);
        }

        requestListviewData();
    }
	
	private void requestListviewData() {
        // Without a connection no request is made and the list keeps its current items. A failed
        // request is also ignored.
        if (NetworkHelper.isNetworkAvailable(getActivity())) {
            new BabyHttpRequest().post(getActivity(), AppHelper.getUrl(
                            "http://test.api.kidsradio.example/getappmore", AppHelper
                                    .getRecommendListParams(1)), null,
                    new Request.ResultProcess() {
                        @Override
                        public void success(String resultStr, Object... extras) {
                            requestDataSuccess(resultStr);
                        }

                        @Override
                        public void fail(Exception exception, Object... extras) {
                        }
                    });
        }
    }
	
	private void requestDataSuccess(String resultStr) {
        BaseRespBean<RecommendListResp> respBean = AppHelper.getRecommendListResp(resultStr);
        // Applies the response only if it parses, reports success and carries a non-empty app
        // list. An empty or failed response leaves the shown list as it is.
        if (Helper.isNotNull(respBean) && respBean.isSuccess() && Helper.isNotNull(respBean.getRecord())
                && Helper.isNotEmpty(respBean.getRecord().getAppMore())) {
            ArrayList<RecommendBean> list = respBean.getRecord().getAppMore();
            if(Helper.isNull(dataList)){
                dataList = new ArrayList<RecommendBean>();
            }
            if(Helper.isNotEmpty(dataList)){
                // Replaces the items rather than appending, so reopening the drawer does not
                // duplicate entries. The list object stays the same one the adapter holds.
                dataList.clear();
            }
            dataList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
