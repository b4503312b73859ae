// Stand-in for the SwitchButton library's class of the same name: a switch drawn as a track in
// the on/off colour with a round thumb at its right/left end; a tap toggles it and fires the
// OnCheckedChangeListener.
package com.kyleduo.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends CompoundButton {

	private Configuration mConf;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mConf = Configuration.getDefault(getResources().getDisplayMetrics().density);
		setClickable(true);
		setFocusable(true);
	}

	public void setConfiguration(Configuration conf) {
		mConf = conf;
		requestLayout();
		invalidate();
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (48 * mConf.mDensity), widthMeasureSpec),
				resolveSize((int) (28 * mConf.mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2f;
		mRect.set(0, 0, w, h);
		mPaint.setColor(isChecked() ? mConf.mOnColor : mConf.mOffColor);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(mConf.mThumbColor);
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 2 * mConf.mDensity, mPaint);
	}
}
