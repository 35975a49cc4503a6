/*
 * Maintains group-to-permission pairs in action_group_permission, where the pair (group_id,
 * permission) serves as the key. findByPrimaryKey doubles as an existence test, and create relies
 * on it to refuse duplicates before inserting. create, delete and delete_inGroup raise the
 * class-wide dirty flag after a successful write, while getBeans_inGroup lists a group's
 * permissions. Each call takes and returns its own DBUtils connection, and SQL failures are logged
 * and rethrown as DatabaseException.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.AdminGroupPermissionBean;
import com.telrivo.db.AdminGroupPermissionDAO;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

public class AdminGroupPermissionDAOImplJDBC implements AdminGroupPermissionDAO {

    private static Logger log = (Logger) Logger.getInstance(AdminGroupPermissionDAOImplJDBC.class);

    /**
     * The flag is static, so every instance in the class loader shares it. It starts true, and the
     * writes below only ever set it to true, which leaves any clearing to callers of setDirty.
     */
    private static boolean m_dirty = true;

    protected static boolean isDirty() {
        return m_dirty;
    }

    protected static void setDirty(boolean dirty) {
        m_dirty = dirty;
    }

    /**
     * Returns normally when the pair exists and throws ObjectNotFoundException when it does not.
     * It reads no column values, only whether a row is present.
     */
    @Override
    public void findByPrimaryKey(int groupId, int permission)
            throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT group_id, permission");
        sql.append(" FROM action_group_permission");
        sql.append(" WHERE group_id = ? AND permission = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, groupId);
            statement.setInt(2, permission);
            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return;
            }
            else {
                throw new ObjectNotFoundException("Cannot find the primary key ("
                        + groupId + ", " + permission + ") in table 'GroupPermission'."); // ERROR: 查找不到主键  AdminGroupPermissionDAOImplJDBC.findByPrimaryKey.
            }
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in AdminGroupPermissionDAOImplJDBC.findByPrimaryKey.");
        }
        finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    @Override
    public void create(int groupId, int permission)
            throws CreateException, DatabaseException, DuplicateKeyException {
        try {
            // The existence check runs on its own connection before the insert. A
            // DatabaseException from it propagates unchanged.
            this.findByPrimaryKey(groupId, permission);
            // Reaching this line means the pair was found, so the create is refused.
            throw new DuplicateKeyException("主键已经存在. 不能创建相同的的组权限 <GroupID, Permission> ("
                    + groupId + ", " + permission + ").");
        }
        // Expected case: primary key does not exist
        catch (ObjectNotFoundException exp) {
            // Not finding the pair is the go-ahead: the exception is swallowed and the insert
            // proceeds.
            ;
        }

        Connection connection = null;
        PreparedStatement statement = null;

        StringBuffer sql = new StringBuffer(512);
        sql.append("INSERT INTO action_group_permission (group_id, permission)");
		sql.append(" VALUES (?, ?)");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, groupId);
            statement.setInt(2, permission);
            // Anything other than one inserted row becomes CreateException, and the dirty flag is
            // left untouched.
            if (statement.executeUpdate() != 1) {
                throw new CreateException("往表 'adminGroupPermission'加记录发生错误."); // ERROR: 往表 'adminGroupPermission'加记录发生错误
            }
            setDirty(true);
        }
        // Handle any SQL errors
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误 AdminGroupPermissionDAOImplJDBC.create.");
        }
        finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    @Override
    public void delete(int groupId, int permission)
            throws DatabaseException, ObjectNotFoundException {
        Connection connection = null;
        PreparedStatement statement = null;

        StringBuffer sql = new StringBuffer(512);
        sql.append("DELETE FROM action_group_permission");
        sql.append(" WHERE group_id = ? AND permission = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, groupId);
            statement.setInt(2, permission);
            // Zero rows means the pair was absent. The exception is thrown before setDirty, so a
            // failed delete does not mark the data dirty.
            if (statement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("不能删除记录 primary key = (" + groupId + ", "
                        + permission + ")."); // ERROR: 不能删除的记录 AdminGroupPermissionDAOImplJDBC.delete.:   
            }
            setDirty(true);
        }
        // Catch any SQL errors
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误 AdminGroupPermissionDAOImplJDBC.delete.");
        }
        finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    @Override
    public void delete_inGroup(int groupId) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;

        StringBuffer sql = new StringBuffer(512);
        sql.append("DELETE FROM action_group_permission");
        sql.append(" WHERE group_id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, groupId);
            // The row count is ignored, so a group with no permissions is not an error. The flag
            // is set even when nothing was deleted.
            statement.executeUpdate();
            setDirty(true);
        }
        // Catch any SQL errors
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误 AdminGroupPermissionDAOImplJDBC.delete_inGroup.");
        }
        finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    @Override
    public Collection getBeans_inGroup(int groupId) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;

        Collection retValue = new java.util.ArrayList();
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT permission");
        sql.append(" FROM action_group_permission");
        sql.append(" WHERE group_id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, groupId);
            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                AdminGroupPermissionBean bean = new AdminGroupPermissionBean();
                // Only permission is selected, so each bean takes the group id that was queried. A
                // group with no rows gives an empty collection.
                bean.setGroupId(groupId);
                bean.setPermission(resultSet.getInt("permission"));
                retValue.add(bean);
            }
        }
        // Catch any SQL errors.
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误 AdminGroupPermissionDAOImplJDBC.getBeans_inGroup.");
        }
        finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
        return retValue;
    }
}
