package stress;

import app.util.ChartUtil;
import java.io.File;

/**
 * Settings for one stress run. The constructor validates every value, so at construction time the
 * script is an existing, readable file.
 */
public final class StressOptions {
    private final File scriptFile;
    private final int numClients;
    private final File outputDir;
    private final int repeatsOrSeconds;
    private final boolean repeatsMode;
    private final int rampMs;
    private final int pauseSecs;
    private final boolean showTaskDetails;

    /**
     * Ctor.
     *
     * @param scriptFile
     *            not null. Must be an existing, readable file.
     * @param numClients
     *            &gt;=1
     * @param outputDir
     *            not null
     * @param licenseFile
     *            may be null
     * @param repeatsOrSeconds
     *            &gt;=1
     * @param repeatsMode
     *            true if repeatsOrSeconds counts repeats
     * @param rampMs
     *            &gt;=0
     * @param pauseSecs
     *            &gt;=0
     * @param showTaskDetails
     *            true to add the details of each task to the reports
     */
    public StressOptions(File scriptFile, int numClients,
            File outputDir, File licenseFile, int repeatsOrSeconds,
            boolean repeatsMode, int rampMs, int pauseSecs, boolean showTaskDetails) {
        super();

        ChartUtil.checkNotNull(scriptFile, "scriptFile");
        // A missing path or a directory fails here; readability is tested only after existence.
        if (!scriptFile.exists() || scriptFile.isDirectory()) {
            throw new IllegalArgumentException(scriptFile.getPath() + " is not an existing file!");
        }
        if (!scriptFile.canRead()) {
            throw new IllegalArgumentException(scriptFile.getPath() + " is not readable!");
        }
        ChartUtil.checkPositive(numClients, "numClients");
        ChartUtil.checkNotNull(outputDir, "outputDir");
        ChartUtil.checkPositive(repeatsOrSeconds, "repeatsOrSeconds");
        ChartUtil.checkNotNegative(rampMs, "rampMs");
        ChartUtil.checkNotNegative(pauseSecs, "pauseSecs");

        // Fields are assigned only after every check has passed. licenseFile is not kept; it is
        // only handed to LicenseChecker below.
        this.scriptFile = scriptFile;
        this.numClients = numClients;
        this.outputDir = outputDir;
        this.repeatsOrSeconds = repeatsOrSeconds;
        this.repeatsMode = repeatsMode;
        this.rampMs = rampMs;
        this.pauseSecs = pauseSecs;
        this.showTaskDetails = showTaskDetails;

        // constructed only for the checks it performs
        new LicenseChecker(licenseFile, numClients);
    }

    public final File getScriptFile() {
        return scriptFile;
    }

    public final int getNumClients() {
        return numClients;
    }

    public final File getOutputDir() {
        return outputDir;
    }

    public final int getRepeatsOrSeconds() {
        return repeatsOrSeconds;
    }

    public final boolean isRepeatsMode() {
        return repeatsMode;
    }

    public final int getRampMs() {
        return rampMs;
    }

    public final int getPauseSecs() {
        return pauseSecs;
    }

    public final boolean isShowTaskDetails() {
        return showTaskDetails;
    }
}
