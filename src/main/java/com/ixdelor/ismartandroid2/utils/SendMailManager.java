/*
 * Sends a support mail by speaking SMTP directly over a socket. sendMain walks the greeting, EHLO
 * (or HELO), MAIL FROM, RCPT TO and DATA steps in that order, and each step must get its expected
 * reply code before the next command is sent. buildMessage assembles the whole MIME text, with
 * base64Lines wrapping the encoded bodies. readReply and expect turn server replies into codes and
 * raise any mismatch as an IOException, which sendMain turns into false. Host, port and addresses
 * are reread from System properties on every call.
 */
package com.ixdelor.ismartandroid2.utils;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends the technical-support mail (account fields as body, a text file as attachment) with a
 * plain SMTP client. Server and addresses come from System properties:
 * <ul>
 * <li>ismart.mail.host (default smtp.ixdelor.com), ismart.mail.port (default 25)</li>
 * <li>ismart.mail.from (default app@ixdelor.com), ismart.mail.to (default support@ixdelor.com)</li>
 * </ul>
 * The message is multipart/mixed: a UTF-8 text part and the attachment, both Base64.
 */
public class SendMailManager {

	private static final String TAG = "SendMailManager";
	private static final Charset UTF8 = Charset.forName("UTF-8");
	/**
	 * Serves as both the connect timeout and the read timeout, so a silent server fails the
	 * current step after 15 seconds instead of blocking the caller.
	 */
	private static final int TIMEOUT_MS = 15000;

	private static SendMailManager instance;

	/**
	 * Created lazily; synchronized so two threads calling at once cannot each create an instance.
	 */
	public static synchronized SendMailManager getInstance() {
		if (instance == null) {
			instance = new SendMailManager();
		}
		return instance;
	}

	public String getHost() {
		return System.getProperty("ismart.mail.host", "smtp.ixdelor.com");
	}

	public int getPort() {
		return Integer.getInteger("ismart.mail.port", 25);
	}

	public String getFrom() {
		return System.getProperty("ismart.mail.from", "app@ixdelor.com");
	}

	public String getTo() {
		return System.getProperty("ismart.mail.to", "support@ixdelor.com");
	}

