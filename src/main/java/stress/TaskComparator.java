package stress;

import java.util.Comparator;

/**
 * Orders TaskEntry2 objects by the mean of their OK stats; both arguments must be TaskEntry2.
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
        TaskEntry2 e0 = (TaskEntry2) arg0;
        TaskEntry2 e1 = (TaskEntry2) arg1;
        double mean0 = e0.getOkStats().getSummary().getAverage();
        double mean1 = e1.getOkStats().getSummary().getAverage();
        if (mean0 == mean1) return 0;
        if (mean0 < mean1) return lessResult;
        return greaterResult;
    }
}
