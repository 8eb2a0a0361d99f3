/*
 * Keeps one process-wide XMPP connection. loginUser connects and logs in only for the steps still
 * missing, and closeConnection drops the connection so the next login starts afresh.
 */
package com.brasavel.asmack;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * XMPP连接:单例,持有到 Const.ip:Const.port 的连接
 */
public class XmppUtils {
	private static XmppUtils instance;
	private XMPPConnection connection;

	public static synchronized XmppUtils getInstance() {
		if (instance == null) {
			instance = new XmppUtils();
		}
		return instance;
	}

	/** 当前连接,未连接时为null */
	public XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * 连接服务器并登录
	 * @return 登录成功返回true
	 */
	public synchronized boolean loginUser(String name, String password) {
		try {
			// An existing live connection is reused, so calling loginUser twice does not open a
			// second connection.
			if (connection == null || !connection.isConnected()) {
				ConnectionConfiguration config = new ConnectionConfiguration(Const.ip, Const.port);
				config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				config.setReconnectionAllowed(false);
				connection = new XMPPConnection(config);
				connection.connect();
			}
			// Logging in only when not yet authenticated lets a repeated call simply return true.
			if (!connection.isAuthenticated()) {
				connection.login(name, password);
			}
			return true;
		} catch (XMPPException e) {
			e.printStackTrace();
			// 登录失败的连接不再复用,下次登录重新连接
			closeConnection();
			return false;
		}
	}

	/** 断开连接。连接的监听在连接关闭时也会调用这里,那时连接已断开,只放下它。 */
	public void closeConnection() {
		XMPPConnection closing;
		// The field is swapped to null under the lock, so a second call, such as one from a close
		// listener, finds nothing to disconnect; disconnect itself runs without holding the lock.
		synchronized (this) {
			closing = connection;
			connection = null;
		}
		if (closing != null && closing.isConnected()) {
			closing.disconnect();
		}
	}
}
