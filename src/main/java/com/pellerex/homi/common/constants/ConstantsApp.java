/*
 * Holds app-wide constants that are fixed once, when the class loads: the server host with its
 * socket and HTTP ports, the HTTP base URL built from them, the broadcast permission name, the
 * external storage root and the mood name table.
 */
package com.pellerex.homi.common.constants;

import android.os.Environment;

/**
 * 应用常量：服务器地址、SD卡根目录、心情名称
 */
public class ConstantsApp {

	/**
	 * 服务器主机，由系统属性 homi.server.host 指定；HTTP与Socket共用这一个设置
	 */
	public static final String SERVER_HOST = System.getProperty("homi.server.host", "ns.socket-server.example");

	/**
	 * Port for the socket connection; HTTP uses HTTP_PORT on the same host.
	 */
	public static final int SOCKET_PORT = 9997;

	public static final int HTTP_PORT = 9998;

	/**
	 * 应用内广播的接收权限（AndroidManifest.xml中声明为signature级），其他应用发出的同名广播收不到
	 */
	public static final String BROADCAST_PERMISSION = "com.pellerex.homi.permission.BROADCAST";

	/**
	 * HTTP接口根地址，不带结尾的"/"（ConstantsUrl中的路径都以"/"开头）
	 */
	public static final String HTTP_HOST = "http://" + SERVER_HOST + ":" + HTTP_PORT;

	/**
	 * SD卡根目录，不带结尾的"/"
	 */
	public static final String SDCARD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath();

	/**
	 * 心情名称，下标为从0开始的心情序号（心情id减1）
	 */
	public static final String[] MoodName = { "开心", "愤怒", "难过", "郁闷", "窃喜", "无聊", "纠结", "委屈", "无感" };
}
