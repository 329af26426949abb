// Stand-in for the jalvivia media SDK's native codecs (outside codec code, not rebuilt): G.711 A-law and YUV->RGB in Java, no H.264 decoder.
package com.jalvivia.sdk;

/**
 * Codec entry points. There is no H.264 decoder in this build: {@link #decodevideo} returns null
 * and reports a 0x0 size. Audio uses G.711 A-law (ITU-T G.711) in plain Java, and
 * {@link #YUVtoRGB} converts I420 to packed RGB24.
 */
public class FFmpegNative {
	private static int maxWidth;
	private static int maxHeight;

	/** Records the largest frame size expected; returns 0. */
	public static int ffmpeginit(int width, int height, int fps) {
		maxWidth = width;
		maxHeight = height;
		return 0;
	}

	/**
	 * Checks that the data is an H.264 Annex-B stream (starts with a 00 00 01 or 00 00 00 01 start
	 * code): 1 if so, 0 if not.
	 */
	public static int checkSDK(byte[] data, int length) {
		if (data == null || length < 4 || length > data.length) {
			return 0;
		}
		if (data[0] == 0 && data[1] == 0 && (data[2] == 1 || (data[2] == 0 && data[3] == 1))) {
			return 1;
		}
		return 0;
	}

	/** No H.264 decoder: writes 0x0 into size and returns null. */
	public static byte[] decodevideo(byte[] data, int length, int flag, int[] size) {
		if (size != null && size.length >= 2) {
			size[0] = 0;
			size[1] = 0;
		}
		return null;
	}

	/** I420 (Y plane, then U, then V) to RGB24; null when the input is too short. */
	public static byte[] YUVtoRGB(byte[] yuv, int width, int height) {
		if (yuv == null || width <= 0 || height <= 0) {
			return null;
		}
		int frame = width * height;
		int chroma = (width / 2) * (height / 2);
		if (yuv.length < frame + 2 * chroma) {
			return null;
		}
		byte[] rgb = new byte[frame * 3];
		for (int j = 0; j < height; j++) {
			for (int i = 0; i < width; i++) {
				int y = yuv[j * width + i] & 0xFF;
				int ci = (j / 2) * (width / 2) + (i / 2);
				int u = (yuv[frame + ci] & 0xFF) - 128;
				int v = (yuv[frame + chroma + ci] & 0xFF) - 128;
				int r = clamp(y + (int) (1.402f * v));
				int g = clamp(y - (int) (0.344f * u + 0.714f * v));
				int b = clamp(y + (int) (1.772f * u));
				int o = (j * width + i) * 3;
				rgb[o] = (byte) r;
				rgb[o + 1] = (byte) g;
				rgb[o + 2] = (byte) b;
			}
		}
		return rgb;
	}

	/** G.711 A-law bytes to 16-bit little-endian PCM (two bytes per sample). */
	public static byte[] decode711a(byte[] alaw, int length) {
		if (alaw == null) {
			return null;
		}
		int n = Math.min(length, alaw.length);
		byte[] pcm = new byte[n * 2];
		for (int i = 0; i < n; i++) {
			short s = alawToLinear(alaw[i]);
			pcm[2 * i] = (byte) s;
			pcm[2 * i + 1] = (byte) (s >> 8);
		}
		return pcm;
	}

	/** 16-bit little-endian PCM to G.711 A-law (one byte per sample). */
	public static byte[] encodePCM(byte[] pcm, int length) {
		if (pcm == null) {
			return null;
		}
		int n = Math.min(length, pcm.length) / 2;
		byte[] out = new byte[n];
		for (int i = 0; i < n; i++) {
			short s = (short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8));
			out[i] = linearToAlaw(s);
		}
		return out;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : (v > 255 ? 255 : v);
	}

	private static short alawToLinear(byte b) {
		int a = (b ^ 0x55) & 0xFF;
		int t = (a & 0x0F) << 4;
		int seg = (a & 0x70) >> 4;
		switch (seg) {
		case 0:
			t += 8;
			break;
		case 1:
			t += 0x108;
			break;
		default:
			t += 0x108;
			t <<= seg - 1;
			break;
		}
		return (short) ((a & 0x80) != 0 ? t : -t);
	}

	private static byte linearToAlaw(short sample) {
		int pcm = sample >> 3;
		int mask;
		if (pcm >= 0) {
			mask = 0xD5;
		} else {
			mask = 0x55;
			pcm = -pcm - 1;
		}
		int seg = 0;
		int bound = 0x1F;
		while (seg < 8 && pcm > bound) {
			seg++;
			bound = (bound << 1) | 1;
		}
		if (seg >= 8) {
			return (byte) (0x7F ^ mask);
		}
		int aval = seg << 4;
		if (seg < 2) {
			aval |= (pcm >> 1) & 0x0F;
		} else {
			aval |= (pcm >> seg) & 0x0F;
		}
		return (byte) (aval ^ mask);
	}
}
