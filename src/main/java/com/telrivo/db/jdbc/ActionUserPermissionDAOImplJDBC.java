/*
 * Reads and replaces the set of action permissions granted to a library user, linking
 * action_permission rows to users through the action_user_permission table.
 * getActionPermissionsByName resolves a user name to full permission beans. update swaps the
 * user's whole mapping for a new list inside one transaction. Both methods open and release their
 * own pooled connection through DBUtils.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionPermissionBean;
import com.telrivo.db.ActionUserPermissionDAO;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

public class ActionUserPermissionDAOImplJDBC implements
		ActionUserPermissionDAO {
	
	private static Logger log = (Logger) Logger.getInstance(ActionUserPermissionDAOImplJDBC.class);

	@Override
	public Collection getActionPermissionsByName(String name)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		Collection retValue = new java.util.ArrayList();
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, permission_code, permission_name");
		sql.append(" FROM action_permission WHERE id in");
		// The IN subquery returns each matching permission once, even if the user is mapped to it
		// more than once. An unknown user gives an empty collection.
		sql.append(" (SELECT user_permission_id FROM action_user_permission WHERE library_user =?)");
		
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, name);
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				ActionPermissionBean bean = new ActionPermissionBean();
				bean.setId(resultSet.getInt("id"));
				bean.setPermissionCode(resultSet.getString("permission_code"));
				bean.setPermissionName(resultSet.getString("permission_name"));
				retValue.add(bean);
			}
		}
		catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("Error executing SQL in ActionUserPermissionDAOImplJDBC.getActionPermissionsByName");
		}
		finally {

			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
		return retValue;
	}

	@Override
	public void update(String libraryUser, String[] permissionsId)
			throws ObjectNotFoundException, DatabaseException, CreateException {
		Connection connection = null;
		PreparedStatement statement = null;
		// first remove the user's existing permissions
		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM action_user_permission");
		sql.append(" WHERE library_user = ?");
		
		try {
			connection = DBUtils.getConnection();
			// Turning off auto-commit makes the delete and all of the inserts one transaction, so
			// a failure part-way leaves the user's earlier permissions in place.
			connection.setAutoCommit(false);
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, libraryUser);
			statement.executeUpdate();
			sql = new StringBuffer(512);
			sql.append("INSERT INTO action_user_permission (library_user, user_permission_id)");
			sql.append(" values (?, ?)");
			// Each entry becomes one mapping row. An empty array leaves the user with no
			// permissions once the commit runs.
			for (String permissionId : permissionsId) {
				statement = connection.prepareStatement(sql.toString());
				statement.setQueryTimeout(10);
				statement.setString(1, libraryUser);
				// A non-numeric entry throws NumberFormatException, which is not caught here. The
				// commit is then never reached, and the rollback in finally undoes the delete.
				statement.setInt(2, Integer.parseInt(permissionId));
				if (statement.executeUpdate() != 1) {
					// Throwing here also skips the commit, so none of this call's changes persist.
					throw new CreateException("创建记录失败！");
				}
			}
			connection.commit();
		}
		catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionUserPermissionDAOImplJDBC.update.");
		}
		finally {
			if (connection != null) {
				try {
					// discard any uncommitted changes before the connection is released
					connection.rollback();
					connection.setAutoCommit(true);
				}
				catch (SQLException e) {
					log.error("Sql Execution Error!", e);
				}
			}
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}		
	}

}
