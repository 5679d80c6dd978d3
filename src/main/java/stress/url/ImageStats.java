package stress.url;

import app.stats.StatsAccumulator;

/**
 * Image accumulators for one request: the time and size of full loads, the time of
 * If-Modified-Since loads, and the good and bad image counts per page. The getters return the live
 * accumulators, so callers add to them directly.
 */
final class ImageStats {
	private final StatsAccumulator fullLoadTimes = new StatsAccumulator();
	private final StatsAccumulator notModifiedTimes = new StatsAccumulator();
	private final StatsAccumulator fullLoadSizes = new StatsAccumulator();
	private final StatsAccumulator goodCounts = new StatsAccumulator();
	private final StatsAccumulator badCounts = new StatsAccumulator();

	public final StatsAccumulator getFullLoadTimes() { return fullLoadTimes; }
	public final StatsAccumulator getNotModifiedTimes() { return notModifiedTimes; }
	public final StatsAccumulator getFullLoadSizes() { return fullLoadSizes; }
	public final StatsAccumulator getGoodCounts() { return goodCounts; }
	public final StatsAccumulator getBadCounts() { return badCounts; }
}
