/*
 * Copies bytes from a file or stream to another in 1024-byte chunks, logging entry, exit and
 * errors. The File form opens both files and hands the streams to the stream form, which closes
 * them when it ends, whether or not it succeeds.
 */
package com.ibm.symphony.ui.toolbar.internal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CopyFile {
	private static Logger logger = Logger.getLogger(CopyFile.class.getPackage().getName());

	private static String CLAZZ = CopyFile.class.getName();

	/**
	 * Chunk size; a 2500-byte input is read as 1024, 1024 and 452 bytes before read returns -1.
	 */
	private static final int BUFFER_SIZE = 1024;

	/**
	 * Copies src into desc, creating or overwriting desc. Open, read and write errors are logged
	 * and thrown to the caller.
	 */
	public static void copy(File src, File desc) throws IOException {
		logger.entering(CLAZZ, "copy", new Object[] { src, desc });
		FileInputStream fis = null;
		FileOutputStream fos = null;

		try {
			fis = new FileInputStream(src);
			fos = new FileOutputStream(desc);
			// The inner copy closes both streams; the finally below closes them again, and closes
			// only the input when opening desc fails.
			copy(fis, fos);
		} catch (FileNotFoundException e) {
			logger.logp(Level.SEVERE, CLAZZ, "copy", e.getLocalizedMessage()); //$NON-NLS-1$
			throw e;
		} catch (IOException e) {
			logger.logp(Level.SEVERE, CLAZZ, "copy", e.getLocalizedMessage()); //$NON-NLS-1$
			throw e;
		} finally {
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		logger.exiting(CLAZZ, "copy");
	}

	public static void copy(InputStream is, OutputStream os) throws IOException {
		logger.entering(CLAZZ, "copy", new Object[] { is, os });
		// A null stream throws an IOException with no message before anything is read or closed.
		if (is == null || os == null) {
			throw new IOException();
		}
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		} catch (Exception e) {
			logger.logp(Level.SEVERE, CLAZZ, "copy", e.getLocalizedMessage());
			throw e;
		}finally {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}
		logger.exiting(CLAZZ, "copy");
	}
}
