// Stand-in for Umeng social's SSO handler base: adding a platform changes nothing here.
package com.umeng.socialize.sso;

public class UMSsoHandler {
	public void setTargetUrl(String url) {
	}

	public void addToSocialSDK() {
	}
}
