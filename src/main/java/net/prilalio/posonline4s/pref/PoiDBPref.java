/*
 * Keeps saved places in a local ORMLite table keyed by uid and keeps per-object fetch times in
 * QuickShPref. One lazily created instance holds the DAO that the insert, lookup and delete
 * methods share. The fetch-time helpers build their keys from the same QuickShPref.MsgLastGetTime
 * prefix as MsgDBPref, so one object id maps to one stored time for both classes, and here an
 * empty value falls back to a fixed early date.
 */
package net.prilalio.posonline4s.pref;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.bean.CollectPoiInfo;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.util.QuickShPref;

public class PoiDBPref {
	private static PoiDBPref mPoiDBPref;
	private Dao<CollectPoiInfo, String> mPoiDao;

	private PoiDBPref() {
		if (null == mPoiDao) {
			mPoiDao = CollectPoiInfo.getDao(PosOnlineApp.getHelper());
		}
	}

	// 返回实例化的对象，单利模式
	public static PoiDBPref getInstance() {
		if (null == mPoiDBPref) {
			mPoiDBPref = new PoiDBPref();
		}
		return mPoiDBPref;
	}

	/**
	 * 收藏地点
	 * 
	 * @param item
	 */
	public void insertSearchRecord(CollectPoiInfo item) {
		try {
			// A place is only added when no row has its uid yet, so saving it again leaves the
			// first row unchanged.
			if (mPoiDao.queryForId(item.uid) == null) {
				mPoiDao.createIfNotExists(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取收藏地点列表
	 * 
	 * @return
	 */
	public List<CollectPoiInfo> queryCollectPio() {
		// Stays null when the query throws, so callers get null on failure and not an empty list.
		List<CollectPoiInfo> itemlist = null;
		try {
			itemlist = mPoiDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return itemlist;
	}

	/**
	 * 是否存收藏
	 * 
	 * @return
	 */
	public boolean isExisteByUid(String uid) {
		boolean isExiste = false;
		try {
			if (mPoiDao.queryForId(uid) != null)
				isExiste = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return isExiste;
	}

	/**
	 * 根据uid删除记录
	 * 
	 * @param uid
	 */
	public void deleteRecoderByUid(String uid) {
		try {
			mPoiDao.deleteById(uid);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清空所有记录
	 */
	public boolean deleteAllRecoder() {
		try {
			// Deletes every row but keeps the table; true means the clear finished without an
			// SQLException.
			TableUtils.clearTable(mPoiDao.getConnectionSource(),
					CollectPoiInfo.class);
			return true;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 得到开始时间,先判断是否有时间，如果有返回最后的时间，如果没有，返回 1980-01-01 00:00:00。
	 * */
	public String getMsgStartTime(String mObjectId) {
		String stime = QuickShPref
				.getString(QuickShPref.MsgLastGetTime + mObjectId);

		if (StringUtils.isEmpty(stime)) {
			stime = "1980-01-01 00:00:00";
		}
		return stime;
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

}
