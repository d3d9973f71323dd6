/*
 * Built only through SimpleDialogBuilder in this package, whose fields supply the texts, views and
 * listeners. The constructor stacks a title, the optional message and content view, and then the
 * button row, padding each text 12dp.
 */
package net.prilalio.posonline4s.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, optional message and content view, and a button row (negative
 * android.R.id.button2, positive android.R.id.button1). The buttons only call their listener.
 */
public class SimpleDialog extends Dialog {
	private final TextView mTitleView;
	private final int mPad;

	SimpleDialog(SimpleDialogBuilder b) {
		super(b.mContext);
		// Must come before setContentView. The title therefore lives in mTitleView, which setTitle
		// updates in place of the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context c = b.mContext;
		// Computed before the first addText call, which reads it for padding.
		mPad = (int) (12 * c.getResources().getDisplayMetrics().density);
		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		mTitleView = addText(root, b.mTitle, 18);
		if (b.mMessage != null)
			addText(root, b.mMessage, 16);
		if (b.mContentView != null)
			root.addView(b.mContentView);
		LinearLayout bar = new LinearLayout(c);
		addButton(bar, android.R.id.button2, b.mNegativeText, b.mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
		addButton(bar, android.R.id.button1, b.mPositiveText, b.mPositiveListener, DialogInterface.BUTTON_POSITIVE);
		root.addView(bar);
		setContentView(root);
	}

	private TextView addText(LinearLayout parent, CharSequence text, int sp) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextSize(sp);
		tv.setPadding(mPad, mPad, mPad, mPad);
		parent.addView(tv);
		return tv;
	}

	private void addButton(LinearLayout bar, int id, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
		// A null text leaves that button out. Each shown button gets weight 1, so two buttons
		// split the row equally.
		if (text == null)
			return;
		TextView btn = addText(bar, text, 16);
		btn.setId(id);
		btn.setGravity(Gravity.CENTER);
		btn.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onClick(SimpleDialog.this, which);
			}
		});
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}
}
