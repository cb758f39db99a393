/*
 * Streams a zip archive entry by entry into a destination folder, creating folders as needed; an
 * IOException stops extraction, is printed, and leaves the files already written in place.
 */
package com.lanveria.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/** Extracts every entry of the zip under destDir, keeping the folders of the archive. */
	public static void Unzip(String zipPath, String destDir) {
		ZipInputStream zin = null;
		try {
			File dest = new File(destDir);
			zin = new ZipInputStream(new FileInputStream(zipPath));
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File out = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Folders are created before each file is opened, because a file entry may come
				// without an earlier entry for its folder.
				out.getParentFile().mkdirs();
				OutputStream os = new FileOutputStream(out);
				try {
					int n;
					// ZipInputStream.read returns -1 at the end of the current entry, so this loop
					// copies one entry only.
					while ((n = zin.read(buf)) > 0) {
						os.write(buf, 0, n);
					}
				} finally {
					// Each output file is closed even when a read fails, before the outer catch
					// prints the error.
					os.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(zin);
		}
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
