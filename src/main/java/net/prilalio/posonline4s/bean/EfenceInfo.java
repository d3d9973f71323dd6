/*
 * Gson fills lat, lon and radius from the Info object of the Efence reply.
 */
package net.prilalio.posonline4s.bean;

/**
 * 电子围栏（圆形）：中心点为GPS坐标，半径单位为米
 */
public class EfenceInfo extends Base {

	private static final long serialVersionUID = 1L;
	public double lat;
	public double lon;
	public int radius;
}
