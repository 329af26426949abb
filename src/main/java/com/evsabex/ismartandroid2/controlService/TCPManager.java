/*
 * Holds one process-wide TCP socket to a host set through setIp and setPort. Callers set both,
 * then call buildConnection, which closes any earlier socket before opening a new one. Only one
 * TcpCallBack is held: adding one replaces the previous, and remove clears it.
 */
package com.evsabex.ismartandroid2.controlService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 描述: 管理类
 */

public class TCPManager {

    private Socket socket;
    private OutputStream osSend;
    private InputStream in;
    private static TCPManager mInstance;
    private String ip;
    private int port;
    private TcpCallBack tcpCallBackInterface;

    /**
     * Lazily creates the singleton, checking again inside a lock held on UDPManager.class.
     */
    public static TCPManager getInstance() {
        if (mInstance == null) {
            synchronized (UDPManager.class) {
                if (mInstance == null) {
                    mInstance = new TCPManager();
                }
            }
        }
        return mInstance;
    }

    public void addTcpCallBackInterface(TcpCallBack tcpCallBackInterface) {
        this.tcpCallBackInterface = tcpCallBackInterface;
    }

    public void removeTcpCallBackInterface() {
        tcpCallBackInterface = null;
    }

    private TCPManager() {
    }


    public void buildConnection() throws UnknownHostException, IOException {
        if (socket != null) {
            socket.close();
        }
        // The Socket constructor connects at once and throws if the host cannot be resolved or
        // reached; the field then still holds the old, already closed socket.
        socket = new Socket(ip, port);
    }

    public void writeData(String str) {

    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }


    public interface TcpCallBack {
        void sysSuccess();

        void connectedFailed();

        void sysFailed();
    }
}
