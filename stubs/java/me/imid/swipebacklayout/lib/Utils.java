// Stand-in for the SwipeBackLayout library's class of the same name: turns an activity translucent
// so that the activity beneath shows while it slides away.
package me.imid.swipebacklayout.lib;

import android.app.Activity;
import android.os.Build;

public class Utils {

	public static void convertActivityToTranslucent(Activity activity) {
		// Activity.setTranslucent is public from API 30; older systems keep the activity opaque.
		if (Build.VERSION.SDK_INT >= 30) {
			activity.setTranslucent(true);
		}
	}
}
