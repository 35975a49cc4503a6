/*
 * Stand-in for net.javaseeker.core.security.FloodControl, an outside library that no registry
 * serves: keeps the most actions an hour allowed for each flood id.
 */
package net.javaseeker.core.security;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FloodControl {
	private static final Map<Integer, Integer> options = new ConcurrentHashMap<Integer, Integer>();

	private FloodControl() {
	}

	public static void setOption(int action, int maxPerHour) {
		options.put(action, maxPerHour);
	}
}
