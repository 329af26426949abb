package com.ixdelor.ismartandroid2.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Password and file encodings shared with the gateway web API and the cloud.
 * <p>
 * encryptDES: DES/CBC/PKCS5Padding with the 8-byte key {@link #DES_KEY} (also the IV) over the
 * UTF-8 text, then Base64 (android.util.Base64.DEFAULT, so long results contain line breaks the
 * callers strip). decryptDES is the inverse and accepts text with or without line breaks.
 */
public class Encoder {

	/** The DES key, 8 ASCII bytes; the receiving side decrypts with the same key. */
	public static final String DES_KEY = "iSm@rt2!";

	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String encryptDES(String text) throws Exception {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE);
		byte[] enc = cipher.doFinal(text.getBytes(UTF8));
		return Base64.encodeToString(enc, Base64.DEFAULT);
	}

	public static String decryptDES(String text) throws Exception {
		byte[] enc = Base64.decode(text, Base64.DEFAULT);
		Cipher cipher = cipher(Cipher.DECRYPT_MODE);
		return new String(cipher.doFinal(enc), UTF8);
	}

	/**
	 * Writes the bytes of a Base64 text (e.g. a shared configuration database) to path, replacing
	 * the file.
	 */
	public static void decoderBase64File(String base64Code, String path) throws IOException {
		byte[] data = Base64.decode(base64Code, Base64.DEFAULT);
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static Cipher cipher(int mode) throws Exception {
		byte[] key = DES_KEY.getBytes(UTF8);
		SecretKey secret = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key));
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, secret, new IvParameterSpec(key));
		return cipher;
	}
}
