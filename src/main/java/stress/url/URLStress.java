/*
 * Runs HTTP load tests in the same shape as the method runner. main maps flags to StressOptions
 * and HttpOptions. runUrlStress then sets static HttpClient settings, loads the RequestCollection
 * script and checks its base URL. It passes the tasks and a UrlClientData to StressRunner.
 * Redirect limit and socket factory are set before any task or client data is built.
 */
package stress.url;

import app.flags.FlagParser;
import app.html.HtmlParseException;
import app.http.HttpClient;
import app.http.Template;
import stress.StressOptions;
import stress.StressRunner;
import stress.url.request.Request;
import stress.url.request.RequestCollection;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

/**
 * Command-line entry point for HTTP load tests: reads an XML request list and runs one
 * UrlRequestTask per request.
 */
public class URLStress {
	public static void main(String[] args)
			throws HtmlParseException, IOException, KeyManagementException, NoSuchAlgorithmException {
		// --set up FlagParser
		FlagParser fp = new FlagParser();
		fp.defineFlag("c", true, true);
		fp.defineFlag("r", true, false);
		fp.defineFlag("s", true, false);
		fp.defineFlag("ramp", true, false);
		fp.defineFlag("p", true, false);			// pause
		fp.defineFlag("od", true, false);
		fp.defineFlag("i", true, false);			// load images
		fp.defineFlag("pc", false, false);			// print cookies
		fp.defineFlag("td", false, false);			// show task details
		fp.defineFlag("nc", false, false);			// no cookies
		fp.defineFlag("nk", false, false);			// no keep alive
		fp.defineFlag("nfr", false, false);			// no follow redirects
		fp.defineFlag("frl", true, false);			// follow redirect limit
		fp.defineFlag("ds", false, false);			// disable secure socket (for use with test certificates)
		fp.defineFlag("lic", true, false);

		// --parse command-line
		try {
			// On failure printUsage exits with status 1, so nothing below runs with unparsed
			// flags.
			fp.parse(args);
		} catch (Exception ex) {
			printUsage();
		}

		// --get main options
		File scriptFile = new File(args[0]);
		// The first argument is the script path; -c must parse as an integer, or parseInt throws
		// NumberFormatException.
		int numClients = Integer.parseInt(fp.getValue("c"));

		boolean repeatMode = true;	// -r or -s
		int repeatsOrSeconds = -1;	// -r or -s
		final String r = fp.getValue("r");
		final String s = fp.getValue("s");
		// Exactly one of -r and -s is accepted. "-r 8" gives 8 repeats with repeatMode true, and
		// "-s 10" gives 10 seconds with repeatMode false. Neither or both exits through
		// printUsage.
		if ((r == null && s == null) || (r != null && s != null)) {
			printUsage();
		} else if (r != null) {
			repeatsOrSeconds = Integer.parseInt(r);
			repeatMode = true;
		} else {
			repeatsOrSeconds = Integer.parseInt(s);
			repeatMode = false;
		}
		
		// Relative default, resolved against the working directory.
		File outputDir = new File("stressOutput");	// default
		String od = fp.getValue("od");
		if (od != null) {
			outputDir = new File(od);
		}

		// Per the usage text, ramp is in milliseconds and pause in seconds; each stays 0 without
		// its flag.
		int ramp = 0;
		String rampStr = fp.getValue("ramp");
		if (rampStr != null) {
			ramp = Integer.parseInt(rampStr);
		}

		int pause = 0;
		String pauseStr = fp.getValue("p");
		if (pauseStr != null) {
			pause = Integer.parseInt(pauseStr);
		}
		
		// -i both turns on image loading and supplies the full-load frequency. "-i 5" gives
		// loadImages true and fullLoadFreq 5; without -i, images stay off and the frequency stays
		// 1.
		boolean loadImages = false;
		int fullLoadFreq = 1;
		String f = fp.getValue("i");
		if (f != null) {
			loadImages = true;
			fullLoadFreq = Integer.parseInt(f);
		}
		
		// Presence-only flag: a non-null value means it appeared on the command line.
		boolean printCookies = (fp.getValue("pc") != null);
		
		boolean showDetails = true;
		if (fp.getValue("td") == null) {
			showDetails = false;
		}

		// --url options
		boolean useCookies = (fp.getValue("nc") == null);
		// -nc, -nk and -nfr switch options off, so cookies, keep-alive and redirect following are
		// on by default.
		boolean keepAlive = (fp.getValue("nk") == null);
		boolean followRedirects = (fp.getValue("nfr") == null);
		// Defaults to 3; -frl replaces it with whatever integer it parses.
		int followRedirectLimit = 3;
		f = fp.getValue("frl");
		if (f != null) {
			followRedirectLimit = Integer.parseInt(f);
		}
		// True only with -ds; runUrlStress then installs the socket factory from
		// Template.trustAllSocketFactory.
		boolean disableSecureSocket = (fp.getValue("ds") != null);

		File licenseFile = null;
		String license = fp.getValue("lic");
		if (license != null) {
			licenseFile = new File(license);
		}
		
		// --build objects
		StressOptions options = new StressOptions(
				scriptFile, numClients, outputDir, licenseFile, repeatsOrSeconds, repeatMode, ramp, pause, showDetails);
		HttpOptions urlOptions = new HttpOptions(
				useCookies, loadImages, fullLoadFreq, keepAlive, followRedirects, followRedirectLimit, disableSecureSocket,
				printCookies);
		
		System.out.println("Copyright 1998-2010 Alex Sample.");
		System.out.println("Please wait...(testing in progress)");
		runUrlStress(options, urlOptions);
		System.out.println("Done. Output saved in " + options.getOutputDir().getPath());
	}

