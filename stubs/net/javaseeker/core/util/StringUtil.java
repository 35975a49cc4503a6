/*
 * Stand-in for net.javaseeker.core.util.StringUtil, an outside library that no registry serves:
 * splitting and the checks for characters that must not reach SQL or pages.
 */
package net.javaseeker.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public final class StringUtil {
	private static final String FORBIDDEN_CHARS = "'\"<>;%\\";
	private static final String[] FORBIDDEN_STRINGS = { "--", "/*", "*/", " or ", " and ", "select ", "insert ", "update ", "delete ", "drop ", "union ", "exec " };

	private StringUtil() {
	}

	/** The parts of a string between the separator characters, empty parts left out. */
	public static String[] getStringArray(String inputValue, String delim) {
		if (inputValue == null) {
			inputValue = "";
		}
		List<String> list = new ArrayList<String>();
		StringTokenizer tokenizer = new StringTokenizer(inputValue, delim);
		while (tokenizer.hasMoreTokens()) {
			list.add(tokenizer.nextToken());
		}
		return list.toArray(new String[list.size()]);
	}

	public static boolean isForbiddenChar(String s) {
		if (s == null) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (FORBIDDEN_CHARS.indexOf(s.charAt(i)) >= 0) {
				return true;
			}
		}
		return false;
	}

	public static boolean isForbiddenString(String s) {
		if (s == null) {
			return false;
		}
		String lower = s.toLowerCase();
		for (String forbidden : FORBIDDEN_STRINGS) {
			if (lower.contains(forbidden)) {
				return true;
			}
		}
		return false;
	}
}
