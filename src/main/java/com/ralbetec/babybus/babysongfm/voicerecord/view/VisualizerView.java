/*
 * Scrolling volume bar chart. receive stores levels in a 128-slot ring and requests a redraw from
 * any thread. onDraw draws the newest level at the right edge and older ones to its left, one bar
 * per slot, until the width or the stored levels run out. The ring is the only shared state, and
 * both sides lock it.
 */
package com.ralbetec.babybus.babysongfm.voicerecord.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 音量柱状图：每收到一个音量画一根竖条，最新的在最右边，旧的依次左移
 */
public class VisualizerView extends View {

	private static final int MAX_LEVEL = Short.MAX_VALUE;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mBarWidth;
	private final int[] mLevels = new int[128];
	private int mCount = 0;// 收到的音量总数

	public VisualizerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Bars are 6dp wide, with one bar width of gap, so each step is 12dp.
		mBarWidth = 6 * getResources().getDisplayMetrics().density;
		mPaint.setColor(0xCCFFFFFF);
	}

	/**
	 * 收到一次音量（0-32767），可在任意线程调用
	 */
	public void receive(int level) {
		synchronized (mLevels) {
			// mCount modulo the length gives the next slot, so the 129th level overwrites the
			// first.
			mLevels[mCount % mLevels.length] = level;
			mCount++;
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = mBarWidth * 2;
		float centerY = getHeight() / 2f;
		synchronized (mLevels) {
			// As many bars as fit, but never more than were received or stored. For example, a
			// 288px-wide view at density 2 has 24px steps, so it shows at most 12 bars.
			int bars = Math.min((int) (getWidth() / step), Math.min(mCount, mLevels.length));
			for (int i = 0; i < bars; i++) {
				int level = mLevels[(mCount - 1 - i) % mLevels.length];
				// Half-height grows with level up to centerY. With a view 200px high, level 16384
				// gives about 50px above and 50px below the center. A silent bar keeps a minimum
				// of half a bar width, so it stays visible.
				float half = Math.max(mBarWidth / 2, centerY * level / MAX_LEVEL);
				float right = getWidth() - i * step;
				canvas.drawRect(right - mBarWidth, centerY - half, right, centerY + half, mPaint);
			}
		}
	}
}
