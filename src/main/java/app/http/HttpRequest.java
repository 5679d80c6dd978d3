/*
 * Builds the full text of a GET or POST HTTP/1.1 request once, at construction. It keeps both the
 * header block without its closing blank line and the complete request. toWireFormat reuses the
 * header block to insert a Cookie line when HttpClient has matching cookies. The URL constructor
 * splits off the query, derives the secure flag and default port from the scheme, and always
 * builds a GET. redirect uses that constructor for the next hop, keeping keep-alive, credentials
 * and extra headers.
 */
package app.http;

import app.util.ChartUtil;

import java.net.URL;

public final class HttpRequest
{
    /**
     * 0 for GET and 1 for POST, per the constants at the end of the class.
     */
    private int method;
    private String host;
    private int port;
    private boolean keepAlive;
    private boolean secure;
    private String credentials;
    private String path;
    private String extraHeaders;
    /**
     * Request line and headers without the closing blank line, so toWireFormat can append a Cookie
     * line to it.
     */
    private String header;
    private String postData;
    /**
     * The complete request with no cookies; it is sent as-is when no cookies match and on
     * HttpClient's retry.
     */
    private String request;


    public HttpRequest(int method, String host, int port, String path,
        String postData, boolean keepAlive, boolean secure,
        String credentials, String extraHeaders)
    {
        initialize(method, host, port, path, postData, keepAlive, secure,
            credentials, extraHeaders);
    }


    public HttpRequest(int method, URL url, boolean keepAlive,
        String credentials, String extraHeaders)
    {
        String file = url.getFile();
        String postData = null;
        int qi = file.indexOf('?');

        // The query goes into postData, and for a GET initialize appends it back after '?'.
        // Example: /a?x=1 gives path /a and postData x=1.
        if (qi != -1) {
            postData = file.substring(qi + 1);
            file = file.substring(0, qi);
        }

        boolean secure;
        String protocol = url.getProtocol();

        if (protocol.equalsIgnoreCase("http"))
            secure = false;
        else if (protocol.equalsIgnoreCase("https"))
            secure = true;
        else {
            throw new RuntimeException("Protocal of " +
                protocol + " not expected.");
        }

        int port = url.getPort();

        // -1 means the URL named no port, so the scheme default is used.
        if (port == -1)
            port = secure ? 443 : 80;

        initialize(GET, url.getHost(), port, file, postData, keepAlive,
            secure, credentials, extraHeaders);
    }


    public final HttpRequest redirect(URL url)
    {
        return new HttpRequest(GET, url, keepAlive, credentials,
            extraHeaders);
    }


    public final String getHost()
    {
        return host;
    }


    public final int getPort()
    {
        return port;
    }


    public final String getPath()
    {
        return path;
    }


    public final boolean isKeepAlive()
    {
        return keepAlive;
    }


    public final boolean isSecure()
    {
        return secure;
    }


    public final String getUrl()
    {
        StringBuilder sb = new StringBuilder(50);

        if (secure)
            sb.append("https://");
        else
            sb.append("http://");

        sb.append(host);

        if ((secure && port != 443) || (! secure && port != 80)) {
            sb.append(':');
            sb.append(port);
        }

        sb.append(path);

        return sb.toString();
    }


    public final String getRequest()
    {
        return request;
    }


    /**
     * Example: with "Cookie: a=1" the result is the header block, the cookie line, CRLF, a blank
     * line and, for POST, the body.
     */
    public final String toWireFormat(String cookieString)
    {
        if (cookieString == null)
            return request;

        StringBuilder sb = new StringBuilder(header);
        sb.append(cookieString);
        sb.append("\r\n");
        sb.append("\r\n");

        if (method == POST)
            sb.append(postData);

        return sb.toString();
    }


    /**
     * Rejects methods other than GET and POST. It then assembles the text in this order: request
     * line, Host, Authorization, extra headers, Connection and, for POST, the content headers.
     */
    private void initialize(int method, String host, int port, String path,
        String postData, boolean keepAlive, boolean secure,
        String credentials, String extraHeaders)
    {
        if (method != GET && method != POST)
            throw new IllegalArgumentException("method must be GET (0) or POST (1)");

        this.method = method;
        this.host = host;
        this.port = port;

        // An empty path would leave the request line without a target, so "/" is used instead.
        if (path.length() == 0)
            path = "/";

        this.path = path;
        this.postData = postData;
        this.keepAlive = keepAlive;
        this.secure = secure;
        this.credentials = credentials;
        this.extraHeaders = extraHeaders;

        // From here on postData is "" and not null, so the length checks and appends below work on
        // it.
        if (postData == null)
            postData = this.postData = "";

        String encoded;

        if (credentials == null)
            encoded = "";
        else
            encoded = ChartUtil.encodeBase64(credentials.getBytes());

        if (extraHeaders == null)
            extraHeaders = "";

        // Only the builder's starting capacity; the constant additions have no effect on the text,
        // since the builder grows as needed.
        int initialCap = path.length() + postData.length() +
            encoded.length() + extraHeaders.length() + 40;

        if (method == POST)
            initialCap += 49 + 60;

        StringBuilder sb = new StringBuilder(initialCap);

        if (method == POST)
            sb.append("POST ");
        else
            sb.append("GET ");

        sb.append(path);

        if (method != POST && postData.length() > 0) {
            sb.append('?');
            sb.append(postData);
        }

        sb.append(" HTTP/1.1");
        sb.append("\r\n");
        sb.append("Host: ");
        sb.append(host);

        // Only port 80 is left out of Host, so an https request on 443 sends host:443.
        if (port != 80) {
            sb.append(":");
            sb.append(port);
        }

        sb.append("\r\n");

        if (encoded.length() > 0) {
            sb.append("Authorization: Basic ");
            sb.append(encoded);
            sb.append("\r\n");
        }

        // Inserted verbatim with one CRLF after it, so several headers must already be separated
        // by CRLF inside the string.
        if (extraHeaders.length() > 0) {
            sb.append(extraHeaders);
            sb.append("\r\n");
        }

        if (keepAlive)
            sb.append("Connection: Keep-Alive");
        else
            sb.append("Connection: Close");

        sb.append("\r\n");

        if (method == POST) {
            sb.append("Content-type: application/x-www-form-urlencoded\r\n");
            sb.append("Content-length: ");
            sb.append(postData.length());
            sb.append("\r\n");
        }

        // Captured before the blank line so that toWireFormat can add a Cookie header.
        header = sb.toString();
        sb.append("\r\n");

        if (method == POST)
            sb.append(postData);

        request = sb.toString();
    }


    /**
     * The only method codes that initialize accepts.
     */
    private static final int GET = 0;
    private static final int POST = 1;
}
