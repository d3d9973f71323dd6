/*
 * Draws mCount dots of radius 3dp, 12dp apart centre to centre and centred in the view. Only the
 * dot at mSelection is white, so a selection outside 0..mCount-1 leaves every dot grey.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A centred row of dots, the selected one white. */
public class FlipperIndicatorDotView extends View {
	private int mCount, mSelection;
	private final float mRadius, mSpace;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FlipperIndicatorDotView(Context context) {
		this(context, null);
	}

	public FlipperIndicatorDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		mRadius = 3 * d;
		mSpace = 12 * d;
	}

	public void setCount(int count) {
		mCount = count;
		// Width depends on the count, so a new measure is needed as well as a redraw. A selection
		// change only redraws.
		requestLayout();
		invalidate();
	}

	public void setSeletion(int position) {
		mSelection = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (mCount * mSpace), widthMeasureSpec), resolveSize((int) (mSpace), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// x is the first centre. With 3 dots, density 1 and width 36, x = (36 - 24) / 2 = 6, which
		// gives centres 6, 18 and 30.
		float x = (getWidth() - (mCount - 1) * mSpace) / 2, y = getHeight() / 2f;
		for (int i = 0; i < mCount; i++) {
			mPaint.setColor(i == mSelection ? 0xFFFFFFFF : 0xFF888888);
			canvas.drawCircle(x + i * mSpace, y, mRadius, mPaint);
		}
	}
}
