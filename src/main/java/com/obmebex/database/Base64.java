/*
 * Decodes Base64 text with Android's DEFAULT flags, which accept line breaks in the input.
 */
package com.obmebex.database;

public class Base64 {

	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
