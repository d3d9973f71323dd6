/*
 * Feeds every touch of the image view to a GestureDetector and turns a completed single tap into
 * relative coordinates. The listener may be set at any time or left null.
 */
package net.prilalio.posonline4s.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/** Listens to an ImageView's touches; a single tap calls the OnPhotoTapListener. */
public class PhotoViewAttacher implements View.OnTouchListener {
	public interface OnPhotoTapListener {
		/** x and y are the tap's position as fractions of the view's width and height. */
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final GestureDetector mDetector;
	private OnPhotoTapListener mListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes onTouch return true, so the view keeps receiving
				// the gesture. Without it the up event never reaches the detector.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mListener != null)
					mListener.onPhotoTap(mImageView, e.getX() / mImageView.getWidth(), e.getY() / mImageView.getHeight());
				return true;
			}
		});
		imageView.setOnTouchListener(this);
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		return mDetector.onTouchEvent(ev);
	}
}
