/*
 * Writes a plain-text report of a finished run to results.txt in the output directory. writeReport
 * builds the whole report in one StringBuilder, section by section: client details, client
 * summary, optional task details, task summary, run settings and overall totals. A single pass
 * over the clients both prints each client and collects the totals and per-client statistics used
 * later. writeTaskDetails prints every task and is called once more, with raw timing values, when
 * task details are enabled. The file is written only at the end, so an exception earlier leaves no
 * file.
 */
package stress;

import app.stats.StatsAccumulator;
import app.stats.StatsSummary;
import app.time.TimeFormatter;
import app.util.ChartUtil;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes a report containing the summary of the test results to
 * a text file.
 */
public final class TextReportWriter {
	private final File outputDir;
	private final int clientCount;
	private final LoadClient[] clients;
	private final TaskList taskList;
	private final boolean showTaskDetails;
	private final long startTime;
	private final long stopTime;
	private final StressOptions loadConfig;

	/**
	 * Every line break in the report uses the platform separator.
	 */
	private final String lineSeparator = System.getProperty("line.separator");
	private final NumberFormat integerFormat = NumberFormat.getIntegerInstance();
	/**
	 * Given to each statistics format call, so averages appear rounded to whole numbers with
	 * grouping, such as "1,235".
	 */
	private final DecimalFormat decimalFormat = new DecimalFormat("#,###");
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
	private final TimeFormatter durationFormatter = new TimeFormatter();

	/**
	 * Constructor.
	 *
	 * @param outputDir    directory to put results text file
	 * @param clientCount  number of clients
	 * @param clients      array of clients
	 * @param taskList     list of tasks
	 * @param showTaskDetails if true, add details of tasks to report
	 * @param startTime    time check at start of test
	 * @param stopTime     time check at end of test
	 * @param loadConfig   original configuration parameters
	 */
	public TextReportWriter(File outputDir, int clientCount,
	                    LoadClient[] clients, TaskList taskList,
	                    boolean showTaskDetails, long startTime,
	                    long stopTime, StressOptions loadConfig) {
		// The clients array and taskList are checked for null here; loadConfig is used without a
		// check when the report is written.
		ChartUtil.checkNotNull(outputDir, "outputDir"); 
		ChartUtil.checkPositive(clientCount, "numClients"); 
		ChartUtil.checkNotNull(clients, "clients");
		ChartUtil.checkNotNull(taskList, "taskList");

		this.outputDir = outputDir;
		this.clientCount = clientCount;
		this.clients = clients;
		this.taskList = taskList;
		this.showTaskDetails = showTaskDetails;
		this.startTime = startTime;
		this.stopTime = stopTime;
		this.loadConfig = loadConfig;
	}

