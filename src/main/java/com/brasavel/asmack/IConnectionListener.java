/*
 * Smack ConnectionListener that logs connection events and reconnects after an abnormal drop. On
 * connectionClosedOnError, unless the message is the stream conflict, it schedules a ReconnectTask
 * on a fresh Timer. The task calls XmppUtils.loginUser with the stored name and password until it
 * succeeds, then registers this listener on the new connection. setName and setPassword must be
 * called first, or the task returns without trying. A deliberate close is marked with
 * setNormalClose(true), which makes connectionClosed close XmppUtils' connection.
 */
package com.brasavel.asmack;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 服务器端连接监听类
 * 与服务器端断开连接时的方法
 */
public class IConnectionListener implements ConnectionListener {
	
	
	private String name;

	private String password;

	private Timer reconnectTimer;

	/**
	 * Delay in milliseconds before the first reconnect attempt.
	 */
	private int reconnectDelay = 2000;

	/**
	 * Set to true before a deliberate close, so connectionClosed tears down the XmppUtils
	 * connection.
	 */
	private boolean isNormalClose = false;

	static {
		try {
			// Class.forName initializes the class, so its static initializer runs. A failure is
			// only printed.
			Class.forName("org.jivesoftware.smack.ReconnectionManager");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private XMPPConnection con;

	public IConnectionListener(XMPPConnection con) {
		this.con = con;
	}
	


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}



	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isNormalClose() {
		return isNormalClose;
	}

	public void setNormalClose(boolean isNormalClose) {
		this.isNormalClose = isNormalClose;
	}

	@Override
	public void connectionClosed() {
		Log.i("XMPP", "连接已经关闭");
		
		if (isNormalClose) {
			XmppUtils.getInstance().closeConnection();
		}
	}

	@Override
	public void connectionClosedOnError(Exception e) {
		Log.i("XMPP", "连接关闭异常");

		// 被其他登录顶掉时不重连
		boolean error = "stream:error (conflict)".equals(e.getMessage());

		if (!error) {
			// 上一次的Timer不再用到，结束它的线程
			if (reconnectTimer != null) {
				reconnectTimer.cancel();
			}
			reconnectTimer = new Timer();
			// The reconnect loop starts after reconnectDelay, 2000 ms.
			reconnectTimer.schedule(new ReconnectTask(), reconnectDelay);
		}
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.i("XMPP", "在指定秒数后重新连接");

	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.i("XMPP", "重新连接失败");
	}

	@Override
	public void reconnectionSuccessful() {
		Log.i("XMPP", "重新连接成功");
	}

	class ReconnectTask extends TimerTask {

		@Override
		public void run() {

			if (name == null || password == null) {
				return;

			}
			boolean result = false;

			// Each pass sleeps 5000 ms, even after a successful login, so the success log appears
			// about 5 s later. An interrupt is swallowed and the loop carries on.
			while (!result) {

				Log.i("XMPP", "尝试断线重连");

				result = XmppUtils.getInstance().loginUser(name, password);
				// 重连换了新连接,继续监听它
				if (result) {
					con = XmppUtils.getInstance().getConnection();
					con.addConnectionListener(IConnectionListener.this);
				}

				try {

					Thread.sleep(5000);

				} catch (InterruptedException e) {
				}
			}
			Log.i("XMPP", "断线重连登录成功!!!");
		}
	}

}
