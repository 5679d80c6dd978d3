package stress;

import app.util.ChartUtil;
import app.util.ColorPalette;
import java.util.ArrayList;

/**
 * Ordered list of TaskListEntry. Both add methods reject null, and only TaskListEntry objects are
 * stored, so the cast in getEntry holds.
 */
public final class TaskList {
    private final ArrayList entries;

    public TaskList() {
        super();
        entries = new ArrayList();
    }

    public TaskList(int size) {
        super();
        entries = new ArrayList(size);
    }

    public final void addEntry(TaskListEntry entry) {
        ChartUtil.checkNotNull(entry, "entry");
        entries.add(entry);
    }

    public final void addTask(StressTask task) {
        ChartUtil.checkNotNull(task, "task");
        // The color comes from the position, so the first task gets colorName(0). addEntry keeps
        // an entry's existing color when it is moved to another list.
        String colorName = ColorPalette.colorName(entries.size());
        entries.add(new TaskListEntry(task, colorName));
    }

    public final TaskListEntry getEntry(int idx) {
        return (TaskListEntry) entries.get(idx);
    }

    public final int size() {
        return entries.size();
    }
}
