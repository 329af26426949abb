/*
 * Pushes a JSON payload to a gateway over a one-shot TCP connection and reports the outcome to a
 * single listener. syncData builds a length-prefixed binary frame in a reused Sender and runs it
 * on one executor. Sender opens the socket, starts a Reciever on a second executor and writes the
 * frame. Reciever reads until the reply's length header is satisfied, reports success or failure,
 * then resets the shared syncStatus and closes the shared socket, so only one sync runs at a time.
 */
package com.ixdelor.ismartandroid2.remoteControlService.gateway;

import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpClientManager {
	private final static String TAG = TcpClientManager.class.getSimpleName();

	public static final int TCP_PORT = Integer.getInteger("ismart.gateway.tcp.port", 6004);
	private static final int READ_TIMEOUT_MS = 15000;
	
	/**
	 * syncStatus only ever holds SYNC (idle) or SYNC_ING (busy); SYNC_SUCCESS and SYNC_FAIL are
	 * only passed to the listener.
	 */
	public static final int SYNC = 2000;
	public static final int SYNC_ING = 2001;
	public static final int SYNC_SUCCESS = 2002;
	public static final int SYNC_FAIL = 2003;
	
	/**
	 * Opened by Sender and read and closed by Reciever on another thread; each sync replaces it.
	 */
	private Socket mSocket;
	private static volatile TcpClientManager mInstance;

	private SyncResultListener listener;
	/**
	 * volatile because the caller, sender and receiver threads all read or write it.
	 */
	private volatile int syncStatus = SYNC;
	private Sender sender;
	private ExecutorService mSendService;
	private ExecutorService mRecieveService;

	private TcpClientManager() {
		this.mSendService = Executors.newSingleThreadExecutor();
		this.mRecieveService = Executors.newSingleThreadExecutor();
	}
	
	public void setSyncListener(SyncResultListener listener){
		this.listener = listener;
	}

	public static TcpClientManager getInstance() {
		if (mInstance == null) {
			synchronized (TcpClientManager.class) {
				if (mInstance == null) {
					mInstance = new TcpClientManager();
				}
			}
		}

		return mInstance;
	}

	/**
	 * synchronized so two callers cannot both see SYNC and start overlapping syncs. A call made
	 * while busy sends nothing and only reports SYNC_ING.
	 */
	public synchronized void syncData(String jsonData, String ip) {
		if(syncStatus == SYNC){
			if (sender == null) {
				// The single Sender is reused; each new sync rebuilds its frame and target IP.
				sender = new Sender(jsonData, ip);
			} else {
				sender.setData(jsonData, ip);
			}
			syncStatus = SYNC_ING;
			mSendService.execute(sender);
		}else if(listener != null){
			listener.syncResult(SYNC_ING);
		}
	}

	private class Sender implements Runnable {

		byte[] data;
		String ip;

		public Sender(String msg, String ip) {
			this.ip = ip;
			buildData(msg);
		}

		public void setData(String msg, String ip) {
			this.ip = ip;
			buildData(msg);
		}

		private void buildData(String msg) {
			byte ver = 0x01;
			byte cmd = 0x03;
			short req = 0x0C;

			byte[] bmsg = msg.getBytes();
			// For a 10-byte message, bodylen is 11 and len is 48. The frame is 48 bytes: header at
			// 0-11, message at 12-21, and bytes 22-47 left zero as Java initialises them.
			int bodylen = bmsg.length + 1;
			int len = bodylen + 37;

			byte[] blen = ConvertUtils.intToBytes2(len);

			data = new byte[len];

			System.arraycopy(blen, 0, data, 0, 4); // data[0/1/2/3] 包长度
			data[4] = ver; // data[4] 帧版本
			data[5] = cmd; // data[5] 服务命令
			data[6] = 0x00; // data[6] 返回码
			data[7] = (byte) req; // data[7] 请求id

			// This field holds the raw message length, without the extra 1 counted in bodylen.
			byte[] blens = ConvertUtils.intToBytes2(bmsg.length);
			System.arraycopy(blens, 0, data, 8, 4); // data[8/9/10/11]
													// 包体内容长度
			System.arraycopy(bmsg, 0, data, 12, bmsg.length); // data[12以后] 包体内容
		}

		@Override
		public void run() {
			try {
				syncStatus = SYNC_ING;
				
				if (listener != null) {
					listener.syncResult(SYNC_ING);
				}
				
				mSocket = new Socket(ip, TCP_PORT);
				// A gateway that never answers fails the sync instead of holding it for good.
				mSocket.setSoTimeout(READ_TIMEOUT_MS);
				// The receiver starts before the write so the reply is read on its own thread.
				mRecieveService.execute(new Reciever());
				// 得到输出流
				OutputStream m_Send = mSocket.getOutputStream();
				// 设置输出流的缓存区长度
				mSocket.setSendBufferSize(data.length);
				m_Send.write(data);
				m_Send.flush();
			} catch (IOException e) {
				e.printStackTrace();
				
				// Returns to idle so the next syncData call can start.
				syncStatus = SYNC;
				
				if (listener != null) {
					listener.syncResult(SYNC_FAIL);
				}
			}
		}
	}

	private class Reciever implements Runnable {

		@Override
		public void run() {
			InputStream is = null;

			try {
				// Chunks of up to 1024 bytes are gathered in pack until the length taken from the
				// first 4 bytes is reached.
				byte[] data = new byte[1024];
				ByteArrayOutputStream pack = null;
				int filled = 0;
				int len = 0;
				is = mSocket.getInputStream();
				while (true) {
					int read = is.read(data);
					if (read != -1) {
						GLog.i(TAG, "receive data:" + read);
						if (pack == null) {
							pack = new ByteArrayOutputStream();
						}
						// Until the length is known, each whole chunk is kept. After that, reads
						// are capped at the remainder: with len 48 and 10 bytes filled, at most 38
						// more are kept and anything beyond is dropped.
						int count = len > 0 ? Math.min(read, len - filled) : read;
						if (count > 0) {
							pack.write(data, 0, count);
							filled += count;
						}
						// Parsed once at least 4 bytes are in; pack may hold more, and
						// ConvertUtils.byteToInt decides which bytes it reads.
						if (len == 0 && filled >= 4) {
							len = ConvertUtils.byteToInt(pack.toByteArray());
							if (len < 0) {
								throw new IOException("invalid packet length:" + len);
							}
						}
						GLog.i(TAG, "len:" + len);
						GLog.i(TAG, "filled:" + filled);
						if (len > 0 && filled >= len) {
							break;
						}
					} else {
						// End of stream before the full length arrives is reported as a failed
						// sync.
						throw new IOException("connection closed before full packet, filled:" + filled);
					}
				}
				if (listener != null) {
					listener.syncResult(SYNC_SUCCESS);
				}
			} catch (IOException e) {
				e.printStackTrace();
				
				if (listener != null) {
					listener.syncResult(SYNC_FAIL);
				}
			}finally{
				GLog.i(TAG, "isFinish:");
				// Runs on every outcome, including a read timeout, which is an IOException, so the
				// manager is always ready for the next sync.
				syncStatus = SYNC;
				
				try {

					if (is != null) {
						is.close();
					}
					mSocket.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	public interface SyncResultListener{
		public void syncResult(int status);
	}
}
