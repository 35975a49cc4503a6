/*
 * Stand-in for net.javaseeker.core.db.DBUtils, an outside library that no registry serves.
 * Opens JDBC connections to the database named by dbutils.properties on the classpath
 * (system properties dbutils.url, dbutils.user and dbutils.password override it).
 */
package net.javaseeker.core.db;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class DBUtils {
	private static Log log = LogFactory.getLog(DBUtils.class);

	public static final int DATABASE_UNKNOWN = 0;
	public static final int DATABASE_ORACLE = 10;
	public static final int DATABASE_MYSQL = 15;

	private static final Properties settings = new Properties();
	private static final AtomicInteger openConnections = new AtomicInteger();
	private static int databaseType = -1;

	static {
		try (InputStream in = DBUtils.class.getClassLoader().getResourceAsStream("dbutils.properties")) {
			if (in != null) {
				settings.load(in);
			}
			Class.forName(setting("driver", "org.mariadb.jdbc.Driver"));
		} catch (Exception e) {
			log.error("Cannot load the database settings", e);
		}
	}

	private DBUtils() {
	}

	private static String setting(String name, String defaultValue) {
		return System.getProperty("dbutils." + name, settings.getProperty(name, defaultValue));
	}

	public static Connection getConnection() throws SQLException {
		Connection connection = DriverManager.getConnection(setting("url", ""), setting("user", ""), setting("password", ""));
		openConnections.incrementAndGet();
		return connection;
	}

	/** The kind of database, from the product name that the driver reports. */
	public static int getDatabaseType() {
		if (databaseType < 0) {
			Connection connection = null;
			try {
				connection = getConnection();
				String name = connection.getMetaData().getDatabaseProductName().toLowerCase();
				if (name.contains("mysql") || name.contains("mariadb")) {
					databaseType = DATABASE_MYSQL;
				} else if (name.contains("oracle")) {
					databaseType = DATABASE_ORACLE;
				} else {
					databaseType = DATABASE_UNKNOWN;
				}
			} catch (SQLException e) {
				log.error("Cannot read the database type", e);
				return DATABASE_UNKNOWN;
			} finally {
				closeConnection(connection);
			}
		}
		return databaseType;
	}

	public static void printPoolStatus() {
		log.info("Open database connections: " + openConnections.get());
	}

	public static void closeConnection(Connection connection) {
		if (connection == null) {
			return;
		}
		try {
			if (!connection.isClosed()) {
				connection.close();
				openConnections.decrementAndGet();
			}
		} catch (SQLException e) {
			log.error("Cannot close the connection", e);
		}
	}

	public static void closeStatement(Statement statement) {
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException e) {
			log.error("Cannot close the statement", e);
		}
	}

	public static void closeResultSet(ResultSet resultSet) {
		try {
			if (resultSet != null) {
				resultSet.close();
			}
		} catch (SQLException e) {
			log.error("Cannot close the result set", e);
		}
	}

	/** Puts a statement that a caller changed for a limited query back to fetching every row. */
	public static void resetStatement(Statement statement) {
		try {
			if (statement != null) {
				statement.setMaxRows(0);
				statement.setFetchSize(0);
			}
		} catch (SQLException e) {
			log.error("Cannot reset the statement", e);
		}
	}
}
