/*
 * Fetches the latest track for one vehicle from the server and writes the parsed values back into
 * the ObjectData passed in. UpdataObjectData builds the request URL from the object's ID, reads
 * the response as UTF-8 text and hands it to parsingJsonString. That parser walks the "MG" array:
 * element 0 holds the status, element 1 the position info and element 3 the signal info. A local
 * Bundle records Result and Reason on every path, but only the boolean leaves the method. The
 * caller's object is changed in place, so a failure partway through parsing leaves the fields set
 * before it updated.
 */
package net.prilalio.posonline4s.api;

import android.os.Bundle;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.prilalio.posonline4s.bean.ObjectData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/*
 * 更新车辆轨迹接口
 */
public class UpdatePos {

	/**
	 * Query prefix placed after Network.PATH2; ObjectID and resulttype are appended to it.
	 */
	private static final String POS = "ObjectTracks.aspx?";

	
	/**
	 * @param _objectData 当前车的bean，解析结果写回其中
	 * @return 是否更新成功
	 */
	public static boolean UpdataObjectData(ObjectData _objectData) {
		// Stays false on every path except a parse whose status Result is not "0".
		boolean reBoolean = false;
		InputStream input = null;
		String jsonString = null;
		Bundle bundle = new Bundle();
		if(_objectData != null){
			// For an ID of 123 this gives PATH2 + "ObjectTracks.aspx?ObjectID=123&resulttype=0";
			// resulttype is always "0".
			String url = String.format("%s%sObjectID=%s&resulttype=%s", Network.PATH2, POS,_objectData.mObjectID,"0");
			input = Network.getResponse(url);
			if(input != null){
				try {
					jsonString = ObjectList.inputStreamTOString(input, "utf-8");
					//解析jsonString获取想要的数据
					if(jsonString != null){
						reBoolean = parsingJsonString(jsonString, bundle, _objectData);
					}else{
						bundle.putString("Result", "0");
						bundle.putString("Reason", "解析失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Reached by exceptions that parsingJsonString does not catch itself, such as
					// a ClassCastException or a NullPointerException from a missing array element.
					bundle.putString("Result", "0");
					if(jsonString != null){
						bundle.putString("Reason", jsonString);
					}else{
						bundle.putString("Reason", "设置失败");
					}
				}
			}else{
				try{
				bundle.putString("Result", "0");
				bundle.putString("Reason", "连接失败");
				}catch(Exception e){
					e.printStackTrace();
					bundle.putString("Result", "0");
					if(jsonString != null){
						bundle.putString("Reason", jsonString);
					}else{
						bundle.putString("Reason", "设置失败");
					}
				}
			}
		}else{
			bundle.putString("Result", "0");
			bundle.putString("Reason", "未获取到车辆信息");
		}
		return reBoolean;
	}
	
	/*
	 * 解析jsonString，成功时返回true
	 */
	private static boolean parsingJsonString(String jsonString,Bundle bundle,ObjectData _o){
		//获取jsonString中状态的数据
		List<ObjectData> dataList = new ArrayList<ObjectData>();
		JSONTokener jsonTokener = new JSONTokener(jsonString);
		JSONObject mJsonObject;
		try {
			// A top-level JSON array here throws ClassCastException rather than JSONException, so
			// it escapes to the caller's catch.
			mJsonObject = (JSONObject) jsonTokener.nextValue();
			JSONArray jsonArray = mJsonObject.getJSONArray("MG");
			// opt returns null when the index is out of range, and the next call then throws
			// NullPointerException.
			JSONObject mStatusJsonObject = (JSONObject) jsonArray.opt(0);
			JSONArray objectArray = mStatusJsonObject.getJSONArray("Status");
			JSONObject mObjectMap = (JSONObject) objectArray.opt(0);
           
            String Result =  mObjectMap.getString("Result");
            bundle.putString("Result", Result);
            // Any Result other than "0" counts as success.
            if(!Result.equals("0")){
            	//获取实时数据
            JSONObject mJsonDataObject = (JSONObject) jsonArray.opt(1);
				JSONArray info = mJsonDataObject.getJSONArray("Info");
				
				//获取信号数据
				JSONObject mJsonSignalObject = (JSONObject) jsonArray.opt(3);
				JSONArray signal = mJsonSignalObject.getJSONArray("Info");
				
				// Only the first entry is used. An empty list leaves the position fields unchanged
				// but still returns true.
				if(info.length()>0){  //只处理一辆车的信息
					JSONObject objectMap = (JSONObject) info.opt(0);
                  
					 // get throws JSONException for a missing key, and toString turns numbers into
					 // text, so the tests below compare strings.
					 _o.mHoldID = objectMap.get("HoldID").toString();
			         _o.mHoldName = objectMap.get("HoldName").toString();
			         _o.mObjectID = objectMap.get("ObjectID").toString();
			         _o.mObjectCode = objectMap.get("ObjectCode").toString();
			         _o.mObjectName = objectMap.get("ObjectName").toString();
			         _o.mSIM = objectMap.get("SIM").toString();
			         _o.mTransType = objectMap.get("TransType").toString();
			         //实时数据
			         _o. mGPSTime = objectMap.get("GPSTime").toString();
			         _o. mRcvTime = objectMap.get("RcvTime").toString();
			         _o. mLon = objectMap.get("Lon").toString();
			         _o. mLat = objectMap.get("Lat").toString();
			         _o. mSpeed = objectMap.get("Speed").toString();
			         _o. mDirect = objectMap.get("Direct").toString();
			         _o. mMileage = objectMap.get("Mileage").toString();
			         _o. mGPSFlag = objectMap.get("GPSFlag").toString();
			         _o. mStatusDes = objectMap.get("StatusDes").toString();
			         _o. misAlarm = objectMap.get("isAlarm").toString();
	                 
			        // The raw TransType is replaced by a display state. A car ("1") with isAlarm
			        // "1" becomes "3". Otherwise a speed of "42" gives "1" and a speed of "0"
			        // gives "2". Any other TransType becomes "0".
			        boolean isCar = _o. mTransType.equals("1"); //车
			        
			        if(isCar){
			        	if(_o.misAlarm.equals("1")){
			        		_o.mTransType = "3";  //报警
			        	}else{
			        		if(! _o.mSpeed.startsWith("0") && !_o.mSpeed.equals(null)){
			        			_o.mTransType = "1";  //正常在线
			        		}else{
			        			_o.mTransType = "2";   //静止
			        		}
			        	}
			        }else{
			        	_o.mTransType = "0";   //离线数据
			        }

			         _o. mDefenseRadius = objectMap. get("DefenseRadius").toString();
			         _o. mDeLon = objectMap. get("deLon").toString();
			         _o. mDeLat = objectMap. get("deLat").toString();
			         // yLat and yLon keep the coordinates as received, before
			         // LatlngFactory.ConvertObjectData works on the object; the log prints both.
			         _o. yLat = _o. mLat;
			         _o. yLon = _o. mLon;
                     LatlngFactory.ConvertObjectData(_o);
                     Log.d("lat", "yLat="+_o.yLat+",mLat="+_o.mLat);
				}
                
				 // Signal fields are filled independently of the position block. An empty signal
				 // list keeps their old values.
				 if(signal.length()>0){  //只处理一辆车的信号信息
					JSONObject signalMap = (JSONObject) signal.opt(0);
					_o. ContacterTel = signalMap.get("ContacterTel").toString();
			        _o.GSMSignal = signalMap.get("GSMSignal").toString();
					_o.GPSSignal = signalMap.get("GPSSignal").toString();
					_o.Voltage = signalMap.get("Voltage").toString();
					 _o. SIM = signalMap.get("SIM").toString();
				}
               
				return true;
            }else{
            	// Reason is read from the same status entry that supplied Result.
            	JSONObject mJsonReasonObject = (JSONObject) objectArray.opt(0);
            	String Reason = mJsonReasonObject.getString("Reason");
                bundle.putString("Reason", Reason);
                return false;
            }
		} catch (JSONException e) {
			e.printStackTrace();
			// Overwrites any Result already stored from the response.
			bundle.putString("Result", "0");
			bundle.putString("Reason", "解析失败");
			return false;
		}             
	}
}
