/*
 * Stand-in for net.javaseeker.core.info.DatabaseInfo, an outside library that no registry serves:
 * opens a connection once and keeps what went wrong, if anything.
 */
package net.javaseeker.core.info;

import java.sql.Connection;

import net.javaseeker.core.db.DBUtils;

public class DatabaseInfo {
	private String errorMessage = null;

	public DatabaseInfo() {
		Connection connection = null;
		try {
			connection = DBUtils.getConnection();
		} catch (Exception e) {
			errorMessage = e.getMessage();
		} finally {
			DBUtils.closeConnection(connection);
		}
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
