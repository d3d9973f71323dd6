/*
 * Robolectric tests that drive the app's screens against BackendServer. They cover nearby search
 * and favourites, message detail with map overlays, the paged road book list, the photo viewer,
 * push and strategy pages, violation results and pull-to-refresh web pages. Helpers store a login
 * in UserPref, start activities through setup, read text views and check the next started
 * activity. waitFor drains the main looper while background answers arrive.
 */
package net.prilalio.posonline4s.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.icar4s.posonline4s.baidu.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import net.prilalio.posonline4s.AppTestBase;
import net.prilalio.posonline4s.api.LatlngFactory;
import net.prilalio.posonline4s.api.Network;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.CollectPoiInfo;
import net.prilalio.posonline4s.bean.ViolationQueryParcelable;
import net.prilalio.posonline4s.pref.PoiDBPref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.PhotoView;
import net.prilalio.posonline4s.widget.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendServer;

/** Nearby search, favourites, message detail, road books, photos and the information pages. */
public class InfoScreensTest extends AppTestBase {
	/**
	 * The last 32 characters are the password hash that BackendServer keeps for user 1001.
	 */
	private static final String PWD = "UserName=13800000001&Pwd=e10adc3949ba59abbe56e057f20f883e";
	private static final String IMG = "http://app.service.example/img/";

	private static void login(String userAndPwd, String userType) {
		// Stores what the screens read at start: the credentials query, user id 1001, vehicle 123
		// and a user type. The user type changes which page the statistical report loads.
		UserPref.getInstance().beginTransaction().setUserNameAndPassword(userAndPwd).setUserId("1001").setUserObjectid("123")
				.setUserType(userType).commit();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup runs create, start, resume and visible, so views exist and onCreate's requests are
		// already sent.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String text(Object in, int id) {
		View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static View abRight(Activity a) {
		return a.getActionBar().getCustomView().findViewById(R.id.ab_menu_right_btn);
	}

	private static Intent next(Activity from, Class<?> c) {
		// getNextStartedActivity removes the intent it returns, so successive calls check
		// successive starts.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static CollectPoiInfo poi(String uid, String name, double lat, String lon) {
		CollectPoiInfo p = new CollectPoiInfo();
		p.uid = uid;
		p.name = name;
		p.address = name + "路1号";
		p.lat = lat + "";
		p.lon = lon;
		return p;
	}

	@Test
	public void aroundSearchButtonsSendTermAndPosition() {
		// Every category button must open the result screen with its term, and pass on this
		// screen's lon, lat and locationtype unchanged. ids and terms are in the same order.
		Activity a = start(AroundSearchActivity.class, new Intent().putExtra("lon", 113).putExtra("lat", 22).putExtra("locationtype", 2));
		String[] ids = ("qcfw qcfw_jyz qcfw_tcc qcfw_fwq qcfw_qcmrd qcfw_qczl qcfw_ssd ms ms_zc ms_xckc ms_zzc ms_xic ms_huog ms_kdj jd jd_xjjd "
				+ "jd_kjjd jd_qnls jd_xc jd_zds xxyl xxyl_dyy xxyl_ktv xxyl_kfg xxyl_jb xxyl_wb xxyl_sc xxyl_lr xxyl_xy shfw shfw_cs shfw_yd "
				+ "shfw_atm shfw_yh shfw_yy shfw_cesuo jt jt_gjz jt_jyz jt_tcc jt_ctqcz jt_hcz jt_hcpdsd").split(" ");
		String[] terms = ("汽车服务 加油站 停车场 高速公路服务区 汽车美容店 汽车租赁 4S店 美食 中餐 小吃快餐 自助餐 西餐 火锅 肯德基 酒店 星级酒店 快捷酒店 "
				+ "青年旅社 旅馆 招待所 休闲娱乐 电影院 KTV 咖啡馆 酒吧 网吧 商城 丽人 洗浴 生活服务 超市 药店 ATM 银行 医院 厕所 交通 公交站 加油站 停车场 "
				+ "长途汽车站 火车站 火车票代售点").split(" ");
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(a.getResources().getIdentifier("btn_" + ids[i], "id", a.getPackageName())).performClick();
			Intent r = next(a, AroundSearchResultActivity.class);
			assertEquals(ids[i], terms[i], r.getStringExtra("value"));
			assertEquals(113, r.getIntExtra("lon", 0));
			assertEquals(22, r.getIntExtra("lat", 0));
			assertEquals(2, r.getIntExtra("locationtype", 0));
		}
		// The action bar's right button opens the favourites with the same position.
		abRight(a).performClick();
		Intent r = next(a, AroundSearchCollectActivitiy.class);
		assertEquals(113, r.getIntExtra("lon", 0));
		assertEquals(22, r.getIntExtra("lat", 0));
	}

