/*
 * Builds an HTML results page by filling a template resource with per-client rows, cross-client
 * statistics, per-task rows, run settings and overall totals. The page is written to the output
 * directory as results.html, and a stylesheet, a sort script and three images are copied next to
 * it. The constructor reads the raw template text once. writeReport makes a new Template from that
 * text and a single pass over the clients collects every total used later. The private helpers
 * fill rows in the shared document field, so they only work while writeReport is running.
 */
package stress;

import app.html.HtmlParseException;
import app.html.RepeatBlock;
import app.http.Template;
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

public class HtmlReportWriter {
	private final File outputDir;
	private final int clientCount;
	private final LoadClient[] clients;
	private final TaskList taskList;
	private final boolean taskDetails;
	private final long startTime;
	private final long stopTime;
	
	private final StressOptions loadConfig;

	/**
	 * Raw template text read once by the constructor; each writeReport call parses it again, so
	 * the text itself is never changed.
	 */
	private String template;
	/**
	 * Working copy of the page for the current writeReport call; writeTaskSummary expands its rows
	 * into this object.
	 */
	private Template document;

	private final NumberFormat integerFormat = NumberFormat.getIntegerInstance();
	/**
	 * Averages are rounded to whole numbers with grouping separators, so 1234.6 is shown as
	 * "1,235".
	 */
	private final DecimalFormat decimalFormat = new DecimalFormat("#,###");
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
	private final TimeFormatter durationFormatter = new TimeFormatter();
	
	public HtmlReportWriter(File outputDir, int clientCount,
	                        LoadClient[] clients, TaskList taskList,
	                        boolean taskDetails, long startTime,
	                        long stopTime, StressOptions loadConfig) {
		ChartUtil.checkNotNull(outputDir, "outputDir"); 
		ChartUtil.checkPositive(clientCount, "numClients"); 
		ChartUtil.checkNotNull(clients, "clients");
		ChartUtil.checkNotNull(taskList, "taskList");
		this.outputDir = outputDir;
		this.clientCount = clientCount;
		this.clients = clients;
		this.taskList = taskList;
		this.taskDetails = taskDetails;
		this.startTime = startTime;
		this.stopTime = stopTime;
		this.loadConfig = loadConfig;
		// Reading the template here makes a missing resource fail when the writer is built, not
		// partway through writing a report.
		this.template = ChartUtil.readResource(HtmlReportWriter.class, "template/results.tmpl");
	}

