/*
 * Holds the device shown on the remote screen. SelrelioActivity sets dtid and did, and
 * Dbclass.selectCommandsAllData replaces the command list.
 */
package com.selrelio.tool;

import com.selrelio.l.CommandsBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 遥控界面当前的设备类型、设备号和它的指令
 */
public class InstructionUtil {
	public static int dtid;
	public static int did;
	public static List<CommandsBean> listCommandsBeans = new ArrayList<CommandsBean>();
}
