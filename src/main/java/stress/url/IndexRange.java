/*
 * Immutable index range in one of two forms: a non-empty list of strings, or an offset, limit and
 * positive increment. The fields of the unused form are left as null or 0, so list == null tells
 * which form is in use.
 */
package stress.url;

import app.util.ChartUtil;

final class IndexRange {
	public final int startIndex;
	public final int endIndex;
	public final String[] list;		// either list, or offset, limit and increment
	public final int offset;
	public final int limit;
	public final int increment;

	public IndexRange(int startIndex, int endIndex, String[] list) {
		super();
		ChartUtil.checkNotNegative(startIndex, "startIndex");
		ChartUtil.checkNotNegative(endIndex, "endIndex");
		if (list == null) {
			throw new IllegalArgumentException("list cannot be null");
		}
		if (list.length == 0) {
			throw new IllegalArgumentException("list cannot be zero-length");
		}
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.list = list;
		this.offset = 0;
		this.limit = 0;
		this.increment = 0;
	}

	/**
	 * Both indexes must be non-negative and the increment positive; offset and limit are stored
	 * without checks.
	 */
	public IndexRange(int startIndex, int endIndex, int offset, int right, int limit, int increment) {
		super();
		ChartUtil.checkNotNegative(startIndex, "startIndex");
		ChartUtil.checkNotNegative(endIndex, "endIndex");
		ChartUtil.checkPositive(increment, "increment");
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.list = null;
		this.offset = offset;
		this.limit = limit;
		this.increment = increment;
	}
}
