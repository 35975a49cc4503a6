/*
 * Stand-in for net.javaseeker.core.util.ParamUtil, an outside library that no registry serves:
 * reads request parameters.
 */
package net.javaseeker.core.util;

import javax.servlet.http.HttpServletRequest;

public final class ParamUtil {
	private ParamUtil() {
	}

	/** The parameter, trimmed; "" when it is missing. */
	public static String getParameter(HttpServletRequest request, String param) {
		String value = request.getParameter(param);
		return value == null ? "" : value.trim();
	}

	public static int getParameterInt(HttpServletRequest request, String param, int defaultValue) {
		String value = getParameter(request, param);
		try {
			return value.length() == 0 ? defaultValue : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
