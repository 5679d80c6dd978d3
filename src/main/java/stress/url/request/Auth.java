package stress.url.request;

import static app.util.ChartUtil.checkAttributes;
import static app.util.ChartUtil.checkChildElement;
import static app.util.ChartUtil.checkNotNull;
import static app.util.ChartUtil.getRequiredAttribute;

import org.w3c.dom.Element;

/**
 * A username, password pair for a request.
 */
public final class Auth {
    
    private final String username;
    private final String password;
    
    /**
     * Creates a new Auth.
     * @param xauth the 'auth' element from an XML request document.
     */
    public Auth(final Element xauth) {
        // Both attributes are fetched as required, so an Auth always carries a username and a
        // password. The fields are final and are set only in this constructor.
        checkNotNull(xauth, "xauth");
        checkChildElement(xauth, null);
        checkAttributes(xauth, new String[] {"username", "password"});
        this.username = getRequiredAttribute(xauth, "username");
        this.password = getRequiredAttribute(xauth, "password");
    }
    
    /**
     * The username.
     */
    public final String getUsername() {
        return this.username;
    }
    
    /**
     * The password.
     */
    public final String getPassword() {
        return this.password;
    }
}
