package app.error;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * SAX error handler that fails the parse on any error, naming the source and the position.
 * Warnings are only printed.
 */
public final class FileErrorHandler implements ErrorHandler
{
	private final String source;

	public FileErrorHandler(String source)
	{
		this.source = source;
	}

	public final void warning(SAXParseException e)
	{
		System.err.println(describe(e));
	}

	public final void error(SAXParseException e) throws SAXException
	{
		throw new SAXException(describe(e), e);
	}

	public final void fatalError(SAXParseException e) throws SAXException
	{
		throw new SAXException(describe(e), e);
	}

	private String describe(SAXParseException e)
	{
		return source + ", line " + e.getLineNumber() + ", column " + e.getColumnNumber() + ": "
			+ e.getMessage();
	}
}
