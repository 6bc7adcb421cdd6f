/*
 * Shared static constants: connection settings and one-byte status codes.
 */
package garlaza.liveplayer;

public class Constants {

	public static final String user = "admin";
	public static final String server = "app.service.example";
	public static final int port = 8300;
	public static final String password = "PASSWORD_PLACEHOLDER";
	public static final String UMID = "UMID_PLACEHOLDER";

	/**
	 * Single-byte codes 0x11 to 0x15, each distinct; delete and add each have a failed and a
	 * succeeded code.
	 */
	public static final byte NEW_DATA = (byte) 0x11;
	public static final byte DELETE_FAILED = (byte) 0x12;
	public static final byte DELETE_SUCCEED = (byte) 0x13;
	public static final byte ADD_FAILED = (byte) 0x14;
	public static final byte ADD_SUCCEED = (byte) 0x15;

}