	/**
	 * Sends the mail and waits for the server's answer (call it off the UI thread). attachName
	 * is the file name shown to the receiver, attachPath the file read; a missing file is left
	 * out. True when the server accepted the message.
	 */
	public boolean sendMain(String subject, String text, String attachName, String attachPath) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(getHost(), getPort()), TIMEOUT_MS);
			socket.setSoTimeout(TIMEOUT_MS);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF8));
			OutputStream out = socket.getOutputStream();

			expect(in, 220);
			command(out, "EHLO ismart-android");
			// readReply consumes EHLO's whole multi-line answer; any code other than 250 makes the
			// client retry with HELO, which must then get 250.
			if (readReply(in) != 250) {
				command(out, "HELO ismart-android");
				expect(in, 250);
			}
			command(out, "MAIL FROM:<" + getFrom() + ">");
			expect(in, 250);
			command(out, "RCPT TO:<" + getTo() + ">");
			int rcpt = readReply(in);
			// 251 means the server accepts the recipient but forwards it elsewhere, so both codes
			// count as accepted.
			if (rcpt != 250 && rcpt != 251) {
				throw new IOException("recipient refused: " + rcpt);
			}
			command(out, "DATA");
			expect(in, 354);
			// The built text ends in CRLF after the closing boundary, so the lone "." sent next
			// stands on its own line and ends the DATA section.
			out.write(buildMessage(subject, text, attachName, attachPath).getBytes(UTF8));
			command(out, ".");
			expect(in, 250);
			command(out, "QUIT");
			// Only read to drain the reply; its code is ignored because the message was already
			// accepted.
			readReply(in);
			GLog.i(TAG, "mail sent to " + getTo());
			return true;
		} catch (IOException e) {
			GLog.e(TAG, "send mail failed: " + e);
			return false;
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	private String buildMessage(String subject, String text, String attachName, String attachPath)
			throws IOException {
		// Base64 bodies never contain '-', so this boundary line cannot occur inside an encoded
		// part.
		String boundary = "----=_ismart_" + System.currentTimeMillis();
		StringBuilder sb = new StringBuilder();
		sb.append("From: <").append(getFrom()).append(">\r\n");
		sb.append("To: <").append(getTo()).append(">\r\n");
		// The subject is sent as an RFC 2047 encoded word so that non-ASCII text survives; a null
		// subject becomes the text "null".
		sb.append("Subject: =?UTF-8?B?")
				.append(Base64.encodeToString(String.valueOf(subject).getBytes(UTF8), Base64.NO_WRAP))
				.append("?=\r\n");
		sb.append("Date: ")
				.append(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date()))
				.append("\r\n");
		sb.append("MIME-Version: 1.0\r\n");
		sb.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");

		sb.append("--").append(boundary).append("\r\n");
		sb.append("Content-Type: text/plain; charset=UTF-8\r\n");
		sb.append("Content-Transfer-Encoding: base64\r\n\r\n");
		sb.append(base64Lines(String.valueOf(text).getBytes(UTF8)));

		File file = attachPath == null ? null : new File(attachPath);
		// A null path, a missing file or a directory leaves the attachment part out, and the mail
		// still goes.
		if (file != null && file.isFile()) {
			String name = attachName != null ? attachName : file.getName();
			String encodedName = "=?UTF-8?B?" + Base64.encodeToString(name.getBytes(UTF8), Base64.NO_WRAP) + "?=";
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Type: text/plain; charset=UTF-8; name=\"").append(encodedName).append("\"\r\n");
			sb.append("Content-Transfer-Encoding: base64\r\n");
			sb.append("Content-Disposition: attachment; filename=\"").append(encodedName).append("\"\r\n\r\n");
			sb.append(base64Lines(readFile(file)));
		}
		sb.append("--").append(boundary).append("--\r\n");
		return sb.toString();
	}

	private static String base64Lines(byte[] data) {
		String b64 = Base64.encodeToString(data, Base64.NO_WRAP);
		StringBuilder sb = new StringBuilder();
		// Cuts the encoded text into lines of at most 76 characters, each ending in CRLF; 100
		// encoded characters give one line of 76 and one of 24.
		for (int i = 0; i < b64.length(); i += 76) {
			sb.append(b64, i, Math.min(b64.length(), i + 76)).append("\r\n");
		}
		return sb.toString();
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			int n;
			// read may return fewer bytes than asked for, so the loop keeps reading until the
			// buffer is full or the stream ends.
			while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
				off += n;
			}
			return data;
		} finally {
			in.close();
		}
	}

	private static void command(OutputStream out, String line) throws IOException {
		// Each command is flushed at once because the caller next blocks waiting for the server's
		// reply.
		out.write((line + "\r\n").getBytes(UTF8));
		out.flush();
	}

	private static void expect(BufferedReader in, int code) throws IOException {
		int got = readReply(in);
		if (got != code) {
			throw new IOException("SMTP expected " + code + " but got " + got);
		}
	}

	/** Reads a (possibly multi-line) reply and returns its code. */
	private static int readReply(BufferedReader in) throws IOException {
		String line;
		do {
			line = in.readLine();
			if (line == null) {
				throw new IOException("SMTP connection closed");
			}
		} while (line.length() > 3 && line.charAt(3) == '-');
		try {
			// A reply shorter than three characters is parsed whole, and non-numeric text becomes
			// an IOException, so callers handle only one kind of failure.
			return Integer.parseInt(line.substring(0, Math.min(3, line.length())));
		} catch (NumberFormatException e) {
			throw new IOException("bad SMTP reply: " + line);
		}
	}
}
