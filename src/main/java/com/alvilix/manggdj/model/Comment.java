/*
 * Filled by Gson from the comments reply. Gson sets the fields by reflection, so their names must
 * match the JSON keys. level stays a string until the adapter parses it.
 */
package com.alvilix.manggdj.model;

/**
 * 乘客对司机的评价
 */
public class Comment {
	private String clientTel;
	private String content;
	private String level;
	private String commentTime;

	public String getClientTel() {
		return clientTel;
	}

	public String getContent() {
		return content;
	}

	public String getLevel() {
		return level;
	}

	public String getCommentTime() {
		return commentTime;
	}
}
