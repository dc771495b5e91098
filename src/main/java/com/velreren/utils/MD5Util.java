/*
 * Hashes a string with MD5 and writes the 16-byte digest as hexadecimal text.
 */
package com.velreren.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** MD5 of the UTF-8 bytes of s, as 32 upper-case hex digits. */
	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder(32);
			// b & 0xff turns the byte into 0..255, so each byte gives exactly two digits: 10
			// prints 0A and -1 prints FF.
			for (byte b : digest)
				sb.append(String.format("%02X", b & 0xff));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// The checked exception is rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}
