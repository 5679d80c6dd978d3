/*
 * Renders three PNG charts into the output directory. The first is a timeline of every task call
 * made by each client. The other two are bar charts of each task's average response time and
 * average response size. The timeline gives each client a row 5 units high, with rows 6 apart, and
 * draws each call as a filled box in the task's color and then as a black outline. Each bar chart
 * places one bar 5 units wide per task, 6 apart, using the modified average when a task has at
 * least three samples and the plain average otherwise. Image sizes grow with the number of clients
 * or tasks, above fixed minimums.
 */
package stress;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import app.stats.StatsSummary;
import app.util.ChartUtil;

public final class GraphWriter {
	
	private final File outputDir;
	private final TaskList taskList;
	private final LoadClient[] clients;
	
	private final ChartUtil timelineGraph = new ChartUtil(Color.WHITE);
	private final ChartUtil responseGraph = new ChartUtil(Color.WHITE);
	private final ChartUtil sizeGraph = new ChartUtil(Color.WHITE);
	
	public GraphWriter(File outputDir, TaskList taskList, LoadClient[] clients) {
		ChartUtil.checkNotNull(outputDir, "outputDir");
		ChartUtil.checkNotNull(taskList, "taskList");
		ChartUtil.checkNotNull(clients, "clients");
		this.outputDir = outputDir;
		this.taskList = taskList;
		this.clients = clients;
	}

	public final void writeGraphs() throws IOException {
		final int unitHeight = 5;
		final int threadSpacing = unitHeight + 1;
		int y = 0;
		timelineGraph.setFlipY(false);
		
		for (int thread = 0; thread < clients.length; thread++) {
			final TaskEntryList threadEntries = clients[thread].getResults();

			for (int i = 0; i < threadEntries.size(); i++) {
				final TaskEntry t = threadEntries.getEntry(i);
				timelineGraph.setColor(t.getTask().getColor());
				// x spans the call's start time to its end time; for the client at index 2 the row
				// runs from y 12 to 16.
				timelineGraph.addEntry(t.getStartTime(), y, t.getEndTime(), y + unitHeight - 1, true);
				timelineGraph.setColor(Color.black);
				timelineGraph.addEntry(t.getStartTime(), y, t.getEndTime(), y + unitHeight - 1, false);
			}

			y += threadSpacing;
		}
		
		// Height is 20 pixels per client with a minimum of 200: 15 clients give 300, and 4 clients
		// give 200.
		int h = clients.length * 20;
		
		if (h < 200) {
			h = 200;
		}

		ImageIO.write(timelineGraph.render(1000, h), "png", new File(outputDir, "timelineGraph.png"));

		writeResponseGraph();
		writeSizeGraph();
	}
	
	private void writeResponseGraph() throws IOException {
		final int unitWidth = 5;
		final int unitSpacing = unitWidth + 1;
		int x = 0;
		
		for (int i = 0; i < taskList.size(); i++) {
			final TaskListEntry record = taskList.getEntry(i);
			final StatsSummary summary = record.getTimeStats().getSummary();
			long y;
			
			if (summary.getCount() >= 3) {
				y = (long)summary.getModifiedAverage();
			} else {
				y = (long)summary.getAverage();
			}

			responseGraph.setColor(record.getColor());
			responseGraph.addEntry(x, 0L, x + unitWidth - 1, y, true);
			x += unitSpacing;
		}

		// Width is 20 pixels per task with a minimum of 400, so 30 tasks give 600.
		int w = taskList.size() * 20;

		if (w < 400) {
			w = 400;
		}

		ImageIO.write(responseGraph.render(w, 400), "png", new File(outputDir, "avgResponseGraph.png"));
	}
	
	private void writeSizeGraph() throws IOException {
		final int unitWidth = 5;
		final int unitSpacing = unitWidth + 1;
		int x = 0;
		
		for (int i = 0; i < taskList.size(); i++) {
			final TaskListEntry record = taskList.getEntry(i);
			// Bar heights come from the response sizes collected in sizeStats.
			final StatsSummary summary = record.getSizeStats().getSummary();
			long y;
			
			if (summary.getCount() >= 3) {
				y = (long)summary.getModifiedAverage();
			} else {
				y = (long)summary.getAverage();
			}

			sizeGraph.setColor(record.getColor());
			sizeGraph.addEntry(x, 0L, x + unitWidth - 1, y, true);
			x += unitSpacing;
		}

		int w = taskList.size() * 20;

		if (w < 400) {
			w = 400;
		}

		ImageIO.write(sizeGraph.render(w, 400), "png", new File(outputDir, "avgSizeGraph.png"));
	}
	
}
