/*
 * Tests downloads end to end through the home screen against the song server; each test calls
 * start, which starts the server and launches home on a given network type. Hold subscribes to
 * EventBus and blocks the download thread at the first progress event at or past a given percent.
 * The test can then inspect a half-finished download before releasing it. network() changes the
 * network type and sends the connectivity broadcast so the app reacts, while drawer() draws frames
 * until the right drawer has finished sliding. assertServerFile compares the stored file byte for
 * byte with a fresh copy fetched from the same URL.
 */
package com.ralbetec.babybus.babysongfm.home.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralbetec.babybus.babysongfm.AppHost;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.StartApp;
import com.ralbetec.babybus.babysongfm.common.AppHelper;
import com.ralbetec.babybus.babysongfm.common.PlayListHelper;
import com.ralbetec.babybus.babysongfm.db.DownloadInfo;
import com.ralbetec.babybus.babysongfm.db.DownloadSong;
import com.ralbetec.babybus.babysongfm.db.SongInfo;
import com.ralbetec.babybus.babysongfm.download.DownloadDBHelper;
import com.ralbetec.babybus.babysongfm.download.DownloadQueue;
import com.ralbetec.babybus.babysongfm.event.FileDownloadStatusEvent;
import com.ralbetec.babybus.babysongfm.widget.MyGallery;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Downloading songs, the playlist drawer and playing downloads, as a user does them on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	/**
	 * Reassigned when a test relaunches, so every helper reads the screen now in front.
	 */
	private HomeActivity home;

	/** Holds the download thread at the first progress event from `at` percent until released. */
	public static class Hold {
		/**
		 * The download thread counts reached down, and the test counts release down; only the
		 * first qualifying event blocks, because reached is checked before blocking.
		 */
		final CountDownLatch reached = new CountDownLatch(1), release = new CountDownLatch(1);
		final int at;
		/**
		 * The first progress value strictly between 0 and 100, or -1 until one arrives; a value
		 * below the hold point shows that a download started over instead of resuming.
		 */
		int first = -1;

		Hold(int at) {
			this.at = at;
			EventBus.getDefault().register(this);
		}

		/**
		 * With greenrobot EventBus, onEvent runs on the posting thread, so release.await() blocks
		 * the download thread itself; events at 0 and at 100 are ignored.
		 */
		public void onEvent(FileDownloadStatusEvent e) throws InterruptedException {
			if (e.progress > 0 && e.progress < 100) {
				first = first < 0 ? e.progress : first;
				if (e.progress >= at && reached.getCount() > 0) {
					reached.countDown();
					release.await();
				}
			}
		}

		/**
		 * Idles the main looper until the hold point is reached, then 100 ms more so that UI
		 * updates posted for that progress have run.
		 */
		void await() {
			AppHost.idleUntil(() -> reached.getCount() == 0, 40000);
			AppHost.idleFor(100);
		}
	}

	private void start(int network) throws Exception {
		AppHost.startServer();
		home = AppHost.launch(network);
	}

	private void network(int type) {
		AppHost.setNetwork(type);
		// The CONNECTIVITY_ACTION broadcast is what lets receivers in the app see the new type;
		// the 300 ms idle lets them run.
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idleFor(300);
	}

	/** Draws frames until the right drawer is open or closed; it slides while drawn. */
	private void drawer(boolean open) {
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.dl_home);
		AppHost.drawUntil(home, () -> drawer.isDrawerOpen(Gravity.RIGHT) == open, 40000);
		AppHost.idleFor(100);
	}

	private void openDrawer() {
		home.findViewById(R.id.btn_playlist).performClick();
		drawer(true);
	}

	private ListView list() {
		return (ListView) home.findViewById(R.id.lv_song_list);
	}

	private View row(int i) {
		// Child positions only match playlist positions while the list is scrolled to its top, and
		// row(rowOf(url)) relies on that.
		return list().getChildAt(i);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The play state a row shows, "" when none. */
	private String state(int i) {
		View v = row(i).findViewById(R.id.tv_play_state);
		return v.isShown() ? ((TextView) v).getText().toString() : "";
	}

	/**
	 * Scans the visible rows until one shows the playing text, waiting up to 40 s. The index is
	 * kept in an array because a lambda cannot assign a local, and if several rows match, the last
	 * one wins.
	 */
	private int playingRow() {
		int[] found = {-1};
		AppHost.idleUntil(() -> {
			for (int i = 0; i < list().getChildCount(); i++) {
				found[0] = state(i).equals("播放中") ? i : found[0];
			}
			return found[0] >= 0;
		}, 40000);
		return found[0];
	}

	private void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		AppHost.idleFor(300);
	}

	private SongInfo homeSong() {
		// The song under the gallery's selection, looked up in PlayListHelper by the same
		// position.
		return PlayListHelper.getInstance().getSongInfo(((MyGallery) home.findViewById(R.id.gallery_songlist)).getSelectedItemPosition());
	}

	private int rowOf(String url) {
		for (int i = 0; i < PlayListHelper.getInstance().getTotalcount(); i++) {
			if (PlayListHelper.getInstance().getSongInfo(i).getSong_url().equals(url)) {
				return i;
			}
		}
		// -1 when no song in the current playlist has the URL.
		return -1;
	}

	private static void assertServerFile(SongInfo song) throws Exception {
		DownloadSong done = AppHelper.getDownloadCompleteInfo(song.getSong_url());
		ByteArrayOutputStream server = new ByteArrayOutputStream();
		try (InputStream in = new URL(song.getSong_url()).openStream()) {
			byte[] b = new byte[8192];
			// The loop stops when read returns -1 at end of stream.
			for (int n; (n = in.read(b)) > 0;) {
				server.write(b, 0, n);
			}
		}
		assertArrayEquals(server.toByteArray(), Files.readAllBytes(new File(done.getLocal_path()).toPath()));
	}

	/**
	 * 0 when nothing is stored for the URL, otherwise the first row's completed size;
	 * networkLossPausesAndRestartResumes divides it by the content length, so it counts bytes.
	 */
	private static int storedProgress(String url) {
		List<DownloadInfo> infos = DownloadDBHelper.getInstance().getInfos(url);
		return infos.isEmpty() ? 0 : infos.get(0).getCompeleteSize();
	}

	@Test
	public void homeButtonDownloadsOnConsentedCellular() throws Exception {
		// On cellular without consent, the download button first shows the consent dialog, and
		// confirm() accepts it.
		start(ConnectivityManager.TYPE_MOBILE);
		SongInfo song = homeSong();
		ProgressBar button = (ProgressBar) home.findViewById(R.id.pb_download);
		openDrawer();
		// Created before the click, so the subscriber is registered before the first progress
		// event.
		Hold hold = new Hold(50);

		button.performClick();
		AppHost.idleFor(500);
		confirm();
		hold.await();
		assertTrue(DownloadQueue.getInstance().isInQueued(song.getSong_url()));
		// The button maps download percent p to (int)(24 + 0.52 p), so 24 means nothing done and
		// 76 means done; for example, 50% gives 50. A value strictly between them means the
		// download is under way.
		assertTrue(button.getProgress() > 24 && button.getProgress() < 76);
		View row = row(rowOf(song.getSong_url()));
		assertTrue(row.findViewById(R.id.pb_song_download).isShown());
		assertTrue(Integer.parseInt(text(row, R.id.tv_download_state).replace("%", "")) >= 50);

		hold.release.countDown();
		AppHost.idleUntil(() -> AppHelper.isDownloadComplete(song.getSong_url()), 40000);
		AppHost.idleFor(300);
		assertServerFile(song);
		// 24 + 0.52 x 100 = 76 once the download is complete.
		assertEquals(76, button.getProgress());
		assertEquals("已下载", text(row(rowOf(song.getSong_url())), R.id.tv_download_state));

		// A click on a finished song only shows a toast: no new dialog, and nothing is queued.
		int dialogs = ShadowDialog.getShownDialogs().size();
		button.performClick();
		AppHost.idleFor(500);
		assertEquals("已经下载完成！", ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertTrue(DownloadQueue.getInstance().isFinish());
	}

	@Test
	public void networkLossPausesAndRestartResumes() throws Exception {
		start(ConnectivityManager.TYPE_WIFI);
		SongInfo song = homeSong();
		String url = song.getSong_url();
		Hold hold = new Hold(50);
		home.findViewById(R.id.pb_download).performClick();
		hold.await();

		// The network drops while the thread is held; after release, the download stops and stores
		// its partial size.
		network(-1);
		hold.release.countDown();
		AppHost.idleUntil(() -> storedProgress(url) > 0, 40000);
		assertFalse(AppHelper.isDownloadComplete(url));

		// back online the partial file is dropped and the download starts over
		hold = new Hold(50);
		network(ConnectivityManager.TYPE_WIFI);
		hold.await();
		// Below 50 shows that progress counted up again from the start after reconnecting.
		assertTrue(hold.first < 50);
		network(-1);
		hold.release.countDown();
		AppHost.idleUntil(() -> storedProgress(url) > 0, 40000);
		int stored = storedProgress(url);
		// started on cellular with its downloads off it stays paused; turned back from 我的频道 to this
		// channel, the song's row and the home button show the stored percent
		home = AppHost.launch(ConnectivityManager.TYPE_MOBILE);
		home.findViewById(R.id.btn_changechannel).performClick();
		AppHost.idleFor(800);
		openDrawer();
		// Example: 600000 stored bytes of 1000000 gives 60%, and the button shows (int)(24 + 0.52
		// x 60) = 55.
		int percent = stored * 100 / new URL(url).openConnection().getContentLength();
		assertEquals(percent + "%", text(row(rowOf(url)), R.id.tv_download_state));
		((MyGallery) home.findViewById(R.id.gallery_songlist)).setSelection(rowOf(url));
		AppHost.idleFor(500);
		assertEquals((int) (24 + 0.52 * percent), ((ProgressBar) home.findViewById(R.id.pb_download)).getProgress());

		// a new process takes the download up from its stored progress
		ShadowLog.clear();
		home = AppHost.launch(ConnectivityManager.TYPE_WIFI);
		AppHost.idleUntil(() -> AppHelper.isDownloadComplete(url), 40000);
		List<String> log = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpDownloadTool")) {
			log.add(item.msg);
		}
		// The download is expected to log the stored byte count as its starting point and no
		// initFirst message, which shows it resumed rather than restarted.
		assertTrue(log.contains("globalCompelete:::" + stored));
		assertFalse(log.contains("initFirst"));
		assertServerFile(song);
	}

	@Test
	public void drawerPlaysPausesDownloadsAndCancels() throws Exception {
		start(ConnectivityManager.TYPE_WIFI);
		openDrawer();
		PlayListHelper songs = PlayListHelper.getInstance();
		assertEquals(songs.getTotalcount(), list().getCount());
		assertEquals(songs.getCategory_name(), ((TextView) home.findViewById(R.id.tv_category_name)).getText().toString());

		// The row after the playing one, wrapping to 0 after the last.
		int row = (playingRow() + 1) % songs.getTotalcount();
		// The first click plays the row and a second click pauses it; each waits up to 40 s for
		// the row's state text.
		row(row).performClick();
		AppHost.idleUntil(() -> state(row).equals("播放中"), 40000);
		row(row).performClick();
		AppHost.idleUntil(() -> state(row).equals("已暂停"), 40000);

		String url = songs.getSongInfo(row).getSong_url();
		assertTrue(row(row).findViewById(R.id.btn_download).isShown());
		row(row).findViewById(R.id.btn_download).performClick();
		AppHost.idleUntil(() -> text(row(row), R.id.tv_download_state).equals("已下载"), 40000);
		assertTrue(AppHelper.isDownloadComplete(url));
		assertFalse(row(row).findViewById(R.id.btn_download).isShown());

		Hold hold = new Hold(50);
		// The hold stops the first song at 50%, so the label can be checked while the download
		// runs.
		home.findViewById(R.id.ll_downloadall).performClick();
		hold.await();
		assertEquals("取消下载", ((TextView) home.findViewById(R.id.tv_downloadall)).getText().toString());
		// Every song except the already downloaded one should be queued, that is, the total minus
		// 1.
		AppHost.idleUntil(() -> {
			int queued = 0;
			for (int i = 0; i < songs.getTotalcount(); i++) {
				queued += DownloadQueue.getInstance().isInQueued(songs.getSongInfo(i).getSong_url()) ? 1 : 0;
			}
			return queued == songs.getTotalcount() - 1;
		}, 40000);
		assertFalse(DownloadQueue.getInstance().isInQueued(url));

		// Cancelling while the thread is held, then releasing it, must leave the queue finished
		// and no unfinished rows; only the downloaded row hides its button.
		home.findViewById(R.id.ll_downloadall).performClick();
		hold.release.countDown();
		AppHost.idleFor(500);
		assertEquals("全部下载", ((TextView) home.findViewById(R.id.tv_downloadall)).getText().toString());
		assertTrue(DownloadQueue.getInstance().isFinish());
		assertNull(AppHelper.getUnDownloadCompleteList());
		for (int i = 0; i < songs.getTotalcount(); i++) {
			assertEquals(i != row, row(i).findViewById(R.id.btn_download).isShown());
		}
	}

	@Test
	public void deleteRemovesDownloadsAndOfflinePlaysTheRest() throws Exception {
		start(ConnectivityManager.TYPE_WIFI);
		openDrawer();
		int count = PlayListHelper.getInstance().getTotalcount();
		List<String> names = StartApp.songs(home);
		home.findViewById(R.id.ll_downloadall).performClick();
		// Waits up to 30 s until every playlist song is downloaded and the queue is empty.
		AppHost.idleUntil(() -> AppHelper.getDownCompleteCount() == count && DownloadQueue.getInstance().isFinish(), 30000);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		drawer(false);

		// offline only the downloads are offered, and they play from their files
		network(-1);
		assertEquals("我的频道", StartApp.channel(home));
		assertEquals(Arrays.asList("我的下载"), StartApp.categories(home));
		assertTrue(StartApp.songs(home).containsAll(names));
		openDrawer();
		int playing = playingRow();
		SongInfo song = PlayListHelper.getInstance().getSongInfo(playing);
		String path = AppHelper.getDownloadCompleteInfo(song.getSong_url()).getLocal_path();

		// Delete asks first: the file is still there until confirm.
		row(playing).findViewById(R.id.btn_delete).performClick();
		AppHost.idleFor(300);
		assertTrue(new File(path).exists());
		confirm();
		assertFalse(new File(path).exists());
		assertNull(AppHelper.getDownloadCompleteInfo(song.getSong_url()));
		assertEquals(count - 1, list().getCount());
		assertEquals(count - 1, StartApp.songs(home).size());
		assertFalse(StartApp.songs(home).contains(song.getSong_name()));
		// After the playing song is deleted, another row is expected to show as playing.
		playingRow();
	}
}
