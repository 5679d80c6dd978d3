/*
 * Checks the load-running and reporting rules with mocked tasks. LoadClient runs a TaskList for a
 * count of rounds or of seconds, giving a task a turn only in rounds divisible by its weight. It
 * counts failures per task and per client. TaskListEntry error counts must survive concurrent
 * increments, TaskComparator orders entries by mean time, and both report writers must cope with
 * zero elapsed time.
 */
package stress;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoadRulesTest {
	/**
	 * Only the weight is stubbed; an unstubbed execute returns null, which counts as success.
	 */
	private static StressTask task(int weight) {
		StressTask task = mock(StressTask.class);
		when(task.getWeight()).thenReturn(weight);
		return task;
	}

	@Test
	void loadClientRunsEachTaskInTheRoundsOfItsWeightAndCountsErrors() throws Exception {
		StressTask every = task(1), half = task(2), broken = task(3);
		when(half.execute(any(), anyInt(), any())).thenReturn("bad");
		when(broken.execute(any(), anyInt(), any())).thenThrow(new IOException("down"));
		TaskList tasks = new TaskList();
		tasks.addTask(every);
		tasks.addTask(half);
		tasks.addTask(broken);
		ClientData data = mock(ClientData.class);

		// With the boolean true the 5 is a round count; the later client with false and 1 runs for
		// about one second instead.
		LoadClient client = new LoadClient(tasks, 5, true, 0, 0, data);
		client.run();

		// rounds 0-4: weight 1 runs 5 times, weight 2 in rounds 0, 2, 4 and weight 3 in rounds 0, 3
		assertEquals(10, client.getRequestCount());
		// Five errors: three "bad" results from the weight-2 task and two IOExceptions from the
		// weight-3 task, so both a returned string and a throw count.
		assertEquals(5, client.getErrorCount());
		assertEquals(0, tasks.getEntry(0).getErrorCount());
		assertEquals(3, tasks.getEntry(1).getErrorCount());
		assertEquals(2, tasks.getEntry(2).getErrorCount());
		// The round number is passed as execute's int argument, so round 4 is the weight-2 task's
		// last turn.
		verify(half).execute(any(), org.mockito.ArgumentMatchers.eq(4), any());
		// ClientData is reset once per round.
		verify(data, times(5)).reset();

		LoadClient timed = new LoadClient(tasks, 1, false, 0, 0, data);
		timed.run();
		// In time mode the client keeps cycling past the ten requests that five rounds would give.
		assertTrue(timed.getElapsedMillis() >= 1000 && timed.getRequestCount() > 10);

		// With the fourth argument 1, the first recorded result belongs to the second task rather
		// than the first.
		LoadClient staggered = new LoadClient(tasks, 1, true, 1, 0, data);
		staggered.run();
		assertEquals(tasks.getEntry(1), staggered.getResults().getEntry(0).getTask());
	}

	@Test
	void errorsCountedByConcurrentClientsAreAllKept() throws Exception {
		TaskListEntry shared = new TaskListEntry(task(1), "teal");
		Thread[] clients = new Thread[4];
		for (int i = 0; i < clients.length; i++) {
			clients[i] = new Thread(() -> {
				for (int n = 0; n < 100000; n++) {
					shared.incrementErrorCount();
				}
			});
			clients[i].start();
		}
		for (Thread client : clients) {
			client.join();
		}
		// Four threads times 100000 increments gives 400000; any lost update would leave the count
		// lower.
		assertEquals(400000, shared.getErrorCount());
	}

	private static TaskListEntry entry(int meanMillis) {
		TaskListEntry entry = new TaskListEntry(task(1), "teal");
		entry.getTimeStats().add(meanMillis);
		return entry;
	}

	@Test
	void tasksSortByTheirMeanResponseTime() {
		// Each entry holds a single sample, so its mean is that value: 5, 2 and 2 ms.
		TaskListEntry slow = entry(5), fast = entry(2), alsoFast = entry(2);
		TaskListEntry[] entries = { slow, fast };
		Arrays.sort(entries, new TaskComparator(true));
		assertArrayEquals(new TaskListEntry[] { fast, slow }, entries);
		Arrays.sort(entries, new TaskComparator(false));
		assertArrayEquals(new TaskListEntry[] { slow, fast }, entries);
		// Equal means compare as 0 regardless of direction.
		assertEquals(0, new TaskComparator(true).compare(fast, alsoFast));
	}

	@Test
	void reportsAreWrittenWhenTheRequestsTookNoTime(@TempDir File out) throws Exception {
		LoadClient client = mock(LoadClient.class);
		when(client.getRequestCount()).thenReturn(3);
		StressOptions options = mock(StressOptions.class);
		when(options.getScriptFile()).thenReturn(new File("list.xml"));
		LoadClient[] clients = { client };
		TaskList tasks = new TaskList();
		tasks.addTask(task(1));

		// The mocked client reports three requests and, unstubbed, zero elapsed milliseconds; the
		// expected 3000 hits per second equals three requests over one millisecond.
		new TextReportWriter(out, 1, clients, tasks, false, 0, 0, options).writeReport();
		new HtmlReportWriter(out, 1, clients, tasks, false, 0, 0, options).writeReport();

		// Formatted with the default locale's grouping so the text matches however the writers
		// print it.
		String hits = NumberFormat.getIntegerInstance().format(3000);
		assertTrue(Files.readString(new File(out, "results.txt").toPath()).contains("hits per second = " + hits));
		assertTrue(Files.readString(new File(out, "results.html").toPath()).contains(">" + hits + "<"));
	}
}
