/*
 * Holds one room read from the area table by Dbclass.selectAllData, with its devices in the order
 * of their "Index" column.
 */
package com.selrelio.l;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个房间和它的设备
 */
public class AreaBean {
	int AreaID;
	String AreaName;
	public List<DeviceBean> devicebeans = new ArrayList<DeviceBean>();

	public int getAreaID() {
		return AreaID;
	}

	public String getAreaName() {
		return AreaName;
	}
}
