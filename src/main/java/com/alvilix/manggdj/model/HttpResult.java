/*
 * Gson target for server replies such as login. It has only getters, and Gson sets fields whose
 * names match the JSON keys. For isopenInvited, the key must be spelled exactly that way.
 */
package com.alvilix.manggdj.model;

/**
 * 服务器应答, result为1表示成功
 */
public class HttpResult {
	private int result;
	private String msg;
	private String clientID;
	private String inviteCode;
	private String inviteMoney;
	private boolean isopenInvited;

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public String getClientID() {
		return clientID;
	}

	public String getInviteCode() {
		return inviteCode;
	}

	public String getInviteMoney() {
		return inviteMoney;
	}

	public boolean getIsopenInvited() {
		return isopenInvited;
	}
}
