/*
 * Blocking calls to the vehicle service under PATH2. Each builds a query URL from encoded values,
 * fetches it through Network.getResponse and parses the reply, then returns the outcome as a
 * Bundle or a String, or by filling an ObjectData. Most replies pass through getMG, which yields
 * null on any failure, and then getStatus, which maps that null to Result "0"; callers test for
 * Result "1" before they read Info. The road book call reads its own resultcode format instead.
 * Every call blocks and must run off the main thread.
 */
package net.prilalio.posonline4s.api;

import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import net.prilalio.posonline4s.AppException;
import net.prilalio.posonline4s.bean.EfenceInfo;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.RoadBookList;
import net.prilalio.posonline4s.bean.VOC;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆指令、车况、围栏、地址、路书等接口（Network.PATH2）
 * 应答格式：{"MG":{"Status":{"Result":"1","Reason":""},"Info":{...}}}，路书为resultcode格式
 */
public class ObjectList {

	/**
	 * Reads the whole stream into a string in the given charset and then closes it; a null stream
	 * ends in NullPointerException.
	 */
	public static String inputStreamTOString(InputStream in, String charset) throws IOException {
		try {
			return new String(in.readAllBytes(), charset);
		} finally {
			in.close();
		}
	}

	/**
	 * Percent-encodes one query value so that characters such as & or = cannot split the
	 * parameter.
	 */
	private static String enc(String s) {
		return Uri.encode(s);
	}

