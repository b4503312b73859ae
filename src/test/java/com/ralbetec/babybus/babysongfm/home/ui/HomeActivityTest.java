/*
 * Tests how the home screen behaves for a user. It covers the channel dial (sound, animation,
 * theme, categories and their persistence), the left drawer's settings and web pages, the share
 * sheet, the update dialog, back handling and wrapping of the channel and theme indexes. frames
 * stands in for the display by advancing the main looper in 16 ms steps, running services and
 * drawing the decor view, so drawers slide as they would on screen. noUpdate clears the Umeng
 * update response after each test, so later launches show no update dialog.
 */
package com.ralbetec.babybus.babysongfm.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.ralbetec.babybus.babysongfm.AppHost;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.bean.SongListBean;
import com.ralbetec.babybus.babysongfm.common.AppHelper;
import com.ralbetec.babybus.babysongfm.db.ChannelInfo;
import com.ralbetec.babybus.babysongfm.db.LocalDatabaseHelper;
import com.ralbetec.babybus.babysongfm.helper.SoundPoolHelper;
import com.ralbetec.babybus.babysongfm.service.MusicService;
import com.ralbetec.babybus.babysongfm.widget.MyGallery;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private static final int WIFI = ConnectivityManager.TYPE_WIFI;
	/**
	 * Theme colours indexed by theme; channelAndThemeIndexesWrap uses index % 3.
	 */
	private static final int[] COLORS = {R.color.color_green, R.color.color_blue, R.color.color_red};

	@After
	public void noUpdate() {
		UmengUpdateAgent.setUpdateResponse(null);
	}

	/** What the screen does each frame: the clock moves on and the window is drawn (drawer slides). */
	private static void frames(Activity activity, int ms) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			AppHost.runServices();
			activity.getWindow().getDecorView().draw(canvas);
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Only works where the background is a ColorDrawable; any other drawable makes the cast throw.
	 */
	private static int color(View view) {
		return ((ColorDrawable) view.getBackground()).getColor();
	}

	/** Root colours of the home screen, the left drawer's title and the right drawer. */
	private static List<Integer> themeColors(HomeActivity home) {
		return Arrays.asList(color(home.findViewById(R.id.layout_root)), color(home.findViewById(R.id.titleview)),
				color(home.menuRightFragment.getView()));
	}

	private static List<Integer> expected(HomeActivity home, int theme) {
		int c = home.getResources().getColor(COLORS[theme]);
		return Arrays.asList(c, c, c);
	}

	private static List<String> categories(HomeActivity home) {
		LinearLayout layout = (LinearLayout) home.findViewById(R.id.layout_categoryinfo);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View item = layout.getChildAt(i);
			// A trailing * marks the selected category.
			names.add(((TextView) item.findViewById(R.id.tv_radio_shade)).getText() + (item.isSelected() ? "*" : ""));
		}
		return names;
	}

	private static List<String> songs(HomeActivity home) {
		SpinnerAdapter adapter = ((MyGallery) home.findViewById(R.id.gallery_songlist)).getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((SongListBean) adapter.getItem(i)).getSong_name());
		}
		return names;
	}

	/** The user leaves the app (back twice) and starts it again. */
	private static HomeActivity restart(HomeActivity home, int network) {
		home.onBackPressed();
		home.onBackPressed();
		AppHost.idleFor(200);
		return AppHost.launch(network);
	}

	private static void dial(HomeActivity home) {
		home.findViewById(R.id.btn_changechannel).performClick();
		AppHost.idleFor(800);
	}

	private static boolean drawerOpen(HomeActivity home, int gravity) {
		return ((DrawerLayout) home.findViewById(R.id.dl_home)).isDrawerOpen(gravity);
	}

	private static void open(HomeActivity home, int button) {
		home.findViewById(button).performClick();
		frames(home, 600);
	}

	/** The action sheet's column of buttons (the platforms, then cancel), or null when none shows. */
	private static ViewGroup sheet(HomeActivity home) {
		ViewGroup content = (ViewGroup) home.findViewById(android.R.id.content);
		// The last child of the content frame is the one on top: if it does not hold the home
		// layout, it is the sheet, and its second child is the button column.
		View top = content.getChildAt(content.getChildCount() - 1);
		return top.findViewById(R.id.dl_home) == null ? (ViewGroup) ((ViewGroup) top).getChildAt(1) : null;
	}

	@Test
	public void channelDialTurnsChannelsThemesAndCategories() throws Exception {
		HomeActivity home = AppHost.launch(WIFI);
		assertEquals("多语频道", text(home, R.id.tv_channelname));
		// Reflection reads SoundPoolHelper's private static pool, so its record of played sounds
		// can be cleared and then checked.
		Field pool = SoundPoolHelper.class.getDeclaredField("sSoundPool");
		pool.setAccessible(true);
		shadowOf((SoundPool) pool.get(null)).clearPlayed();

		View button = home.findViewById(R.id.btn_changechannel);
		Animation before = button.getAnimation();
		button.performClick();
		assertTrue(shadowOf((SoundPool) pool.get(null)).wasResourcePlayed(R.raw.rotaionsound));
		// Each click must start a new RotateAnimation, not keep the earlier one.
		assertTrue(button.getAnimation() instanceof RotateAnimation && button.getAnimation() != before);
		AppHost.idleFor(800);
		assertEquals("特色频道", text(home, R.id.tv_channelname));
		assertEquals(expected(home, 1), themeColors(home));
		assertEquals(Arrays.asList("哄睡*", "欢动", "纯音", "乐器", "自然"), categories(home));

		((LinearLayout) home.findViewById(R.id.layout_categoryinfo)).getChildAt(3).performClick();
		assertEquals("乐器*", categories(home).get(3));
		assertTrue(home.findViewById(R.id.gallery_songlist).isShown());
		assertTrue(songs(home).contains("小提琴"));

		home = restart(home, WIFI);
		assertEquals("特色频道", text(home, R.id.tv_channelname));
		assertEquals("乐器*", categories(home).get(3));

		// Turns at most 5 times, so the loop ends even if that channel never appears.
		for (int i = 0; i < 5 && !"我的频道".equals(text(home, R.id.tv_channelname)); i++) {
			dial(home);
		}
		assertEquals(Arrays.asList("我的下载*"), categories(home));
		assertFalse(home.findViewById(R.id.gallery_songlist).isShown());
		assertEquals("暂无歌曲", text(home, R.id.tv_no_songlist));
		dial(home);
		assertEquals("多语频道", text(home, R.id.tv_channelname));
	}

	private static int playIcon(HomeActivity home) {
		return shadowOf(((ImageButton) home.findViewById(R.id.btn_play)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void leftDrawerShowsVersionSavesCellularChoiceAndOpensPages() {
		HomeActivity home = AppHost.launch(ConnectivityManager.TYPE_MOBILE);
		assertEquals("1.0", text(home, R.id.tv_info));
		open(home, R.id.btn_left_meun);
		assertTrue(drawerOpen(home, Gravity.LEFT));
		home.findViewById(R.id.sb_usecellnet).performClick();
		assertTrue(AppHelper.isUseCellNet());

		home.onBackPressed();
		frames(home, 600);
		// Starts playing on cellular; turning consent off afterwards must stop playback, which
		// shows as the play icon coming back.
		home.findViewById(R.id.btn_play).performClick();
		AppHost.idleUntil(() -> playIcon(home) == R.drawable.btn_pause_green, 30000);
		open(home, R.id.btn_left_meun);
		home.findViewById(R.id.sb_usecellnet).performClick();
		assertFalse(AppHelper.isUseCellNet());
		AppHost.idleUntil(() -> playIcon(home) == R.drawable.btn_play_green, 30000);

		String[][] pages = {{"意见反馈", "http://feedback.example/ergefm/p"}, {"关于我们", "http://about.example/product/ergefm/about.html"}};
		int[] rows = {R.id.rl_suggestion, R.id.rl_about};
		for (int i = 0; i < 2; i++) {
			home.findViewById(rows[i]).performClick();
			// Builds the web activity from the intent the home screen started, so it gets the same
			// extras.
			WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
			assertEquals(pages[i][0], text(web, R.id.titleView_title_common));
			assertEquals(pages[i][1], shadowOf(web.getWebView()).getLastLoadedUrl());
			// A cancelled file chooser answers the page's upload with null.
			Uri[][] picked = {{Uri.EMPTY}};
			shadowOf(web.getWebView()).getWebChromeClient().onShowFileChooser(web.getWebView(), uris -> picked[0] = uris, null);
			shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
			assertNull(picked[0]);
			web.onBackPressed();
			assertTrue(web.isFinishing());
		}
	}

	@Test
	public void shareSheetSharesTheCategoryThroughTheShareSheet() {
		HomeActivity home = AppHost.launch(WIFI);
		open(home, R.id.btn_playlist);
		assertTrue(drawerOpen(home, Gravity.RIGHT));
		home.menuRightFragment.getView().findViewById(R.id.ll_share).performClick();
		frames(home, 300);
		ViewGroup sheet = sheet(home);
		List<String> buttons = new ArrayList<String>();
		for (int i = 0; i < sheet.getChildCount(); i++) {
			buttons.add(((TextView) sheet.getChildAt(i)).getText().toString());
		}
		// The platforms come first and cancel is last, at index 5.
		assertEquals(Arrays.asList("新浪微博", "微信好友", "微信朋友圈", "QQ好友", "QQ空间", "取消"), buttons);

		// The second button closes the sheet and starts an ACTION_CHOOSER wrapping a send intent;
		// the subject and text name the current category.
		sheet.getChildAt(1).performClick();
		frames(home, 300);
		assertNull(sheet(home));
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("宝宝儿歌电台-新歌频道", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("我的宝宝正在听宝宝儿歌电台-新歌频道\nhttp://www.kidsradio.example?classname=%E6%96%B0%E6%AD%8C",
				send.getStringExtra(Intent.EXTRA_TEXT));

		home.menuRightFragment.getView().findViewById(R.id.ll_share).performClick();
		frames(home, 300);
		// Cancel closes the sheet and starts nothing.
		sheet(home).getChildAt(5).performClick();
		frames(home, 300);
		assertNull(sheet(home));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private static void update() {
		UpdateResponse response = new UpdateResponse();
		response.version = "2.0";
		// target_size 7000000 is expected to appear as 7M in the dialog text.
		response.target_size = "7000000";
		response.updateLog = "新增歌曲";
		response.path = "http://api.songs.example/apk/babysongfm.apk";
		UmengUpdateAgent.setUpdateResponse(response);
	}

	private static List<String> dialog() {
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<String> shown = new ArrayList<String>();
		for (int id : new int[] {R.id.tv_title, R.id.tv_content, R.id.bt_cancel, R.id.bt_confirm}) {
			TextView view = (TextView) root.findViewById(id);
			// A hidden view gives null, so a dialog without a cancel button shows null in that
			// slot.
			shown.add(view.isShown() ? view.getText().toString() : null);
		}
		return shown;
	}

	@Test
	public void updateDialogOffersTheNewVersionAndAForcedUpdateClosesTheApp() {
		update();
		HomeActivity home = AppHost.launch(WIFI);
		String content = "最新版本：2.0\n新版本大小：7M\n更新内容：新增歌曲";
		assertEquals(Arrays.asList("发现最新版本", content, "下次更新", "立即更新"), dialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());

		// With the forced flag, the dialog shown after an offline restart has no cancel button;
		// confirm opens the APK path with ACTION_VIEW, finishes home and stops MusicService.
		AppHelper.setUpdateVersionIsForce(true);
		home = restart(home, -1);
		assertEquals(Arrays.asList("发现最新版本", content, null, "立即更新"), dialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		AppHost.idleFor(200);
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://api.songs.example/apk/babysongfm.apk", download.getDataString());
		assertTrue(home.isFinishing());
		assertFalse(MusicService.isRunning());
	}

	@Test
	public void backClosesADrawerFirstThenAsksThenClosesEveryScreen() {
		HomeActivity home = AppHost.launch(WIFI);
		// Counting toasts shows that using back to close a drawer or the sheet does not show the
		// exit hint.
		int toasts = ShadowToast.shownToastCount();
		open(home, R.id.btn_left_meun);
		home.onBackPressed();
		frames(home, 600);
		assertFalse(drawerOpen(home, Gravity.LEFT));
		open(home, R.id.btn_playlist);
		home.menuRightFragment.getView().findViewById(R.id.ll_share).performClick();
		frames(home, 300);
		home.onBackPressed();
		frames(home, 600);
		assertFalse(drawerOpen(home, Gravity.RIGHT));
		assertNull(sheet(home));
		assertEquals(toasts, ShadowToast.shownToastCount());

		home.findViewById(R.id.rl_about).performClick();
		// Opening a web page first lets the test check that the exit also finishes other screens.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		home.onBackPressed();
		assertEquals("再点一次返回退出", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		assertTrue(MusicService.isRunning());
		home.onBackPressed();
		AppHost.idleFor(200);
		assertTrue(home.isFinishing());
		assertTrue(web.isFinishing());
		assertFalse(MusicService.isRunning());
	}

	@Test
	public void channelAndThemeIndexesWrap() {
		HomeActivity home = AppHost.launch(WIFI);
		LocalDatabaseHelper.getHelper().getChannelDAO().createOrUpdate(new ChannelInfo(90, "频道甲", 1, 8));
		LocalDatabaseHelper.getHelper().getChannelDAO().createOrUpdate(new ChannelInfo(91, "频道乙", 1, 9));
		home = restart(home, WIFI);
		List<String> names = new ArrayList<String>();
		for (ChannelInfo channel : LocalDatabaseHelper.getHelper().getChannelDAO().queryForAll()) {
			names.add(channel.getSonglist_category_name());
		}
		// The downloads channel follows the stored channels, so the list assumes the dial follows
		// queryForAll order. After i turns the index is i % size, so the last turn wraps to 0;
		// with 6 names, turn 4 shows index 4 and colour 4 % 3 = 1.
		names.add("我的频道");
		for (int i = 1; i <= names.size(); i++) {
			dial(home);
			int index = i % names.size();
			assertEquals(names.get(index), text(home, R.id.tv_channelname));
			assertEquals(index, AppHelper.getCurrentThemeIndex());
			assertEquals(expected(home, index % 3), themeColors(home));
		}

		// Offline, the restart lands on the downloads channel with the theme-2 colours.
		home = restart(home, -1);
		assertEquals("我的频道", text(home, R.id.tv_channelname));
		assertEquals(expected(home, 2), themeColors(home));
	}

	@Test
	public void aSecondBackExitsOnlyWithinTwoSeconds() throws Exception {
		HomeActivity home = AppHost.launch(WIFI);
		int toasts = ShadowToast.shownToastCount();
		home.onBackPressed();
		// Thread.sleep rather than idling the looper, so the 2.1 s pass on the real clock. The
		// second press counts as a first press again and shows another toast, and only the third
		// press, right after it, closes the screen.
		Thread.sleep(2100);
		home.onBackPressed();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		AppHost.idleFor(200);
		assertTrue(home.isFinishing());
	}
}
