/*
 * Reads and writes administrator rows of p_operator over JDBC, and every public method goes
 * through one of three private helpers: getBeans for row lists, count for COUNT(*) queries and
 * update for single-row writes. Each helper takes its own connection from DBUtils, binds the
 * Object[] parameters in order with setObject, sets a ten-second query timeout and closes
 * everything in finally, so no two calls share a connection or transaction. A SQLException is
 * logged and rethrown as DatabaseException naming the calling method. Lookups by loginid go
 * through getAdminBean_forName, and both getIDFromAdminName and the duplicate check in create
 * build on it.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.AdminDAO;
import com.telrivo.db.POperatorBean;
import com.telrivo.exception.AssertionException;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

/**
 * AdminDAOImplJDBC —— 管理员表 p_operator 的DAO实现类. id is recno and adminName is loginid.
 */
public class AdminDAOImplJDBC implements AdminDAO {

    private static Logger log = Logger.getLogger(AdminDAOImplJDBC.class);

    /**
     * Column list shared by every SELECT in getBeans. Rows are read by column name, so the order
     * here doesn't matter, but every column read there must appear here.
     */
    private static final String COLUMNS = "recno, libcode, loginid, passwd, roleno, name, email, telno, is_action_user";

    @Override
    public void findByPrimaryKey(int id) throws ObjectNotFoundException, DatabaseException {
        // The result is discarded; the call only throws ObjectNotFoundException when no row has
        // recno = id.
        getBean(id);
    }

    @Override
    public void findByAlternateKey_AdminName(String adminName) throws ObjectNotFoundException, DatabaseException {
        // The returned recno is discarded; only the ObjectNotFoundException for an unknown loginid
        // matters.
        getIDFromAdminName(adminName);
    }

    @Override
    public void deleteByPrimaryKey(int id) throws DatabaseException, ObjectNotFoundException {
        // update throws ObjectNotFoundException unless exactly one row is deleted, so deleting a
        // missing recno fails instead of passing silently.
        update("DELETE FROM p_operator WHERE recno = ?", new Object[] {id}, "deleteByPrimaryKey");
    }

