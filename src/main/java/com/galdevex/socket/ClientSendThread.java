package com.galdevex.socket;

import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;

/**
 * Writes the pending message, then waits until setMsg wakes it for the next one.
 */
public class ClientSendThread extends Thread {

	private boolean isStart = true;
	private DataOutputStream oos;
	private String msg;
	private byte[] imgs;
	private Socket socket;
	private MessageListener messageListener;
	private MyApplication application;
	/** Messages set and not yet taken, each with its image bytes and the listener set for it. */
	private final LinkedList<Object[]> pending = new LinkedList<Object[]>();

	public ClientSendThread(Socket socket, MyApplication application) {
		this.application = application;
		this.socket = socket;
		try {
			this.oos = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	public void setStart(boolean isStart) {
		this.isStart = isStart;
		// wakes the run loop waiting for a message, so that it stops
		synchronized (this) {
			notify();
		}
	}

	/**
	 * Queues the text and optional image bytes with the listener set now, then wakes the waiting
	 * run loop.
	 */
	public void setMsg(String msg, byte[] imgs) {
		setMsg(msg, imgs, messageListener);
	}

	/** As setMsg(msg, imgs), with this listener instead of the one set. */
	public void setMsg(String msg, byte[] imgs, MessageListener listener) {
		synchronized (this) {
			pending.add(new Object[] { msg, imgs, listener });
			notify();
		}
	}

	public void run() {
		try {
			while (isStart) {
				Object[] next;
				synchronized (this) {
					while (isStart && pending.isEmpty())
						wait();
					next = pending.poll();
				}
				if (next == null)
					continue;
				msg = (String) next[0];
				imgs = (byte[]) next[1];
				if (!StringUnit.isEmpty(msg)) {
					if (MyApplication.outLog)
						System.out.println("ClientSendThread 发送 " + msg + " "
								+ Thread.currentThread().getId());
					// Text goes out as gb2312; image bytes follow it raw and are closed by a <$>
					// marker.
					// the listener set with this message
					MessageListener listener = (MessageListener) next[2];
					oos.write(msg.getBytes("gb2312"));

					if (imgs != null) {
						oos.write(imgs);
						oos.write("<$>".getBytes("gb2312"));
					}
					oos.flush();

					if (listener != null) {
						// An empty string signals success; every failure path passes error text
						// instead.
						listener.Message("");
					} else {
						if (MyApplication.outLog)
							System.out
									.println("ClientSendThread run: messageListener=null!");

					}
				}
			}
			// Reached only after setStart(false); clears the login flag before closing.
			MyApplication.isSucSocketLogin = false;
			oos.close();
			if (socket != null) {
				socket.close();
			}
		} catch (InterruptedException e) {
			application.setClientStart(false);
			MyApplication.isSucSocketSend = false;
			if (messageListener != null) {
				messageListener.Message("消息发送失败！ 请稍候重试");
			}
			e.printStackTrace();
		} catch (IOException e) {
			application.setClientStart(false);
			MyApplication.isSucSocketSend = false;
			if (messageListener != null) {
				messageListener.Message("消息发送失败！ 请稍候重试");
			}
		} catch (Exception e) {
			application.setClientStart(false);
			MyApplication.isSucSocketSend = false;
			if (messageListener != null) {
				messageListener.Message("消息发送失败！ 请稍候重试");
			}
		}
	}

}
