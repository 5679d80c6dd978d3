/*
 * Holds one param element's declared type name, its null flag and its value text, which MethodCall
 * converts into an argument.
 */
package stress.method.config;

import app.util.ChartUtil;
import org.w3c.dom.Element;

public final class ParamConfig {
	private final String type;
	private String value = null;
	private final boolean isNull;
	
	public ParamConfig(Element param) {
		super();
		ChartUtil.checkNotNull(param, "param");
		ChartUtil.checkChildElement(param, null);
		ChartUtil.checkAttributes(param, new String[] { "name", "type", "value", "null" });
		this.type = ChartUtil.getRequiredAttribute(param, "type");
		this.isNull = ChartUtil.getBooleanAttribute(param, "null", false);
		// When null is true the value attribute is ignored and getValue returns null; a missing
		// value attribute also leaves it null.
		if (!this.isNull) {
			this.value = ChartUtil.getAttribute(param, "value", null);
		}
	}

	public final String getType() { return type; }

	public final String getValue() { return value; }

	public final boolean isNull() { return isNull; }
}
