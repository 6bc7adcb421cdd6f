/*
 * Holds one scene row, an id, a display name and an icon name, loaded in SceneID order.
 */
package com.selrelio.l;

public class SceneBean {
	int SceneID;
	String Scenedisplayname;
	String ImgIco;

	public int getSceneID() {
		return SceneID;
	}

	public String getScenedisplayname() {
		return Scenedisplayname;
	}

	public String getImgIco() {
		return ImgIco;
	}
}
