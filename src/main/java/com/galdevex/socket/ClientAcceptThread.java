/*
 * Background receive loop for one client socket: each pass reads whatever bytes are already
 * buffered, prepends the bytes left over from the previous read, cuts after the last "<$>" marker,
 * decodes the complete part as GBK and passes it to getMessage. getMessage splits the text into
 * records, turns each nine-field record into a ChatMessage, queues a receipt on the client's send
 * thread, and hands the batch to the MessageAcceptListener. The loop ends after setStart(false); a
 * read error instead marks the client stopped in MyApplication and calls the listener with null.
 */
package com.galdevex.socket;

import com.galdevex.bean.ChatMessage;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

public class ClientAcceptThread extends Thread {

	/**
	 * Checked once per loop pass; setStart(false) from another thread ends the loop and closes the
	 * stream.
	 */
	private boolean isStart = true;
	private DataInputStream ois;
	private Client client;
	private Socket socket;
	private MessageAcceptListener messageListener;
	private MyApplication application;

	/**
	 * One list instance is reused for every batch, and the listener receives that same instance.
	 */
	private ArrayList<ChatMessage> arrayList = new ArrayList<ChatMessage>();

	/**
	 * True once a batch has reached a listener; if still false at the next batch, the list is not
	 * cleared and new messages are appended.
	 */
	private boolean isHandler = true;

	/** The bytes read after the last whole record, put before the next read. */
	private byte[] rest = new byte[0];

	public ClientAcceptThread(Socket socket, MyApplication application) {
		this.application = application;
		try {
			this.ois = new DataInputStream(socket.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void setMessageListener(MessageAcceptListener messageListener) {
		this.messageListener = messageListener;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	public void run() {
		try {
			while (isStart) {
				if (ois == null) {
					try {
						ois = new DataInputStream(socket.getInputStream());
					} catch (IOException e) {
					}
				}
				// Reads only what is already buffered, so one read may hold part of a record or
				// several records; StringUnit.getChatMsg splits them. What follows the last <$>
				// waits for the next read, so a record or a character split over two reads is
				// decoded whole.
				if (ois != null && ois.available() > 0) {
					byte[] buffer = new byte[ois.available()];
					ois.read(buffer);
					// Example: 5 leftover bytes and 10 new ones give a 15-byte array, leftovers
					// first.
					byte[] all = Arrays.copyOf(rest, rest.length + buffer.length);
					System.arraycopy(buffer, 0, all, rest.length, buffer.length);
					// ISO-8859-1 maps every byte to exactly one char, so this index is a byte
					// index; decoding as GBK here would shift it past multi-byte characters.
					int end = new String(all, "ISO-8859-1").lastIndexOf("<$>");
					// No marker gives end 0, so everything waits in rest; a marker at index 12
					// gives end 15, keeping the marker in the decoded part.
					end = end < 0 ? 0 : end + 3;
					rest = Arrays.copyOfRange(all, end, all.length);
					// With end 0 this is empty, which getMessage ignores.
					String content = new String(all, 0, end, "GBK");
					getMessage(content);
				}
			}
			ois.close();
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// Any read failure ends the thread; null tells the listener that receiving stopped.
			application.setClientStart(false);
			if (messageListener != null) {
				messageListener.Message(null);
			}
		} catch (Exception e) {
			application.setClientStart(false);
			if (messageListener != null) {
				messageListener.Message(null);
			}
		}

	}

	private void getMessage(String content) {
		// Text under 6 characters, such as the empty string when no record is complete yet, is
		// skipped.
		if (content.length() >= 6) {
			if (isHandler) {
				arrayList.clear();
				if (MyApplication.outLog)
					System.out.println("ClientAcceptThread--->清空数据！");
			} else {
				if (MyApplication.outLog)
					System.out.println("ClientAcceptThread--->上一次的数据还未处理完成！");
			}
			isHandler = false;

			String[] result = StringUnit.getChatMsg(content);
			for (int i = 0; i < result.length; i++) {
				// Fields at odd indexes hold labels, as in the receipt format below; a body
				// containing "|" makes more than nine fields and the record is skipped.
				String[] s = result[i].split("\\|");
				if (s.length == 9) {
					if (MyApplication.outLog)
						System.out
								.println("ClientAcceptThread--->接收到有用信息：" + result[i]);

					// Field 2 must be exactly three "-"-separated parts: from, to and key.
					String[] fromtos = s[2].split("\\-");
					if (fromtos.length == 3) {
						ChatMessage message = new ChatMessage();
						message.setMsgType(StringUnit.toInt(s[0]));
						message.setFrom(fromtos[0]);
						message.setTo(fromtos[1]);
						message.setKey(fromtos[2]);
						message.setFormat(StringUnit.toInt(s[4]));
						message.setDeviceType(StringUnit.toInt(s[6]));
						message.setContent(s[8]);
						// fromWhere 1 marks the message as received, not sent.
						message.setFromWhere(1);
						arrayList.add(message);

						try {
							// 回执消息
							String receipt = "<^>2|TO:|" + fromtos[1]
									+ "-0-0|FORMAT:|0|DEVICE|3|BODY:|"
									+ fromtos[2] + "<$>";
							// If setClient was never called this throws, the catch below swallows
							// it and no receipt is queued.
							ClientSendThread out = client
									.getClientOutputThread();
							if (out != null) {
								// Sent with a listener of its own that does nothing; the one
								// the user's send has set stays.
								out.setMsg(receipt, null, new MessageListener() {
									@Override
									public void Message(String msg) {
									}
								});
							}
						} catch (Exception e) {
						}
					}
				}
			}

			// isHandler becomes true only here, so without a listener the list keeps growing
			// across batches.
			if (messageListener != null) {
				messageListener.Message(arrayList);
				isHandler = true;
			} else {
				if (MyApplication.outLog)
					System.out
							.println("ClientAcceptThread--->messageListener 事件监听为空！");
			}
		}
	}

}
