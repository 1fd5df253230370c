// The host's web view in stubs/ (not the app): Robolectric renders no web page, so a page the app
// loads or posts to is fetched here as a device's browser would fetch it, and its text is kept so that the
// screen's page can be read. robolectric.properties puts it in place of Robolectric's own shadow.
package stubhost;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class HostWebView extends ShadowWebView {
	private String page;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		super.loadUrl(url);
		page = fetch(url, postData);
	}

	@Implementation
	protected void loadUrl(String url) {
		super.loadUrl(url);
		page = fetch(url, null);
	}

	/** The page at url, posted postData, or got when that is null. */
	private static String fetch(String url, byte[] postData) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (postData != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(postData);
				out.close();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) != -1;) body.write(b, 0, n);
			return body.toString("UTF-8");
		} catch (Exception e) {
			return "error: " + e;
		}
	}

	/** The page a web view last loaded, as the server answered it, or null. */
	public static String page(WebView view) {
		return ((HostWebView) Shadow.extract(view)).page;
	}
}
