package stress;

import app.util.ChartUtil;

/**
 * A single report on a task.  Note that an instance of
 * this class cannot exist without having a reference to a task.
 */
@SuppressWarnings("PMD.ConstructorCallsOverridableMethod")
public final class TaskEntry {
	/**
	 * All fields are final, so an entry never changes after construction.
	 */
	private final TaskListEntry task;
	private final long startTime;
	private final long endTime;

	/**
	 * Create a @see TaskEntry instance.
	 *
	 * @param task      a reference to the task that has been carried out
	 * @param startTime the time in milliseconds when the task started
	 * @param endTime   the time in milliseconds when the task ended
	 * @param isError   ignored
	 */
	public TaskEntry(TaskListEntry task, long startTime, long endTime, boolean isError) {
		// A null task is rejected here, so getTask never returns null. isError is not stored.
		ChartUtil.checkNotNull(task, "task");
		this.task = task;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	/**
	 * Return the task that was carried out.
	 */
	public final TaskListEntry getTask() {
		return task;
	}

	/**
	 * Returns the time when the task started.
	 */
	public final long getStartTime() {
		return startTime;
	}

	/**
	 * Returns the time when the task ended.
	 */
	public final long getEndTime() {
		return endTime;
	}
}
