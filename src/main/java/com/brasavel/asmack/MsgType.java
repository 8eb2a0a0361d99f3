/*
 * Message categories with codes 1 to 5. toString returns the code as decimal text, getType returns
 * it as an int, and analyzeIntToMsgType maps an int code back to its constant.
 */
package com.brasavel.asmack;

/**
 * 
 * 消息枚举类型
 * 
 * 
 */

public enum MsgType {

	/**
	 * 圈子消息
	 */
	CIRCLEMSG(1),

	/**
	 * 任务消息
	 */
	TASKMSG(2),

	/**
	 * 政务消息
	 */
	DIRBS(3),

	/**
	 * 同事请求
	 */
	FRIENDREQ(4),

	/**
	 * 同事聊天
	 */
	FRIENDCHAT(5);

	private int nCode;

	private MsgType(int _nCode) {

		this.nCode = _nCode;

	}

	@Override
	public String toString() {

		return String.valueOf(this.nCode);

	}

	public int getType() {
		return nCode;
	}

	/**
	 * 根据int 消息类型返回相对应的类型，未知类型返回null
	 */
	public static MsgType analyzeIntToMsgType(int msg) {

		MsgType msgType = null;
		// For example, 4 maps to FRIENDREQ, while 0 or 6 falls to default and returns null.
		switch (msg) {

		case 1:
			msgType = MsgType.CIRCLEMSG;
			break;
		case 2:
			msgType = MsgType.TASKMSG;
			break;
		case 3:
			msgType = MsgType.DIRBS;
			break;
		case 4:
			msgType = MsgType.FRIENDREQ;
			break;
		case 5:
			msgType = MsgType.FRIENDCHAT;
			break;

		default:
			break;

		}

		return msgType;

	}

}
