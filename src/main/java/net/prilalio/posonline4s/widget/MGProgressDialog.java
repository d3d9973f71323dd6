/*
 * ProgressDialog subclass whose only constructor passes the context on.
 */
package net.prilalio.posonline4s.widget;

import android.app.ProgressDialog;
import android.content.Context;

/** Spinner progress dialog. */
public class MGProgressDialog extends ProgressDialog {
	public MGProgressDialog(Context context) {
		super(context);
	}
}
