/*
 * The plumbing of the server stand-ins (JokesServer, RateServer, RecoveryServer): a JDK HttpServer on
 * 127.0.0.1 on a free port. The app reaches it as an HTTP proxy (System properties
 * http.proxyHost=127.0.0.1 and http.proxyPort=<port from start()>), so requests arrive with the
 * absolute URL and the path decides.
 */
package com.dalsanex.stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public abstract class StubServer {
	private final String path;
	private HttpServer server;

	protected StubServer(String path) {
		this.path = path;
	}

	/** Answers one request to the server's path. */
	protected abstract void serve(HttpExchange ex) throws IOException;

	/** Starts listening and returns the port. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					if (path.equals(ex.getRequestURI().getPath())) serve(ex);
					else answer(ex, 404, "text/plain", "NOT FOUND");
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

	static void answer(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] b = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(code, b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}
}
