/*
 * Checks that both command-line entry points refuse to run without a licence. MethodStress given
 * no -lic option reports that no license file exists, and URLStress given -lic with an absent file
 * names that file in the message. The method and URL lists are small well-formed scripts, so the
 * refusal comes from the licence step.
 */
package stress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stress.method.MethodStress;
import stress.url.URLStress;

class LicenceRefusalTest {
	@TempDir
	Path dir;

	@Test
	void everyRunStopsWithoutALicence() throws Exception {
		File methods = Files.writeString(dir.resolve("methods.xml"),
				"<collection><class name='stress.method.DummyClass'><method name='setup'/></class></collection>").toFile();
		File urls = Files.writeString(dir.resolve("urls.xml"),
				"<collection><request url='http://127.0.0.1:9/'/></collection>").toFile();
		String out = dir.resolve("out").toString();

		Exception e = assertThrows(Exception.class,
				() -> MethodStress.main(new String[] { methods.getPath(), "-c", "1", "-r", "1", "-od", out }));
		assertEquals("No license file found.", e.getMessage());
		e = assertThrows(Exception.class, () -> URLStress.main(
				new String[] { urls.getPath(), "-c", "1", "-r", "1", "-od", out, "-lic", "missing.xml" }));
		assertEquals("missing.xml not found.", e.getMessage());
	}
}
