/*
 * Routes packets for devices behind a gateway out over UDP and hands every answer to the callback
 * registered for its seq. A caller registers a callback for a seq, built from getSeqH and getSeq,
 * then calls sendPacket, which builds the Packet on a thread pool and passes it to sendPkt.
 * sendPkt picks the gateway's local address, the control server or a failure callback from the
 * gateway's online status, then gives the packet to UDPManager. Replies come back through callBack
 * to CallbackManager. Packets for a gateway whose status is -1 wait in packetBufferQueue until the
 * GatewayManager listener reports a new status for that MAC, and are then routed again.
 */
package com.ixdelor.ismartandroid2.service;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.aidl.ICallback;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.evsabex.ismartandroid2.controlService.CallbackManager;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.controlService.UDPManager;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkServiceConnector implements UDPManager.CallBackPacket {

	private final static String TAG = NetworkServiceConnector.class.getSimpleName();

	private CallbackManager mCallbackManager;

	private UDPManager mUDPManager;

	/**
	 * Volatile so that the unsynchronized first check in getInstance sees a fully constructed
	 * instance that another thread published.
	 */
	private static volatile NetworkServiceConnector mInstance;

	private GatewayManager mNetworkManager;

	/**
	 * 缓冲网关状态未知时发送的包
	 */
	public Map<Integer, Packet> packetBufferQueue = new ConcurrentHashMap<Integer, Packet>();

	/**
	 * Runs after all field initializers, so listener and mSendService, though declared further
	 * down, already exist when the listener is registered here.
	 */
	private NetworkServiceConnector() {
		mCallbackManager = CallbackManager.getInstance();
		mUDPManager = UDPManager.getInstance();
		// From here on, every packet UDPManager receives comes back through callBack.
		mUDPManager.setListener(this);
		if (mNetworkManager == null) {
			mNetworkManager = GatewayManager.getInstance();
			mNetworkManager.registerGateStatusChangedListner(listener);
		}
	}

	/**
	 * 线程安全的单例模式
	 *
	 * @return NetworkServiceConnector单例实例
	 */
	public static NetworkServiceConnector getInstance() {
		// Double-checked locking: the lock is taken only while no instance exists, and the second
		// check stops two racing threads from each building one.
		if (mInstance == null) {
			synchronized (NetworkServiceConnector.class) {
				if (mInstance == null) {
					mInstance = new NetworkServiceConnector();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 调试网络时设置
	 *
	 * @param debug
	 *            是否调试状态
	 */
	public void setNetworkDebug(boolean debug) {
		mUDPManager.setDebug(debug);
	}

	/**
	 * 注册回调
	 *
	 * @param seq
	 *            发送seq值
	 * @param cb
	 *            接口回调
	 */
	public void registerCallback(int seq, ICallback cb) {
		mCallbackManager.registerCallback(seq, cb);
	}

	/**
	 * 删除seq对应的回调并清除UDP队列中同类的包
	 *
	 * @param seq
	 *            发送的seq值
	 */
	public void unregisterCallback(int seq) {
		// Unlike clearSameTypePacket, this leaves packets waiting in packetBufferQueue untouched.
		mCallbackManager.unregisterCallback(seq);
		mUDPManager.clearSameTypePacket(seq);
	}

	/**
	 * 删除某一seqH对应的包
	 *
	 * @param seqH
	 *            seq的高8位
	 */
	public void clearSameTypePacket(int seqH) {
		mUDPManager.clearSameTypePacket(seqH);
		mCallbackManager.deleteCallbackBySeqH(seqH);
	    // A buffered packet matches when the high byte of its seq equals seqH, e.g. seq 0x1203
	    // shifts to 0x12. ConcurrentHashMap lets the iterator remove entries during the loop.
	    Iterator<Packet> it=this.packetBufferQueue.values().iterator();
	    while(it.hasNext()){
	    	Packet packet=it.next();
	    	if(packet.getSeq()>>8==seqH)
	    		it.remove();
	    }

	}

	public int getSeqH() {
		// Keeps only the low 8 bits, so the result is always 0 to 255.
		return mCallbackManager.getSeqHead() & 0xFF;
	}

	public int getSeq(int seqH) {
		// The cast keeps only the low 8 bits of seqH, e.g. 300 becomes 44.
		return mCallbackManager.getSeq((byte) seqH);
	}

	public GatewayStatus getGatewayStatus(String mac) {
		return mNetworkManager.getGatewayStatus(mac);
	}

	public List<GatewayStatus> getGatewayList() {
		return mNetworkManager.getBoxesOnlineStatus();
	}

	public void addGateway(String gwMac) {
		// The MAC is upper-cased, and the status starts at -1, which sendPkt treats as unknown and
		// buffers packets for.
		GatewayStatus gw = new GatewayStatus(gwMac.toUpperCase(Locale.CHINA), -1);
		// Until it answers, the gateway is looked for at the broadcast address (as AddDeviceActivity does).
		gw.setLocalIP(getBroadcastIp());
		gw.setLocalPort(getBroadcastPort());
		// Whether an entry counts as already present depends on GatewayStatus.equals; the refresh
		// below runs in either case.
		if (!mNetworkManager.getBoxesOnlineStatus().contains(gw)) {
			mNetworkManager.getBoxesOnlineStatus().add(gw);
		}
		mNetworkManager.RefreshGatewayStatus(gwMac);
	}

	public void refreshGatewayStatus() {
		// Passes null instead of a MAC.
		mNetworkManager.RefreshGatewayStatus(null);
	}

	/**
	 * 发送数据包方法
	 *
	 * @param isLearningState
	 *            是否红外学习状态 true:是;false:否;
	 * @param isRemote
	 *            是否远程 true:是;false:否;
	 * @param deviceType
	 *            设备类型
	 * @param deviceVersion
	 *            设备版本号
	 * @param fun
	 *            功能识别号
	 * @param seq
	 *            seq
	 * @param deviceMac
	 *            设备MAC地址
	 * @param data
	 *            数据
	 * @param control_func
	 *            控制功能编码
	 * @param gw
	 *            网关MAC地址
	 */
	public void sendPacket(final boolean isLearningState, final boolean isRemote, final byte deviceType, final byte deviceVersion, final byte fun, final int seq, final byte[] deviceMac, final byte[] data, final byte[] control_func, final String gw) {
		// Building and routing run on the cached pool, so the call returns at once and packets
		// from separate calls may go out in any order. The result arrives only through the
		// callback registered for seq.
		mSendService.execute(new Runnable() {
			@Override
			public void run() {
				Packet dataPacket = new Packet(deviceType, deviceVersion, fun, seq, deviceMac, data, control_func);
				dataPacket.setRemote(isRemote);
				dataPacket.setIsLearningState(isLearningState);
				// If no status comes back, sendPkt takes its no-gateway branch.
				GatewayStatus gs = getGatewayStatus(gw);
				sendPkt(dataPacket, gs);
			}
		});
	}

	public void sendPktFindDevice(final byte deviceType, final byte deviceVersion, final byte fun, final int seq, final byte[] deviceMac) {
		mSendService.execute(new Runnable() {
			@Override
			public void run() {
				Packet dataPacket = new Packet(deviceType, deviceVersion, fun, seq, deviceMac, null, null);
				sendPktFindDevice(dataPacket);
			}
		});
	}

	/**
	 * Sets destination IP and port from the gateway's state and sends through UDPManager. In the
	 * failure cases it instead sets func to 0 and hands the packet straight to CallbackManager.
	 * For status -1 it parks the packet in packetBufferQueue and returns.
	 */
	private void sendPkt(Packet pkt, GatewayStatus gw) {
		if (gw != null) {
			// Device type 0 with func 0x08 skips the online-status checks. It goes to the control
			// server when remote and to the gateway's local address otherwise.
			if (pkt.getDeviceType() == 0x0 && pkt.getFunc() == (byte) 0x08) {
				if (pkt.isRomete()) {// 远程且没有控制服务器地址时，回调失败响应
					if (gw.getControlSrvIpaddr() == null || gw.getControlSrvIpaddr().equals("")) {
						pkt.setFunc((byte) 0x00);
						mCallbackManager.callback(pkt);
						return;
					}
					pkt.setDestIp(gw.getControlSrvIpaddr());
					pkt.setDestPort(gw.getControlSrvPort());
					// Remote packets carry the gateway's MAC as their source MAC.
					pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw.getMac()));
				} else {
					pkt.setDestIp(gw.getLocalIP());
					pkt.setDestPort(gw.getLocalPort());
				}
			} else {
				// The source MAC is set here so the status listener can match the packet later. A
				// second packet with the same seq replaces the first in the map.
				if (gw.getOnlineStatus() == -1) {
					GLog.v(TAG, "该包网关状态未知，加入缓冲队列等待 seq:"+pkt.getSeq() +" gMac:"+gw.getMac()+" func:"+pkt.getFunc());
					pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw.getMac()));
					packetBufferQueue.put(pkt.getSeq(), pkt);
					return;
				} else {
					if (pkt.isRomete()) {// 远程且网关离线或没有控制服务器地址时，回调失败响应
						// A remote send fails when the gateway is offline (status 0) or has no
						// control server address.
						if (gw.getOnlineStatus() == 0 || gw.getControlSrvIpaddr() == null || gw.getControlSrvIpaddr().equals("")) {
							pkt.setFunc((byte) 0x00);
							mCallbackManager.callback(pkt);
							return;
						}
						GLog.v(TAG, "gw.getControlSrvIpaddr():"+gw.getControlSrvIpaddr());
						pkt.setDestIp(gw.getControlSrvIpaddr());
						pkt.setDestPort(gw.getControlSrvPort());
						pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw.getMac()));
					} else {
						if (gw.getOnlineStatus() == 0) {// 网关离线
							pkt.setFunc((byte) 0x00);
							mCallbackManager.callback(pkt);
							return;
						} else if (gw.getOnlineStatus() == 2) {
							// For status 2, a local send is rerouted through the control server
							// and marked remote. Without a server address it fails.
							if (gw.getControlSrvIpaddr() == null || gw.getControlSrvIpaddr().equals("")) {
								pkt.setFunc((byte) 0x00);
								mCallbackManager.callback(pkt);
								pkt.setRemote(true);
								return;
							}
							pkt.setDestIp(gw.getControlSrvIpaddr());
							pkt.setDestPort(gw.getControlSrvPort());
							pkt.setSrcMac(ConvertUtils.boxAddrStringToByteArray(gw.getMac()));
							pkt.setRemote(true);
						} else {
							// Any other status sends to the gateway's local IP and port.
							pkt.setDestIp(gw.getLocalIP());
							pkt.setDestPort(gw.getLocalPort());
						}
					}
				}
			}
		} else {
			// With no gateway status, only device types 0x01 and 0x71 go out, always marked
			// remote. Every other type gets the failure callback.
			if (pkt.getDeviceType() != 0x01 && pkt.getDeviceType() != 0x71) {
				pkt.setFunc((byte) 0x00);
				mCallbackManager.callback(pkt);
				return;
			}
			if (pkt.getFunc() == 0x99) {
				pkt.setDestIp("1.1.1.1");
				pkt.setDestPort(1);
				pkt.setRemote(true);
			} else {
				pkt.setDestIp(PublishHelper.getControlServerIP());
				pkt.setDestPort(PublishHelper.getControlServerPort());
				pkt.setRemote(true);
			}
		}

		GLog.i(TAG, "sending packet:" + pkt.getSeq() + " isremote:" + pkt.isRomete() + " target ip:" + pkt.getDestIp() + "fun:" + pkt.getFunc() + "isLearning:" + pkt.getIsLearningState());
		mUDPManager.sendPacket(pkt);
	}

	/**
	 * 发现设备
	 *
	 * @param pkt
	 *            Packet数据
	 */
	private void sendPktFindDevice(Packet pkt) {
		// Discovery always broadcasts, with no gateway lookup and no buffering. Device type 0x50
		// uses the ismart.voicebox.port property, default 3300, the same value as
		// Constant.BORADCAST_VOICE_BOX_PORT.
		pkt.setDestIp(getBroadcastIp());
		if (pkt.getDeviceType() == 0x50)
			pkt.setDestPort(Integer.getInteger("ismart.voicebox.port", 3300));
		else
			pkt.setDestPort(getBroadcastPort());
		mUDPManager.sendPacket(pkt);
	}

	/**
	 * Where gateway searches go: System properties "ismart.gateway.broadcast" (default
	 * 255.255.255.255) and "ismart.gateway.broadcast.port" (default 3000).
	 */
	public static String getBroadcastIp() {
		return System.getProperty("ismart.gateway.broadcast", "255.255.255.255");
	}

	public static int getBroadcastPort() {
		// Integer.getInteger falls back to 3000 when the property is missing or is not a valid
		// integer.
		return Integer.getInteger("ismart.gateway.broadcast.port", 3000);
	}

	public void addGateway(GatewayStatus gw) {
		// Only a newly added gateway with status -1 triggers a refresh. An existing equal entry is
		// kept as it is, even if gw holds newer data.
		if (!mNetworkManager.getBoxesOnlineStatus().contains(gw)) {
			mNetworkManager.getBoxesOnlineStatus().add(gw);
			if (gw.getOnlineStatus() == -1)
				mNetworkManager.RefreshGatewayStatus(gw.getMac());
		}
	}

	public void deleteGateway(String mac) {
		mNetworkManager.deleteGateway(mac);
	}

	public void clearGateway() {
		// Empties the list that getGatewayList returns; packets already in packetBufferQueue stay
		// there.
		mNetworkManager.getBoxesOnlineStatus().clear();
	}

	/**
	 * A new thread is created whenever none is idle, and idle threads are reused.
	 */
	private ExecutorService mSendService = Executors.newCachedThreadPool();

	/**
	 * sendPkt runs directly inside this callback, not through mSendService.
	 */
	private GatewayManager.GatewayStatusChangedListener listener = new GatewayManager.GatewayStatusChangedListener() {
		@Override
		public void onGatewayStatusChanged(GatewayStatus status, int oldStatus) {
			GLog.v(TAG, "缓冲队列大小:"+packetBufferQueue.size());
			Iterator<Packet> it=packetBufferQueue.values().iterator();
			while(it.hasNext()){
				Packet packet=it.next();
				String packetSrcMac=ConvertUtils.boxAddrByteArrayToString(packet.getSrcMac());
				// Packets are matched to the gateway by the source MAC set when they were
				// buffered, ignoring case.
				if(!packetSrcMac.equalsIgnoreCase(status.getMac()))
					continue;
				GLog.v(TAG, "缓冲队列中找到该网关相关的包 网关状态:"+status.getOnlineStatus());
				// A packet is sent and removed only once the status is no longer -1, and sendPkt
				// may still answer with a failure callback, e.g. when the new status is 0. While
				// the status stays -1 the packet remains buffered.
				if(status.getOnlineStatus()!=-1){
					GLog.v(TAG, "缓冲队列中找到该网关相关的包  ==="+"发送 并清除缓冲队列中的该包,seq:"+packet.getSeq());
					sendPkt(packet, status);
					it.remove();
				}
			}
		}
	};
	
	@Override
	public void callBack(Packet packet) {
		// CallbackManager picks the callback by seq. The log shows the high byte, e.g. seq 0x1203
		// gives seqH 18.
		GLog.v(TAG, "callback==================" + "seqH:" + ((packet.getSeq() >> 8) & 0xFF));
		mCallbackManager.callback(packet);
	}
}
