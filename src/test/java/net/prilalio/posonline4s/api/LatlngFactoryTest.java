/*
 * Tests LatlngFactory's string parsing and its in-place coordinate conversion of ObjectData,
 * MessageParcelable and PlayBackData, which depends on the GPS flag. It also covers visibility
 * inside a MapView, ObjectData's derived getters, ObjectInfo.parse and the message type to action
 * table.
 */
package net.prilalio.posonline4s.api;

import static org.junit.Assert.*;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import net.prilalio.posonline4s.AppException;
import net.prilalio.posonline4s.AppTestBase;
import net.prilalio.posonline4s.bean.MessageParcelable;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.ObjectInfo;
import net.prilalio.posonline4s.bean.PlayBackData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Coordinates, vehicle fields, the info parser and message actions. */
public class LatlngFactoryTest extends AppTestBase {

	/**
	 * A converted point must move 0.001 to 0.01 degrees north and 0.005 to 0.02 east of 22.5405,
	 * 113.9465. The bounds check that a shift happened and its direction, not its exact size.
	 */
	private static void assertShifted(String lat, String lon) {
		double dLat = Double.parseDouble(lat) - 22.5405, dLon = Double.parseDouble(lon) - 113.9465;
		assertTrue(dLat + "," + dLon, dLat > 0.001 && dLat < 0.01 && dLon > 0.005 && dLon < 0.02);
	}

	@Test
	public void parsesAndConvertsPositions() {
		LatLng ll = LatlngFactory.CreatefromString("22.5405", "113.9465");
		assertEquals(113.9465, ll.longitude, 0);
		// A non-numeric or null part gives null instead of throwing.
		assertNull(LatlngFactory.CreatefromString("22.5405", "东经"));
		assertNull(LatlngFactory.CreatefromString(null, "1"));
		ObjectData o = new ObjectData();
		o.mLat = o.mDeLat = "22.5405";
		o.mLon = o.mDeLon = "113.9465";
		// With flag 331 the position stays as it is. With flag 30 both the current and the De
		// coordinates are converted.
		o.mGPSFlag = "331";
		LatlngFactory.ConvertObjectData(o);
		assertEquals("22.5405", o.mLat);
		o.mGPSFlag = "30";
		LatlngFactory.ConvertObjectData(o);
		assertShifted(o.mLat, o.mLon);
		assertShifted(o.mDeLat, o.mDeLon);
		MessageParcelable m = new MessageParcelable();
		m.lat = "22.5405";
		m.lon = "113.9465";
		m.GpsFlag = "333";
		LatlngFactory.ConvertMessageParcelable(m);
		assertEquals("113.9465", m.lon);
		m.GpsFlag = "0";
		LatlngFactory.ConvertMessageParcelable(m);
		assertShifted(m.lat, m.lon);
		PlayBackData p = new PlayBackData();
		p.Lat = "22.5405";
		p.Lon = "113.9465";
		// PlayBackData also goes through ConvertObjectData. Flags 335 and 337 leave it unchanged,
		// an empty flag converts it, and an empty latitude stays empty without an exception.
		for (String flag : new String[] { "335", "337" }) {
			p.GPSFlag = flag;
			LatlngFactory.ConvertObjectData(p);
			assertEquals("22.5405", p.Lat);
		}
		p.GPSFlag = "";
		p.Lat = "";
		LatlngFactory.ConvertObjectData(p);
		assertEquals("", p.Lat);
		p.Lat = "22.5405";
		LatlngFactory.ConvertObjectData(p);
		assertShifted(p.Lat, p.Lon);
		LatLng c = LatlngFactory.ConvertFormLatLng(22.5405, 113.9465);
		assertShifted(c.latitude + "", c.longitude + "");
	}

	@Test
	public void visibleOnlyInsideTheMapView() {
		MapView view = new MapView(RuntimeEnvironment.getApplication());
		// The view needs a size before the map can tell which points fall inside. At zoom 15
		// centred on the test point, the points 0.06 degrees north and 0.15 degrees west are
		// expected outside.
		view.layout(0, 0, 480, 800);
		LatLng centre = new LatLng(22.5405, 113.9465);
		view.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(centre).zoom(15f).build()));
		assertTrue(LatlngFactory.isLatlngVisiable(view, centre));
		assertFalse(LatlngFactory.isLatlngVisiable(view, new LatLng(22.6, 113.9465)));
		assertFalse(LatlngFactory.isLatlngVisiable(view, new LatLng(22.5405, 113.8)));
	}

	@Test
	public void vehicleFieldsReadAsNumbersAndFlags() {
		ObjectData o = new ObjectData();
		// An unset or non-numeric direction reads as 360, and the test expects 90 to give 270.
		assertEquals(360, o.getDirect());
		o.mDirect = "90";
		assertEquals(270, o.getDirect());
		o.mDirect = "东";
		assertEquals(360, o.getDirect());
		o.mDefenseRadius = "500";
		assertEquals(500, o.getDefenseRadius());
		o.mDefenseRadius = "500.5";
		// A radius that is not a whole number reads as 0.
		assertEquals(0, o.getDefenseRadius());
		assertEquals("基站", o.getGPSFlag());
		o.mGPSFlag = "30";
		assertEquals("[GPS]", o.getGPSFlag());
		o.mGPSFlag = null;
		assertNull(o.getGPSFlag());
	}

	@Test
	public void infoParseGivesEntityReasonOrError() throws Exception {
		ObjectInfo info = (ObjectInfo) ObjectInfo.parse("{\"resultcode\":200,\"result\":[{\"objectid\":\"123\",\"cphm\":\"粤B12345\"}]}")
				.getSerializable("entity");
		assertEquals("粤B12345", info.getCphm());
		assertEquals("123", info.getObjectid());
		// parse wraps a 200 answer's first result as the entity and keeps a non-200 answer's
		// reason. It throws AppException for a 200 without result and for an answer without
		// resultcode.
		assertEquals("登录已失效", ObjectInfo.parse("{\"resultcode\":401,\"reason\":\"登录已失效\"}").getString("reason"));
		for (String bad : new String[] { "{\"resultcode\":200}", "{\"reason\":\"x\"}" })
			try {
				ObjectInfo.parse(bad);
				fail(bad);
			} catch (AppException expected) {
			}
	}

	@Test
	public void messageTypesMapToActions() {
		// Types 0 to 9 map by index to these actions. Type 10 gives an empty action, and so does
		// the string "04", even though the int 4 maps.
		String[] actions = "getstart getonline getobd getpower getarea_ex getshake getother get4s getnotifier getsys".split(" ");
		for (int i = 0; i < 10; i++)
			assertEquals(actions[i], MessageParcelable.getActionFromType(i));
		assertEquals("", MessageParcelable.getActionFromType("04"));
		assertEquals("", MessageParcelable.getActionFromType(10));
	}
}
