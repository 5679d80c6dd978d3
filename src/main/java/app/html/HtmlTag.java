/*
 * Finds the first occurrence of a named tag in an HTML string, optionally only one whose attribute
 * has a given value, and records where it lies. The constructors chain down to the full one, which
 * stores the html and calls findTag. findTag scans case-insensitively, tests attributes by
 * tokenizing the opening tag through findAttributeValue, and extends the match to an end tag when
 * one is found. getBefore and getAfter then slice the html around the matched span; a miss either
 * sets notFound or, when requested, raises HtmlParseException.
 */
package app.html;

import app.util.ChartUtil;

public final class HtmlTag
{
  private boolean notFound = false;
  /**
   * Text of the opening tag from '<' through its '>'; getAttributeValue tokenizes it.
   */
  private String startTag;
  private boolean hasEndTag = false;
  /**
   * Text between the opening tag and the end tag; stays null when no end tag is found.
   */
  private String textInMiddle;
  /**
   * Index of the '<' that begins the match.
   */
  private int startIndex;
  /**
   * Index of the last '>' of the match: the opening tag's when there is no end tag, otherwise the
   * end tag's.
   */
  private int endIndex;
  private String html;

  public final boolean isNotFound()
  {
    return this.notFound;
  }

  public final boolean hasEndTag()
  {
    return this.hasEndTag;
  }

  public final String getTextInMiddle()
  {
    return this.textInMiddle;
  }

  public final String getHtml()
  {
    return this.html;
  }

  public final int getStartIndex()
  {
    return this.startIndex;
  }

  public final int getEndIndex()
  {
    return this.endIndex;
  }

  public final String getBefore()
  {
    if (this.notFound)
    {
      return html;
    }
    // Everything before the '<' of the matched tag.
    return html.substring(0, startIndex);
  }

  public final String getAfter()
  {
    if (this.notFound)
    {
      return "";
    }
    // endIndex points at the final '>', so adding one starts right after the match.
    return html.substring(endIndex + 1);
  }

  public HtmlTag(String html, String tagName) throws HtmlParseException
  {
    this(html, tagName, null);
  }

  public HtmlTag(String html, String tagName, String tagAttributeValue)
    throws HtmlParseException
  {
    // Attribute filtering defaults to the attribute called "name".
    this(html, tagName, tagAttributeValue, "name");
  }

  private HtmlTag(String html, String tagName, String tagAttributeValue,
                  String tagAttributeName)
    throws HtmlParseException
  {
    this(html, tagName, tagAttributeValue, tagAttributeName, false);
  }

  public HtmlTag(String html, String tagName, String tagAttributeValue,
                 String tagAttributeName, boolean throwIfNotFound)
    throws HtmlParseException
  {
    // Searching starts at the beginning of the html.
    this(html, tagName, tagAttributeValue, tagAttributeName, throwIfNotFound, 0);
  }

  public HtmlTag(String html, String tagName, String tagAttributeValue,
                 String tagAttributeName, boolean throwIfNotFound,
                 int startPosition)
    throws HtmlParseException
  {
    this.html = html;
    // A null or blank attribute value turns off attribute filtering, so the first tag with the
    // name matches.
    findTag(tagName, tagAttributeValue, tagAttributeName, startPosition);
    if (this.notFound && throwIfNotFound)
    {
      StringBuilder sb = new StringBuilder(50);
      sb.append("Tag with name ");
      sb.append(tagName);
      if (hasAttribute(tagAttributeValue, tagAttributeName))
      {
        sb.append(" and attribute name/value of ");
        sb.append(tagAttributeName);
        sb.append('/');
        sb.append(tagAttributeValue);
      }
      sb.append(" was not found in the following html:\n");
      sb.append(html);
      throw new HtmlParseException(sb.toString());
    }
  }

  public final String toString()
  {
    return "notFound = " + notFound
      + "\nstartTag = " + startTag
      + "\nhasEndTag = " + hasEndTag
      + "\ntextInMiddle = " + textInMiddle
      + "\nstartIndex = " + startIndex
      + "\nendIndex = " + endIndex
      + "\nhtml = (not showing this)"
      + "\n";
  }

  /**
   * Returns null when the opening tag lacks the attribute and "" when it appears without '='.
   */
  public final String getAttributeValue(String attributeName)
    throws HtmlParseException
  {
      return findAttributeValue(startTag, attributeName);
  }

