package com.dalsanex.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET: the page's body as text, or null when the request fails. HttpURLConnection
 * honours the JVM's http.proxyHost / http.proxyPort.
 */
public class HttpUtils {

	public static String getStaticPage(String url) {
		return new HttpUtils().getPage(url);
	}

	public String getPage(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(escape(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) bos.write(buf, 0, n);
				return bos.toString(charset(conn.getContentType()));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** The charset named in a Content-Type header, UTF-8 when none. */
	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) return part.substring(8).replace("\"", "");
			}
		}
		return "UTF-8";
	}

	/**
	 * Percent-encodes what may not stand raw in a URL (quotes, spaces, non-ASCII, ...), keeping
	 * escapes that are already there, e.g. YahooFinance's in ("USDINR").
	 */
	static String escape(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) sb.append((char) c);
			else sb.append('%').append(String.format("%02X", c));
		}
		return sb.toString();
	}
}
