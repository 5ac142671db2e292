package com.dalsanex.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the password-recovery server to mail the user's password (or PIN) to the address saved
 * in the settings. Called from doInBackground, so it never throws: the answer is a text to show.
 */
public class PassRecovery {

	static final String SERVER_URL = "http://recovery.example/send.php";

	public static String sendPassword(String email, String password) {
		HttpURLConnection conn = null;
		try {
			String body = "email=" + URLEncoder.encode(email.trim(), "UTF-8")
					+ "&password=" + URLEncoder.encode(password == null ? "" : password, "UTF-8");
			byte[] data = body.getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(SERVER_URL).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();

			int code = conn.getResponseCode();
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				byte[] buf = new byte[1024];
				while (in.read(buf) != -1) {
				}
				in.close();
			}
			if (code == HttpURLConnection.HTTP_OK)
				return "Пароль отправлен на " + email.trim();
			return "Не удалось отправить пароль (ошибка сервера " + code + ")";
		} catch (Exception e) {
			return "Не удалось отправить пароль. Проверьте подключение к интернету";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
