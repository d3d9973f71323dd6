/*
 * Holds one alarm or notification message both as an ORMLite table row and as a Parcelable passed
 * between Android components. writeToParcel and CREATOR move sixteen strings in one fixed order;
 * id, readStaus, msgAction and GpsFlag are not parcelled, while polygonID is parcelled but has no
 * database column. getDao lazily builds one shared DAO and creates the table on first use.
 * getActionFromType turns a message type from 0 to 9 into the action string that names it.
 */
package net.prilalio.posonline4s.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import net.prilalio.posonline4s.util.DatabaseHelper;

public class MessageParcelable implements Parcelable {
    /**
     * Reads strings in exactly the order writeToParcel wrote them; a change in either order shifts
     * every later value into the wrong field. Fields not parcelled come back at their defaults: id
     * 0, and readStaus, msgAction and GpsFlag null.
     */
    public static final Parcelable.Creator<MessageParcelable> CREATOR = new Parcelable.Creator<MessageParcelable>() {
        @Override
        public MessageParcelable createFromParcel(Parcel source) {
            MessageParcelable message = new MessageParcelable();
            message.titile = source.readString();
            message.msgContent = source.readString();
            message.url = source.readString();
            message.Objectid = source.readString();
            message.vehicleNum = source.readString();
            message.alarmType = source.readString();
            message.AlarmTypeID = source.readString();
            message.addr = source.readString();
            message.msgTime = source.readString();
            message.status = source.readString();
            message.RecID = source.readString();
            message.lat = source.readString();
            message.lon = source.readString();
            message.NotifierType = source.readString();
            message.Direct = source.readString();
            message.polygonID = source.readString();
            return message;
        }

        @Override
        public MessageParcelable[] newArray(int size) {
            return new MessageParcelable[size];
        }
    };
    /**
     * Neither a database column nor part of the parcel, so it is lost both on storage and when the
     * object is passed through a Parcel.
     */
    public String GpsFlag;
    /**
     * Persisted strings start as empty strings, so a fresh instance stores and parcels empty
     * values rather than nulls for fields never set.
     */
    @DatabaseField
    public String titile = "";
    @DatabaseField
    public String msgContent = "";
    @DatabaseField
    public String url = "";
    @DatabaseField
    public String Objectid = "";
    @DatabaseField
    public String vehicleNum = "";
    @DatabaseField
    public String alarmType = "";
    @DatabaseField
    public String AlarmTypeID = "";
    @DatabaseField
    public String addr = "";
    public String polygonID = "";
    @DatabaseField
    public String msgTime = "";
    @DatabaseField
    public String RecID = "";
    @DatabaseField
    public String status = "";
    @DatabaseField
    public String lat = "";
    @DatabaseField
    public String lon = "";
    @DatabaseField
    public String NotifierType = "";
    @DatabaseField
    public String Direct = "";

    public void setTitile(String titile) {
        this.titile = titile;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setObjectid(String objectid) {
        this.Objectid = objectid;
    }

    public void setVehicleNum(String vehicleNum) {
        this.vehicleNum = vehicleNum;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public void setAlarmTypeID(String alarmTypeID) {
        this.AlarmTypeID = alarmTypeID;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setMsgTime(String msgTime) {
        this.msgTime = msgTime;
    }

    public void setRecID(String recID) {
        this.RecID = recID;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setNotifierType(String notifierType) {
        NotifierType = notifierType;
    }

    public void setDirect(String direct) {
        Direct = direct;
    }

    /**
     * The database assigns this on insert. Because it is not parcelled, a copy rebuilt by CREATOR
     * has id 0.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String readStaus;

    // Field order must match CREATOR.createFromParcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(titile);
        dest.writeString(msgContent);
        dest.writeString(url);
        dest.writeString(Objectid);
        dest.writeString(vehicleNum);
        dest.writeString(alarmType);
        dest.writeString(AlarmTypeID);
        dest.writeString(addr);
        dest.writeString(msgTime);
        dest.writeString(status);
        dest.writeString(RecID);
        dest.writeString(lat);
        dest.writeString(lon);
        dest.writeString(NotifierType);
        dest.writeString(Direct);
        dest.writeString(polygonID);
    }

    private static Dao<MessageParcelable, String> msgDao = null;

    @DatabaseField
    public String msgAction;

    /**
     * Returns 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same lazy pattern as the other beans: a null helper returns null, the first non-null helper
     * creates and caches the DAO and the table, and an SQLException is logged and rethrown
     * unchecked.
     */
    public static Dao<MessageParcelable, String> getDao(DatabaseHelper mDatabaseHelper) {
        if (mDatabaseHelper == null)
            return null;
        if (msgDao == null) {
            try {
                msgDao = mDatabaseHelper.getDao(MessageParcelable.class);
                TableUtils.createTableIfNotExists(msgDao.getConnectionSource(), MessageParcelable.class);
            } catch (SQLException e) {
                Log.e(DatabaseHelper.class.getName(), "Can't userDao", e);
                throw new RuntimeException(e);
            }
        }
        return msgDao;
    }

    /**
     * Turns the int into its decimal string and delegates; for example 4 becomes "4" and yields
     * "getarea_ex".
     */
    public static String getActionFromType(int lastMsgType) {
        return getActionFromType(lastMsgType + "");
    }

    /**
     * Compares against "0" through "9" in turn; any other value, such as "10" or "", returns an
     * empty string, and a null argument throws NullPointerException because equals is called on
     * it.
     */
    public static String getActionFromType(String lastMsgType) {
        String action ="";
        if (lastMsgType.equals("0")) {
            action ="getstart";
        } else if (lastMsgType.equals("1")) {
            action ="getonline";
        } else if (lastMsgType.equals("2")) {
            action ="getobd";
        } else if (lastMsgType.equals("3")) {
            action ="getpower";
        } else if (lastMsgType.equals("4")) {
            action ="getarea_ex";
        } else if (lastMsgType.equals("5")) {
            action ="getshake";
        } else if (lastMsgType.equals("6")) {
            action ="getother";
        } else if (lastMsgType.equals("7")) {
            action ="get4s";
        } else if (lastMsgType.equals("8")) {
            action ="getnotifier";
        }
        else if (lastMsgType.equals("9")) {
            action ="getsys";
        }
        return action;
    }
}
