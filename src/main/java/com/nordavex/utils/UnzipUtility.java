/*
 * Reads the zip as a stream, one entry at a time. A folder entry becomes a folder; a file entry is
 * copied to a path under the destination built from the entry's name, with its parent folders made
 * first.
 */
package com.nordavex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts a zip file into a folder, keeping the folders inside the zip.
 */
public class UnzipUtility {

	/**
	 * destDirectory and any missing parent folders are created.
	 */
	public void unzip(String zipFilePath, String destDirectory) throws IOException {
		File destDir = new File(destDirectory);
		if (!destDir.exists())
			destDir.mkdirs();
		ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
		try {
			ZipEntry entry;
			while ((entry = zipIn.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// A zip may list a file without its folder entry, so the parent folder is made
					// here.
					file.getParentFile().mkdirs();
					extractFile(zipIn, file);
				}
				zipIn.closeEntry();
			}
		} finally {
			zipIn.close();
		}
	}

	private void extractFile(InputStream zipIn, File file) throws IOException {
		// An existing file at this path is overwritten.
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int read;
			// read gives -1 at the end of the current entry, not of the whole zip, so this loop
			// copies one file.
			while ((read = zipIn.read(buffer)) != -1)
				out.write(buffer, 0, read);
		} finally {
			out.close();
		}
	}
}
