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
	private final TaskEntry2 task;
	private final long time;
	private final long size;

	/**
	 * Create a @see TaskEntry instance.
	 *
	 * @param task    a reference to the task that has been carried out
	 * @param time    number of milliseconds taken during the task
	 *                execution
	 * @param size    number of bytes returned as a result of carrying
	 *                out the task
	 * @param isError ignored
	 */
	public TaskEntry(TaskEntry2 task, long time, long size, boolean isError) {
		// A null task is rejected here, so getTask never returns null. isError is not stored.
		ChartUtil.checkNotNull(task, "tas");
		this.task = task;
		this.time = time;
		this.size = size;
	}

	/**
	 * Return the task that was carried out.
	 */
	public final TaskEntry2 getTask() {
		return task;
	}

	/**
	 * Returns the time taken to execute the task.
	 */
	public final long getTime() {
		return time;
	}

	/**
	 * Returns the response size of the task.
	 */
	public final long getSize() {
		return size;
	}
}
