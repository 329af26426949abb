/* Replaces the native 'network' library (libnetwork, System.loadLibrary("network") in UDPManager):
 * the packet struct behind JNIPacketInterface's long handles, and the UDP socket of UDPManager with
 * a receive thread that hands every datagram to UDPManager.onReceiveData(long).
 * Resending and timeouts are done in Java (UDPManager's queue, SendTask, PktSender); this library
 * only sends a packet once per sendData call and keeps no queue.
 *
 * Wire format (one packet per UDP datagram, multi-byte numbers big-endian):
 *
 *   offset size field
 *    0     2    magic 'i' 'S' (0x69 0x53)
 *    2     4    seq (int32; the high byte of its low 16 bits is the app's "seqH" packet type)
 *    6     1    signal (signal strength the device reports; 0 in requests)
 *    7     1    device type
 *    8     1    device version
 *    9     1    encryption flag (0 = plain)
 *   10     2    frame count   (frames of a multi-frame message, 0 or 1 for single frames)
 *   12     2    frame number
 *   14     1    func (command code; replies: same seq, 0x00 never sent on the wire = failure)
 *   15     1    a = source MAC length      (0..16)
 *   16     1    b = destination MAC length (0..16)
 *   17     1    n = control-func length    (0..32)
 *   18     2    m = data length
 *   20     a    source MAC (the device/gateway address a reply comes from)
 *   20+a   b    destination MAC (the device/gateway address a request is for)
 *   ..     n    control func
 *   ..     m    data (payload as the device classes build it / the response classes parse it)
 *
 * A received datagram that is shorter than its header says, or lacks the magic, is dropped. The
 * receiver fills srcIp/sport of the new packet from the datagram's sender address. */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <errno.h>
#include <netdb.h>
#include <ifaddrs.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>
#include <sys/time.h>

#define MAGIC0 0x69
#define MAGIC1 0x53
#define HEADER_LEN 20
#define MAC_MAX 16
#define CF_MAX 32
#define IP_MAX 64
#define DGRAM_MAX 65507

typedef struct packet {
	jint seq;
	jint signal;
	jbyte deviceType;
	jbyte deviceVersion;
	jbyte encryptionFlag;
	jbyte srcMac[MAC_MAX];
	jint srcMacLen;
	jbyte dstMac[MAC_MAX];
	jint dstMacLen;
	jint frameCnt;
	jint frameNo;
	jbyte controlFunc[CF_MAX];
	jint controlFuncLen;
	jbyte func;
	jbyte *data;
	jint dataLen;
	char destIp[IP_MAX];
	jbyte srcIp[16];
	jint srcIpLen;
	jint destPort;
	jint sport;
	jboolean remote;
	jboolean resend;
	jint delay;
	jint resendTime;
	jlong lastSendTime;
	jboolean learningState;
	jboolean clearSameType;
} packet_t;

/* Guards the variable parts of packets (data, MACs) against a read during a write. */
static pthread_mutex_t g_pkt_lock = PTHREAD_MUTEX_INITIALIZER;

static JavaVM *g_vm;
static jobject g_manager;          /* global ref: the UDPManager that called initUDPSocket */
static jclass g_manager_class;     /* global ref: its class */
static jmethodID g_on_receive;     /* UDPManager.onReceiveData(J)V */
static int g_sock = -1;
static volatile int g_running;
static pthread_t g_thread;
static int g_debug;

#define PKT(h) ((packet_t *)(intptr_t)(h))
#define JP(name) Java_com_evsabex_ismartandroid2_jni_JNIPacketInterface_##name
#define UM(name) Java_com_evsabex_ismartandroid2_controlService_UDPManager_##name

static void dbg(const char *fmt, ...) __attribute__((format(printf, 1, 2)));

static void dbg(const char *fmt, ...)
{
	va_list ap;
	if (!g_debug)
		return;
	va_start(ap, fmt);
	fputs("libnetwork: ", stderr);
	vfprintf(stderr, fmt, ap);
	fputc('\n', stderr);
	va_end(ap);
}

static packet_t *packet_new(void)
{
	packet_t *p = calloc(1, sizeof(packet_t));
	if (p != NULL)
		p->resend = JNI_TRUE; /* resent until answered unless told otherwise */
	return p;
}

static void packet_free(packet_t *p)
{
	if (p == NULL)
		return;
	free(p->data);
	free(p);
}

