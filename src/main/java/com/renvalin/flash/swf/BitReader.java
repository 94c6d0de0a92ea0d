/*
 * Reads the bit-packed SWF header fields, most significant bit first, starting at byte 8, just
 * past the signature, version and length.
 */
package com.renvalin.flash.swf;

final class BitReader {
	private byte[] data;
	private int bytePos;
	private int bitPos = 0;

	public BitReader(byte[] theData) {
		data = theData;
		bytePos = 8;
	}

	/**
	 * Read a single bit.
	 */
	private int readBit() {
		int bit = (data[bytePos] >> (7 - bitPos)) & 0x01;
		bitPos++;
		if (bitPos == 8) {
			bitPos = 0;
			bytePos++;
		}
		return bit;
	}

	/**
	 * Read a 16 bit word.
	 */
	public final int readShort() {
		if (bitPos > 0) {
			bytePos++;
			bitPos = 0;
		}
		// Skips the rest of any partly read byte first, then reads two bytes little-endian, so
		// 0x00 0x0C read as 3072.
		return ((data[bytePos++] & 0xff) | ((data[bytePos++] & 0xff) << 8));
	}

	/**
	 * Read bitCount bits.
	 */
	public final int readBits(int bitCount) {
		int value = 0;
		while (--bitCount >= 0) {
			value = (value << 1) | readBit();
		}
		return value;
	}

	/**
	 * Read signed bitCount bits.
	 */
	public final int readSignedBits(int bitCount) {
		int value = 0;
		// The first bit is the sign, and when it is set the value starts as all ones. With
		// bitCount 3, the bits 1 1 0 give -2.
		if (readBit() == 0)
			value = 0;
		else
			value = -1;

		while (--bitCount > 0) {
			value = (value << 1) | readBit();
		}

		return value;
	}
}
