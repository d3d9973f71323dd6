/*
 * Calls UpdatePos and ObjectList's blocking requests against BackendServer. It covers real-time
 * position and state, remote settings, OBD data, fences, address text and paged road books. Where
 * a case needs different server data, it edits BackendServer's stored JSON through reflection
 * before the request.
 */
package net.prilalio.posonline4s.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Field;

import net.prilalio.posonline4s.AppTestBase;
import net.prilalio.posonline4s.bean.EfenceInfo;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.RoadBookList;
import net.prilalio.posonline4s.bean.VOC;

import org.junit.Test;

import stub.backend.BackendServer;

/** UpdatePos and ObjectList calls against the backend stand-in. */
public class ObjectListTest extends AppTestBase {
	/**
	 * The query string that ObjectList calls take for the account. A wrong Pwd in it gives
	 * resultcode 401.
	 */
	static final String UAP = "UserName=13800000001&Pwd=e10adc3949ba59abbe56e057f20f883e";

	private static ObjectData car(String id) {
		ObjectData o = new ObjectData();
		o.mObjectID = id;
		return o;
	}

	/** The stand-in's stored real-time record of vehicle 123. */
	private static JSONObject info() throws Exception {
		// BackendServer.start returns the running server. Its private data field is the fastjson
		// tree it answers from, so edits show in the next request.
		Field f = BackendServer.class.getDeclaredField("data");
		f.setAccessible(true);
		return ((JSONObject) f.get(BackendServer.start())).getJSONObject("objects").getJSONObject("123").getJSONObject("info");
	}

	private static String transType(String trans, String speed, String alarm) throws Exception {
		// Sets vehicle 123's raw TransType, Speed and isAlarm, then returns the mTransType that
		// UpdataObjectData derives from them.
		info().fluentPut("TransType", trans).fluentPut("Speed", speed).put("isAlarm", alarm);
		ObjectData o = car("123");
		assertTrue(UpdatePos.UpdataObjectData(o));
		return o.mTransType;
	}

	@Test
	public void updatePosFillsConvertedPositionAndTransType() throws Exception {
		ObjectData o = car("123");
		assertTrue(UpdatePos.UpdataObjectData(o));
		assertEquals("粤B12345", o.mObjectCode);
		// yLat and yLon keep the raw position, while mLat and mLon get the converted one, shifted
		// 0.002 to 0.006 north and 0.008 to 0.014 east. The De fields copy the converted value.
		assertEquals("22.5405", o.yLat);
		assertEquals("113.9465", o.yLon);
		double dLat = Double.parseDouble(o.mLat) - 22.5405, dLon = Double.parseDouble(o.mLon) - 113.9465;
		assertTrue(dLat + "," + dLon, dLat > 0.002 && dLat < 0.006 && dLon > 0.008 && dLon < 0.014);
		assertEquals(o.mLat, o.mDeLat);
		assertEquals("28", o.GSMSignal);
		assertEquals("12.6", o.Voltage);
		assertEquals("1", o.mTransType);
		// The seed data gives 1. TransType 1 gives 2 at speed 0 and 3 at speed 35 with an alarm.
		// TransType 2 at speed 35 without an alarm gives 0. An unknown vehicle makes
		// UpdataObjectData return false.
		assertEquals("2", transType("1", "0", "0"));
		assertEquals("3", transType("1", "35", "1"));
		assertEquals("0", transType("2", "35", "0"));
		assertFalse(UpdatePos.UpdataObjectData(car("999")));
	}

	@Test
	public void setOrderChangesOrderStatus() {
		ObjectData o = car("123");
		// getOrderStatus fills the vehicle's remote settings into the object. setOrder changes one
		// setting and answers Result "1", and the next read shows the new values. SIM is the first
		// number of the comma-wrapped AA list.
		ObjectList.getOrderStatus("1", o);
		assertEquals("MiFi-123", o.CNAME);
		assertEquals("1", o.ACC);
		assertEquals("1,0", o.DDYEX);
		Bundle b = ObjectList.setOrder("123", "CNAME", "MyWifi", true);
		assertEquals("1", b.getString("Result"));
		assertEquals("设置成功", b.getString("Reason"));
		ObjectList.setOrder("123", "AA", ",13900000001,13900000002,", true);
		ObjectList.getOrderStatus("1", o);
		assertEquals("MyWifi", o.CNAME);
		assertEquals(",13900000001,13900000002,", o.Num);
		assertEquals("13900000001", o.SIM);
		b = ObjectList.setOrder("999", "CNAME", "x", true);
		assertEquals("0", b.getString("Result"));
		assertEquals("车辆不存在", b.getString("Reason"));
	}

	@Test
	public void vocFenceAndAddress() {
		Bundle b = ObjectList.GetVOCOBDinfo(UAP, "123");
		VOC voc = (VOC) b.getSerializable("voc");
		assertEquals("92", voc.getMain_Grade());
		assertEquals("12345.6", voc.getTotal_Mileage());
		// An unknown vehicle answers Result "0" with a reason instead of a VOC.
		b = ObjectList.GetVOCOBDinfo(UAP, "999");
		assertEquals("0", b.getString("Result"));
		assertEquals("车辆不存在", b.getString("Reason"));
		// The fence call returns Result as an int, unlike the string Result of the other calls.
		// Fence 9 does not exist and gives 0.
		b = ObjectList.getEfenceInfo(UAP, "1", "get", "1", "");
		assertEquals(1, b.getInt("Result"));
		EfenceInfo e = (EfenceInfo) b.getSerializable("Entity");
		assertEquals(22.5405, e.lat, 1e-9);
		assertEquals(500, e.radius);
		assertEquals(0, ObjectList.getEfenceInfo(UAP, "1", "get", "9", "").getInt("Result"));
		assertEquals("北纬22.5405度,东经113.9465度附近", ObjectList.getAddrDescByCoordinate("22.5405", "113.9465"));
	}

	@Test
	public void roadbookPages() throws Exception {
		// Page 1 of size 2 returns two books, and page 2 starts with id 1. Page 3 lies past the
		// end and gives resultcode 30012 with a reason and no list. A wrong Pwd gives 401.
		Bundle b = ObjectList.getRoadbookList(UAP, "1001", 1, 2, true);
		assertEquals(200, b.getInt("resultcode"));
		RoadBookList list = (RoadBookList) b.getSerializable("roadBookList");
		assertEquals(2, list.size());
		assertEquals("周末大鹏半岛", list.get(0).title);
		assertEquals(2, list.get(0).imgURLs.length);
		list = (RoadBookList) ObjectList.getRoadbookList(UAP, "1001", 2, 2, true).getSerializable("roadBookList");
		assertEquals("1", list.get(0).id);
		assertEquals(3, list.get(0).imgURLs.length);
		b = ObjectList.getRoadbookList(UAP, "1001", 3, 2, true);
		assertEquals(30012, b.getInt("resultcode"));
		assertEquals("没有更多数据", b.getString("reason"));
		assertNull(b.getSerializable("roadBookList"));
		assertEquals(401, ObjectList.getRoadbookList("UserName=13800000001&Pwd=x", "1001", 1, 2, true).getInt("resultcode"));
	}
}
