/*
 * Creates a PhotoViewAttacher in its constructor, and the attacher installs itself as the touch
 * listener. Setting another touch listener on this view would replace it.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** ImageView with a PhotoViewAttacher reporting taps. */
public class PhotoView extends ImageView {
	private final PhotoViewAttacher mAttacher;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAttacher = new PhotoViewAttacher(this);
	}

	public PhotoViewAttacher getPhotoViewAttacher() {
		return mAttacher;
	}
}
