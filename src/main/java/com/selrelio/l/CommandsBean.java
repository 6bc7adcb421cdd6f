/*
 * Holds one row of the commands table for one device, filled by Dbclass.selectCommandsAllData and
 * kept in InstructionUtil.listCommandsBeans in rowid order.
 */
package com.selrelio.l;

/**
 * 红外设备的一条指令
 */
public class CommandsBean {
	int CommandTypeID;
	String CommandDisplayName;
	String CommandValue;
	String ImgIco;

	public int getCommandTypeID() {
		return CommandTypeID;
	}

	public String getCommandDisplayName() {
		return CommandDisplayName;
	}

	public String getCommandValue() {
		return CommandValue;
	}

	public String getImgIco() {
		return ImgIco;
	}
}
