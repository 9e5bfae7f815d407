/*
 * Mutable passenger record. saveUserInfo sends only userTel and name from it.
 */
package com.alvilix.manggdj.model;

/**
 * 乘客信息
 */
public class UserInfo {
	private String clientID;
	private String name;
	private String userTel;

	public void setClientID(String clientID) {
		this.clientID = clientID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserTel() {
		return userTel;
	}

	public void setUserTel(String userTel) {
		this.userTel = userTel;
	}
}
