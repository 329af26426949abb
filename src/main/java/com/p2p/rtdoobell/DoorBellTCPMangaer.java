package com.p2p.rtdoobell;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Wi-Fi provisioning of an RT door bell through its own hotspot: the phone joins the bell's
 * access point, then sendData opens a TCP connection to the bell (the hotspot's gateway address)
 * and sends the home network's name and password as an AVIOCmdPacket with code
 * {@link #CMD_SET_WIFI} and the JSON body {"ssid":..., "pwd":...}. The bell answers with a packet
 * of the same code whose JSON body is {"result":"ok", "uid":"<its DID>"} on success.
 *
 * <p>The listener then gets {@link #RESULT_SUCCESS} (2) with the bell's UID, or
 * {@link #RESULT_FAIL} (0) with null. The port is the System property "ismart.rtbell.wifi.port"
 * (default 5001, the bell's LAN search port; the source tree does not show the TCP port).
 */
public class DoorBellTCPMangaer {
	private static final String TAG = DoorBellTCPMangaer.class.getSimpleName();

	public static final short CMD_SET_WIFI = 301;
	public static final int RESULT_FAIL = 0;
	public static final int RESULT_SUCCESS = 2;

	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final int READ_TIMEOUT_MS = 15000;

	private static volatile DoorBellTCPMangaer mInstance;

	private final ExecutorService mSendService = Executors.newSingleThreadExecutor();
	private volatile ConfigWifiListener listener;

	private DoorBellTCPMangaer() {
	}

	public static DoorBellTCPMangaer getInstance() {
		if (mInstance == null) {
			synchronized (DoorBellTCPMangaer.class) {
				if (mInstance == null) {
					mInstance = new DoorBellTCPMangaer();
				}
			}
		}
		return mInstance;
	}

	/** Only one listener is kept; a later call replaces it. */
	public void setConfigWifiListener(ConfigWifiListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends the Wi-Fi data to the bell at {@code ip} on a background thread; the result goes to the
	 * listener. A null ip fails at once (on the background thread).
	 */
	public void sendData(final String ip, final String ssid, final String pwd) {
		mSendService.execute(new Runnable() {
			@Override
			public void run() {
				String uid = null;
				try {
					uid = configWifi(ip, ssid, pwd);
				} catch (IOException e) {
					GLog.e(TAG, "wifi config to " + ip + " failed: " + e);
				} catch (RuntimeException e) {
					GLog.e(TAG, "bad wifi config reply from " + ip + ": " + e);
				}
				ConfigWifiListener l = listener;
				if (l != null) {
					if (uid != null) {
						l.configWifiResult(RESULT_SUCCESS, uid);
					} else {
						l.configWifiResult(RESULT_FAIL, null);
					}
				}
			}
		});
	}

	/** Returns the bell's UID when it accepted the data, else null. */
	private String configWifi(String ip, String ssid, String pwd) throws IOException {
		if (ip == null || ip.length() == 0) {
			GLog.i(TAG, "no door bell address");
			return null;
		}
		int port = Integer.getInteger("ismart.rtbell.wifi.port", 5001);
		JSONObject body = new JSONObject();
		body.put("ssid", ssid == null ? "" : ssid);
		body.put("pwd", pwd == null ? "" : pwd);
		byte[] request = new AVIOCmdPacket(CMD_SET_WIFI, body.toJSONString().getBytes("UTF-8")).toBytes();

		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
			socket.setSoTimeout(READ_TIMEOUT_MS);
			OutputStream out = socket.getOutputStream();
			out.write(request);
			out.flush();

			DataInputStream in = new DataInputStream(socket.getInputStream());
			AVIOCmdPacket reply = readPacket(in);
			if (reply == null || reply.getCmdCode() != CMD_SET_WIFI || reply.getCmdLength() == 0) {
				GLog.i(TAG, "unexpected wifi config reply");
				return null;
			}
			JSONObject json = JSONObject.parseObject(new String(reply.getCmdData(), "UTF-8"));
			if (json == null || !"ok".equals(json.getString("result"))) {
				GLog.i(TAG, "door bell refused wifi config");
				return null;
			}
			String uid = json.getString("uid");
			return uid == null ? "" : uid;
		} finally {
			socket.close();
		}
	}

	/** Reads one whole packet: the 8-byte header, then its data. */
	private static AVIOCmdPacket readPacket(InputStream stream) throws IOException {
		DataInputStream in = stream instanceof DataInputStream ? (DataInputStream) stream : new DataInputStream(stream);
		byte[] head = new byte[AVIOCmdPacket.HEADER_SIZE];
		in.readFully(head);
		int length = com.p2p.util.DoorBellUtil.byte2int(new byte[] { head[4], head[5], head[6], head[7] });
		if (length < 0 || length > 64 * 1024) {
			return null;
		}
		byte[] all = new byte[AVIOCmdPacket.HEADER_SIZE + length];
		System.arraycopy(head, 0, all, 0, head.length);
		in.readFully(all, AVIOCmdPacket.HEADER_SIZE, length);
		return AVIOCmdPacket.parse(all, all.length);
	}

	public interface ConfigWifiListener {
		/** result 2 success (uid = the bell's UID), 0 failure (uid null). */
		void configWifiResult(int result, String uid);
	}
}
