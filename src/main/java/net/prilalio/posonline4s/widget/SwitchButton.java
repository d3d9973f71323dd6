/*
 * A View that keeps one on/off flag and redraws whenever the flag changes. A click flips the flag
 * before the base click handling notifies any listener, so the listener already sees the new
 * state.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a track and a round thumb. A tap toggles it, then calls the click
 * listener. android:clickable="false" leaves taps to the parent row.
 */
public class SwitchButton extends View {
	private boolean mSwitchOn;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads android:clickable straight from the XML attributes so a layout can leave taps to
		// the parent row. With no attributes, or no such attribute, the view stays clickable.
		setClickable(attrs == null || attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "clickable", true));
	}

	public boolean isSwitchOn() {
		return mSwitchOn;
	}

	public void setSwitch(boolean on) {
		mSwitchOn = on;
		invalidate();
	}

	public void toggleSwitch() {
		setSwitch(!mSwitchOn);
	}

	@Override
	public boolean performClick() {
		toggleSwitch();
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 50 x 30 dp scaled by density, so density 2 gives 100 x 60 px, unless the
		// parent's spec fixes or caps the size.
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), r = h / 2;
		mRect.set(0, 0, getWidth(), h);
		mPaint.setColor(mSwitchOn ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		// The thumb radius is two pixels less than half the height. Its centre sits r from the
		// left edge when off and r from the right edge when on. For example, 30 px high gives
		// radius 13 at x = 15 or at width - 15.
		canvas.drawCircle(mSwitchOn ? getWidth() - r : r, r, r - 2, mPaint);
	}
}
