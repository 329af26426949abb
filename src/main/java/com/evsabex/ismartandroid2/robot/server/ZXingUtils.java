package com.evsabex.ismartandroid2.robot.server;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR code helper for the robot pairing screen: the robot scans the code to get the Wi-Fi and
 * account data.
 */
public class ZXingUtils {
	private static final String TAG = "ZXingUtils";

	/**
	 * Encodes {@code text} (UTF-8) as a black-on-white QR code bitmap of about width x height
	 * pixels. Returns null for empty text, a non-positive size (e.g. a view not laid out yet) or an
	 * encoding error.
	 */
	public static Bitmap createQRImage(String text, int width, int height) {
		if (text == null || text.length() == 0 || width <= 0 || height <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			GLog.e(TAG, "createQRImage: " + e.getMessage());
			return null;
		}
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			int offset = y * w;
			for (int x = 0; x < w; x++) {
				pixels[offset + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
