import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the news site: serves the files under a folder by the request's path, a path
 * ending in / by its index.html, a missing file as 404. It answers requests made through it as an
 * HTTP proxy the same way, so the program's http://www.pcworld.com links reach it when it runs with
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. Usage: java stubs/NewsSite.java PORT FOLDER
 */
public class NewsSite {

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1]);
	}

	/** Starts serving FOLDER on 127.0.0.1 at the port (0 takes a free one). */
	static HttpServer start(int port, String folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Path file = Paths.get(folder, path.endsWith("/") ? path + "index.html" : path);
			boolean found = Files.isRegularFile(file);
			System.out.println("NewsSite " + exchange.getRequestURI() + (found ? " 200" : " 404"));
			if (found) {
				byte[] body = Files.readAllBytes(file);
				String type = URLConnection.guessContentTypeFromName(file.toString());
				if (type != null) {
					exchange.getResponseHeaders().set("Content-Type", type);
				}
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

}