    @Override
    public void create(String adminName, String password, String realName, int sex, Date birthday, String tel,
            String mobile, String email, String address, String zip, String idCard, String remark, String memo,
            int level, Timestamp createTime, Timestamp lastLogon, Timestamp updateTime, int status, int type)
            throws CreateException, DatabaseException, DuplicateKeyException {
        // Duplicate check: if the loginid lookup succeeds, the DuplicateKeyException escapes,
        // because only ObjectNotFoundException is caught below. Only a not-found result goes on to
        // the insert.
        try {
            findByAlternateKey_AdminName(adminName);
            throw new DuplicateKeyException("主键已经存在. 不能创建相同的管理员 (" + adminName + ").");
        }
        catch (ObjectNotFoundException e) {
        }
        try {
            // recno comes from the sequence p_operator_sq rather than a parameter, so the nineteen
            // values bind to the nineteen placeholders in column order after recno.
            update("INSERT INTO p_operator (recno, loginid, passwd, name, sex, birthday, telno, mobile, email, address,"
                    + " zip, id_card, remark, memo, admin_level, create_time, last_logon, update_time, status, admin_type)"
                    + " VALUES (p_operator_sq.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[] {adminName, password, realName, sex, birthday, tel, mobile, email, address, zip, idCard,
                            remark, memo, level, createTime, lastLogon, updateTime, status, type}, "create");
        }
        catch (ObjectNotFoundException e) {
            // update reports any row count other than one as ObjectNotFoundException. For an
            // insert that means the row wasn't added, so it is rethrown as CreateException.
            throw new CreateException("往表 'p_operator'加记录发生错误.");
        }
    }

    @Override
    public void update(int id, String realName, int sex, Date birthday, String tel, String mobile, String email,
            String address, String zip, String idCard, String remark, String memo, Timestamp updateTime)
            throws ObjectNotFoundException, DatabaseException {
        // id goes last so it binds to the WHERE placeholder; update's not-found message quotes the
        // last parameter, which is then the recno.
        update("UPDATE p_operator SET name = ?, sex = ?, birthday = ?, telno = ?, mobile = ?, email = ?, address = ?,"
                + " zip = ?, id_card = ?, remark = ?, memo = ?, update_time = ? WHERE recno = ?",
                new Object[] {realName, sex, birthday, tel, mobile, email, address, zip, idCard, remark, memo, updateTime, id},
                "update");
    }

    @Override
    public void updatePassword(int id, String password) throws ObjectNotFoundException, DatabaseException {
        update("UPDATE p_operator SET passwd = ? WHERE recno = ?", new Object[] {password, id}, "updatePassword");
    }

    @Override
    public void updateLastLogon(int id, Timestamp lastLogon) throws ObjectNotFoundException, DatabaseException {
        update("UPDATE p_operator SET last_logon = ? WHERE recno = ?", new Object[] {lastLogon, id}, "updateLastLogon");
    }

    @Override
    public String getPassword(int id) throws ObjectNotFoundException, DatabaseException {
        // Reads the whole row through getBean, so a missing id throws ObjectNotFoundException
        // rather than returning null.
        return getBean(id).getPasswd();
    }

    @Override
    public POperatorBean getBean(int id) throws ObjectNotFoundException, DatabaseException {
        // 0, 0 means no offset and no row cap; recno should match at most one row, and only the
        // first is returned.
        Collection beans = getBeans(" WHERE recno = ?", new Object[] {id}, 0, 0, "getBean");
        if (beans.isEmpty()) {
            throw new ObjectNotFoundException("数据表没有recno=" + id + "的记录！");
        }
        return (POperatorBean) beans.iterator().next();
    }

    @Override
    public POperatorBean getAdminBean_forName(String name) throws DatabaseException {
        Collection beans = getBeans(" WHERE loginid = ?", new Object[] {name}, 0, 0, "getAdminBean_forName");
        // Unlike getBean, an unknown loginid yields null. If several rows share a loginid, the
        // first one the database returns wins, since this query has no ORDER BY.
        return beans.isEmpty() ? null : (POperatorBean) beans.iterator().next();
    }

    @Override
    public int getNumberOfAdmins() throws AssertionException, DatabaseException {
        // An empty condition counts every row of p_operator.
        return count("", new Object[0], "getNumberOfAdmins");
    }

    @Override
    public Collection getAdminBeans() throws DatabaseException {
        return getBeans(" ORDER BY loginid ASC", new Object[0], 0, 0, "getAdminBeans");
    }

    @Override
    public Collection getPOperatorBeans(String verifyId) throws DatabaseException {
        // verifyId is compared with the status column exactly as given, bound by setObject as a
        // String.
        return getBeans(" WHERE status = ? ORDER BY loginid ASC", new Object[] {verifyId}, 0, 0, "getPOperatorBeans");
    }

    @Override
    public int getNumberOfAdminsLimit(String adminName) throws AssertionException, DatabaseException {
        // adminName is wrapped in % so it matches anywhere in loginid; an empty adminName gives %%
        // and counts every row with a non-null loginid.
        return count(" WHERE loginid LIKE ?", new Object[] {"%" + adminName + "%"}, "getNumberOfAdminsLimit");
    }

    @Override
    public int getIDFromAdminName(String adminName) throws ObjectNotFoundException, DatabaseException {
        POperatorBean bean = getAdminBean_forName(adminName);
        if (bean == null) {
            throw new ObjectNotFoundException("数据表没有loginid=" + adminName + "的记录！");
        }
        return bean.getRecno();
    }

    /**
     * Lists the admins whose loginid contains adminName; when table is given, only those with a row
     * (adminID, permission = optionKey) in that permission table.
     */
    @Override
    public Collection getAdminBeans_limit(int startIndex, int resultCount, String adminName, String table, String optionKey)
            throws IllegalArgumentException, DatabaseException {
        // Both checks run before any database work; getBeans relies on resultCount > 0 to cap the
        // rows fetched at startIndex + resultCount.
        if (startIndex < 0) {
            throw new IllegalArgumentException("The startIndex < 0 is not allowed.");
        }
        if (resultCount <= 0) {
            throw new IllegalArgumentException("The resultCount <= 0 is not allowed.");
        }
        if (table == null || table.length() == 0) {
            return getBeans(" WHERE loginid LIKE ? ORDER BY loginid ASC", new Object[] {"%" + adminName + "%"},
                    startIndex, resultCount, "getAdminBeans_limit");
        }
        // table is placed into the SQL text rather than bound, so it must name a table with
        // adminID and permission columns; optionKey binds to permission.
        return getBeans(" WHERE loginid LIKE ? AND recno IN (SELECT adminID FROM " + table + " WHERE permission = ?)"
                + " ORDER BY loginid ASC", new Object[] {"%" + adminName + "%", optionKey}, startIndex, resultCount,
                "getAdminBeans_limit");
    }

    @Override
    public void auditingByPrimaryKey(int id, int auditingState) throws ObjectNotFoundException, DatabaseException {
        // auditingState is written to status, the same column getPOperatorBeans filters on.
        update("UPDATE p_operator SET status = ? WHERE recno = ?", new Object[] {auditingState, id}, "auditingByPrimaryKey");
    }

    @Override
    public void increaseViewCount(int id) throws DatabaseException, ObjectNotFoundException {
        // The increment happens in SQL, so the new value doesn't depend on a count read earlier by
        // this process.
        update("UPDATE p_operator SET view_count = view_count + 1 WHERE recno = ?", new Object[] {id}, "increaseViewCount");
    }

    /**
     * Runs SELECT COUNT(*) over p_operator with condition appended, so condition must be empty or
     * start with a space; parameters bind in order to its placeholders.
     */
    private int count(String condition, Object[] params, String method) throws AssertionException, DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement("SELECT COUNT(*) FROM p_operator" + condition);
            statement.setQueryTimeout(10);
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            resultSet = statement.executeQuery();
            // COUNT(*) without GROUP BY returns one row, so a missing row is treated as an
            // impossible state and reported as AssertionException.
            if (!resultSet.next()) {
                throw new AssertionException("Assertion in AdminDAOImplJDBC." + method + ".");
            }
            return resultSet.getInt(1);
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in AdminDAOImplJDBC." + method + ".");
        }
        finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Builds POperatorBean rows from SELECT COLUMNS FROM p_operator plus tail, skipping offset
     * rows and returning at most rowsToReturn when that is positive. Example: offset 20 and
     * rowsToReturn 10 set maxRows to 30 and start on row 21, so rows 21 to 30 come back. With
     * rowsToReturn 0 there is no cap, and every row from offset + 1 is read.
     */
    private Collection getBeans(String tail, Object[] params, int offset, int rowsToReturn, String method)
            throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        try {
            connection = DBUtils.getConnection();
            // The result set must be scrollable because absolute() jumps past the skipped rows;
            // JDBC rejects that call on a forward-only result set.
            statement = connection.prepareStatement("SELECT " + COLUMNS + " FROM p_operator" + tail,
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            statement.setQueryTimeout(10);
            if (rowsToReturn > 0) {
                // Capping at offset + rowsToReturn stops the driver from fetching rows past the
                // requested page; the first offset of those rows are then skipped.
                statement.setMaxRows(offset + rowsToReturn);
            }
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            resultSet = statement.executeQuery();
            // absolute(offset + 1) returns false when fewer than offset + 1 rows exist, so an
            // offset past the end yields an empty list rather than an error.
            for (boolean loop = resultSet.absolute(offset + 1); loop; loop = resultSet.next()) {
                POperatorBean bean = new POperatorBean();
                bean.setRecno(resultSet.getInt("recno"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setLoginid(resultSet.getString("loginid"));
                bean.setPasswd(resultSet.getString("passwd"));
                bean.setRoleno(resultSet.getString("roleno"));
                bean.setName(resultSet.getString("name"));
                bean.setEmail(resultSet.getString("email"));
                bean.setTelno(resultSet.getString("telno"));
                bean.setIsActionUser(resultSet.getInt("is_action_user"));
                retValue.add(bean);
            }
            return retValue;
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in AdminDAOImplJDBC." + method + ".");
        }
        finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Runs one INSERT, UPDATE or DELETE and demands exactly one affected row. Zero or several rows
     * raise ObjectNotFoundException quoting the last parameter, so the message names the key only
     * where callers bind it last.
     */
    private void update(String sql, Object[] params, String method) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql);
            statement.setQueryTimeout(10);
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            if (statement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("找不到记录 (" + params[params.length - 1] + ")。");
            }
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in AdminDAOImplJDBC." + method + ".");
        }
        finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
}