	@SuppressWarnings("PMD.AvoidThrowingRawExceptionTypes")
	public final void writeReport() throws HtmlParseException, IOException {
		// A new Template is needed on every call; reusing the old one would leave its placeholders
		// already replaced, so a second report would not fill in.
		document = new Template(template);

		// Times and bytes are summed as long because they are added across all clients; request
		// and error counts stay int.
		long totalTime = 0;
		long totalRequestTime = 0;
		long totalPauseTime = 0;
		long totalBytes = 0;

		int numReqTot = 0;
		int numBadTot = 0;
										
		// Each accumulator receives one value per client, so its summary shows the spread between
		// clients, not between single requests.
		StatsAccumulator timeRequest = new StatsAccumulator();
		StatsAccumulator timeTot = new StatsAccumulator();
		StatsAccumulator numReq = new StatsAccumulator();
		StatsAccumulator numBad = new StatsAccumulator();

		// -- client details block

		final RepeatBlock clientBlock = new RepeatBlock(document, "clientDetail");
		// The loop runs to clientCount, not to clients.length, so clients must hold at least
		// clientCount entries.
		for (int i = 0; i < clientCount; i++) {
			// Each row is a fresh copy of the "clientDetail" repeat block body; it is filled, then
			// appended, and the rows appear in client order.
			final Template row = clientBlock.getFreshBlock();

			row.replacePlaceholder("clientNum", i);
			row.replacePlaceholder("numRequests",
							   integerFormat.format(clients[i].getRequestCount()));
			row.replacePlaceholder("numBad",
							   integerFormat.format(clients[i].getErrorCount()));
			row.replacePlaceholder("totalRealTime",
							   integerFormat.format(clients[i].getElapsedMillis()));
			row.replacePlaceholder("totalRequestTime",
							   integerFormat.format(clients[i].getTotalResponseTime()));
			row.replacePlaceholder("totalPauseTime",
							   integerFormat.format(clients[i].getTotalPauseTime()));
			numReqTot += clients[i].getRequestCount();
			numBadTot += clients[i].getErrorCount();
			totalTime += clients[i].getElapsedMillis();
			totalRequestTime += clients[i].getTotalResponseTime();
			totalPauseTime += clients[i].getTotalPauseTime();
			totalBytes += clients[i].getTotalBytes();

			numReq.add(clients[i].getRequestCount());
			numBad.add(clients[i].getErrorCount());
			timeTot.add((int) clients[i].getElapsedMillis());
			timeRequest.add((int) clients[i].getTotalResponseTime());
			
			clientBlock.appendBlock(row);
		}
		// Expanding replaces the repeat block in the document with every appended row, so it has
		// to come after the loop.
		document.expandRepeat(clientBlock);

		// -- client summary section

		final RepeatBlock clientSummaryBlock
						= new RepeatBlock(document, "clientSummary");
		// These four calls set the row order of the client summary table; each call appends one
		// row to the same block.
		writeStatsSection("request stats", numReq, clientSummaryBlock);
		writeStatsSection("bad req stats", numBad, clientSummaryBlock);
		writeStatsSection("totalRealTime", timeTot, clientSummaryBlock);
		writeStatsSection("totalRequestTime", timeRequest, clientSummaryBlock);

		document.expandRepeat(clientSummaryBlock);  

		// -- task summary section

		writeTaskSummary(taskList);
		
		// -- runtime section

		document.replacePlaceholder("startTime",
						   dateFormat.format(new Date(startTime)));
		document.replacePlaceholder("stopTime",
						   dateFormat.format(new Date(stopTime)));
		document.replacePlaceholder("duration",
						   durationFormatter.format(stopTime - startTime));						   
		// loadConfig is first used here, so a writer built with a null configuration fails at this
		// point of writeReport.
		document.replacePlaceholder("loadScript", loadConfig.getScriptFile().getAbsolutePath());
		document.replacePlaceholder("numClients", loadConfig.getNumClients());
		document.replacePlaceholder("repeatType", loadConfig.isRepeatsMode() ? "Fixed" : "Seconds");
		document.replacePlaceholder("repeatAmount", loadConfig.getRepeatsOrSeconds());
		document.replacePlaceholder("rampMS", loadConfig.getRampMs());
		document.replacePlaceholder("pauseSecs", loadConfig.getPauseSecs());

		// -- totals section

		document.replacePlaceholder("timeAllReal",
						   integerFormat.format(totalTime));
		document.replacePlaceholder("timeAllReq",
						   integerFormat.format(totalRequestTime));
		document.replacePlaceholder("timeAllPause",
						   integerFormat.format(totalPauseTime));
		// Share of elapsed client time spent in requests or pauses: 6,000 ms of requests plus
		// 2,000 ms of pauses over 10,000 ms elapsed gives 0.8000.
		final double ratio = (double) (totalRequestTime + totalPauseTime) / (double) totalTime;
		final DecimalFormat ratioFormat = new DecimalFormat("0.0000");
		document.replacePlaceholder("ratio",
						   ratioFormat.format(ratio));
		document.replacePlaceholder("numRequests",
						   integerFormat.format(numReqTot));
		document.replacePlaceholder("numBad",
						   integerFormat.format(numBadTot));
		// With zero requests, the three placeholders below still get the text "n/a" so that none
		// is left unfilled, and both integer divisions are skipped.
		if (numReqTot > 0) {
			document.replacePlaceholder("avgRequestTime",
							   integerFormat.format(totalRequestTime / numReqTot));
			document.replacePlaceholder("avgResponseSize",
							   integerFormat.format(totalBytes / numReqTot));
			// The 1000L literal makes the product a long. For example, 200 requests, 4 clients and
			// 80,000 ms of request time give 1000 * 200 * 4 / 80000 = 10. Requests that all took
			// under a millisecond count as 1 ms in all.
			final long hitsPerSecond = (1000L * numReqTot * clientCount) / Math.max(1, totalRequestTime);
			document.replacePlaceholder("hitsPerSecond",
							   integerFormat.format(hitsPerSecond));
		} else {
			document.replacePlaceholder("avgRequestTime", "n/a");
			document.replacePlaceholder("avgResponseSize", "n/a");
			document.replacePlaceholder("hitsPerSecond", "n/a");
		}

		// The page is written before the static files are copied; all five files go into outputDir
		// under fixed names and replace any files already there.
		final File resultsFile = new File(outputDir, "results.html");
		ChartUtil.writeString(document.getTemplate(), resultsFile);

		final File stressCss = new File(outputDir, "stress.css");
		ChartUtil.copyResource(HtmlReportWriter.class, "template/stress.css", stressCss);

		final File sortTableJs = new File(outputDir, "sort_table.js");
		final File blankGif = new File(outputDir, "blank.gif");
		final File downGif = new File(outputDir, "down.gif");
		final File upGif = new File(outputDir, "up.gif");

		ChartUtil.copyResource(HtmlReportWriter.class, "template/sort_table.js", sortTableJs);
		ChartUtil.copyResource(HtmlReportWriter.class, "template/blank.gif", blankGif);
		ChartUtil.copyResource(HtmlReportWriter.class, "template/down.gif", downGif);
		ChartUtil.copyResource(HtmlReportWriter.class, "template/up.gif", upGif);
	}

