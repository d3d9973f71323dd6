/*
 * Stores reminder messages in a local ORMLite table and keeps, per object id, the time of the last
 * message fetch in QuickShPref. One lazily created instance holds a DAO that every method shares:
 * insertMsg fills the table, getDBMsgCount and getMsgList read it filtered by action, read status
 * and object id, and updateDBMsgRead marks one row read. getMsgStartTime and setStartTime read and
 * write the fetch time that later server requests start from. clearMessageParcelable resets those
 * times before emptying the table, and updateTable rebuilds the table while keeping its rows.
 */
package net.prilalio.posonline4s.pref;

import android.os.Bundle;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.bean.MessageParcelable;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.util.GlobalLog;
import net.prilalio.posonline4s.util.QuickShPref;

/**
 * 提醒消息访问本地数据库
 * 
 */
public class MsgDBPref {

	private static MsgDBPref mMsgDBPref;
	/**
	 * Static and set once by the first constructor call, so every method works through this one
	 * DAO.
	 */
	private static Dao<MessageParcelable, String> msgDao;

	// 得到访问数据库的被实例化的对象
	private MsgDBPref() {
		if (null == msgDao) {
			msgDao = MessageParcelable.getDao(PosOnlineApp.getHelper());
		}
	}

	// 返回实例化的对象，单利模式
	public static MsgDBPref getInstance() {
		if (null == mMsgDBPref) {
			mMsgDBPref = new MsgDBPref();
		}
		return mMsgDBPref;
	}


