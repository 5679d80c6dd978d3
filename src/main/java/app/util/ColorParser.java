/*
 * Maps a fixed set of lower-case color names to Color objects, filling the table once in a static
 * initializer when the class loads. A lookup ignores case, and any name not in the table makes
 * parse throw IllegalArgumentException.
 */
package app.util;

import java.awt.Color;
import java.util.HashMap;

/**
 * Turns the CSS color names that ColorPalette hands out into colors.
 */
public final class ColorParser
{
  /**
   * Only the static block writes to this map, and every key in it is lower case, which parse
   * relies on.
   */
  private static final HashMap colors = new HashMap();

  static
  {
    colors.put("darkgreen", new Color(0x006400));
    colors.put("forestgreen", new Color(0x228B22));
    colors.put("yellowgreen", new Color(0x9ACD32));
    colors.put("darkolivegreen", new Color(0x556B2F));
    colors.put("olivedrab", new Color(0x6B8E23));
    colors.put("olive", new Color(0x808000));
    colors.put("darkgoldenrod", new Color(0xB8860B));
    colors.put("goldenrod", new Color(0xDAA520));
    colors.put("burlywood", new Color(0xDEB887));
    colors.put("peru", new Color(0xCD853F));
    colors.put("sienna", new Color(0xA0522D));
    colors.put("saddlebrown", new Color(0x8B4513));
    colors.put("coral", new Color(0xFF7F50));
    colors.put("darkorange", new Color(0xFF8C00));
    colors.put("maroon", new Color(0x800000));
    colors.put("brown", new Color(0xA52A2A));
    colors.put("firebrick", new Color(0xB22222));
    colors.put("crimson", new Color(0xDC143C));
    colors.put("mediumvioletred", new Color(0xC71585));
    colors.put("orchid", new Color(0xDA70D6));
    colors.put("purple", new Color(0x800080));
    colors.put("blueviolet", new Color(0x8A2BE2));
    colors.put("midnightblue", new Color(0x191970));
    colors.put("mediumblue", new Color(0x0000CD));
    colors.put("cornflowerblue", new Color(0x6495ED));
    colors.put("steelblue", new Color(0x4682B4));
    colors.put("cadetblue", new Color(0x5F9EA0));
    colors.put("teal", new Color(0x008080));
    colors.put("seagreen", new Color(0x2E8B57));
  }

  public static Color parse(String name)
  {
    // Lower-casing the argument makes the lookup case-insensitive, so "DarkGreen" finds the
    // "darkgreen" entry. A null name throws NullPointerException here rather than the
    // IllegalArgumentException below. Repeated lookups of one name return the same shared Color
    // instance.
    Color color = (Color) colors.get(name.toLowerCase());
    if (color == null)
    {
      throw new IllegalArgumentException("color name " + name + " not known");
    }
    return color;
  }
}
