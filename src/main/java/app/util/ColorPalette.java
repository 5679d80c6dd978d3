/*
 * Maps an integer to one of 29 fixed color names, cycling through them in order.
 */
package app.util;

public final class ColorPalette
{
  private static String[] colorNames =
    {
      "darkgreen",
      "forestgreen",
      "yellowgreen",
      "darkolivegreen",
      "olivedrab",
      "olive",

      "darkgoldenrod",
      "goldenrod",
      "burlywood",
      "peru",
      "sienna",
      "saddlebrown",
      "coral",
      "darkorange",
      "maroon",

      "brown",
      "firebrick",
      "crimson",

      "mediumvioletred",
      "orchid",
      "purple",
      "blueviolet",
      "midnightblue",
      "mediumblue",

      "cornflowerblue",
      "steelblue",
      "cadetblue",
      "teal",
      "seagreen",
    };

  public static String colorName(int i)
  {
    // The index wraps, so 30 gives 30 % 29 = 1, "forestgreen"; i must not be negative.
    return colorNames[i % colorNames.length];
  }
}
