/*
 * Collects repeated output for a named <!repeat> section of a Template. The constructor finds the
 * tag whose name attribute matches, requires an end tag and keeps the inner text. Callers take a
 * copy with getFreshBlock, fill it in, and pass it to appendBlock; getBlocksDone returns all
 * appended blocks joined.
 */
package app.html;

import app.http.Template;
import app.util.ChartUtil;

public final class RepeatBlock
{
  private String name, freshBlock;
  private StringBuilder blocksDone = new StringBuilder(100);

  public RepeatBlock(Template template, String name)
    throws HtmlParseException
  {
    this.name = name;
    // Passing true makes a missing tag throw instead of leaving notFound set.
    HtmlTag tag = new HtmlTag(template.getTemplate(), "!repeat", name,
                              "name", true);
    if (!tag.hasEndTag())
    {
      throw new HtmlParseException("The repeat tag at "
                                   + ChartUtil.lineAndColumn(
                                                             tag.getHtml(),
                                                             tag.getStartIndex())
                                   + "\nof the following html has no end "
                                   + "tag.\n" + tag.getHtml());
    }
    freshBlock = tag.getTextInMiddle();
  }

  public final String toString()
  {
    return "name = " + name
      + "\nfreshBlock = " + freshBlock
      + "\nblocksDone = " + blocksDone.toString()
      + "\n";
  }

  public final Template getFreshBlock()
  {
    // Each call builds a new Template from the same stored inner text.
    return new Template(freshBlock);
  }

  public final void appendBlock(Template block)
  {
    // Newlines go only between blocks, never before the first or after the last.
    if (blocksDone.length() > 0)
    {
      blocksDone.append('\n');
    }
    blocksDone.append(block.getTemplate());
  }

  public final String getName()
  {
    return name;
  }

  public final String getBlocksDone()
  {
    return blocksDone.toString();
  }
}
