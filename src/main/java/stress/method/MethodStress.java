/*
 * Command-line entry point for method stress tests. main turns the flags into StressOptions.
 * runStress then reads the XML script into config objects, builds one MethodCall per configured
 * method, and hands the list with an InstanceCache to StressRunner. A bad type, unknown class or
 * missing method aborts before the runner starts.
 */
package stress.method;

import app.flags.FlagParser;
import app.html.HtmlParseException;
import stress.StressOptions;
import stress.StressRunner;
import stress.method.config.ClassConfig;
import stress.method.config.CollectionConfig;
import stress.method.config.MethodConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MethodStress {
	public static void main(String[] args)
			throws HtmlParseException, IOException, ClassNotFoundException, NoSuchMethodException {
		// --set up FlagParser
		FlagParser fp = new FlagParser();
		fp.defineFlag("c", true, true);
		fp.defineFlag("r", true, false);
		fp.defineFlag("s", true, false);
		fp.defineFlag("ramp", true, false);
		fp.defineFlag("p", true, false);
		fp.defineFlag("od", true, false);
		fp.defineFlag("td", false, false);	// show task details
		fp.defineFlag("lic", true, false);

		// --parse command-line
		try {
			// printUsage ends the process with status 1, so nothing below runs after a parse
			// failure.
			fp.parse(args);
		} catch (Exception ex) {
			printUsage();
		}

		// The first argument is the script file path.
		File scriptFile = new File(args[0]);
		int numClients = Integer.parseInt(fp.getValue("c"));

		boolean repeatMode = true;	// -r or -s
		int repeatsOrSeconds = -1;	// -r or -s
		final String r = fp.getValue("r");
		final String s = fp.getValue("s");
		// Exactly one of -r and -s is accepted. "-r 8" gives 8 repeats with repeatMode true, and
		// "-s 10" gives 10 seconds with repeatMode false. Neither or both exits through
		// printUsage, so the -1 default is never passed on.
		if ((r == null && s == null) || (r != null && s != null)) {
			printUsage();
		} else if (r != null) {
			repeatsOrSeconds = Integer.parseInt(r);
			repeatMode = true;
		} else {
			repeatsOrSeconds = Integer.parseInt(s);
			repeatMode = false;
		}
		
		// Relative default, resolved against the working directory unless -od is given.
		File outputDir = new File("stressOutput");	// default
		String od = fp.getValue("od");
		if (od != null) {
			outputDir = new File(od);
		}

		// Per the usage text, ramp is in milliseconds and pause in seconds; both stay 0 when their
		// flag is absent.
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
		
		// True only when -td is present.
		boolean showDetails = true;
		if (fp.getValue("td") == null) {
			showDetails = false;
		}

		File licenseFile = null;
		String license = fp.getValue("lic");
		if (license != null) {
			licenseFile = new File(license);
		}

		StressOptions options = new StressOptions(
				scriptFile, numClients, outputDir, licenseFile, repeatsOrSeconds, repeatMode, ramp, pause, showDetails);

		System.out.println("Copyright 1998-2010 Alex Sample.");
		System.out.println("Please wait...(testing in progress)");
		runStress(options);
		System.out.println("Done. Output saved in " + options.getOutputDir().getPath());
	}

	public static void runStress(StressOptions options)
			throws HtmlParseException, IOException, ClassNotFoundException, NoSuchMethodException {
		File scriptFile = options.getScriptFile();
		CollectionConfig config = new CollectionConfig(scriptFile);
		// Tasks are added class by class, then method by method, in document order.
		ArrayList tasks = new ArrayList();
		for (int x = 0; x < config.getClassCount(); x++) {
			ClassConfig xclass = config.getClassAt(x);
			// An unknown class name throws ClassNotFoundException, which propagates out of
			// runStress.
			Class c = Class.forName(xclass.getName());
			for (int y = 0; y < xclass.getMethodCount(); y++) {
				MethodConfig xmethod = xclass.getMethod(y);
				MethodCall task = new MethodCall(c, xmethod);
				tasks.add(task);
			}
		}
		
		// A single InstanceCache goes to the runner; its copy() returns an empty cache.
		InstanceCache clientData = new InstanceCache();
		
		StressRunner runner = new StressRunner(options, clientData);
		runner.run(tasks);
	}

	private static void printUsage() {
		System.out.println("usage: <method list> <-c #clients> <-r #repeats | -s #seconds> [more options]");
		System.out.println("Either -r or -s must be specified (but not both).");
		System.out.println();
		System.out.println("---- more options (all optional) ----");
		System.out.println("-ramp <milliseconds>  (ramp up delay)");
		System.out.println("-p <secs>          (pause)");
		System.out.println("-od <outputDir>");
		System.out.println("-td                (show task details)");
		System.out.println("-lic               (specify license file name/location)");
		System.out.println("For a full explanation of all options, please consult");
		System.out.println("the program manual. (Provided as an html document.)");
		System.out.println();
		System.out.println("Example 1:  methods.xml -c 4 -r 8 -ramp 100");
		System.out.println("Example 2:  methods.xml -c 4 -s 10 -p 1");
		// Exits with status 1, so callers never continue past printUsage.
		System.exit(1);
	}
}
