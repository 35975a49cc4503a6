/*
 * Manages admin groups in action_admin_groups, where each name is unique within a libcode. Lookups
 * go through getGroupId, which returns the first column of the first row or throws
 * ObjectNotFoundException. It serves both the group_id lookups and a COUNT(*). getBeans maps the
 * rows of a one-parameter query to AdminGroupsBean, and update runs writes and returns the row
 * count. create and update check (libcode, group_name) uniqueness in Java before writing, and each
 * helper takes its own connection, uses a ten-second timeout and closes it in finally.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.AdminGroupsBean;
import com.telrivo.db.AdminGroupsDAO;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ForeignKeyNotFoundException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

/**
 * AdminGroupsDAOImplJDBC —— 管理员组表 action_admin_groups 的DAO实现类.
 */
public class AdminGroupsDAOImplJDBC implements AdminGroupsDAO {

    private static Logger log = Logger.getLogger(AdminGroupsDAOImplJDBC.class);

    @Override
    public void findByPrimaryKey(int id) throws ObjectNotFoundException, DatabaseException {
        // The result is discarded; only the ObjectNotFoundException for a missing group_id
        // matters.
        getGroupId("SELECT group_id FROM action_admin_groups WHERE group_id = ?", new Object[] {id}, "findByPrimaryKey");
    }

    @Override
    public void findByAlternateKey_GroupName(String groupName, String libcode)
            throws ObjectNotFoundException, DatabaseException {
        // The argument order flips here: this method takes (groupName, libcode) but
        // getGroupIDFromGroupName takes (libcode, groupName).
        getGroupIDFromGroupName(libcode, groupName);
    }

    @Override
    public void create(String libcode, String groupName, String descr, Timestamp createTime, Timestamp updateTime)
            throws CreateException, DatabaseException, DuplicateKeyException, ForeignKeyNotFoundException {
        // An existing group with the same name in this libcode lets the DuplicateKeyException
        // escape; only a not-found result lets the insert go ahead.
        try {
            findByAlternateKey_GroupName(groupName, libcode);
            throw new DuplicateKeyException("组名已经存在. 不能创建相同的组 <libcode, groupName> ("
                    + libcode + ", " + groupName + ").");
        }
        catch (ObjectNotFoundException e) {
        }
        // group_id is not among the inserted columns; a row count other than 1 becomes
        // CreateException.
        if (update("INSERT INTO action_admin_groups (libcode, group_name, descr, create_time, update_time) VALUES (?, ?, ?, ?, ?)",
                new Object[] {libcode, groupName, descr, createTime, updateTime}, "create") != 1) {
            throw new CreateException("往表 'action_admin_groups'加记录发生错误.");
        }
    }

    @Override
    public void delete(int id) throws DatabaseException, ObjectNotFoundException {
        // Deleting an absent group_id affects 0 rows and throws ObjectNotFoundException;
        // membership rows in action_admin_group are not touched here.
        if (update("DELETE FROM action_admin_groups WHERE group_id = ?", new Object[] {id}, "delete") != 1) {
            throw new ObjectNotFoundException("不能删除主键为 (" + id + ") 的记录。");
        }
    }

    @Override
    public void update(int id, String groupName, String descr, Timestamp updateTime)
            throws ObjectNotFoundException, DatabaseException, DuplicateKeyException {
        // getBean throws ObjectNotFoundException for an unknown id before any name check; the
        // libcode is needed because names are unique only within it.
        String libcode = getBean(id).getLibcode();
        try {
            // Renaming a group to its own current name finds the same id and passes, and a name
            // held by another group in the libcode throws. A name held by no group throws
            // ObjectNotFoundException, which is swallowed below, so the update proceeds.
            if (getGroupIDFromGroupName(libcode, groupName) != id) {
                throw new DuplicateKeyException("组名已经存在. 不能更新为相同的组名 (" + groupName + ").");
            }
        }
        catch (ObjectNotFoundException e) {
        }
        if (update("UPDATE action_admin_groups SET group_name = ?, descr = ?, update_time = ? WHERE group_id = ?",
                new Object[] {groupName, descr, updateTime, id}, "update") != 1) {
            throw new ObjectNotFoundException("不能更新主键为 (" + id + ") 的记录。");
        }
    }

    @Override
    public AdminGroupsBean getBean(int id) throws ObjectNotFoundException, DatabaseException {
        // At most one row is expected for a group_id, and only the first is returned.
        Collection beans = getBeans("SELECT group_id, libcode, group_name, descr FROM action_admin_groups WHERE group_id = ?", id);
        if (beans.isEmpty()) {
            throw new ObjectNotFoundException("检索不到主键为 (" + id + ") 的记录。");
        }
        return (AdminGroupsBean) beans.iterator().next();
    }

    @Override
    public Collection getBeansByLibcode(String libcode) throws DatabaseException {
        // An unknown libcode gives an empty list, not an exception.
        return getBeans("SELECT group_id, libcode, group_name, descr FROM action_admin_groups WHERE libcode = ? ORDER BY group_id", libcode);
    }

    @Override
    public int getNumberOfBeansByLibcode(String libcode) throws DatabaseException {
        try {
            // getGroupId returns the first column, here the COUNT(*) value; a count query returns
            // one row even when nothing matches, so returning 0 in the catch is only a fallback.
            return getGroupId("SELECT COUNT(*) FROM action_admin_groups WHERE libcode = ?", new Object[] {libcode},
                    "getNumberOfBeansByLibcode");
        }
        catch (ObjectNotFoundException e) {
            return 0;
        }
    }

    @Override
    public int getGroupIDFromGroupName(String libcode, String groupName)
            throws ObjectNotFoundException, DatabaseException {
        // If several groups in a libcode shared a name, whichever row came first would be
        // returned, since there is no ORDER BY.
        return getGroupId("SELECT group_id FROM action_admin_groups WHERE libcode = ? AND group_name = ?",
                new Object[] {libcode, groupName}, "getGroupIDFromGroupName");
    }

    /**
     * The not-found message quotes the last bound parameter, for example the groupName in
     * getGroupIDFromGroupName.
     */
    private int getGroupId(String sql, Object[] params, String method) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql);
            statement.setQueryTimeout(10);
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            resultSet = statement.executeQuery();
            if (!resultSet.next()) {
                throw new ObjectNotFoundException("检索不到记录 (" + params[params.length - 1] + ")。");
            }
            return resultSet.getInt(1);
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误: AdminGroupsDAOImplJDBC." + method + ".");
        }
        finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Binds exactly one parameter, so sql must have exactly one placeholder; rows are mapped by
     * column name, so the select list needs group_id, libcode, group_name and descr.
     */
    private Collection getBeans(String sql, Object param) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql);
            statement.setQueryTimeout(10);
            statement.setObject(1, param);
            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                AdminGroupsBean bean = new AdminGroupsBean();
                bean.setGroupId(resultSet.getInt("group_id"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setGroupName(resultSet.getString("group_name"));
                bean.setGroupDesc(resultSet.getString("descr"));
                retValue.add(bean);
            }
            return retValue;
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误: AdminGroupsDAOImplJDBC.getBeans.");
        }
        finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Returns the affected row count; every caller treats anything but 1 as a failure.
     */
    private int update(String sql, Object[] params, String method) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql);
            statement.setQueryTimeout(10);
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            return statement.executeUpdate();
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误: AdminGroupsDAOImplJDBC." + method + ".");
        }
        finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
}
