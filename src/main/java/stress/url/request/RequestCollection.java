package stress.url.request;

import static app.util.ChartUtil.checkAttribute;
import static app.util.ChartUtil.checkChildElement;
import static app.util.ChartUtil.checkNotNull;
import static app.util.ChartUtil.getAttribute;
import static app.util.ChartUtil.parseXmlFile;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Represents an XML URL request collection.
 */
public final class RequestCollection {

    private final String baseURL;
    private final ArrayList requests = new ArrayList();

    /**
     * Creates a new RequestCollection.
     *
     * @param xmlFile the XML URL request collection document.
     */
    public RequestCollection(final File xmlFile) {
        checkNotNull(xmlFile, "xmlFile");

        final Document doc = parseXmlFile(xmlFile, false);

        final Element root = doc.getDocumentElement();
        checkChildElement(root, "request");

        //get the baseURL attribute
        checkAttribute(root, "baseURL");
        // The third argument is passed as the fallback, so getBaseURL can return null when the
        // root element has no baseURL attribute.
        this.baseURL = getAttribute(root, "baseURL", null);

        //get the request elements
        final NodeList elements = root.getElementsByTagName("request");
        // getElementsByTagName matches request elements at any depth below the root, in document
        // order, so nested ones are collected too. A file with no match at all aborts
        // construction.
        if (elements.getLength() == 0) {
            throw new RuntimeException("The collection must contain at least one request.");
        }
        for (int i = 0; i < elements.getLength(); i++) {
            final Element element = (Element) elements.item(i);
            // A Request that fails to parse throws out of this loop, so no collection is built
            // from a partly bad file.
            this.requests.add(new Request(element));
        }
    }

    /**
     * The base URL.
     */
    public final String getBaseURL() {
        return this.baseURL;
    }

    /**
     * Gets the number of requests in this collection.
     *
     * @return The number of requests.
     */
    public final int getRequestCount() {
        return this.requests.size();
    }

    /**
     * Gets a request from this collection.
     *
     * @param index the index of the request.
     * @return the requested request.
     */
    public final Request getRequest(final int index) {
        // Only Request objects are ever added to the list, so the cast holds. An index outside 0
        // to getRequestCount() - 1 throws IndexOutOfBoundsException.
        return (Request) this.requests.get(index);
    }
}
