/*
 * Base for screens built in fixed steps. onCreate fills mContext, mInflater and mToast first, so
 * every hook can already use them. It then runs the four hooks in order, setting the layout before
 * initViews looks up its views. Subclasses must also supply onClick.
 */
package net.prilalio.posonline4s.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import net.prilalio.posonline4s.widget.MyToast;

/** onCreate依次调用setContentView、initData、initViews、handleData */
public abstract class BaseActivity2 extends BaseActivity implements View.OnClickListener {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected MyToast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		mToast = MyToast.getInstance(this);
		setContentView();
		initData(savedInstanceState);
		initViews();
		handleData();
	}

	protected abstract void setContentView();

	protected abstract void initData(Bundle savedInstanceState);

	protected abstract void initViews();

	protected abstract void handleData();
}
