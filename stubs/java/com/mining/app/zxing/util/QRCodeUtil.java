// Replacement for the outside QR helper com.mining.app.zxing.util.QRCodeUtil (not rebuilt): QR encoding with zxing core, saving through MediaStore.
package com.mining.app.zxing.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Makes QR code bitmaps and puts pictures into the phone's gallery.
 */
public class QRCodeUtil {
	private static final String TAG = "QRCodeUtil";

	/**
	 * Encodes {@code content} as a black-on-white QR code of {@code width} x {@code height}
	 * pixels. A non-null {@code logo} is drawn in the centre at a fifth of the width (the code uses
	 * the high error-correction level then, so it stays readable). Returns null for empty content,
	 * a non-positive size or an encoding error.
	 */
	public static Bitmap createQRImage(String content, int width, int height, Bitmap logo) {
		if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.ERROR_CORRECTION, logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			Log.w(TAG, "QR encode failed: " + e);
			return null;
		}
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
			int lw = w / 5;
			int lh = lw * logo.getHeight() / logo.getWidth();
			int left = (w - lw) / 2;
			int top = (h - lh) / 2;
			new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + lw, top + lh), null);
		}
		return bitmap;
	}

	/**
	 * Adds the bitmap to the gallery under {@code name}. Returns true when MediaStore took it.
	 */
	public static boolean savePicture(Context context, Bitmap bitmap, String name) {
		if (context == null || bitmap == null) {
			return false;
		}
		try {
			ContentResolver cr = context.getContentResolver();
			String uri = MediaStore.Images.Media.insertImage(cr, bitmap, name, null);
			return uri != null;
		} catch (Exception e) {
			Log.w(TAG, "savePicture(" + name + ") failed: " + e);
			return false;
		}
	}

	/**
	 * Adds the picture file at {@code path} to the gallery under {@code name} and asks the media
	 * scanner to index it. Returns false when the file does not exist or MediaStore refused it.
	 */
	public static boolean savePicture(Context context, String path, String name) {
		if (context == null || path == null || !new File(path).isFile()) {
			return false;
		}
		try {
			String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), path, name, null);
			MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
			return uri != null;
		} catch (Exception e) {
			Log.w(TAG, "savePicture(" + path + ") failed: " + e);
			return false;
		}
	}
}
