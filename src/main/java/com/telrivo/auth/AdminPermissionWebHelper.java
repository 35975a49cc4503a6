/*
 * Collects an admin's permission codes from two sources: codes granted to the admin directly, read
 * through the admin permission DAO, and codes of every group the admin belongs to, found by a
 * direct query on action_admin_group and then read through the group permission DAO. Each list
 * holds Integer codes in the order the rows come back. Codes shared by two groups are kept twice,
 * not merged. The guest list reuses the group path.
 */
package com.telrivo.auth;

import com.telrivo.db.AdminGroupPermissionBean;
import com.telrivo.db.AdminPermissionBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.exception.DatabaseException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.javaseeker.core.db.DBUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 读取管理员及其所在组的权限代码，供AdminPermissionFactory使用.
 * 每个列表的元素都是Integer.
 */
final class AdminPermissionWebHelper {
	private static Log log = LogFactory.getLog(AdminPermissionWebHelper.class);

	/**
	 * Private so the class is used only through its static methods.
	 */
	private AdminPermissionWebHelper() {
	}

	/**
	 * 获取管理员自身的权限代码（表action_admin_permission）
	 */
	static ArrayList getAdminPermissions(int adminId) throws DatabaseException {
		ArrayList permList = new ArrayList();
		Collection beans = DAOFactory.getAdminPermissionDAO().getBeans_inAdmin(adminId);
		for (Iterator it = beans.iterator(); it.hasNext();) {
			permList.add(Integer.valueOf(((AdminPermissionBean) it.next()).getPermission()));
		}
		return permList;
	}

	/**
	 * 获取管理员所在各组（表action_admin_group）的权限代码（表action_group_permission）
	 */
	static ArrayList getGroupPermissions(int adminId) throws DatabaseException {
		ArrayList permList = new ArrayList();
		ArrayList groupIds = getGroupIds(adminId);
		// An admin in no group yields an empty list rather than an exception.
		for (int i = 0; i < groupIds.size(); i++) {
			int groupId = ((Integer) groupIds.get(i)).intValue();
			Collection beans = DAOFactory.getAdminGroupPermissionDAO().getBeans_inGroup(groupId);
			for (Iterator it = beans.iterator(); it.hasNext();) {
				permList.add(Integer.valueOf(((AdminGroupPermissionBean) it.next()).getPermission()));
			}
		}
		return permList;
	}

	/**
	 * 获取匿名访客的权限代码：匿名管理员的ID是0，访客组就是ID为0的管理员所在的组
	 */
	static ArrayList getPermissionsForGroupGuest() throws DatabaseException {
		// The authentication-type constant is passed as an admin ID, so guests get the codes of
		// the groups mapped to that ID in action_admin_group.
		return getGroupPermissions(OnlineAdmin.AUTHENTICATION_TYPE_UNAUTHENTICATED);
	}

	/**
	 * 获取管理员所在组的ID
	 */
	private static ArrayList getGroupIds(int adminId) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		ArrayList groupIds = new ArrayList();
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement("SELECT group_id FROM action_admin_group WHERE admin_id = ?");
			// Caps the query at 10 seconds; a timeout surfaces as SQLException and becomes a
			// DatabaseException below.
			statement.setQueryTimeout(10);
			statement.setInt(1, adminId);
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				groupIds.add(Integer.valueOf(resultSet.getInt("group_id")));
			}
			return groupIds;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			// The SQL cause is only logged; callers receive a DatabaseException carrying a fixed
			// message.
			throw new DatabaseException("执行SQL语句发生错误: AdminPermissionWebHelper.getGroupIds.");
		} finally {
			// Runs on success and failure alike, releasing the result set, statement and
			// connection in reverse order of opening.
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
}
