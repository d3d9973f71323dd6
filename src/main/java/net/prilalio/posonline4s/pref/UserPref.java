/*
 * Singleton over the user preferences file. Like LoadPref, it rebinds to PosOnlineApp.pThis and
 * writes only through beginTransaction, setters and commit. Plain keys hold login state and
 * profile text, while CUR_USER and USERS hold PrefUser objects serialised with fastjson, the
 * latter as a JSON array with one entry per user name. addUser reads the committed list, so two
 * addUser calls in one transaction keep only the second; commit between them to keep both.
 */
package net.prilalio.posonline4s.pref;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.bean.PrefUser;
import net.prilalio.posonline4s.common.PrefUtils;

/** The logged-in user's data, the current user and the saved users (JSON). String getters give "" when unset. */
public class UserPref
{
	private static final String PREF_FILE_NAME = "user";

	/**
	 * These key names are what is stored on disk; renaming one loses what was saved under the old
	 * name.
	 */
	private final String USER_NAME_AND_PASSWORD = "user_name_and_password";
	private final String USER_OBJECTID = "user_objectid";
	/**
	 * Prefix for per-user keys; the user id is appended, giving one key per user.
	 */
	private final String LAST_OBJECTID = "last_objectid_";
	private final String USER_ID = "user_id";
	private final String LOGIN_TYPE = "login_type";
	private final String USER_HOLD_ID = "user_hold_id";
	private final String ALLOW_AUTO_LOGIN = "allow_auto_login";
	private final String CUR_USER = "cur_user";
	private final String USERS = "users";
	private final String USER_TOKEN = "user_token";
	private final String USER_TYPE = "user_type";
	private final String USER_ALIAS = "user_alias";
	private final String USER_LEVEL = "user_level";
	private final String USER_AVATER_URL = "user_avater_url";

	private static UserPref mInstance = null;
	private static Context mContext;
	private static PrefUtils mPrefUtils;

	private UserPref()
	{
	}

	public static UserPref getInstance()
	{
		// A new Application (as in tests) gets its own preferences.
		if (mContext != PosOnlineApp.pThis)
		{
			mContext = PosOnlineApp.pThis;
			mPrefUtils = new PrefUtils(mContext, PREF_FILE_NAME);
		}
		if (mInstance == null)
			mInstance = new UserPref();
		return mInstance;
	}

	public UserPref beginTransaction()
	{
		// Must come before any setter, or the setter throws; several setters may then share one
		// commit.
		mPrefUtils.beginTransaction();
		return this;
	}

	public UserPref commit()
	{
		mPrefUtils.commit();
		return this;
	}

	/** "UserName=...&Pwd=..." as the old API expects. */
	public String getUserNameAndPassword()
	{
		return mPrefUtils.getPrefString(USER_NAME_AND_PASSWORD, "");
	}

	public UserPref setUserNameAndPassword(String userAndPwd)
	{
		mPrefUtils.setPrefString(USER_NAME_AND_PASSWORD, userAndPwd);
		return this;
	}

	/** The current vehicle id. */
	public String getUserObjectid()
	{
		return mPrefUtils.getPrefString(USER_OBJECTID, "");
	}

	public UserPref setUserObjectid(String objectId)
	{
		mPrefUtils.setPrefString(USER_OBJECTID, objectId);
		return this;
	}

	/** The vehicle id last chosen by user userId; "" when none. */
	public String getUserLastObjectId(String userId)
	{
		// userId is appended as text; for example, "42" reads the key last_objectid_42.
		return mPrefUtils.getPrefString(LAST_OBJECTID + userId, "");
	}

	public String getUserID()
	{
		return mPrefUtils.getPrefString(USER_ID, "");
	}

	public UserPref setUserId(String userId)
	{
		mPrefUtils.setPrefString(USER_ID, userId);
		return this;
	}

	/** 0 normal, 1 QQ, 2 WeChat, 3 Sina. */
	public int getLoginType()
	{
		return mPrefUtils.getPrefInt(LOGIN_TYPE, 0);
	}

	public UserPref setLoginType(int loginType)
	{
		mPrefUtils.setPrefInt(LOGIN_TYPE, loginType);
		return this;
	}

	public UserPref setUserHoldId(String holdId)
	{
		mPrefUtils.setPrefString(USER_HOLD_ID, holdId);
		return this;
	}

	public UserPref setAllowAutoLogin(boolean allow)
	{
		mPrefUtils.setPrefBoolean(ALLOW_AUTO_LOGIN, allow);
		return this;
	}

	/** null when no user has logged in. */
	public PrefUser getCurUser()
	{
		// Returns a new PrefUser on every call, so changes to it are not saved until they are
		// passed to setCurUser.
		return JSON.parseObject(mPrefUtils.getPrefString(CUR_USER, null), PrefUser.class);
	}

	public UserPref setCurUser(PrefUser user)
	{
		// Overwrites the single current user; the saved-users list is not touched.
		mPrefUtils.setPrefString(CUR_USER, JSON.toJSONString(user));
		return this;
	}

	/** Adds user to the saved users, replacing the one with the same name. */
	public UserPref addUser(PrefUser user)
	{
		// Reads the committed list, defaulting to "[]"; users staged but not yet committed are not
		// seen here.
		List<PrefUser> users = JSON.parseArray(mPrefUtils.getPrefString(USERS, "[]"), PrefUser.class);
		List<PrefUser> list = new ArrayList<PrefUser>();
		// Filtering and then re-appending moves a re-added user to the end; for example, [a, b]
		// plus a new a gives [b, a]. Every saved user needs a non-null userName for this
		// comparison.
		for (PrefUser u : users)
			if (!u.getUserName().equals(user.getUserName()))
				list.add(u);
		list.add(user);
		// Replaces the whole stored array in the pending edit, which commit then writes.
		mPrefUtils.setPrefString(USERS, JSON.toJSONString(list));
		return this;
	}

	/** Stores user, with its new password, as the current user and among the saved users. */
	public UserPref setUserPassword(PrefUser user)
	{
		// Stages both writes in the current transaction, so the caller still has to commit.
		return setCurUser(user).addUser(user);
	}

	public UserPref setUserToken(String token)
	{
		// Changes only this stored value; the token that RequestUtils sends is set separately
		// through its own setToken.
		mPrefUtils.setPrefString(USER_TOKEN, token);
		return this;
	}

	/** "1" for a car owner. */
	public String getUserType()
	{
		return mPrefUtils.getPrefString(USER_TYPE, "");
	}

	public UserPref setUserType(String userType)
	{
		// Stored as given; getUserType returns "" until a value is committed.
		mPrefUtils.setPrefString(USER_TYPE, userType);
		return this;
	}

	public String getUserAlias()
	{
		return mPrefUtils.getPrefString(USER_ALIAS, "");
	}

	public UserPref setUserAlias(String alias)
	{
		mPrefUtils.setPrefString(USER_ALIAS, alias);
		return this;
	}

	public String getUserLevel()
	{
		return mPrefUtils.getPrefString(USER_LEVEL, "");
	}

	public UserPref setUserLevel(String level)
	{
		mPrefUtils.setPrefString(USER_LEVEL, level);
		return this;
	}

	public String getUserAvaterURL()
	{
		return mPrefUtils.getPrefString(USER_AVATER_URL, "");
	}

	public UserPref setUserAvaterURL(String url)
	{
		// Stores the URL text only; nothing is fetched or checked here.
		mPrefUtils.setPrefString(USER_AVATER_URL, url);
		return this;
	}
}
