/*
 * Holds one timers row, loaded in TimerID order by Dbclass.selectTimersAll.
 */
package com.selrelio.l;

public class TimersBean {
	int Id;
	String Name;
	String ImgIco;

	public int getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public String getImgIco() {
		return ImgIco;
	}
}
