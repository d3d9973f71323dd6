/*
 * Bean for a user profile, plus parse, which turns the userprofile reply text into a Bundle. A
 * parsed reply always carries resultcode, then entity on 200 or reason otherwise. Gson fills the
 * fields, so only getters exist.
 */
package net.prilalio.posonline4s.bean;

import android.os.Bundle;

import com.google.gson.Gson;

import java.io.IOException;

import net.prilalio.posonline4s.AppException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用户资料：昵称、等级、头像地址
 */
public class UserInfo extends Base {

	private static final long serialVersionUID = 1L;
	private String alias;
	private String level;
	private String photo;

	public String getAlias() {
		return alias;
	}

	public String getLevel() {
		return level;
	}

	public String getPhoto() {
		return photo;
	}

	/**
	 * 解析JSON：resultcode为200时entity为result的第一个元素，否则为reason
	 */
	public static Bundle parse(String jsonStr) throws IOException, AppException {
		Bundle bundle = new Bundle();
		try {
			// A null jsonStr yields an empty Bundle with no resultcode, and getInt on that key
			// then returns 0.
			if (null != jsonStr) {
				JSONObject jsonObj = (JSONObject) new JSONTokener(jsonStr).nextValue();
				int resultcode = jsonObj.getInt("resultcode");
				bundle.putInt("resultcode", resultcode);
				if (resultcode == 200) {
					// Only the first element of result is used; for example, result
					// [{"alias":"a","level":"3"}] gives an entity with alias a and level 3. An
					// empty array throws JSONException, which is wrapped as AppException.
					bundle.putSerializable("entity", new Gson().fromJson(
							jsonObj.getJSONArray("result").get(0).toString(), UserInfo.class));
				} else {
					bundle.putString("reason", jsonObj.getString("reason"));
				}
			}
		} catch (JSONException e) {
			throw AppException.json(e);
		}
		return bundle;
	}
}
