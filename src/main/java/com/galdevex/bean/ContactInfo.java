package com.galdevex.bean;

/**
 * 聊天好友: id is the user id the chat server knows, name the display name.
 */
public class ContactInfo {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