	@Test
	public void favouritesListDistanceNavigateAndClear() {
		login(PWD, "1");
		// The favourites measure distance from LocationServiceActivity.mObject, which MainActivity
		// loads in the background, so the test waits for the vehicle name first.
		start(MainActivity.class, null);
		waitFor(() -> !LocationServiceActivity.mObject.mObjectName.isEmpty());
		String lon = LocationServiceActivity.mObject.mLon;
		// The point is 0.009 degrees north of the vehicle, which the distance check expects as
		// 1002 m, give or take 1.
		double lat = Double.parseDouble(LocationServiceActivity.mObject.mLat) + 0.009;
		Intent in = new Intent().putExtra("lat", 22).putExtra("lon", 113);
		assertEquals(View.VISIBLE, start(AroundSearchCollectActivitiy.class, in).findViewById(R.id.tv_nosc).getVisibility());
		PoiDBPref db = PoiDBPref.getInstance();
		db.insertSearchRecord(poi("a", "深圳湾公园", lat, lon));
		// Inserting uid a twice still lists it only once. b is inserted and deleted to check
		// deleteRecoderByUid and isExisteByUid.
		db.insertSearchRecord(poi("a", "海上世界", 22.48, lon));
		db.insertSearchRecord(poi("b", "海上世界", 22.48, lon));
		db.deleteRecoderByUid("b");
		assertTrue(db.isExisteByUid("a"));
		assertFalse(db.isExisteByUid("b"));
		AroundSearchCollectActivitiy a = start(AroundSearchCollectActivitiy.class, in);
		ListView lv = a.findViewById(R.id.lv_sc);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("深圳湾公园", text(row, R.id.tv_poiname));
		assertEquals("深圳湾公园路1号", text(row, R.id.tv_poiadress));
		assertEquals(1002, Double.parseDouble((String) AroundSearchCollectActivitiy.arraylist.get(0).get("howlong")), 1);
		lv.performItemClick(row, 0, 0);
		Intent info = next(a, AroundSearchPOIInfoActivity.class);
		assertEquals(0, info.getIntExtra("index", -1));
		assertTrue(info.getBooleanExtra("issc", false));
		// Adds b directly to the database. Returning RESULT_OK from the detail screen makes the
		// list reload, now with two rows.
		db.insertSearchRecord(poi("b", "海上世界", 22.48, lon));
		shadowOf(a).receiveResult(info, Activity.RESULT_OK, null);
		assertEquals(2, lv.getAdapter().getCount());
		// The navigate button starts an ACTION_VIEW whose data holds the POI as destination
		// lat,lon.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_dh).performClick();
		Intent navi = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navi.getAction());
		assertTrue(navi.getDataString(), navi.getDataString().contains("destination=" + lat + "," + lon));
		// With locationtype 2 the distance is measured from mMylocLatLng, set here to the POI
		// itself so it is 0. arraylist is static, so the new screen overwrites it. The field is
		// reset so later screens don't see it.
		LocationServiceActivity.mMylocLatLng = new LatLng(lat, Double.parseDouble(lon));
		start(AroundSearchCollectActivitiy.class, in.putExtra("locationtype", 2));
		LocationServiceActivity.mMylocLatLng = null;
		assertEquals(0, Double.parseDouble((String) AroundSearchCollectActivitiy.arraylist.get(0).get("howlong")), 0.01);
		abRight(a).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the clear empties the database and shows the toast. waitFor with a condition
		// that is always true just drains the looper once.
		waitFor(() -> true);
		assertEquals("清空成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_nosc).getVisibility());
		assertEquals(0, db.queryCollectPio().size());
	}

	private static Intent message(String type, String lat) {
		return new Intent().putExtra("Titile", "越界报警").putExtra("Time", "2024-05-20 10:30:00").putExtra("Lat", lat)
				.putExtra("Lon", "113.9465").putExtra("VehicleNum", "粤B12345").putExtra("msgType", type);
	}

