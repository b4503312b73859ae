/*
 * Puts an image into either the background or the foreground image of an ImageView, so nine-patch
 * images stretch as the background while all other images are drawn as content. Each method clears
 * the slot it does not use, so an image shown earlier does not stay visible behind or over the new
 * one.
 */
package com.nostra13.universalimageloader.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.widget.ImageView;

public class DisplayUtil {
	public static void displayResources(ImageView imageView, int id) {
		TypedValue typedValue = new TypedValue();
		imageView.getContext().getResources().getValue(id, typedValue, true);
		// getValue with resolveRefs true gives the resource's file path, so a path such as
		// "bg.9.png" sends the resource to the background.
		if (typedValue.string.toString().contains("9.png")) {
			// 九宫格图片
			imageView.setBackgroundResource(id);
			imageView.setImageDrawable(null);
		} else {
			imageView.setBackgroundDrawable(null);
			imageView.setImageResource(id);
		}
	}

	public static void displayDrawable(ImageView imageView, Drawable drawable) {
		if (drawable == null) {
			imageView.setBackgroundDrawable(null);
			imageView.setImageDrawable(null);
		} else if (drawable instanceof NinePatchDrawable) {
			imageView.setBackgroundDrawable(drawable);
			imageView.setImageDrawable(null);
		} else {
			imageView.setImageDrawable(drawable);
			imageView.setBackgroundDrawable(null);
		}
	}

	public static void displayBitmap(ImageView imageView, Bitmap bitmap) {
		imageView.setBackgroundDrawable(null);
		imageView.setImageBitmap(bitmap);
	}
}
