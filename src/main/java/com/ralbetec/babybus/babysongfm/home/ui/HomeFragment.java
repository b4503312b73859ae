/*
 * Runs the home screen of a song player: a rotating channel knob, a row of category buttons for
 * the current channel, a gallery of songs, play, download and playlist buttons, and a pane that
 * switches between lyrics and an audio visualizer. reload builds the channel list, restores the
 * last channel and category, and each category change loads a song list into PlayListHelper and
 * the gallery. Player, download, delete and progress events arrive through EventBus and are
 * forwarded to Handlers that update buttons and progress bars. The fields playIndex,
 * playButtonStatus, downloadFlag and isClicking are the shared state that the click, selection and
 * event paths read and write.
 */
package com.ralbetec.babybus.babysongfm.home.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.NetworkHelper;
import com.veldalin.android.fw.helper.PreferencesHelper;
import com.veldalin.android.fw.helper.ToastHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.base.AppApplication;
import com.ralbetec.babybus.babysongfm.base.AppFragment;
import com.ralbetec.babybus.babysongfm.bean.SongListBean;
import com.ralbetec.babybus.babysongfm.common.AppConstant;
import com.ralbetec.babybus.babysongfm.common.AppHelper;
import com.ralbetec.babybus.babysongfm.common.AppHelper.ConfirmInterface;
import com.ralbetec.babybus.babysongfm.common.PlayListHelper;
import com.ralbetec.babybus.babysongfm.db.CategoryInfo;
import com.ralbetec.babybus.babysongfm.db.ChannelInfo;
import com.ralbetec.babybus.babysongfm.db.DownloadSong;
import com.ralbetec.babybus.babysongfm.db.LocalDatabaseHelper;
import com.ralbetec.babybus.babysongfm.db.LocalSong;
import com.ralbetec.babybus.babysongfm.db.SongInfo;
import com.ralbetec.babybus.babysongfm.download.DownloadQueue;
import com.ralbetec.babybus.babysongfm.event.FileDeleteEvent;
import com.ralbetec.babybus.babysongfm.event.FileDownloadStatusEvent;
import com.ralbetec.babybus.babysongfm.event.PlayProgressEvent;
import com.ralbetec.babybus.babysongfm.event.PlayStatusEvent;
import com.ralbetec.babybus.babysongfm.event.RefreshUiEvent;
import com.ralbetec.babybus.babysongfm.helper.SoundPoolHelper;
import com.ralbetec.babybus.babysongfm.home.adapter.SongListAdapter;
import com.ralbetec.babybus.babysongfm.lrc.LrcView;
import com.ralbetec.babybus.babysongfm.lrc.LrcView.OnLrcClickListener;
import com.ralbetec.babybus.babysongfm.voicerecord.view.RecordingSampler;
import com.ralbetec.babybus.babysongfm.voicerecord.view.VisualizerView;
import com.ralbetec.babybus.babysongfm.widget.CircleImageView;
import com.ralbetec.babybus.babysongfm.widget.MyGallery;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements OnClickListener so that a single onClick switch serves every tappable view registered
 * in initViews.
 */
public class HomeFragment extends AppFragment implements OnClickListener
{

	/**
	 * Set by the cast in onAttach and used as the Context for database, sound, analytics, adapter
	 * and menu calls.
	 */
	private HomeActivity homeActivity;

	RelativeLayout layout_root;

	LinearLayout layout_btu_left_menu;
	ImageButton btn_left_meun;
	LinearLayout layout_btn_changechannel;
	TextView tv_channelname;
	ImageButton btn_changechannel;

	LinearLayout layout_categoryinfo;

	MyGallery gallery_songlist;
	TextView tv_no_songlist;

	ProgressBar progressBar_song;
	ProgressBar pb_download;

	ImageButton btn_play;
	ImageButton btn_playlist;

	LinearLayout layout_content;
	LrcView lrcView;
	VisualizerView voicerecord;
	ProgressBar progressBar_loading;

	RecordingSampler mRecordingSampler;

	Resources res;

	LayoutInflater inflater;

	/**
	 * Rebuilt by initChannel. In both of its branches the local channel from createMyChannelInfo
	 * is appended last, so a non-empty list always ends with it.
	 */
	ArrayList<ChannelInfo> channelList = new ArrayList<ChannelInfo>();

	ChannelInfo curChannelInfo;

	List<CategoryInfo> categoryList;
	CategoryInfo curCategoryInfo;

	/**
	 * Rows shown in the gallery for the current category. It is replaced each time a non-empty
	 * song list loads and cleared when the list is empty. Its emptiness gates the play, download
	 * and content-toggle clicks.
	 */
	LinkedList<SongListBean> datalist_adapter;

	SongListAdapter adapter;

	/**
	 * Index into channelList. changeChannelHandler also copies it into curThemeIndex unless the
	 * list holds a single channel.
	 */
	private int curChannelIndex = 0;
	/**
	 * Picks entries from the three-entry theme arrays by taking it modulo their length, so channel
	 * index 4 uses entry 1.
	 */
	private int curThemeIndex = 0;

	float textsize_tv_radio_shade_nor;
	float textsize_tv_radio_shade_on;

	/**
	 * Rotation state of the channel knob. addDegrees is one step of 360 divided by the channel
	 * count using integer division, so 7 channels give 51. Each animation turns from fromDegrees
	 * to fromDegrees plus addDegrees.
	 */
	float fromDegrees = 0;
	float toDegrees = 0;
	float addDegrees = 0;

	int lastCategoryIndex = -1;
	/**
	 * -1 means no song has been chosen yet. With that value clickhandler_play starts a random song
	 * and refreshDownloadUI resets the download button.
	 */
	int playIndex = -1;
	int play_songid = -1;
	String play_songname = "";

	/**
	 * PLAY means the button currently shows the play icon, so a tap starts playback. PAUSE means
	 * it shows the pause icon, so a tap pauses.
	 */
	int playButtonStatus = 1;
	private static final int PlayButtonStatus_PLAY = 1;
	private static final int PlayButtonStatus_PAUSE = 2;

	/**
	 * Holds the DownAction codes as the download state of the selected song: refresh means not
	 * downloaded, reInit means queued or downloading, and Progress means complete.
	 * clickhandler_download branches on it and refreshUI picks the button background from it.
	 */
	int downloadFlag = 1;

	private static final int DownAction_refresh = 1;
	private static final int DownAction_reInit = 2;
	private static final int DownAction_Progress = 3;

	private static final int ContentStatus_VisualizerView = 1;
	private static final int ContentStatus_LRC = 2;

