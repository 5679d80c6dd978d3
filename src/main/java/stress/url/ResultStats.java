package stress.url;

import app.stats.StatsAccumulator;

/**
 * Request and response accumulators; the getters return them live.
 */
final class ResultStats {
	private final StatsAccumulator requestStats = new StatsAccumulator();
	private final StatsAccumulator responseStats = new StatsAccumulator();

	public final StatsAccumulator getRequestStats() { return requestStats; }
	public final StatsAccumulator getResponseStats() { return responseStats; }
}
