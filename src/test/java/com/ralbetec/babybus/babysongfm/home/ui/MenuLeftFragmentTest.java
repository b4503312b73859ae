/*
 * Opens the left drawer on a launched home screen and checks the recommended apps that the song
 * server returns. It waits until the first row's icon has loaded, then reads every name through
 * the adapter. Tapping the first row's download button must open that app's APK URL with
 * ACTION_VIEW.
 */
package com.ralbetec.babybus.babysongfm.home.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbetec.babybus.babysongfm.AppHost;
import com.ralbetec.babybus.babysongfm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The recommended apps in the left drawer, from the song server. */
@RunWith(RobolectricTestRunner.class)
public class MenuLeftFragmentTest {

	@Test
	public void openingDrawerListsServerAppsAndDownloadOpensApk() throws Exception {
		AppHost.startServer();
		HomeActivity home = AppHost.launch(ConnectivityManager.TYPE_WIFI);
		home.findViewById(R.id.btn_left_meun).performClick();
		ListView list = (ListView) home.findViewById(R.id.lv_recommend_list);
		// Drawing on each poll runs the layout passes that create rows and let the icon load.
		AppHost.drawUntil(home, () -> list.getChildCount() > 0
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.iv_icon)).getDrawable() != null, 20000);

		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			// Rows are built through the adapter rather than read as children, so items outside
			// the visible area are still counted.
			View row = list.getAdapter().getView(i, null, list);
			names[i] = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
		}
		assertEquals(Arrays.asList("宝宝学数字", "宝宝学画画", "宝宝认动物"), Arrays.asList(names));

		list.getChildAt(0).findViewById(R.id.btn_download).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://api.songs.example/apk/numbers.apk", intent.getDataString());
	}
}
