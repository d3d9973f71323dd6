// Stand-in for Umeng social's UMSocialService: every sign-in succeeds at once with a profile made from the platform name.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	// e.g. "qq_uid_1"
	private static String uid(SHARE_MEDIA platform) {
		return platform.name().toLowerCase() + "_uid_1";
	}

	/**
	 * Both callbacks run before this returns, and onError and onCancel are never called; Umeng's
	 * answer comes later, after the platform's login page.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		Bundle value = new Bundle();
		value.putString("uid", uid(platform));
		listener.onComplete(value, platform);
	}

	// WeChat answers openid/nickname/headimgurl and no uid; QQ and Sina answer uid/screen_name/profile_image_url.
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		String uid = uid(platform), name = platform + "用户", avatar = "http://img.example/" + uid + ".png";
		Map<String, Object> info = new HashMap<String, Object>();
		if (platform == SHARE_MEDIA.WEIXIN) {
			info.put("openid", uid);
			info.put("nickname", name);
			info.put("headimgurl", avatar);
		} else {
			info.put("uid", uid);
			info.put("screen_name", name);
			info.put("profile_image_url", avatar);
		}
		listener.onComplete(200, info);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		listener.onComplete(200, new SocializeEntity());
	}
}
