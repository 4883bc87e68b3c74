package com.galdevex.socket;

import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 聊天长连接：start() 连上服务器并启动发送线程和接收线程，close() 停止两个线程并断开。
 * 同一个 Client 可以反复 close() / start()。
 */
public class Client {
	/** 连接超时（毫秒） */
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	/** close() 等接收线程退出的最长时间（毫秒） */
	private static final int STOP_WAIT = 1000;

	private String ip;
	private String host;
	private int port;
	private MyApplication application;
	private Socket socket;
	private ClientSendThread clientSendThread;
	private ClientAcceptThread clientAcceptThread;

	/**
	 * A non-empty ip is used as the server address; otherwise host is resolved.
	 */
	public Client(String ip, String host, int port, MyApplication application) {
		this.ip = ip;
		this.host = host;
		this.port = port;
		this.application = application;
	}

	/**
	 * Closes any earlier connection, connects and starts both threads. Returns false when the
	 * server cannot be reached; the threads are then not started.
	 */
	public synchronized boolean start() {
		close();
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(StringUnit.isEmpty(ip) ? host : ip, port),
					CONNECT_TIMEOUT);
			clientSendThread = new ClientSendThread(socket, application);
			clientAcceptThread = new ClientAcceptThread(socket, application);
			clientAcceptThread.setClient(this);
			clientSendThread.start();
			clientAcceptThread.start();
			return true;
		} catch (Exception e) {
			if (MyApplication.outLog)
				System.out.println("Client start: " + e.getMessage());
			close();
			return false;
		}
	}

	/**
	 * Stops both threads and closes the socket. The receive thread is given a moment to leave its
	 * loop first, so it does not report the closed socket as a failure.
	 */
	public synchronized void close() {
		if (clientSendThread != null) {
			clientSendThread.setStart(false);
			// 唤醒等待下一条消息的发送线程，让它退出
			synchronized (clientSendThread) {
				clientSendThread.notify();
			}
			clientSendThread = null;
		}
		if (clientAcceptThread != null) {
			clientAcceptThread.setStart(false);
			if (Thread.currentThread() != clientAcceptThread) {
				try {
					clientAcceptThread.join(STOP_WAIT);
				} catch (InterruptedException e) {
				}
			}
			clientAcceptThread = null;
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}

	public synchronized boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public ClientAcceptThread getClientInputThread() {
		return clientAcceptThread;
	}

	public ClientSendThread getClientOutputThread() {
		return clientSendThread;
	}
}
