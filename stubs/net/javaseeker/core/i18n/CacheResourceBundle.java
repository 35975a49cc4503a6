/*
 * Stand-in for net.javaseeker.core.i18n.CacheResourceBundle, an outside library that no registry
 * serves: the resource bundles of one base name, kept per locale.
 */
package net.javaseeker.core.i18n;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

public class CacheResourceBundle {
	private final String baseName;
	private final Map<Locale, ResourceBundle> bundles = new ConcurrentHashMap<Locale, ResourceBundle>();

	public CacheResourceBundle(String baseName) {
		this.baseName = baseName;
	}

	public ResourceBundle getResourceBundle(Locale locale) {
		ResourceBundle bundle = bundles.get(locale);
		if (bundle == null) {
			bundle = ResourceBundle.getBundle(baseName, locale);
			bundles.put(locale, bundle);
		}
		return bundle;
	}
}