static jbyteArray to_array(JNIEnv *env, const jbyte *buf, jint len)
{
	jbyteArray arr = (*env)->NewByteArray(env, len);
	if (arr != NULL && len > 0)
		(*env)->SetByteArrayRegion(env, arr, 0, len, buf);
	return arr;
}

/* Copies up to min(len, array length, max) bytes of arr into buf; returns the count. */
static jint from_array(JNIEnv *env, jbyteArray arr, jint len, jbyte *buf, jint max)
{
	jint n;
	if (arr == NULL)
		return 0;
	n = (*env)->GetArrayLength(env, arr);
	if (len >= 0 && len < n)
		n = len;
	if (n > max)
		n = max;
	if (n > 0)
		(*env)->GetByteArrayRegion(env, arr, 0, n, buf);
	return n;
}

/* ---------------------------------------------------------------- JNIPacketInterface */

JNIEXPORT jlong JNICALL JP(newPacket)(JNIEnv *env, jclass c)
{
	(void)env; (void)c;
	return (jlong)(intptr_t)packet_new();
}

JNIEXPORT void JNICALL JP(deletePacket)(JNIEnv *env, jclass c, jlong h)
{
	(void)env; (void)c;
	packet_free(PKT(h));
}

#define INT_FIELD(Name, field, jtype) \
	JNIEXPORT void JNICALL JP(set##Name)(JNIEnv *env, jclass c, jlong h, jtype v) \
	{ (void)env; (void)c; if (PKT(h)) PKT(h)->field = v; } \
	JNIEXPORT jtype JNICALL JP(get##Name)(JNIEnv *env, jclass c, jlong h) \
	{ (void)env; (void)c; return PKT(h) ? PKT(h)->field : 0; }

INT_FIELD(Seq, seq, jint)
INT_FIELD(DeviceType, deviceType, jbyte)
INT_FIELD(DeviceVersion, deviceVersion, jbyte)
INT_FIELD(Encryptionflag, encryptionFlag, jbyte)
INT_FIELD(FrameCnt, frameCnt, jint)
INT_FIELD(FrameNo, frameNo, jint)
INT_FIELD(Func, func, jbyte)
INT_FIELD(DestPort, destPort, jint)
INT_FIELD(Sport, sport, jint)
INT_FIELD(Delay, delay, jint)
INT_FIELD(LastSendTime, lastSendTime, jlong)

JNIEXPORT void JNICALL JP(setSignal)(JNIEnv *env, jclass c, jlong h, jint v)
{
	(void)env; (void)c;
	if (PKT(h))
		PKT(h)->signal = v;
}

JNIEXPORT jbyte JNICALL JP(getSignal)(JNIEnv *env, jclass c, jlong h)
{
	(void)env; (void)c;
	return PKT(h) ? (jbyte)PKT(h)->signal : 0;
}

#define BOOL_FIELD(Set, Get, field) \
	JNIEXPORT void JNICALL JP(Set)(JNIEnv *env, jclass c, jlong h, jboolean v) \
	{ (void)env; (void)c; if (PKT(h)) PKT(h)->field = v ? JNI_TRUE : JNI_FALSE; } \
	JNIEXPORT jboolean JNICALL JP(Get)(JNIEnv *env, jclass c, jlong h) \
	{ (void)env; (void)c; return PKT(h) ? PKT(h)->field : JNI_FALSE; }

BOOL_FIELD(setRemote, isRemote, remote)
BOOL_FIELD(setIsResend, isResend, resend)
BOOL_FIELD(setIsLearningState, isLearningState, learningState)
BOOL_FIELD(setIsClearSameTypePacket, isClearSameTypePacket, clearSameType)

JNIEXPORT jint JNICALL JP(getResendTime)(JNIEnv *env, jclass c, jlong h)
{
	(void)env; (void)c;
	return PKT(h) ? PKT(h)->resendTime : 0;
}

JNIEXPORT void JNICALL JP(increaseResendTime)(JNIEnv *env, jclass c, jlong h)
{
	(void)env; (void)c;
	if (PKT(h))
		PKT(h)->resendTime++;
}

JNIEXPORT void JNICALL JP(resetResendTime)(JNIEnv *env, jclass c, jlong h)
{
	(void)env; (void)c;
	if (PKT(h))
		PKT(h)->resendTime = 0;
}

/* Byte-array fields: the setters copy, the getters return a new Java array (empty when unset). */
#define BYTES_FIELD(Name, buf, lenField, max) \
	JNIEXPORT jbyteArray JNICALL JP(get##Name)(JNIEnv *env, jclass c, jlong h) \
	{ \
		jbyteArray a; (void)c; \
		if (!PKT(h)) return (*env)->NewByteArray(env, 0); \
		pthread_mutex_lock(&g_pkt_lock); \
		a = to_array(env, PKT(h)->buf, PKT(h)->lenField); \
		pthread_mutex_unlock(&g_pkt_lock); \
		return a; \
	}

BYTES_FIELD(SrcMac, srcMac, srcMacLen, MAC_MAX)
BYTES_FIELD(DstMac, dstMac, dstMacLen, MAC_MAX)
BYTES_FIELD(ControlFunc, controlFunc, controlFuncLen, CF_MAX)
BYTES_FIELD(SrcIp, srcIp, srcIpLen, 16)

JNIEXPORT void JNICALL JP(setSrcMac)(JNIEnv *env, jclass c, jlong h, jbyteArray mac, jint len)
{
	(void)c;
	if (!PKT(h))
		return;
	pthread_mutex_lock(&g_pkt_lock);
	PKT(h)->srcMacLen = from_array(env, mac, len, PKT(h)->srcMac, MAC_MAX);
	pthread_mutex_unlock(&g_pkt_lock);
}

JNIEXPORT void JNICALL JP(setDstMac)(JNIEnv *env, jclass c, jlong h, jbyteArray mac)
{
	(void)c;
	if (!PKT(h))
		return;
	pthread_mutex_lock(&g_pkt_lock);
	PKT(h)->dstMacLen = from_array(env, mac, -1, PKT(h)->dstMac, MAC_MAX);
	pthread_mutex_unlock(&g_pkt_lock);
}

JNIEXPORT void JNICALL JP(setControlFunc)(JNIEnv *env, jclass c, jlong h, jbyteArray cf, jint len)
{
	(void)c;
	if (!PKT(h))
		return;
	pthread_mutex_lock(&g_pkt_lock);
	PKT(h)->controlFuncLen = from_array(env, cf, len, PKT(h)->controlFunc, CF_MAX);
	pthread_mutex_unlock(&g_pkt_lock);
}

JNIEXPORT void JNICALL JP(setSrcIp)(JNIEnv *env, jclass c, jlong h, jbyteArray ip, jint len)
{
	(void)c;
	if (!PKT(h))
		return;
	pthread_mutex_lock(&g_pkt_lock);
	PKT(h)->srcIpLen = from_array(env, ip, len, PKT(h)->srcIp, 16);
	pthread_mutex_unlock(&g_pkt_lock);
}

JNIEXPORT jbyteArray JNICALL JP(getData)(JNIEnv *env, jclass c, jlong h)
{
	jbyteArray a;
	(void)c;
	if (!PKT(h))
		return (*env)->NewByteArray(env, 0);
	pthread_mutex_lock(&g_pkt_lock);
	a = to_array(env, PKT(h)->data, PKT(h)->dataLen);
	pthread_mutex_unlock(&g_pkt_lock);
	return a;
}

JNIEXPORT void JNICALL JP(setData)(JNIEnv *env, jclass c, jlong h, jbyteArray data, jint len)
{
	packet_t *p = PKT(h);
	jint n;
	jbyte *buf = NULL;
	(void)c;
	if (p == NULL)
		return;
	n = data == NULL ? 0 : (*env)->GetArrayLength(env, data);
	if (len >= 0 && len < n)
		n = len;
	if (n > DGRAM_MAX - HEADER_LEN)
		n = DGRAM_MAX - HEADER_LEN;
	if (n > 0) {
		buf = malloc((size_t)n);
		if (buf == NULL)
			return;
		(*env)->GetByteArrayRegion(env, data, 0, n, buf);
	}
	pthread_mutex_lock(&g_pkt_lock);
	free(p->data);
	p->data = buf;
	p->dataLen = n;
	pthread_mutex_unlock(&g_pkt_lock);
}

/* The learned IR code travels as plain payload bytes in this wire format: a copy of the first
 * dataLen bytes (clamped to the array) is the code. */
JNIEXPORT jbyteArray JNICALL JP(getLearnIRData)(JNIEnv *env, jclass c, jbyteArray data, jint len)
{
	jint n;
	jbyte *buf;
	jbyteArray out;
	(void)c;
	if (data == NULL)
		return (*env)->NewByteArray(env, 0);
	n = (*env)->GetArrayLength(env, data);
	if (len >= 0 && len < n)
		n = len;
	if (n <= 0)
		return (*env)->NewByteArray(env, 0);
	buf = malloc((size_t)n);
	if (buf == NULL)
		return NULL;
	(*env)->GetByteArrayRegion(env, data, 0, n, buf);
	out = to_array(env, buf, n);
	free(buf);
	return out;
}

JNIEXPORT jstring JNICALL JP(getDestIp)(JNIEnv *env, jclass c, jlong h)
{
	(void)c;
	return (*env)->NewStringUTF(env, PKT(h) ? PKT(h)->destIp : "");
}

JNIEXPORT void JNICALL JP(setDestIp)(JNIEnv *env, jclass c, jlong h, jstring ip)
{
	const char *s;
	(void)c;
	if (!PKT(h))
		return;
	if (ip == NULL) {
		PKT(h)->destIp[0] = '\0';
		return;
	}
	s = (*env)->GetStringUTFChars(env, ip, NULL);
	if (s == NULL)
		return;
	snprintf(PKT(h)->destIp, IP_MAX, "%s", s);
	(*env)->ReleaseStringUTFChars(env, ip, s);
}

/* ---------------------------------------------------------------- wire format */

static void put16(uint8_t *b, unsigned v) { b[0] = (uint8_t)(v >> 8); b[1] = (uint8_t)v; }
static void put32(uint8_t *b, uint32_t v) { put16(b, v >> 16); put16(b + 2, v & 0xFFFF); }
static unsigned get16(const uint8_t *b) { return ((unsigned)b[0] << 8) | b[1]; }
static uint32_t get32(const uint8_t *b) { return ((uint32_t)get16(b) << 16) | get16(b + 2); }

/* Serialises p into buf (DGRAM_MAX bytes); returns the length. Call with g_pkt_lock held. */
static size_t packet_encode(const packet_t *p, uint8_t *buf)
{
	size_t off = HEADER_LEN;
	jint dataLen = p->dataLen;
	if (dataLen > DGRAM_MAX - HEADER_LEN - MAC_MAX * 2 - CF_MAX)
		dataLen = DGRAM_MAX - HEADER_LEN - MAC_MAX * 2 - CF_MAX;
	buf[0] = MAGIC0;
	buf[1] = MAGIC1;
	put32(buf + 2, (uint32_t)p->seq);
	buf[6] = (uint8_t)p->signal;
	buf[7] = (uint8_t)p->deviceType;
	buf[8] = (uint8_t)p->deviceVersion;
	buf[9] = (uint8_t)p->encryptionFlag;
	put16(buf + 10, (unsigned)p->frameCnt);
	put16(buf + 12, (unsigned)p->frameNo);
	buf[14] = (uint8_t)p->func;
	buf[15] = (uint8_t)p->srcMacLen;
	buf[16] = (uint8_t)p->dstMacLen;
	buf[17] = (uint8_t)p->controlFuncLen;
	put16(buf + 18, (unsigned)dataLen);
	memcpy(buf + off, p->srcMac, (size_t)p->srcMacLen);
	off += (size_t)p->srcMacLen;
	memcpy(buf + off, p->dstMac, (size_t)p->dstMacLen);
	off += (size_t)p->dstMacLen;
	memcpy(buf + off, p->controlFunc, (size_t)p->controlFuncLen);
	off += (size_t)p->controlFuncLen;
	if (dataLen > 0)
		memcpy(buf + off, p->data, (size_t)dataLen);
	return off + (size_t)dataLen;
}

/* Parses one datagram into a new packet; NULL if it is not one of ours. */
static packet_t *packet_decode(const uint8_t *buf, size_t len)
{
	unsigned a, b, n, m;
	size_t off = HEADER_LEN;
	packet_t *p;
	if (len < HEADER_LEN || buf[0] != MAGIC0 || buf[1] != MAGIC1)
		return NULL;
	a = buf[15];
	b = buf[16];
	n = buf[17];
	m = get16(buf + 18);
	if (a > MAC_MAX || b > MAC_MAX || n > CF_MAX || HEADER_LEN + a + b + n + m > len)
		return NULL;
	p = packet_new();
	if (p == NULL)
		return NULL;
	p->seq = (jint)get32(buf + 2);
	p->signal = (jbyte)buf[6];
	p->deviceType = (jbyte)buf[7];
	p->deviceVersion = (jbyte)buf[8];
	p->encryptionFlag = (jbyte)buf[9];
	p->frameCnt = (jint)get16(buf + 10);
	p->frameNo = (jint)get16(buf + 12);
	p->func = (jbyte)buf[14];
	memcpy(p->srcMac, buf + off, a);
	p->srcMacLen = (jint)a;
	off += a;
	memcpy(p->dstMac, buf + off, b);
	p->dstMacLen = (jint)b;
	off += b;
	memcpy(p->controlFunc, buf + off, n);
	p->controlFuncLen = (jint)n;
	off += n;
	if (m > 0) {
		p->data = malloc(m);
		if (p->data == NULL) {
			packet_free(p);
			return NULL;
		}
		memcpy(p->data, buf + off, m);
		p->dataLen = (jint)m;
	}
	return p;
}

/* ---------------------------------------------------------------- UDP socket */

static void *receive_loop(void *arg)
{
	JNIEnv *env = NULL;
	uint8_t *buf = malloc(DGRAM_MAX + 1);
	(void)arg;
	if (buf == NULL)
		return NULL;
	if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, NULL) != JNI_OK) {
		free(buf);
		return NULL;
	}
	while (g_running) {
		struct sockaddr_in from;
		socklen_t fromLen = sizeof(from);
		ssize_t n = recvfrom(g_sock, buf, DGRAM_MAX + 1, 0, (struct sockaddr *)&from, &fromLen);
		packet_t *p;
		if (n < 0) {
			if (!g_running)
				break;
			if (errno != EAGAIN && errno != EWOULDBLOCK && errno != EINTR) {
				/* e.g. ECONNREFUSED from an ICMP error: keep receiving */
				dbg("recvfrom failed: %s", strerror(errno));
				usleep(10000);
			}
			continue;
		}
		p = packet_decode(buf, (size_t)n);
		if (p == NULL) {
			dbg("dropped a datagram of %zd bytes that is not a packet", n);
			continue;
		}
		memcpy(p->srcIp, &from.sin_addr.s_addr, 4);
		p->srcIpLen = 4;
		p->sport = ntohs(from.sin_port);
		dbg("recv seq=%d func=0x%02x type=0x%02x from %s:%d (%zd bytes)", p->seq, p->func & 0xFF,
				p->deviceType & 0xFF, inet_ntoa(from.sin_addr), p->sport, n);
		/* Java owns the packet from here on (new Packet(ptr, true)). */
		(*env)->CallVoidMethod(env, g_manager, g_on_receive, (jlong)(intptr_t)p);
		if ((*env)->ExceptionCheck(env)) {
			(*env)->ExceptionDescribe(env);
			(*env)->ExceptionClear(env);
		}
	}
	free(buf);
	(*g_vm)->DetachCurrentThread(g_vm);
	return NULL;
}

JNIEXPORT void JNICALL UM(initUDPSocket)(JNIEnv *env, jobject self, jint port)
{
	struct sockaddr_in addr;
	struct timeval tv;
	int one = 1;
	jclass cls;
	if (g_sock >= 0)
		return;
	(*env)->GetJavaVM(env, &g_vm);
	cls = (*env)->GetObjectClass(env, self);
	g_on_receive = (*env)->GetMethodID(env, cls, "onReceiveData", "(J)V");
	if (g_on_receive == NULL)
		return; /* NoSuchMethodError pending */
	g_manager_class = (*env)->NewGlobalRef(env, cls);
	g_manager = (*env)->NewGlobalRef(env, self);

	g_sock = socket(AF_INET, SOCK_DGRAM, 0);
	if (g_sock < 0) {
		dbg("socket failed: %s", strerror(errno));
		return;
	}
	setsockopt(g_sock, SOL_SOCKET, SO_BROADCAST, &one, sizeof(one));
	setsockopt(g_sock, SOL_SOCKET, SO_REUSEADDR, &one, sizeof(one));
	/* A short receive timeout lets the thread notice freeSocket. */
	tv.tv_sec = 0;
	tv.tv_usec = 500000;
	setsockopt(g_sock, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
	memset(&addr, 0, sizeof(addr));
	addr.sin_family = AF_INET;
	addr.sin_addr.s_addr = htonl(INADDR_ANY);
	addr.sin_port = htons((uint16_t)port);
	if (bind(g_sock, (struct sockaddr *)&addr, sizeof(addr)) < 0) {
		dbg("bind to port %d failed: %s", port, strerror(errno));
		close(g_sock);
		g_sock = -1;
		return;
	}
	g_running = 1;
	if (pthread_create(&g_thread, NULL, receive_loop, NULL) != 0) {
		g_running = 0;
		close(g_sock);
		g_sock = -1;
	}
}

JNIEXPORT void JNICALL UM(freeSocket)(JNIEnv *env, jobject self)
{
	(void)self;
	if (g_sock < 0)
		return;
	g_running = 0;
	shutdown(g_sock, SHUT_RDWR);
	if (!pthread_equal(pthread_self(), g_thread))
		pthread_join(g_thread, NULL);
	close(g_sock);
	g_sock = -1;
	(*env)->DeleteGlobalRef(env, g_manager);
	(*env)->DeleteGlobalRef(env, g_manager_class);
	g_manager = NULL;
	g_manager_class = NULL;
}

/* The phone's own IPv4 address: the first up, non-loopback interface, else 127.0.0.1. */
JNIEXPORT jstring JNICALL UM(getLocalSocketIP)(JNIEnv *env, jobject self)
{
	struct ifaddrs *list = NULL, *it;
	char ip[INET_ADDRSTRLEN] = "127.0.0.1";
	(void)self;
	if (getifaddrs(&list) == 0) {
		for (it = list; it != NULL; it = it->ifa_next) {
			struct in_addr a;
			if (it->ifa_addr == NULL || it->ifa_addr->sa_family != AF_INET)
				continue;
			a = ((struct sockaddr_in *)it->ifa_addr)->sin_addr;
			if ((ntohl(a.s_addr) >> 24) == 127)
				continue;
			inet_ntop(AF_INET, &a, ip, sizeof(ip));
			break;
		}
		freeifaddrs(list);
	}
	return (*env)->NewStringUTF(env, ip);
}

JNIEXPORT void JNICALL UM(setDebug)(JNIEnv *env, jobject self, jboolean on)
{
	(void)env; (void)self;
	g_debug = on ? 1 : 0;
}

/* Sends the packet once to its destIp:destPort (a dotted address or a host name). */
JNIEXPORT void JNICALL UM(sendData)(JNIEnv *env, jobject self, jlong h)
{
	packet_t *p = PKT(h);
	struct addrinfo hints, *res = NULL;
	char port[8];
	uint8_t *buf;
	size_t len;
	int rc;
	(void)env; (void)self;
	if (p == NULL || g_sock < 0)
		return;
	if (p->destIp[0] == '\0' || p->destPort <= 0 || p->destPort > 65535) {
		dbg("seq=%d has no destination", p->seq);
		return;
	}
	memset(&hints, 0, sizeof(hints));
	hints.ai_family = AF_INET;
	hints.ai_socktype = SOCK_DGRAM;
	snprintf(port, sizeof(port), "%d", p->destPort);
	rc = getaddrinfo(p->destIp, port, &hints, &res);
	if (rc != 0 || res == NULL) {
		dbg("cannot resolve %s: %s", p->destIp, gai_strerror(rc));
		return;
	}
	buf = malloc(DGRAM_MAX);
	if (buf != NULL) {
		pthread_mutex_lock(&g_pkt_lock);
		len = packet_encode(p, buf);
		pthread_mutex_unlock(&g_pkt_lock);
		if (sendto(g_sock, buf, len, 0, res->ai_addr, res->ai_addrlen) < 0)
			dbg("sendto %s:%d failed: %s", p->destIp, p->destPort, strerror(errno));
		else
			dbg("sent seq=%d func=0x%02x type=0x%02x to %s:%d (%zu bytes)", p->seq, p->func & 0xFF,
					p->deviceType & 0xFF, p->destIp, p->destPort, len);
		free(buf);
	}
	freeaddrinfo(res);
}

/* Packets of one type are queued and dropped in Java (UDPManager.clearSameTypePacket); nothing of
 * them is held here, so there is nothing to drop. */
JNIEXPORT void JNICALL UM(deletePacketBySeqH)(JNIEnv *env, jobject self, jint seqh)
{
	(void)env; (void)self;
	dbg("deletePacketBySeqH(0x%02x): no native queue", seqh & 0xFF);
}
