package stress.url.request;

import static app.util.ChartUtil.checkAttributes;
import static app.util.ChartUtil.checkChildElement;
import static app.util.ChartUtil.checkNotNull;
import static app.util.ChartUtil.containsAny;
import static app.util.ChartUtil.containsHash;
import static app.util.ChartUtil.getAttribute;
import static app.util.ChartUtil.getBooleanAttribute;
import static app.util.ChartUtil.getRequiredAttribute;

import org.w3c.dom.Element;

/**
 * A single URL parameter.
 */
public final class Param {

    private final String name;
    private final String value;
    private final boolean encode;

    /**
     * Creates a new Param.
     *
     * @param xmlParam XML element representing the parameter.
     * @throws IllegalArgumentException if the param name contains invalid characters or the value contains invalid characters.
     */
    public Param(final Element xmlParam) {
        checkNotNull(xmlParam, "xparam");
        checkChildElement(xmlParam, null);
        checkAttributes(xmlParam, new String[] {
                    "name", "value", "encode"
                });

        this.name = getRequiredAttribute(xmlParam, "name");
        // A missing value becomes the empty string, and a missing encode flag means false, so the
        // stricter unencoded value rules apply by default.
        this.value = getAttribute(xmlParam, "value", "");
        this.encode = getBooleanAttribute(xmlParam, "encode", false);

        //check param name
        if (containsAny(this.name, "&=?+% ")) {
            // A name is rejected for any of & = ? + % or a space, whatever encode is set to. This
            // check runs before the value check, so a bad name is reported first.
            throw new IllegalArgumentException(
                    "param name cannot contain spaces or any of the following characters: "
                    + "&=?+%  The invalid name: " + this.name);
        }

        //check param value
        if (this.encode) {
            // With encode on, the value is checked only for '#'. The #...# syntax is refused here
            // and left to callers who set encode to false and encode the value themselves.
            if (containsHash(this.value, '#')) {
                throw new IllegalArgumentException("param with name "
                        + this.name
                        + " has the value "
                        + this.value
                        + " - if you are going to use the #...# syntax in "
                        + "the value then you must set encode to false and encode "
                        + "the value yourself.");
            }
        } else {
            // With encode off, the query separators & = ? and spaces are refused. Unlike the name
            // check, + and % are allowed, so a value already encoded by hand, such as a%20b,
            // passes.
            if (containsAny(this.value, "&=? ")) {
                throw new IllegalArgumentException("param with name "
                        + this.name
                        + " has the value "
                        + this.value
                        + " - when encode is false the value cannot contain spaces or any of the following characters: &=?");
            }
        }
    }

    /**
     * Gets the parameter name.
     *
     * @return the parameter name.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Gets the parameter value.
     *
     * @return the parameter value.
     */
    public final String getValue() {
        return this.value;
    }

    /**
     * Indicates whether the value should be encoded.
     *
     * @return true if the value should be encoded.
     */
    public final boolean isEncode() {
        return this.encode;
    }
}
