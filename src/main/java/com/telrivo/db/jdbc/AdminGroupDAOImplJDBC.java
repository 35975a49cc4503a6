/*
 * Maintains the rows of action_admin_group that link an admin_id to a group_id, and lists a
 * group's members by joining to p_operator. Most statements go through two private helpers, count
 * and update. They bind int parameters in order, use a ten-second timeout and a fresh connection
 * per call, and close it in finally; create and getBeans_inGroup run their own statements. create
 * checks for an existing pair with findByPrimaryKey before inserting. delete demands exactly one
 * removed row, while the bulk deletes accept any number.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.AdminGroupDAO;
import com.telrivo.db.POperatorBean;
import com.telrivo.exception.AssertionException;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

/**
 * AdminGroupDAOImplJDBC —— 管理员与组的对应表 action_admin_group 的DAO实现类.
 * getBeans_inGroup returns the members as POperatorBean rows of p_operator.
 */
public class AdminGroupDAOImplJDBC implements AdminGroupDAO {

    private static Logger log = Logger.getLogger(AdminGroupDAOImplJDBC.class);

    @Override
    public void findByPrimaryKey(int adminId, int groupId) throws ObjectNotFoundException, DatabaseException {
        // A pair counts as present when the count is non-zero; count also returns 0 when no row
        // comes back.
        if (count("SELECT COUNT(*) FROM action_admin_group WHERE admin_id = ? AND group_id = ?",
                new int[] {adminId, groupId}, "findByPrimaryKey") == 0) {
            throw new ObjectNotFoundException("查找不到记录,主键为 (" + adminId + ", " + groupId + ") .");
        }
    }

    @Override
    public void create(int groupId, int adminId, String descr)
            throws CreateException, DatabaseException, DuplicateKeyException {
        // Parameters arrive as (groupId, adminId) but findByPrimaryKey takes (adminId, groupId);
        // the order here matches that, and swapping it would test the wrong pair. The
        // DuplicateKeyException escapes because only ObjectNotFoundException is caught.
        try {
            findByPrimaryKey(adminId, groupId);
            throw new DuplicateKeyException("主键已经存在. 不能创建相同的组成员 <adminId, groupId> ("
                    + adminId + ", " + groupId + ").");
        }
        catch (ObjectNotFoundException e) {
        }
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement("INSERT INTO action_admin_group (admin_id, group_id, descr) VALUES (?, ?, ?)");
            statement.setQueryTimeout(10);
            // Column order is admin_id, group_id, descr, matching the three placeholders, not the
            // order of create's parameters.
            statement.setInt(1, adminId);
            statement.setInt(2, groupId);
            statement.setString(3, descr);
            // An insert affecting anything other than one row is reported as CreateException, not
            // ObjectNotFoundException.
            if (statement.executeUpdate() != 1) {
                throw new CreateException("往表 'action_admin_group'加记录发生错误.");
            }
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误: AdminGroupDAOImplJDBC.create.");
        }
        finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    @Override
    public void delete(int groupId, int adminId) throws DatabaseException, ObjectNotFoundException {
        // The arguments come as (groupId, adminId) but bind as admin_id, group_id; any result
        // other than 1, including 0 for an absent pair, throws ObjectNotFoundException.
        if (update("DELETE FROM action_admin_group WHERE admin_id = ? AND group_id = ?",
                new int[] {adminId, groupId}, "delete") != 1) {
            throw new ObjectNotFoundException("不能删除记录 primary key = (" + adminId + ", " + groupId + ").");
        }
    }

    @Override
    public void delete_inGroup(int groupId) throws DatabaseException {
        // The row count is ignored, so a group with no members is not an error.
        update("DELETE FROM action_admin_group WHERE group_id = ?", new int[] {groupId}, "delete_inGroup");
    }

    @Override
    public void delete_inAdmin(int adminId) throws DatabaseException {
        // Removes every membership of one admin in any group; zero rows is accepted.
        update("DELETE FROM action_admin_group WHERE admin_id = ?", new int[] {adminId}, "delete_inAdmin");
    }

    @Override
    public Collection getBeans_inGroup(int groupId) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);
        // Only six p_operator columns are read, so passwd, roleno and the other fields of the
        // returned beans stay null or 0.
        sql.append("SELECT b.recno, b.libcode, b.loginid, b.name, b.email, b.telno");
        sql.append(" FROM action_admin_group a, p_operator b");
        // Inner join: a membership whose admin_id has no p_operator row is left out, so this list
        // can be shorter than getNumberOfBeans_inGroup.
        sql.append(" WHERE a.admin_id = b.recno AND a.group_id = ?");
        sql.append(" ORDER BY b.loginid ASC");
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, groupId);
            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                POperatorBean bean = new POperatorBean();
                bean.setRecno(resultSet.getInt("recno"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setLoginid(resultSet.getString("loginid"));
                bean.setName(resultSet.getString("name"));
                bean.setEmail(resultSet.getString("email"));
                bean.setTelno(resultSet.getString("telno"));
                retValue.add(bean);
            }
            return retValue;
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误: AdminGroupDAOImplJDBC.getBeans_inGroup.");
        }
        finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    @Override
    public int getNumberOfBeans_inGroup(int groupId) throws AssertionException, DatabaseException {
        // Counts action_admin_group rows directly, without the join that getBeans_inGroup uses.
        return count("SELECT COUNT(*) FROM action_admin_group WHERE group_id = ?", new int[] {groupId},
                "getNumberOfBeans_inGroup");
    }

    /**
     * Binds each int with setInt in order and returns the first column of the first row, or 0 if
     * there is no row.
     */
    private int count(String sql, int[] params, String method) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql);
            statement.setQueryTimeout(10);
            for (int i = 0; i < params.length; i++) {
                statement.setInt(i + 1, params[i]);
            }
            resultSet = statement.executeQuery();
            return resultSet.next() ? resultSet.getInt(1) : 0;
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误: AdminGroupDAOImplJDBC." + method + ".");
        }
        finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Returns the affected row count and leaves its meaning to the caller: delete requires 1,
     * while the bulk deletes ignore it.
     */
    private int update(String sql, int[] params, String method) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql);
            statement.setQueryTimeout(10);
            for (int i = 0; i < params.length; i++) {
                statement.setInt(i + 1, params[i]);
            }
            return statement.executeUpdate();
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误: AdminGroupDAOImplJDBC." + method + ".");
        }
        finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
}
