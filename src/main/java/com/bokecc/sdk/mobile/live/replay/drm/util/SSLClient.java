/*
 * Opens an HTTP or HTTPS connection for a URL. Before each one, it replaces the process-wide
 * default HTTPS socket factory with one built from a TLS context that uses the default key and
 * trust managers. HTTPS connections also get a hostname verifier that defers every check to the
 * platform's default verifier.
 */
package com.bokecc.sdk.mobile.live.replay.drm.util;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLClient {
	/**
	 * Read once when the class loads. allHostsVerifier hands each hostname check to it unchanged.
	 */
	private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	static final HostnameVerifier allHostsVerifier = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return platformHostnameVerifier.verify(hostname, session);
		}
	};

	public static HttpURLConnection getUrlConnection(String path, URL url) throws IOException{
		trustAllHosts();
		// The branch depends on the path string, not on url, so the two must agree. An https path
		// paired with a URL that does not open an HttpsURLConnection would fail the cast.
		if(path.startsWith("https")){
			HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
			conn.setHostnameVerifier(allHostsVerifier);
			return conn;
		}else{
			return (HttpURLConnection) url.openConnection();
		}
	}

	public static void trustAllHosts() {
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			// Null arguments make the context use the default key managers, trust managers and
			// random source. If this throws, the stack trace is only printed and the previous
			// default factory stays in place.
			sc.init(null, null, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
