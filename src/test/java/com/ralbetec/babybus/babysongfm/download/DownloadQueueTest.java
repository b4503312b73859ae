/*
 * Tests DownloadQueue against the local database: how a song's download status is reported, when
 * add refuses a song, and what a failed download leaves behind. offline() starts a fresh process
 * with no network, so added songs stay queued and never start. record writes a DownloadSong row
 * directly, finished or not. assertStatus checks that the two status views agree: the SongDetail
 * status and progress, and the {status, progress} pair from getSongDownLoadStatus.
 */
package com.ralbetec.babybus.babysongfm.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.ralbetec.babybus.babysongfm.AppHost;
import com.ralbetec.babybus.babysongfm.common.AppHelper;
import com.ralbetec.babybus.babysongfm.db.DownloadInfo;
import com.ralbetec.babybus.babysongfm.db.DownloadSong;
import com.ralbetec.babybus.babysongfm.db.LocalDatabaseHelper;
import com.ralbetec.babybus.babysongfm.db.SongDetail;
import com.ralbetec.babybus.babysongfm.db.SongInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

	/**
	 * The id only feeds the name and the URL; the URL is what the queue and the rows match on.
	 */
	private static SongInfo song(int id) {
		SongInfo song = new SongInfo();
		song.setId(id);
		song.setSong_name("song" + id);
		song.setSong_url("http://api.songs.example/audio/" + id + ".wav");
		return song;
	}

	private static RuntimeExceptionDao<DownloadSong, Integer> rows() {
		return LocalDatabaseHelper.getHelper().getDownloadSongDAO();
	}

	private static void record(SongInfo song, boolean finished) {
		DownloadSong row = AppHelper.createDownloadSongFromSong(song);
		row.setIs_finished(finished);
		rows().createOrUpdate(row);
	}

	/** Without a network nothing starts, so added songs stay queued. */
	private static DownloadQueue offline() {
		AppHost.newProcess();
		AppHost.setNetwork(-1);
		return DownloadQueue.getInstance();
	}

	/**
	 * As the first test shows, status 1 means not queued, 2 queued or downloading, and 3 finished.
	 */
	private static void assertStatus(ArrayList<SongInfo> list, int status, int detailProgress, int progress) {
		SongDetail detail = AppHelper.getSongDetailList(list).get(0);
		assertEquals(status, detail.getDownloadStatus());
		assertEquals(detailProgress, detail.getProgress());
		assertArrayEquals(new int[] {status, progress}, AppHelper.getSongDownLoadStatus(list.get(0)));
	}

	@Test
	public void statusIsQueuedThenInProgressThenFinished() {
		DownloadQueue queue = offline();
		SongInfo song = song(5901);
		ArrayList<SongInfo> list = new ArrayList<SongInfo>(Arrays.asList(song));
		assertStatus(list, 1, 0, 0);

		queue.add(song);
		assertStatus(list, 2, 0, 0);
		// A stored progress row for the URL makes the queued song report 30 in both views while
		// its status stays 2.
		DownloadDBHelper.getInstance().insertInfos(Arrays.asList(new DownloadInfo(0, 0, 999, 300, song.getSong_url())));
		assertStatus(list, 2, 30, 30);
		record(song, true);
		// Once a finished row exists, the status is 3, the detail progress drops back to 0 and the
		// pair reports 100.
		assertStatus(list, 3, 0, 100);
	}

	@Test
	public void addRefusesQueuedAndRecordedSongs() {
		DownloadQueue queue = offline();
		assertTrue(queue.add(song(1)));
		// A second add of the same URL is refused and leaves one row, so an accepted add writes a
		// row.
		assertFalse(queue.add(song(1)));
		assertEquals(1, rows().countOf());

		record(song(2), true);
		record(song(3), false);
		// Any existing row blocks add, finished or not, and the refused songs are not put in the
		// queue.
		assertFalse(queue.add(song(2)));
		assertFalse(queue.add(song(3)));
		assertFalse(queue.isInQueued(song(2).getSong_url()));
		assertFalse(queue.isInQueued(song(3).getSong_url()));
	}

	@Test
	public void failedDownloadDropsItsRowSoItCanBeRetried() throws Exception {
		DownloadQueue queue = offline();
		// The network is switched on after the fresh process starts, so this song's download
		// actually runs.
		AppHost.setNetwork(ConnectivityManager.TYPE_WIFI);
		SongInfo song = song(7);
		// Nothing is expected to answer on loopback port 9; the download fails, and afterwards
		// there is no unfinished row and add accepts the song again.
		song.setSong_url("http://127.0.0.1:9/audio/7.wav");

		assertTrue(queue.add(song));
		AppHost.idleUntil(queue::isFinish, 40000);
		assertNull(AppHelper.getUnDownloadCompleteList());
		assertTrue(queue.add(song));

		// A download that breaks off halfway fails the same way, so the queue goes on.
		AppHost.idleUntil(queue::isFinish, 40000);
		// A plain GET gets the whole 1000 bytes. A request with a Range header gets 206 with
		// length 0, which HttpServer sends chunked; it writes 100 bytes and then throws, so the
		// body is cut off without a proper end.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			boolean range = ex.getRequestHeaders().getFirst("Range") != null;
			ex.sendResponseHeaders(range ? 206 : 200, range ? 0 : 1000);
			ex.getResponseBody().write(new byte[range ? 100 : 1000]);
			ex.getResponseBody().flush();
			if (range) {
				throw new IOException("cut");
			}
			ex.close();
		});
		server.start();
		SongInfo broken = song(8);
		broken.setSong_url("http://127.0.0.1:" + server.getAddress().getPort() + "/audio/8.wav");
		assertTrue(queue.add(broken));
		AppHost.idleUntil(queue::isFinish, 15000);
		assertNull(AppHelper.getUnDownloadCompleteList());
		// stop(0) closes the server at once instead of waiting for open exchanges.
		server.stop(0);
	}
}
