/*
 * Immutable holder for one drawn item: an int type, four long values, an AWT Color and a filled
 * flag, each with a getter.
 */
package app.util;

import java.awt.Color;

final class Swatch
{
  private final int type;
  /**
   * Values are stored as given; the constructor does not check their order or range.
   */
  private final long
    start,
    end,
    duration,
    offset;
  private final Color color;
  private final boolean filled;

  public Swatch(int type, long start, long end, long duration, long offset,
                final Color color, boolean filled)
  {
    this.type = type;
    this.start = start;
    this.end = end;
    this.duration = duration;
    this.offset = offset;
    this.color = color;
    this.filled = filled;
    ChartUtil.checkNotNull(color, "color");
  }

  public final int getType()
  {
    return type;
  }

  public final long getStart()
  {
    return start;
  }

  public final long getEnd()
  {
    return end;
  }

  public final long getDuration()
  {
    return duration;
  }

  public final long getOffset()
  {
    return offset;
  }

  public final Color getColor()
  {
    return color;
  }

  public final boolean isFilled()
  {
    return filled;
  }
}
