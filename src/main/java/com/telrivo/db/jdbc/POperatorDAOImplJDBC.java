/*
 * Reads and writes operator records in the p_operator table through plain JDBC, one method per
 * query, each opening its own connection from DBUtils and releasing it in a finally block. Lookups
 * copy rows into POperatorBean objects, single-row writes check that exactly one row was affected,
 * and paged reads combine a row cap with cursor positioning. No state is shared between calls
 * apart from the logger and two column and table strings, so methods may be called in any order.
 * SQLExceptions are always logged and rethrown as DatabaseException, while missing rows surface as
 * ObjectNotFoundException, null or empty results depending on the method.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.POperatorBean;
import com.telrivo.db.POperatorDAO;
import com.telrivo.exception.AssertionException;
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
 * Every public method follows the same shape: build the SQL in a StringBuffer, get a connection,
 * prepare the statement with a 10 second query timeout, bind parameters, execute, then close the
 * result set, statement and connection in reverse order in finally. Exceptions thrown inside try
 * other than SQLException, such as ObjectNotFoundException, are not caught here and pass straight
 * to the caller after the finally block has run.
 */
public class POperatorDAOImplJDBC implements POperatorDAO {

    /**
     * One logger shared by all instances; it records the full SQLException before each method
     * replaces it with a DatabaseException.
     */
    private static Logger log = (Logger) Logger.getInstance(POperatorDAOImplJDBC.class);

