/*
 * Maps rows of the action_depart table to DepartmentBean objects and back over plain JDBC: lookup
 * by id, listing by libcode, insert, update, delete and an existence check. Each method builds its
 * SQL from the shared column-list and table-name fields, takes its own connection from DBUtils and
 * binds parameters by position. It releases its result set, statement and connection in a finally
 * block whether the call returns or throws. SQLException is logged and rethrown as
 * DatabaseException, while a missing or unchanged row surfaces as ObjectNotFoundException or
 * CreateException.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.DepartmentBean;
import com.telrivo.db.DepartmentDAO;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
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
 * <p>Title: DepartmentDAOImplJDBC.java </p>
 * <p>Description:部门类 </p>
 */

public class DepartmentDAOImplJDBC implements DepartmentDAO {
    private static Logger log = Logger.getLogger(DepartmentDAOImplJDBC.class);
    /**
     * Shared by getById, getAllList and create. Create's three VALUES placeholders and its binds
     * assume exactly these three columns, so adding a column means changing both. The id column is
     * left out, so selects that need it add it themselves.
     */
    private String basicColumn = "libcode, name, show_order";
    /**
     * Concatenated into every statement rather than bound, since JDBC placeholders cannot stand
     * for a table name.
     */
    private String tableName = "action_depart";

