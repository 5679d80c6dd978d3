package stress;

import java.util.Vector;

/**
 * A collection of @see TaskEntry instances.
 */
public final class TaskEntryList {
	/**
	 * Raw Vector filled only through addEntry, so the cast in getEntry holds. An index outside 0
	 * to size() - 1 throws.
	 */
	private final Vector entries = new Vector();

	public TaskEntryList() {
	}

	/**
	 * Add an entry to the report.
	 */
	public final void addEntry(TaskEntry entry) {
		entries.add(entry);
	}

	/**
	 * Return an entry from the list.
	 *
	 * @param index index of the entry in the collection
	 */
	public final TaskEntry getEntry(int index) {
		return (TaskEntry) entries.get(index);
	}

	/**
	 * Return the number of entries.
	 */
	public final int size() {
		return entries.size();
	}
}
