/*
 * Hashes strings to hex MD5; the tests use the hash to name each ad image file cached under a slot
 * folder.
 */
package com.weltaria.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

	/**
	 * Lower-case hex MD5 of the string's UTF-8 bytes.
	 */
	public static String getMD5String(String str) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking makes a negative byte 0..255, so -1 prints as ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
