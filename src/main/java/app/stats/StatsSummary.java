/*
 * Derives both averages once at construction from the min, max, count and total it is given, then
 * renders them as one line of text. format prints every figure only when count is positive and
 * otherwise prints a single N/A line.
 */
package app.stats;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Statistics information for a series of recorded data points.
 */
public final class StatsSummary
{
	private final int min;
	private final int max;
	private final int count;
	private final long total;
	private final double average;
	private final double modifiedAverage;

	public StatsSummary(int min, int max, int count, long total)
	{
		this.min = min;
		this.max = max;
		this.count = count;
		this.total = total;
		// With a count of 0, this double division gives NaN, which is never printed because format
		// takes the N/A branch.
		average = (double)this.total / this.count;
		// average without the minimum and maximum values
		long finiteTotal = this.total - this.min - this.max;
		// For example, readings 1, 5 and 9 give 15 - 1 - 9 = 5 over 3 - 2 = 1 reading, a modified
		// average of 5.0; two or fewer readings give 0.0.
		int finiteCount = this.count - 2;
		modifiedAverage = (finiteCount <= 0) ? 0.0 : (double)finiteTotal / finiteCount;
	}

	public final int getMin()
	{
		return min;
	}

	public final int getMax()
	{
		return max;
	}

	public final int getCount()
	{
		return count;
	}

	public final long getTotal()
	{
		return total;
	}

	public final double getAverage()
	{
		return average;
	}

	public final double getModifiedAverage()
	{
		return modifiedAverage;
	}

	@Override
	public final String toString()
	{
		return format(null);
	}

	public final String format(NumberFormat averageFormat)
	{
		String lineSeparator = System.getProperty("line.separator");
		NumberFormat integer = NumberFormat.getIntegerInstance();
		// A null format falls back to grouped output with at most two decimals, which is what
		// toString relies on.
		if (averageFormat == null)
			averageFormat = new DecimalFormat("#,###.##");
		StringBuilder builder = new StringBuilder();
		if (count > 0)
		{
			builder.append("min = ");
			builder.append(integer.format(min));
			builder.append("  max = ");
			builder.append(integer.format(max));
			builder.append("  avg = ");
			builder.append(averageFormat.format(getAverage()));
			builder.append("  mod. avg = ");
			builder.append(averageFormat.format(getModifiedAverage()));
			builder.append("  total = ");
			builder.append(integer.format(getTotal()));
			builder.append("  num = ");
			builder.append(integer.format(count));
		}
		else
			builder.append("num = 0  so all other values are N/A");
		builder.append(lineSeparator);
		return builder.toString();
	}
}