	@Test
	public void alarmMessageShowsPlaceAddressAndFence() {
		login(PWD, "1");
		// Message type 4 with AlarmTypeID 4 and PolygonID 1 also loads fence 1. The map ends with
		// a marker and a 500 m circle at the converted position, and the address line is filled in
		// after a background lookup.
		MessageDetailActivity a = start(MessageDetailActivity.class, message("4", "22.5405").putExtra("AlarmTypeID", "4").putExtra("PolygonID", "1"));
		assertEquals("越界报警", text(a, R.id.tv_poiname));
		assertEquals("2024-05-20 10:30:00", text(a, R.id.tv_time));
		waitFor(() -> a.mBaiduMap.overlays.size() == 2 && text(a, R.id.tv_poiadress).startsWith("车辆"));
		assertEquals("车辆粤B12345报警，位置：北纬22.5405度,东经113.9465度附近", text(a, R.id.tv_poiadress));
		LatLng c = LatlngFactory.ConvertFormLatLng(22.5405, 113.9465);
		Marker m = (Marker) a.mBaiduMap.overlays.get(0);
		assertEquals(c.latitude, m.position.latitude, 1e-9);
		assertEquals(c.longitude, a.mBaiduMap.mapStatus.target.longitude, 1e-9);
		Circle fence = (Circle) a.mBaiduMap.overlays.get(1);
		assertEquals(500, fence.radius);
		assertEquals(c.longitude, fence.center.longitude, 1e-9);
	}

