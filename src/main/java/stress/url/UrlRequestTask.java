package stress.url;

import app.html.HtmlParseException;
import app.html.HtmlTag;
import app.http.HttpException;
import app.http.HttpRequest;
import app.http.HttpResponse;
import app.http.ResponseCallback;
import app.util.ChartUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import lombok.SneakyThrows;

import stress.ClientData;
import stress.Counter;
import stress.StressTask;
import stress.url.request.Auth;
import stress.url.request.Param;
import stress.url.request.Request;

/**
 * Stress task that sends one configured HTTP request per call, optionally
 * loads the images of the returned page, and checks the response for
 * required and forbidden strings.
 */
public final class UrlRequestTask
implements ResponseCallback, StressTask
{
    private final String baseUrl;
    private final Request request;

    private final String fullUrl;
    private final String name;
    private final int mainShare; // repeats (modulo the client's value) in
                                 // which images are fully downloaded
                                 // instead of requested If-Modified-Since
    private final String query;
    private final String[] requiredStrings;
    private final String[] forbiddenStrings;

    // Parts of the url taken from the above fullUrl:
    private final boolean secure;
    private final String host;
    private int port;
    private final String file;

    private int method;
    private String credentials;
    private String headers = "User-Agent: Mozilla/5.0 (compatible; Stress Tester)";

    private String ifModifiedSince;

    // Handling of special "#" characters:
    private IndexRange[] specialNumbers = null;
    private int requestNum = 0;

    // The rest are statistics:
    private int setCookieHeaders = 0;
    private int cookieCount = 0;
    private int deletedCookieCount = 0;
    private PageStats mainStats = new PageStats();
        // Stats from the result page itself.
    private ImageStats imageStats = new ImageStats();
        // Stats from requests to images referenced by the response
        // to this request.

    @SneakyThrows
    public UrlRequestTask(String baseUrl, Request request)
    {
        ChartUtil.checkNotNull(request, "request");

        this.baseUrl = baseUrl;
        this.request = request;

        String bodyType = request.getMethod();
        String url = request.getUrl();

        // Absolute URLs are used as given even when baseUrl is set. A relative URL is appended to
        // baseUrl with no separator added.
        if (baseUrl == null &&
            !url.startsWith("http://") &&
            !url.startsWith("https://"))
        {
            throw new RuntimeException(
                "When no baseURL is specified on the collection, " +
                "all url attributes must begin with \"http://\" or " +
                "\"https://\". " +
                "The following url does not: " + url);
        }
        if (baseUrl != null &&
            !url.startsWith("http://") &&
            !url.startsWith("https://"))
        {
            url = baseUrl + url;
        }
        fullUrl = url;

        name   = request.getLabel();
        mainShare = request.getFrequency();

        // Construct query string (starts with the 1st param. No "?"):
        StringBuilder sb = new StringBuilder();
        // '&' goes only between parameters; with none, query is empty.
        for(int i = 0; i < request.getParamCount(); ++i)
        {
            Param param = request.getParam(i);
            sb.append(param.getName());
            sb.append('=');
            // URLEncoder turns '#' into %23, so special-number markers survive only in unencoded
            // values or in names.
            if(param.isEncode())
                sb.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            else
                sb.append(param.getValue());

            if(i < (request.getParamCount() - 1))
                sb.append('&');
        }
        query = sb.toString();

        requiredStrings = new String[request.getSuccessCount()];
        forbiddenStrings = new String[request.getFailCount()];
        for(int i = 0; i < requiredStrings.length; ++i)
            requiredStrings[i] = request.getSuccess(i);
        for(int i = 0; i < forbiddenStrings.length; ++i)
            forbiddenStrings[i] = request.getFail(i);

        // The comparisons are case-sensitive. Code 0 means get, which loadImages also uses for
        // images.
        if(bodyType.equals("get"))
            method = 0;
        else if(bodyType.equals("post"))
            method = 1;
        else
            throw new Exception("method must be 'get' or 'post'");

        //Split URL into parts:
        URL uurl = new URL(fullUrl);
        secure = uurl.getProtocol().equalsIgnoreCase("https");
        host = uurl.getHost();
        port = uurl.getPort();
        // URL.getPort() returns -1 when the URL has no explicit port.
        if(port == -1)
        {
            if (secure)
                port = 443;
            else
                port = 80;
        }
        file = uurl.getFile();

        Auth auth = request.getAuth();
        // Without auth, credentials stay null.
        if(auth != null)
            credentials = auth.getUsername() + ":" + auth.getPassword();

        // Extra headers follow the default User-Agent line and are CRLF-separated.
        for(int i = 0; i < request.getExtraHeaderCount(); ++i)
            headers += "\r\n" + request.getExtraHeader(i);

        // Must run after query is built, because it parses this.query.
        parseSpecialNumbers();

        {
            // Built once here, so every non-download image request sends the same date, one year
            // ahead in GMT.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.YEAR, 1); // one year from now

            TimeZone GMT = TimeZone.getTimeZone("GMT");
            SimpleDateFormat dateFormat =
                new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
            dateFormat.setTimeZone(GMT);

            ifModifiedSince = "If-Modified-Since: " +
                dateFormat.format(cal.getTime());
        }
    }

    //--------------------------------------------------------
    // implementing StressTask
    //--------------------------------------------------------

    /**
     * Called in a repeat loop.
     */
    @Override
    public final String execute(ClientData clientData, int repeatNum,
        Counter responseSize) throws HttpException, IOException
    {
        ChartUtil.checkNotNull(clientData, "clientData");
        ChartUtil.checkNotNegative(repeatNum, "repeatNum");
        ChartUtil.checkNotNull(responseSize, "responseSize");

        UrlClientData client = (UrlClientData) clientData;

        // Without markers the same query is sent on every call.
        String dynamicQuery = query;
        if (this.specialNumbers != null)
        { // Do "#" replacement:
            dynamicQuery = buildRequestUrl();
        }

        HttpRequest hr = new HttpRequest(this.method,
            this.host, this.port, this.file, dynamicQuery,
            false, this.secure, this.credentials, this.headers);

        // The callback is cleared again before loadImages runs, so image requests made below run
        // without it.
        client.getClient().setResponseCallback(this);

        long startTime = System.currentTimeMillis();
        HttpResponse sresponse =
            client.getClient().send(hr);
        long connectTime = System.currentTimeMillis() - startTime;

        client.getClient().setResponseCallback(null);

        // If images are loaded, download associated images to main page:
        int imageSize = 0;
        // Images are only loaded for clients that load images and HTML pages, and mainStats is only
        // updated in this case. A parse or URL error is printed and the stats are still recorded.
        if(client.isLoadImages() &&
            sresponse.getContentType() != null &&
            sresponse.getContentType().startsWith("text/html"))
        {
            try
            {
                imageSize = loadImages(client, repeatNum, sresponse);
            }
            catch(HtmlParseException e)
            {
                System.err.println(e);
            }
            catch(MalformedURLException e)
            {
                System.err.println(e);
            }

            mainStats.getTimes().add((int) connectTime);
            mainStats.getSizes().add(sresponse.getBody().length);
        }

        //Handle verifying the result from server:
        String type = sresponse.getContentType();
        if(type == null)
            type = "";
        StringBuilder errors = new StringBuilder();

        // Verify the contents of the response:
        if (type.startsWith("text"))
        {
            String response = sresponse.getBodyText();

            for(int i = 0; i < requiredStrings.length; ++i)
            {
                if (!ChartUtil.contains(response, requiredStrings[i]))
                {
                    if (errors.length() > 0)
                        errors.append("\n");

                    errors.append("Response did not contain \"" +
                        requiredStrings[i] + "\".");
                    // Only the first missing required string is reported.
                    break;
                }
            }

            for(int i = 0; i < forbiddenStrings.length; ++i)
            {
                if (ChartUtil.contains(response, forbiddenStrings[i]))
                {
                    if (errors.length() > 0)
                        errors.append("\n");

                    errors.append("Response contained \"" +
                        forbiddenStrings[i] + "\".");
                    // Only the first forbidden string found is reported.
                    break;
                }
            }
        }

        // The byte count includes image bytes and is set even when the request is reported as
        // failed.
        responseSize.setValue(sresponse.getBody().length + imageSize);

        // A non-200 status takes precedence, and any content errors are dropped.
        if (sresponse.getStatusCode() != 200)
            return "Response code was " + sresponse.getStatusCode() +
                " instead of 200. (If this is a redirect code and redirects " +
                "are being followed, this means that too many redirects " +
                "happened in a row.)";

        // null signals success to the caller.
        if (errors.length() == 0)
            return null;
        else
            return errors.toString();
    }

    /**
     * Must implement ResponseCallback to catch "Set-Cookie" headers.
     */
    @Override
    public final synchronized void onResponse(HttpResponse response)
    {
        // The cookie counters only grow when the response had a Set-Cookie header.
        String setCookie = response.getSetCookieHeader();

        if(setCookie != null)
        {
            ++setCookieHeaders;

            cookieCount += response.getCookies().size();
            deletedCookieCount += response.getDeletedCookieCount();
        }
    }

    @Override
    public final String getName()
    {
        return name;
    }

    @Override
    public final int getWeight()
    {
        return mainShare;
    }

    @Override
    public final void appendTo(StringBuilder sb)
    {
        ChartUtil.checkNotNull(sb, "sb");

        String ls = System.getProperty("line.separator");
        DecimalFormat dformat = new DecimalFormat("#,###");
        // The image section is printed only once at least one page has had its images loaded.
        if (
            this.imageStats.getGoodCounts().getSummary().getCount() > 0 ||
            this.imageStats.getBadCounts().getSummary().getCount() > 0
           )
        { // image stats:
            if (this.mainStats.getTimes().getSummary().getCount() > 0)
            {
                sb.append("main stats:");
                sb.append(ls);
                sb.append("time: ");
                sb.append(this.mainStats.getTimes().format(dformat));
                sb.append("size: ");
                sb.append(this.mainStats.getSizes().format(dformat));
            }

            sb.append("image stats:");
            sb.append("  num avg= ");
            sb.append(dformat.format(
                this.imageStats.getGoodCounts().getSummary().getAverage()));
            sb.append("  num bad avg = ");
            sb.append(dformat.format(
                this.imageStats.getBadCounts().getSummary().getAverage()));
            sb.append(ls);

            sb.append("fl t.: ");
            sb.append(this.imageStats.getFullLoadTimes().format(dformat));

            if (this.imageStats.getNotModifiedTimes().getSummary().getCount() > 0)
            {
                sb.append("nm t.: ");
                sb.append(this.imageStats.getNotModifiedTimes().format(dformat));
            }

            sb.append("fl s.: ");
            sb.append(this.imageStats.getFullLoadSizes().format(dformat));
        }

        sb.append("#Set-Cookie headers : #cookies : #0maxAge = " +
            this.setCookieHeaders);
        sb.append(" : " + this.cookieCount + " : " + this.deletedCookieCount);
        sb.append(ls);
    }

    //--------------------------------------------------------
    //--------------------------------------------------------

    private int loadImages(UrlClientData client, int repeatNum,
        HttpResponse sresponse)
            throws HtmlParseException, HttpException,
                UnsupportedEncodingException, MalformedURLException
    {
        // With full load frequency 10 and mainShare 3, repeats 0-2, 10-12 and so on download fully
        // and the rest send If-Modified-Since.
        boolean download =
            ((repeatNum % client.getFullLoadFrequency()) < mainShare);

        String headers = null;
        if (!download)
            headers = this.ifModifiedSince;

        String text = sresponse.getBodyText();
        HtmlTag t = new HtmlTag(text, "img");

        long startTime = System.currentTimeMillis();

        // No URLs have been seen for this request yet:
        int goodCount = 0;
        int badCount = 0;
        int totalSize = 0;

        // Cleared per page: a repeated image within one page is fetched once, but it is fetched
        // again on the next repeat.
        client.getSeenUrls().clear();
        while(!t.isNotFound())
        {
            String url = t.getAttributeValue("src");
            // An img with no src, such as a lazy-loading one, has nothing to fetch.
            String absUrl = url == null ? null : ChartUtil.resolveUrl(this.fullUrl, url);

            if(absUrl != null && !client.getSeenUrls().contains(absUrl))
            { // This url has not been tried yet for this page. Try it:
                client.getSeenUrls().add(absUrl);

                HttpRequest hr = new HttpRequest(0, new URL(absUrl),
                        client.isKeepAlive(), null, headers);
                try
                {
                    HttpResponse res = client.getClient().send(hr);
                    int code = res.getStatusCode();
                    // 304 counts as good because non-download requests carry If-Modified-Since.
                    if(code == 200 || code == 304)
                        ++goodCount;
                    else
                        ++badCount;

                    totalSize += res.getBody().length;
                }
                catch(IOException e)
                {
                    ++badCount;
                }
            }

            // Resumes the search just after the previous img tag.
            t = new HtmlTag(text, "img", null, null, false, t.getEndIndex() + 1);
        }

        client.getClient().close();

        // Covers every image request for the page, including failed ones.
        long connectTime = System.currentTimeMillis() - startTime;
        this.imageStats.getGoodCounts().add(goodCount);
        this.imageStats.getBadCounts().add(badCount);

        if (download)
        { // images were fully downloaded
            this.imageStats.getFullLoadTimes().add((int) connectTime);
            this.imageStats.getFullLoadSizes().add(totalSize);
        }
        else
        { // images were requested with If-Modified-Since
            this.imageStats.getNotModifiedTimes().add((int) connectTime);
        }

        return totalSize;
    }

    /**
     * Parses out # keywords from the query and sets the field
     * this.specialNumbers accordingly.
     */
    private void parseSpecialNumbers()
    {
        final String query = this.query;
        final char DELIM = '#';

        // Parse out special numbers:
        ArrayList<IndexRange> al =
                new ArrayList<IndexRange>();

        int start, end = -1;
        start = query.indexOf(DELIM);
        // Markers pair up left to right; an odd number of '#' throws. For "id=#1-5:1#" the text
        // "1-5:1" is parsed as a range.
        while(start != -1)
        { // Pound sign found. Get to the closing pound sign:
            end = query.indexOf(DELIM, start + 1);
            if(end == -1)
                throw new RuntimeException("End of special " +
                        "number not found.");

            String special = query.substring(start + 1, end);
            // A comma means a list, otherwise a range:
            int comma = special.indexOf(',');
            IndexRange ps;
            if(comma != -1)
                ps = parseListSpecial(special, start, end);
            else
                ps = parseRangeSpecial(special, start, end);

            al.add(ps);
            start = query.indexOf(DELIM, end + 1);
        }

        if(al.size() > 0)
        { // There were special numbers in the query:
            this.specialNumbers = new IndexRange[al.size()];
            for(int i = 0; i < al.size(); ++i)
                this.specialNumbers[i] = al.get(i);
        }
    }

    /**
     * Parse out a list special number. Such as #extra,advanced#
     * 
     * @param special The text between the two '#'.
     * @param start The index within the query of the first '#'.
     * @param end   The index within the query of the last '#'.
     */
    private static IndexRange parseListSpecial(
        String special, int start, int end)
    {
        ArrayList<String> alString =
            new ArrayList<String>();
        int comma = special.indexOf(',');
        int nextStart = 0;

        while(comma != -1)
        {
            String num = special.substring(nextStart, comma);
            alString.add(num);

            nextStart = comma + 1;
            comma = special.indexOf(',', nextStart);
        }

        // The text after the last comma is always added, so "a,b," yields "a", "b" and an empty
        // string.
        alString.add(special.substring(nextStart));

        String[] list =
            new String[alString.size()];

        for(int i = 0; i < alString.size(); ++i)
            list[i] = alString.get(i);

        IndexRange ps = new IndexRange(start, end, list);

        return ps;
    }

    /**
     * Parse out a range special number.
     *
     * @param start The index within the query of the first '#'.
     * @param end   The index within the query of the last '#'.
     */
    private static IndexRange parseRangeSpecial(
        String special, int start, int end)
    {
        // Format: leftValue-rightValue:increment

        // Get out into: leftValue, rightValue, increment
        int dash = special.indexOf('-');
        // The range form is left-right:increment, such as 1-5:2. A negative left value like -1-5:1
        // finds the dash at index 0, leaves strLeft empty and fails in parseInt.
        if (dash == -1)
            throw new RuntimeException("Dash not found in special number.");

        int colon = special.indexOf(':');
        if (colon == -1)
            throw new RuntimeException("Colon not found in special number.");

        String strLeft = special.substring(0, dash);
        String strRight = special.substring(dash + 1, colon);
        String strIncrement = special.substring(colon + 1);

        int leftInt, rightInt, increment;

        try
        {
            leftInt = Integer.parseInt(strLeft);
            rightInt = Integer.parseInt(strRight);
            increment = Integer.parseInt(strIncrement);
        }
        catch(NumberFormatException e)
        {
            throw new RuntimeException(
                "SpecialNumber format bad - NumberFormatException");
        }

        if (increment <= 0)
            throw new RuntimeException(
                "increment in special number can't be negative.");

        // limit counts the values from left to right inclusive, with the opposite sign to the
        // direction: 5-1 gives 5, and 1-5 gives -5.
        int limit = leftInt - rightInt;

        if (limit >= 0)
            ++limit;
        else
            --limit;

        return new IndexRange(start, end, leftInt, rightInt, limit, increment);
    }

    /**
     * @see stress.url.IndexRange
     * @return The query string to send on the next turn.
     */
    private String buildRequestUrl()
    {
        int requestNumLocal;

        // Concurrent execute calls each take a distinct requestNum, so they step through the
        // markers without sharing a value.
        synchronized(this)
        {
            requestNumLocal = requestNum;
            ++requestNum;
        }

        StringBuilder urlResult =
            new StringBuilder(query.length());

        String fill;
        int leftover = 0;

        for(int l = 0; l < specialNumbers.length; ++l)
        {
            IndexRange p = specialNumbers[l];

            // List markers cycle by request number: with three entries, requests 0 to 5 pick 0, 1,
            // 2, 0, 1, 2.
            if(p.list == null)
            {
                // Java's remainder takes the sign of the dividend, so for a non-negative product
                // this lies in 0..|limit|-1 whichever sign limit has. With limit -5 (1-5) and
                // increment 2, requests 0 to 4 add 0, 2, 4, 1, 3 to offset and then the cycle
                // repeats; a positive limit (5-1) subtracts them instead.
                int value = p.offset - Integer.signum(p.limit) *
                    ((requestNumLocal * p.increment) % p.limit);
                fill = String.valueOf(value);
            }
            else
                fill = p.list[(requestNumLocal) % p.list.length];

            // Copies the text before this marker and replaces the whole #...# with fill; endIndex
            // + 1 skips the closing '#'. This relies on specialNumbers being in query order, which
            // parseSpecialNumbers produces.
            urlResult.append(query.substring(leftover, p.startIndex));
            urlResult.append(fill);
            leftover = p.endIndex + 1;
        }
        urlResult.append(query.substring(leftover));

        return urlResult.toString();
    }
}
