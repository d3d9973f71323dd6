/*
 * Holds a serializable snapshot of one vehicle's position, status, alarm counts and maintenance
 * and insurance data, almost all of it as strings. The constructor gives every field a non-null
 * default, mostly empty strings but "0" for coordinates, speed and direction, and it creates the
 * two nested info objects. Three helpers turn stored strings into display values: the defense
 * radius and heading as ints that fall back to 0 when parsing fails, and a positioning label
 * chosen by the flag's prefix.
 */
package net.prilalio.posonline4s.bean;

import java.io.Serializable;

public class ObjectData implements Serializable {
    /**
     * 车辆实体类
     */
    private static final long serialVersionUID = -6705679846571279684L;
    /**
     * yLat and yLon are not set by the constructor, so they stay null until assigned.
     */
    public String yLat;
    public String yLon;
    public String mHoldID;
    public String mHoldName;
    public String mObjectID;// 车辆标识，（对象标识）
    public String mObjectCode;// 车牌号
    public String mObjectName;// 内部车号
    public String mObjectType;// 对象的车型
    public String mSIM;// 终端的SIM卡号
    public String mTransType;// 类型ID，
    public String DiffDay;// 状态点击为车探时，返回接到数据的时间差
    public String mGPSTime;// 终端本地时间
    public String mRcvTime;// 接收到的终端数据的通讯时间，
    public String mLon;// X坐标，即：车辆经度
    public String mLat;// Y坐标，即：车辆纬度
    public String mSpeed;// 车辆速度
    public String mDirect;// 方向信息，
    public String mMileage;// 车辆里程
    public String MsgTypeTotal;
    public String mGPSFlag;// 定位标志
    public String mStatusDes;// 车辆的状态显示信息描述
    public String misAlarm;// 是否报警
    public String mDefenseRadius;// 设防半径
    public String mDeLon;// 设防坐标X坐标
    public String mDeLat;// 设防坐标Y坐标
    public String mAlarmDesc;// 报警描述信息
    public String mIsAttention;// 关注标志，
    public String mEmission;// 排放水平
    public String mTravelMileage;// 行驶里程
    public String mTravelOil;// 行驶油耗
    public String mTravelTime;// 行驶时间
    public String mAvgSpeed;// 平均时速
    public String mBrandImg;// 品牌图片
    public String mAccidentNum;// 事故次数
    public String mVehicleIndex;
    public String mVehicleStyle;// 车辆品牌标识
    public String mShelfCode;

    public String mEngineCode;
    public String MsgType0;
    public String MsgType1;
    public String MsgType2;
    public String MsgType3;
    public String MsgType4;
    public String MsgType5;
    public String MsgType6;
    public String MsgType7;
    public String ReserveMsgCount;
    public String ContacterTel;
    public String GSMSignal;
    public String GPSSignal;
    public String Voltage;
    public String SIM;
    public String SF;
    public String ACC;
    public String JT;
    public String close;
    public String dh;
    public String tc;
    public String as;
    public String Num;
    public String SpeedFZ;
    public String T;
    public String DD;
    public String ACCFlag;
    public String JTFlag;
    public String SFFlag;
    public String mIsDefences;
    public String mIsMonitor;
    public String CPWD;
    public String CNAME;
    /**
     * Defaults to "0" both here and again in the constructor.
     */
    public String MIFISWITCH = "0";
    public String DDYEX;
    public String DDEX;
    public String VIBCEX;
    //维修保险等信息，只加有公里数，日期，保险名称，电话的*******begin
    public String NextMaintainMileage;
    public String NextMaintainDate;
    public String NextInsureDate;
    public String NextInspecDate;
    public String InsureCompanyName;
    public String InsureCompanyID;
    /**
     * Unlike most fields, this one defaults to "1", not an empty string.
     */
    public String isMG = "1";
    public String Brand; //品牌
    public String BB = "";
    //********** end