	/** 请求并取出MG对象，失败返回null */
	private static JSONObject getMG(String url) {
		try {
			// A null stream from a failed request, unreadable JSON or a missing MG key all land in
			// the catch, so callers only ever see null.
			return new JSONObject(inputStreamTOString(Network.getResponse(url), "utf-8")).getJSONObject("MG");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** MG中的Status转为Bundle（Result, Reason） */
	private static Bundle getStatus(JSONObject mg) {
		// Never returns null. With no MG or no Status, Result is "0" and Reason is the fixed
		// connection-failure text, so callers can test Result without a null check.
		Bundle bundle = new Bundle();
		JSONObject status = mg == null ? null : mg.optJSONObject("Status");
		bundle.putString("Result", status == null ? "0" : status.optString("Result", "0"));
		bundle.putString("Reason", status == null ? "连接失败" : status.optString("Reason"));
		return bundle;
	}

	/**
	 * 获取车辆的指令状态，写入_o的同名字段（BB, ACC, dh, tc, as, DD, Num, SIM, CNAME, CPWD, MIFISWITCH, DDYEX, DDEX, VIBCEX）
	 */
	public static void getOrderStatus(String userType, ObjectData _o) {
		if (_o == null)
			return;
		JSONObject mg = getMG(Network.PATH2 + "OrderStatus.aspx?ObjectID=" + enc(_o.mObjectID) + "&UserType=" + enc(userType));
		// Any Result other than "1", including a failed request, leaves _o unchanged.
		if (!"1".equals(getStatus(mg).getString("Result")))
			return;
		JSONObject info = mg.optJSONObject("Info");
		try {
			// Each Info key must name a public field of ObjectData, which is set by reflection;
			// for example, Info {"ACC":"1"} sets the field ACC to "1". A key with no such field
			// throws, the catch logs it, and the keys after it stay unset.
			for (Iterator<String> it = info.keys(); it.hasNext();) {
				String key = it.next();
				ObjectData.class.getField(key).set(_o, info.getString(key));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下发指令（参数名pname，参数值pvalue），返回Result（"1"成功）和Reason
	 */
	public static Bundle setOrder(String objectId, String pname, String pvalue, boolean isUserType) {
		// The Bundle comes from getStatus, so a network failure reads as Result "0" with the
		// connection-failure Reason. UserType is sent as 1 or 0 from isUserType.
		return getStatus(getMG(Network.PATH2 + "SetOrder.aspx?ObjectID=" + enc(objectId) + "&PName=" + enc(pname)
				+ "&PValue=" + enc(pvalue) + "&UserType=" + (isUserType ? "1" : "0")));
	}

	/**
	 * 获取车况（OBD）信息：Result、Reason，成功时voc
	 */
	public static Bundle GetVOCOBDinfo(String userAndPwd, String objectId) {
		// userAndPwd is inserted unencoded, so it must already be a query fragment such as the
		// UserName=...&Pwd=... string that UserPref keeps.
		JSONObject mg = getMG(Network.PATH2 + "VOCOBDInfo.aspx?" + userAndPwd + "&ObjectID=" + enc(objectId));
		Bundle bundle = getStatus(mg);
		if ("1".equals(bundle.getString("Result")))
			bundle.putSerializable("voc", new Gson().fromJson(mg.optJSONObject("Info").toString(), VOC.class));
		return bundle;
	}

	/**
	 * 获取电子围栏：int Result（1成功），成功时Entity；网络失败返回null
	 */
	public static Bundle getEfenceInfo(String userAndPwd, String userType, String action, String areaId, String alarmTypeId) {
		JSONObject mg = getMG(Network.PATH2 + "Efence.aspx?" + userAndPwd + "&UserType=" + enc(userType) + "&Action="
				+ enc(action) + "&AreaID=" + enc(areaId) + "&AlarmTypeID=" + enc(alarmTypeId));
		// This null covers any failure inside getMG, including unreadable JSON, so callers must
		// test for null before reading Result.
		if (mg == null)
			return null;
		Bundle bundle = new Bundle();
		// Result is turned into an int here, 1 for "1" and 0 otherwise, while the other calls keep
		// it as a String.
		int result = "1".equals(getStatus(mg).getString("Result")) ? 1 : 0;
		bundle.putInt("Result", result);
		if (result == 1)
			bundle.putSerializable("Entity", new Gson().fromJson(mg.optJSONObject("Info").toString(), EfenceInfo.class));
		return bundle;
	}

	/**
	 * 由坐标获取地址描述，失败返回null
	 */
	public static String getAddrDescByCoordinate(String lat, String lon) {
		JSONObject mg = getMG(Network.PATH2 + "AddrDesc.aspx?Lat=" + enc(lat) + "&Lon=" + enc(lon));
		if (!"1".equals(getStatus(mg).getString("Result")))
			return null;
		// optString gives "" when Info has no Address key.
		return mg.optJSONObject("Info").optString("Address");
	}

	/**
	 * 分页获取路书：resultcode 200时roadBookList，30012没有更多数据，其他为reason；网络失败返回null
	 */
	public static Bundle getRoadbookList(String userAndPwd, String userId, int page, int records, boolean isAll)
			throws AppException {
		// Page and Records are sent as given, and All as 1 or 0.
		InputStream in = Network.getResponse(Network.PATH2 + "RoadBook.aspx?" + userAndPwd + "&UserID=" + enc(userId)
				+ "&Page=" + page + "&Records=" + records + "&All=" + (isAll ? "1" : "0"));
		if (in == null)
			return null;
		Bundle bundle = new Bundle();
		try {
			JSONObject json = new JSONObject(inputStreamTOString(in, "utf-8"));
			// A missing resultcode, result or reason key, or a read error, throws AppException
			// instead of returning a partial Bundle.
			int resultcode = json.getInt("resultcode");
			bundle.putInt("resultcode", resultcode);
			// For example, {"resultcode":30012,"reason":"..."} gives a Bundle holding resultcode
			// 30012 and that reason, but no list.
			if (resultcode == 200)
				bundle.putSerializable("roadBookList", new Gson().fromJson(json.getJSONArray("result").toString(), RoadBookList.class));
			else
				bundle.putString("reason", json.getString("reason"));
		} catch (JSONException | IOException e) {
			throw AppException.json(e);
		}
		return bundle;
	}
}
