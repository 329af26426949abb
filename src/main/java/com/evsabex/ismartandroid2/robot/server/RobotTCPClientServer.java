/*
 * Logs a user into a robot over TCP and reports one integer status to a registered listener.
 * sendData queues a SendTCPTask on a single-thread send executor. That task connects, queues a
 * Reciever on a separate single-thread receive executor, then writes one length-prefixed frame
 * holding the DES-encrypted credentials. The Reciever reads the reply until the length announced
 * in its first chunk is reached or the stream ends. Both threads finish through listenerAndClose,
 * which shares the socket and the resultReported flag, so only the first outcome of a request
 * closes the connection and reaches the listener.
 */
package com.evsabex.ismartandroid2.robot.server;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.Encoder;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RobotTCPClientServer {

	private static final String TAG = RobotTCPClientServer.class.getSimpleName();
	private Socket scoket;
	private OutputStream osSend;

	/**
	 * Single-thread executors, so queued requests run one after another, and each reply is read in
	 * its own receive task.
	 */
	private ExecutorService mSendService = Executors.newSingleThreadExecutor();
	private ExecutorService mRecieveService = Executors.newSingleThreadExecutor();

	private static final byte COMMAND = 0x01;
	private RobotTcpListener listener;
	/**
	 * Volatile because the send thread resets it while the receive thread reads and sets it
	 * through listenerAndClose.
	 */
	private volatile boolean resultReported;

	public void sendData(String ip, String userName, String userPwd) {

		mSendService.execute(new SendTCPTask(ip, userName, userPwd));

	}

	/**
	 * shutdown stops new tasks from being accepted but lets tasks already queued run.
	 */
	public void destory() {
		disConnectToServer();
		mSendService.shutdown();
		mRecieveService.shutdown();
	}

	/**
	 * The port comes from the system property ismart.robot.port, falling back to 3333; any failure
	 * is logged and returns false.
	 */
	private boolean connectToServer(String ip) {
		boolean connected = false;
		try {

			scoket = new Socket(ip, Integer.getInteger("ismart.robot.port", 3333));
			GLog.v(TAG, "Connected Host:" + ip);
			connected = true;
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return connected;
	}

	private void disConnectToServer() {
		try {
			if (scoket != null && !scoket.isClosed()) {
				scoket.close();
			}
			if (osSend != null) {
				osSend.flush();
				osSend.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized with the flag check, so when the send and receive threads both fail, only the
	 * first status closes the socket and is delivered.
	 */
	private synchronized void listenerAndClose(int status) {
		if (resultReported) {
			return;
		}
		resultReported = true;
		disConnectToServer();
		if (listener != null) {
			listener.robotTcpResult(status);
		}
	}

	private class Reciever implements Runnable {

		@Override
		public void run() {
			InputStream is = null;
			try {
				byte[] data = new byte[1024];
				ByteArrayOutputStream pack = null;
				is = scoket.getInputStream();
				int len = 0, read = -1;
				int filled = 0;
				while ((read = is.read(data)) != -1) {
					GLog.i(TAG, "receive data:" + read);
					if (read > 4 && pack == null) {

						// The announced length is taken only from the first chunk longer than 4
						// bytes; filled counts bytes from the start of that chunk.
						len = ConvertUtils.byteToInt(data);
						if (len < 0) {
							throw new IOException("invalid length: " + len);
						}
						pack = new ByteArrayOutputStream();
					}
					GLog.i(TAG, "len:" + len);

					if (pack != null) {
						// With len 300 and a first read of 1024 bytes, count is min(1024, 300 - 0)
						// = 300, so filled reaches 300 and the loop stops.
						int count = Math.min(read, len - filled);
						pack.write(data, 0, count);
						filled += count;
					}
					GLog.i(TAG, "filled:" + filled);
					// If the first chunk is 4 bytes or fewer, len is still 0, so this breaks at
					// once with pack null and SYS_FAILED is reported.
					if (filled >= len) {
						break;
					}
				}
				// reached on a complete response as well as on end of stream
				listenerAndClose(pack != null && filled >= len ? SYS_SUCCESS : SYS_FAILED);
			} catch (IOException e) {
				e.printStackTrace();
				// 3 is the same value as SYS_FAILED.
				listenerAndClose(3);
			} finally {
				GLog.i(TAG, "isFinish:");
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Status codes passed to RobotTcpListener.robotTcpResult.
	 */
	public static final int FILED = 0;

	public static final int CONNECTED_FALED = 1;

	public static final int SYS_SUCCESS = 2;

	public static final int SYS_FAILED = 3;

	private class SendTCPTask implements Runnable {

		private String ip = "127.0.0.1";
		private String userName;
		private String userPwd;

		public SendTCPTask(String ip, String userName, String userPwd) {
			this.ip = ip;
			this.userName = userName;
			this.userPwd = userPwd;
		}

		@Override
		public void run() {
			// Cleared for each request so this request's outcome can be reported even after an
			// earlier one was.
			resultReported = false;
			try {
				if (connectToServer(ip)) {
					// The receiver is queued before the request is written, so it is already
					// reading when the reply arrives.
					mRecieveService.execute(new Reciever());
					osSend = scoket.getOutputStream();
					JSONObject jsonObject = new JSONObject();
					GLog.v(TAG, "Encoder.encryptDES(userName):" + Encoder.encryptDES(userName));
					jsonObject.put("user_name", Encoder.encryptDES(userName));
					jsonObject.put("password", Encoder.encryptDES(userPwd));
					byte[] data = jsonObject.toString().getBytes();
					// Frame layout: total length, four COMMAND bytes, payload length, then the
					// JSON. For a 40-byte payload the buffer is 52 bytes, bytes 0–3 encode 52,
					// bytes 8–11 encode 40, and the JSON starts at byte 12.
					byte[] buffer = new byte[data.length + 12];
					int totleLength = data.length + 12;
					int bufferLength = data.length;
					byte[] length = ConvertUtils.intToBytes2(bufferLength);
					System.arraycopy(ConvertUtils.intToBytes2(totleLength), 0, buffer, 0, 4);
					buffer[4] = COMMAND;
					buffer[5] = COMMAND;
					buffer[6] = COMMAND;
					buffer[7] = COMMAND;
					System.arraycopy(length, 0, buffer, 8, 4);
					System.arraycopy(data, 0, buffer, 12, data.length);
					GLog.v(TAG, "buffer.length:" + buffer.length);
					osSend.write(buffer, 0, buffer.length);
					osSend.flush();

				} else {
					listenerAndClose(CONNECTED_FALED);
				}

			} catch (IOException e) {
				e.printStackTrace();
				listenerAndClose(FILED);
			} catch (Exception e) {
				e.printStackTrace();
				listenerAndClose(FILED);
			}

		}

	}

	/**
	 * The listener is read only when a result is reported, so it can be set any time before then.
	 */
	public void setRobotTcpListener(RobotTcpListener listener) {
		this.listener = listener;
	}

	public interface RobotTcpListener {

		public void robotTcpResult(int status);
	}
}