    public ObjectData() {
        mHoldID = "";
        mHoldName = "";
        mObjectID = "";// 车辆标识，（对象标识）
        mObjectCode = "";// 车牌号
        mObjectName = "";// 内部车号
        mObjectType = "";// 对象的车型
        mSIM = "";// 终端的SIM卡号
        mTransType = "";// 类型ID，
        DiffDay = "";// 状态点击为车探时，返回接到数据的时间差
        mGPSTime = "";// 终端本地时间
        mRcvTime = "";// 接收到的终端数据的通讯时间，
        // Coordinates, speed and direction start at "0" instead of "", so getDirect on a new
        // object parses 0 rather than hitting its fallback.
        mLon = "0";// X坐标，即：车辆经度
        mLat = "0";// Y坐标，即：车辆纬度
        mSpeed = "0";// 车辆速度
        mDirect = "0";// 方向信息，默认为0
        mMileage = "";// 车辆里程
        MsgTypeTotal = "";
        mGPSFlag = "";// 定位标志
        mStatusDes = "";// 车辆的状态显示信息描述，
        misAlarm = "";// 是否报警，
        mDefenseRadius = "";// 设防半径
        mDeLon = "";// 设防坐标X坐标
        mDeLat = "";// 设防坐标Y坐标
        mAlarmDesc = "";// 报警描述信息
        mIsAttention = "";// 关注标志
        mEmission = "";// 排放水平
        mTravelMileage = "";// 行驶里程
        mTravelOil = "";// 行驶油耗
        mTravelTime = "";// 行驶时间
        mAvgSpeed = "";// 平均时速
        mBrandImg = "";// 品牌图片
        mAccidentNum = "";// 事故次数
        mVehicleIndex = "";
        mVehicleStyle = "";// 车辆品牌标识
        mShelfCode = "";

        mEngineCode = "";
        MsgType0 = "";
        MsgType1 = "";
        MsgType2 = "";
        MsgType3 = "";
        MsgType4 = "";
        MsgType5 = "";
        MsgType6 = "";
        MsgType7 = "";
        ReserveMsgCount = "";
        ContacterTel = "";
        GSMSignal = "";
        GPSSignal = "";
        Voltage = "";
        SIM = "";
        SF = "";
        ACC = "";
        JT = "";
        close = "";
        dh = "";
        tc = "";
        as = "";
        Num = "";
        SpeedFZ = "";
        T = "";
        DD = "";
        ACCFlag = "";
        JTFlag = "";
        SFFlag = "";
        mIsDefences = "";
        mIsMonitor = "";
        CPWD = "";
        CNAME = "";
        MIFISWITCH = "0";
        DDYEX = "";
        DDEX = "";
        VIBCEX = "";
        //维修保险等信息，只加有公里数，日期，保险名称，电话的*******begin
        NextMaintainMileage = "";
        NextMaintainDate = "";
        NextInsureDate = "";
        NextInspecDate = "";
        InsureCompanyName = "";
        InsureCompanyID = "";
        isMG = "1";
        Brand = "";
        BB = "";
        //********** end
        mByData = new ByObjectData();
        mDriveBehaviorInfo = new DriveBehaviorInfo();
    }

    public ByObjectData mByData;
    public DriveBehaviorInfo mDriveBehaviorInfo;

    /**
     * Parses mDefenseRadius as a whole number; any failure, such as null, "" or "12.5", is
     * swallowed and gives 0, while "500" gives 500.
     */
    public int getDefenseRadius() {
        int nDefenseRadius = 0;
        try {
            nDefenseRadius = Integer.parseInt(mDefenseRadius);
        } catch (Exception e) {
        }
        return nDefenseRadius;
    }

    /**
     * Returns 360 minus the parsed direction, so "90" gives 270 and "0" gives 360. An unparsable
     * value is treated as 0 and also gives 360, and values above 360 turn negative, for example
     * "400" gives -40.
     */
    public int getDirect() {
        int nDirect = 0;
        try {
            nDirect = Integer.parseInt(mDirect);
        } catch (Exception e) {
        }
        return 360 - nDirect;
    }

    /**
     * A null flag returns null. A flag starting with "30", such as "301", gives "[GPS]", and any
     * other value, including "" or "20", gives the base-station label.
     */
    public String getGPSFlag() {
        String gpsFlag = null;
        if (null != mGPSFlag) {
            if (mGPSFlag.startsWith("30")) {
                gpsFlag = "[GPS]";
            } else {
                gpsFlag = "基站";
            }
        }
        return gpsFlag;
    }

}
