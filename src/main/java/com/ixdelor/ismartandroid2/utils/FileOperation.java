package com.ixdelor.ismartandroid2.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * Text file writing for attachments.
 */
public class FileOperation {

	/** A UTF-8 writer that replaces the file at path, creating missing parent directories. */
	public static BufferedWriter createWriter(String path) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8"));
	}

	/** Writes the text (null as "") and flushes; the caller closes the writer. */
	public static void writeTxtFile(BufferedWriter writer, String text) throws IOException {
		writer.write(text == null ? "" : text);
		writer.flush();
	}
}