    /**
     * getById
     *
     * @param id int
     * @return DepartmentBean
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    public DepartmentBean getById(int id)
            throws ObjectNotFoundException, DatabaseException {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuffer sbSQL = new StringBuffer(512);

        // Id is not selected here; the bean takes its id from the argument instead, since the
        // WHERE clause already fixes it.
        sbSQL.append("SELECT ").append(basicColumn);
        sbSQL.append(" FROM ").append(tableName);
        sbSQL.append(" WHERE id = ?");

        try {
            con = DBUtils.getConnection();
            pstmt = con.prepareStatement(sbSQL.toString());
            // Timeout is in seconds.
            pstmt.setQueryTimeout(10);
            pstmt.setInt(1, id);
            rs = pstmt.executeQuery();

            // Only the first matching row is read. With no row, ObjectNotFoundException is thrown;
            // it is not an SQLException, so it passes the catch unchanged while finally still
            // closes everything.
            if (rs.next()) {
                DepartmentBean bean = new DepartmentBean();

                bean.setId(id);
                bean.setLibcode(rs.getString("libcode"));
                bean.setName(rs.getString("name"));
                bean.setShowOrder(rs.getInt("show_order"));

                return bean;
            } else {
                throw new ObjectNotFoundException("检索不到主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            // The SQLException is only logged, not attached, so callers see just this message.
            throw new DatabaseException("执行SQL语句发生错误： DepartmentDAOImplJDBC.getById.");
        } finally {
            // Resources are closed in reverse order of opening: result set, statement, then
            // connection.
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstmt);
            DBUtils.closeConnection(con);
        }
    }

    /**
     * FindAll
     *
     * @param libcode String
     * @return Collection
     * @throws DatabaseException
     */
    public Collection getAllList(String libcode) throws DatabaseException {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        // Stays empty and is returned as such when no row matches the libcode.
        Collection retValue = new ArrayList();
        StringBuffer sbSQL = new StringBuffer(512);

        sbSQL.append("SELECT id, ").append(basicColumn);
        // Descending order puts the highest show_order first, e.g. rows with 1, 5, 3 come back as
        // 5, 3, 1.
        sbSQL.append(" FROM ").append(tableName).append(
                " WHERE libcode = ? ORDER BY show_order desc");

        try {
            con = DBUtils.getConnection();
            pstmt = con.prepareStatement(sbSQL.toString());
            pstmt.setString(1, libcode);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                DepartmentBean bean = new DepartmentBean();

                // Unlike getById, the id is read from the row because many rows are returned.
                bean.setId(rs.getInt("id"));
                bean.setLibcode(rs.getString("libcode"));
                bean.setName(rs.getString("name"));
                bean.setShowOrder(rs.getInt("show_order"));

                retValue.add(bean);
            }

            return retValue;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException(
                    "Error executing SQL in DepartmentDAOImplJDBC.getAllList.");
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.resetStatement(pstmt);
            DBUtils.closeStatement(pstmt);
            DBUtils.closeConnection(con);
        }
    }

    /**
     * deleteById
     *
     * @param id int
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    public void deleteById(int id)
            throws ObjectNotFoundException, DatabaseException {
        Connection con = null;
        PreparedStatement pstmt = null;
        StringBuffer sbSQL = new StringBuffer(512);

        sbSQL.append("DELETE FROM ").append(tableName);
        sbSQL.append(" WHERE id = ?");

        try {
            con = DBUtils.getConnection();
            pstmt = con.prepareStatement(sbSQL.toString());
            pstmt.setQueryTimeout(10);
            pstmt.setInt(1, id);

            // ExecuteUpdate returns the number of rows deleted, so 0 means no row had this id.
            if (pstmt.executeUpdate() == 0) {
                throw new ObjectNotFoundException("不能删除主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException(
                    "执行SQL语句发生错误： DepartmentDAOImplJDBC.deleteById.");
        } finally {
            DBUtils.closeStatement(pstmt);
            DBUtils.closeConnection(con);
        }
    }

    /**
     * update
     *
     * @param info DepartmentBean
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    public void update(DepartmentBean info)
            throws ObjectNotFoundException, DatabaseException {
        Connection con = null;
        PreparedStatement pstmt = null;
        StringBuffer sbSQL = new StringBuffer(512);

        sbSQL.append("UPDATE ").append(tableName).append(" SET");
        sbSQL.append(" libcode=?, ");
        sbSQL.append("name=?, ");
        sbSQL.append("show_order=?");
        sbSQL.append(" WHERE id = ?");

        try {
            con = DBUtils.getConnection();
            pstmt = con.prepareStatement(sbSQL.toString());
            pstmt.setQueryTimeout(10);

            // The counter follows placeholder order: libcode 1, name 2, show_order 3, then id 4
            // for the WHERE clause.
            int index = 1;

            pstmt.setString(index++, info.getLibcode());
            pstmt.setString(index++, info.getName());
            pstmt.setInt(index++, info.getShowOrder());

            pstmt.setInt(index++, info.getId());

            // Any count other than exactly one, including 0 for an unknown id, is reported as
            // ObjectNotFoundException.
            if (pstmt.executeUpdate() != 1) {
                throw new ObjectNotFoundException("不能修改主键为 (" + info.getId() +
                        ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：DepartmentDAOImplJDBC.update.");
        } finally {
            DBUtils.closeStatement(pstmt);
            DBUtils.closeConnection(con);
        }
    }

    /**
     * create
     *
     * @param info DepartmentBean
     * @throws CreateException
     * @throws DatabaseException
     */
    public void create(DepartmentBean info)
            throws CreateException, DatabaseException {
        Connection con = null;
        PreparedStatement pstmt = null;
        StringBuffer sbSQL = new StringBuffer(512);

        sbSQL.append("INSERT INTO ").append(tableName);
        sbSQL.append(" (").append(basicColumn).append(")");
        // Id is not written, so info.getId() plays no part in an insert.
        sbSQL.append(" VALUES(?, ?, ?)");

        try {
            con = DBUtils.getConnection();
            pstmt = con.prepareStatement(sbSQL.toString());
            pstmt.setQueryTimeout(10);

            int index = 1;

            pstmt.setString(index++, info.getLibcode());
            pstmt.setString(index++, info.getName());
            pstmt.setInt(index++, info.getShowOrder());

            // Any result other than one inserted row is reported as CreateException; a database
            // error instead becomes DatabaseException below.
            if (pstmt.executeUpdate() != 1) {
                throw new CreateException("创建记录失败！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：DepartmentDAOImplJDBC.create.");
        } finally {
            DBUtils.closeStatement(pstmt);
            DBUtils.closeConnection(con);
        }
    }

    public boolean isExistById(int id)
            throws DatabaseException {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuffer sbSQL = new StringBuffer(512);

        sbSQL.append("SELECT COUNT(*)");
        sbSQL.append(" FROM ").append(tableName);
        sbSQL.append(" WHERE id = ?");

        try {
            con = DBUtils.getConnection();
            pstmt = con.prepareStatement(sbSQL.toString());
            pstmt.setQueryTimeout(10);
            pstmt.setInt(1, id);
            rs = pstmt.executeQuery();
            // A COUNT(*) without GROUP BY yields exactly one row, so the result of next() is not
            // checked before reading.
            rs.next();
            int count = rs.getInt(1);
            // Any positive count is true, so an id present in several rows still counts as
            // existing.
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： DepartmentDAOImplJDBC.getById.");
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstmt);
            DBUtils.closeConnection(con);
        }
    }
}
