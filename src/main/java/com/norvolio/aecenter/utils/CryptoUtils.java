/*
 * Builds the request signatures: an HMAC-SHA256 of the UTF-8 data, keyed by the UTF-8 secret. The
 * callers shown URL-encode the result before sending it as sig.
 */
package com.norvolio.aecenter.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

public class CryptoUtils {

	/**
	 * HMAC-SHA256签名，Base64输出（不换行），失败时返回null
	 *
	 * @param key
	 * @param data
	 */
	public static String HMACSHA256Hash(String key, String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
			return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