	/**
	 * 通过消息类型获取数据库中记录数量
	 * */
	public int getDBMsgCount(int type, String isRead, String objectid) {
		long quantity = 0;
		String action = MessageParcelable.getActionFromType(type + "");
		try {
			// An empty action means the type has no matching action, so the count then covers
			// every action for this read status and object id.
			if (StringUtils.isEmpty(action)) {
				quantity = msgDao.queryBuilder().where().eq("readStaus", isRead)
						.and().eq("Objectid", objectid).countOf();
			} else {
				quantity = msgDao.queryBuilder().where()
						.eq("msgAction", action).and()
						.eq("readStaus", isRead).and()
						.eq("Objectid", objectid).countOf();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		GlobalLog.D("本地数据" + quantity);
		return (int) quantity;
	}

	/**
	 * 查找本地消息
	 * @param objectid
	 * @param msgAction
	 * @param isRead
	 * @param pageNO
	 * @param pageSize
	 * */
	public Bundle getMsgList(String objectid, String msgAction, String isRead,
			int pageNO, long pageSize) {
		Bundle mBundle = new Bundle();
		// 查找从哪条开始
		long offset = (pageNO - 1) * pageSize;
		try {
			// The total is counted apart from the page query, so Records and PCount describe every
			// matching row and not only this page.
			long quantity = msgDao.queryBuilder().where()
					.eq("msgAction", msgAction).and().eq("readStaus", isRead)
					.and().eq("Objectid", objectid).countOf();

			ArrayList<MessageParcelable> mList = (ArrayList<MessageParcelable>) msgDao
					.queryBuilder().distinct().offset(offset)
					.limit(Long.valueOf(pageSize)).where()
					.eq("msgAction", msgAction).and()
					.eq("readStaus", isRead).and().eq("Objectid", objectid)
					.query();
			if (mList != null && mList.size() > 0) {
				mBundle.putInt("Result", 1);
				mBundle.putParcelableArrayList("List", mList);
				mBundle.putString("Records", quantity + "");
				// Rounds the page count up: 25 records with pageSize 10 gives (24 / 10) + 1 = 3.
				mBundle.putString("PCount", (((quantity - 1) / pageSize + 1) + ""));
				mBundle.putString("PSize", pageSize + "");
				mBundle.putString("P", pageNO + "");
				return mBundle;
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached when the page is empty or a query fails; isRead must be non-null here, because
		// equals is called on it.
		mBundle.putInt("Result", 0);
		if (isRead.equals("unread")) {
			mBundle.putString("Reason", "无未读消息提醒");
		} else {
			mBundle.putString("Reason", "无已读消息提醒");
		}
		return mBundle;
	}

	/**
	 * 向数据库中插入消息
	 * @param message
	 * */
	public void insertMsg(MessageParcelable message) {

		GlobalLog.D("insertMsg");
		try {
			// 查询消息是否已存在
			List<MessageParcelable> list = msgDao.queryBuilder().where()
					.eq("RecID", message.RecID).and()
					.eq("msgAction", message.msgAction).and()
					.eq("Objectid", message.Objectid).query();
			if (list != null && list.size() > 0) {
				GlobalLog.D("消息已存在");
			} else {
				GlobalLog.D("消息不存在");
				msgDao.createIfNotExists(message);
			}
		} catch (SQLException e) {
			Log.e("sqlexception", e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * 将数据库中该消息的已读字段设为 read
	 * */
	public void updateDBMsgRead(String RecID) {
		try {
			// Looks the row up by its id field; nothing happens when no row has that id.
			MessageParcelable mMessage = msgDao.queryForId(RecID);
			if (null != mMessage) {
				mMessage.readStaus = "read";
				msgDao.update(mMessage);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 清空数据库消息缓存
	 * 
	 * */
	public void clearMessageParcelable() {
		// Runs before the table is cleared, because it reads the object ids from the rows that
		// clearTable deletes.
		clearLastGetTime();
		try {
			int reuslt = TableUtils.clearTable(msgDao.getConnectionSource(),
					MessageParcelable.class);
			Log.v("", "清空消息缓存  +++ " + reuslt);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 清空各对象最后一次获取消息的时间
	 * */
	public void clearLastGetTime() {
		QueryBuilder<MessageParcelable, String> builder = msgDao
				.queryBuilder();
		// Grouping by Objectid gives one row per object, so each stored fetch time is reset once.
		builder.groupBy("Objectid");
		try {
			List<MessageParcelable> list = builder.query();
			for (MessageParcelable mMessageParcelable : list) {
				// An empty value makes getMsgStartTime fall back to seven days before now.
				setStartTime(mMessageParcelable.Objectid,
						"");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 得到开始时间,先判断是否有时间，如果有返回最后的时间，如果没有，返回系统时间往前推7天。
	 * */
	public String getMsgStartTime(String mObjectId) {
		String stime = QuickShPref
				.getString(QuickShPref.MsgLastGetTime + mObjectId);

		long nowTime = System.currentTimeMillis();
		// Seven days in milliseconds: 7 × 24 × 3600 × 1000.
		long sevenDays = 604800000;
		long difTime = Math.abs(nowTime - sevenDays);

		Date myDateNoew = new Date(nowTime);
		Date myDateSAgo = new Date(difTime);

		Log.v("", "时间设定@@测试中    "+getMsgNowTime(myDateNoew)
				+"  ###    "+getMsgNowTime(myDateSAgo)+"  ###    "+difTime);

		// Only a missing or empty stored time is replaced; any stored value is returned as it is.
		if (stime == null || "".equals(stime)) {
			stime = getMsgNowTime(myDateSAgo);
		}
		Log.v("", "时间设定最终@@    " + stime);
		return stime;
	}

	/**
	 * 格式化给定的时间
	 * */
	public String getMsgNowTime(Date mDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);
		return sdf.format(mDate);
	}
	
	/**
	 * 得到系统现在的时间
	 * */
	public String getMsgNowTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);
		return sdf.format(new Date());
	}

	/**
	 * 设置最后一次获取数据的时间，用于下次访问服务器。
	 * */
	public void setStartTime(String objectId, String time) {
		QuickShPref.putValueObject(QuickShPref.MsgLastGetTime + objectId, time);
	}

	// 重建消息表并写回原有数据
	public void updateTable() {
		try {
			// All rows are read into memory first, since dropping the table deletes them; they are
			// then written into the recreated table.
			List<MessageParcelable> mListMsg = msgDao.queryForAll();
			TableUtils.dropTable(msgDao.getConnectionSource(),
					MessageParcelable.class, true);
			TableUtils.createTableIfNotExists(msgDao.getConnectionSource(),
					MessageParcelable.class);
			for (MessageParcelable mMessageParcelable : mListMsg) {
				msgDao.createIfNotExists(mMessageParcelable);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

}