	@SuppressWarnings("PMD.AvoidThrowingRawExceptionTypes")
	private void writeTaskSummary(TaskList taskList) throws HtmlParseException {
		// Adds one row per task, in list order, to the "taskSummary" repeat block and expands it
		// into the document.
		final RepeatBlock taskBlock = new RepeatBlock(document, "taskSummary");

		for (int i = 0; i < taskList.size(); i++) {
			final Template timeBlock = taskBlock.getFreshBlock();
			final TaskListEntry taskEntry = taskList.getEntry(i);
			final StressTask stask = taskEntry.getTask();
			final StatsSummary timeSummary = taskEntry.getTimeStats().getSummary();
			final StatsSummary sizeSummary = taskEntry.getSizeStats().getSummary();

			timeBlock.replacePlaceholder("taskName", stask.getName());
			// The request count for a task is the number of samples in its time statistics; the
			// error count comes from the entry itself.
			timeBlock.replacePlaceholder("numRequests",
							   integerFormat.format(timeSummary.getCount()));
			timeBlock.replacePlaceholder("numBad",
							   integerFormat.format(taskEntry.getErrorCount()));
			timeBlock.replacePlaceholder("color", taskEntry.getColorName());
			// The same row is filled twice, once with the "time" prefix and once with the "size"
			// prefix, so the template row must hold both sets of placeholders.
			writeTaskStats(timeSummary, timeBlock, "time");
			writeTaskStats(sizeSummary, timeBlock, "size");
			taskBlock.appendBlock(timeBlock);
		}
		document.expandRepeat(taskBlock);
	}

	@SuppressWarnings("PMD.AvoidThrowingRawExceptionTypes")
	private void writeStatsSection(String dataType, StatsAccumulator stats, RepeatBlock block)
	  throws HtmlParseException {
		// Appends one statistics row to the given block but does not expand it; the caller expands
		// the block after its last row.
		final Template table = block.getFreshBlock();
		table.replacePlaceholder("dataType", dataType);
		final StatsSummary summary = stats.getSummary();
		table.replacePlaceholder("min", integerFormat.format(summary.getMin()));
		table.replacePlaceholder("avg", decimalFormat.format(summary.getAverage()));
		table.replacePlaceholder("modAvg", decimalFormat.format(summary.getModifiedAverage()));
		table.replacePlaceholder("max", integerFormat.format(summary.getMax()));
		table.replacePlaceholder("total", integerFormat.format(summary.getTotal()));
		table.replacePlaceholder("num", integerFormat.format(summary.getCount()));
		block.appendBlock(table);
	}

	@SuppressWarnings("PMD.AvoidThrowingRawExceptionTypes")
	private void writeTaskStats(StatsSummary statsSummary, Template timeBlock,
								String timeOrSize)
	  throws HtmlParseException {
		// Placeholder names are the prefix followed by a fixed suffix, so "time" fills timeMin,
		// timeAvg, timeModAvg, timeMax and timeTotal.
		timeBlock.replacePlaceholder(timeOrSize + "Min",
						   integerFormat.format(statsSummary.getMin()));
		timeBlock.replacePlaceholder(timeOrSize + "Avg",
						   decimalFormat.format(statsSummary.getAverage()));
		timeBlock.replacePlaceholder(timeOrSize + "ModAvg",
						   decimalFormat.format(statsSummary.getModifiedAverage()));
		timeBlock.replacePlaceholder(timeOrSize + "Max",
						   integerFormat.format(statsSummary.getMax()));
		timeBlock.replacePlaceholder(timeOrSize + "Total",
						   integerFormat.format(statsSummary.getTotal()));
	}
}
