// Stand-in for the SwitchButton library's class of the same name: the colours and size of a SwitchButton.
package com.kyleduo.switchbutton;

import android.graphics.Color;

public class Configuration {

	int mOnColor = Color.parseColor("#4CD964");
	int mOffColor = Color.parseColor("#CCCCCC");
	int mThumbColor = Color.WHITE;
	float mDensity;

	private Configuration(float density) {
		mDensity = density;
	}

	public static Configuration getDefault(float density) {
		return new Configuration(density);
	}

	public void setOnColor(int onColor) {
		mOnColor = onColor;
	}

	public void setOffColor(int offColor) {
		mOffColor = offColor;
	}
}
