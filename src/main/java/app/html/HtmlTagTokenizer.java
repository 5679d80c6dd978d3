/*
 * Splits the text of one opening tag into HtmlTokens on demand. Each nextToken call skips
 * whitespace, then returns a shared constant for '<', '>', '=' or end of input, a type-3 token
 * holding the text inside matching quotes, or a type-1 word. Any other character raises
 * HtmlParseException. position counts the characters consumed so far, and readChar returns '\0'
 * once past the end, which serves as the end marker.
 */
package app.html;

public final class HtmlTagTokenizer
{
  private static HtmlToken EOF = new HtmlToken(5, "");
  public static final HtmlToken
    LT = new HtmlToken(0, "<"),
    GT = new HtmlToken(4, ">"),
    EQ = new HtmlToken(2, "=");

  private final String input;
  private int position;

  public HtmlTagTokenizer(String input)
  {
    this.input = input;
    if (input == null)
    {
      throw new NullPointerException("null String passed to "
                                     + "HtmlTagTokenizer constructor.");
    }
    position = 0;
  }

  public final HtmlToken nextToken() throws HtmlParseException
  {
    char c = readChar();
    while (Character.isWhitespace(c))
    {
      c = readChar();
    }

    switch (c)
    {
      case '\0':
        return EOF;
      case '<':
        return LT;
      case '=':
        return EQ;
      case '\'':
      case '"':
        {
          char quote = c;
          int start = position;
          c = readChar();
          while (c != '\0' && c != '\n' && c != quote)
          {
            c = readChar();
          }
          if (c == '\0')
          {
            throw new HtmlParseException("Tag has open quote that has no "
                                         + "matching end quote:\n" + input);
          }
          if (c == '\n')
          {
            throw new HtmlParseException("Newline found before end quote:\n" +
                                         input);
          }
          // start is just after the opening quote and position just after the closing one, so for
          // 'ab' the value is ab without either quote.
          String value = input.substring(start, position - 1);
          return new HtmlToken(3, value);
        }
      case '>':
        return GT;
      default:
        {
          // Word characters are letters, digits and the marks accepted by isWordChar, so names
          // like "!repeat" read as one word.
          if (!isWordChar(c))
          {
            throw new HtmlParseException("Non alphanumeric character found "
                                         + "in html tag, not inside quotes:\n"
                                         + input);
          }
          int start = position - 1;
          c = readChar();
          while (isWordChar(c))
          {
            c = readChar();
          }
          // Steps back so the character that ended the word is read again by the next call.
          --position;
          String value = input.substring(start, position);
          return new HtmlToken(1, value);
        }
    }
  }

  private static boolean isWordChar(char c)
  {
    if (Character.isLetterOrDigit(c) || (c == '_') || (c == '-') ||
        (c == '.') || (c == '!') || (c == '/') || (c == '@'))
    {
      return true;
    }
    return false;
  }

  /**
   * Leaves position one past the character it returns; a literal '\0' in the input reads as end of
   * input.
   */
  private char readChar()
  {
    ++position;
    if (position > input.length())
    {
      return '\0';
    }
    return input.charAt(position-1);
  }
}
