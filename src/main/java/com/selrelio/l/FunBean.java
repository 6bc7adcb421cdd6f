/*
 * Holds one fun row, loaded into Commdata.funbeans by Dbclass.selectAllData.
 */
package com.selrelio.l;

/**
 * fun表的一行：设备类型的功能名和命令值
 */
public class FunBean {
	int DeviceTypeID;
	String FunName;
	int FunValue;
}
