/*
 * Shows a one-time guide overlay above this FrameLayout's children. The overlay is either a dimmed
 * layer with a clear rectangle over one child, or an image on a dimmed background. Every entry
 * point first checks a per-tag flag in PreferencesHelper. It then hands the layer to showLayer,
 * which sets the flag and adds the layer last, so it draws above all existing children until a tap
 * removes it.
 */
package com.babybus.android.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldalin.android.fw.helper.Helper;
import com.veldalin.android.fw.helper.PreferencesHelper;

/**
 * 引导层容器
 * 每个guideTag只显示一次（记录在PreferencesHelper中）：在子View之上盖一层半透明遮罩，点击后移除
 */
public class GuideLayout extends FrameLayout {

	/** 遮罩颜色 */
	private static final int GUIDE_COLOR = 0x99000000;
	private static final String KEY_PREFIX = "GUIDE_SHOWN_";

	public GuideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 显示引导层，空出guideView所在区域；guideView需已显示在屏幕上 */
	public void init(String guideTag, View guideView) {
		if (Helper.isNull(guideView) || hasShown(guideTag)) {
			return;
		}
		// Both positions are in window coordinates, and their difference places the hole inside
		// this layout. A guide view at window (100, 300) in a layout at (0, 200) gives a hole
		// starting at (100, 100). If the view has not been laid out yet, its size is 0, so nothing
		// is left clear.
		int[] viewLoc = new int[2];
		int[] selfLoc = new int[2];
		guideView.getLocationInWindow(viewLoc);
		getLocationInWindow(selfLoc);
		int left = viewLoc[0] - selfLoc[0];
		int top = viewLoc[1] - selfLoc[1];
		final Rect hole = new Rect(left, top, left + guideView.getWidth(), top + guideView.getHeight());
		showLayer(guideTag, new View(getContext()) {
			@Override
			protected void onDraw(Canvas canvas) {
				canvas.save();
				// DIFFERENCE lets drawColor paint everywhere except the hole; the save/restore
				// pair keeps that clip from outlasting this draw.
				canvas.clipRect(hole, Region.Op.DIFFERENCE);
				canvas.drawColor(GUIDE_COLOR);
				canvas.restore();
			}
		});
	}

	/** 显示引导层，空出id对应控件所在区域 */
	public void init(String guideTag, int id) {
		// findViewById searches only this layout's subtree. If no view has the id, the other init
		// returns at its null check and the tag is not marked as shown.
		init(guideTag, findViewById(id));
	}

	/** 显示引导层，使用图片资源 */
	public void initWithBitmap(String guideTag, int bitmapId) {
		if (hasShown(guideTag)) {
			return;
		}
		ImageView image = new ImageView(getContext());
		image.setBackgroundColor(GUIDE_COLOR);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageResource(bitmapId);
		showLayer(guideTag, image);
	}

	private boolean hasShown(String guideTag) {
		return PreferencesHelper.getInstance().getBoolean(KEY_PREFIX + guideTag, false);
	}

	/** 记录已显示，遮罩盖在最上层，点击移除 */
	private void showLayer(String guideTag, View layer) {
		// The flag is stored when the layer is added, not when it is tapped, so leaving the screen
		// without tapping still counts as shown.
		PreferencesHelper.getInstance().putBoolean(KEY_PREFIX + guideTag, true);
		// The layer fills the whole layout and is clickable, so every tap lands on it, including
		// taps inside the hole; the first tap removes it.
		layer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				removeView(v);
			}
		});
		addView(layer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
