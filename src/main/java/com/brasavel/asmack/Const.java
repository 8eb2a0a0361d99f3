/*
 * Holds the XMPP server address, the port, and numeric codes for message categories and connection
 * or surface states. Every field is public static and not final, so any code can reassign it at
 * runtime. The values here are only the starting defaults.
 */
package com.brasavel.asmack;

public class Const {

	/**
	 * 服务器IP地址
	 */
	public static String ip = "10.248.84.74";

	/**
	 * 服务器端口号
	 */
	public static int port = 5222;

	/**
	 * 圈子消息
	 */
	public static int CODE_1 = 0;

	/**
	 * 工作消息
	 */
	public static int CODE_2 = 1;

	/**
	 * 组织信息
	 */
	public static int CODE_3 = 2;

	/**
	 * 其他消息
	 */
	public static int CODE_4 = 3;

	public static int STATE_EXIT = 17;

	/**
	 * 连接建立提示
	 */
	public static int ONLINE_LIST_SURFACE = 34;

	/**
	 * 连接回应提示
	 */
	public static int ONLINE_CURRENT_CHAT_SURFACE = 51;

	/**
	 * 连接回应提示
	 */
	public static int ONLINE_OTHER_CHAT_SURFACE = 51;

	/**
	 * 连接回应提示
	 */
	public static int ONLINE_OTHER = 68;
}
