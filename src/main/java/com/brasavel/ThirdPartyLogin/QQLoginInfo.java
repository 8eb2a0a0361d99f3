/*
 * Plain holder for the fields of a QQ login reply, all kept as strings; every field can be set,
 * but only openid can be read back.
 */
package com.brasavel.ThirdPartyLogin;

/**
 * QQ登录返回的信息
 */
public class QQLoginInfo {
	private String ret;
	private String pay_token;
	private String pf;
	private String query_authority_cost;
	private String authority_cost;
	private String openid;
	private String expires_in;
	private String pfkey;
	private String msg;
	private String access_token;
	private String login_cost;

	public void setRet(String ret) {
		this.ret = ret;
	}

	public void setPay_token(String pay_token) {
		this.pay_token = pay_token;
	}

	public void setPf(String pf) {
		this.pf = pf;
	}

	public void setQuery_authority_cost(String query_authority_cost) {
		this.query_authority_cost = query_authority_cost;
	}

	public void setAuthority_cost(String authority_cost) {
		this.authority_cost = authority_cost;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setExpires_in(String expires_in) {
		this.expires_in = expires_in;
	}

	public void setPfkey(String pfkey) {
		this.pfkey = pfkey;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public void setLogin_cost(String login_cost) {
		this.login_cost = login_cost;
	}

	/**
	 * This is the only getter, so the other stored values are never exposed by this class.
	 */
	public String getOpenid() {
		return openid;
	}
}
