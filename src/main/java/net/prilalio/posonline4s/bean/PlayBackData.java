/*
 * Public capitalised fields hold one track point as text, with no parsing.
 */
package net.prilalio.posonline4s.bean;

/** A track point; Lat and Lon are decimal degrees as text, GPSFlag the positioning flag. */
public class PlayBackData {
	public String GPSFlag;
	public String Lat;
	public String Lon;
}
