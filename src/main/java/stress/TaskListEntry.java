package stress;

import app.stats.StatsAccumulator;
import app.util.ChartUtil;
import app.util.ColorParser;
import java.awt.Color;

/**
 * Used in a collection of tasks to be executed in LoadClient.
 * 
 */
public final class TaskListEntry {
    /**
     * A task together with its results: response times, response sizes and the error count. The
     * color is parsed once, here, from colorName.
     */
    private final StressTask task;
    // response times, with each value recorded
    private final StatsAccumulator timeStats = new StatsAccumulator(true);
    // response sizes
    private final StatsAccumulator sizeStats = new StatsAccumulator(false);
    private final String colorName;
    private final Color color;
    private int errorCount = 0;

    public TaskListEntry(StressTask task, String colorName) {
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

    public final StatsAccumulator getTimeStats() {
        return timeStats;
    }

    public final StatsAccumulator getSizeStats() {
        return sizeStats;
    }

    public final String getColorName() {
        return colorName;
    }

    public final Color getColor() {
        return color;
    }

    public final int getErrorCount() {
        return errorCount;
    }

    public final synchronized void incrementErrorCount() {
        this.errorCount++;
    }
}
