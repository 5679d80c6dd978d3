/*
 * Tests the URL stress runner against an in-process HttpServer on a free loopback port. The server
 * logs every request it receives and serves canned replies: an HTML page with image tags, GIFs
 * that answer 304 when If-Modified-Since is sent, a redirect chain from /r/N down to /r/0, and a
 * cookie setter. Each test builds a UrlRequestTask from a request XML element, runs it with a
 * UrlClientData and a Counter, then compares the filtered, sorted log. Because the server and the
 * static state are shared by all tests, clear() must reset them before each test.
 */
package stress.url;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mockConstruction;

import java.io.File;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedConstruction;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpServer;

import app.http.HttpClient;
import app.http.HttpResponse;
import stress.Counter;
import stress.LicenseChecker;
import stress.StressOptions;
import stress.url.request.Request;

class URLStressTest {
	private static HttpServer server;
	private static String base;
	/** One line per request the server saw: method, URI, Cookie, If-Modified-Since, body. */
	private static final List<String> seen = new ArrayList<>();
	/** A lazy-loading img with no src comes first and is passed over. */
	private static final String PAGE = "<html><img data-src='lazy.gif'><img src='a.gif'><IMG SRC=\"/b.gif\"></html>";

	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the OS pick a free port, and base is built from the real port once the
		// server starts.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String ims = exchange.getRequestHeaders().getFirst("If-Modified-Since");
			// Handler threads write to the log while test threads read it, so both sides lock the
			// list.
			synchronized (seen) {
				// The request body goes at the end of the log line, so POST parameters show up, as
				// in "POST /login cookie=null ims=false user=bob".
				seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " cookie="
						+ exchange.getRequestHeaders().getFirst("Cookie") + " ims=" + (ims != null) + " "
						+ new String(exchange.getRequestBody().readAllBytes()));
			}
			String body = path.equals("/page") ? PAGE
					: path.equals("/bad") ? "Error here" : "Results of " + path;
			int code = 200;
			if (path.endsWith(".gif")) {
				exchange.getResponseHeaders().add("Content-Type", "image/gif");
				// A conditional request gets 304 with an empty body, and a plain one gets the
				// 6-byte "GIF89a"; two full image loads therefore add 12 bytes.
				body = ims != null ? "" : "GIF89a";
				code = ims != null ? 304 : 200;
			} else if (path.startsWith("/r/") && !path.equals("/r/0")) {
				// For example, /r/3 redirects to /r/2 and then /r/1, and /r/0 falls through to a
				// 200 "Results of /r/0".
				exchange.getResponseHeaders().add("Location", "/r/" + (Integer.parseInt(path.substring(3)) - 1));
				code = 302;
			} else {
				exchange.getResponseHeaders().add("Content-Type", "text/html");
			}
			if (path.equals("/setcookie")) {
				exchange.getResponseHeaders().add("Set-Cookie", "sid=abc");
			}
			// A length of -1 tells HttpServer there is no body. The bodies are ASCII, so the
			// character count equals the byte count.
			exchange.sendResponseHeaders(code, body.isEmpty() ? -1 : body.length());
			exchange.getResponseBody().write(body.getBytes());
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@BeforeEach
	void clear() {
		seen.clear();
		// One test lowers the redirect limit to 2, so the limit is set back to 3 before every
		// test.
		HttpClient.setMaxRedirects(3);
	}

	/**
	 * The prefix is stripped and the rest sorted, so assertions do not depend on the order of
	 * concurrent or repeated requests.
	 */
	private static List<String> seen(String prefix) {
		synchronized (seen) {
			return seen.stream().filter(s -> s.startsWith(prefix)).map(s -> s.substring(prefix.length()))
					.sorted().collect(Collectors.toList());
		}
	}

	private static UrlRequestTask test(String requestXml) throws Exception {
		return new UrlRequestTask(base, new Request(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(requestXml))).getDocumentElement()));
	}

	private static HttpOptions options(boolean cookies, boolean images, boolean redirects) {
		// Cookies, images and redirects go into the first, second and fifth positions; the other
		// arguments are fixed.
		return new HttpOptions(cookies, images, 2, true, redirects, 3, false, false);
	}

	@Test
	void runUrlStressSendsTheListFromEveryClientAndWritesTheReports(@TempDir Path dir) throws Exception {
		File list = Files.writeString(dir.resolve("urls.xml"), "<collection baseURL='" + base + "'>"
				+ "<request url='/search' label='search'><param name='id' value='#1-2:1#'/><success>Results</success></request>"
				+ "<request url='/login' method='post' label='login'><param name='user' value='bob'/></request>"
				+ "<request url='/page' label='page' frequency='2'/></collection>").toFile();
		File out = dir.resolve("out").toFile();
		// LicenseChecker construction is mocked only for the duration of this run.
		try (MockedConstruction<LicenseChecker> licence = mockConstruction(LicenseChecker.class)) {
			URLStress.runUrlStress(new StressOptions(list, 2, out, null, 2, true, 0, 0, true),
					new HttpOptions(true, true, 1, true, true, 3, false, false));
		}

		assertEquals(10, out.list().length);
		String text = Files.readString(out.toPath().resolve("results.txt"));
		assertEquals(2, text.split("total requests = 5  #bad = 0").length - 1, text);
		// After sorting, the first digits show that the id value 1 and the id value 2 were each
		// sent twice.
		assertEquals(List.of("1", "1", "2", "2"),
				seen("GET /search?id=").stream().map(s -> s.substring(0, 1)).collect(Collectors.toList()));
		assertEquals(4, seen("POST /login cookie=null ims=false user=bob").size());
		assertEquals(2, seen("GET /a.gif").size());
	}

	@Test
	void specialNumbersCycleThroughTheirValues() throws Exception {
		UrlRequestTask test = test("<request url='/s'><param name='n' value='#1-3:1#'/><param name='k' value='#x,y#'/>"
				+ "<param name='d' value='#3-1:1#'/></request>");
		UrlClientData client = new UrlClientData(options(true, false, true));
		for (int repeat = 0; repeat < 4; repeat++) {
			assertNull(test.execute(client, repeat, new Counter()));
		}
		// The log is sorted, so this checks which values were sent rather than their order by
		// repeat. Across four repeats, n takes 1 twice and then 2 and 3, k alternates x and y, and
		// d descends from 3.
		assertEquals(List.of("/s?n=1&k=x&d=3", "/s?n=1&k=y&d=3", "/s?n=2&k=y&d=2", "/s?n=3&k=x&d=1"),
				seen("GET ").stream().map(s -> s.substring(0, s.indexOf(' '))).collect(Collectors.toList()));

		// A special number without a colon, or without its closing '#', is rejected when the
		// request is built.
		RuntimeException e = assertThrows(RuntimeException.class, () -> test("<request url='/s'><param name='n' value='#1-3#'/></request>"));
		assertEquals("Colon not found in special number.", e.getMessage());
		e = assertThrows(RuntimeException.class, () -> test("<request url='/s'><param name='n' value='#1-3:1'/></request>"));
		assertEquals("End of special number not found.", e.getMessage());
	}

	@Test
	void responsesAreCheckedForStatusAndStrings() throws Exception {
		UrlClientData client = new UrlClientData(options(true, false, false));
		String checks = "<success>Results</success><fail>Error</fail></request>";
		assertNull(test("<request url='/fine'>" + checks).execute(client, 0, new Counter()));
		// When both checks fail, their messages are joined with a newline.
		assertEquals("Response did not contain \"Results\".\nResponse contained \"Error\".",
				test("<request url='/bad'>" + checks).execute(client, 0, new Counter()));
		// With redirects off, the 302 is not followed and counts as a status failure.
		assertTrue(test("<request url='/r/1'>" + checks).execute(client, 0, new Counter())
				.startsWith("Response code was 302 instead of 200."));
	}

	@Test
	void imagesAreFetchedFullyOnlyInFullLoadRepeats() throws Exception {
		UrlRequestTask page = test("<request url='/page'/>");
		Counter size = new Counter();
		// Repeat 0 loads both images in full, repeat 1 sends If-Modified-Since and gets 304s, and
		// the third call has images off and fetches none.
		page.execute(new UrlClientData(options(true, true, true)), 0, size);
		page.execute(new UrlClientData(options(true, true, true)), 1, new Counter());
		page.execute(new UrlClientData(options(true, false, true)), 0, new Counter());

		assertEquals(List.of("a.gif cookie=null ims=false ", "a.gif cookie=null ims=true ",
				"b.gif cookie=null ims=false ", "b.gif cookie=null ims=true "), seen("GET /").stream()
				.filter(s -> s.contains(".gif")).collect(Collectors.toList()));
		// Only the first call's counter is checked: the page plus two 6-byte GIFs.
		assertEquals(PAGE.length() + 12, size.getValue());
	}

	@Test
	void cookiesComeBackUntilTheRoundEndsAndNotWhenOff() throws Exception {
		UrlRequestTask set = test("<request url='/setcookie'/>"), check = test("<request url='/check'/>");
		for (boolean cookies : new boolean[] { true, false }) {
			UrlClientData client = new UrlClientData(options(cookies, false, true));
			set.execute(client, 0, new Counter());
			check.execute(client, 0, new Counter());
			client.reset();
			check.execute(client, 1, new Counter());
		}
		// Of the four /check requests, only the one made with cookies on and before reset()
		// carried sid=abc; it sorts last.
		assertEquals(List.of("cookie=null ims=false ", "cookie=null ims=false ", "cookie=null ims=false ",
				"cookie=sid=abc ims=false "), seen("GET /check "));
	}

	@Test
	void cookieCountsFromConcurrentClientsAreAllKept() throws Exception {
		UrlRequestTask test = test("<request url='/s'/>");
		HttpResponse response = new HttpResponse();
		// One shared response with a single cookie is reported 100000 times by each of 4 threads,
		// 400000 calls in all, so a lost update would show as a smaller total.
		response.setSetCookieHeader("Set-Cookie: a=1");
		response.setCookies(new ArrayList(List.of("a")));
		Thread[] clients = new Thread[4];
		for (int i = 0; i < clients.length; i++) {
			clients[i] = new Thread(() -> {
				for (int n = 0; n < 100000; n++) {
					test.onResponse(response);
				}
			});
			clients[i].start();
		}
		for (Thread client : clients) {
			client.join();
		}
		StringBuilder sb = new StringBuilder();
		test.appendTo(sb);
		assertTrue(sb.toString().contains(" = 400000 : 400000 : 0"), sb.toString());
	}

	@Test
	void redirectsAreFollowedUpToTheLimit() throws Exception {
		UrlClientData client = new UrlClientData(options(true, false, true));
		// With a limit of 3, /r/3 follows three redirects and ends at /r/0 with a 200.
		assertNull(test("<request url='/r/3'/>").execute(client, 0, new Counter()));
		HttpClient.setMaxRedirects(2);
		// With a limit of 2, the chain stops at /r/1's 302. The sorted log holds both runs: /r/3,
		// /r/2 and /r/1 twice each, and /r/0 once.
		assertTrue(test("<request url='/r/3'/>").execute(client, 0, new Counter()).startsWith("Response code was 302"));
		assertEquals(List.of("/r/0", "/r/1", "/r/1", "/r/2", "/r/2", "/r/3", "/r/3"),
				seen("GET ").stream().map(s -> s.substring(0, s.indexOf(' '))).collect(Collectors.toList()));
	}
}
