/*
 * Encrypts strings to Base64 text and back with one 8-byte DES key in ECB mode without padding, so
 * the plaintext is filled with zero bytes up to whole 8-byte blocks. Any failure returns null
 * instead of throwing.
 */
package com.veldalin.android.fw.code;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口请求/返回的加解密：DES/ECB，取密钥前8字节，明文补\0至8字节整数倍，密文Base64(NO_WRAP)
 * 输入有误时返回null
 */
public class DES {

	private static Cipher getCipher(int mode, String key) throws Exception {
		// The key's UTF-8 bytes are cut or zero-filled to exactly 8.
		byte[] keyBytes = Arrays.copyOf(key.getBytes("UTF-8"), 8);
		Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(keyBytes, "DES"));
		return cipher;
	}

	/** 加密并Base64编码 */
	public static String encodeWithBase64(String data, String key) {
		try {
			byte[] src = data.getBytes("UTF-8");
			// This rounds the length up to a multiple of 8: 13 bytes become 16, and 16 stay 16.
			byte[] padded = Arrays.copyOf(src, (src.length + 7) / 8 * 8);
			byte[] encoded = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(padded);
			return Base64.encodeToString(encoded, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	/** Base64解码并解密，结果末尾可能带\0 */
	public static String decodeWithBase64(byte[] data, String key) {
		try {
			byte[] encoded = Base64.decode(data, Base64.NO_WRAP);
			return new String(getCipher(Cipher.DECRYPT_MODE, key).doFinal(encoded), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
