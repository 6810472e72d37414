/*
 * Turns text into a URL-safe Base64 string and back. encryptBASE64 encodes the UTF-8 bytes,
 * removes line breaks from the encoded text and then URL-encodes it. decryptBASE64 undoes these
 * steps in reverse order. main runs one round trip and prints both results.
 */
package util;

import Decoder.BASE64Decoder;
import Decoder.BASE64Encoder;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class BASE64Util {
	/**
	 * Undoes encryptBASE64: URL-decodes the text, decodes the Base64 and reads the resulting bytes
	 * as UTF-8.
	 */
	public static String decryptBASE64(String key) throws Exception {
		return new String(decryptBASE64Byte(URLDecoder.decode(key, "utf-8")), "utf-8");
	}

	public static byte[] decryptBASE64Byte(String key) throws Exception {
		return (new BASE64Decoder()).decodeBuffer(key);
	}

	public static String encryptBASE64(String key) throws Exception {
		key = encryptBASE64Byte(key.getBytes("utf-8"));

		// "\r\n" is removed before "\n", so a CR LF pair leaves no stray "\r" behind.
		key = key.replaceAll("\r\n", "");
		key = key.replaceAll("\n", "");
		// URL-encoding turns Base64's '+', '/' and '=' into percent escapes, so the result can sit
		// in a URL query.
		String s = URLEncoder.encode(key, "utf-8");
		return s;
	}

	public static String encryptBASE64Byte(byte[] key) throws Exception {
		return (new BASE64Encoder()).encodeBuffer(key);
	}

	/**
	 * Encodes a sample string and decodes it again so the two printed lines can be compared.
	 */
	public static void main(String[] args) throws Exception {
		String name = "http://blog.example/\u7459\uff45\u7611\u935a\ufffd";
		String key = encryptBASE64(name);
		System.out.println("\u9354\u72b2\u7611\u9353\u5d8f\u7d30" + key);
		name = decryptBASE64(key);
		System.out.println("\u7459\uff45\u7611\u935a\u5eaf\u7d30" + name);
	}

}
