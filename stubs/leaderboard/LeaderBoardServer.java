/*
 * Stand-in for the game's leaderboard server, which can't be had here: a small Java SE HTTP server
 * that keeps each submitted name with its best score in memory. POST /submit takes "name=...",
 * "score=..." and "sig=..." lines; GET /scores answers "name TAB score" lines, best first.
 * Run: java leaderboard.LeaderBoardServer [port], 8085 by default.
 */
package leaderboard;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class LeaderBoardServer {
	private final Map<String, Long> scores = new HashMap<String, Long>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
		start(port);
		System.out.println("Leaderboard stand-in listening on localhost:" + port);
	}

	/**
	 * Starts a server on the loopback address; port 0 takes a free one.
	 */
	public static HttpServer start(int port) throws IOException {
		final LeaderBoardServer board = new LeaderBoardServer();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/submit", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				board.submit(exchange);
			}
		});
		server.createContext("/scores", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, 200, board.list());
			}
		});
		server.start();
		return server;
	}

	private void submit(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String line : read(exchange.getRequestBody()).split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) {
				form.put(line.substring(0, eq), line.substring(eq + 1));
			}
		}
		String name = form.get("name");
		long score;
		try {
			score = Long.parseLong(form.get("score"));
		} catch (NumberFormatException e) {
			answer(exchange, 400, "bad score\n");
			return;
		}
		if (name == null || name.trim().length() == 0) {
			answer(exchange, 400, "no name\n");
			return;
		}
		synchronized (scores) {
			Long best = scores.get(name);
			if (best == null || best.longValue() < score) {
				scores.put(name, Long.valueOf(score));
			}
		}
		answer(exchange, 200, "ok\n");
	}

	private String list() {
		List<Map.Entry<String, Long>> entries;
		synchronized (scores) {
			entries = new ArrayList<Map.Entry<String, Long>>(new HashMap<String, Long>(scores).entrySet());
		}
		Collections.sort(entries, new Comparator<Map.Entry<String, Long>>() {
			public int compare(Map.Entry<String, Long> a, Map.Entry<String, Long> b) {
				return b.getValue().compareTo(a.getValue());
			}
		});
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, Long> e : entries) {
			text.append(e.getKey()).append('\t').append(e.getValue()).append('\n');
		}
		return text.toString();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		return new String(bytes.toByteArray(), "UTF-8");
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
