package com.ixdarix.makefriend;

/**
 * The app's settings and the state its screens share. The server and the picture bucket are
 * reached on this machine's loopback.
 */
public class Config {
	public static String Mainserver = "http://127.0.0.1:18642/";
	// The S3 endpoint that holds the photosocial bucket, and the address its pictures are read from.
	public static String S3server = "http://127.0.0.1:18642";
	public static String ImageUplaod_A = S3server + "/photosocial/";
	public static String marketurl = "market://details?id=com.ixdarix.makefriend";
	public static String SENDER_ID = "makefriend";
	public static String prefkey = "makefriend";
	public static String APITYPE = "android";
	public static String appversion = "1.0";
	public static String adkey = "";

	public static String deviceId = "";
	public static String phone = "";
	public static String EM = "";
	public static String pushmsg = "";

	// The tab chosen on another screen, which LinkList opens when it comes back; 0 for none.
	public static int touchtab = 0;
	public static int isfrompush = 0;
	public static int mroomSeqi = 0;
	// 1 when a comment was written or deleted, so that the board reloads.
	public static int ischanged = 0;
	// When the last post and the last comment were written, in milliseconds.
	public static long writetime = 0;
	public static long writetime2 = 0;
}
