/*
 * Stand-in for net.javaseeker.core.configuration.DOM4JConfiguration, an outside library that no
 * registry serves: reads an XML settings file, a key such as "netofficeconfig.opac_config.ip"
 * naming the element path below the root element.
 */
package net.javaseeker.core.configuration;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DOM4JConfiguration {
	private final Document document;

	public DOM4JConfiguration(File file) throws DocumentException {
		document = new SAXReader().read(file);
	}

	/** The trimmed text of the element that the key names, or null. */
	public String getString(String key) {
		String[] names = key.split("\\.");
		Element element = document.getRootElement();
		for (int i = 0; i < names.length && element != null; i++) {
			element = element.element(names[i]);
		}
		return element == null ? null : element.getTextTrim();
	}

	public String getString(String key, String defaultValue) {
		String value = getString(key);
		return value == null ? defaultValue : value;
	}

	public int getInt(String key, int defaultValue) {
		String value = getString(key);
		try {
			return value == null ? defaultValue : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		return value == null || value.length() == 0 ? defaultValue : Boolean.valueOf(value).booleanValue();
	}
}
