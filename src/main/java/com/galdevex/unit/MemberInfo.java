/*
 * Holds shared constants: broadcast action strings, a notification id, and key names for a message
 * extra, an address setting and a saved user.
 */
package com.galdevex.unit;

public class MemberInfo {

	public static final String ACTION = "com.hammer.message";
	public static final String BACKKEY_ACTION = "com.way.backKey";
	public static final int NOTIFY_ID = 2321;
	public static final String MSGKEY = "message";
	public static final String CONTACTS = "com.hammer.contacts";
	public static final String reloadmsg = "com.hammer.reloadmsg";

	public static final String IP_PORT = "ipPort";
	public static final String SAVE_USER = "saveUser";

}
