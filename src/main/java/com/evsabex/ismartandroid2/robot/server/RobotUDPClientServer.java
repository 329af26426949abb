/*
 * Broadcasts a robot discovery request over UDP and hands each reply, parsed into a Packet, to a
 * registered listener. The constructor opens a DatagramSocket on a free local port and starts a
 * ReceiverThread. That thread blocks on receive and passes each datagram to a single-thread
 * receive executor, where ReceiveFilter parses it. findRobot builds the request packet and queues
 * it on a separate single-thread send executor. The socket, the isActive flag and the listener are
 * shared across these threads.
 */
package com.evsabex.ismartandroid2.robot.server;

import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RobotUDPClientServer {
	private static final String TAG = RobotUDPClientServer.class.getSimpleName();

	private ReceiverThread mRecvThread;
	private ExecutorService mSendService;
	private ExecutorService mRecieveService;

	private DatagramSocket socket = null;
	/**
	 * Read by the receiver loop; cleared by destory.
	 */
	private boolean isActive = true;

	private RobotUdpResultListener listener;

	/**
	 * The executors and receiver thread are created only if the socket opens; a SocketException is
	 * logged and leaves them null.
	 */
	public RobotUDPClientServer() {
		try {
			socket = new DatagramSocket();
			mSendService = Executors.newSingleThreadExecutor();
			mRecieveService = Executors.newSingleThreadExecutor();
			mRecvThread = new ReceiverThread();
			mRecvThread.start();
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	public void findRobot(String vendorId) {
		Packet pkt = new Packet((byte) 0x50, (byte) 0x00, (byte) 0xf6, 100, ConvertUtils.boxAddrStringToByteArray(""), null, null);
		// The datagram is actually addressed from system properties in SendUDPTask; these fields
		// are only logged there.
		pkt.setDestIp("255.255.255.255");
		pkt.setDestPort(3333);
		mSendService.execute(new SendUDPTask(pkt));
	}

	/**
	 * The receive loop checks isActive only between receives, so it ends after the next datagram
	 * arrives or receive fails.
	 */
	public void destory() {
		if (socket != null) {
			socket = null;
		}
		isActive = false;

	}

	private class ReceiverThread extends Thread {

		@Override
		public void run() {
			while (isActive) {
				// Each packet gets its own buffer: the receive executor may still be parsing the last one.
				byte buf[] = new byte[1024];
				DatagramPacket recvpkt = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(recvpkt);
					// Datagrams that arrive after destory has cleared the socket are dropped here.
					if (socket != null) {
						mRecieveService.execute(new ReceiveFilter(recvpkt));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private class ReceiveFilter implements Runnable {
		private DatagramPacket mPkt;

		ReceiveFilter(DatagramPacket pkt) {
			mPkt = pkt;
		}

		@Override
		public void run() {
			String srcIP = mPkt.getAddress().getHostAddress();
			String localIP = socket.getLocalAddress().getHostAddress();
			int srcPort = mPkt.getPort();
			GLog.d(TAG, "receive from " + srcIP + ",local IP " + localIP);

			GLog.d(TAG, "revice from host " + srcIP + "port " + srcPort);
			// Skips datagrams whose source is this socket's own local address, such as an echo of
			// our own broadcast.
			if (!srcIP.equals(localIP)) {
				byte[] data = mPkt.getData();
				LocalProtocol localProtocol = new LocalProtocol();
				Packet pkt = localProtocol.buildPacket(data);

				PacketAssemble assemble = new PacketAssemble();
				pkt = assemble.assemblePacket(pkt);

				GLog.d(TAG, "revice from host " + pkt.getSrcIPString() + "port " + ProtocolUtil.byteArrayToHexString2(pkt.getSrcMac()));

				// Replaces the packet's source IP with the address the datagram actually came
				// from.
				int ip = ProtocolUtil.byteToInt2(ProtocolUtil.ipToBytes(srcIP));
				pkt.setSrc_ip(ConvertUtils.intToBytes2(ip));

				GLog.i(TAG, "sn:" + new String(pkt.getData()));
				if (listener != null) {
					listener.robotUdpResult(pkt);
				}
			}

		}

	}

	private class SendUDPTask implements Runnable {
		private Packet packet;

		public SendUDPTask(Packet packet) {
			this.packet = packet;
		}

		@Override
		public void run() {
			try {

				GLog.d(TAG, "send");
				LocalProtocol localProtocol = new LocalProtocol();

				byte[] mData = localProtocol.buildFrame(packet);

				GLog.i(TAG, "target ip" + packet.getDestIp() + ",port:" + packet.getDestPort());
				GLog.i(TAG, "ProtocolUtil pkg data:" + ProtocolUtil.byteArrayToHexString2(mData));

				DatagramPacket dp = new DatagramPacket(mData, mData.length, InetAddress.getByName(System.getProperty("ismart.robot.broadcast", "255.255.255.255")), Integer.getInteger("ismart.robot.port", 3333));
				socket.send(dp);

			} catch (SocketException e1) {
				e1.printStackTrace();
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void setRobotUdpResultListener(RobotUdpResultListener listener) {
		this.listener = listener;
	}

	public interface RobotUdpResultListener {

		public void robotUdpResult(Packet pakt);
	}

}
