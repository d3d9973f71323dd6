/*
 * Tests MsgDBPref, the singleton local message store. It covers inserts with repeated record ids,
 * paged lists by vehicle, action and read state, counts by type, marking read, clearing and start
 * times. It also checks that MessageParcelable survives a Parcel round trip.
 */
package net.prilalio.posonline4s.pref;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import net.prilalio.posonline4s.AppTestBase;
import net.prilalio.posonline4s.bean.MessageParcelable;

import org.junit.Test;

/** The local message store and the message Parcel. */
public class MsgDBPrefTest extends AppTestBase {

	/**
	 * Builds an unread message whose title ends with the record id, so rows can be told apart.
	 */
	private static MessageParcelable msg(String recId, String action, String objectId) {
		MessageParcelable m = new MessageParcelable();
		m.RecID = recId;
		m.msgAction = action;
		m.Objectid = objectId;
		m.readStaus = "unread";
		m.titile = "越界报警" + recId;
		return m;
	}

	private static ArrayList<MessageParcelable> page(Bundle b) {
		return b.getParcelableArrayList("List");
	}

	@Test
	public void storesPagesCountsAndMarksRead() {
		MsgDBPref db = MsgDBPref.getInstance();
		// RecID 2 arrives twice for vehicle 123 and getarea_ex, yet only three such rows are
		// counted. The same RecID under another action or vehicle is stored separately.
		for (String rec : new String[] { "1", "2", "3", "2" })
			db.insertMsg(msg(rec, "getarea_ex", "123"));
		db.insertMsg(msg("2", "getstart", "123"));
		db.insertMsg(msg("2", "getarea_ex", "456"));
		// Page 2 of size 2 over three rows holds only the third. Records, PCount, PSize and P come
		// back as strings.
		Bundle b = db.getMsgList("123", "getarea_ex", "unread", 2, 2);
		assertEquals(1, b.getInt("Result"));
		assertEquals(1, page(b).size());
		assertEquals("越界报警3", page(b).get(0).titile);
		assertEquals("3", b.getString("Records"));
		assertEquals("2", b.getString("PCount"));
		assertEquals("2", b.getString("PSize"));
		assertEquals("2", b.getString("P"));
		// A page past the end answers Result 0, with a reason that depends on the read state asked
		// for.
		b = db.getMsgList("123", "getarea_ex", "unread", 3, 2);
		assertEquals(0, b.getInt("Result"));
		assertEquals("无未读消息提醒", b.getString("Reason"));
		assertEquals("无已读消息提醒", db.getMsgList("123", "getarea_ex", "read", 1, 2).getString("Reason"));
		// Type 4 counts the three getarea_ex rows and type 0 counts the getstart row, following
		// getActionFromType's order. 10 counts all four of the vehicle's unread rows.
		assertEquals(3, db.getDBMsgCount(4, "unread", "123"));
		assertEquals(1, db.getDBMsgCount(0, "unread", "123"));
		assertEquals(4, db.getDBMsgCount(10, "unread", "123"));
		// Marks the first unread getarea_ex message read by its database id. It leaves the unread
		// count and heads the read list.
		db.updateDBMsgRead(page(db.getMsgList("123", "getarea_ex", "unread", 1, 1)).get(0).id + "");
		assertEquals(2, db.getDBMsgCount(4, "unread", "123"));
		b = db.getMsgList("123", "getarea_ex", "read", 1, 10);
		assertEquals("越界报警1", page(b).get(0).titile);
		db.updateTable();
		assertEquals(4, db.getDBMsgCount(10, "unread", "123") + db.getDBMsgCount(10, "read", "123"));
	}

	@Test
	public void clearingResetsStartTimes() throws Exception {
		MsgDBPref db = MsgDBPref.getInstance();
		db.setStartTime("123", "2024-05-20 10:30:00");
		assertEquals("2024-05-20 10:30:00", db.getMsgStartTime("123"));
		db.insertMsg(msg("1", "getarea_ex", "123"));
		// Clearing deletes the messages and resets the vehicle's start time to within a minute of
		// now minus 7 * 24 * 3600000 ms.
		db.clearMessageParcelable();
		assertEquals(0, db.getDBMsgCount(10, "unread", "123"));
		long ago = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(db.getMsgStartTime("123")).getTime();
		assertEquals(System.currentTimeMillis() - 7 * 24 * 3600000L, ago, 60000);
	}

	@Test
	public void messageSurvivesParcel() {
		MessageParcelable m = msg("7", "getarea_ex", "123");
		String[] v = { "内容", "http://x", "粤B12345", "越界", "4", "深圳", "2024-05-20 10:30:00", "1", "22.5", "113.9", "2", "90", "1" };
		m.msgContent = v[0]; m.url = v[1]; m.vehicleNum = v[2]; m.alarmType = v[3]; m.AlarmTypeID = v[4]; m.addr = v[5];
		m.msgTime = v[6]; m.status = v[7]; m.lat = v[8]; m.lon = v[9]; m.NotifierType = v[10]; m.Direct = v[11]; m.polygonID = v[12];
		Parcel p = Parcel.obtain();
		m.writeToParcel(p, 0);
		// The read must start from the beginning, so the position is rewound after writing.
		p.setDataPosition(0);
		MessageParcelable r = MessageParcelable.CREATOR.createFromParcel(p);
		assertArrayEquals(new String[] { "越界报警7", "7", "123", v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12] },
				new String[] { r.titile, r.RecID, r.Objectid, r.msgContent, r.url, r.vehicleNum, r.alarmType, r.AlarmTypeID, r.addr, r.msgTime,
						r.status, r.lat, r.lon, r.NotifierType, r.Direct, r.polygonID });
	}
}
