// Stand-in for the platform IAM's SecurityUtil: signs the internal (ISC) calls one service makes to another.
package com.adventnet.iam.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signature is "time-hmac": the current time in milliseconds and its HMAC-SHA256 in hex, so it
 * can go into a query string as it is. The key is the setting workengine.isc.key, or a random key
 * made once per run when that is not set.
 */
public class SecurityUtil {

	private static final byte[] KEY = loadKey();

	private static byte[] loadKey() {
		String key = System.getProperty("workengine.isc.key");
		if (key != null && !key.isEmpty()) {
			return key.getBytes(StandardCharsets.UTF_8);
		}
		byte[] random = new byte[32];
		new SecureRandom().nextBytes(random);
		return random;
	}

	public static String sign() {
		String time = String.valueOf(System.currentTimeMillis());
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
			return time + "-" + HexFormat.of().formatHex(mac.doFinal(time.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
