/*
 * Callback given an empty string after a send, or an error text on failure.
 */
package com.galdevex.socket;

/**
 * 消息事件
 * 
 */
public interface MessageListener {

	public void Message(String msg);

}
