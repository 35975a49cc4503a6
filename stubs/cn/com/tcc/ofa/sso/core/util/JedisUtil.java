/*
 * Stand-in for cn.com.tcc.ofa.sso.core.util.JedisUtil of the single sign-on client core, which no
 * public registry serves. The real one opens a pool to the Redis store that holds the sign-on
 * sessions; nothing here reads that store, so this stand-in's init only records the connection
 * settings.
 */
package cn.com.tcc.ofa.sso.core.util;

public class JedisUtil {

	private static String host;
	private static Integer port;
	private static String password;
	private static Integer database;

	public static void init(String host, Integer port, String password, Integer database) {
		JedisUtil.host = host;
		JedisUtil.port = port;
		JedisUtil.password = password;
		JedisUtil.database = database;
	}
}
