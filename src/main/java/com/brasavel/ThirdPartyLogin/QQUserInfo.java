/*
 * Plain holder for a QQ user profile, with every value kept as a string. All seventeen fields have
 * setters, but only openId and nickname can be read back, so the rest are write-only through this
 * class.
 */
package com.brasavel.ThirdPartyLogin;

/**
 * QQ用户信息
 */
public class QQUserInfo {
	private String is_yellow_year_vip;
	private String ret;
	private String qqIcon1;
	private String qqIcon2;
	private String nickname;
	private String yellow_vip_level;
	private String is_lost;
	private String msg;
	private String city;
	private String vip;
	private String level;
	private String province;
	private String gender;
	private String qqZoneIcon1;
	private String qqZoneIcon1_1;
	private String qqZoneIcon1_2;
	private String openId;

	public void setIs_yellow_year_vip(String is_yellow_year_vip) {
		this.is_yellow_year_vip = is_yellow_year_vip;
	}

	public void setRet(String ret) {
		this.ret = ret;
	}

	public void setQQIcon1(String qqIcon1) {
		this.qqIcon1 = qqIcon1;
	}

	public void setQQIcon2(String qqIcon2) {
		this.qqIcon2 = qqIcon2;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setYellow_vip_level(String yellow_vip_level) {
		this.yellow_vip_level = yellow_vip_level;
	}

	public void setIs_lost(String is_lost) {
		this.is_lost = is_lost;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setQQZoneIcon1(String qqZoneIcon1) {
		this.qqZoneIcon1 = qqZoneIcon1;
	}

	public void setQQZoneIcon1_1(String qqZoneIcon1_1) {
		this.qqZoneIcon1_1 = qqZoneIcon1_1;
	}

	public void setQQZoneIcon1_2(String qqZoneIcon1_2) {
		this.qqZoneIcon1_2 = qqZoneIcon1_2;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getOpenId() {
		return openId;
	}

	/**
	 * nickname and openId are the only readable values, so display code can use no other profile
	 * field through this class.
	 */
	public String getNickname() {
		return nickname;
	}
}
