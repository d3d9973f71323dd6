/*
 * Stores a point record (address, name, latitude and longitude as strings, phone number and a
 * spare reserve value) as an ORMLite table row keyed by uid. getDao hands out one DAO shared by
 * all callers, creating it and the table on first use. The HashMap constructor fills a record from
 * a key-value map.
 */
package net.prilalio.posonline4s.bean;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;

import net.prilalio.posonline4s.util.DatabaseHelper;

public class CollectPoiInfo {
    @DatabaseField
    public String address;
    @DatabaseField
    public String name;
    @DatabaseField
    public String lat;
    @DatabaseField
    public String lon;
    @DatabaseField
    public String reserve;
    /**
     * uid is the table's id column, so DAO lookups, updates and deletes by id use it, and two
     * records with the same uid map to one row.
     */
    @DatabaseField(id = true,index = true)
    public String uid;
    @DatabaseField
    public String phoneNum;

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }
    public void setAddress(String address) {
        this.address = address;
    }
    public void setLat(String lat) {
        this.lat = lat;
    }
    public void setLon(String lon) {
        this.lon = lon;
    }
    public void setReserve(String reserve) {
        this.reserve = reserve;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }



    /**
     * Static, so one DAO serves every caller for the life of the process, whichever helper created
     * it.
     */
    private static Dao<CollectPoiInfo, String> poiDao = null;

    public static Dao<CollectPoiInfo, String> getDao(DatabaseHelper mDatabaseHelper) {
        if (mDatabaseHelper == null)
            return null;
        // Only the first call with a non-null helper builds the DAO and runs table creation; later
        // helpers are ignored. If getDao succeeds but table creation throws, the field is already
        // set, so the next call returns it without retrying creation.
        if (poiDao == null) {
            try {
                poiDao = mDatabaseHelper.getDao(CollectPoiInfo.class);
                TableUtils.createTableIfNotExists(poiDao.getConnectionSource(), CollectPoiInfo.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "Can't userDao", e);
                throw new RuntimeException(e);
            }
        }
        return poiDao;
    }


    public CollectPoiInfo(){

    }
    /**
     * Six keys must all be present and non-null, or get returns null and toString throws
     * NullPointerException; reserve is not read and stays null.
     */
    public CollectPoiInfo(HashMap<String, Object> children){
        address  = children.get("address").toString();
        name  = children.get("name").toString();
        lat  = children.get("lat").toString();
        lon  = children.get("lon").toString();
        uid = children.get("uid").toString();
        phoneNum  = children.get("phoneNum").toString();
    }
}
