/*
 * Parses the XML script into a DOM and builds a ClassConfig for every class element below the
 * root, in document order. An error in any nested class, method or param config aborts the whole
 * constructor.
 */
package stress.method.config;

import app.util.ChartUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

public final class CollectionConfig {
	private final ArrayList classes = new ArrayList();

	public CollectionConfig(File xmlFile) {
		super();
		ChartUtil.checkNotNull(xmlFile, "xmlFile");
		Document doc = ChartUtil.parseXmlFile(xmlFile, false);
		Element collection = doc.getDocumentElement();
		ChartUtil.checkChildElement(collection, "class");
		ChartUtil.checkAttribute(collection, null);
		
		NodeList nl = collection.getElementsByTagName("class");
		// At least one class is required, so getClassCount is never zero on a constructed object.
		if (nl.getLength() == 0) {
			throw new RuntimeException("The collection must contain as least one class.");
		}

		for (int x = 0; x < nl.getLength(); x++) {
			Element xclass = (Element)nl.item(x);
			classes.add(new ClassConfig(xclass));
		}
	}

	public final int getClassCount() {
		return classes.size();
	}

	public final ClassConfig getClassAt(int index) {
		return (ClassConfig)classes.get(index);
	}
}
