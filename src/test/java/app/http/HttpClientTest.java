package app.http;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

class HttpClientTest {
	@Test
	void readsLengthAndChunkedBodiesAndKeepsEveryCookie() throws Exception {
		ArrayList sentCookies = new ArrayList();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			sentCookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
			byte[] body = ("body of " + path).getBytes();
			exchange.getResponseHeaders().add("Set-Cookie", "a=1");
			exchange.getResponseHeaders().add("Set-Cookie", "b=2; Path=/chunked");
			exchange.sendResponseHeaders(200, path.equals("/chunked") ? 0 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			HttpClient client = new HttpClient();
			HttpResponse length = client.send(new HttpRequest(0, new URL(base + "/length"), true, null, null));
			assertEquals("body of /length", length.getBodyText());
			HttpResponse chunked = client.send(new HttpRequest(0, new URL(base + "/chunked"), true, null, null));
			assertEquals("chunked", chunked.getHeader("Transfer-Encoding"));
			assertEquals("body of /chunked", chunked.getBodyText());

			assertEquals(2, client.cookies.size());
			assertEquals("a", ((Cookie) client.cookies.get(0)).getName());
			assertEquals("/chunked", ((Cookie) client.cookies.get(1)).getPath());
			assertEquals("[null, a=1; b=2]", sentCookies.toString());
		} finally {
			server.stop(0);
		}
	}
}
