/*
 * Robolectric tests that drive the home screen through AppHost. Each test starts the song server
 * and feeds a synthetic microphone source. It then launches HomeActivity on Wi-Fi and polls with
 * AppHost.idleUntil until the MediaPlayer, which PlayActionQueue keeps in a static field, is
 * playing the expected URL. Helpers read that field by reflection and compare data sources through
 * the player's shadow. They also draw views onto an off-screen canvas so that the canvas shadow's
 * recorded text and rect calls can be checked. start() must run first, because every view helper
 * reads the home field that it sets.
 */
package com.ralbetec.babybus.babysongfm.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbetec.babybus.babysongfm.AppHost;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.base.AppApplication;
import com.ralbetec.babybus.babysongfm.common.PlayListHelper;
import com.ralbetec.babybus.babysongfm.db.SongInfo;
import com.ralbetec.babybus.babysongfm.event.PlayStatusEvent;
import com.ralbetec.babybus.babysongfm.lrc.DefaultLrcParser;
import com.ralbetec.babybus.babysongfm.lrc.LrcRow;
import com.ralbetec.babybus.babysongfm.lrc.LrcView;
import com.ralbetec.babybus.babysongfm.service.PlayActionQueue;
import com.sun.net.httpserver.HttpServer;
import com.veldalin.android.fw.code.MD5;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Playing from the home screen, the notification's controls, lyrics and the visualizer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class HomePlayTest {

	/** The play statuses the service posts, in order. */
	public static class Statuses {
		/**
		 * A copy-on-write list, so the test can read it while EventBus appends from whichever
		 * thread posted the event.
		 */
		final List<Integer> list = new CopyOnWriteArrayList<Integer>();

		/**
		 * EventBus finds this method by its name and calls it once for each posted
		 * PlayStatusEvent.
		 */
		public void onEvent(PlayStatusEvent event) {
			list.add(event.playStatus);
		}
	}

	private HomeActivity home;

	private HomeActivity start() throws Exception {
		AppHost.startServer();
		// Each buffer is filled with i * 97 mod 16000 (i = 2 gives 194), so the recorder always
		// yields nonzero samples for the visualizer. Returning size reports the whole request as
		// read.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++) {
					buffer[offset + i] = (short) (i * 97 % 16000);
				}
				return size;
			}
		});
		home = AppHost.launch(ConnectivityManager.TYPE_WIFI);
		return home;
	}

	/**
	 * field.get(null) reads only static fields. Any failure, such as a wrong name or an instance
	 * field, becomes an IllegalStateException so the test fails at once.
	 */
	static Object get(Class<?> type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static MediaPlayer player() {
		return (MediaPlayer) get(PlayActionQueue.class, "mMediaPlayer");
	}

	static boolean playing(String url) {
		MediaPlayer mp = player();
		// A null url accepts any source. toDataSource turns the URL into the same key the shadow
		// stores, so equals compares like with like.
		return mp != null && mp.isPlaying() && (url == null || DataSource.toDataSource(url).equals(shadowOf(mp).getDataSource()));
	}

	/** Moves the device's clock on, running what falls due (progress ticks, a song's end). */
	static void advance(long ms) {
		// Idling the main looper moves the clock on and runs the messages that fall due;
		// AppHost.idleFor then allows a further 100.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		AppHost.idleFor(100);
	}

	private <T extends View> T view(int id) {
		// The cast is unchecked, so a wrong view type fails with ClassCastException at the caller.
		return (T) home.findViewById(id);
	}

	private Gallery gallery() {
		return view(R.id.gallery_songlist);
	}

	private SongInfo selected() {
		// The gallery position indexes straight into the shared play list.
		return PlayListHelper.getInstance().getSongInfo(gallery().getSelectedItemPosition());
	}

	private int icon() {
		// The drawable's shadow keeps the resource id it was made from, so it can be compared with
		// R.drawable constants.
		return shadowOf(((ImageButton) view(R.id.btn_play)).getDrawable()).getCreatedFromResId();
	}

	private static ShadowCanvas draw(View view) {
		// A view that has never been laid out has zero size and draws nothing, so it is laid out
		// to the bitmap's 480 by 400 before drawing.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 400, Bitmap.Config.ARGB_8888));
		view.layout(0, 0, 480, 400);
		view.draw(canvas);
		return shadowOf(canvas);
	}

	/** The lyric texts drawn, the highlighted one (drawn in the layout's highlight colour) first. */
	private List<String> lyrics() {
		ShadowCanvas canvas = draw(view(R.id.lrcview_home));
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent event = canvas.getDrawnTextEvent(i);
			// A white text goes to index 0 and any other text is appended. Drawn grey A, white B,
			// grey C, the result is [B, A, C]; a second white text would displace the first.
			texts.add(event.paint.getColor() == Color.WHITE ? 0 : texts.size(), event.text);
		}
		return texts;
	}

	@Test
	public void playPauseSelectAndAutoNext() throws Exception {
		start();
		// A new user's first song plays at once: the stored play action defaults to play.
		String first = selected().getSong_url();
		AppHost.idleUntil(() -> playing(first), 30000);
		assertEquals(R.drawable.btn_pause_green, icon());
		// The bar counts whole seconds, and its last tick may lie up to 200 ms back.
		advance(7000);
		assertTrue(((ProgressBar) view(R.id.progressBar_song)).getProgress() >= 9);
		// The recording sampler runs only while a song plays, and stops again on pause (checked
		// below).
		assertTrue(AppApplication.getAppInstance().getRecordingSampler().isRecording());
		// The visualizer draws rects once samples reach it, so a nonzero rect count means it is
		// being fed.
		AppHost.idleUntil(() -> draw(view(R.id.voicerecord)).getRectPaintHistoryCount() > 0, 15000);

		view(R.id.btn_play).performClick();
		AppHost.idleUntil(() -> icon() == R.drawable.btn_play_green, 15000);
		assertTrue(!player().isPlaying() && !AppApplication.getAppInstance().getRecordingSampler().isRecording());

		// After a pause another song is only selected ...
		int other = (gallery().getSelectedItemPosition() + 1) % PlayListHelper.getInstance().getTotalcount();
		// The modulo wraps round: with five songs and position 4 selected, 0 is chosen.
		gallery().setSelection(other);
		AppHost.idleFor(1000);
		assertTrue(!player().isPlaying() && icon() == R.drawable.btn_play_green);
		// ... and play loads it, then plays it.
		Statuses statuses = new Statuses();
		// The listener is registered after the selection, so the first status it records comes
		// from the play click.
		EventBus.getDefault().register(statuses);
		view(R.id.btn_play).performClick();
		String url = PlayListHelper.getInstance().getSongInfo(other).getSong_url();
		AppHost.idleUntil(() -> playing(url) && icon() == R.drawable.btn_pause_green, 30000);
		assertEquals(PlayStatusEvent.PLAYSTATUS_LOADING, (int) statuses.list.get(0));
		assertTrue(statuses.list.contains(PlayStatusEvent.PLAYSTATUS_PLAYING));

		// At its end the next random song starts.
		advance(AppHost.mediaDuration);
		// Any source other than url counts as the next song.
		AppHost.idleUntil(() -> playing(null) && !playing(url), 30000);
	}

	@Test
	public void notificationControlsPlayback() throws Exception {
		start();
		String first = selected().getSong_url();
		AppHost.idleUntil(() -> playing(first), 30000);
		NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts its notification under R.id.notification_id; the ongoing flag keeps it
		// from being swiped away.
		Notification notification = shadowOf(manager).getNotification(R.id.notification_id);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Applying the RemoteViews inflates a real view tree, from which the title can be read.
		View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
		assertEquals(selected().getSong_name(), ((TextView) shown.findViewById(R.id.title_view_notification_mc)).getText().toString());

		tapNotification(manager, R.id.btn_play_view_notification_mc);
		AppHost.idleUntil(() -> !player().isPlaying() && icon() == R.drawable.btn_play_green, 15000);
		tapNotification(manager, R.id.btn_play_view_notification_mc);
		AppHost.idleUntil(() -> playing(first) && icon() == R.drawable.btn_pause_green, 15000);
		tapNotification(manager, R.id.btn_next_view_notification_mc);
		AppHost.idleUntil(() -> playing(null) && !playing(first), 30000);

		// Clearing the queue makes getNextStartedActivity return the activity that the content
		// intent starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		shadowOf(manager).getNotification(R.id.notification_id).contentIntent.send();
		assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Each tap reapplies the notification as it is currently posted, and clicking the applied view
	 * fires the intent set for that button.
	 */
	private static void tapNotification(NotificationManager manager, int id) {
		shadowOf(manager).getNotification(R.id.notification_id).contentView
				.apply(RuntimeEnvironment.getApplication(), null).findViewById(id).performClick();
	}

	@Test
	public void lyricsFollowPlaybackAndHelpShowsOnce() throws Exception {
		start();
		// On the first launch a help dialog is shown, and tapping its content dismisses it.
		Dialog help = ShadowDialog.getLatestDialog();
		assertTrue(help.isShowing());
		((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(!help.isShowing());

		List<SongInfo> songs = PlayListHelper.getInstance().getSongList();
		int index = 0;
		// Finds the first song that has a lyrics URL; with none, get throws once the index runs
		// past the end.
		while (songs.get(index).getSong_lyrics_url().isEmpty()) {
			index++;
		}
		gallery().setSelection(index);
		SongInfo song = songs.get(index);
		AppHost.idleUntil(() -> playing(song.getSong_url()) && !view(R.id.progressBar_loading).isShown(), 30000);
		// Tapping the content area toggles between the lyrics and the visualizer.
		view(R.id.layout_content).performClick();
		assertEquals(View.VISIBLE, view(R.id.lrcview_home).getVisibility());
		assertEquals(View.GONE, view(R.id.voicerecord).getVisibility());

		// The lyrics are fetched into the cache (its path is fixed once a process) and the
		// highlighted row follows the playback.
		File cached = new File((String) get(LrcView.class, "PATH_LRC"), MD5.md5(song.getSong_lyrics_url()));
		AppHost.idleUntil(() -> lyrics().size() > 1, 30000);
		List<LrcRow> rows = DefaultLrcParser.getInstance().getLrcRows(new String(Files.readAllBytes(cached.toPath())));
		// This advances to 500 past row 1's start. With the row at 12000 and the player at 3000,
		// it advances 9500.
		advance(rows.get(1).getTime() + 500 - player().getCurrentPosition());
		assertEquals(rows.get(1).getContent(), lyrics().get(0));
		// A touch that a parent cancels is no click: the lyrics stay.
		View lrc = view(R.id.lrcview_home);
		// A down followed by a cancel at the same point should not count as a click.
		lrc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lrc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
		assertEquals(View.VISIBLE, lrc.getVisibility());

		// Chosen again, the song's lyrics come from the cache.
		Files.write(cached.toPath(), "[00:00.00]缓存".getBytes());
		gallery().setSelection((index + 1) % songs.size());
		AppHost.idleFor(500);
		gallery().setSelection(index);
		AppHost.idleUntil(() -> lyrics().contains("缓存"), 15000);

		view(R.id.layout_content).performClick();
		assertEquals(View.GONE, view(R.id.lrcview_home).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.voicerecord).getVisibility());

		// A song without lyrics shows the 'no lyrics' text.
		ViewGroup categories = view(R.id.layout_categoryinfo);
		for (int i = 0; i < categories.getChildCount(); i++) {
			View category = categories.getChildAt(i);
			// Clicks the category whose label matches, which replaces the play list; the list is
			// read again below.
			if ("日韩".equals(((TextView) category.findViewById(R.id.tv_radio_shade)).getText().toString())) {
				category.performClick();
			}
		}
		AppHost.idleFor(500);
		songs = PlayListHelper.getInstance().getSongList();
		for (int i = 0; i < songs.size(); i++) {
			// The loop does not break, so the last song without a lyrics URL ends up selected.
			if (songs.get(i).getSong_lyrics_url().isEmpty()) {
				gallery().setSelection(i);
			}
		}
		AppHost.idleFor(500);
		assertEquals("暂无歌词", lyrics().get(0));

		// Lyrics whose download broke off are not kept, so they are fetched again.
		int[] hits = {0};
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] text = "[00:00.00]第一行\n[00:01.00]第二行\n".getBytes(StandardCharsets.UTF_8);
			// A length of 0 sends the body chunked, so the client cannot tell a short body from a
			// complete one.
			ex.sendResponseHeaders(200, 0);
			// On the first request 13 bytes are sent, ending inside the first row's text, and then
			// the exchange aborts. Later requests get the full text.
			ex.getResponseBody().write(text, 0, ++hits[0] == 1 ? 13 : text.length);
			if (hits[0] == 1) {
				ex.getResponseBody().flush();
				throw new IOException("cut");
			}
			ex.close();
		});
		server.start();
		// Port 0 asked the system for a free port, and the actual port is read back here.
		String cut = "http://127.0.0.1:" + server.getAddress().getPort() + "/cut.lrc";
		((LrcView) view(R.id.lrcview_home)).setLrcUrl(cut);
		AppHost.idleUntil(() -> hits[0] == 1, 15000);
		// The extra idle lets the broken fetch finish before the same URL is requested again.
		// Reaching the second row then shows the partial file was not kept.
		AppHost.idleFor(1000);
		((LrcView) view(R.id.lrcview_home)).setLrcUrl(cut);
		AppHost.idleUntil(() -> lyrics().contains("第二行"), 15000);
		server.stop(0);

		// The help overlay is not shown again.
		int dialogs = ShadowDialog.getShownDialogs().size();
		home = AppHost.launch(ConnectivityManager.TYPE_WIFI);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}
}
