/*
 * Feeds malformed XML scripts to the two script loaders, RequestCollection for URL lists and
 * CollectionConfig for method lists. Each must fail with a RuntimeException whose message names
 * the rule broken: an unknown attribute, a missing required attribute, an empty list, a disallowed
 * child element or an unparseable frequency.
 */
package stress;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import stress.method.config.CollectionConfig;
import stress.url.request.RequestCollection;

class ScriptFilesTest {
	@TempDir
	Path dir;

	/**
	 * Every call overwrites the same list.xml, so each case loads only the file just written.
	 */
	private File write(String xml) throws IOException {
		return Files.writeString(dir.resolve("list.xml"), xml).toFile();
	}

	/**
	 * Matches a substring so the message may add context around the rule; the full message is the
	 * assertion's failure text.
	 */
	private static void assertFails(String expected, Executable executable) {
		RuntimeException e = assertThrows(RuntimeException.class, executable);
		assertTrue(e.getMessage().contains(expected), e.getMessage());
	}

	@Test
	void requestListThatBreaksARuleFails() throws IOException {
		File unknown = write("<c><request url='http://h/' colour='red'/></c>");
		assertFails("cannot have attribute colour", () -> new RequestCollection(unknown));
		File noUrl = write("<c><request label='x'/></c>");
		assertFails("requires attribute url", () -> new RequestCollection(noUrl));
		File empty = write("<c baseURL='http://h'/>");
		assertFails("at least one request", () -> new RequestCollection(empty));
		File nested = write("<c><request url='/'><header/></request></c>");
		assertFails("cannot contain element header", () -> new RequestCollection(nested));
	}

	@Test
	void methodListThatBreaksARuleFails() throws IOException {
		File unknown = write("<c><class name='A'><method name='m' weight='2'/></class></c>");
		assertFails("cannot have attribute weight", () -> new CollectionConfig(unknown));
		File noName = write("<c><class><method name='m'/></class></c>");
		assertFails("requires attribute name", () -> new CollectionConfig(noName));
		File empty = write("<c/>");
		assertFails("least one class", () -> new CollectionConfig(empty));
		// The frequency attribute itself is allowed on a method, but its value must parse; "often"
		// does not.
		File badFrequency = write("<c><class name='A'><method name='m' frequency='often'/></class></c>");
		assertFails("frequency", () -> new CollectionConfig(badFrequency));
	}
}
