package stress.url;

import app.stats.StatsAccumulator;

/**
 * Time and size accumulators of a page; the getters return them live.
 */
final class PageStats {
	private final StatsAccumulator times = new StatsAccumulator();
	private final StatsAccumulator sizes = new StatsAccumulator();

	public final StatsAccumulator getTimes() { return times; }
	public final StatsAccumulator getSizes() { return sizes; }
}