	@Test
	public void messageDetailErrors() throws Exception {
		login(PWD, "1");
		// A non-numeric latitude shows a toast, adds no overlays and resolves the address from
		// 0,0.
		MessageDetailActivity a = start(MessageDetailActivity.class, message("1", "北纬"));
		assertEquals("未能获取到车辆坐标.", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !text(a, R.id.tv_poiadress).startsWith("解析"));
		assertEquals("北纬0.0000度,东经0.0000度附近", text(a, R.id.tv_poiadress));
		assertTrue(a.mBaiduMap.overlays.isEmpty());
		// Fence 9 does not exist, so the fence request fails with a toast and only the vehicle
		// marker stays.
		MessageDetailActivity b = start(MessageDetailActivity.class, message("4", "22.5405").putExtra("AlarmTypeID", "4").putExtra("PolygonID", "9"));
		waitFor(() -> "网络不给力啊!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, b.mBaiduMap.overlays.size());
		// destroyed while the fence loads (the stand-in held back): the dialog goes with the screen
		ActivityController<MessageDetailActivity> c;
		synchronized (BackendServer.start()) {
			c = Robolectric.buildActivity(MessageDetailActivity.class, message("4", "22.5405").putExtra("AlarmTypeID", "4").putExtra("PolygonID", "1")).setup();
			waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
			c.pause().stop().destroy();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// mGetEfenceTask is a Thread. Joining it after the lock is released lets the held request
		// finish before the next test starts.
		Field task = MessageDetailActivity.class.getDeclaredField("mGetEfenceTask");
		task.setAccessible(true);
		((Thread) task.get(c.get())).join();
	}

	/**
	 * One gesture of down at y = 10, then move and up at 10 + dy, all at x = 100. A positive dy
	 * pulls down.
	 */
	private static void drag(View v, float dy) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? 10 : 10 + dy, 0));
	}

	@Test
	public void roadBooksLoadPageByPage() throws Exception {
		login(PWD, "1");
		// 12 road books in the stand-in: pages of 10 and 2, then none
		Field data = BackendServer.class.getDeclaredField("data");
		data.setAccessible(true);
		// The first user's road books. Ids 4 to 12 are appended with one image each, next to the
		// three already there.
		JSONArray books = ((JSONObject) data.get(BackendServer.start())).getJSONArray("users").getJSONObject(0).getJSONArray("roadbooks");
		for (int i = 4; i <= 12; i++)
			books.add(new JSONObject().fluentPut("id", "" + i).fluentPut("title", "路书" + i).fluentPut("imgURLs", new String[] { IMG + i + ".png" }));
		MyRoadBookActivity a = start(MyRoadBookActivity.class, null);
		PullToRefreshListView p = a.findViewById(R.id.lv_rdb_list);
		ListView lv = p.getRefreshableView();
		waitFor(() -> lv.getCount() == 10);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ProgressDialog && !d.isShowing());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("周末大鹏半岛", text(row, R.id.tv_rdb_title));
		// a refused page 2 ends the loading and is asked for again
		JSONObject user = ((JSONObject) data.get(BackendServer.start())).getJSONArray("users").getJSONObject(0);
		// With the stored password changed, scrolling to row 9 asks for page 2 and gets refused.
		user.put("pwd", "0");
		lv.setSelection(9);
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Restores the password from PWD's last 32 characters. Scrolling back to the top and down
		// again re-requests page 2, which brings the list to 12 rows.
		user.put("pwd", PWD.substring(PWD.length() - 32));
		lv.setSelection(0);
		waitFor(() -> lv.getFirstVisiblePosition() == 0);
		lv.setSelection(9);
		waitFor(() -> lv.getCount() == 12);
		assertEquals("路书12", text(lv.getAdapter().getView(11, null, lv), R.id.tv_rdb_title));
		// Row 11 asks for page 3, which is empty. hasMoreData turns false and the footer, the pull
		// view's third child, is hidden. It stays hidden on a later scroll to the end.
		lv.setSelection(11);
		waitFor(() -> !p.hasMoreData());
		View footer = p.getChildAt(2);
		waitFor(() -> footer.getVisibility() == View.GONE);
		lv.setSelection(0);
		waitFor(() -> lv.getFirstVisiblePosition() == 0);
		lv.setSelection(11);
		waitFor(() -> lv.getLastVisiblePosition() == 11);
		assertEquals(View.GONE, footer.getVisibility());
		lv.setSelection(0);
		waitFor(() -> lv.getFirstVisiblePosition() == 0);
		// Pulling down from the top reloads from page 1, so the list drops to 10 rows, then grows
		// to 12 again on scrolling.
		drag(p, 400);
		waitFor(() -> lv.getCount() == 10);
		lv.setSelection(9);
		waitFor(() -> lv.getCount() == 12);
		// The first row's picture opens the viewer with all of that book's image URLs, starting at
		// 0.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv_rdb_pic).performClick();
		Intent photos = next(a, PhotoViewerActivity.class);
		assertArrayEquals(new String[] { IMG + "rb3_1.png", IMG + "rb3_2.png" }, photos.getStringArrayExtra("imgURLs"));
		assertEquals(0, photos.getIntExtra("curPos", -1));
		// Changing part of the hash makes a new screen's first request fail. The toast count
		// proves the toast is a new one.
		login(PWD.replace("e10", "f10"), "1");
		int toasts = ShadowToast.shownToastCount();
		start(MyRoadBookActivity.class, null);
		waitFor(() -> ShadowToast.shownToastCount() > toasts && "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Draws the indicator onto a Canvas that only counts circles. n[0] counts the circles drawn
	 * and n[1] keeps the index of the white one. The result is -1 if no circle is white.
	 */
	private static int whiteDot(View dots) {
		int[] n = { 0, -1 };
		dots.draw(new Canvas() {
			@Override
			public void drawCircle(float x, float y, float r, Paint p) {
				n[1] = p.getColor() == Color.WHITE ? n[0] : n[1];
				n[0]++;
			}
		});
		return n[1];
	}

	@Test
	public void photoViewerShowsPagesAndCloses() {
		String[] urls = { IMG + "rb1_1.png", IMG + "rb1_2.png", IMG + "rb1_3.png" };
		ActivityController<PhotoViewerActivity> c = Robolectric.buildActivity(PhotoViewerActivity.class,
				new Intent().putExtra("imgURLs", urls).putExtra("curPos", 1)).setup();
		ViewPager vp = c.get().findViewById(R.id.vPager);
		assertEquals(1, vp.getCurrentItem());
		View dots = c.get().findViewById(R.id.mIndicator);
		assertEquals(View.VISIBLE, dots.getVisibility());
		assertEquals(1, whiteDot(dots));
		vp.setCurrentItem(2);
		assertEquals(2, whiteDot(dots));
		// The current page survives the recreate.
		c.recreate();
		PhotoViewerActivity a = c.get();
		ViewPager vp2 = a.findViewById(R.id.vPager);
		assertEquals(2, vp2.getCurrentItem());
		// The shown page is the child whose left edge equals the pager's scroll. Its image loads
		// in the background, and the test image is 64 px wide.
		waitFor(() -> shown(vp2) != null && shown(vp2).getDrawable() != null);
		PhotoView pv = shown(vp2);
		assertEquals(64, pv.getDrawable().getIntrinsicWidth());
		// A down and an up at the same spot 50 ms apart count as a tap, which finishes the viewer.
		pv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(a.isFinishing());
		// With only one URL the indicator is hidden.
		PhotoViewerActivity one = start(PhotoViewerActivity.class, new Intent().putExtra("imgURLs", new String[] { urls[0] }));
		assertEquals(View.GONE, one.findViewById(R.id.mIndicator).getVisibility());
	}

	private static PhotoView shown(ViewPager vp) {
		for (int i = 0; i < vp.getChildCount(); i++)
			if (vp.getChildAt(i).getLeft() == vp.getScrollX())
				return (PhotoView) vp.getChildAt(i).findViewById(R.id.image);
		return null;
	}

	@Test
	public void pushStrategyAndViolationPages() {
		// The push detail screen shows the JPush title and message extras.
		Activity a = start(PushMsgDetailActivity.class,
				new Intent().putExtra("cn.jpush.android.TITLE", "保养提醒").putExtra("cn.jpush.android.MESSAGE", "请于本周到店保养"));
		assertEquals("保养提醒", text(a, R.id.et_titile));
		assertEquals("请于本周到店保养", text(a, R.id.et_content));
		String[] titles = { "油耗攻略", "安全攻略" }, bodies = { "平稳起步", "系好安全带" };
		for (int what = 1; what <= 2; what++) {
			// what 1 and 2 pick the strategy page. Its text is the first child of the first view
			// under the content root.
			a = start(StrategyActivity.class, new Intent().putExtra("what", what));
			assertEquals(titles[what - 1], text(a.getActionBar().getCustomView(), R.id.ab_title));
			ViewGroup page = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
			assertTrue(((TextView) page.getChildAt(0)).getText().toString().contains(bodies[what - 1]));
		}
		ViolationQueryParcelable v = new ViolationQueryParcelable();
		v.carCode = "粤B12345";
		v.penalty = "200";
		v.peccancyReason = "超速";
		v.peccancyLocation = "深南大道";
		ArrayList<ViolationQueryParcelable> list = new ArrayList<>();
		list.add(v);
		// Result "1" lists the violations with prefixed labels. Result "0" shows Reason and hides
		// the list, and a screen started with no intent shows a default text.
		a = start(ViolationQueryResultActivity.class, new Intent().putExtra("Result", "1").putParcelableArrayListExtra("wzcxlist", list));
		ListView lv = a.findViewById(R.id.lv_wzcx);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("粤B12345", text(row, R.id.tv_objectname));
		assertEquals("罚款金额:200", text(row, R.id.tv_penalty));
		assertEquals("违章原因:超速", text(row, R.id.tv_peccancyReason));
		assertEquals("违章地点:深南大道", text(row, R.id.tv_wzadress));
		a = start(ViolationQueryResultActivity.class, new Intent().putExtra("Result", "0").putExtra("Reason", "暂无违章记录"));
		assertEquals("暂无违章记录", text(a, R.id.tv_nowz));
		assertEquals(View.GONE, a.findViewById(R.id.lv_wzcx).getVisibility());
		assertEquals("未能获取到数据", text(start(ViolationQueryResultActivity.class, null), R.id.tv_nowz));
	}

	/**
	 * Checks the first URL, finishes that load, then pulls the refresh layout down 70 dp so the
	 * page reloads. It returns the body of the reload URL fetched directly.
	 */
	private static String pull(Activity a, String first, String refresh) throws Exception {
		WebView w = a.findViewById(R.id.webview);
		assertEquals(first, shadowOf(w).getLastLoadedUrl());
		shadowOf(w).getWebViewClient().onPageFinished(w, first);
		drag(a.findViewById(R.id.ptr_layout), 70 * a.getResources().getDisplayMetrics().density);
		assertEquals(refresh, shadowOf(w).getLastLoadedUrl());
		return ObjectList.inputStreamTOString(Network.getResponse(refresh), "utf-8");
	}

	@Test
	public void webPagesLoadAndRefreshOnPull() throws Exception {
		login(PWD, "1");
		// For user type 1, the vehicle page and the report page are expected at exactly these
		// URLs.
		assertTrue(pull(start(ObjectDetailActivity.class, null), Network.PATH + "4SService/Objectinfo.aspx?ObjectId=123",
				Network.PATH + "4SService/ObjectInfo.aspx?ObjectId=123").contains("粤B12345"));
		assertTrue(pull(start(StatisticalReportActivity.class, null), Network.PATH + "UserReport/default.aspx?" + PWD,
				Network.PATH + "UserReport/default.aspx?" + PWD).contains("粤B12345：总里程"));
		// For user type 0, once MainActivity has started, the report screen loads the vehicle info
		// page instead of the user report.
		login(PWD, "0");
		start(MainActivity.class, null);
		assertTrue(pull(start(StatisticalReportActivity.class, null), Network.PATH + "4SService/ObjectInfo.aspx?ObjectId=123",
				Network.PATH + "4SService/ObjectInfo.aspx?ObjectId=123").contains("车牌号码：粤B12345"));
	}
}
