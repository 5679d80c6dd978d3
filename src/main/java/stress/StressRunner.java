package stress;

import app.html.HtmlParseException;
import app.util.ChartUtil;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Runs one stress test with one thread per client, then writes text, HTML and graph reports into
 * the output directory.
 */
public final class StressRunner {
    private final StressOptions options;
    private final int numClients;
    private final File outputDir;

    private final ClientData[] workers;
    private final LoadClient[] threads;

    /**
     * Ctor.
     * 
     * @param options
     *            contains options like #clients
     * @param worker
     *            the ClientData used in client #0 -- all others are copies of
     *            this.
     * @throws IOException
     */
    public StressRunner(StressOptions options, ClientData worker)
            throws IOException {
        super();

        ChartUtil.checkNotNull(options, "options");

        this.options = options;
        this.numClients = options.getNumClients();
        this.outputDir = options.getOutputDir();

        // Client 0 uses the caller's instance, and every other client gets its own result of
        // worker.copy().
        this.workers = new ClientData[numClients];
        workers[0] = worker; // use given
        for (int i = 1; i < numClients; i++) { // copy the rest
            workers[i] = worker.copy();
        }

        this.threads = new LoadClient[numClients];

        // An existing directory is passed to deleteRecursively so that files from an earlier run
        // do not mix into the new reports. A regular file at that path is rejected.
        if (this.outputDir.exists()) {
            if (this.outputDir.isFile()) {
                throw new IOException("outputDir "
                        + this.outputDir.getPath() + " is not a directory!");
            }
            ChartUtil.deleteRecursively(this.outputDir);
        } else {
            // mkdir creates only the last path element, so a missing parent directory makes this
            // fail.
            if (!this.outputDir.mkdir()) {
                throw new IOException("Failed to create outputDir "
                        + this.outputDir.getPath());
            }
        }
    }

    /**
     * Run the stress test, then create reports in output dir.
     * 
     * @param taskList
     *            cannot be null or empty.
     * @throws HtmlParseException
     * @throws IOException
     */
    public final void run(ArrayList taskList) throws HtmlParseException, IOException {
        String name = "taskList";
        if (taskList == null) {
            throw new IllegalArgumentException(name + " cannot be null");
        }
        if (taskList.size() == 0) {
            throw new IllegalArgumentException(name + " cannot be zero-size");
        }

        // convert taskList to a TaskList object
        TaskList allTasks = new TaskList();
        // Every element must be a StressTask, or the cast throws ClassCastException. All clients
        // below share this one TaskList and its entries.
        for (int i = 0; i < taskList.size(); i++) {
            allTasks.addTask((StressTask) taskList.get(i));
        }

        // Taken before the first start, so the ramp-up delays count toward the elapsed time given
        // to the reports.
        long startTime = System.currentTimeMillis();

        for (int i = 0; i < numClients; i++) {
            LoadClient client = new LoadClient(allTasks, options
                    .getRepeatsOrSeconds(), options.isRepeatsMode(), 0,
                    options.getPauseSecs(), workers[i]);
            threads[i] = client;

            // do any ramp
            if (i > 0) {
                // Only clients after the first wait. The last one starts about (numClients - 1) *
                // rampMs after the first; for example, 5 clients at 200 ms start over 800 ms.
                try {
                    Thread.sleep(options.getRampMs());
                } catch (InterruptedException ie) {
                    // NOP
                }
            }

            // start
            client.start();
        }

        // wait for all threads to finish
        for (int i = 0; i < numClients; i++) {
            // Reports are written only after every client thread has been joined.
            try {
                threads[i].join();
            } catch (InterruptedException ie) {
                // NOP
            }
        }

        long endTime = System.currentTimeMillis();

        // Ascending order puts the tasks with the smallest mean of their time stats first in every
        // report.
        TaskList sortedTasks = sortTasks(allTasks, true);

        TextReportWriter trw = new TextReportWriter(outputDir, numClients,
                threads, sortedTasks, options.isShowTaskDetails(), startTime, endTime,
                options);
        trw.writeReport();
        HtmlReportWriter hrw = new HtmlReportWriter(outputDir, numClients,
                threads, sortedTasks, options.isShowTaskDetails(), startTime, endTime,
                options);
        hrw.writeReport();

        GraphWriter gw = new GraphWriter(outputDir, sortedTasks, threads);
        gw.writeGraphs();
    }

    /**
     * Sort the list of tasks based on the mean of their time stats.
     * 
     * @param taskList
     *            not null
     * @param ascending
     *            true to sort smaller means to front, false is reverse order
     * @return a new sorted TaskList.
     */
    private static TaskList sortTasks(TaskList taskList,
            boolean ascending) {
        // Builds a new TaskList that holds the same TaskListEntry objects; the input list's order is
        // left unchanged.
        Comparator comparator = new TaskComparator(ascending);
        // pull all entries from taskList, sort them, then put them in a new
        // TaskList that is returned
        TaskListEntry[] entries = new TaskListEntry[taskList.size()];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = taskList.getEntry(i);
        }
        Arrays.sort(entries, comparator);
        TaskList t = new TaskList(entries.length);
        for (int i = 0; i < entries.length; i++) {
            t.addEntry(entries[i]);
        }
        return t;
    }
}
