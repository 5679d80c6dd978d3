/*
 * Edits an HTML template string in place by substituting placeholders and expanding repeat blocks,
 * both located with HtmlTag, and getTemplate returns the current text. Each call rewrites
 * template, so later calls see earlier replacements. A static method also builds an SSL socket
 * factory backed by TrustAllManager, and its type matches HttpClient.setSocketFactory.
 */
package app.http;

import app.html.HtmlParseException;
import app.html.HtmlTag;
import app.html.RepeatBlock;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class Template
{
    private String template;


    /**
     * Uses an "SSL" context whose only trust manager is TrustAllManager, so server certificates
     * are accepted without checks.
     */
    public static SSLSocketFactory trustAllSocketFactory()
        throws KeyManagementException, NoSuchAlgorithmException
    {
    TrustManager[] tma = { new TrustAllManager() };

        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, tma, new SecureRandom());
        return (sc.getSocketFactory());
    }


    public Template(String template)
    {
        this.template = template;
    }


    /**
     * Replaces each "!sub" tag that HtmlTag finds for name with value, treating null as "".
     * Returns early when no such tag exists.
     */
    public void replacePlaceholder(String name, String value)
        throws HtmlParseException
    {
        if (value == null)
            value = "";
        HtmlTag tag = new HtmlTag(template, "!sub", name);
        if (tag.isNotFound())
            return;

        int templateIndex = 0;
        StringBuilder sb =
            new StringBuilder(template.length() + value.length());

        while (! tag.isNotFound()) {
            // Copies the text between the previous tag and this one, then puts the value in place
            // of the tag. The search resumes just past the tag's end index, which is inclusive;
            // for example, a tag spanning 10 to 20 resumes at 21.
            sb.append(template.substring(templateIndex, tag.getStartIndex()));

            templateIndex = tag.getEndIndex() + 1;
            sb.append(value);

            tag = new HtmlTag(template, "!sub", name, "name", false,
                templateIndex);
        }

        // Appends the text after the last replaced tag.
        sb.append(template.substring(templateIndex));
        template = sb.toString();
    }


    public void replacePlaceholder(String name, int value)
        throws HtmlParseException
    {
        replacePlaceholder(name, String.valueOf(value));
    }


    /**
     * Replaces the repeat block named by rb with rb.getBlocksDone(), keeping the text before and
     * after it as HtmlTag reports them.
     */
    public void expandRepeat(RepeatBlock rb) throws HtmlParseException
    {
        HtmlTag inside = new HtmlTag(template, "!repeat", rb.getName(), "name",
            true);

        String before = inside.getBefore();
        String between = rb.getBlocksDone();
        String after = inside.getAfter();

        StringBuilder sb = new StringBuilder(before.length() +
            between.length() + after.length());
        sb.append(before);
        sb.append(between);
        sb.append(after);

        template = sb.toString();
    }


    public String getTemplate()
    {
        return (template);
    }
}
