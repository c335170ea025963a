/*
 * Tests whether a file opens as a ZIP archive and extracts archives into a directory. unzip walks
 * the entries in archive order and resolves each one against the target folder. It refuses any
 * entry whose canonical path leaves that folder, creates folders as needed and streams file
 * contents across. Entry names are decoded with the given charset, UTF-8 by default.
 */
package at.renbetix.toolchain.lib.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	private ZipUtil() { }
	
	/**
	 * True when the file opens as a ZIP archive.
	 */
	public static boolean isZipFile(File file) {
		// Opening the file is the whole test: any IOException, including a missing or unreadable
		// file, yields false, and the archive is closed right away.
		try (ZipFile zip = new ZipFile(file)) {
			return true;
		} catch (IOException ex) {
			return false;
		}
	}
	
	public static void unzip(File zipFile, File destDir) throws IOException {
		unzip(zipFile, destDir, Charset.forName("UTF-8"));
	}

	public static void unzip(File zipFile, File destDir, Charset charset) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile, charset)) {
            Enumeration<?> enumEntries = zip.entries();
            // Canonical form resolves ".." and links, so the prefix test below compares real
            // locations; e.g. with destination /out, the entry "../x" resolves to /x and is
            // rejected.
            String destPath = destDir.getCanonicalPath();
            while (enumEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) enumEntries.nextElement();
                File destFile = new File(destDir + File.separator + entry.getName());
                // reject entries that would be written outside of the target directory
                String filePath = destFile.getCanonicalPath();
                // When an entry is rejected here, the entries before it have already been written.
                if (!filePath.equals(destPath) && !filePath.startsWith(destPath + File.separator)) {
                    throw new IOException("zip entry is outside of the target directory: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // Archives need not list the parent folders of a folder either.
                    destFile.mkdirs();
                } else {
                    // Archives need not list the folders of their files.
                    destFile.getParentFile().mkdirs();
                    try (InputStream in = zip.getInputStream(entry);
                         FileOutputStream out = new FileOutputStream(destFile);) {
                        // Copies in 4096-byte chunks until read returns -1.
                        byte[] buffer = new byte[4096];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0 , len);
                        }
                    }
                }
            }
        }
    }

}