	public static void runUrlStress(StressOptions options, HttpOptions urlOptions)
			throws HtmlParseException, IOException, KeyManagementException, NoSuchAlgorithmException {
		// --configure global settings of HttpClient
		HttpClient.setMaxRedirects(urlOptions.getRedirectLimit());
		// These HttpClient calls are static, so they change settings shared by all clients rather
		// than one UrlClientData.
		if (urlOptions.isDisableSsl()) {
			HttpClient.setSocketFactory(Template.trustAllSocketFactory()); 
		}
		
		File scriptFile = options.getScriptFile();
		RequestCollection config = new RequestCollection(scriptFile);
		String baseURL = config.getBaseURL();
		// A null base URL skips the check; a value without one of the two schemes, such as a bare
		// host name, aborts the run before any task exists.
		if (baseURL != null) {
			if (!(baseURL.startsWith("http://") || baseURL.startsWith("https://"))) {
				throw new RuntimeException(
					"The baseURL attribute on XML element collection, if specified, must begin with" +
					" either \"http://\" or \"https://\".");
			}
		}
		
		ArrayList tasks = new ArrayList();
		// One task per request in collection order, each given the same base URL, which may be
		// null.
		for (int x = 0; x < config.getRequestCount(); x++) {
			Request request = config.getRequest(x);
			UrlRequestTask task = new UrlRequestTask(config.getBaseURL(), request);
			tasks.add(task);
		}
		
		// A single UrlClientData goes to the runner; its copy() builds a fresh one with its own
		// HttpClient and an empty seen-URL set.
		UrlClientData clientData = new UrlClientData(urlOptions);
		
		StressRunner runner = new StressRunner(options, clientData);
		runner.run(tasks);
	}

	private static void printUsage() {
		System.out.println("usage: <url_list> <-c #clients> <-r #repeats | -s #seconds> [more options]");
		System.out.println("Either -r or -s must be specified (but not both).");
		System.out.println();
		System.out.println("---- more options (all optional) ----");
		System.out.println("-ramp <milliseconds>  (ramp up delay)");
		System.out.println("-p <secs>          (pause)");
		System.out.println("-od <outputDir>");
		System.out.println("-i <full load freqency>   (loads images)");
		System.out.println("-pc                (print cookies)");
		System.out.println("-td                (show task details)");
		System.out.println("-nc                (don't send cookies)");
		System.out.println("-nk                (no keep-alive)");
		System.out.println("-nfr               (don't follow redirects)");
		System.out.println("-frl <integer>     (override follow redirect limit)");
		System.out.println("-ds                (disable SSL security - for test certificates)");
		System.out.println("-lic <path/name>   (specify license file name/location)");
		System.out.println("For a full explanation of all options, please consult");
		System.out.println("the program manual. (Provided as an html document.)");
		System.out.println();
		System.out.println("Example 1:  urls.xml -c 4 -r 8 -i 5 -ramp 100");
		System.out.println("Example 2:  urls.xml -c 4 -s 10 -p 1 -pc");
		// Exits with status 1, so callers never continue past printUsage.
		System.exit(1);
	}
}
