/*
 * Reads an SWF file's header. readBytes loads the first 128 bytes, checks for the FWS or CWS
 * signature and, for CWS, inflates the body in place. read then decodes the version, length, stage
 * rectangle, frame rate and frame count. A missing, short, unrecognised or undecodable file makes
 * read return null.
 */
package com.renvalin.flash.swf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class SwfHeader {
	public int width;
	public int height;
	public int frameCount;
	public float frameRate;
	public int version;
	public long fileLength;
	public boolean compressed;

	private SwfHeader() {
	}

	public static SwfHeader read(String filepath) {
		final File file = new File(filepath);
		final SwfHeader header = new SwfHeader();

		final byte[] bytes = readBytes(file);
		if (bytes == null) {
			return null;
		} else {
			header.compressed = bytes[0] == 'C';
			header.version = bytes[3];
			header.fileLength = (((long) (bytes[4] & 0xff)) | ((long) ((bytes[5] & 0xff) << 8)) | ((long) ((bytes[6] & 0xff) << 16)) | ((long) (bytes[7] << 24)));

			final BitReader reader = new BitReader(bytes);
			final int[] rect = new int[4];
			int bits = reader.readBits(5);
			for (int k = 0; k < rect.length; ++k)
				rect[k] = reader.readSignedBits(bits);
			// The rectangle holds xMin, xMax, yMin and yMax in twips, 20 to a pixel, so 0 to 9600
			// gives a width of 480.
			header.width = (rect[1] - rect[0]) / 20;
			header.height = (rect[3] - rect[2]) / 20;

			// The frame rate is 8.8 fixed point, so a stored 6144 reads as 24.0.
			header.frameRate = reader.readShort() / 256f;
			header.frameCount = reader.readShort();

			return header;
		}
	}

	private static byte[] readBytes(File file) {
		byte[] bytes = null;

		if (file != null && file.exists() && !file.isDirectory()) {
			bytes = new byte[128];
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				int len = fis.read(bytes);

				if (len < bytes.length)
					return null;

				if (bytes[0] == 'C' && bytes[1] == 'W' && bytes[2] == 'S') {
					bytes = decompress(bytes);
				} else if (bytes[0] == 'F' && bytes[1] == 'W' && bytes[2] == 'S') {
				} else {
					bytes = null;
				}
			} catch (IOException e) {
				bytes = null;
			} finally {
				try {
					if (fis != null)
						fis.close();
				} catch (IOException e) {
				}
			}
		}

		return bytes;
	}

	private static byte[] decompress(byte[] content) {
		// Only the 120 bytes after the 8-byte prefix go to the inflater. Its output overwrites
		// those bytes in the same array and is zero-filled past what was produced, so the header
		// fields keep their offsets.
		byte[] realContent = new byte[content.length - 8];
		Inflater inflater = new Inflater();
		inflater.setInput(content, 8, realContent.length);
		try {
			int length = inflater.inflate(realContent);
			System.arraycopy(realContent, 0, content, 8, length);
			Arrays.fill(content, 8 + length, content.length, (byte) 0);
		} catch (DataFormatException e) {
			content = null;
		}
		inflater.end();

		return content;
	}
}
