/*
 * Runs HttpClient against in-process JDK servers bound to a free loopback port. The first test has
 * one handler serve two requests, a fixed-length body and then a chunked one, each setting the
 * same three cookies. It checks what the client parses, stores and sends back, and that both
 * requests share one connection. The second test builds a self-signed key store with keytool and
 * serves HTTPS with it. It shows the default socket factory failing the handshake while the
 * factory from Template.trustAllSocketFactory succeeds. The factory is static state on HttpClient,
 * so the test puts the default back afterwards.
 */
package app.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

class HttpClientTest {
	@Test
	void readsLengthAndChunkedBodiesAndKeepsEveryCookie() throws Exception {
		// Raw lists filled by the handler in arrival order: the Cookie header each request carried
		// ("null" when absent) and the client's source port.
		ArrayList sentCookies = new ArrayList(), clientPorts = new ArrayList();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			sentCookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
			clientPorts.add(exchange.getRemoteAddress().getPort());
			// Only the second request gets a chunked reply: in the JDK server a response length of
			// 0 selects chunked encoding, while a positive length sends Content-Length.
			boolean chunked = sentCookies.size() == 2;
			byte[] body = (chunked ? "chunked body" : "length body").getBytes();
			exchange.getResponseHeaders().add("Set-Cookie", "a=1; Expires=Thu, 01 Jan 2037 00:00:00 GMT");
			exchange.getResponseHeaders().add("Set-Cookie", "b=2; Path=/");
			exchange.getResponseHeaders().add("Set-Cookie", "s=3; Secure");
			exchange.sendResponseHeaders(200, chunked ? 0 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			URL root = new URL("http://127.0.0.1:" + server.getAddress().getPort());
			HttpClient client = new HttpClient();
			HttpResponse length = client.send(new HttpRequest(0, "127.0.0.1", root.getPort(), "", null, true, false, null, null));
			assertEquals("length body", length.getBodyText());
			assertTrue(length.isKeepAlive());
			HttpResponse chunked = client.send(new HttpRequest(0, root, true, null, null));
			assertEquals("chunked", chunked.getHeader("Transfer-Encoding"));
			assertEquals("chunked body", chunked.getBodyText());

			// Six Set-Cookie headers over two responses leave three stored cookies, so a repeated
			// name does not add a second entry, and the list keeps the header order.
			assertEquals(3, client.cookies.size());
			assertEquals("a", ((Cookie) client.cookies.get(0)).getName());
			assertEquals("b", ((Cookie) client.cookies.get(1)).getName());
			// the secure cookie stays off this plain connection, which both requests share
			assertEquals("[null, a=1; b=2]", sentCookies.toString());
			// Equal source ports show the keep-alive connection from the first request was reused
			// for the second.
			assertEquals(clientPorts.get(0), clientPorts.get(1));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void trustAllFactoryAcceptsASelfSignedCertificate(@TempDir Path dir) throws Exception {
		String store = dir.resolve("store.p12").toString();
		// keytool writes an RSA key pair for CN=localhost into a store in the temp dir; a non-zero
		// exit would leave no certificate to serve.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-keystore", store, "-storepass", "secret", "-alias", "me", "-keyalg", "RSA",
				"-dname", "CN=localhost").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(new java.io.File(store), "secret".toCharArray()), "secret".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// Null trust managers and random source make the JDK use its defaults; only the server
		// needs a key.
		context.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			HttpRequest request = new HttpRequest(0,
					new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/"), false, null, null);
			// The certificate is self-signed, so the default trust check rejects it before any
			// HTTP is exchanged.
			assertThrows(SSLHandshakeException.class, () -> new HttpClient().send(request));
			HttpClient.setSocketFactory(Template.trustAllSocketFactory());
			assertEquals("ok", new HttpClient().send(request).getBodyText());
		} finally {
			// Restored in finally because the factory is static and would otherwise carry into
			// every later HttpClient.
			HttpClient.setSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
			server.stop(0);
		}
	}
}
