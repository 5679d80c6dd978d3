package app.html;

/**
 * Checked exception, so callers of the tokenizer and tag finder must declare or handle it.
 */
public final class HtmlParseException extends Exception
{
  /**
   * Exception for html parsing errors.
   */
  public HtmlParseException(String msg)
  {
    super(msg);
  }
}
