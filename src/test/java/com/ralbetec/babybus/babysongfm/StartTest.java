/*
 * Launches once on Wi-Fi, with no server started, and checks that the home screen shows the seeded
 * first channel, its five categories in exact order, and a song list that includes two given
 * titles. The screen is read through StartApp's static readers, and containsAll lets the song list
 * hold other songs in any order.
 */
package com.ralbetec.babybus.babysongfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import com.ralbetec.babybus.babysongfm.home.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherReachesHomeWithSeededChannel() {
		HomeActivity home = AppHost.launch(ConnectivityManager.TYPE_WIFI);

		assertEquals("多语频道", StartApp.channel(home));
		List<String> categories = StartApp.categories(home);
		assertEquals(Arrays.asList("新歌", "中文", "英语", "日韩", "全球"), categories);
		assertTrue(StartApp.songs(home).containsAll(Arrays.asList("小星星", "两只老虎")));
	}
}
