/*
 * Callback given each received batch of chat messages, or null after a read failure.
 */
package com.galdevex.socket;

import com.galdevex.bean.ChatMessage;

import java.util.ArrayList;

/**
 * 消息接收事件
 * 
 */
public interface MessageAcceptListener {

	public void Message(ArrayList<ChatMessage> arrayList);

}
