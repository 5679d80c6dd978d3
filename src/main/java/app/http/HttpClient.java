/*
 * Sends HttpRequest objects over a reused socket and parses the replies into HttpResponse objects,
 * with optional redirect following and a cookie store. send calls sendRequest once per hop.
 * sendRequest opens or reuses the connection through connect, adds matching cookies, and writes
 * the request. It then reads the status and headers, reads a chunked or length-delimited body,
 * decides whether to close, stores Set-Cookie results and notifies the callback. socket, writer,
 * reader and lastRequest are shared state that close and connect reset, and the header, line and
 * body buffers are reused across calls.
 */
package app.http;

import app.buffer.ByteSink;
import app.util.ChartUtil;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class HttpClient
{
    /**
     * Static, so the limit applies to every client; send stops following after this many hops and
     * returns the last response it got.
     */
    private static int maxRedirects = 3;
    /**
     * Static and used only for https requests; plain http opens a java.net.Socket directly.
     */
    private static SocketFactory socketFactory =
        SSLSocketFactory.getDefault();
    private Socket socket = null;
    private PrintWriter writer;
    private BufferedInputStream reader;
    private HttpRequest lastRequest = null;
    private boolean followRedirects = false;
    private boolean useCookies = true;
    private boolean verbose = false;
    private final StringBuilder headerBuffer = new StringBuilder(200);
    private final ByteSink lineBuffer = new ByteSink(80);
    private final ByteSink bodyBuffer = new ByteSink(8192);
    /**
     * Public and kept across requests; storeCookies drops entries with the same name, domain and
     * path before adding new ones.
     */
    public final ArrayList cookies = new ArrayList(4);
    private ResponseCallback listener = null;


    public static void setMaxRedirects(int limit)
    {
        ChartUtil.checkPositive(limit, "limit");
        maxRedirects = limit;
    }


    public static void setSocketFactory(SSLSocketFactory factory)
    {
        ChartUtil.checkNotNull(factory, "factory");
        socketFactory = factory;
    }


    /**
     * Does nothing when no socket is open. Errors while closing are ignored, and socket is cleared
     * in every case so the next connect opens a fresh one.
     */
    public final void close()
    {
        if (socket == null)
            return;

        try {
            if (writer != null)
                writer.close();

            if (reader != null)
                reader.close();

            socket.close();
        }
        catch (IOException e) {
        }
        finally {
            socket = null;
        }
    }

    
    /**
     * Follows 301, 302, 303 and 307 only when followRedirects is set, resolving Location against
     * the first request's URL and sending each hop as a GET. Example: with maxRedirects 3 and a
     * chain of four redirects, the fourth redirect response is returned. An IOException closes the
     * socket before it is rethrown.
     */
    public final HttpResponse send(HttpRequest r)
        throws HttpException, IOException
    {
        ChartUtil.checkNotNull(r, "request");
        HttpResponse resp;

        try {
            resp = sendRequest(r);
            int code = resp.getStatusCode();
            int nRedirect = 0;

            while (followRedirects) {
                if (code != 301 && code != 302 && code != 303 && code != 307)
                    break;

                if (nRedirect >= maxRedirects)
                    break;

                String loc = resp.getHeader("location");
                String absUrl = ChartUtil.resolveUrl(r.getUrl(), loc);
                resp = sendRequest(r.redirect(new URL(absUrl)));

                code = resp.getStatusCode();
                ++ nRedirect;
            }
        }
        catch (IOException ex) {
            close();
            throw ex;
        }

        return resp;
    }


    public final void setFollowRedirects(boolean f)
    {
        this.followRedirects = f;
    }


    public final void setUseCookies(boolean c)
    {
        this.useCookies = c;
    }


    public final void setVerbose(boolean v)
    {
        this.verbose = v;
    }


    private void printCookies()
    {
        if (cookies.size() == 0) {
            System.out.println("current list of cookies: (none)");
            return;
        }

        System.out.println("current list of cookies:");
        for (int i = 0; i < cookies.size(); ++ i) {
            Cookie cookie = (Cookie) cookies.get(i);
            System.out.println(cookie.toString());
        }
    }


    public final void setResponseCallback(ResponseCallback r)
    {
        listener = r;
    }


    /**
     * Closes an open socket when the garbage collector finalizes the client.
     */
    protected final void finalize()
    {
        close();
    }


    /**
     * The steps run in a fixed order: connect, build the cookie line, write, read headers, read
     * the body, maybe close, store cookies, notify. The body must be fully read before a
     * kept-alive socket is reused, or the next response would be read starting in the middle of
     * this body.
     */
    private HttpResponse sendRequest(HttpRequest req)
        throws HttpException, IOException
    {
        HttpResponse resp = new HttpResponse();

        boolean newSocket = connect(req);

        String cookieString;
        if (! useCookies) {
            cookieString = null;
        }
        else {
            // A cookie is sent only if the request host ends with its domain (ignoring case) and
            // the request path starts with its path. A secure cookie is also sent only over https.
            StringBuilder sb = new StringBuilder(cookies.size() * 50);
            sb.append("Cookie: ");

            int n = 0;
            for (int i = 0; i < cookies.size(); ++ i) {
                Cookie cookie = (Cookie) cookies.get(i);
                String domain = cookie.getDomain();
                String p = cookie.getPath();

                if (! ChartUtil.endsWithIgnoreCase(req.getHost(), domain))
                    continue;

                if (! req.getPath().startsWith(p))
                    continue;

                if (cookie.isSecure() && ! req.isSecure())
                    continue;

                if (n > 0)
                    sb.append("; ");

                cookie.appendTo(sb);
                ++ n;
            }
            // With no matching cookie, the prepared request text is sent unchanged.
            cookieString = (n == 0) ? null : sb.toString();
        }

        writer.print(req.toWireFormat(cookieString));
        writer.flush();

        // A length of -1 makes readBody read until the stream ends; for a non-200 status it
        // becomes 0, so the body is taken as empty.
        int expectedLength = readHeaders(newSocket, req, resp);
        if (expectedLength == -1 && resp.getStatusCode() != 200)
            expectedLength = 0;

        String encoding = resp.getHeader("Transfer-Encoding");
        boolean chunked = encoding != null &&
            encoding.equalsIgnoreCase("chunked");

        if (chunked)
            readChunkedBody(resp);
        else
            readBody(expectedLength, resp);

        boolean serverWantsClose = false;
        String conn = resp.getHeader("connection");

        // Without a Connection header, a response at HTTP/1.0 or older counts as closing; an
        // explicit "close" counts whatever the version.
        if ((conn == null && ! resp.isKeepAlive()) ||
            (conn != null && conn.equalsIgnoreCase("close")))
        {
            serverWantsClose = true;
        }

        // A body that was read to the end of the stream leaves nothing usable on the socket, so
        // that case also closes.
        if (! req.isKeepAlive() || serverWantsClose ||
            (expectedLength == -1 && ! chunked))
        {
            close();
        }

        // Runs after the body is read, so the callback sees the response with its cookie results
        // already set.
        storeCookies(resp, req.getHost());

        if (listener != null)
            listener.onResponse(resp);

        return resp;
    }


    /**
     * Fills the shared header buffer with the status line and a map with the headers, and returns
     * the length value from ChartUtil.readHeaders.
     */
    private int readHeaders(boolean newSocket, HttpRequest req,
        HttpResponse resp) throws HttpException, IOException
    {
        headerBuffer.setLength(0);
        HashMap hm = new HashMap();
        int length;

        try {
            length = ChartUtil.readHeaders(headerBuffer, hm, lineBuffer, reader);
        }
        catch (EOFException ex) {
            // End of stream on a fresh socket is passed on. A reused socket may have been closed
            // by the server while idle, so the request is written once more on a new connection.
            if (newSocket)
                throw ex;

            System.out.println("retrying request.");
            close();
            connect(req);
            writer.print(req.getRequest());
            writer.flush();
            length = ChartUtil.readHeaders(headerBuffer, hm, lineBuffer, reader);
            System.out.println("retry succeeded");
        }

        resp.parseStatusLine(headerBuffer.toString());
        resp.setHeaders(hm);

        if (resp.getStatusCode() == 100) {
            // a 100 response is followed by the actual one, so read again
            length = readHeaders(true, req, resp);
        }

        return (length);
    }


    /**
     * With -1 the stream is read byte by byte until it ends; otherwise exactly expectedLength
     * bytes are read into a new array.
     */
    private void readBody(int expectedLength, HttpResponse resp)
        throws IOException
    {
        if (expectedLength == -1) {
            bodyBuffer.reset();

            for (int i = reader.read(); i != -1; i = reader.read())
                bodyBuffer.write((byte) i);

            resp.setBody(bodyBuffer.toByteArray());
        }
        else {
            byte[] body = new byte[expectedLength];
            ChartUtil.readFully(reader, body, 0, body.length);
            resp.setBody(body);
        }
    }


    /**
     * Each chunk is a hex size line, that many bytes, then a CRLF that skip(2) passes over; a size
     * of 0 ends the loop. Trailer lines are then read until the first empty one.
     */
    private void readChunkedBody(HttpResponse resp)
        throws IOException
    {
        bodyBuffer.reset();
        String line = ChartUtil.readLine(reader, lineBuffer);
        int size = parseChunkSize(line);

        while (size > 0) {
            bodyBuffer.readFrom(reader, size);
            reader.skip(2);
            line = ChartUtil.readLine(reader, lineBuffer);
            size = parseChunkSize(line);
        }

        // There may be headers after the chunks. We read them here and
        // discard them.

        do {
            line = ChartUtil.readLine(reader, lineBuffer);
        } while (line.length() > 0);

        resp.setBody(bodyBuffer.toByteArray());
    }


    /**
     * Drops any ';' extension and parses the rest as hex. Example: 1a;x=y gives 26. A line that is
     * not hex throws NumberFormatException.
     */
    private static int parseChunkSize(String line)
    {
        int i = line.indexOf(';');
        if (i != -1)
            line = line.substring(0, i);
        int n = Integer.parseInt(line.trim(), 16);
        return (n);
    }


    /**
     * Puts the header name back before parsing, and records the raw header and the parsed cookies
     * on the response. After matching entries are removed, a cookie with max age 0 is counted as
     * deleted and not stored.
     */
    private void storeCookies(HttpResponse resp, String host)
        throws HttpException
    {
        String header = resp.getHeader("Set-Cookie");
        if (header == null)
            return;

        header = "Set-Cookie: " + header;
        ArrayList newCookies = ChartUtil.parseCookies(header, host);
        resp.setSetCookieHeader(header);
        resp.setCookies(newCookies);
        int deleteCount = 0;

        for (int i = 0; i < newCookies.size(); ++ i) {
            Cookie cookie = (Cookie) newCookies.get(i);

            // check if this cookie already exists by comparing name, domain
            // and path. if so, remove it from list

            for (int j = 0; j < cookies.size(); ++ j) {
                Cookie checkCookie = (Cookie) cookies.get(j);

                if (! cookie.getName().equals(checkCookie.getName()))
                    continue;

                if (! cookie.getDomain().equalsIgnoreCase(
                          checkCookie.getDomain()))
                {
                    continue;
                }

                if (! cookie.getPath().equals(checkCookie.getPath()))
                    continue;

                cookies.remove(j);
            }

            // A max age of 0 means deletion: the older matching entry was removed above, and
            // nothing replaces it.
            if (cookie.getMaxAge() != 0)
                cookies.add(cookie);
            else
                ++ deleteCount;
        }

        resp.setDeletedCookieCount(deleteCount);

        if (verbose) {
            System.out.println("new cookies received = " + header);
            printCookies();
        }
    }


    /**
     * Reuses the open socket only if host, port and secure flag all equal those of the previous
     * request; otherwise it closes that socket and opens a new one. It returns whether a new
     * socket was opened, which readHeaders uses to decide on a retry.
     */
    private boolean connect(HttpRequest req) throws IOException
    {
        String reqHost = req.getHost();
        int reqPort = req.getPort();
        boolean reqSecure = req.isSecure();

        // lastRequest is set on every call before any socket exists, so it is non-null whenever
        // socket is.
        boolean newSocket = socket == null ||
            ! reqHost.equals(lastRequest.getHost()) ||
            reqPort != lastRequest.getPort() ||
            reqSecure != lastRequest.isSecure();

        lastRequest = req;

        if (newSocket) {
            if (socket != null)
                close();

            if (reqSecure) {
                // The handshake is started here, so TLS failures surface at connect time and not
                // on the first write.
                socket = socketFactory.createSocket(reqHost, reqPort);
                ((SSLSocket) socket).startHandshake();
            }
            else
                socket = new Socket(reqHost, reqPort);

            writer = new PrintWriter(socket.getOutputStream());
            reader = new BufferedInputStream(socket.getInputStream());
        }

        return (newSocket);
    }
}
