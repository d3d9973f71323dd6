// Stand-in for Umeng social's Sina Weibo SSO handler.
package com.umeng.socialize.sso;

import android.content.Context;

public class SinaSsoHandler extends UMSsoHandler {
	public SinaSsoHandler(Context context) {
	}
}
