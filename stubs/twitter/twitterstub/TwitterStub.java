/*
 * Stand-in for Twitter's API server: Twitter's servers can't be reached here.
 * It answers the OAuth sign-in (oauth/request_token, oauth/authorize, oauth/access_token)
 * and 1.1/statuses/update_with_media.json, printing and keeping what was posted.
 * It checks no signature. Start: java stubs/twitter/twitterstub/TwitterStub.java [port]
 * and point twitter4j at it with its settings (see the README).
 */
package twitterstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwitterStub implements HttpHandler {

	public final HttpServer server;
	public volatile String status;
	public volatile byte[] media;
	private String callback;
	private int ids;

	public TwitterStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public static void main(String[] args) throws IOException {
		TwitterStub stub = new TwitterStub(args.length > 0 ? Integer
				.parseInt(args[0]) : 0);
		System.out.println("Twitter stand-in at " + stub.url());
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(),
				StandardCharsets.ISO_8859_1);
		String answer;
		// Every request gets the same fixed token pair, whereas Twitter issues a fresh one each
		// time.
		if (path.endsWith("/request_token")) {
			Matcher m = Pattern.compile("oauth_callback=([^&]+)").matcher(body);
			callback = m.find() ? URLDecoder.decode(m.group(1), "UTF-8") : "oob";
			answer = "oauth_token=request&oauth_token_secret=secret&oauth_callback_confirmed=true";
		} else if (path.endsWith("/authorize")) {
			ex.getResponseHeaders().set("Location", callback
					+ "?oauth_token=request&oauth_verifier=v" + (++ids));
			ex.sendResponseHeaders(302, -1);
			ex.close();
			return;
		} else if (path.endsWith("/access_token")) {
			answer = "oauth_token=1-access&oauth_token_secret=secret&user_id=1&screen_name=player";
		} else if (path.endsWith("/statuses/update_with_media.json")) {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
			for (String part : body.split(Pattern.quote(boundary))) {
				if (!part.contains("name=\""))
					continue;
				String value = part.substring(part.indexOf("\r\n\r\n") + 4,
						part.length() - 2);
				if (part.contains("name=\"status\""))
					status = new String(value.getBytes(StandardCharsets.ISO_8859_1),
							StandardCharsets.UTF_8);
				else if (part.contains("name=\"media"))
					media = value.getBytes(StandardCharsets.ISO_8859_1);
			}
			System.out.println("Posted: " + status + " with "
					+ (media == null ? 0 : media.length) + " bytes of media");
			// The reply holds only id and text, far less than Twitter's tweet object.
			answer = "{\"id\":" + (++ids) + ",\"text\":\""
					+ status.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
		} else {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
