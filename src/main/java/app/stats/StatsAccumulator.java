/*
 * Accumulates int readings into a running min, max, count and long sum, all guarded by the
 * object's lock, and keeps every reading in a list only when built with true. getSummary copies
 * the four totals into a StatsSummary of final fields, and toString and format both delegate to
 * that snapshot. writeExternal and readExternal stream the totals in a fixed order, then the list
 * size, then each reading, so the two methods must change together.
 */
package app.stats;

import app.util.ChartUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * A statistics object that keeps the minimum, maximum, count and sum of
 * the added values.  The individual values are only recorded when
 * requested at construction.
 */
public final class StatsAccumulator implements Externalizable
{
	private int min;
	private int max;
	private int count;
	private long sum;
	private ArrayList values = null;

	public StatsAccumulator()
	{
		reset();
	}

	/**
	 * The list is allocated before reset runs; with false, values stays null and add never records
	 * readings.
	 */
	public StatsAccumulator(boolean recordReadings)
	{
		if (recordReadings)
			values = new ArrayList();
		reset();
	}

	@Override
	public final synchronized void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeInt(min);
		out.writeInt(max);
		out.writeInt(count);
		out.writeLong(sum);
		// The size -1 marks that readings were not kept, so readExternal restores null instead of
		// an empty list.
		if (values == null)
			out.writeInt(-1);
		else
		{
			out.writeInt(values.size());
			for (int i = 0; i < values.size(); ++i)
			{
				// each value is written as a null flag followed by its characters
				String value = String.valueOf(values.get(i));
				ChartUtil.checkNotNull(out, "out");
				if (value == null)
					out.writeBoolean(true);
				else
				{
					out.writeBoolean(false);
					char[] chars = value.toCharArray();
					out.writeInt(chars.length);
					for (int j = 0; j < chars.length; ++j)
						out.writeChar(chars[j]);
				}
			}
		}
	}

	@Override
	public final synchronized void readExternal(ObjectInput in) throws IOException
	{
		// Fields are read back in exactly the order writeExternal wrote them.
		min = in.readInt();
		max = in.readInt();
		count = in.readInt();
		sum = in.readLong();
		ArrayList strings;
		int size = in.readInt();
		if (size == -1)
			strings = null;
		else
		{
			strings = new ArrayList(size);
			for (int i = 0; i < size; ++i)
				strings.add(ChartUtil.readNullableString(in));
		}
		if (strings == null)
			values = null;
		else
		{
			values = new ArrayList(strings.size());
			for (int i = 0; i < strings.size(); ++i)
			{
				String value = (String)strings.get(i);
				// Each stored string is parsed back into an Integer, so the list again holds
				// Integers as add stores them.
				values.add(new Integer(value));
			}
		}
	}

	private synchronized void reset()
	{
		// These sentinels let the first add set both min and max; for example, adding 3, 7 and 5
		// gives min 3, max 7, count 3 and sum 15.
		min = Integer.MAX_VALUE;
		max = Integer.MIN_VALUE;
		count = 0;
		sum = 0;
		if (values != null)
			values.clear();
	}

	public final synchronized void add(int n)
	{
		if (n < min)
			min = n;
		if (n > max)
			max = n;
		++count;
		// The total is a long, so it can grow past the int range.
		sum += n;
		if (values != null)
			values.add(new Integer(n));
	}

	public final synchronized StatsSummary getSummary()
	{
		return new StatsSummary(min, max, count, sum);
	}

	@Override
	public final String toString()
	{
		return getSummary().toString();
	}

	public final String format(NumberFormat format)
	{
		return getSummary().format(format);
	}

	public final synchronized String valuesToString()
	{
		String lineSeparator = System.getProperty("line.separator");
		StringBuilder builder = new StringBuilder();
		if (values == null)
		{
			builder.append("Values were not recorded.");
			builder.append(lineSeparator);
		}
		else
		{
			// Readings are printed with locale grouping, separated by two spaces, on a single
			// line.
			NumberFormat format = NumberFormat.getIntegerInstance();
			for (int i = 0; i < values.size(); ++i)
			{
				builder.append(format.format(((Integer)values.get(i)).intValue()));
				builder.append("  ");
			}
			builder.append(lineSeparator);
		}
		return builder.toString();
	}
}