  /**
   * Attribute filtering applies only when both the name and the value are non-blank per ChartUtil.
   */
  private static boolean hasAttribute(String tagAttributeValue,
                                      String tagAttributeName)
  {
    if (ChartUtil.isNullOrBlank(tagAttributeValue) ||
        ChartUtil.isNullOrBlank(tagAttributeName))
    {
      return false;
    }
    return true;
  }

  /**
   * Reads tokens in the order '<', tag name, then name or name=value pairs until '>', comparing
   * attribute names case-insensitively. For html starting with <!repeat name="rows">, the tokens
   * are '<', word "!repeat", word "name", '=', quoted "rows", so asking for "NAME" returns "rows".
   * Tokenizing stops at the first '>', so text after the tag is never read.
   */
  private static String findAttributeValue(String html,
                                           String tagAttributeName)
    throws HtmlParseException
  {
    String retVal;
    HtmlTagTokenizer tt = new HtmlTagTokenizer(html);
    HtmlToken t = tt.nextToken();
    // Comparing by identity works because the tokenizer returns its shared LT, GT and EQ
    // constants.
    if (t != HtmlTagTokenizer.LT)
    {
      throw new HtmlParseException("string passed into "
                                   + "getValueForTagAttribute does not start "
                                   + "with '<':\n" + html);
    }
    t = tt.nextToken();
    if (t.getType() != 1)
    {
      throw new HtmlParseException("getValueForTagAttribute: tag name not "
                                   + "found or illegal format:\n" + html);
    }
    String lowerTagAttributeName = tagAttributeName.toLowerCase();
    // After a bare attribute, the token already read is the next name or '>', so the next pass
    // reuses it instead of reading again.
    boolean getToken = true;
    while (true)
    {
      if (getToken)
      {
        t = tt.nextToken();
      }
      getToken = true;
      if (t == HtmlTagTokenizer.GT)
      {
        // Reaching '>' without a match means the attribute is absent.
        return null;
      }
      // Input that ends before '>' yields the end token, which is not a word and fails here.
      if (t.getType() != 1)
      {
        throw new HtmlParseException("getValueForTagAttribute: illegal tag "
                                     + "format, expected word:\n" + html);
      }
      String thisTagAttributeName = t.getValue().toLowerCase();
      t = tt.nextToken();
      if (t == HtmlTagTokenizer.EQ)
      {
        t = tt.nextToken();
        if (t.getType() != 1 && t.getType() != 3)
        {
        throw new HtmlParseException("getValueForTagAttribute: illegal tag "
                                     + "format, expected word or quote block "
                                     + "after =:\n" + html);
        }
        retVal = t.getValue();
      }
      else
      {
        retVal = "";
        getToken = false;
      }
      // The name is compared only after its value is read, so a matching bare attribute returns
      // "".
      if (lowerTagAttributeName.equals(thisTagAttributeName))
      {
        break;
      }
    }
    return retVal;
  }

  private void findTag(String tagName, String tagAttributeValue,
                       String tagAttributeName, int startIdx)
    throws HtmlParseException
  {
    String oTag = "<" + tagName;
    boolean checkAttribute = hasAttribute(tagAttributeValue, tagAttributeName);
    int ret;
    while (true)
    {
      ret = ChartUtil.indexOfIgnoreCase(html, oTag, startIdx);
      if (ret == -1)
      {
        this.notFound = true;
        return;
      }
      char ch = html.charAt(ret + oTag.length());
      // Requires whitespace or '>' right after the name, so "<repeat" never matches "<repeated",
      // while a tag like "<b>", with nothing after the name, is found.
      if (Character.isWhitespace(ch) || ch == '>')
      {
        String value;
        // The attribute is read from a substring starting at this '<', so the tokenizer sees this
        // tag first.
        if (!checkAttribute ||
            ((value = findAttributeValue(html.substring(ret),
                                         tagAttributeName)) != null &&
             value.equals(tagAttributeValue)))
        {
          break;
        }
      }
      // Resume past this tag name so the same position is not found again.
      startIdx = ret + oTag.length();
    }
    this.startIndex = ret;
    int end = ChartUtil.findEndBracket(html, ret);
    this.startTag = html.substring(ret, end + 1);
    this.endIndex = end;
    // When an end tag exists, the inner text runs from after the opening '>' to where the end tag
    // starts.
    int endTagStart = ChartUtil.findEndTag(html, ret);
    if (endTagStart != -1)
    {
      this.hasEndTag = true;
      this.textInMiddle = html.substring(end + 1, endTagStart);
      this.endIndex = ChartUtil.findEndBracket(html, endTagStart);
    }
  }
}
