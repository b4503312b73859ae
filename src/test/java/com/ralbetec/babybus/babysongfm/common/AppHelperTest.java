/*
 * Tests two AppHelper utilities: the prompt before playing on cellular, and the signed URL
 * builder. The prompt test uses a bare activity and walks through cellular without and with
 * consent, then Wi-Fi, then no network. It counts onSure calls in sure and compares the number of
 * shown dialogs to prove that no dialog appeared. The URL test computes its expected sign with the
 * local md5 helper.
 */
package com.ralbetec.babybus.babysongfm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;

import com.ralbetec.babybus.babysongfm.AppHost;
import com.ralbetec.babybus.babysongfm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

	/**
	 * Counts onSure calls; JUnit makes a new instance for each test, so it starts at 0.
	 */
	private int sure;

	@Test
	public void netTipDialogAsksOnCellularOnlyUntilConsented() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.ConfirmInterface confirm = () -> sure++;

		AppHost.setNetwork(ConnectivityManager.TYPE_MOBILE);
		AppHelper.showNetTipDialog_play(activity, confirm);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CommonDialog && dialog.isShowing());
		// Cancel must leave consent off and must not call onSure.
		dialog.findViewById(R.id.bt_cancel).performClick();
		assertFalse(AppHelper.isUseCellNet());
		assertEquals(0, sure);

		AppHelper.showNetTipDialog_play(activity, confirm);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm).performClick();
		assertTrue(AppHelper.isUseCellNet());
		assertEquals(1, sure);

		// With consent, and on Wi-Fi without it, no dialog: onSure at once.
		int dialogs = ShadowDialog.getShownDialogs().size();
		AppHelper.showNetTipDialog_play(activity, confirm);
		AppHelper.setIsUseCellNet(false);
		AppHost.setNetwork(ConnectivityManager.TYPE_WIFI);
		AppHelper.showNetTipDialog_play(activity, confirm);
		assertEquals(3, sure);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// No network: a toast and nothing else.
		AppHost.setNetwork(-1);
		AppHelper.showNetTipDialog_play(activity, confirm);
		assertEquals(3, sure);
		assertEquals(activity.getString(R.string.hint_networkerror), ShadowToast.getTextOfLatestToast());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * MD5 as lowercase hex; the signum 1 keeps the BigInteger positive, and %032x puts back the
	 * leading zeros that BigInteger drops.
	 */
	private static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	@Test
	public void getUrlSortsTheQueryAndSignsTheValues() throws Exception {
		// The signed string is the parameter values in sorted key order, followed by the key:
		// limit 40, offset 0, playListId 7 give "4007". A path starting with / gets the API host
		// in front of it.
		assertEquals("http://api.songs.example/getsonglistbyplaylistid?limit=40&offset=0&playListId=7&sign="
				+ md5("4007YOUR_SIGN_KEY"), AppHelper.getUrl("/getsonglistbyplaylistid", AppHelper.getPlayListParams(7, 0)));
		HashMap<String, Integer> params = new HashMap<String, Integer>();
		params.put("b", 2);
		params.put("B", 1);
		// String order puts B before b, so the query gets B=1&b=2 and the signed string starts
		// "12"; the c=3 already in the URL is kept but is not signed.
		assertEquals("http://x.example/a?c=3&B=1&b=2&sign=" + md5("12YOUR_SIGN_KEY"),
				AppHelper.getUrl("http://x.example/a?c=3", params));
		// With null params, no query and no sign are added.
		assertEquals("http://api.songs.example/list", AppHelper.getUrl("/list", null));
	}
}
