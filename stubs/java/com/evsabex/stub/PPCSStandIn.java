// Stand-in for the PPCS/NDT P2P network (the relay between the phone and the RT door bells), reached from the NDT_API native stand-in (stubs/native/NDT_API_PPCS.c).
package com.evsabex.stub;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The P2P network as the phone's NDT client API sees it, in this process: peers (door bells,
 * push servers) are registered by DID. NDT_PPCS_SendTo(DID, data) opens a handle to that peer and
 * hands it the data; the peer answers by delivering messages to a handle (the one the data came
 * on, or a session handle it kept), which NDT_PPCS_RecvFrom reads in order. Error codes are the
 * NDT API's.
 */
public final class PPCSStandIn {
    public static final int NoError = 0, AlreadyInitialized = -1, NotInitialized = -2, TimeOut = -3,
            InvalidDID = -13, InvalidHandle = -15, NoAckFromDevice = -27, UserBreak = -31, RemoteHandleClosed = -36;

    /** A peer of the network: a device or a server with a DID. */
    public interface Peer {
        /** Data sent to this peer on a new handle. */
        void received(int handle, byte[] data);

        /** The phone closed a handle to this peer. */
        void closed(int handle);
    }

    private static final class Handle {
        final String did;
        final ArrayDeque<byte[]> queue = new ArrayDeque<>();
        boolean closed, broken;

        Handle(String did) {
            this.did = did;
        }
    }

    private static final Map<String, Peer> peers = new ConcurrentHashMap<>();
    private static final Map<Integer, Handle> handles = new ConcurrentHashMap<>();
    private static final AtomicInteger nextHandle = new AtomicInteger(1);
    private static volatile boolean initialized;

    private PPCSStandIn() {
    }

    /** Puts a peer on the network under its DID. */
    public static void register(String did, Peer peer) {
        peers.put(did, peer);
    }

    /** Delivers a message from a peer to the phone on a handle; false if the handle is gone. */
    public static boolean deliver(int handle, byte[] data) {
        Handle h = handles.get(handle);
        if (h == null) {
            return false;
        }
        synchronized (h) {
            if (h.closed) {
                return false;
            }
            h.queue.add(data.clone());
            h.notifyAll();
        }
        return true;
    }

    /** A peer closes a handle: the phone's reads end with RemoteHandleClosed. */
    public static void hangUp(int handle) {
        Handle h = handles.get(handle);
        if (h != null) {
            synchronized (h) {
                h.closed = true;
                h.notifyAll();
            }
        }
    }

    // ---- the NDT client calls (same names as NDT_API's, without the prefix)

    public static int initialize(String licence, int maxDevice, String initStr, String aesKey) {
        if (initialized) {
            return AlreadyInitialized;
        }
        initialized = true;
        return NoError;
    }

    public static int deInitialize() {
        if (!initialized) {
            return NotInitialized;
        }
        initialized = false;
        return NoError;
    }

    public static int networkDetect(Object netInfo, int timeOutSec) {
        return initialized ? TimeOut : NotInitialized;
    }

    public static int sendTo(String did, byte[] data, int dataType, int timeOutSec) {
        if (!initialized) {
            return NotInitialized;
        }
        if (did == null || did.isEmpty()) {
            return InvalidDID;
        }
        Peer peer = peers.get(did);
        if (peer == null) {
            return NoAckFromDevice;
        }
        int id = nextHandle.getAndIncrement();
        handles.put(id, new Handle(did));
        peer.received(id, data.clone());
        return id;
    }

    /** Waits up to timeOut (seconds; values above 60 are milliseconds, as some callers pass) for the next message. */
    public static int recvFrom(int handle, byte[] buffer, int[] size, int timeOut) {
        Handle h = handles.get(handle);
        if (h == null) {
            return InvalidHandle;
        }
        long wait = timeOut > 60 ? timeOut : timeOut * 1000L;
        long end = System.currentTimeMillis() + Math.max(wait, 0);
        synchronized (h) {
            while (h.queue.isEmpty() && !h.closed && !h.broken) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return TimeOut;
                }
                try {
                    h.wait(left);
                } catch (InterruptedException e) {
                    return UserBreak;
                }
            }
            if (h.broken) {
                h.broken = false;
                return UserBreak;
            }
            if (h.queue.isEmpty()) {
                return RemoteHandleClosed;
            }
            byte[] data = h.queue.poll();
            int n = Math.min(data.length, Math.min(buffer.length, size[0] > 0 ? size[0] : buffer.length));
            System.arraycopy(data, 0, buffer, 0, n);
            size[0] = n;
            return NoError;
        }
    }

    public static int recvFromBreak(int handle) {
        Handle h = handles.get(handle);
        if (h == null) {
            return InvalidHandle;
        }
        synchronized (h) {
            h.broken = true;
            h.notifyAll();
        }
        return NoError;
    }

    public static int closeHandle(int handle) {
        Handle h = handles.remove(handle);
        if (h == null) {
            return InvalidHandle;
        }
        synchronized (h) {
            h.closed = true;
            h.notifyAll();
        }
        Peer peer = peers.get(h.did);
        if (peer != null) {
            peer.closed(handle);
        }
        return NoError;
    }
}
