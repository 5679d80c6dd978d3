/*
 * Reads one method element: a required name, an integer frequency, and a ParamConfig for each
 * param element. Param order becomes the argument order MethodCall uses to look up the signature.
 */
package stress.method.config;

import app.util.ChartUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;

public final class MethodConfig {
	private final String name;
	private final int frequency;
	private final ArrayList params = new ArrayList();
	
	public MethodConfig(Element method) {
		super();
		ChartUtil.checkNotNull(method, "method");
		ChartUtil.checkChildElement(method, "param");
		ChartUtil.checkAttributes(method, new String[] { "name", "frequency" });
		this.name = ChartUtil.getRequiredAttribute(method, "name");
		// 1 is passed as the default for a missing frequency; MethodCall later requires the value
		// to be positive.
		this.frequency = ChartUtil.getIntAttribute(method, "frequency", 1);
		
		// --get params
		NodeList nl = method.getElementsByTagName("param");
		// No minimum is enforced, so a method with no param elements is looked up as a no-argument
		// method.
		for (int x = 0; x < nl.getLength(); x++) {
			Element xparam = (Element)nl.item(x);
			params.add(new ParamConfig(xparam));
		}
	}

	public final String getName() {
		return this.name;
	}

	public final int getFrequency() {
		return this.frequency;
	}

	public final int getParamCount() {
		return params.size();
	}

	public final ParamConfig getParam(int index) {
		return (ParamConfig)params.get(index);
	}
}
