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

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

	private int sure;

	@Test
	public void netTipDialogAsksOnCellularOnlyUntilConsented() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppHelper.ConfirmInterface confirm = () -> sure++;

		AppHost.setNetwork(ConnectivityManager.TYPE_MOBILE);
		AppHelper.showNetTipDialog_play(activity, confirm);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof CommonDialog && dialog.isShowing());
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
}