	/**
	 * Static, so the lyrics-or-visualizer choice is shared by every instance and kept when the
	 * fragment is rebuilt within the same process.
	 */
	private static int contentStatus = ContentStatus_VisualizerView;

	private static final String SOUNDKEY_CHANGECHANNEL = "SOUNDKEY_CHANGECHANNEL";

	/**
	 * Id of the local channel. refreshCategory tests for it to build categories from constants
	 * instead of querying the database.
	 */
	private static final int MYCHANNEL_ID = -1;
	private static final String MYCHANNEL_NAME = "我的频道";
	/**
	 * Parallel to MYCHANNEL_CATEGORYLIST_THUMB and to AppConstant.MYCHANNEL_CATEGORYLIST_ID, entry
	 * for entry.
	 */
	private static final String[] MYCHANNEL_CATEGORYLIST_NAME = {"我的下载"};
	/**
	 * Only entry 0 is read, and only for the category whose id equals
	 * MYCHANNEL_CATEGORYLIST_ID[0].
	 */
	private static final int[] MYCHANNEL_CATEGORYLIST_THUMB = {R.drawable.thumb_default_download};

	private static final int[] array_thumb_category = {R.drawable.thumb_default_green, R.drawable.thumb_default_blue, R.drawable.thumb_default_red};

	private static final int[] array_btnplay = {R.drawable.btn_play_green, R.drawable.btn_play_blue, R.drawable.btn_play_red};
	private static final int[] array_btnpause = {R.drawable.btn_pause_green, R.drawable.btn_pause_blue, R.drawable.btn_pause_red};
	private static final int[] array_btnplaylist = {R.drawable.btn_playlist_green_nor, R.drawable.btn_playlist_blue_nor, R.drawable.btn_playlist_red_nor};

	private static final int[] array_progressbarbg_nor = {R.drawable.progressbar_drawable_bg_green_home, R.drawable.progressbar_drawable_bg_blue_home, R.drawable.progressbar_drawable_bg_red_home};
	private static final int[] array_progressbarbg_on = {R.drawable.progressbar_drawable_on_home_green, R.drawable.progressbar_drawable_on_home_blue, R.drawable.progressbar_drawable_on_home_red};
	private static final int[] array_progressbar_draw = {R.drawable.pb_drawable_green_home, R.drawable.pb_drawable_blue_home, R.drawable.pb_drawable_red_home};

	DisplayImageOptions options;

	PlayListHelper playListHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Paired with unregister in onDestroyView so that the onEvent methods stop firing once the
		// views they touch are gone.
		EventBus.getDefault().register(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Throws ClassCastException if the fragment is attached to any activity other than
		// HomeActivity.
		homeActivity = (HomeActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_home);

		playListHelper = PlayListHelper.getInstance();

		res = getResources();
		inflater = LayoutInflater.from(homeActivity);
		// Category labels switch between these two sizes in refreshCategory and
		// changeCategoryinfoSelect to mark which one is selected.
		textsize_tv_radio_shade_nor = res.getDimension(R.dimen.textsize_tv_radio_shade_nor);
		textsize_tv_radio_shade_on = res.getDimension(R.dimen.textsize_tv_radio_shade_on);

		initializationData();
	}

	@Override
	protected void initViews()
	{
		layout_root = (RelativeLayout) findView(R.id.layout_root);

		layout_btu_left_menu = (LinearLayout) findView(R.id.layout_btu_left_menu);
		btn_left_meun = (ImageButton) findView(R.id.btn_left_meun);

		layout_btn_changechannel = (LinearLayout) findView(R.id.layout_btn_changechannel);
		tv_channelname = (TextView) findView(R.id.tv_channelname);
		btn_changechannel = (ImageButton) findView(R.id.btn_changechannel);

		layout_btu_left_menu.setClickable(true);

		layout_btu_left_menu.setOnClickListener(this);
		btn_left_meun.setOnClickListener(this);
		layout_btn_changechannel.setOnClickListener(this);
		tv_channelname.setOnClickListener(this);
		btn_changechannel.setOnClickListener(this);

		layout_categoryinfo = (LinearLayout) findView(R.id.layout_categoryinfo);

		gallery_songlist = (MyGallery) findView(R.id.gallery_songlist);
		tv_no_songlist = (TextView) findView(R.id.tv_no_songlist);

		progressBar_song = (ProgressBar) findView(R.id.progressBar_song);
		pb_download = (ProgressBar) findView(R.id.pb_download);

		btn_play = (ImageButton) findView(R.id.btn_play);
		btn_playlist = (ImageButton) findView(R.id.btn_playlist);

		pb_download.setOnClickListener(this);
		btn_play.setOnClickListener(this);
		btn_playlist.setOnClickListener(this);

		layout_content = (LinearLayout) findView(R.id.layout_content);
		lrcView = (LrcView) findView(R.id.lrcview_home);
		voicerecord = (VisualizerView) findView(R.id.voicerecord);
		progressBar_loading = (ProgressBar) findView(R.id.progressBar_loading);

		layout_content.setOnClickListener(this);
		lrcView.setOnClickListener(this);
		voicerecord.setOnClickListener(this);

		// The lyric view takes its own taps, so it gets a dedicated listener that triggers the
		// same lyrics/visualizer toggle as the container.
		lrcView.setOnLrcClickListener(new OnLrcClickListener()
		{

			@Override
			public void onClick()
			{
				clickhandler_changecontent();
			}
		});
	}

	@Override
	protected void reload()
	{
		super.reload();
		// Must come before initChannel, which queries the channel DAO through
		// LocalDatabaseHelper.getHelper().
		LocalDatabaseHelper.init(homeActivity);

		this.playButtonStatus = PlayButtonStatus_PLAY;
		SoundPoolHelper.loadSound(homeActivity, R.raw.rotaionsound, SOUNDKEY_CHANGECHANNEL);

		// Assigned before initChannel because the category path can reach refreshUI_nosonglist,
		// which calls mRecordingSampler.
		mRecordingSampler = AppApplication.getAppInstance().getRecordingSampler();
		mRecordingSampler.link(voicerecord);

		initChannel();

		// The flag stays true until the help overlay is tapped, so the overlay appears on every
		// reload before that.
		boolean isFirstOpen = PreferencesHelper.getInstance().getBoolean("FIRST_START_HOMEFRAGMENT", true);
		if (isFirstOpen)
		{
			showClickShowLrcHelp();
		}
	}

