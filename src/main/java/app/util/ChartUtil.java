package app.util;

import app.buffer.ByteSink;
import app.error.FileErrorHandler;
import app.html.HtmlParseException;
import app.http.Cookie;
import app.http.HeaderElement;
import app.http.HttpException;
import app.http.ParsedHeader;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers shared by the whole program (argument checks, strings, tag scanning, HTTP, XML,
 * resources and files), and, as an instance, a chart of rectangles rendered to an image.
 */
public final class ChartUtil
{
  private final Color background;
  private final ArrayList swatches = new ArrayList();
  private boolean flipY = true;
  private Color color = Color.black;

  public ChartUtil(Color background)
  {
    checkNotNull(background, "background");
    this.background = background;
  }

  /**
   * With flipY (the default) y grows upward from the bottom edge; without it, downward from the
   * top edge.
   */
  public final void setFlipY(boolean flipY)
  {
    this.flipY = flipY;
  }

  /**
   * Sets the color of the entries added from now on.
   */
  public final void setColor(Color color)
  {
    checkNotNull(color, "color");
    this.color = color;
  }

  /**
   * Adds a rectangle covering x1 to x2, both included, and y1 up to y2 (not below y1): filled,
   * or only its outline when filled is false.
   */
  public final void addEntry(long x1, long y1, long x2, long y2, boolean filled)
  {
    swatches.add(new Swatch(0, x1, x2, y2 - y1, y1, color, filled));
  }

  /**
   * Draws the entries in the order added, scaled so that together they fill the image.
   */
  public final BufferedImage render(int width, int height)
  {
    checkPositive(width, "width");
    checkPositive(height, "height");
    long minX = Long.MAX_VALUE, maxX = Long.MIN_VALUE;
    long minY = Long.MAX_VALUE, maxY = Long.MIN_VALUE;
    for (int i = 0; i < swatches.size(); ++i)
    {
      Swatch s = (Swatch) swatches.get(i);
      minX = Math.min(minX, s.getStart());
      maxX = Math.max(maxX, s.getEnd() + 1);
      minY = Math.min(minY, s.getOffset());
      maxY = Math.max(maxY, s.getOffset() + s.getDuration());
    }
    long spanX = Math.max(1, maxX - minX);
    long spanY = Math.max(1, maxY - minY);

    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setColor(background);
    g.fillRect(0, 0, width, height);
    for (int i = 0; i < swatches.size(); ++i)
    {
      Swatch s = (Swatch) swatches.get(i);
      int left = (int) ((s.getStart() - minX) * width / spanX);
      int right = (int) ((s.getEnd() + 1 - minX) * width / spanX);
      int low = (int) ((s.getOffset() - minY) * height / spanY);
      int high = (int) ((s.getOffset() + s.getDuration() - minY) * height / spanY);
      int w = Math.max(1, right - left);
      int h = Math.max(1, high - low);
      int top = flipY ? height - low - h : low;
      g.setColor(s.getColor());
      if (s.isFilled())
        g.fillRect(left, top, w, h);
      else
        g.drawRect(left, top, w - 1, h - 1);
    }
    g.dispose();
    return image;
  }

  // ---- argument checks

  public static void checkNotNull(Object value, String name)
  {
    if (value == null)
      throw new IllegalArgumentException(name + " cannot be null");
  }

  public static void checkPositive(long value, String name)
  {
    if (value <= 0)
      throw new IllegalArgumentException(name + " cannot be zero or negative (" + value + ")");
  }

  public static void checkNotNegative(long value, String name)
  {
    if (value < 0)
      throw new IllegalArgumentException(name + " cannot be negative (" + value + ")");
  }

  public static void checkRange(long value, String name, long min, long max)
  {
    if (value < min || value > max)
      throw new IllegalArgumentException(name + " cannot be outside " + min + " to " + max
                                         + " (" + value + ")");
  }

