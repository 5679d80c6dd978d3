/*
 * A thread that acts as one simulated client. It runs rounds over the whole task list, either for
 * a fixed number of rounds or until a given number of seconds has passed. It keeps totals of
 * requests, errors, bytes, response time and pause time. Each round starts at startIndex and wraps
 * around, so clients with different start indexes visit the tasks in different orders. Time and
 * size samples go to each task's own accumulators in the task list, while the counters and the
 * TaskEntryList here belong to this client. The getters return final totals only after run
 * returns.
 */
package stress;

import app.stats.StatsAccumulator;
import app.util.ChartUtil;

public final class LoadClient extends Thread {
	
	private final TaskList taskList;
	
	//method
	private final int repeats;
	private final boolean runByCount;
	private final int startIndex;
	private final long pauseMillis;
	
	//data
	private final ClientData clientData;
	private final Counter responseSize = new Counter();
	
	//results
	private int requestCount = 0;
	private int errorCount = 0;
	private long totalBytes = 0;
	private long startTime = 0;
	private long elapsedMillis;
	private long totalResponseTime = 0;
	private long totalPauseTime = 0;
	private final TaskEntryList results = new TaskEntryList();
	
	public LoadClient(TaskList taskList, int repeats, boolean runByCount, int startIndex, int pauseSecs, ClientData clientData) {
		ChartUtil.checkNotNull(taskList, "taskList");
		ChartUtil.checkPositive(repeats, "repeatsOrSeconds");
		ChartUtil.checkNotNegative(startIndex, "startIndex");
		ChartUtil.checkNotNegative(pauseSecs, "pauseSecs");
		ChartUtil.checkNotNull(clientData, "clientData");
		this.taskList = taskList;
		this.repeats = repeats;
		this.runByCount = runByCount;
		this.startIndex = startIndex;
		this.pauseMillis = pauseSecs * 1000;
		this.clientData = clientData;
	}

	public final void run() {
		//if not runByCount, repeats counts seconds
		
		startTime = System.currentTimeMillis();
		final long endTime = startTime + repeats * 1000;
		
		if (runByCount) {
			for (int c = 0; c < repeats; c++) {
				totalResponseTime += runTasks(c);
			}
		} else {
			int c = 0;
			// In timed mode, a round that starts before endTime always runs to completion, so the
			// run can go past the time limit.
			while (System.currentTimeMillis() < endTime) {
				totalResponseTime += runTasks(c);
				c++;
			}
		}
		
		elapsedMillis = System.currentTimeMillis() - startTime;
	}
	
	private long runTasks(int c) {
		long result = 0;
		int i = startIndex;
		
		for (int taskIndex = 0; taskIndex < taskList.size(); taskIndex++) {
			
			final TaskListEntry record = taskList.getEntry(i);
			final StressTask task = record.getTask();
			final StatsAccumulator timeStats = record.getTimeStats();
			final StatsAccumulator sizeStats = record.getSizeStats();
			
			// A task with weight w runs only in rounds whose number is a multiple of w: weight 3
			// runs in rounds 0, 3 and 6, and weight 1 runs in every round.
			final boolean taskRepeat = c % task.getWeight() == 0;
			
			if (taskRepeat) {
				final long startTime = System.currentTimeMillis();
				String error = null;
				try {
					// responseSize is a single Counter reused across calls, and its value is read
					// right after execute returns.
					error = task.execute(clientData, c, responseSize);
					// sizeStats receives the response size reported through responseSize.
					// GraphWriter plots it as the average size.
					sizeStats.add(responseSize.getValue());
					totalBytes += responseSize.getValue();
					if (error != null) { //return null when no error!!!
						System.err.println("Bad request for task " + task.getName() + ":\n" + error);
						record.incrementErrorCount();
						errorCount++;
					}
				} catch (Exception e) {
					// A task that throws records a size of 0 and one error, and still gets a time
					// sample and a TaskEntry below.
					sizeStats.add(0);
					record.incrementErrorCount();
					errorCount++;
					e.printStackTrace(System.err);
				}
				final long endTime = System.currentTimeMillis();
				final long millis = endTime - startTime;
				// The duration covers execute and the size bookkeeping. The pause comes after the
				// end time is taken, so pauses are not counted in response times.
				timeStats.add((int)millis);
				result += millis;
				results.addEntry(new TaskEntry(record, startTime, endTime, error != null));
				requestCount++;
				
				if (pauseMillis > 0) {
					try {
						Thread.sleep(pauseMillis);
					} catch (InterruptedException e) {
					}
					totalPauseTime += pauseMillis;
				}
			}
			
			i++;
			if (i == taskList.size()) {
				i = 0;
			}
		}

		// reset is called once per round, after all of that round's tasks have run.
		clientData.reset();
		
		return result;
	}
	
	public final int getRequestCount() {
		return requestCount;
	}

	public final int getErrorCount() {
		return errorCount;
	}

	public final long getTotalBytes() {
		return totalBytes;
	}

	public final long getElapsedMillis() {
		return elapsedMillis;
	}
	
	public final long getTotalResponseTime() {
		return totalResponseTime;
	}
	
	public final long getTotalPauseTime() {
		return totalPauseTime;
	}
	
	public final TaskEntryList getResults() {
		return results;
	}
	
}
