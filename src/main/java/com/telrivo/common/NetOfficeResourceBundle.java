/*
 * Gives static, shared access to the netOffice_java_i18n message bundles through a single
 * CacheResourceBundle, so every caller for a given locale goes through the same cache instance.
 */
package com.telrivo.common;

import java.util.Locale;
import java.util.ResourceBundle;

import net.javaseeker.core.i18n.CacheResourceBundle;

/**
 * 资源包对象类（单件对象）
 * 
 */
public class NetOfficeResourceBundle{
	private static CacheResourceBundle cacheResourceBundle = new CacheResourceBundle("netOffice_java_i18n");

	// ------------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------------
	private NetOfficeResourceBundle(){
	}

	// ------------------------------------------------------------------------
	// Public method
	// ------------------------------------------------------------------------
	/**
	 * 根据locale获取资源包
	 * 
	 * @param locale
	 * @return
	 */
	public static ResourceBundle getResourceBundle(Locale locale){
		// Lookup and any locale fallback are left entirely to CacheResourceBundle.
		return cacheResourceBundle.getResourceBundle(locale);
	}
}