	/**
	 * Shows a full-screen, left-gravity help overlay. Back does not close it, but an outside touch
	 * does. Only a tap on the content clears the first-start preference, so an overlay closed by
	 * an outside touch appears again on the next reload.
	 */
	private void showClickShowLrcHelp()
	{
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.view_clickshowlrc_help, null);
		final Dialog dialog = showCustomDialog(getActivity(), R.style.CustomDialog, contentView, Gravity.LEFT, true, false);
		contentView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (Helper.isNotNull(dialog))
				{
					dialog.dismiss();
					PreferencesHelper.getInstance().putBoolean("FIRST_START_HOMEFRAGMENT", false);
				}
			}
		});
	}

	/**
	 * Builds and shows a Dialog with the given theme and content. It sizes the window attributes
	 * to the default display's pixel width and height and returns the shown dialog.
	 */
	public static Dialog showCustomDialog(Context context, int dialogTheme, View contentView, int gravityPosition, boolean isCanceledOnTouchOutside, boolean isCancelable)
	{
		Dialog dialog = new Dialog(context, dialogTheme);

		if (contentView != null)
		{
			dialog.setContentView(contentView);
		}

		dialog.getWindow().setGravity(gravityPosition);
		dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		dialog.setCancelable(isCancelable);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		dialog.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = displayMetrics.widthPixels;
		params.height = displayMetrics.heightPixels;

		dialog.show();

		return dialog;
	}

	/**
	 * Posts to myHandle so that the channel rebuild runs on the thread that owns the fragment's
	 * Handler and views.
	 */
	public void doNetWorkChange()
	{
		myHandle.post(new Runnable()
		{

			@Override
			public void run()
			{
				initChannel();
			}
		});
	}

	/**
	 * Rebuilds channelList from scratch, picks the current channel, sets the knob rotation and
	 * loads its categories. With no cellular or Wi-Fi connection only the local channel is
	 * offered.
	 */
	private void initChannel()
	{
		if (Helper.isNotEmpty(channelList))
		{
			channelList.clear();
		}

		int initCategoryId = -1;
		// Offline case: only the local channel exists, so the index is 0, a step is the full 360
		// degrees and no previous category is restored (initCategoryId stays -1).
		if (!NetworkHelper.isCellOk(homeActivity) && !NetworkHelper.isWifiOk(homeActivity))
		{
			channelList.add(createMyChannelInfo());

			curChannelIndex = 0;

			toDegrees = 0;
			addDegrees = Helper.isNotEmpty(channelList) ? (360 / channelList.size()) : 360;
			fromDegrees = 0;
		}
		else
		{
			List<ChannelInfo> channelPoList = LocalDatabaseHelper.getHelper().getChannelDAO().queryForAll();
			if (Helper.isNotEmpty(channelPoList))
			{
				channelList.addAll(channelPoList);
			}
			channelList.add(createMyChannelInfo());

			curChannelIndex = 0;
			// getLastChannelIndex returns 0 when the saved id is not present, so a stale saved
			// channel falls back to the first channel.
			int lastChannelIndex = getLastChannelIndex(AppHelper.getLastChannelId());
			if (Helper.isNotEmpty(channelList) && (lastChannelIndex < channelList.size()))
			{
				curChannelIndex = lastChannelIndex;

				initCategoryId = AppHelper.getLastCategoryId();
			}

			toDegrees = 0;
			addDegrees = Helper.isNotEmpty(channelList) ? (360 / channelList.size()) : 360;
			// Starts one step behind the target so that the animation ends on index times step.
			// Example: 4 channels give a 90 degree step; restored index 2 gives fromDegrees 90,
			// and the turn ends at 180.
			fromDegrees = (curChannelIndex - 1) * addDegrees;
		}

		// The animation runs without a callback and the channel switches at once, unlike the click
		// path, which waits for the animation to end.
		channelAnimation(null);
		changeChannelHandler(initCategoryId);
	}

	/**
	 * Linear search of channelList for the id. Returns 0 when nothing matches or the list is
	 * empty.
	 */
	private int getLastChannelIndex(int lastChannelId)
	{
		int index = 0;
		if (Helper.isNotEmpty(channelList))
		{
			for (int i = 0; i < channelList.size(); i++)
			{
				int channelId = channelList.get(i).getId();
				if (lastChannelId == channelId)
				{
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Same search over categoryList. A miss returns 0, so the first category becomes the default.
	 */
	private int getCategoryIndex(int lastCategoryId)
	{
		int index = 0;
		if (Helper.isNotEmpty(categoryList))
		{
			for (int i = 0; i < categoryList.size(); i++)
			{
				int categoryId = categoryList.get(i).getId();
				if (lastCategoryId == categoryId)
				{
					index = i;
					break;
				}
			}
		}
		return index;
	}

	/**
	 * Turns the knob one step over 360 ms and keeps the end angle (fillAfter). It calls the
	 * callback, if one is given, when the turn ends.
	 */
	private void channelAnimation(final AnimationCallback callBack)
	{
		toDegrees = fromDegrees + addDegrees;
		RotateAnimation animRotateTest = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animRotateTest.setDuration(360);
		animRotateTest.setFillAfter(true);
		btn_changechannel.startAnimation(animRotateTest);
		animRotateTest.setAnimationListener(new AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				fromDegrees = toDegrees;
				// Wraps only above 360. Example with 4 channels: 270 to 360 stays 360, and the
				// next turn from 360 to 450 is folded to 90.
				fromDegrees = fromDegrees > 360 ? (fromDegrees % 360) : fromDegrees;

				// Checked after every turn, so each channel change while offline shows the toast.
				if (!NetworkHelper.isCellOk(homeActivity) && !NetworkHelper.isWifiOk(homeActivity))
				{
					ToastHelper.showLongToast("没有网络，切换到 我的频道");
				}

				if (Helper.isNotNull(callBack))
				{
					callBack.doComplete();
				}
			}
		});
	}

	private ChannelInfo createMyChannelInfo()
	{
		ChannelInfo myChannel = new ChannelInfo();
		myChannel.setId(MYCHANNEL_ID);
		myChannel.setSonglist_category_name(MYCHANNEL_NAME);
		return myChannel;
	}

	/**
	 * Applies curChannelIndex. It saves the channel id, picks the theme, updates the title and
	 * analytics, then calls refreshUI, refreshCategory and finally selects the category whose id
	 * is initCategoryId. refreshUI must run before refreshCategory because it builds the image
	 * options that the category thumbnails use.
	 */
	private void changeChannelHandler(int initCategoryId)
	{
		if (Helper.isNotEmpty(channelList))
		{
			curChannelInfo = channelList.get(curChannelIndex);
			AppHelper.setLastChannelId(curChannelInfo.getId());

			// A single-entry list means only the local channel is present, so the fixed theme 2 is
			// used instead of the channel index.
			if (1 == channelList.size())
			{
				curThemeIndex = 2; // 第三个主题
			}
			else
			{
				curThemeIndex = curChannelIndex;
			}
			AppHelper.setCurrentThemeIndex(curThemeIndex);

			tv_channelname.setText(curChannelInfo.getSonglist_category_name());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", curChannelInfo.getSonglist_category_name());
			MobclickAgent.onEvent(homeActivity, "channel_change_count", params);

			refreshUI();

			refreshCategory();

			int initCategoryIndex = getCategoryIndex(initCategoryId);
			changeCategoryHandler(initCategoryIndex);
		}
	}

	/**
	 * Recolours the background, download bar and buttons for curThemeIndex, rebuilds the thumbnail
	 * image options with the theme's placeholder, and posts RefreshUiEvent so that other
	 * subscribers can restyle.
	 */
	private void refreshUI()
	{
		layout_root.setBackgroundColor(res.getColor(AppConstant.array_bgcolor[curThemeIndex % AppConstant.array_bgcolor.length]));

		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageOnLoading(array_thumb_category[curThemeIndex % array_thumb_category.length])
				.showImageForEmptyUri(array_thumb_category[curThemeIndex % array_thumb_category.length])
				.showImageOnFail(array_thumb_category[curThemeIndex % array_thumb_category.length])
				.displayer(new SimpleBitmapDisplayer()).build();

		// The background reflects downloadFlag: the normal background when not downloaded, and the
		// "on" background when queued or complete.
		if (DownAction_refresh == downloadFlag)
		{
			pb_download.setBackgroundResource(array_progressbarbg_nor[curThemeIndex % array_progressbarbg_nor.length]);
			pb_download.setProgressDrawable(res.getDrawable(array_progressbar_draw[curThemeIndex % array_progressbar_draw.length]));
		}
		else
		{
			pb_download.setBackgroundResource(array_progressbarbg_on[curThemeIndex % array_progressbarbg_on.length]);
			pb_download.setProgressDrawable(res.getDrawable(array_progressbar_draw[curThemeIndex % array_progressbar_draw.length]));
		}

		if (PlayButtonStatus_PLAY == playButtonStatus)
		{
			btn_play.setImageResource(array_btnplay[curThemeIndex % array_btnplay.length]);
		}
		else
		{
			btn_play.setImageResource(array_btnpause[curThemeIndex % array_btnpause.length]);
		}
		btn_playlist.setImageResource(array_btnplaylist[curThemeIndex % array_btnplaylist.length]);

		EventBus.getDefault().post(new RefreshUiEvent());
	}

	/**
	 * Loads the categories of curChannelInfo and rebuilds the category button row. Each button's
	 * click selects its category by position.
	 */
	private void refreshCategory()
	{
		if (MYCHANNEL_ID == curChannelInfo.getId())
		{
			categoryList = new ArrayList<CategoryInfo>();

			for (int i = 0; i < AppConstant.MYCHANNEL_CATEGORYLIST_ID.length; i++)
			{
				CategoryInfo categoryInfo = new CategoryInfo();
				categoryInfo.setSong_list_name(MYCHANNEL_CATEGORYLIST_NAME[i]);
				categoryInfo.setChannel_id(MYCHANNEL_ID);
				categoryInfo.setId(AppConstant.MYCHANNEL_CATEGORYLIST_ID[i]);
				categoryList.add(categoryInfo);
			}
		}
		else
		{
			// Categories of this channel, sorted by the order column in ascending order. If the
			// query throws, the exception is printed and categoryList keeps its previous value.
			QueryBuilder<CategoryInfo, Integer> queryBuilder = LocalDatabaseHelper.getHelper().getCategoryDAO().queryBuilder();
			try
			{
				queryBuilder.where().eq("channel_id", curChannelInfo.getId());
				queryBuilder.orderBy("order", true);

				categoryList = LocalDatabaseHelper.getHelper().getCategoryDAO().query(queryBuilder.prepare());
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}

		// Clears old buttons first so that child positions line up with categoryList indexes for
		// changeCategoryinfoSelect.
		layout_categoryinfo.removeAllViews();

		View view;
		LinearLayout.LayoutParams param;
		TextView text;
		CircleImageView image;

		if (Helper.isNotEmpty(categoryList))
		{
			CategoryInfo categoryInfo;

			for (int i = 0; i < categoryList.size(); i++)
			{
				final int pos = i;

				categoryInfo = categoryList.get(i);

				view = inflater.inflate(R.layout.view_btn_radio, null);
				// A weight of 1 on every button makes them share the row's width equally.
				param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
				view.setLayoutParams(param);

				image = (CircleImageView) view.findViewById(R.id.img_radio_image);
				// The local download category uses a bundled drawable; other categories load their
				// image URL through ImageLoader with the themed options.
				if (AppConstant.MYCHANNEL_CATEGORYLIST_ID[0] == categoryInfo.getId())
				{
					image.setImageResource(MYCHANNEL_CATEGORYLIST_THUMB[0]);
				}
				else
				{
					ImageLoader.getInstance().displayImage(categoryInfo.getSong_list_fm_image(), image, options);
				}

				text = (TextView) view.findViewById(R.id.tv_radio_shade);
				text.setText(categoryInfo.getSong_list_name());
				text.setTextSize(textsize_tv_radio_shade_nor);

				view.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// Re-checks pos against the current list because categoryList may have
						// been replaced since this button was built. Tapping the already selected
						// category does nothing.
						if (Helper.isNotEmpty(categoryList) && (pos < categoryList.size()))
						{
							CategoryInfo categoryInfo = categoryList.get(pos);
							if (Helper.isNull(curCategoryInfo) || (categoryInfo.getId() != curCategoryInfo.getId()))
							{
								changeCategoryHandler(pos);
							}
						}
					}
				});

				layout_categoryinfo.addView(view);
			}
		}
	}

	/**
	 * Enlarges and selects the label at index and resets all the others to the normal size.
	 */
	private void changeCategoryinfoSelect(int index)
	{
		if (index <= layout_categoryinfo.getChildCount())
		{
			View itemView;
			TextView text;

			for (int i = 0; i < layout_categoryinfo.getChildCount(); i++)
			{
				itemView = layout_categoryinfo.getChildAt(i);

				if (index == i)
				{
					text = (TextView) itemView.findViewById(R.id.tv_radio_shade);
					text.setTextSize(textsize_tv_radio_shade_on);
					itemView.setSelected(true);
				}
				else
				{
					text = (TextView) itemView.findViewById(R.id.tv_radio_shade);
					text.setTextSize(textsize_tv_radio_shade_nor);
					itemView.setSelected(false);
				}
			}
		}
	}

	/**
	 * Selects category index, saves its id and loads its songs: completed downloads for the local
	 * download category, cached local songs otherwise. It then hands them to
	 * requestPlayListSuccess. An index that is out of range or an empty list clears the saved
	 * category and the play list, hides the category row and shows the empty state.
	 */
	private void changeCategoryHandler(int index)
	{
		if (Helper.isNotEmpty(categoryList) && (index < categoryList.size()))
		{
			lastCategoryIndex = index;
			curCategoryInfo = categoryList.get(index);

			AppHelper.setLastCategoryId(curCategoryInfo.getId());

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", curCategoryInfo.getSong_list_name());
			MobclickAgent.onEvent(homeActivity, "channel_change_count", params);

			layout_categoryinfo.setVisibility(View.VISIBLE);
			changeCategoryinfoSelect(lastCategoryIndex);

			ArrayList<SongInfo> songList = null;
			if (AppConstant.MYCHANNEL_CATEGORYLIST_ID[0] == curCategoryInfo.getId())
			{
				// 查询本地下载完成的歌库，作为播放列表
				List<DownloadSong> downlist = AppHelper.getDownloadCompleteList();

				// 从下载数据获取播放列表
				songList = AppHelper.getSongListFromDownload(downlist);
			}
			else
			{
				// 查询本地缓存的歌库，作为播放列表
				List<LocalSong> locallist = null;
				QueryBuilder<LocalSong, String> queryBuilder = LocalDatabaseHelper.getHelper().getLocalSongDAO().queryBuilder();
				try
				{
					// The pattern is the category id followed by an underscore and a percent sign.
					// For id 12 it matches cate_id values that start with 12 and have at least one
					// more character.
					queryBuilder.where().like("cate_id", new StringBuilder().append(curCategoryInfo.getId()).append("_%").toString());
					locallist = LocalDatabaseHelper.getHelper().getLocalSongDAO().query(queryBuilder.prepare());
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}

				// 从本地缓存获取播放列表
				songList = AppHelper.getSongListFromLocal(locallist);
			}

			requestPlayListSuccess(songList);
		}
		else
		{
			AppHelper.setLastCategoryId(-1);

			playListHelper.init(-1, "", null);

			layout_categoryinfo.setVisibility(View.GONE);

			refreshUI_nosonglist();
		}
	}

	/**
	 * Registers the song list with PlayListHelper under the current category. For a non-empty list
	 * it builds one gallery row per song, starts at a random index and wires selection to
	 * selectSongHandler. For an empty list it shows the empty state.
	 */
	private void requestPlayListSuccess(ArrayList<SongInfo> songList)
	{
		playListHelper.init(curCategoryInfo.getId(), curCategoryInfo.getSong_list_name(), songList);

		if (Helper.isNotEmpty(songList))
		{
			gallery_songlist.setVisibility(View.VISIBLE);
			tv_no_songlist.setVisibility(View.GONE);

			// -1 is passed as the previous index, so the random pick is not tied to any earlier
			// song.
			int init_index = playListHelper.getRandomNextIndex(-1);

			datalist_adapter = new LinkedList<SongListBean>();
			SongListBean bean;

			for (int i = 0; i < songList.size(); i++)
			{
				SongInfo song = songList.get(i);
				bean = new SongListBean();
				// The row index equals the position in songList, which is the same index that
				// PlayListHelper.getSongInfo takes.
				bean.setIndex(i);
				bean.setSong_id(song.getId());
				bean.setSong_name(song.getSong_name());
				datalist_adapter.add(bean);
			}

			adapter = new SongListAdapter(homeActivity, datalist_adapter);

			gallery_songlist.setAdapter(adapter);

			gallery_songlist.setVisibility(View.VISIBLE);
			gallery_songlist.setSelection(init_index);

			gallery_songlist.setOnItemSelectedListener(new OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				{
					// Highlights the selected row before the song is switched.
					adapter.setSelect(position);
					adapter.notifyDataSetChanged();

					selectSongHandler(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent)
				{

				}
			});
		}
		else
		{
			if (Helper.isNotEmpty(datalist_adapter))
			{
				datalist_adapter.clear();
			}

			refreshUI_nosonglist();
		}
	}

	/**
	 * Makes position index the current song. It stops current playback, then either starts the new
	 * song or only refreshes the UI, loads the song's lyrics and recomputes the download button
	 * state.
	 */
	private void selectSongHandler(int index)
	{
		playListHelper.stopPlay_no_notification();

		playIndex = index;
		SongInfo songInfo = playListHelper.getSongInfo(playIndex);
		if (Helper.isNotNull(songInfo))
		{
			play_songid = songInfo.getId();
			play_songname = songInfo.getSong_name();

			// Plays automatically only while the user's last play-button action was play.
			// Otherwise the selection just updates the screen.
			if (AppConstant.PLAYACTION_USER_PLAY == AppHelper.getUserPlayAction())
			{
				// 自动播放
				playListHelper.playSong(homeActivity, index);
				MobclickAgent.onEvent(homeActivity, "music_change_count");
			}
			else
			{
				// 单纯刷新界面，不播放
				refreshUI_changeSong(playIndex, songInfo);
			}

			// 加载最新的歌词
			lrcView.setLrcUrl(songInfo.getSong_lyrics_url());

			// 刷新下载按钮状态
			refreshDownloadUI(DownAction_refresh, 0);
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.layout_btu_left_menu:
			case R.id.btn_left_meun:
				homeActivity.openLeftMenu();
				break;
			case R.id.layout_btn_changechannel:
			case R.id.tv_channelname:
			case R.id.btn_changechannel:
				clickhandler_changechannel();
				break;
			case R.id.pb_download:
				clickhandler_download();
				break;
			case R.id.btn_play:
				clickhandler_play();
				break;
			case R.id.btn_playlist:
				clickhandler_playlist();
				break;
			case R.id.layout_content:
			case R.id.lrcview_home:
			case R.id.voicerecord:
				clickhandler_changecontent();
				break;
		}
	}

	private void clickhandler_changecontent()
	{
		// Ignored while the loading spinner is shown or when there are no songs, so the pane
		// cannot be revealed mid-load or over the empty state.
		if (!progressBar_loading.isShown() && Helper.isNotEmpty(datalist_adapter))
		{
			if (contentStatus == ContentStatus_VisualizerView)
			{
				contentStatus = ContentStatus_LRC;
				lrcView.setVisibility(View.VISIBLE);
				voicerecord.setVisibility(View.GONE);
			}
			else
			{
				contentStatus = ContentStatus_VisualizerView;
				lrcView.setVisibility(View.GONE);
				voicerecord.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * One guard shared by the channel, download, play and playlist buttons. It is set at the tap
	 * and cleared at the end of the animation, so only one of these actions runs at a time.
	 */
	boolean isClicking = false;

	private void clickhandler_changechannel()
	{
		if (!isClicking)
		{
			isClicking = true;

			SoundPoolHelper.playSound(homeActivity, SOUNDKEY_CHANGECHANNEL);

			channelAnimation(new AnimationCallback()
			{

				@Override
				public void doComplete()
				{
					curChannelIndex++;
					// Advances with wrap-around. Example: 4 channels, index 3 becomes 4, which
					// wraps to 0.
					curChannelIndex = (curChannelIndex >= channelList.size()) ? curChannelIndex % channelList.size() : curChannelIndex;
					// Passes 0 as the category id, which selects the category with id 0 if there
					// is one, otherwise the first category.
					changeChannelHandler(0);

					isClicking = false;
				}
			});
		}
	}

	/**
	 * After a scale animation, acts on downloadFlag: it shows a toast if the song is complete or
	 * already queued, or asks for confirmation before queueing the selected song.
	 */
	private void clickhandler_download()
	{
		if (!isClicking)
		{
			isClicking = true;

			Animation animScaleTest = AnimationUtils.loadAnimation(homeActivity, R.anim.anim_scale_test);
			pb_download.startAnimation(animScaleTest);
			animScaleTest.setAnimationListener(new AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					if (Helper.isNotEmpty(datalist_adapter))
					{
						if (DownAction_Progress == downloadFlag)
						{
							// 已经下载完成
							ToastHelper.showToast("已经下载完成！");
						}
						else if (DownAction_reInit == downloadFlag)
						{
							// 已经加入下载列表
							ToastHelper.showToast("已经加入下载，请等待下载完成！");
						}
						else if (DownAction_refresh == downloadFlag)
						{
							// 显示用户提醒对话框
							AppHelper.showNetTipDialog_download(getActivity(), new ConfirmInterface()
							{

								@Override
								public void onSure()
								{
									// 加入下载列表中
									SongInfo song = playListHelper.getSongInfo(playIndex);
									if (Helper.isNotNull(song))
									{
										// add reports whether the song was newly queued. The
										// button state and the analytics events are updated only
										// in that case.
										boolean isNew = DownloadQueue.getInstance().add(song);
										if (isNew)
										{
											refreshDownloadUI(DownAction_Progress, 0);

											HashMap<String, String> params = new HashMap<String, String>();
											params.put("name", song.getSong_name());
											MobclickAgent.onEvent(AppApplication.getAppInstance(), "music_downloaded_count", params);

											HashMap<String, String> params1 = new HashMap<String, String>();
											params1.put("name", playListHelper.getCategory_name());
											MobclickAgent.onEvent(AppApplication.getAppInstance(), "channel_downloaded_count", params1);
										}
									}
								}
							});
						}
					}

					isClicking = false;
				}
			});
		}
	}

	private void clickhandler_playlist()
	{
		if (!isClicking)
		{
			isClicking = true;

			Animation animScaleTest = AnimationUtils.loadAnimation(homeActivity, R.anim.anim_scale_test);
			btn_playlist.startAnimation(animScaleTest);
			animScaleTest.setAnimationListener(new AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					homeActivity.openRightMenu();

					isClicking = false;
				}
			});
		}
	}

	/**
	 * After a scale animation, toggles playback according to playButtonStatus. It records the
	 * user's choice through setUserPlayAction so that later gallery selections know whether to
	 * auto-play.
	 */
	private void clickhandler_play()
	{
		if (!isClicking)
		{
			isClicking = true;

			Animation animScaleTest = AnimationUtils.loadAnimation(homeActivity, R.anim.anim_scale_test);
			btn_play.startAnimation(animScaleTest);
			animScaleTest.setAnimationListener(new AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{

				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					if (Helper.isNotEmpty(datalist_adapter))
					{
						// With a song selected, that song is played or paused. With none (-1), a
						// random song is started or playback is stopped.
						if (playIndex >= 0)
						{
							if (PlayButtonStatus_PLAY == playButtonStatus)
							{
								AppHelper.setUserPlayAction(AppConstant.PLAYACTION_USER_PLAY);
								playListHelper.playSong(homeActivity, playIndex);
							}
							else
							{
								AppHelper.setUserPlayAction(AppConstant.PLAYACTION_USER_STOP);
								playListHelper.pauseSong(homeActivity, playIndex);
							}
						}
						else
						{
							if (PlayButtonStatus_PLAY == playButtonStatus)
							{
								AppHelper.setUserPlayAction(AppConstant.PLAYACTION_USER_PLAY);
								playListHelper.playSong(homeActivity, playListHelper.getRandomNextIndex(playIndex));
							}
							else
							{
								AppHelper.setUserPlayAction(AppConstant.PLAYACTION_USER_STOP);
								playListHelper.stopPlay();
							}
						}
					}
					isClicking = false;
				}
			});
		}
	}

	/**
	 * Receives the messages posted by the onEvent methods: 10001 for file deletion, 10002 for
	 * download status and 10003 for playback progress. It applies them to the views on the
	 * Handler's own thread.
	 */
	Handler myHandle = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			if (10001 == msg.what)
			{
				FileDeleteEvent event = (FileDeleteEvent) msg.obj;
				// In the local download category, a deleted file removes its gallery row.
				// Elsewhere a deletion only resets the download button if it hit the playing
				// index.
				if (AppConstant.MYCHANNEL_CATEGORYLIST_ID[0] == curCategoryInfo.getId())
				{
					if (Helper.isNotEmpty(datalist_adapter))
					{
						int index = event.index;
						// The row is removed only when both the index and the song id match, so a
						// stale index cannot drop the wrong row. The remaining beans keep their
						// stored index values.
						if (index >= 0 && index < datalist_adapter.size())
						{
							SongListBean song = datalist_adapter.get(index);
							if (event.songid == song.getSong_id())
							{
								datalist_adapter.remove(index);
								adapter.notifyDataSetChanged();

								if (Helper.isEmpty(datalist_adapter))
								{
									refreshUI_nosonglist();
								}
							}
						}
					}
				}
				else
				{
					if (Helper.isNotEmpty(datalist_adapter))
					{
						int index = event.index;
						if (index == playIndex)
						{
							// 当前页面正在播放的歌曲被删除了
							refreshDownloadUI(DownAction_reInit, 0);
						}
					}
				}
			}
			else if (10002 == msg.what)
			{
				FileDownloadStatusEvent event = (FileDownloadStatusEvent) msg.obj;

				SongInfo songInfo = playListHelper.getSongInfo(playIndex);
				// Only progress for the selected song's URL moves the button.
				if (Helper.isNotNull(songInfo) && event.url.equals(songInfo.getSong_url()))
				{
					refreshDownloadUI(DownAction_Progress, event.progress);
				}

				// An empty URL signals that the download queue is empty, so the button is reset.
				if (Helper.isEmpty(event.url))
				{
					// 下载队列为空
					refreshDownloadUI(DownAction_reInit, 0);
				}
			}
			else if (10003 == msg.what)
			{
				PlayProgressEvent event = (PlayProgressEvent) msg.obj;

				// Both index and id must match, so progress from a song other than the selected
				// one is ignored.
				if (playIndex == event.playIndex && play_songid == event.songId)
				{
					// 当前的歌曲正在播放

					lrcView.seekTo((int) event.current, true, false);

					// Worked example: 30000 ms played of 120000 ms gives 30 / 120, which is 0.25,
					// so the progress is 25.
					float seconds_now = event.current / 1000;
					float seconds_total = event.total / 1000;
					int progress = (int) ((seconds_now / seconds_total) * 100);
					progressBar_song.setProgress(progress);
				}
			}
		}
	};

	/**
	 * Dispatches player status messages. It reads arg1 as the play index, arg2 as the song id and
	 * obj as the song name, matching the argument order passed to AppHelper.sendPlayStatusEvent.
	 */
	Handler playStatusHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case PlayStatusEvent.PLAYSTATUS_STOP:
				case PlayStatusEvent.PLAYSTATUS_STOP_ERROR:
					refreshUI_stop();
					break;

				case PlayStatusEvent.PLAYSTATUS_PLAYING:
					showSongInfo_play(msg.arg1, msg.arg2, (String) msg.obj);
					break;

				case PlayStatusEvent.PLAYSTATUS_LOADING:
					refreshUI_Loading(msg.arg1, msg.arg2, (String) msg.obj);
					break;

				case PlayStatusEvent.PLAYSTATUS_PAUSE:
					refreshUI_pause();
					break;

				case PlayStatusEvent.PLAYSTATUS_STOP_NETWORK:
					ToastHelper.showLongToast(R.string.errormsg_requesttimeout);
					refreshUI_stop();
					break;
			}
		}
	};

	/**
	 * EventBus calls these methods on the posting thread, so each one only wraps the event in a
	 * message for myHandle, which does the view work.
	 */
	public void onEvent(FileDeleteEvent event)
	{
		Message msg = myHandle.obtainMessage();
		msg.what = 10001;
		msg.obj = event;
		myHandle.sendMessage(msg);
	}

	public void onEvent(FileDownloadStatusEvent event)
	{
		Message msg = myHandle.obtainMessage();
		msg.what = 10002;
		msg.obj = event;
		myHandle.sendMessage(msg);
	}

	public void onEvent(PlayProgressEvent event)
	{
		Message msg = myHandle.obtainMessage();
		msg.what = 10003;
		msg.obj = event;
		myHandle.sendMessage(msg);
	}

	public void onEvent(PlayStatusEvent event)
	{
		// Player status goes to playStatusHandler through AppHelper rather than through myHandle.
		AppHelper.sendPlayStatusEvent(playStatusHandler, event.playStatus, event.playIndex, event.songId, event.songName);
	}

	/**
	 * Empty-list state: stops the visualizer sampler, hides the spinner, lyrics, visualizer and
	 * gallery, shows the no-data text and resets the download button.
	 */
	private void refreshUI_nosonglist()
	{
		if (mRecordingSampler.isRecording())
		{
			mRecordingSampler.stopRecording();
		}

		progressBar_loading.setVisibility(View.GONE);

		lrcView.setVisibility(View.GONE);
		voicerecord.setVisibility(View.GONE);

		gallery_songlist.setVisibility(View.GONE);
		tv_no_songlist.setText(getString(R.string.no_data_songlist));
		tv_no_songlist.setVisibility(View.VISIBLE);

		refreshDownloadUI(DownAction_reInit, 0);
	}

	/**
	 * Sets downloadFlag and the download bar look. reInit resets to not downloaded. refresh reads
	 * the stored status of the selected song. Progress applies a live percentage. It takes the
	 * theme index from AppHelper rather than from the field; changeChannelHandler keeps the two
	 * equal.
	 */
	private void refreshDownloadUI(int action, int progress)
	{
		int curThemeIndex = AppHelper.getCurrentThemeIndex();
		if (DownAction_reInit == action)
		{
			downloadFlag = DownAction_refresh;
			pb_download.setBackgroundResource(array_progressbarbg_nor[curThemeIndex % array_progressbarbg_nor.length]);
			pb_download.setProgressDrawable(res.getDrawable(array_progressbar_draw[curThemeIndex % array_progressbar_draw.length]));
			pb_download.setProgress(0);
		}
		else if (DownAction_refresh == action)
		{
			if (playIndex >= 0)
			{
				SongInfo songInfo = playListHelper.getSongInfo(playIndex);
				int[] downLoadInfo = AppHelper.getSongDownLoadStatus(songInfo);

				if (Helper.isNotNull(downLoadInfo) && downLoadInfo.length == 2)
				{
					int downloadStatus = downLoadInfo[0];
					// Maps a 0 to 100 percentage onto the bar range from 24 to 76: 0 gives 24, 50
					// gives 50 and 100 gives 76.
					int showProgress = (int) (24 + 0.52 * downLoadInfo[1]);

					// Status 3 sets the flag to Progress (complete) and status 2 sets it to reInit
					// (in progress). Any other value is treated as not downloaded.
					if (3 == downloadStatus)
					{
						// 下载完成
						downloadFlag = DownAction_Progress;
						pb_download.setBackgroundResource(array_progressbarbg_on[curThemeIndex % array_progressbarbg_on.length]);
						pb_download.setProgressDrawable(res.getDrawable(array_progressbar_draw[curThemeIndex % array_progressbar_draw.length]));
					}
					else if (2 == downloadStatus)
					{
						// 正在下载
						downloadFlag = DownAction_reInit;
						pb_download.setBackgroundResource(array_progressbarbg_on[curThemeIndex % array_progressbarbg_on.length]);
						pb_download.setProgressDrawable(res.getDrawable(array_progressbar_draw[curThemeIndex % array_progressbar_draw.length]));
					}
					else
					{
						downloadFlag = DownAction_refresh;
						pb_download.setBackgroundResource(array_progressbarbg_nor[curThemeIndex % array_progressbarbg_nor.length]);
						pb_download.setProgressDrawable(res.getDrawable(array_progressbar_draw[curThemeIndex % array_progressbar_draw.length]));
					}
					pb_download.setProgress(showProgress);
				}
			}
			else
			{
				// With no selected song, falls back to the reset branch; the -1 progress is not
				// read there.
				refreshDownloadUI(DownAction_reInit, -1);
			}
		}
		else if (DownAction_Progress == action)
		{
			// 100 or more marks the download as complete, which blocks re-queueing; anything less
			// counts as in progress.
			if (progress >= 100)
			{
				// 下载完成
				downloadFlag = DownAction_Progress;
			}
			else
			{
				// 正在下载
				downloadFlag = DownAction_reInit;
			}

			pb_download.setBackgroundResource(array_progressbarbg_on[curThemeIndex % array_progressbarbg_on.length]);
			pb_download.setProgressDrawable(res.getDrawable(array_progressbar_draw[curThemeIndex % array_progressbar_draw.length]));

			int showProgress = (int) (24 + 0.52 * progress);
			pb_download.setProgress(showProgress);
		}
	}

	/**
	 * Shows a newly selected song without playing it. It stops the sampler, shows the pane for
	 * contentStatus, resets the song progress, shows the play icon and posts a change-song status
	 * event.
	 */
	private void refreshUI_changeSong(int index, SongInfo songInfo)
	{
		if (Helper.isNotNull(songInfo))
		{
			playIndex = index;
			play_songid = songInfo.getId();
			play_songname = songInfo.getSong_name();

			progressBar_loading.setVisibility(View.GONE);

			if (mRecordingSampler.isRecording())
			{
				mRecordingSampler.stopRecording();
			}

			// 频谱图和歌词图切换
			if (contentStatus == ContentStatus_LRC)
			{
				lrcView.setVisibility(View.VISIBLE);
				voicerecord.setVisibility(View.GONE);
			}
			else
			{
				lrcView.setVisibility(View.GONE);
				voicerecord.setVisibility(View.VISIBLE);
			}

			// Reselects only when playIndex is below the gallery's current child count.
			if (playIndex < gallery_songlist.getChildCount())
			{
				gallery_songlist.setSelection(playIndex);
			}

			progressBar_song.setProgress(0);

			playButtonStatus = PlayButtonStatus_PLAY;
			btn_play.setImageResource(array_btnplay[curThemeIndex % array_btnplay.length]);

			EventBus.getDefault().post(new PlayStatusEvent(playIndex, songInfo.getId(), songInfo.getSong_name(), PlayStatusEvent.PLAYSTATUS_CHANGESONG));
		}
	}

	/**
	 * Loading state: records the song, shows the spinner and hides both panes, points the lyrics
	 * at the song, stops the sampler, syncs the gallery and shows the pause icon.
	 */
	private void refreshUI_Loading(int playIndex, int songId, String songName)
	{
		this.playIndex = playIndex;
		play_songid = songId;
		play_songname = songName;

		progressBar_loading.setVisibility(View.VISIBLE);

		lrcView.setVisibility(View.GONE);
		voicerecord.setVisibility(View.GONE);

		resetLrcView();

		if (mRecordingSampler.isRecording())
		{
			mRecordingSampler.stopRecording();
		}

		// Skips setSelection when the gallery already shows that position.
		if (playIndex < datalist_adapter.size() && (playIndex != gallery_songlist.getSelectedItemPosition()))
		{
			gallery_songlist.setSelection(playIndex);
		}

		progressBar_song.setProgress(0);

		playButtonStatus = PlayButtonStatus_PAUSE;
		btn_play.setImageResource(array_btnpause[curThemeIndex % array_btnpause.length]);
	}

	/**
	 * Playing state. It is applied only if the song at playIndex still has songId, so a status for
	 * a song that no longer sits at that index is ignored. It starts the sampler, shows the chosen
	 * pane and the pause icon.
	 */
	private void showSongInfo_play(int playIndex, int songId, String songName)
	{
		SongInfo songInfo = playListHelper.getSongInfo(playIndex);
		if (Helper.isNotNull(songInfo) && (songId == songInfo.getId()))
		{
			this.playIndex = playIndex;
			play_songid = songId;
			play_songname = songName;

			progressBar_loading.setVisibility(View.GONE);

			resetLrcView();

			if (!mRecordingSampler.isRecording())
			{
				mRecordingSampler.startRecording();
			}

			if (contentStatus == ContentStatus_LRC)
			{
				lrcView.setVisibility(View.VISIBLE);
				voicerecord.setVisibility(View.GONE);
			}
			else
			{
				lrcView.setVisibility(View.GONE);
				voicerecord.setVisibility(View.VISIBLE);
			}

			if (playIndex < datalist_adapter.size() && (playIndex != gallery_songlist.getSelectedItemPosition()))
			{
				gallery_songlist.setSelection(playIndex);
			}

			playButtonStatus = PlayButtonStatus_PAUSE;
			btn_play.setImageResource(array_btnpause[curThemeIndex % array_btnpause.length]);
		}
	}

	/**
	 * Stopped state: hides the spinner and both panes, zeroes the song progress, stops the sampler
	 * and shows the play icon.
	 */
	private void refreshUI_stop()
	{
		progressBar_loading.setVisibility(View.GONE);

		lrcView.setVisibility(View.GONE);
		voicerecord.setVisibility(View.GONE);

		progressBar_song.setProgress(0);

		if (mRecordingSampler.isRecording())
		{
			mRecordingSampler.stopRecording();
		}

		playButtonStatus = PlayButtonStatus_PLAY;
		btn_play.setImageResource(array_btnplay[curThemeIndex % array_btnplay.length]);
	}

	/**
	 * Paused state keeps the panes and progress as they are; it only swaps to the play icon and
	 * stops the sampler.
	 */
	private void refreshUI_pause()
	{
		playButtonStatus = PlayButtonStatus_PLAY;
		btn_play.setImageResource(array_btnplay[curThemeIndex % array_btnplay.length]);

		if (mRecordingSampler.isRecording())
		{
			mRecordingSampler.stopRecording();
		}
	}

	/**
	 * Reloads the lyrics only when the selected song's lyrics URL differs from the one the view
	 * already holds.
	 */
	private void resetLrcView()
	{
		// 设置歌词地址
		SongInfo songInfo = playListHelper.getSongInfo(playIndex);
		if (Helper.isNotNull(songInfo) && !songInfo.getSong_lyrics_url().equals(lrcView.getCurrentUrl()))
		{
			lrcView.setLrcUrl(songInfo.getSong_lyrics_url());
		}
	}

	/**
	 * Called by channelAnimation when a turn ends, so the click path can switch channels after the
	 * knob stops.
	 */
	interface AnimationCallback
	{
		void doComplete();
	}
}
