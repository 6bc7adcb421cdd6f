/*
 * Holds one devicetype row, an id and a name, filled by Dbclass.selectAllData.
 */
package com.selrelio.l;

/**
 * devicetype表的一行
 */
public class DevicetypeBean {
	int DeviceTypeID;
	String DeviceTypeName;
}
