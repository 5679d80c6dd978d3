package stress;

import java.util.Comparator;

/**
 * Orders TaskListEntry objects by the mean of their time stats; both arguments must be
 * TaskListEntry.
 */
final class TaskComparator implements Comparator {
    private final int lessResult;
    private final int greaterResult;

    /**
     * Ctor.
     * @param ascending true sorts smaller means first
     */
    public TaskComparator(boolean ascending) {
        super();
        // With ascending true, a smaller mean returns -1 and goes first; false swaps both results.
        this.lessResult = ascending ? -1 : 1;
        this.greaterResult = ascending ? 1 : -1;
    }

    @Override
    public final int compare(Object arg0, Object arg1) {
        TaskListEntry e0 = (TaskListEntry) arg0;
        TaskListEntry e1 = (TaskListEntry) arg1;
        double mean0 = e0.getTimeStats().getSummary().getAverage();
        double mean1 = e1.getTimeStats().getSummary().getAverage();
        if (mean0 == mean1) return 0;
        if (mean0 < mean1) return lessResult;
        return greaterResult;
    }
}
