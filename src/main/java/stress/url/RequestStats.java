package stress.url;

import app.stats.StatsAccumulator;

/**
 * Timing accumulators for one request, split by phase: connect, send, receive, redirect and
 * errors. The getters return the live accumulators, so callers add to them directly.
 */
final class RequestStats {
	private final StatsAccumulator connectTimes = new StatsAccumulator();
	private final StatsAccumulator sendTimes = new StatsAccumulator();
	private final StatsAccumulator receiveTimes = new StatsAccumulator();
	private final StatsAccumulator redirectTimes = new StatsAccumulator();
	private final StatsAccumulator errorTimes = new StatsAccumulator();

	public final StatsAccumulator getConnectTimes() { return connectTimes; }
	public final StatsAccumulator getSendTimes() { return sendTimes; }
	public final StatsAccumulator getReceiveTimes() { return receiveTimes; }
	public final StatsAccumulator getRedirectTimes() { return redirectTimes; }
	public final StatsAccumulator getErrorTimes() { return errorTimes; }
}
