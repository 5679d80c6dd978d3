package app.http;

/**
 * Thrown when an HTTP response or header cannot be parsed.
 */

public final class HttpException extends Exception
{
    public HttpException(String message)
    {
        super(message);
    }
}
