/*
 * Public fields only, with no checks on the values they hold.
 */
package net.prilalio.posonline4s.api;

/**
 * 保养间隔里程设置参数
 */
public class SpanMileageInfo {
	public String objectid;
	public String username;
	public String passwd;
	public String action;
	public String spanmileage;
}