  public static void checkNotBlank(String value, String name)
  {
    if (isNullOrBlank(value))
      throw new IllegalArgumentException(name + " cannot be null or blank");
  }

  // ---- strings

  public static boolean isNullOrBlank(String s)
  {
    return s == null || s.trim().length() == 0;
  }

  public static boolean isNotBlank(String s)
  {
    return !isNullOrBlank(s);
  }

  public static boolean endsWithIgnoreCase(String s, String suffix)
  {
    return s.regionMatches(true, s.length() - suffix.length(), suffix, 0, suffix.length());
  }

  public static int indexOfIgnoreCase(String s, String sub, int from)
  {
    for (int i = Math.max(0, from); i <= s.length() - sub.length(); ++i)
    {
      if (s.regionMatches(true, i, sub, 0, sub.length()))
        return i;
    }
    return -1;
  }

  public static boolean contains(String s, String sub)
  {
    return s.indexOf(sub) != -1;
  }

  public static boolean containsAny(String s, String chars)
  {
    for (int i = 0; i < chars.length(); ++i)
    {
      if (s.indexOf(chars.charAt(i)) != -1)
        return true;
    }
    return false;
  }

  public static boolean containsHash(String s, char hash)
  {
    return s.indexOf(hash) != -1;
  }

  /**
   * Describes a position in text as "line L, column C", both counted from 1.
   */
  public static String lineAndColumn(String text, int index)
  {
    int line = 1;
    int lineStart = 0;
    for (int i = 0; i < index; ++i)
    {
      if (text.charAt(i) == '\n')
      {
        ++line;
        lineStart = i + 1;
      }
    }
    return "line " + line + ", column " + (index - lineStart + 1);
  }

  // ---- tag scanning

  /**
   * Returns the index of the '>' that closes the tag starting at tagStart; a '>' inside quotes
   * does not count.
   */
  public static int findEndBracket(String html, int tagStart) throws HtmlParseException
  {
    char quote = 0;
    for (int i = tagStart + 1; i < html.length(); ++i)
    {
      char c = html.charAt(i);
      if (quote != 0)
      {
        if (c == quote)
          quote = 0;
      }
      else if (c == '"' || c == '\'')
        quote = c;
      else if (c == '>')
        return i;
    }
    throw new HtmlParseException("The tag at " + lineAndColumn(html, tagStart)
                                 + " has no closing '>':\n" + html);
  }

  /**
   * Returns the start of the end tag ("&lt;/name&gt;") of the tag starting at tagStart, or -1
   * when it has none.
   */
  public static int findEndTag(String html, int tagStart) throws HtmlParseException
  {
    int nameEnd = tagStart + 1;
    while (nameEnd < html.length() && html.charAt(nameEnd) != '>'
           && html.charAt(nameEnd) != '/' && !Character.isWhitespace(html.charAt(nameEnd)))
      ++nameEnd;
    String endTag = "</" + html.substring(tagStart + 1, nameEnd) + ">";
    return indexOfIgnoreCase(html, endTag, findEndBracket(html, tagStart) + 1);
  }

  // ---- HTTP

  public static String resolveUrl(String base, String relative) throws MalformedURLException
  {
    return new URL(new URL(base), relative).toString();
  }

  /**
   * Reads the status line into statusLine and the header lines into headers, up to the empty
   * line. Names are lower-cased, and a repeated header keeps all its values joined by ", ".
   * Returns the Content-Length, or -1 when there is none.
   *
   * @throws EOFException when the stream ends before the first byte
   */
  public static int readHeaders(StringBuilder statusLine, HashMap headers, ByteSink lineBuffer,
                                InputStream in) throws IOException, HttpException
  {
    statusLine.append(readLine(in, lineBuffer));
    int length = -1;
    for (String line = readLine(in, lineBuffer); line.length() > 0;
         line = readLine(in, lineBuffer))
    {
      int colon = line.indexOf(':');
      if (colon == -1)
        throw new HttpException("Header line has no colon: " + line);
      String name = line.substring(0, colon).trim().toLowerCase();
      String value = line.substring(colon + 1).trim();
      String earlier = (String) headers.get(name);
      headers.put(name, earlier == null ? value : earlier + ", " + value);
      if (name.equals("content-length"))
        length = Integer.parseInt(value);
    }
    return length;
  }

