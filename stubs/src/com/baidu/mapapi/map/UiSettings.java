// Stand-in for the Baidu map SDK's UiSettings (gesture switches; none are called).
package com.baidu.mapapi.map;

/**
 * Empty here; Baidu's class has gesture-switch setters.
 */
public class UiSettings {
}
