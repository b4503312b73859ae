/*
 * A Gallery subclass that only adds the XML-inflation constructor and changes no behaviour.
 */
package com.ralbetec.babybus.babysongfm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 首页歌曲画廊
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
