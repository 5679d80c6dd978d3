/*
 * Tests two things: a full stress run driven by an XML method list, checked through the report
 * files it writes, and MethodCall objects built from single method elements. The first test runs
 * MethodStress.runStress twice on a temporary list with the license checker mocked, then reads the
 * text and HTML reports back. The second test parses method elements with the helper below and
 * invokes one through MethodCall.execute, which records its arguments in a static field. It then
 * checks each way construction can fail.
 */
package stress.method;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mockConstruction;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedConstruction;
import org.xml.sax.InputSource;

import stress.Counter;
import stress.LicenseChecker;
import stress.StressOptions;
import stress.method.config.MethodConfig;

class MethodStressTest {
	/**
	 * JUnit injects a fresh directory for each test and deletes it afterwards, so list and output
	 * files never carry over between tests.
	 */
	@TempDir
	Path dir;

	@Test
	void runStressWritesEveryReportWithCountsThatMatchTheList() throws Exception {
		File list = Files.writeString(dir.resolve("methods.xml"), "<collection>"
				+ "<class name='stress.method.DummyClass'><method name='setup'/></class>"
				+ "<class name='java.lang.StringBuilder'><method name='reverse' frequency='2'/>"
				+ "<method name='insert'><param type='int' value='0'/><param type='String' value='x'/></method>"
				+ "</class></collection>").toFile();
		File out = dir.resolve("out").toFile();
		// While this scope is open, every LicenseChecker that gets constructed is a Mockito mock
		// whose methods do nothing, so both runs proceed without a real license.
		try (MockedConstruction<LicenseChecker> licence = mockConstruction(LicenseChecker.class)) {
			StressOptions options = new StressOptions(list, 2, out, null, 4, true, 0, 0, true);
			MethodStress.runStress(options);
			// A stray file is dropped into the output directory between runs; the exact listing
			// below requires it to be gone after the second run.
			assertTrue(new File(out, "left.over").createNewFile());
			MethodStress.runStress(options);
		}

		assertEquals(Set.of("results.txt", "results.html", "stress.css", "sort_table.js", "blank.gif", "up.gif",
				"down.gif", "timelineGraph.png", "avgResponseGraph.png", "avgSizeGraph.png"), Set.of(out.list()));
		String text = Files.readString(out.toPath().resolve("results.txt")).replace(System.lineSeparator(), "\n");
		// Splitting on the summary line and subtracting one counts how often it occurs: it must
		// appear exactly twice, once per run.
		assertEquals(2, text.split("total requests = 10  #bad = 0").length - 1);
		assertTrue(text.contains("---- Task Details ----\n"));
		// The per-method counts sum to the overall total checked below: 8 + 4 + 8 = 20.
		assertTrue(text.contains("stress.method.DummyClass.setup\ntotalRequests = 8  numBad = 0"));
		assertTrue(text.contains("java.lang.StringBuilder.reverse\ntotalRequests = 4  numBad = 0"));
		assertTrue(text.contains("java.lang.StringBuilder.insert\ntotalRequests = 8  numBad = 0"));
		assertTrue(text.contains("total #requests = 20\n"));
		String html = Files.readString(out.toPath().resolve("results.html"));
		// Passing html as the message prints the whole page when this check fails.
		assertFalse(html.contains("<!sub") || html.contains("repeat"), html);
		assertTrue(html.contains("java.lang.StringBuilder.reverse"));
	}

	public abstract static class Target {
		/**
		 * Holds the arguments of the latest take call, so the test can read what the reflective
		 * call passed.
		 */
		static Object[] seen;

		public void take(int i, Long l, double d, boolean b, Character c, String s, String n) {
			seen = new Object[] { i, l, d, b, c, s, n };
		}
	}

	/** The listed class: take is inherited, and the instance must be of this class. */
	public static class ListedTarget extends Target {
	}

	/**
	 * Parses the XML text into a DOM and hands its root element to MethodConfig.
	 */
	private static MethodConfig method(String xml) throws Exception {
		return new MethodConfig(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement());
	}

	@Test
	void methodCallConvertsEachParamAndRejectsWhatItCannotCall() throws Exception {
		MethodCall call = new MethodCall(ListedTarget.class, method("<method name='take'>"
				+ "<param type='int' value='7'/><param type='Long' value='8'/><param type='double' value='1.5'/>"
				+ "<param type='boolean' value='TRUE'/><param type='Character' value='xy'/>"
				+ "<param type='String' value='s'/><param type='String' null='true' value='dropped'/></method>"));
		// execute returns null here, where take is void.
		assertNull(call.execute(new InstanceCache(), 0, new Counter()));
		// These values show each conversion: "xy" gives its first char 'x', "TRUE" gives true, and
		// null='true' gives null even though a value is set.
		assertArrayEquals(new Object[] { 7, 8L, 1.5, true, 'x', "s", null }, Target.seen);
		// The name uses the class that declares take, not the listed subclass.
		assertEquals(Target.class.getName() + ".take", call.getName());

		RuntimeException e = assertThrows(RuntimeException.class, () -> new MethodCall(Target.class,
				method("<method name='take'><param type='short' value='1'/></method>")));
		assertEquals("Type of short is not valid (for param of method take).", e.getMessage());
		// The value is converted in the constructor, so a bad number fails before any call is
		// made.
		assertThrows(NumberFormatException.class, () -> new MethodCall(Target.class,
				method("<method name='take'><param type='int' value='seven'/></method>")));
		assertThrows(NoSuchMethodException.class, () -> new MethodCall(Target.class, method("<method name='give'/>")));
		assertThrows(IllegalArgumentException.class,
				() -> new MethodCall(Target.class, method("<method name='toString' frequency='0'/>")));
	}
}