    //判断ResultSet是否有值   
    @Override
    public void findByPrimaryKey(String loginid) throws ObjectNotFoundException, DatabaseException {

        // The resources start as null so the finally block can hand them to DBUtils even when
        // getConnection or prepareStatement fails part way.
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer(512);

        // Only the key column is selected because the method returns nothing; finding a row is the
        // whole result.
        sql.append("SELECT loginid FROM p_operator");
        sql.append(" WHERE loginid = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);
            pstatement.setString(1, loginid);
            rs = pstatement.executeQuery();

            // An empty result set means no operator has this loginid, and that is reported as
            // ObjectNotFoundException; normal return means at least one row matched.
            if (!rs.next()) {  //判断ResultSet是否有值  
                throw new ObjectNotFoundException("查找不到记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：POperatorDAOImplJDBC.findByPrimaryKey." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    @Override
    public void create(String libcode, String loginid, String passwd,
            String name, String telno, String email, int isActionUser)
            throws CreateException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);

        // recno is never supplied by the caller; it is drawn from the p_operator_sq sequence, so
        // each insert gets the next sequence value.
        sql.append("INSERT INTO p_operator (recno, libcode, loginid, passwd, name, telno, email, is_action_user)");
        sql.append(" VALUES (p_operator_sq.nextval, ?, ?, ?, ?, ?, ?, ?)");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);
            pstatement.setString(1, libcode);
            pstatement.setString(2, loginid);
            pstatement.setString(3, passwd);
            pstatement.setString(4, name);
            pstatement.setString(5, telno);
            pstatement.setString(6, email);
            pstatement.setInt(7, isActionUser);
            // A single-row insert must report an update count of 1; any other count is turned into
            // CreateException rather than being ignored.
            if (pstatement.executeUpdate() != 1) {
                throw new CreateException("创建记录失败");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：POperatorDAOImplJDBC.create." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    //根据记录号recno更新记录所含的字段
    @Override
    public void update(int recno, String passwd, String name, String telno, String email)
            throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);

        // Only passwd, name, telno and email are rewritten; libcode, loginid and is_action_user
        // keep their stored values.
        sql.append("UPDATE p_operator SET passwd = ?, ");
        sql.append("name = ?, telno = ?, email = ?");
        sql.append(" WHERE recno = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);
            pstatement.setString(1, passwd);
            pstatement.setString(2, name);
            pstatement.setString(3, telno);
            pstatement.setString(4, email);
            pstatement.setInt(5, recno);

            // A count other than 1 is reported as ObjectNotFoundException, which covers the case
            // where no row has this recno; the same check guards every update and delete below.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("修改记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：POperatorDAOImplJDBC.update." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    @Override
    public void updateUpdatePasswdDate(int recno, String updatePasswdDate)
            throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);

        // The date is bound with setString, so its text format is whatever the caller passes and
        // the column accepts; nothing here parses or checks it.
        sql.append("UPDATE p_operator SET update_passwd_date = ?");
        sql.append(" WHERE recno = ?");
        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);
            pstatement.setString(1, updatePasswdDate);
            pstatement.setInt(2, recno);

            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("修改记录出错！");
            }

        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：POperatorDAOImplJDBC.updateUpdatePasswdDate." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    //得到整个表的内容
    @Override
    public Collection getAllList() throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        POperatorBean bean = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);

        // No ORDER BY is used, so the list order is whatever the database returns and may differ
        // between calls.
        sql.append("SELECT recno, libcode, loginid, passwd, roleno, name, email, telno, is_action_user");
        sql.append(" FROM p_operator");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();

            // A fresh bean is made for every row; an empty table yields an empty list rather than
            // null.
            while (resultSet.next()) {
                bean = new POperatorBean();
                bean.setRecno(resultSet.getInt("recno"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setLoginid(resultSet.getString("loginid"));
                bean.setPasswd(resultSet.getString("passwd"));
                bean.setRoleno(resultSet.getString("roleno"));
                bean.setName(resultSet.getString("name"));
                bean.setEmail(resultSet.getString("email"));
                bean.setTelno(resultSet.getString("telno"));
                // is_action_user is read with getInt, so a SQL NULL in that column comes back as
                // 0.
                bean.setIsActionUser(resultSet.getInt("is_action_user"));
                retValue.add(bean);
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： POperatorDAOImplJDBC.getAllList.");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
        return retValue;
    }

    /*
     * 根据libcode值得到相关操作员记录的内容
     * @see com.telrivo.db.POperatorDAO#getPOperatorBeansByLibcode(java.lang.String)
     */
    @Override
    public Collection getPOperatorBeansByLibcode(String libcode) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        POperatorBean bean = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);

        // libcode is left out of the select list because every returned row already has the value
        // passed in.
        sql.append("SELECT recno, loginid, passwd, roleno, name, email, telno, is_action_user");
        sql.append(" FROM p_operator");
        sql.append(" WHERE libcode = ?");
        sql.append(" ORDER BY loginid ASC");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, libcode);

            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                bean = new POperatorBean();
                bean.setRecno(resultSet.getInt("recno"));
                // The bean's libcode is copied from the argument, not read from the row; the WHERE
                // clause guarantees both are equal.
                bean.setLibcode(libcode);
                bean.setLoginid(resultSet.getString("loginid"));
                bean.setPasswd(resultSet.getString("passwd"));
                bean.setRoleno(resultSet.getString("roleno"));
                bean.setName(resultSet.getString("name"));
                bean.setEmail(resultSet.getString("email"));
                bean.setTelno(resultSet.getString("telno"));
                bean.setIsActionUser(resultSet.getInt("is_action_user"));
                retValue.add(bean);
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： POperatorDAOImplJDBC.getAllList.");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
        return retValue;
    }

    //根据记录号recno删除某一条记录
    @Override
    public void delete(int recno) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("DELETE FROM p_operator");
        sql.append(" WHERE recno = ?");
        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);
            pstatement.setInt(1, recno);
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("查找不到关键字id为" + recno + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：POperatorDAOImplJDBC.delete." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    //根据相关的id取得update_passwd_date
    @Override
    public String getUpdatePasswdDate(int id) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT update_passwd_date FROM p_operator");
        sql.append(" WHERE recno = ?");
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, id);
            resultSet = statement.executeQuery();
            // When no row has this recno the method returns an empty string instead of throwing; a
            // row whose column is NULL returns null from getString, so callers see two distinct
            // results.
            if (!resultSet.next()) {
                return "";
            }
            return resultSet.getString(1);
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getUpdatePasswdDate(pk).");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据loginId和密码取得相关操作员信息
     */
    @Override
    public POperatorBean getByLoginIdAndPassword(String id, String passwd) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        POperatorBean bean = null;
        StringBuffer sql = new StringBuffer(512);
        // The column list and table name come from the instance fields at the end of the class;
        // basicColumn has no is_action_user, so beans built from this query never get that field
        // set.
        sql.append("SELECT " + basicColumn);
        sql.append(" FROM " + tableName);
        sql.append(" WHERE loginid=? AND passwd=?");
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, id);
            statement.setString(2, passwd);
            resultSet = statement.executeQuery();
            // A login that matches no row gives null rather than an exception; callers must check
            // for null before using the bean.
            if (!resultSet.next()) {
                return null;
            }
            // If several rows share the same loginid and passwd only the first one returned is
            // mapped.
            bean = new POperatorBean();
            bean.setRecno(resultSet.getInt("recno"));
            bean.setLibcode(resultSet.getString("libcode"));
            bean.setLoginid(resultSet.getString("loginid"));
            bean.setPasswd(resultSet.getString("passwd"));
            bean.setRoleno(resultSet.getString("roleno"));
            bean.setName(resultSet.getString("name"));
            bean.setEmail(resultSet.getString("email"));
            bean.setTelno(resultSet.getString("telno"));
            return bean;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： POperatorDAOImplJDBC.getByLoginIdAndPassword." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据recno取得相关操作员信息
     */
    @Override
    public POperatorBean getBean(int id) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        POperatorBean bean = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT recno, libcode, loginid, passwd, roleno, name, email, telno, is_action_user");
        sql.append(" FROM p_operator");
        sql.append(" WHERE recno = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, id);

            resultSet = statement.executeQuery();
            // Unlike getByLoginIdAndPassword, a missing row here is an error and raises
            // ObjectNotFoundException carrying the recno.
            if (!resultSet.next()) {
                throw new ObjectNotFoundException("数据表没有recno=" + id + "的记录！");
            }

            bean = new POperatorBean();
            bean.setRecno(resultSet.getInt("recno"));
            bean.setLibcode(resultSet.getString("libcode"));
            bean.setLoginid(resultSet.getString("loginid"));
            bean.setPasswd(resultSet.getString("passwd"));
            bean.setRoleno(resultSet.getString("roleno"));
            bean.setName(resultSet.getString("name"));
            bean.setEmail(resultSet.getString("email"));
            bean.setTelno(resultSet.getString("telno"));
            bean.setIsActionUser(resultSet.getInt("is_action_user"));
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： POperatorDAOImplJDBC.getBean." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
        // bean is only reached non-null, since both the empty case and any SQLException leave by
        // throwing.
        return bean;
    }

    @Override
    public boolean isExistByLoginIdAndPassword(String id, String passwd) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        // Selects the same columns as getByLoginIdAndPassword but only tests whether a first row
        // exists, building no bean.
        sql.append("SELECT " + basicColumn);
        sql.append(" FROM " + tableName);
        sql.append(" WHERE loginid=? AND passwd=?");
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, id);
            statement.setString(2, passwd);
            resultSet = statement.executeQuery();
            // Returning from inside try still runs the finally block, so resources are closed on
            // the true path as well as the false one.
            if (resultSet.next()) {
                return true;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： POperatorDAOImplJDBC.getByLoginIdAndPassword." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
        return false;
    }

    @Override
    public int getNumberOfBeansLimit(String keyLimit) throws AssertionException, DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        // Counts the rows that the same keyLimit condition would page through in
        // getOperatorBeansLimit, so the two can be used together for page counts.
        sql.append("SELECT Count(*)");
        sql.append(" FROM p_operator");

        //根据传入的参数值为SQL添加条件
        if (keyLimit.length() != 0) {
            sql.append(" WHERE " + keyLimit);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();

            // A COUNT query always yields one row, so this branch only triggers if the driver
            // returns nothing at all.
            if (!resultSet.next()) {
                throw new AssertionException("Assertion in POperatorDAOImplJDBC.getNumberOfBeansLimit.");
            }
            return resultSet.getInt(1);
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in POperatorDAOImplJDBC.getNumberOfBeansLimit.");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    @Override
    public Collection getOperatorBeansLimit(int offset, int rowsToReturn,
                                            String sort, String order, String keyLimit) throws IllegalArgumentException, DatabaseException {

        // The arguments are checked before any connection is taken, so bad input costs no database
        // work.
        if (offset < 0) {
            throw new IllegalArgumentException("The offset < 0 is not allowed.");
        }

        if (rowsToReturn <= 0) {
            throw new IllegalArgumentException("The rowsToReturn <= 0 is not allowed.");
        }

        // order must be exactly "ASC" or "DESC" in upper case; "asc" is rejected, and a null order
        // throws NullPointerException from equals.
        if (!order.equals("ASC") && !order.equals("DESC")) {
            throw new IllegalArgumentException("Cannot sort, reason: dont understand the order '" + order + "'.");
        }

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT recno, libcode, loginid, passwd, roleno, name, email, telno, is_action_user");
        sql.append(" FROM p_operator");

        //根据传入的参数值为SQL添加条件
        if (keyLimit.length() > 0) {
            sql.append(" WHERE " + keyLimit);
        }

        // sort and order are appended as text, so sort must be a valid column expression for
        // p_operator; only order is checked against a fixed set.
        sql.append(" ORDER BY " + sort + " " + order);

        try {
            connection = DBUtils.getConnection();
            // A scroll-insensitive cursor is requested because absolute() below jumps forward to a
            // given row instead of stepping through the skipped ones.
            statement = connection.prepareStatement(sql.toString(),
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            statement.setQueryTimeout(10);
            // Caps the rows the driver produces at the last one the page needs, e.g. offset 20 and
            // rowsToReturn 10 allows at most 30 rows. If offset + rowsToReturn overflows int the
            // sum is negative, and JDBC's setMaxRows then throws SQLException, which ends as
            // DatabaseException.
            statement.setMaxRows(offset + rowsToReturn);
            try {
                // Fetch size is only a hint, so a driver that refuses it is ignored and the query
                // still runs with its default.
                statement.setFetchSize(rowsToReturn);
            } catch (SQLException ex) {
            }
            resultSet = statement.executeQuery();
            // 跳到第offset+1行开始读取
            boolean loop = resultSet.absolute(offset + 1);

            while (loop) {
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
                // Stops as soon as the page is full, so with offset 20 and rowsToReturn 10 rows 21
                // to 30 are read and nothing further is fetched.
                if (retValue.size() == rowsToReturn) {
                    return retValue;

                }
                // next returns false after the last capped row, which ends a short final page
                // early, e.g. offset 20 and only 25 rows gives rows 21 to 25.
                loop = resultSet.next();
            }
            return retValue;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in POperatorDAOImplJDBC.getOperatorBeansLimit.");
        } finally {
            DBUtils.closeResultSet(resultSet);
            // The statement is reset before closing because setMaxRows and setFetchSize were
            // changed on it here.
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    @Override
    public POperatorBean getActCategoryIds(int id) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        // The bean is created before the query, so the method never returns null: a missing recno
        // gives an empty bean with only its defaults.
        POperatorBean pOperatorBean = new POperatorBean();
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT action_category_ids");
        sql.append(" FROM p_operator");
        sql.append(" WHERE recno = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, id);
            resultSet = statement.executeQuery();

            if (resultSet.next()) {
                // Only action_category_ids is filled in; every other bean field stays at its
                // default, so the result is not a full operator record.
                pOperatorBean.setAction_category_ids(resultSet.getString("action_category_ids"));
            }
            return pOperatorBean;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： POperatorDAOImplJDBC.getActCategoryIds.");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    @Override
    public void setActCategoryIds(int recno, String curIdStr, String addIdStr) throws DatabaseException, ObjectNotFoundException {
        // The two strings are joined with no separator, so any ";" between ids must already be
        // present in the arguments, e.g. "3;4" and ";7" give "3;4;7". A null argument becomes the
        // text "null" through string concatenation.
        String allIds = curIdStr + addIdStr;
        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE p_operator SET action_category_ids = ?");
        sql.append(" WHERE recno = ?");
        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);
            pstatement.setString(1, allIds);
            pstatement.setInt(2, recno);

            // The stored value is replaced with the joined string; if no row has this recno the
            // update count is 0 and ObjectNotFoundException is raised.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("修改记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：POperatorDAOImplJDBC.setActCategoryIds." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    @Override
    public void delActCategoryIds(int recno, String curIdStr, String delIdStr)
            throws DatabaseException, ObjectNotFoundException {
        // The limit -1 keeps empty pieces, so leading, doubled or trailing separators survive,
        // e.g. "3;7;" splits into "3", "7" and "" and removing "7" gives "3;". A null curIdStr
        // throws NullPointerException before any connection is opened.
        String[] idParts = curIdStr.split(";", -1);
        StringBuffer keptIds = new StringBuffer();
        boolean firstId = true;
        for (int i = 0; i < idParts.length; i++) {
            // Every piece equal to delIdStr is dropped, not only the first, so "7;3;7" with
            // delIdStr "7" becomes "3"; the comparison is exact text, so " 7" does not match "7".
            if (idParts[i].equals(delIdStr)) {
                continue;
            }
            // firstId makes sure a separator is written only between kept ids, e.g. "3;7;9" with
            // delIdStr "7" is rebuilt as "3;9" with no leading ";".
            if (!firstId) {
                keptIds.append(";");
            }
            keptIds.append(idParts[i]);
            firstId = false;
        }
        // If every piece was removed the stored value becomes an empty string, e.g. "7" with
        // delIdStr "7" gives "".
        String nowIds = keptIds.toString();

        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE p_operator SET action_category_ids = ?");
        sql.append(" WHERE recno = ?");
        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);
            pstatement.setString(1, nowIds);
            pstatement.setInt(2, recno);

            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("修改记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：POperatorDAOImplJDBC.delActCategoryIds." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    @Override
    public void updateCategoryIds(int recno, String act_category_ids) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);

        // Overwrites the whole action_category_ids value with the argument as given, unlike
        // setActCategoryIds, which joins two strings, and delActCategoryIds, which removes one id.
        sql.append("UPDATE p_operator SET action_category_ids = ?");
        sql.append(" WHERE recno = ?");
        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);
            pstatement.setString(1, act_category_ids);
            pstatement.setInt(2, recno);

            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("修改记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：POperatorDAOImplJDBC.updateCategoryIds." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Column list used by the two login queries; it is an instance field read at call time, so
     * changing it changes both queries together.
     */
    String basicColumn = "recno, libcode, loginid, passwd, roleno, name, email, telno";

    /**
     * Table name used only by the two login queries; the other methods name p_operator directly in
     * their SQL.
     */
    String tableName = "p_operator";
}
