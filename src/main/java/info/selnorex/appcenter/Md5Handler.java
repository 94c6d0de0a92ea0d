/*
 * Computes MD5 checksums of a file's contents or of a string's default-charset bytes and returns
 * them as 32 lowercase hex digits. Both methods share one MessageDigest and pad the hex text with
 * leading zeros.
 */
package info.selnorex.appcenter;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Handler {

	/**
	 * Shared by both methods; digest() resets it after each call.
	 */
	private MessageDigest digest;

	public Md5Handler() {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	

	public String md5Calc(File file) {
		int i;
		byte[] b = new byte[1024];
		String s;
		try {
			InputStream is = new FileInputStream(file);
			// Reads in 1 KB chunks, feeding only the bytes actually read.
			while ((i = is.read(b)) > 0) {
				digest.update(b, 0, i);
			}
			is.close();
			b = digest.digest();
			// Signum 1 keeps the value non-negative, and toString(16) drops leading zeros, hence
			// the padding below.
			s = new BigInteger(1, b).toString(16);
		} catch (Exception e) {
			// An unreadable file has no checksum.
			return null;
		}
		int slen = 33; // 补0后的长度为 slen - 1,即32位
		s = s.getBytes().length != slen ? new String(
		// 如果长度不等于32前面就补0
				getChars(slen - s.getBytes().length).concat(s))
				: new String(s);
		return s;
	}
	
	
	/**
	 * Has no catch block, so any exception here reaches the caller.
	 */
	public String md5CalcString(String str) {
		digest.update(str.getBytes());
		byte[] b = digest.digest();
		String s = new BigInteger(1, b).toString(16);
		int slen = 33; // 补0后的长度为 slen - 1,即32位
		s = s.getBytes().length != slen ? new String(
		// 如果长度不等于32前面就补0
				getChars(slen - s.getBytes().length).concat(s))
				: new String(s);
		return s;
	}

	// md5长度不满32位 前面补0
	private String getChars(int len) {
		String result = "";
		// Starting at 1 yields len - 1 zeros; for example, a 30-digit hash gives getChars(3),
		// which returns two zeros.
		for (int i = 1; i < len; i++) {
			result = result.concat("0");
		}
		return result;
	}

}
