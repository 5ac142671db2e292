/*
 * Stand-in for the app maker's password-recovery server (http://recovery.example/send.php, which
 * PassRecovery posts to): it takes the form fields "email" and "password" and, instead of mailing
 * the password, appends the mail it would send to an outbox file. See StubServer for how the app
 * reaches it.
 */
package com.dalsanex.stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class RecoveryServer extends StubServer {

	private final File outbox;

	public RecoveryServer(File outbox) {
		super("/send.php");
		this.outbox = outbox;
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		if (!"POST".equals(ex.getRequestMethod())) {
			answer(ex, 405, "text/plain", "POST ONLY");
			return;
		}
		Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
		String email = form.get("email");
		String password = form.get("password");
		if (email == null || email.trim().length() == 0 || email.indexOf('@') < 1 || password == null) {
			answer(ex, 400, "text/plain", "BAD REQUEST");
			return;
		}
		String mail = "To: " + email.trim() + "\n"
				+ "Subject: Восстановление пароля\n"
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
		answer(ex, 200, "text/plain", "OK");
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
}
