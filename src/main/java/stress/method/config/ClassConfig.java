/*
 * Reads one class element: its required name attribute, plus a MethodConfig for each method
 * element under it. The configs are kept in document order for MethodStress to fetch by index.
 */
package stress.method.config;

import app.util.ChartUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

public final class ClassConfig {
	private final String name;
	private final ArrayList methods = new ArrayList();
	
	public ClassConfig(Element xclass) {
		super();
		ChartUtil.checkNotNull(xclass, "xclass");
		ChartUtil.checkChildElement(xclass, "method");
		ChartUtil.checkAttribute(xclass, "name");
		this.name = ChartUtil.getRequiredAttribute(xclass, "name");
		
		// getElementsByTagName matches method elements at any depth below this element, not only
		// direct children.
		NodeList nl = xclass.getElementsByTagName("method");
		if (nl.getLength() == 0) {
			throw new RuntimeException("The class must contain as least one method.");
		}

		for (int x = 0; x < nl.getLength(); x++) {
			Element method = (Element)nl.item(x);
			methods.add(new MethodConfig(method));
		}
	}

	public final String getName() {
		return name;
	}

	public final int getMethodCount() {
		return methods.size();
	}

	public final MethodConfig getMethod(int index) {
		return (MethodConfig)methods.get(index);
	}
}