  /**
   * Reads one line, without its CR LF, as ISO-8859-1 text.
   *
   * @throws EOFException when the stream ends before the first byte
   */
  public static String readLine(InputStream in, ByteSink lineBuffer) throws IOException
  {
    lineBuffer.reset();
    int b = in.read();
    if (b == -1)
      throw new EOFException("Stream ended before a line was read.");
    for (; b != -1 && b != '\n'; b = in.read())
      lineBuffer.write((byte) b);
    String line = lineBuffer.decode("ISO-8859-1");
    return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
  }

  public static void readFully(InputStream in, byte[] buffer, int offset, int length)
    throws IOException
  {
    while (length > 0)
    {
      int n = in.read(buffer, offset, length);
      if (n == -1)
        throw new EOFException("Stream ended " + length + " bytes early.");
      offset += n;
      length -= n;
    }
  }

  // an Expires date such as "Thu, 01 Jan 2027 00:00:00 GMT", quoted so that its comma and spaces stay in the value
  private static final Pattern EXPIRES_DATE = Pattern.compile("(?i)(expires\\s*=\\s*)([^;,\"]*,[^;,\"]*)");

  /**
   * Parses a "Set-Cookie: ..." header; a cookie without domain or path gets host and "/".
   */
  public static ArrayList parseCookies(String header, String host) throws HttpException
  {
    ParsedHeader parsed = new ParsedHeader(EXPIRES_DATE.matcher(header).replaceAll("$1\"$2\""));
    ArrayList cookies = new ArrayList(parsed.getSize());
    for (int i = 0; i < parsed.getSize(); ++i)
    {
      HeaderElement element = parsed.getElement(i);
      Cookie cookie = new Cookie(element.getName(), element.getValue(element.getName(), false));
      String domain = element.getValue("domain", true);
      cookie.setDomain(domain == null ? host : domain);
      String path = element.getValue("path", true);
      cookie.setPath(path == null ? "/" : path);
      String maxAge = element.getValue("max-age", true);
      if (maxAge != null)
        cookie.setMaxAge(Integer.parseInt(maxAge));
      String version = element.getValue("version", true);
      if (version != null)
        cookie.setVersion(Integer.parseInt(version));
      cookie.setSecure(element.getValue("secure", true) != null);
      cookies.add(cookie);
    }
    return cookies;
  }

  public static String encodeBase64(byte[] data)
  {
    return Base64.getEncoder().encodeToString(data);
  }

  public static byte[] decodeBase64(String data)
  {
    return Base64.getMimeDecoder().decode(data);
  }

  // ---- XML

  public static Document parseXmlFile(File file, boolean validate)
  {
    checkNotNull(file, "file");
    return parseXml(new InputSource(file.toURI().toString()), validate, null,
                    new FileErrorHandler(file.getPath()));
  }

