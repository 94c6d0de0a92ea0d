/*
 * Stand-in for the app's content and config servers, which can't be had. It serves the files of
 * a folder over HTTP (port 80) and HTTPS (port 443): a request for http://HOST/PATH?QUERY answers
 * the file ROOT/HOST/PATH (the query is ignored; a folder answers its "index" file), with
 * "Range: bytes=N-" honoured, and 404 when there is no such file. The names of the code's hosts
 * resolve to this machine through stubs/hosts; the TLS key comes from the keystore that the
 * build makes (system property stub.keystore).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ContentServer implements HttpHandler {
	private final File root;
	private final HttpServer http;
	private final HttpsServer https;
	/** "METHOD host/path" of every request, in order. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	private ContentServer(File root) throws Exception {
		this.root = root;
		http = HttpServer.create(new InetSocketAddress(80), 0);
		http.createContext("/", this);
		https = HttpsServer.create(new InetSocketAddress(443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		https.createContext("/", this);
		http.start();
		https.start();
	}

	public static ContentServer start(File root) throws Exception {
		return new ContentServer(root);
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
	}

	private static SSLContext tls() throws Exception {
		char[] password = "changeit".toCharArray();
		KeyStore keys = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(System.getProperty("stub.keystore"));
		try {
			keys.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		String path = exchange.getRequestURI().getPath();
		requests.add(exchange.getRequestMethod() + " " + host + path);
		InputStream body = exchange.getRequestBody();
		while (body.read() >= 0) {
		}
		File file = new File(new File(root, host), path);
		if (file.isDirectory()) {
			file = new File(file, "index");
		}
		if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		int from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from >= data.length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				exchange.sendResponseHeaders(416, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
		exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
		OutputStream out = exchange.getResponseBody();
		out.write(data, from, data.length - from);
		out.close();
	}
}
