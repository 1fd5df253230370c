package cn.torbedor.spb.gzyd.helps;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Posts a parameter map to a server url and returns the reply body. The map goes as one form field,
 * jsondata, holding its JSON, the same body the WebViews post. It blocks, so callers run it on their
 * own threads; it signs nothing (callers put "sign" into the map first) and never throws.
 */
public class HttpConnectionHelps {

	/**
	 * @return the reply text, or "0" when the server cannot be reached or answers other than 200
	 */
	public static String post(Map<String, String> params, String url) {
		HttpURLConnection conn = null;
		try {
			byte[] body = ("jsondata=" + URLEncoder.encode(new Gson().toJson(params), "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			if (conn.getResponseCode() != 200) {
				return "0";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				reply.write(buf, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "0";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
