/*
 * Holds one parsed response as HttpClient fills it in: the status line first, then the header map,
 * the body and the cookie results. Headers are looked up by lowercasing the key, so the map must
 * be keyed in lower case by whoever fills it. The keep-alive default follows from the version
 * number.
 */
package app.http;

import app.util.ChartUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public final class HttpResponse
{
    private String statusLine;
    private String version;
    private float versionNumber;
    private int statusCode;
    private HashMap headers;
    private byte[] body;
    private String setCookieHeader;
    private ArrayList cookieList;
    private int deletedCookieCount;


    /**
     * Reads only the first two whitespace-separated tokens, so the reason phrase is ignored.
     * Example: HTTP/1.1 404 Not Found gives version 1.1 and status 404. A missing token throws
     * NoSuchElementException, and a non-numeric one throws NumberFormatException.
     */
    public final void parseStatusLine(String s) throws HttpException
    {
        ChartUtil.checkNotNull(s, "s");
        statusLine = s;

        StringTokenizer st = new StringTokenizer(statusLine);

        // First token should be HTTP version
        String temp = st.nextToken();

        if (! temp.startsWith("HTTP/"))
            throw new HttpException("Could not parse HTTP version.");

        version = temp.substring(5);
        versionNumber = Float.parseFloat(version);

        // Next should be status code
        statusCode = Integer.parseInt(st.nextToken());
    }


    public final void setHeaders(HashMap hm)
    {
        ChartUtil.checkNotNull(hm, "hm");
        this.headers = hm;
    }


    public final void setBody(byte[] b)
    {
        body = b;
    }


    public final void setSetCookieHeader(String setCookieHeader)
    {
        this.setCookieHeader = setCookieHeader;
    }


    public final void setCookies(ArrayList cookies)
    {
        this.cookieList = cookies;
    }


    public final void setDeletedCookieCount(int deletedCookieCount)
    {
        this.deletedCookieCount = deletedCookieCount;
    }


    /**
     * Lowercases the key before the lookup, so callers may use any case; throws if called before
     * setHeaders.
     */
    public final String getHeader(String key)
    {
        return ((String) headers.get(key.toLowerCase()));
    }


    public final String getContentType()
    {
        return getHeader("Content-Type");
    }


    public final byte[] getBody()
    {
        return body;
    }


    /**
     * Decodes as UTF-8 whatever the Content-Type says.
     */
    public final String getBodyText() throws UnsupportedEncodingException
    {
        return new String(body, "UTF-8");
    }


    public final String getSetCookieHeader()
    {
        return setCookieHeader;
    }


    /**
     * Null unless the response carried a Set-Cookie header.
     */
    public final ArrayList getCookies()
    {
            return cookieList;
    }


    public final int getDeletedCookieCount()
    {
        return deletedCookieCount;
    }


    public final boolean isKeepAlive()
    {
        // false for HTTP/1.0 and older, whose connections close by default
        return versionNumber > 1f;
    }


    public final int getStatusCode()
    {
        return statusCode;
    }
}
