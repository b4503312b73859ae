/*
 * Runs the catalog sync the home screen starts against the song server from AppHost.startServer,
 * and checks the local database afterwards. synced() launches on Wi-Fi and idles until
 * SyncDataService has stopped, for up to 60 s. The first test checks the stored channels, one
 * category, the song count taken from the stub file and the stored sync date. It then checks that
 * a second launch on the same day does not sync again. The second test stores rows the server no
 * longer knows, and checks that they survive its failed replies and that paging continues past
 * them.
 */
package com.ralbetec.babybus.babysongfm.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.net.ConnectivityManager;

import com.ralbetec.babybus.babysongfm.AppHost;
import com.ralbetec.babybus.babysongfm.R;
import com.ralbetec.babybus.babysongfm.StartApp;
import com.ralbetec.babybus.babysongfm.common.AppHelper;
import com.ralbetec.babybus.babysongfm.db.CategoryInfo;
import com.ralbetec.babybus.babysongfm.db.ChannelInfo;
import com.ralbetec.babybus.babysongfm.db.LocalDatabaseHelper;
import com.ralbetec.babybus.babysongfm.db.LocalSong;
import com.ralbetec.babybus.babysongfm.home.ui.HomeActivity;
import com.ralbetec.babybus.babysongfm.service.SyncDataService;
import com.veldalin.android.fw.helper.DateHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The catalog sync the home screen starts (SyncDataService running AsyncDataTask) against the song server. */
@RunWith(RobolectricTestRunner.class)
public class AsyncDataTaskTest {

	@Before
	public void server() throws Exception {
		AppHost.startServer();
	}

	/** Starts the app and waits for the sync the home screen starts to end. */
	private static HomeActivity synced() {
		HomeActivity home = AppHost.launch(ConnectivityManager.TYPE_WIFI);
		AppHost.idleUntil(() -> !AppHost.isRunning(SyncDataService.class), 60000);
		return home;
	}

	@Test
	public void syncStoresCatalogOnceADayAndHomeShowsServerOnlyChannel() throws Exception {
		synced();
		LocalDatabaseHelper db = LocalDatabaseHelper.getHelper();
		List<String> channels = new ArrayList<String>();
		// Sorted on the "order" column, ascending, so the list follows the channels' display
		// order.
		for (ChannelInfo channel : db.getChannelDAO().queryBuilder().orderBy("order", true).query()) {
			channels.add(channel.getSonglist_category_name());
		}
		assertEquals(Arrays.asList("多语频道", "特色频道", "故事频道"), channels);
		CategoryInfo fable = db.getCategoryDAO().queryForId(72);
		assertEquals(7, fable.getChannel_id());
		assertEquals(1, fable.getOrder());
		// The expected count comes from the stub file: each "song|" line adds 1, each "gen|" line
		// adds the number in its third field, and any other line adds nothing; for example,
		// "gen|x|46" adds 46.
		long songs = 0;
		for (String line : Files.readAllLines(Paths.get("stubs/songs.txt"))) {
			songs += line.startsWith("song|") ? 1 : line.startsWith("gen|") ? Integer.parseInt(line.split("\\|")[2]) : 0;
		}
		assertEquals(songs, db.getLocalSongDAO().countOf());
		// The sync date is stored as today in yyyyMMdd form.
		assertEquals(DateHelper.date2String("yyyyMMdd"), AppHelper.getLastDate_AsyncData());

		// a second start the same day asks nothing: a removed row stays removed
		db.getLocalSongDAO().deleteById("49_4901");
		HomeActivity home = synced();
		assertNull(LocalDatabaseHelper.getHelper().getLocalSongDAO().queryForId("49_4901"));

		// Two turns from the first channel reach the third; each turn waits up to 30 s for the
		// expected name.
		for (String name : Arrays.asList("特色频道", "故事频道")) {
			home.findViewById(R.id.btn_changechannel).performClick();
			AppHost.idleUntil(() -> name.equals(StartApp.channel(home)), 30000);
		}
		assertEquals(Arrays.asList("童话", "寓言"), StartApp.categories(home));
		assertEquals(Arrays.asList("小兔子找妈妈", "月亮上的秋千"), StartApp.songs(home));
	}

	@Test
	public void pagesUntilEmptyAndFailedRepliesKeepRows() throws Exception {
		// Launching with -1 stores today's date without syncing, which is why the date is cleared
		// before synced().
		AppHost.launch(-1); // offline: the seeded rows, no request (and today's date stored, cleared below)
		// rows stored earlier for a channel and a play list the server no longer has: it answers code -1
		LocalDatabaseHelper db = LocalDatabaseHelper.getHelper();
		ChannelInfo channel = new ChannelInfo();
		channel.setId(4);
		channel.setSonglist_category_name("旧频道");
		channel.setOrder(3);
		db.getChannelDAO().create(channel);
		CategoryInfo category = new CategoryInfo();
		category.setId(48);
		category.setSong_list_name("旧歌单");
		category.setChannel_id(4);
		category.setOrder(5);
		db.getCategoryDAO().create(category);
		LocalSong song = new LocalSong();
		song.setCate_id("48_4801");
		song.setSong_name("旧歌");
		db.getLocalSongDAO().create(song);
		AppHelper.setLastDate_AsyncData("");

		synced();
		db = LocalDatabaseHelper.getHelper();
		// Channel 4 and category 48 keep their local name and order because the server's code -1
		// replies leave them untouched.
		assertEquals("旧频道", db.getChannelDAO().queryForId(4).getSonglist_category_name());
		assertEquals(3, db.getChannelDAO().queryForId(4).getOrder());
		category = db.getCategoryDAO().queryForId(48);
		assertEquals(4, category.getChannel_id());
		assertEquals(5, category.getOrder());
		assertEquals("旧歌", db.getLocalSongDAO().queryForId("48_4801").getSong_name());
		// the walk went on past them; 中文 (51) has 46 songs: its first page of exactly 40 asked for the
		// next, and the empty third page ended it
		assertNotNull(db.getCategoryDAO().queryForId(71));
		// 5101 to 5146 is 46 ids: 40 from the first page and 6 from the second.
		for (int id = 5101; id <= 5146; id++) {
			assertNotNull(db.getLocalSongDAO().queryForId("51_" + id));
		}
	}
}
