package cn.torbedor.spb.gzyd.util;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

public class SignUtils {

	/**
	 * The request signature the server checks: the non-null parameters sorted by key and joined as
	 * k=v with "&", then "&key=" and the user's token ("null" when there is none), as lower-case hex
	 * MD5 of the UTF-8 text. The map is only read, and "sign" itself is never part of it.
	 */
	public static String sign(Map<String, String> params, String token) {
		StringBuilder base = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (e.getValue() != null && !e.getKey().equals("sign")) {
				base.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		base.append("key=").append(token);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(base.toString().getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
