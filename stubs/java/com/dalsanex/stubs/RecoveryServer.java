/*
 * Stand-in for the app maker's password-recovery server (http://recovery.example/send.php, which
 * PassRecovery posts to): it takes the form fields "email" and "password" and, instead of mailing
 * the password, appends the mail it would send to an outbox file. It listens on 127.0.0.1 on a
 * free port; the app reaches it as an HTTP proxy (System properties http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port from start()>), so requests arrive with the absolute URL.
 */
package com.dalsanex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class RecoveryServer {

	private final File outbox;
	private HttpServer server;

	public RecoveryServer(File outbox) {
		this.outbox = outbox;
	}

	/** Starts listening and returns the port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} finally {
					ex.close();
				}
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		// Through a proxy the request line holds "http://recovery.example/send.php"; the path is
		// what counts.
		if (!"/send.php".equals(ex.getRequestURI().getPath())) {
			answer(ex, 404, "NOT FOUND");
			return;
		}
		if (!"POST".equals(ex.getRequestMethod())) {
			answer(ex, 405, "POST ONLY");
			return;
		}
		Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
		String email = form.get("email");
		String password = form.get("password");
		if (email == null || email.trim().length() == 0 || email.indexOf('@') < 1 || password == null) {
			answer(ex, 400, "BAD REQUEST");
			return;
		}
		String mail = "To: " + email.trim() + "\n"
				+ "Subject: Hide It Pro - восстановление пароля\n"
				+ "\n"
				+ "Ваш пароль: " + password + "\n"
				+ "\n";
		synchronized (this) {
			OutputStream os = new FileOutputStream(outbox, true);
			try {
				os.write(mail.getBytes("UTF-8"));
			} finally {
				os.close();
			}
		}
		answer(ex, 200, "OK");
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.length() == 0)
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
		return form;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1)
			bos.write(buf, 0, n);
		return bos.toString("UTF-8");
	}

	private static void answer(HttpExchange ex, int code, String text) throws IOException {
		byte[] b = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}
}
