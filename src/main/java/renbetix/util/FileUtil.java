package renbetix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Provides different methods for the handling of files
 * 
 *
 */
public final class FileUtil {
	
	/**
	 * Private constructor
	 */
	private FileUtil() {
		/* nop */
	}
	
	public static byte[] getFileContent(final File pFile) throws FileNotFoundException, IOException {
		FileInputStream vStream = new FileInputStream(pFile);
		// The size is read once from File.length(). Each read continues behind the bytes read so
		// far; once the array is full (at once for an empty file) read() returns 0 and the loop ends.
		byte[] vBuffer = new byte[(int) pFile.length()];
		int vLength = 0;
		int vOffset = 0;
		
		// read data in loop
		while ((vLength = vStream.read(vBuffer, vOffset, vBuffer.length - vOffset)) > 0) {
			vOffset += vLength;
		}
		vStream.close();
		return vBuffer;
	}
	
	public static void writeFileContent(final File pFile, final byte[] pContent) throws IOException {
		FileOutputStream vStream = new FileOutputStream(pFile);
		// FileOutputStream without append truncates an existing file or creates a new one.
		vStream.write(pContent);
		vStream.close();
	}
}