  public static Document parseXml(InputSource source, boolean validate, EntityResolver resolver,
                                  ErrorHandler errorHandler)
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setValidating(validate);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setEntityResolver(resolver);
      builder.setErrorHandler(errorHandler);
      return builder.parse(source);
    }
    catch (ParserConfigurationException | SAXException | IOException e)
    {
      throw new IllegalArgumentException(e.getMessage(), e);
    }
  }

  /**
   * Allows only child elements named onlyChildName, or none when it is null.
   */
  public static void checkChildElement(Element e, String onlyChildName)
  {
    checkChildElements(e, onlyChildName == null ? new String[0] : new String[] { onlyChildName });
  }

  public static void checkChildElements(Element e, String[] childNames)
  {
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.ELEMENT_NODE
          && !Arrays.asList(childNames).contains(n.getNodeName()))
        throw new IllegalArgumentException("XML element " + e.getTagName()
                                           + " cannot contain element " + n.getNodeName());
    }
  }

  /**
   * Allows only the attribute onlyAttribute, or none when it is null.
   */
  public static void checkAttribute(Element e, String onlyAttribute)
  {
    checkAttributes(e, onlyAttribute == null ? new String[0] : new String[] { onlyAttribute });
  }

  public static void checkAttributes(Element e, String[] attributeNames)
  {
    NamedNodeMap attributes = e.getAttributes();
    for (int i = 0; i < attributes.getLength(); ++i)
    {
      String name = attributes.item(i).getNodeName();
      if (!Arrays.asList(attributeNames).contains(name))
        throw new IllegalArgumentException("XML element " + e.getTagName()
                                           + " cannot have attribute " + name);
    }
  }

  public static String getRequiredAttribute(Element e, String name)
  {
    if (!e.hasAttribute(name))
      throw new IllegalArgumentException("XML element " + e.getTagName()
                                         + " requires attribute " + name);
    return e.getAttribute(name);
  }

  public static String getAttribute(Element e, String name, String defaultValue)
  {
    return e.hasAttribute(name) ? e.getAttribute(name) : defaultValue;
  }

  public static int getIntAttribute(Element e, String name, int defaultValue)
  {
    String value = getAttribute(e, name, null);
    try
    {
      return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
    catch (NumberFormatException ex)
    {
      throw new IllegalArgumentException("attribute " + name + " of XML element " + e.getTagName()
                                         + " must be an integer, not " + value);
    }
  }

  public static boolean getBooleanAttribute(Element e, String name, boolean defaultValue)
  {
    String value = getAttribute(e, name, null);
    return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
  }

  /**
   * Returns the trimmed text of every element named tag below e, in document order.
   */
  public static ArrayList getElementTexts(Element e, String tag)
  {
    NodeList nodes = e.getElementsByTagName(tag);
    ArrayList texts = new ArrayList(nodes.getLength());
    for (int i = 0; i < nodes.getLength(); ++i)
      texts.add(nodes.item(i).getTextContent().trim());
    return texts;
  }

  /**
   * Reads what StatsAccumulator.writeExternal writes per value: a null flag, a char count, then
   * the chars.
   */
  public static String readNullableString(ObjectInput in) throws IOException
  {
    if (in.readBoolean())
      return null;
    char[] chars = new char[in.readInt()];
    for (int i = 0; i < chars.length; ++i)
      chars[i] = in.readChar();
    return new String(chars);
  }

  // ---- resources and files

  public static boolean hasResource(Class c, String name)
  {
    return c.getResource(name) != null;
  }

  public static String readResource(Class c, String name)
  {
    try (InputStream in = c.getResourceAsStream(name))
    {
      if (in == null)
        throw new FileNotFoundException("resource " + name + " not found");
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException e)
    {
      throw new UncheckedIOException(e);
    }
  }

  public static void copyResource(Class c, String name, File to) throws IOException
  {
    try (InputStream in = c.getResourceAsStream(name))
    {
      if (in == null)
        throw new FileNotFoundException("resource " + name + " not found");
      Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
  }

  public static void writeString(String s, File file) throws IOException
  {
    Files.write(file.toPath(), s.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Deletes everything inside dir, at any depth; dir itself stays.
   */
  public static void deleteRecursively(File dir) throws IOException
  {
    File[] files = dir.listFiles();
    for (int i = 0; files != null && i < files.length; ++i)
    {
      if (files[i].isDirectory())
        deleteRecursively(files[i]);
      if (!files[i].delete())
        throw new IOException("Failed to delete " + files[i].getPath());
    }
  }
}
