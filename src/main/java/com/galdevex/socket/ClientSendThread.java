package com.galdevex.socket;

import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Writes the pending message, then waits until setMsg wakes it for the next one.
 */
public class ClientSendThread extends Thread {

	private boolean isStart = true;
	private DataOutputStream oos;
	// volatile: the run loop polls it until setMsg gives the first message
	private volatile String msg;
	private byte[] imgs;
	private Socket socket;
	private MessageListener messageListener;
	private MyApplication application;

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
	}

	/**
	 * Stores the text and optional image bytes, then wakes the waiting run loop.
	 */
	public void setMsg(String msg, byte[] imgs) {
		this.msg = msg;
		this.imgs = imgs;
		synchronized (this) {
			notify();
		}
	}

	public void run() {
		try {
			while (isStart) {
				if (!StringUnit.isEmpty(msg)) {
					if (MyApplication.outLog)
						System.out.println("ClientSendThread 发送 " + msg + " "
								+ Thread.currentThread().getId());
					// Text goes out as gb2312; image bytes follow it raw and are closed by a <$>
					// marker.
					String sent = msg;
					// the listener set with this message: the reply can come, and its receipt set
					// another, before the write returns
					MessageListener listener = messageListener;
					oos.write(sent.getBytes("gb2312"));

					if (imgs != null) {
						oos.write(imgs);
						String end = "<$>";
						oos.write(end.getBytes("gb2312"));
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
					synchronized (this) {
						// not when setMsg came while this one was written: its notify is gone
						if (msg == sent)
							wait();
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
