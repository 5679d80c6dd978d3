package stress;

import app.stats.StatsAccumulator;
import app.util.ChartUtil;
import app.util.ColorParser;
import java.awt.Color;

/**
 * Used in a collection of tasks to be executed in LoadClient.
 * 
 */
public final class TaskEntry2 {
    /**
     * A task together with its results. OK and error stats are kept apart, and the color is parsed
     * once, here, from colorName.
     */
    private final StressTask task;
    // stats for when task=no error
    private final StatsAccumulator okStats = new StatsAccumulator(true);
    // stats for when task=error
    private final StatsAccumulator errorStats = new StatsAccumulator(false);
    private final String colorName;
    private final Color color;
    private int count = 0;

    public TaskEntry2(StressTask task, String colorName) {
        super();
        this.task = task;
        this.colorName = colorName;

        // These checks run after the assignments, but a null still throws before the constructor
        // returns.
        ChartUtil.checkNotNull(task, "task");
        ChartUtil.checkNotNull(colorName, "colorName");
        color = ColorParser.parse(colorName);
    }

    public final StressTask getTask() {
        return task;
    }

    public final StatsAccumulator getOkStats() {
        return okStats;
    }

    public final StatsAccumulator getErrorStats() {
        return errorStats;
    }

    public final String getColorName() {
        return colorName;
    }

    public final Color getColor() {
        return color;
    }

    public final int getCount() {
        return count;
    }

    public final synchronized void increment() {
        this.count++;
    }
}
