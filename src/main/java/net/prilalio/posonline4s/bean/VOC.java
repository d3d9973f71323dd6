/*
 * Read-only holder for one vehicle status snapshot, which Gson fills from the Info of the
 * GetVOCOBDinfo reply. Every value stays the String sent by the server, so callers must parse
 * numbers themselves and handle null for keys the reply lacks. The field names must not be
 * renamed, since Gson matches them to the reply keys exactly, including their capital letters and
 * underscores.
 */
package net.prilalio.posonline4s.bean;

/**
 * 车况（OBD）数据，字段名与服务器返回的键一致
 */
public class VOC extends Base {

	private static final long serialVersionUID = 1L;
	private String LastRcvTime;		// 最后接收时间
	private String Main_Grade;		// 体检得分
	private String BDCount;			// 故障数
	private String Acc;				// 0运行 1停止 2报警 3离线
	private String P42AB;			// 电压
	private String Total_Mileage;
	private String Total_Oil;
	private String Total_AvgOil;
	private String End_Mileage;		// 续航里程
	private String Car_Door;
	private String Car_Window;
	private String Car_Gears;
	private String Car_Light;
	private String Speed;
	private String P0CAB;			// 转速
	private String P05A;			// 水温
	private String P2FA;			// 油量

	public String getLastRcvTime() {
		return LastRcvTime;
	}

	public String getMain_Grade() {
		return Main_Grade;
	}

	public String getBDCount() {
		return BDCount;
	}

	public String getAcc() {
		return Acc;
	}

	public String getP42AB() {
		return P42AB;
	}

	public String getTotal_Mileage() {
		return Total_Mileage;
	}

	public String getTotal_Oil() {
		return Total_Oil;
	}

	public String getTotal_AvgOil() {
		return Total_AvgOil;
	}

	public String getEnd_Mileage() {
		return End_Mileage;
	}

	public String getCar_Door() {
		return Car_Door;
	}

	public String getCar_Window() {
		return Car_Window;
	}

	public String getCar_Gears() {
		return Car_Gears;
	}

	public String getCar_Light() {
		return Car_Light;
	}

	public String getSpeed() {
		return Speed;
	}

	public String getP0CAB() {
		return P0CAB;
	}

	public String getP05A() {
		return P05A;
	}

	public String getP2FA() {
		return P2FA;
	}
}
