import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Plain stand-in for a WordPress site's REST API, the part that WPApi calls: POST
 * /wp-json/wp/v2/media and /wp-json/wp/v2/posts. Without an "Authorization: Basic" header each
 * answers 401; with one it gives the next id and answers 201 {"id":N}. A post's form fields are kept
 * under its id and printed on one line. Usage: java stubs/WordPress.java PORT
 */
public class WordPress {

	/** The posts created, by id: each its form fields. */
	final Map<Integer, Map<String, String>> posts = new TreeMap<>();
	int lastId = 0;
	HttpServer server;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	/** Starts the site on 127.0.0.1 at the port (0 takes a free one). */
	static WordPress start(int port) throws IOException {
		WordPress wp = new WordPress();
		wp.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		wp.server.createContext("/wp-json/wp/v2/media", exchange -> wp.create(exchange, false));
		wp.server.createContext("/wp-json/wp/v2/posts", exchange -> wp.create(exchange, true));
		wp.server.start();
		return wp;
	}

	void create(HttpExchange exchange, boolean isPost) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			System.out.println("WordPress " + exchange.getRequestURI() + " 401");
			exchange.sendResponseHeaders(401, -1);
			exchange.close();
			return;
		}
		int id = ++lastId;
		if (isPost) {
			Map<String, String> fields = new LinkedHashMap<>();
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			posts.put(id, fields);
		}
		System.out.println("WordPress " + exchange.getRequestURI() + " 201 id " + id
				+ (isPost ? " " + String.valueOf(posts.get(id)).replace('\n', ' ') : ""));
		byte[] answer = ("{\"id\":" + id + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(201, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

}
