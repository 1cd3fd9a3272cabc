package jp.co.jalmevik.android.plugin;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/** A one-handler HTTP server on 127.0.0.1 with a free port, for the answers a test needs. */
public final class TestServer implements AutoCloseable {

	private final HttpServer mServer;

	public TestServer(HttpHandler handler) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", handler);
		mServer.start();
	}

	/** A server that answers every request with status and body. */
	public static TestServer answering(final int status, final String body) throws IOException {
		return new TestServer(exchange -> {
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	public String getUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@Override
	public void close() {
		mServer.stop(0);
	}
}
