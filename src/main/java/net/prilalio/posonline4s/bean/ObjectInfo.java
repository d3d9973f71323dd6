/*
 * Holds the details of one vehicle shown to the user, filled from a server JSON reply. parse reads
 * "resultcode" into a Bundle: on 200, Gson maps the first element of the "result" array onto a new
 * ObjectInfo stored under "entity"; otherwise the "reason" string is stored. Gson fills the
 * private fields by their names, so each field name is the JSON key it receives, and the getters
 * and setters only read and replace those fields. Because the result is stored with
 * putSerializable, the class is Serializable through its superclass.
 */
package net.prilalio.posonline4s.bean;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.prilalio.posonline4s.AppException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @Title:ObjectInfo.java
 * @Description:显示的车辆实体类
 */
public class ObjectInfo extends Base {

    /**
     * Keeps serialized instances carried in a Bundle compatible with this class across compatible
     * field changes.
     */
    private static final long serialVersionUID = -7311736186405049884L;
    /**
     * Gson matches JSON keys to these field names exactly and case-sensitively, so renaming a
     * field silently leaves it unfilled after parse.
     */
    private String objectid;
    private String notification;
    private String mdtid;
    /**
     * For int fields, Gson reads a JSON number. A key absent from the reply leaves 0, and a
     * non-numeric string makes Gson throw a JsonSyntaxException, which parse does not catch.
     */
    private int isobd;					//是否有OBD模块
    private String activetime;			//激活时间
    private String cphm;				//车牌号码
    private String clxh;				//车辆型号
    private String clxl;				//车辆系列
    private String clnf;				//出厂年份
    private String clbs;				//型号编码
    private String fdjh;				//发动机号
    private String cjh;					//车架号
    private String clgsd;				//车辆公时单
    private String total_mil;			//总里程
    private String total_oil;			//总油耗
    private String xc;					//寻车
    private String status;				//车辆状态
    private int transtype;				//车辆类型编号
    private int alarmflag;				//车辆报警数
    private int acc;					//车辆ACC状态
    private String xcby;				//寻车绑定
    private String xcbx;				//寻车保险到期时间
    private String xcnj;				//寻车年检到期时间
    private String wzcx;				// 寻车违章查询
    /**
     * These capitalised names must match the reply's keys letter for letter, just like the
     * lower-case ones above.
     */
    private String NextMaintainMileage;	//维修保险等信息，只加有公里数，日期，保险名称，电话的
    private String NextMaintainDate;
    private String NextInspecDate;
    private String NextInsureDate;
    private String InsureCompanyName;
    private String InsureCompanyID;
    private String BaoXian;				//保险
    private String Tel4S;				//4S电话
    private String JiuYuan;				//救援
    private String DaiJia;				//代驾
    private String ZuLin;				//租赁服务
    /**
     * Gson builds this nested object from a nested JSON object under the key "mdtparams".
     */
    private MDTparams mdtparams;
    private String curpos;				// 当前位置
    private String curlon;				// 当前经度
    private String curlat;				// 当前纬度
    private String ck;					// 仓库
    private int gzm;					//报警记录状态命令
    private int xcbykm;					//可绑定的车辆数量
    private int bytl;					//是否绑定停车
    /**
     * Starts as an empty list, so getAdvlist on an instance made with new is never null;
     * setAdvlist replaces the reference and can set it to null.
     */
    private ArrayList<AdvInfo> advlist = new ArrayList<>();
    private String jsfx;

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
    }


    public String getMdtid() {
        return mdtid;
    }

    public void setMdtid(String mdtid) {
        this.mdtid = mdtid;
    }

    /**
     * Kept as an int, unlike most fields here, so the reply must carry a number for this key.
     */
    public int getIsobd() {
        return isobd;
    }

    public void setIsobd(int isobd) {
        this.isobd = isobd;
    }

    public String getActivetime() {
        return activetime;
    }

    public void setActivetime(String activetime) {
        this.activetime = activetime;
    }

    public String getCphm() {
        return cphm;
    }

    public void setCphm(String cphm) {
        this.cphm = cphm;
    }

    public String getClxh() {
        return clxh;
    }

    public void setClxh(String clxh) {
        this.clxh = clxh;
    }

    public String getClxl() {
        return clxl;
    }

    public void setClxl(String clxl) {
        this.clxl = clxl;
    }

    public String getClnf() {
        return clnf;
    }

    public void setClnf(String clnf) {
        this.clnf = clnf;
    }

    public String getClbs() {
        return clbs;
    }

    public void setClbs(String clbs) {
        this.clbs = clbs;
    }

    public String getFdjh() {
        return fdjh;
    }

    public void setFdjh(String fdjh) {
        this.fdjh = fdjh;
    }

    public String getCjh() {
        return cjh;
    }

    public void setCjh(String cjh) {
        this.cjh = cjh;
    }

    public String getClgsd() {
        return clgsd;
    }

    public void setClgsd(String clgsd) {
        this.clgsd = clgsd;
    }

    public String getTotal_mil() {
        return total_mil;
    }

    public void setTotal_mil(String total_mil) {
        this.total_mil = total_mil;
    }

    public String getTotal_oil() {
        return total_oil;
    }

    public void setTotal_oil(String total_oil) {
        this.total_oil = total_oil;
    }

    public String getXc() {
        return xc;
    }

    public void setXc(String xc) {
        this.xc = xc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getTranstype() {
        return transtype;
    }

    public void setTranstype(int transtype) {
        this.transtype = transtype;
    }

    /**
     * A count rather than a flag, so its value depends on how many alarms the reply reports.
     */
    public int getAlarmflag() {
        return alarmflag;
    }

    public void setAlarmflag(int alarmflag) {
        this.alarmflag = alarmflag;
    }

    public int getAcc() {
        return acc;
    }

    public void setAcc(int acc) {
        this.acc = acc;
    }

    public String getXcby() {
        return xcby;
    }

    public void setXcby(String xcby) {
        this.xcby = xcby;
    }

    public String getXcbx() {
        return xcbx;
    }

    public void setXcbx(String xcbx) {
        this.xcbx = xcbx;
    }

    public String getXcnj() {
        return xcnj;
    }

    public void setXcnj(String xcnj) {
        this.xcnj = xcnj;
    }

    public String getWzcx() {
        return wzcx;
    }

    public void setWzcx(String wzcx) {
        this.wzcx = wzcx;
    }

    public String getNextMaintainMileage() {
        return NextMaintainMileage;
    }

    public void setNextMaintainMileage(String nextMaintainMileage) {
        NextMaintainMileage = nextMaintainMileage;
    }

    public String getNextMaintainDate() {
        return NextMaintainDate;
    }

    public void setNextMaintainDate(String nextMaintainDate) {
        NextMaintainDate = nextMaintainDate;
    }

    public String getNextInspecDate() {
        return NextInspecDate;
    }

    public void setNextInspecDate(String nextInspecDate) {
        NextInspecDate = nextInspecDate;
    }

    public String getNextInsureDate() {
        return NextInsureDate;
    }

    public void setNextInsureDate(String nextInsureDate) {
        NextInsureDate = nextInsureDate;
    }

    public String getInsureCompanyName() {
        return InsureCompanyName;
    }

    public void setInsureCompanyName(String insureCompanyName) {
        InsureCompanyName = insureCompanyName;
    }

    public String getInsureCompanyID() {
        return InsureCompanyID;
    }

    public void setInsureCompanyID(String insureCompanyID) {
        InsureCompanyID = insureCompanyID;
    }

    public String getBaoXian() {
        return BaoXian;
    }

    public void setBaoXian(String baoXian) {
        BaoXian = baoXian;
    }

    public String getTel4S() {
        return Tel4S;
    }

    public void setTel4S(String tel4s) {
        Tel4S = tel4s;
    }

    public String getJiuYuan() {
        return JiuYuan;
    }

    public void setJiuYuan(String jiuYuan) {
        JiuYuan = jiuYuan;
    }

    public String getDaiJia() {
        return DaiJia;
    }

    public void setDaiJia(String daiJia) {
        DaiJia = daiJia;
    }

    public String getZuLin() {
        return ZuLin;
    }

    public void setZuLin(String zuLin) {
        ZuLin = zuLin;
    }

    public MDTparams getMdtparams() {
        return mdtparams;
    }

    public void setMdtparams(MDTparams mdtparams) {
        this.mdtparams = mdtparams;
    }

    public String getCurpos() {
        return curpos;
    }

    public void setCurpos(String curpos) {
        this.curpos = curpos;
    }

    public String getCurlon() {
        return curlon;
    }

    public void setCurlon(String curlon) {
        this.curlon = curlon;
    }

    public String getCurlat() {
        return curlat;
    }

    public void setCurlat(String curlat) {
        this.curlat = curlat;
    }

    /**
     * An int, so Gson expects a numeric value for the "gzm" key.
     */
    public int getGzm() {
        return gzm;
    }

    public void setGzm(int gzm) {
        this.gzm = gzm;
    }

    public String getCk() {
        return ck;
    }

    public void setCk(String ck) {
        this.ck = ck;
    }

    public String getJsfx() {
        return jsfx;
    }

    public void setJsfx(String jsfx) {
        this.jsfx = jsfx;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public ArrayList<AdvInfo> getAdvlist() {
        return advlist;
    }

    public void setAdvlist(ArrayList<AdvInfo> advlist) {
        this.advlist = advlist;
    }

    /**
     * @param jsonStr
     * @return Bundle 返回类型
     * @throws AppException
     * @Title: parse
     * @Description: 解析JSON 字符串
     */
    public static Bundle parse(String jsonStr) throws AppException {
        // A null jsonStr skips parsing and returns this empty Bundle; callers reading
        // getInt("resultcode") then get Bundle's default of 0.
        Bundle bundle = new Bundle();
        try {
            if (null != jsonStr) {
                // nextValue returns whatever value the text starts with. The cast that follows
                // expects an object, and a top-level array or string raises ClassCastException,
                // which the catch below does not convert.
                JSONTokener jsonParser = new JSONTokener(jsonStr);
                // 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
                JSONObject jsonObj = (JSONObject) jsonParser.nextValue();

                // Throws JSONException, wrapped below, if the key is missing or not numeric; the
                // code is stored before branching, so callers always see it on the normal path.
                int resultcode = jsonObj.getInt("resultcode");
                bundle.putInt("resultcode", resultcode);

                if (resultcode == 200) {
                    Gson gson = new GsonBuilder().serializeNulls().enableComplexMapKeySerialization().create();
                    Type objectInfoType = new TypeToken<ObjectInfo>() {
                    }.getType();
                    // Only the first element of "result" is used, turned back into text and parsed
                    // by Gson. An empty array makes get(0) throw JSONException, and a Gson mapping
                    // error propagates unchanged because it is not a JSONException.
                    ObjectInfo objectInfo = gson.fromJson(jsonObj.getJSONArray("result").get(0).toString(), objectInfoType);
                    bundle.putSerializable("entity", objectInfo);
                } else {
                    // A non-200 reply must carry "reason"; if it is missing, getString throws and
                    // the whole call fails with AppException instead of returning the code.
                    String reason = jsonObj.getString("reason");
                    bundle.putString("reason", reason);
                }
            }
        } catch (JSONException e) {
            // Every JSON read error from org.json leaves parse only as an AppException built from
            // it, so callers handle one exception type for malformed replies.
            throw AppException.json(e);
        }
        return bundle;
    }

    /**
     * An int field, so Gson needs a number under "xcbykm"; without the key it stays 0.
     */
    public int getXcbykm() {
        return xcbykm;
    }

    public void setXcbykm(int xcbykm) {
        this.xcbykm = xcbykm;
    }

    /**
     * Like the other int fields, 0 when the reply omits "bytl".
     */
    public int getBytl() {
        return bytl;
    }

    public void setBytl(int bytl) {
        this.bytl = bytl;
    }

}