	/**
	 * Write the test results to a text file.
	 */
	public final void writeReport() throws IOException {
		long totalTime = 0;
		long totalRequestTime = 0;
		long totalPauseTime = 0;
		long totalBytes = 0;
		int numReqTot = 0;
		int numBadTot = 0;
		StatsAccumulator timeRequest = new StatsAccumulator();
		StatsAccumulator timeTot = new StatsAccumulator();
		StatsAccumulator numReq = new StatsAccumulator();
		StatsAccumulator numBad = new StatsAccumulator();

		// -- client details section

		final StringBuilder sb = new StringBuilder();
  
		sb.append("---- Client Details ----");
		sb.append(lineSeparator);
		// The loop runs to clientCount, so clients must hold at least that many entries.
		for (int i = 0; i < clientCount; i++) {
			sb.append("Client #");
			sb.append(i);
			sb.append(lineSeparator);
			sb.append("total requests = ");
			sb.append(integerFormat.format(clients[i].getRequestCount()));
			sb.append("  #bad = ");
			sb.append(integerFormat.format(clients[i].getErrorCount()));
			sb.append(lineSeparator);
			sb.append("totalRealTime = ");
			sb.append(integerFormat.format(clients[i].getElapsedMillis()));
			sb.append(lineSeparator);
			sb.append("totalRequestTime = ");
			sb.append(integerFormat.format(clients[i].getTotalResponseTime()));
			sb.append(lineSeparator);
			sb.append("totalPauseTime = ");
			sb.append(integerFormat.format(clients[i].getTotalPauseTime()));
			sb.append(lineSeparator);
			sb.append(lineSeparator);
			// Totals are gathered in the same pass that prints each client and feed only the
			// overall summary at the end.
			numReqTot += clients[i].getRequestCount();
			numBadTot += clients[i].getErrorCount();
			totalTime += clients[i].getElapsedMillis();
			totalPauseTime += clients[i].getTotalPauseTime();
			totalRequestTime += clients[i].getTotalResponseTime();
			totalBytes += clients[i].getTotalBytes();

			// One sample per client goes into each accumulator, so the client summary shows the
			// spread between clients.
			numReq.add(clients[i].getRequestCount());
			numBad.add(clients[i].getErrorCount());
			timeTot.add((int) clients[i].getElapsedMillis());
			timeRequest.add((int) clients[i].getTotalResponseTime());
		}
		sb.append("---- Client Summary ----");
		sb.append(lineSeparator);
		sb.append("request stats: ");
		sb.append(numReq.format(decimalFormat));
		sb.append("bad req stats: ");
		sb.append(numBad.format(decimalFormat));
		sb.append("totalRealTime stats: ");
		sb.append(timeTot.format(decimalFormat));
		sb.append("totalRequestTime stats: ");
		sb.append(timeRequest.format(decimalFormat));
		sb.append(lineSeparator);

		// -- task details section

		if (showTaskDetails) {
			sb.append("---- Task Details ----");
			sb.append(lineSeparator);
			writeTaskDetails(taskList , true, sb);
		}

		// -- task summary section

		sb.append("---- Task Summary ----");
		sb.append(lineSeparator);
		// The summary pass leaves out the raw timing values.
		writeTaskDetails(taskList, false, sb);

		// -- runtime info section

		sb.append("---- Runtime info ----");
		sb.append(lineSeparator);
		sb.append("Start time: " + dateFormat.format(new Date(startTime)));
		sb.append(lineSeparator);
		sb.append("Stop time: " + dateFormat.format(new Date(stopTime)));
		sb.append(lineSeparator);
		sb.append("Duration: " + durationFormatter.format(stopTime - startTime));
		sb.append(lineSeparator);
		sb.append("Load script: " + loadConfig.getScriptFile().getAbsolutePath());
		sb.append(lineSeparator);
		sb.append("# Clients: " + loadConfig.getNumClients());
		sb.append(lineSeparator);
		// Repeat mode prints "Fixed"; otherwise the amount below is read as seconds.
		sb.append("Repeat type: " + (loadConfig.isRepeatsMode() ? "Fixed" : "Seconds"));
		sb.append(lineSeparator);
		sb.append("Repeat amount: " + loadConfig.getRepeatsOrSeconds());
		sb.append(lineSeparator);
		sb.append("Ramp (ms): " + loadConfig.getRampMs());
		sb.append(lineSeparator);
		sb.append("Pause (secs): " + loadConfig.getPauseSecs());
		sb.append(lineSeparator);
		sb.append(lineSeparator);

		// -- overall summary section

		sb.append("---- Overall Summary ----");
		sb.append(lineSeparator);
		sb.append("total time for all requests (real) = ");
		sb.append(integerFormat.format(totalTime));
		sb.append(lineSeparator);
		sb.append("total time for all requests (req.) = ");
		sb.append(integerFormat.format(totalRequestTime));
		sb.append(lineSeparator);
		sb.append("total time for all pauses = ");
		sb.append(integerFormat.format(totalPauseTime));
		// Share of elapsed client time spent in requests or pauses: 6,000 ms plus 2,000 ms over
		// 10,000 ms prints "ratio = 0.8000" on the pause line.
		final double ratio = (double) (totalRequestTime + totalPauseTime) / (double) totalTime;
		final DecimalFormat ratioFormat = new DecimalFormat("0.0000");
		sb.append("  ratio = " + ratioFormat.format(ratio));
		sb.append(lineSeparator);
		sb.append("total #requests = ");
		sb.append(integerFormat.format(numReqTot));
		sb.append(lineSeparator);
		sb.append("total #bad requests = ");
		sb.append(integerFormat.format(numBadTot));
		sb.append(lineSeparator);

		// Unlike the HTML report, these three lines are left out entirely when there were no
		// requests.
		if (numReqTot > 0) {
			sb.append("total time / total requests (avg. request time) = "
						 + integerFormat.format(totalRequestTime / numReqTot));
			sb.append(lineSeparator);
			sb.append("avg response size in bytes = "
						 + integerFormat.format(totalBytes / numReqTot));
			sb.append(lineSeparator);
			// The 1000L literal keeps the product in long. For example, 200 requests, 4 clients
			// and 80,000 ms of request time give 10. Requests that all took under a millisecond
			// count as 1 ms in all.
			final long hitsPerSecond = (1000L * numReqTot * clientCount) / Math.max(1, totalRequestTime);
			sb.append("hits per second = ");
			sb.append(integerFormat.format(hitsPerSecond));
			sb.append(lineSeparator);
		}

		// The report is written in one call, and any existing results.txt is replaced.
		ChartUtil.writeString(sb.toString(), new File(outputDir, "results.txt"));
	}

	/**
	 * Appends one block per task in list order. With showTiming set, the raw sample values from
	 * valuesToString come before the time summary. Each block ends with the task's own text from
	 * appendTo and a blank line.
	 */
	private void writeTaskDetails(TaskList taskList, boolean showTiming, StringBuilder sb) {
		for (int i = 0; i < taskList.size(); i++) {
			final TaskListEntry taskEntry = taskList.getEntry(i);
			final StressTask stask = taskEntry.getTask();
			final StatsAccumulator timeStatsAccum = taskEntry.getTimeStats();
			final StatsSummary timeStats = timeStatsAccum.getSummary();
			final StatsSummary sizeStats = taskEntry.getSizeStats().getSummary();

			sb.append(stask.getName());
			sb.append(lineSeparator);
			sb.append("totalRequests = ");
			// The request count is the number of samples in the task's time statistics.
			sb.append(integerFormat.format(timeStats.getCount()));
			sb.append("  numBad = ");
			sb.append(integerFormat.format(taskEntry.getErrorCount()));
			sb.append(lineSeparator);
			sb.append("time: ");
			if (showTiming) {
				sb.append(timeStatsAccum.valuesToString());
			}
			sb.append(timeStats.format(decimalFormat));
			sb.append("size: ");
			sb.append(sizeStats.format(decimalFormat));
			stask.appendTo(sb);
			sb.append(lineSeparator);
		}
	}
}
