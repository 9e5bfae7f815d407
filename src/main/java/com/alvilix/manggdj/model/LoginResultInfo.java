/*
 * Static fields are shared by the whole process: every reader sees the last value assigned, and
 * the values are lost when the process ends.
 */
package com.alvilix.manggdj.model;

/**
 * 登录成功后乘客的客户号与姓名
 */
public class LoginResultInfo {
	public static String clientID;
	public static String userName;

	public static String getUserName() {
		return userName;
	}
}
