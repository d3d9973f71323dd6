/*
 * Holds a SimpleDialog's title, message, optional content view, and the text and listener of up to
 * two buttons in package-visible fields. create passes the builder itself to the SimpleDialog
 * constructor, which reads those fields. Every setter returns the builder so calls can be chained,
 * and calling the same setter again replaces the earlier value.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** Collects a SimpleDialog's title, message, content view and buttons. */
public class SimpleDialogBuilder {
	final Context mContext;
	CharSequence mTitle, mMessage, mPositiveText, mNegativeText;
	View mContentView;
	DialogInterface.OnClickListener mPositiveListener, mNegativeListener;

	public SimpleDialogBuilder(Context context) {
		mContext = context;
	}

	/**
	 * The resource-id overloads turn the id into text through the context given at construction.
	 * That context must therefore be non-null, and an unknown id makes getText throw
	 * Resources.NotFoundException.
	 */
	public SimpleDialogBuilder setTitle(int resId) {
		return setTitle(mContext.getText(resId));
	}

	public SimpleDialogBuilder setTitle(CharSequence title) {
		mTitle = title;
		return this;
	}

	public SimpleDialogBuilder setMessage(CharSequence message) {
		mMessage = message;
		return this;
	}

	public SimpleDialogBuilder setContentView(View view) {
		mContentView = view;
		return this;
	}

	public SimpleDialogBuilder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
		return setPositiveButton(mContext.getText(resId), listener);
	}

	public SimpleDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		mPositiveText = text;
		mPositiveListener = listener;
		return this;
	}

	public SimpleDialogBuilder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
		return setNegativeButton(mContext.getText(resId), listener);
	}

	public SimpleDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		mNegativeText = text;
		mNegativeListener = listener;
		return this;
	}

	public SimpleDialog create() {
		return new SimpleDialog(this);
	}
}
