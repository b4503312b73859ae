/*
 * Tests that drive PlayActionQueue directly, without the home screen. start() resets the process
 * and sets Wi-Fi through AppHost, and gives every media source AppHost.mediaDuration. It then
 * fills the play list with three songs whose URLs come from url(i), runs MusicService and
 * subscribes this test to EventBus. Tests add PlayActionEvents to the queue and check the result
 * in two ways. They poll the static mMediaPlayer by reflection, and they read the "loading n" and
 * "playing n" entries that onEvent records.
 */
package com.ralbetec.babybus.babysongfm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.ralbetec.babybus.babysongfm.AppHost;
import com.ralbetec.babybus.babysongfm.common.PlayListHelper;
import com.ralbetec.babybus.babysongfm.db.LocalDatabaseHelper;
import com.ralbetec.babybus.babysongfm.db.SongInfo;
import com.ralbetec.babybus.babysongfm.event.PlayActionEvent;
import com.ralbetec.babybus.babysongfm.event.PlayStatusEvent;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayActionQueueTest {

	/** "loading" or "playing" and the index, for each status the queue posts. */
	private final List<String> statuses = new CopyOnWriteArrayList<String>();

	/**
	 * Other statuses are ignored, so the list holds only loads and starts tagged with their play
	 * index.
	 */
	public void onEvent(PlayStatusEvent event) {
		if (event.playStatus == PlayStatusEvent.PLAYSTATUS_LOADING || event.playStatus == PlayStatusEvent.PLAYSTATUS_PLAYING) {
			statuses.add((event.playStatus == PlayStatusEvent.PLAYSTATUS_LOADING ? "loading " : "playing ") + event.playIndex);
		}
	}

	/** The music service running over a play list of three songs. */
	private PlayActionQueue start() {
		Context app = RuntimeEnvironment.getApplication();
		AppHost.newProcess();
		AppHost.setNetwork(ConnectivityManager.TYPE_WIFI);
		// The second argument, 0, makes preparation finish at once; one test below replaces this
		// provider.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(AppHost.mediaDuration, 0));
		LocalDatabaseHelper.init(app);
		ArrayList<SongInfo> songs = new ArrayList<SongInfo>();
		for (int i = 0; i < 3; i++) {
			SongInfo song = new SongInfo();
			song.setId(100 + i);
			song.setSong_name("song " + i);
			song.setSong_url(url(i));
			songs.add(song);
		}
		PlayListHelper.getInstance().init(1, "test", songs);
		MusicService.start(app);
		AppHost.runServices();
		// Registering after the service starts keeps the startup statuses out of the list.
		EventBus.getDefault().register(this);
		return PlayActionQueue.getInstance();
	}

	private static String url(int index) {
		return "http://api.songs.example/audio/" + index + ".wav";
	}

	private static MediaPlayer player() {
		try {
			java.lang.reflect.Field field = PlayActionQueue.class.getDeclaredField("mMediaPlayer");
			field.setAccessible(true);
			return (MediaPlayer) field.get(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static boolean playing(int index) {
		MediaPlayer mp = player();
		return mp != null && mp.isPlaying() && DataSource.toDataSource(url(index)).equals(shadowOf(mp).getDataSource());
	}

	@Test
	public void fastNextIsDroppedUntilTheNextSongPlays() {
		PlayActionQueue queue = start();
		// Both arrive before the first next's song is prepared: the second is dropped.
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_NEXT, 0));
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_NEXT, 1));
		AppHost.idleUntil(() -> playing(0), 30000);
		// The extra idle gives a dropped next time to show up, had it been queued.
		AppHost.idleFor(500);
		assertTrue(playing(0));
		assertFalse(statuses.contains("loading 1"));
		// Once it plays, a next is taken.
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_NEXT, 1));
		AppHost.idleUntil(() -> playing(1), 30000);
		// So is a next after a pause or a stop, with nothing preparing.
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_PAUSE, 1));
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_NEXT, 2));
		AppHost.idleUntil(() -> playing(2), 30000);
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_STOP, -1));
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_NEXT, 0));
		AppHost.idleUntil(() -> playing(0), 30000);
	}

	@Test
	public void aPauseWhilePreparingHoldsAndABrokenSongIsTriedOnceThenSkipped() {
		PlayActionQueue queue = start();
		// Preparation now takes 1000, and url(1) fails 100 into playback with MEDIA_ERROR_UNKNOWN.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(AppHost.mediaDuration, 1000);
			if (source.equals(DataSource.toDataSource(url(1)))) {
				info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
			return info;
		});
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_PLAY, 0));
		AppHost.idleUntil(() -> player() != null && shadowOf(player()).getState() == ShadowMediaPlayer.State.PREPARING, 30000);
		// Waiting 200 more puts the pause in the middle of the 1000 preparation.
		AppHost.idleFor(200);
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_PAUSE, 0));
		// Runs well past the end of preparation; the paused queue must not start the song once it
		// is prepared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFalse(player().isPlaying());

		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_PLAY, 1));
		AppHost.idleUntil(() -> {
			// Each poll advances the looper by 200, so the scheduled error fires and the queue
			// moves on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return playing(0) || playing(2);
		}, 30000);
		// Exactly two loads of index 1 means it was retried once and then skipped.
		assertEquals(2, statuses.stream().filter("loading 1"::equals).count());
	}

	@Test
	public void playResumesTheLoadedSongAndReloadsAnyOther() {
		PlayActionQueue queue = start();
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_PLAY, 0));
		AppHost.idleUntil(() -> playing(0), 30000);
		// Playing 3000 first makes the position test below tell a resume from a reload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_PAUSE, 0));
		assertFalse(player().isPlaying());

		// Same index, same song: the paused player goes on where it was.
		statuses.clear();
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_PLAY, 0));
		AppHost.idleUntil(() -> playing(0), 30000);
		// A position of at least 3000 with no new load shows the same player resumed.
		assertTrue(player().getCurrentPosition() >= 3000 && !statuses.contains("loading 0"));

		// Another index is loaded from its start.
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_PAUSE, 0));
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_PLAY, 2));
		AppHost.idleUntil(() -> playing(2), 30000);
		assertTrue(player().getCurrentPosition() < 3000 && statuses.contains("loading 2"));

		// After a stop nothing is loaded, so even the same index loads again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		statuses.clear();
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_STOP, -1));
		queue.add(new PlayActionEvent(PlayActionEvent.ACTION_PLAY, 2));
		AppHost.idleUntil(() -> playing(2), 30000);
		assertTrue(player().getCurrentPosition() < 3000 && statuses.contains("loading 2"));
	}
}
