/*
 * Checks that StressSettingsPanel and HttpOptionsPanel load from and save to a Preferences node
 * under a key prefix. It also checks that StressSettingsPanel.toOptions turns the stored text into
 * typed options and rejects bad fields with a message naming them.
 */
package stress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mockConstruction;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedConstruction;

import stress.url.HttpOptions;

class SettingsPanelTest {
	/**
	 * Named with the nanosecond clock so each test instance gets its own node, which removeNode
	 * deletes afterwards.
	 */
	private final Preferences node = Preferences.userRoot().node("stress-settings-test-" + System.nanoTime());

	@AfterEach
	void removeNode() throws BackingStoreException {
		node.removeNode();
	}

	/**
	 * Takes key/value pairs and stores each key under the "p." prefix the panels are given; an odd
	 * count of arguments would overrun the array.
	 */
	private void put(String... keysAndValues) {
		for (int i = 0; i < keysAndValues.length; i += 2) {
			node.put("p." + keysAndValues[i], keysAndValues[i + 1]);
		}
	}

	@Test
	void savedSettingsComeBackAndMinutesRunAsSeconds(@TempDir Path dir) throws Exception {
		File script = Files.writeString(dir.resolve("methods.xml"), "<collection/>").toFile();
		put("loadScript", script.getPath(), "outputDir", dir.resolve("out").toString(), "numClients", "3",
				"repeatType", "# minutes", "numRepeats", "2", "ramp", "5", "pause", "1", "fullLoadFreq", "4");
		node.putBoolean("p.loadImages", true);
		node.putBoolean("p.dontKeepAlive", true);
		StressSettingsPanel settings = new StressSettingsPanel(node, "p");
		HttpOptionsPanel http = new HttpOptionsPanel(node, "p");
		// Clearing the node first proves that save writes back what the panels loaded, not what
		// the test stored.
		node.clear();
		settings.save();
		http.save();

		StressOptions options;
		// LicenseChecker construction is mocked only while toOptions runs, so no licence file is
		// needed.
		try (MockedConstruction<LicenseChecker> licence = mockConstruction(LicenseChecker.class)) {
			options = new StressSettingsPanel(node, "p").toOptions();
		}
		assertEquals(script, options.getScriptFile());
		assertEquals(3, options.getNumClients());
		assertFalse(options.isRepeatsMode());
		// "# minutes" selects time mode, so 2 becomes 2 × 60 = 120 seconds.
		assertEquals(120, options.getRepeatsOrSeconds());
		assertEquals(5, options.getRampMs());
		assertEquals(1, options.getPauseSecs());
		HttpOptions httpOptions = new HttpOptionsPanel(node, "p").toHttpOptions();
		// Cookies come back on though no cookie key was ever stored.
		assertTrue(httpOptions.isLoadImages() && httpOptions.isUseCookies());
		assertEquals(4, httpOptions.getFullLoadFrequency());
		// The stored dontKeepAlive flag comes back inverted as keep-alive off.
		assertFalse(httpOptions.isKeepAlive());
	}

	@Test
	void toOptionsNamesTheFirstBadField() {
		// A blank output dir counts as unspecified, while a blank client count fails as not an
		// integer.
		String[][] cases = { { "loadScript", "", "load script file must be specified" },
				{ "outputDir", " ", "output dir must be specified" },
				{ "numClients", "", "#clients must be an integer" },
				{ "numClients", "0", "#clients must be at least 1" },
				{ "numRepeats", "x", "#repeats must be an integer" },
				{ "numRepeats", "-1", "#repeats must be at least 1" },
				{ "ramp", "-1", "ramp ms must be at least 0" },
				{ "pause", "p", "pause secs must be an integer" } };
		for (String[] c : cases) {
			// Every case first stores valid values and then overwrites one key, since the later
			// put wins; only that field should fail.
			put("loadScript", "s.xml", "outputDir", "out", "numClients", "1", "numRepeats", "1", "ramp", "0",
					"pause", "0", c[0], c[1]);
			StressSettingsPanel panel = new StressSettingsPanel(node, "p");
			assertEquals(c[2], assertThrows(IllegalArgumentException.class, panel::toOptions).getMessage());
		}
	}
}
