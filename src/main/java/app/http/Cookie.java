/*
 * Holds one cookie's name, value and attributes, which are set through mutators after
 * construction, and renders it into request Cookie header text through appendTo. Version 0 writes
 * a bare name=value pair. A nonzero version writes the quoted form with a $Version prefix plus any
 * domain and path. HttpClient keeps these objects in its cookie list and checks domain, path and
 * the secure flag before appending one to a request.
 */
package app.http;

import app.util.ChartUtil;

public final class Cookie
{
    private final String name;
    private String value;
    private String domain = null;
    private String path = null;
    /**
     * Defaults to -1; HttpClient treats a max age of exactly 0 as a delete request and stores a
     * cookie with any other value.
     */
    private int maxAge = -1;
    /**
     * Stays 0 unless setVersion is called; it selects the output format in appendTo.
     */
    private int version = 0;
    private boolean secure = false;


    public Cookie(String name, String value)
    {
        ChartUtil.checkNotBlank(name, "name");
        ChartUtil.checkNotNull(value, "value");
        this.name = name;
        this.value = value;
    }


    public final String getName()
    {
        return name;
    }


    public final String getDomain()
    {
        return domain;
    }


    public final String getPath()
    {
        return path;
    }


    public final int getMaxAge()
    {
        return maxAge;
    }


    public final boolean isSecure()
    {
        return secure;
    }


    public final void setDomain(String domain)
    {
        this.domain = domain;
    }


    public final void setPath(String path)
    {
        this.path = path;
    }


    public final void setMaxAge(int maxAge)
    {
        this.maxAge = maxAge;
    }


    public final void setVersion(int version)
    {
        // Negative versions are rejected; any positive value selects the quoted format.
        ChartUtil.checkNotNegative(version, "version");
        this.version = version;
    }


    public final void setSecure(boolean secure)
    {
        this.secure = secure;
    }


    /**
     * Appends only this cookie's text, with no header name or separator; the caller adds "; "
     * between cookies. Example: name id, value 7, version 1, path /a gives $Version=1; id="7";
     * path="/a".
     */
    public final void appendTo(StringBuilder sb)
    {
        ChartUtil.checkNotNull(sb, "sb");

        // Version 0 leaves out domain and path even when they are set.
        if (version == 0) {
            sb.append(name);
            sb.append('=');
            sb.append(value);
        }
        else {
            sb.append("$Version=");
            sb.append(version);
            sb.append("; ");
            sb.append(name);
            sb.append("=\"");
            sb.append(value);
            sb.append('"');
            if (domain != null) {
                sb.append("; domain=\"");
                sb.append(domain);
                sb.append('"');
            }
            if (path != null) {
                sb.append("; path=\"");
                sb.append(path);
                sb.append('"');
            }
        }
    }


    /**
     * Debug text used by printCookies; the value and max age are not included.
     */
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("name = ");
        sb.append(name);
        sb.append(", version = ");
        sb.append(version);
        sb.append(", domain = ");
        sb.append(domain);
        sb.append(", path = ");
        sb.append(path);
        sb.append(",  secure = ");
        sb.append(secure);
        return sb.toString();
    }
}
