/*
 * ORMLite entity for a logged-in user. Each annotated field is one column, and userMobile is the
 * primary key that identifies the row. getDao hands out one shared DAO and creates the table on
 * first use, so callers need no separate schema step.
 */
package net.prilalio.posonline4s.bean;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.prilalio.posonline4s.util.DatabaseHelper;

/**
 * A logged-in user stored as an ORMLite row, id column userMobile. fastjson fills it from the
 * login result (userId, authToken, objectId as JSON text of the vehicle ids, holdid, logintype).
 */
public class User {
	/**
	 * This is the id column; the DAO's String key is this value, which LoadPref keeps as the last
	 * login user.
	 */
	@DatabaseField(id = true, index = true)
	private String userMobile;
	@DatabaseField
	private String username;
	@DatabaseField
	private String userPwd;
	@DatabaseField
	private String userPwdPlain;
	@DatabaseField
	private int userId;
	@DatabaseField
	private String authToken;
	/**
	 * Holds the vehicle ids as JSON text, not as a single id, so readers must parse it.
	 */
	@DatabaseField
	private String objectId;
	@DatabaseField
	private String holdid;
	@DatabaseField
	private int logintype;

	public String getUserMobile() {
		return userMobile;
	}
	public void setUserMobile(String userMobile) {
		this.userMobile = userMobile;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getUserPwd() {
		return userPwd;
	}
	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}
	public String getUserPwdPlain() {
		return userPwdPlain;
	}
	public void setUserPwdPlain(String userPwdPlain) {
		this.userPwdPlain = userPwdPlain;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getAuthToken() {
		return authToken;
	}
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
	public String getObjectId() {
		return objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public String getHoldid() {
		return holdid;
	}
	public void setHoldid(String holdid) {
		this.holdid = holdid;
	}
	public int getLogintype() {
		return logintype;
	}
	public void setLogintype(int logintype) {
		this.logintype = logintype;
	}

	/**
	 * Static cache shared by every caller; it is set on the first getDao and never cleared, so a
	 * later call with a different helper still gets this DAO.
	 */
	private static Dao<User, String> userDao = null;

	/** As CollectPoiInfo.getDao: null without a helper; the first DAO is cached and its table created. */
	public static Dao<User, String> getDao(DatabaseHelper mDatabaseHelper) {
		if (mDatabaseHelper == null)
			return null;
		if (userDao == null) {
			try {
				userDao = mDatabaseHelper.getDao(User.class);
				// A SQLException from lookup or table creation is logged and rethrown unchecked.
				TableUtils.createTableIfNotExists(userDao.getConnectionSource(), User.class);
			} catch (SQLException e) {
				Log.e(DatabaseHelper.class.getName(), "Can't userDao", e);
				throw new RuntimeException(e);
			}
		}
		return userDao;
	}
}
