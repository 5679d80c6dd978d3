package stress.url.request;

import static app.util.ChartUtil.checkAttributes;
import static app.util.ChartUtil.checkChildElements;
import static app.util.ChartUtil.checkNotNull;
import static app.util.ChartUtil.getAttribute;
import static app.util.ChartUtil.getElementTexts;
import static app.util.ChartUtil.getIntAttribute;
import static app.util.ChartUtil.getRequiredAttribute;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents an XML URL request.
 */
public final class Request {

    private final String url;
    private final String label;
    private final String method;
    private final int frequency;
    private final ArrayList params = new ArrayList();
    private final ArrayList success;
    private final ArrayList fail;
    /**
     * This field is not final because it is assigned only when an auth element is present.
     */
    private Auth auth = null;
    private final ArrayList extraHeaders;

    /**
     * Creates a new Request.
     *
     * @param xrequest the 'request' element from an XML request document.
     */
    public Request(final Element xrequest) {
        checkNotNull(xrequest, "xrequest");

        final String[] childNames = new String[] {
            "param", "success", "fail", "auth", "extraHeaders"
        };

        final String[] attributes = new String[] {
            "url", "label", "method", "frequency"
        };

        checkChildElements(xrequest, childNames);
        checkAttributes(xrequest, attributes);

        this.url = getRequiredAttribute(xrequest, "url");

        // The label falls back to the URL, so url must be assigned before this line.
        this.label = getAttribute(xrequest, "label", this.url);

        // The method defaults to lowercase 'get'. Any other value is kept exactly as written, with
        // no case folding here.
        this.method = getAttribute(xrequest, "method", "get");

        // The frequency defaults to 1 when the attribute is absent.
        this.frequency = getIntAttribute(xrequest, "frequency", 1);

        // getElementsByTagName walks all descendants in document order. Params therefore keep
        // their XML order, and a param element nested deeper inside the request is included too.
        final NodeList params = xrequest.getElementsByTagName("param");
        for (int i = 0; i < params.getLength(); i++) {
            final Element xparam = (Element) params.item(i);
            // Param throws IllegalArgumentException for a bad name or value. That aborts this
            // Request and, through its caller, the whole RequestCollection.
            this.params.add(new Param(xparam));
        }

        this.success = getElementTexts(xrequest, "success");
        this.fail = getElementTexts(xrequest, "fail");

        final NodeList auth = xrequest.getElementsByTagName("auth");
        // Only the first auth element is used, and any later ones are ignored. With no auth
        // element, the field stays null and getAuth returns null.
        if (auth.getLength() > 0) {
            final Element xauth = (Element) auth.item(0);
            this.auth = new Auth(xauth);
        }

        this.extraHeaders = getElementTexts(xrequest, "extraHeaders");
    }

    /**
     * The URL to go to.
     *
     * @return the URL.
     */
    public final String getUrl() {
        return this.url;
    }

    /**
     * A label for the request; defaults to the URL.
     *
     * @return the label.
     */
    public final String getLabel() {
        return this.label;
    }

    /**
     * The HTTP method; defaults to 'get'.
     *
     * @return the method.
     */
    public final String getMethod() {
        return this.method;
    }

    /**
     * The number of times that the request should be sent.
     *
     * @return the number of times.
     */
    public final int getFrequency() {
        return this.frequency;
    }

    /**
     * Gets the number of URL parameters.
     *
     * @return The number of parameters.
     */
    public final int getParamCount() {
        return this.params.size();
    }

    /**
     * Gets a parameter to this request.
     *
     * @param index the index of the parameter.
     * @return the parameter.
     */
    public final Param getParam(final int index) {
        // Only Param objects are added to params, so this cast holds. An index outside 0 to
        // getParamCount() - 1 throws IndexOutOfBoundsException.
        return (Param) this.params.get(index);
    }

    /**
     * Gets the number of success values.
     *
     * @return the number of success values.
     */
    public final int getSuccessCount() {
        return this.success.size();
    }

    /**
     * Gets a success value.
     *
     * @param index index of the value (use <code>getSuccessCount</code> to find
     * the number).
     * @return the value.
     */
    public final String getSuccess(final int index) {
        // The cast assumes getElementTexts fills the list with Strings. getFail and getExtraHeader
        // rely on the same assumption.
        return (String) this.success.get(index);
    }

    /**
     * Gets the number of fail values.
     *
     * @return The number of fail values.
     */
    public final int getFailCount() {
        return this.fail.size();
    }

    /**
     * Gets a fail value.
     *
     * @param index index of the value (use <code>getFailCount()</code> to find
     * the number of fail values).
     * @return the fail value.
     */
    public final String getFail(final int index) {
        return (String) this.fail.get(index);
    }

    /**
     * Authorization details or null if not applicable.
     */
    public final Auth getAuth() {
        return this.auth;
    }

    /**
     * Gets the number of extra headers.
     *
     * @return the number of extra headers.
     */
    public final int getExtraHeaderCount() {
        return this.extraHeaders.size();
    }

    /**
     * Gets an extra HTTP header.
     *
     * @param index the header index.
     * @return the extra HTTP header.
     */
    public final String getExtraHeader(final int index) {
        return (String) this.extraHeaders.get(index);
    }
}
