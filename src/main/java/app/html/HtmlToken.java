/*
 * Immutable token with a numeric type and a text value. equals and hashCode both use the type and
 * the value, so equal tokens hash alike, while the tag code compares the shared constants by
 * identity.
 */
package app.html;

import app.util.ChartUtil;

public final class HtmlToken
{
  private final int type;
  private final String value;

  public HtmlToken(int type, String value)
  {
    // valid types: 0 '<', 1 word, 2 '=', 3 quoted, 4 '>', 5 end of input
    if (!(type == 0 ||
          type == 1 ||
          type == 2 ||
          type == 3 ||
          type == 4 ||
          type == 5))
    {
      throw new IllegalArgumentException("type not valid");
    }
    ChartUtil.checkNotNull(value, "value");
    this.type = type;
    this.value = value;
  }

  public final int getType()
  {
    return type;
  }

  public final String getValue()
  {
    return value;
  }

  public final boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null)
    {
      return false;
    }
    if (getClass() != obj.getClass())
    {
      return false;
    }
    HtmlToken other = (HtmlToken) obj;
    if (type != other.type)
    {
      return false;
    }
    if (value == null)
    {
      if (other.value != null)
      {
        return false;
      }
    }
    else if (!value.equals(other.value))
    {
      return false;
    }
    return true;
  }

  public final int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Combines type and value with the usual multiplier of 31.
    result = prime * result + type;
    result = prime * result + ((value == null) ? 0 : value.hashCode());
    return result;
  }

}
