/*
 * Stores and reads rows of the member table over plain JDBC. Every public method builds one SQL
 * string, takes its own connection from DBUtils, binds parameters, runs with a 10-second query
 * timeout, and then either maps rows into MemberBean objects or checks the affected-row count. The
 * result set, statement and connection are always released in a finally block. An SQLException is
 * logged and rethrown as DatabaseException, and a missing row surfaces as ObjectNotFoundException.
 * Every successful write sets the shared static dirty flag. create and update call the find-by-key
 * lookups before writing, and paged listing picks one of three query strategies from
 * DBUtils.getDatabaseType.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.MemberBean;
import com.telrivo.db.MemberDAO;
import com.telrivo.exception.AssertionException;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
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
 * 处理 member 表相关的数据库操作。<br>
 * 每个方法自行获取并关闭数据库连接。<br>
 */
public class MemberDAOImplJDBC implements MemberDAO
{
    /**
     * Shared by every method. Each caught SQLException is written here with its stack trace. The
     * DatabaseException thrown afterwards carries only a message string, so the underlying driver
     * error is visible only in this log.
     */
    private static Logger log = (Logger) Logger.getInstance(MemberDAOImplJDBC.class);
    /**
     * Static, so it is shared by every instance and every caller. It starts out true, so the first
     * check always reports a change. It is set to true after each successful write, and nothing in
     * this class ever sets it back to false, so clearing it is left to callers through setDirty.
     */
    private static boolean m_dirty = true;
    
    /**
     * A plain read of the static flag, with no locking. A caller can use it to decide whether data
     * it built from earlier reads of the member table is out of date.
     */
    public static boolean isDirty() {
		return m_dirty;
	}
	/**
	 * Callers pass false after they have reloaded their view of the table. Passing true by hand
	 * forces the next isDirty check to report a change even though no write has happened.
	 */
	public static void setDirty(boolean dirty_) {
		m_dirty = dirty_;
	}

    /**
     * 查询 "id"等于 id 的记录是否存在。
     * 
     * @param id "id"字段值。
     * @throws com.telrivo.exception.ObjectNotFoundException
     * 找不到 "id"等于 id 的记录。
     * @throws com.telrivo.exception.DatabaseException
     * DAO或数据库错误。
     */
	@Override
    public void findByPrimaryKey(int id) throws ObjectNotFoundException,
            DatabaseException
    {
        /** 准备数据库对象 */
        Connection connection = null;
        // This method signals its result only by returning or throwing: a normal return means a
        // row with this id exists, and nothing is returned.
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql;

        /** SQL声明 */
        sql = new StringBuffer(512);
        // Only the id column is selected, because the method needs to know that a row exists and
        // reads no values from it.
        sql.append("SELECT id");
        sql.append(" FROM member");
        sql.append(" WHERE id = ?");

        /** 执行查询 */
        try
        {
            // Each call takes its own connection and gives it back in the finally block, so no
            // connection is held between calls.
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            // A query running longer than 10 seconds ends with an SQLException, which reaches the
            // caller as DatabaseException.
            statement.setQueryTimeout(10);
            statement.setInt(1, id);
            resultSet = statement.executeQuery();
            // An empty result set means no match. The ObjectNotFoundException thrown here is not
            // an SQLException, so it passes the catch below unchanged, while the finally block
            // still closes everything.
            if(!resultSet.next())
            {
                throw new ObjectNotFoundException("查找不到主键为 (" + Integer.toString(id) + ") 的记录.");
            }
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL失败 MemberDAOImplJDBC.findByPrimaryKey.");
        }
        finally
        {
            // Resources are closed in the reverse order they were opened. Any of them can still be
            // null when an earlier step threw, for example when getConnection failed before a
            // statement existed.
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 查询 where memberName等于 memberName 的记录是否存在
     * @param memberName  memberName
     */
	@Override
    public void findByAlternateKey_memberName(String memberName) throws
            ObjectNotFoundException, DatabaseException
    {
        /** 准备数据库对象 */
        Connection connection = null;
        // Works like findByPrimaryKey but matches on memberName. create and update use it to tell
        // whether an account name is already taken.
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql;

        /** SQL声明 */
        sql = new StringBuffer(512);
        sql.append("SELECT memberName");
        sql.append(" FROM member");
        // The name is bound as a parameter. A null name binds SQL NULL, which no row equals under
        // the usual SQL comparison rules, so the lookup then reports not found.
        sql.append(" WHERE memberName = ?");

        /** 执行查询 */
        try
        {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, memberName);
            resultSet = statement.executeQuery();
            // A normal return means at least one row already has this name. Callers treat that as
            // a duplicate and the thrown ObjectNotFoundException as free to use.
            if(!resultSet.next())
            {
                throw new ObjectNotFoundException("检索不到 (" + memberName + ") 的记录。");
            }
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：MemberDAOImplJDBC.findByAlternateKey_memberName.");
        }
        finally
        {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 查询 where libCode等于 libCode 的记录是否存在
     * @param libCode  libCode
     */
	@Override
    public void findByAlternateKey_libCode(String libCode) throws
            ObjectNotFoundException, DatabaseException
    {
        /** 准备数据库对象 */
        Connection connection = null;
        // The same existence check keyed on libCode. Only create uses it, because update never
        // changes libCode.
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql;

        /** SQL声明 */
        sql = new StringBuffer(512);
        sql.append("SELECT libCode");
        sql.append(" FROM member");
        sql.append(" WHERE libCode = ?");

        /** 执行查询 */
        try
        {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, libCode);
            resultSet = statement.executeQuery();
            if(!resultSet.next())
            {
                // The message contains only the searched value. The exception type is what callers
                // act on.
                throw new ObjectNotFoundException("检索不到 (" + libCode + ") 的记录。");
            }
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：MemberDAOImplJDBC.findByAlternateKey_libCode.");
        }
        finally
        {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 增加一条记录到表 member 中。
     * @param memberName
     * @param password
     * @param chineseName
     * @param libCode
     * @param address
     * @param phone
     * @param mobile
     * @param email
     * @param creationDate
     * @param modifiedDate
     * @param onlineState
     * @param memberState
     * @throws com.telrivo.exception.CreateException
     * @throws com.telrivo.exception.DatabaseException
     * @throws com.telrivo.exception.DuplicateKeyException
     * 
     */
	@Override
    public void create(String memberName, String password, String chineseName,
            String libCode, String address, String phone, String mobile,
            String email, Timestamp creationDate, Timestamp modifiedDate,
            int onlineState, int memberState) 
            throws CreateException, DatabaseException, DuplicateKeyException
    {
        // Holds the INSERT text built below, which is then passed to prepareStatement.
        String errorString = null;

        // A normal return from the lookup means the name is already used, so the
        // DuplicateKeyException is thrown. The empty catch turns the not-found outcome into the
        // signal to continue.
        try
        {
            findByAlternateKey_memberName(memberName);
            throw new DuplicateKeyException("帐号 (" + memberName
                    + ") 已经存在，不能创建相同的记录。");
        }
        catch(ObjectNotFoundException e)
        {
        }

        // The libCode check runs after the name check. When both the name and the code collide,
        // the caller is told about the name.
        try
        {
            findByAlternateKey_libCode(libCode);
            throw new DuplicateKeyException("分馆代码 (" + libCode
                    + ") 已经存在，不能创建相同的记录。");
        }
        catch(ObjectNotFoundException e)
        {
        }

        /** 准备数据库对象 */
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql;

        /** SQL声明 */
        sql = new StringBuffer(512);
        // The column list leaves out id, so the insert never supplies the id value. The twelve
        // placeholders match the twelve columns in order.
        sql.append("INSERT INTO member (memberName, password, chineseName, libCode, address, phone, mobile,");
        sql.append(" email, creationDate, modifiedDate, onlineState, memberState)");
        sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        errorString = sql.toString();

        /** 执行SQL语句 */
        try
        {
            connection = DBUtils.getConnection();
            /** Use the connection to create a SQL statement. */
            statement = connection.prepareStatement(errorString);
            // Binding indexes 1 to 12 follow the column order of the INSERT above. Moving a column
            // in the SQL means renumbering the matching set call.
            statement.setQueryTimeout(10);
            statement.setString(1, memberName);
            statement.setString(2, password);
            statement.setString(3, chineseName);
            statement.setString(4, libCode);
            statement.setString(5, address);
            statement.setString(6, phone);
            statement.setString(7, mobile);
            statement.setString(8, email);
            statement.setTimestamp(9, creationDate);
            statement.setTimestamp(10, modifiedDate);
            statement.setInt(11, onlineState);
            statement.setInt(12, memberState);
            /** Execute the statement. */
            int updateOK = statement.executeUpdate();
            /** Check the result of the statement. */
            if(updateOK != 1)
            {
                // A statement that runs but reports a row count other than 1 is treated as a
                // failed create. CreateException is not an SQLException, so it reaches the caller
                // directly.
                throw new CreateException("记录添加失败。");
            }
            // The flag is set only after the row count has been checked, so a failed insert leaves
            // it as it was.
            m_dirty = true;
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：MemberDAOImplJDBC.create.");
        }
        finally
        {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 修改表 member，字段 id等于 id 的记录。
     * @param id
     * @param memberName
     * @param chineseName
     * @param address
     * @param phone
     * @param mobile
     * @param email
     * @param modifiedDate
     * @throws com.telrivo.exception.ObjectNotFoundException
     * @throws com.telrivo.exception.DatabaseException
     * @throws com.telrivo.exception.DuplicateKeyException
     */
	@Override
    public void update(int id, String memberName, String chineseName,
            String address, String phone, String mobile, String email,
            Timestamp modifiedDate) throws ObjectNotFoundException,
                   DatabaseException, DuplicateKeyException
    {
        // Loads the current row first, so an unknown id fails here with ObjectNotFoundException
        // before any UPDATE runs. memberName must not be null, because equals is called on it in
        // the next line.
        MemberBean bean = getBean(id);
        // The duplicate lookup runs only when the name actually changes. Otherwise it would find
        // the member's own row and reject an unchanged name. For example, member 7 keeping "alice"
        // skips the check, while renaming it to "bob" when another row already holds "bob" throws
        // DuplicateKeyException.
        if(!memberName.equals(bean.getMemberName()))
        {
            try
            {
                findByAlternateKey_memberName(memberName);
                throw new DuplicateKeyException("帐号 (" + memberName
                        + ") 记录已经存在，你所做的名称修改不能跟已有的记录重名。");
            }
            catch(ObjectNotFoundException e)
            {
            }
        }

        /** 准备数据库对象 */
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql;

        /** SQL声明：至少要包含一个主键字段 */
        sql = new StringBuffer(512);
        // Only the contact fields, the name and modifiedDate are rewritten. Password, libCode,
        // creationDate and the two state columns keep their stored values and are changed through
        // the narrower methods further down.
        sql.append("UPDATE member SET memberName = ?, chineseName = ?, address = ?,");
        sql.append(" phone = ?, mobile = ?, email = ?, modifiedDate = ?");
        sql.append(" WHERE id = ?");

        /** 执行 SQL 语句 */
        try
        {
            connection = DBUtils.getConnection();
            /** Use the connection to create a SQL statement. */
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, memberName);
            statement.setString(2, chineseName);
            statement.setString(3, address);
            statement.setString(4, phone);
            statement.setString(5, mobile);
            statement.setString(6, email);
            statement.setTimestamp(7, modifiedDate);
            // The id is bound last, as parameter 8, because its placeholder sits in the WHERE
            // clause after the seven SET placeholders.
            statement.setInt(8, id);
            int updateOK = statement.executeUpdate();
            if(updateOK != 1)
            {
                // A count other than 1 is reported as not found. This covers the row disappearing
                // after getBean read it.
                throw new ObjectNotFoundException("不能修改主键为 (" + Integer.toString(id)
                        + ") 的记录。");
            }
            // Marks the table as changed only once exactly one row has been updated.
            m_dirty = true;
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：MemberDAOImplJDBC.update.");
        }
        finally
        {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 删除表 member，删除字段 id等于 id 的记录。
     * @param id
     * @throws com.telrivo.exception.DatabaseException
     * @throws com.telrivo.exception.ObjectNotFoundException 
     * Cannot delete if the entry does not exist. 
     */
	@Override
    public void deleteByPrimaryKey(int id) throws DatabaseException,
            ObjectNotFoundException
    {
        /** 准备SQL语句 */
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql;

        /** 声明SQL语句 */
        sql = new StringBuffer(512);
        // No existence check runs first. The affected-row count below decides whether the id was
        // present.
        sql.append("DELETE FROM member");
        sql.append(" WHERE id = ?");

        /** 执行SQL语句 */
        try
        {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, id);
            int updateOK = statement.executeUpdate();
            if(updateOK != 1)
            {
                // Deleting an id that no longer exists changes zero rows and gives
                // ObjectNotFoundException rather than a silent success.
                throw new ObjectNotFoundException("不能删除主键为 (" + Integer.toString(id)
                        + ") 的记录。");
            }
            // Set only after a confirmed single-row delete, so a failed delete leaves the flag
            // unchanged.
            m_dirty = true;
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：MemberDAOImplJDBC.delete.");
        }
        finally
        {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 修改表 member，字段 id等于 id 的记录的审批状态。
     * @param id
     * @param state
     * @throws com.telrivo.exception.DatabaseException
     * @throws com.telrivo.exception.ObjectNotFoundException 
     */
	@Override
    public void auditingByPrimaryKey(int id, int state)
            throws DatabaseException, ObjectNotFoundException
    {
        /** 准备数据库对象 */
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql;

        /** SQL声明 */
        sql = new StringBuffer(512);
        // Writes only memberState. The SQL is the same as in updateStatus, and both end by marking
        // the table dirty.
        sql.append("UPDATE member SET memberState = ?");
        sql.append(" WHERE id = ?");

        /** 执行SQL语句 */
        try
        {
            connection = DBUtils.getConnection();
            /** Use the connection to create a SQL statement. */
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            // The new state goes in the SET placeholder as parameter 1, and the id in the WHERE
            // placeholder as parameter 2.
            statement.setInt(1, state);
            statement.setInt(2, id);
            int updateOK = statement.executeUpdate();
            if(updateOK != 1)
            {
                // Zero rows changed means no such id. The state value itself is not checked here,
                // so any int is stored.
                throw new ObjectNotFoundException("不能审批主键为 (" + Integer.toString(id)
                        + ") 的记录。");
            }
            m_dirty = true;
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：MemberDAOImplJDBC.auditingByPrimaryKey.");
        }
        finally
        {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 提取一条记录到MemberBean中。
     * @param pk
     * @throws com.telrivo.exception.ObjectNotFoundException
     * @throws com.telrivo.exception.DatabaseException
     * @return com.telrivo.db.MemberBean
     */
	@Override
    public MemberBean getBean(int pk) throws ObjectNotFoundException,
            DatabaseException
    {
        /** 准备数据库对象 */
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql;

        // The select list leaves out id because the caller already supplies it as pk, and the bean
        // gets pk directly.
        sql = new StringBuffer(512);
        sql.append("SELECT memberName, password, chineseName, libCode,");
        sql.append(" address, phone, mobile, email,");
        sql.append(" creationDate, modifiedDate, onlineState, memberState");
        sql.append(" FROM member");
        sql.append(" WHERE id = ?");

        // The bean is created before the query but is only returned after a row is found. When no
        // row is found, the exception below prevents the empty bean from being returned.
        MemberBean bean = new MemberBean();
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, pk);
            resultSet = statement.executeQuery();

            // Only the first row is read. A second row with the same id would be ignored.
            if(resultSet.next())
            {
                bean.setId(pk);
                bean.setMemberName(resultSet.getString("memberName"));
                bean.setPassword(resultSet.getString("password"));
                bean.setChineseName(resultSet.getString("chineseName"));
                bean.setLibCode(resultSet.getString("libCode"));
                bean.setAddress(resultSet.getString("address"));
                bean.setPhone(resultSet.getString("phone"));
                bean.setMobile(resultSet.getString("mobile"));
                bean.setEmail(resultSet.getString("email"));
                bean.setCreationDate(resultSet.getTimestamp("creationDate"));
                bean.setModifiedDate(resultSet.getTimestamp("modifiedDate"));
                // Under JDBC, getInt returns 0 for SQL NULL, so a NULL state column comes back as
                // 0. getString and getTimestamp return null in the same case.
                bean.setOnlineState(resultSet.getInt("onlineState"));
                bean.setMemberState(resultSet.getInt("memberState"));
            }
            else
            {
                // A missing row is reported as an exception rather than as an empty bean, unlike
                // getMemberBean_forName.
                throw new ObjectNotFoundException("检索不到主键为 (" + Integer.toString(pk)
                        + ") 的记录。");
            }
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： MemberDAOImplJDBC.getBean(pk).");
        }
        finally
        {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
        // Runs only after the finally block has closed all resources and a row was mapped. Every
        // other path leaves by an exception.
        return (bean);
    }

    /**
     * 提取表 member 中的每一条记录，并存放到一个数组中返回。
     * @throws com.telrivo.exception.DatabaseException
     * @return java.util.Collection
     */
	@Override
    public Collection getBeans() throws DatabaseException
    {
        /** 准备数据库对象 */
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        // A raw Collection that holds MemberBean instances. An empty table gives an empty list,
        // not an exception.
        Collection retValue = new ArrayList();
        StringBuffer sql;

        sql = new StringBuffer(512);
        sql.append("SELECT id, memberName, password, chineseName, libCode,");
        sql.append(" address, phone, mobile, email,");
        sql.append(" creationDate, modifiedDate, onlineState, memberState");
        // There is no WHERE or ORDER BY clause, so every row is loaded into memory in whatever
        // order the database returns them.
        sql.append(" FROM member");

        try
        {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();
            MemberBean bean;

            while(resultSet.next())
            {
                bean = new MemberBean();
                // Here id is read from the row, unlike getBean, because no id was passed in.
                bean.setId(resultSet.getInt("id"));
                bean.setMemberName(resultSet.getString("memberName"));
                bean.setPassword(resultSet.getString("password"));
                bean.setChineseName(resultSet.getString("chineseName"));
                bean.setLibCode(resultSet.getString("libCode"));
                bean.setAddress(resultSet.getString("address"));
                bean.setPhone(resultSet.getString("phone"));
                bean.setMobile(resultSet.getString("mobile"));
                bean.setEmail(resultSet.getString("email"));
                bean.setCreationDate(resultSet.getTimestamp("creationDate"));
                bean.setModifiedDate(resultSet.getTimestamp("modifiedDate"));
                bean.setOnlineState(resultSet.getInt("onlineState"));
                bean.setMemberState(resultSet.getInt("memberState"));

                retValue.add(bean);
            }

            // The return sits inside the try. The finally block still closes the result set,
            // statement and connection before the caller receives the list.
            return (retValue);
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：MemberDAOImplJDBC.getBeans.");
        }
        finally
        {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 修改表 member 字段 id等于 id 的记录的密码。
     * @param id
     * @param password
     * @throws com.telrivo.exception.ObjectNotFoundException
     * @throws com.telrivo.exception.DatabaseException
     */
	@Override
    public void updatePassword(int id, String password)
            throws ObjectNotFoundException, DatabaseException
    {
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql;

        sql = new StringBuffer(512);
        // Writes only the password column, and binds the string exactly as it is passed in.
        sql.append("UPDATE member SET password = ?");
        sql.append(" WHERE id = ?");

        try
        {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, password);
            statement.setInt(2, id);
            int updateOK = statement.executeUpdate();
            if(updateOK != 1)
            {
                // A count other than 1 means the id matched no row, so nothing was changed.
                throw new ObjectNotFoundException("不能更改密码： primary key = (" + Integer.toString(id) + ").");
            }
            // Marks the table changed even though only the password column was written.
            m_dirty = true;
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in MemberDAOImplJDBC.updatePassword.");
        }
        finally
        {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 修改表 member 字段 id 等于 id的记录的最后登录时间(lastLogon)。<br>
     * @param id member表ID
     * @param lastLogon 最后登录时间。<br>
     * @throws com.telrivo.exception.ObjectNotFoundException
     * 找不到主键为 (id) 的记录。<br>
     * @throws com.telrivo.exception.DatabaseException
     * DAO或数据库发生错误。<br>
     */
	@Override
    public void updateLastLogon(int id, Timestamp lastLogon) throws
            ObjectNotFoundException, DatabaseException
    {
        /** 获取数据库库连接对象 */
        Connection connection = null;
        /** 获取数据库声明对象。 */
        PreparedStatement statement = null;
        StringBuffer sql;

        /** SQL声明 */
        sql = new StringBuffer(512);
        // lastLogon is written here, but none of the select statements in this class read it back.
        sql.append("UPDATE member SET lastLogon = ?");
        sql.append(" WHERE id = ?");

        /** 执行SQL声明 */
        try
        {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            // A null Timestamp binds SQL NULL and clears the stored value.
            statement.setTimestamp(1, lastLogon);
            statement.setInt(2, id);
            int updateOK = statement.executeUpdate();
            if(updateOK != 1)
            {
                throw new ObjectNotFoundException("Cannot update table admin where primary key = ("
                    + Integer.toString(id) + ").");
            }
            // Set after a confirmed single-row update, like the other writers.
            m_dirty = true;
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in AdminDAOImplJDBC.updateLastLogon.");
        }
        finally
        {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 获取 member 表中，id 等于 id 的记录的密码(password)。<br>
     * @param id member表ID。<br>
     * @throws com.telrivo.exception.ObjectNotFoundException
     * 找不到主键为 (id) 的记录。<br>
     * @throws com.telrivo.exception.DatabaseException
     * DAO或数据库发生错误。<br>
     */
	@Override
    public String getPassword(int id) throws ObjectNotFoundException,
            DatabaseException
    {
        /** 准备数据库对象 */
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        // Stays null only when the stored password column itself is NULL. A missing row throws
        // instead of returning null.
        String retValue = null;
        StringBuffer sql;

        /** SQL语句 */
        sql = new StringBuffer(512);
        sql.append("SELECT password");
        sql.append(" FROM member");
        sql.append(" WHERE id = ?");

        /** 执行SQL语句 */
        try
        {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, id);
            resultSet = statement.executeQuery();
            if(resultSet.next())
            {
                // Reads the column by name. Only the first matching row is used.
                retValue = resultSet.getString("password");
            }
            else
            {
                throw new ObjectNotFoundException("不能查询到记录： primary key = (" + Integer.toString(id) + ").");
            }
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in MemberDAOImplJDBC.getPassword(pk).");
        }
        finally
        {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
        return (retValue);
    }

    /**
     * 获取ID等于id的会员记录。<br>
     * @param id Member ID
     * @throws com.telrivo.exception.ObjectNotFoundException
     * 找不到主键为 id 的成员。<br>
     * @throws com.telrivo.exception.DatabaseException
     * 如果在调用DAO的时候发生错误。<br>
     */
    public MemberBean getMemberBean(int id) throws ObjectNotFoundException,
            DatabaseException
    {
        /** 准备数据库对象 */
        Connection connection = null;
        // Runs the same query and mapping as getBean, but the bean is created only after a row is
        // found and is returned from inside the try.
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql;

        sql = new StringBuffer(512);
        sql.append("SELECT memberName, password, chineseName, libCode,");
        sql.append(" address, phone, mobile, email,");
        sql.append(" creationDate, modifiedDate, onlineState, memberState");
        sql.append(" FROM member");
        sql.append(" WHERE id = ?");

        try
        {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, id);
            resultSet = statement.executeQuery();

            if(resultSet.next())
            {
                MemberBean bean = new MemberBean();
                // The id comes from the argument, because the select list does not include the id
                // column.
                bean.setId(id);
                bean.setMemberName(resultSet.getString("memberName"));
                bean.setPassword(resultSet.getString("password"));
                bean.setChineseName(resultSet.getString("chineseName"));
                bean.setLibCode(resultSet.getString("libCode"));
                bean.setAddress(resultSet.getString("address"));
                bean.setPhone(resultSet.getString("phone"));
                bean.setMobile(resultSet.getString("mobile"));
                bean.setEmail(resultSet.getString("email"));
                bean.setCreationDate(resultSet.getTimestamp("creationDate"));
                bean.setModifiedDate(resultSet.getTimestamp("modifiedDate"));
                bean.setOnlineState(resultSet.getInt("onlineState"));
                bean.setMemberState(resultSet.getInt("memberState"));

                // Returned before the finally block runs. The finally block still closes all three
                // resources before control reaches the caller.
                return (bean);
            }
            else
            {
                // The not-found case throws rather than returning an empty bean.
                throw new ObjectNotFoundException("检索不到主键为 (" + Integer.toString(id)
                        + ") 的记录。");
            }
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： MemberDAOImplJDBC.getBean(pk).");
        }
        finally
        {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 获取 member 表 字段 memberName 等于 memberName 的记录。<br>
     * 记录不存在时返回一个空的 MemberBean。<br>
     * @param memberName Member Name.<br>
     * @throws com.telrivo.exception.DatabaseException
     * DAO或数据库发生错误。<br>
     */
	@Override
    public MemberBean getMemberBean_forName(String memberName) throws
            DatabaseException
    {
        /** 准备数据库对象 */
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql;

        sql = new StringBuffer(512);
        // id is selected here because the lookup is by name, so the bean's id has to come from the
        // row.
        sql.append("SELECT id, memberName, password, chineseName, libCode,");
        sql.append(" address, phone, mobile, email,");
        sql.append(" creationDate, modifiedDate, onlineState, memberState");
        sql.append(" FROM member");
        sql.append(" WHERE memberName = ?");

        try
        {
            // The inner try turns SQLException into DatabaseException, and the outer finally
            // closes resources on every path, including the normal return.
            try
            {
                connection = DBUtils.getConnection();
                statement = connection.prepareStatement(sql.toString());
                statement.setQueryTimeout(10);
                statement.setString(1, memberName);
                resultSet = statement.executeQuery();
                // The bean is created before the match check. When no name matches, this unfilled
                // bean is returned instead of an exception, and callers must tell that case apart
                // themselves.
                MemberBean bean = new MemberBean();

                // Only the first matching row is mapped. Any further rows with the same name are
                // ignored.
                if(resultSet.next())
                {
                    bean.setId(resultSet.getInt("id"));
                    bean.setMemberName(resultSet.getString("memberName"));
                    bean.setPassword(resultSet.getString("password"));
                    bean.setChineseName(resultSet.getString("chineseName"));
                    bean.setLibCode(resultSet.getString("libCode"));
                    bean.setAddress(resultSet.getString("address"));
                    bean.setPhone(resultSet.getString("phone"));
                    bean.setMobile(resultSet.getString("mobile"));
                    bean.setEmail(resultSet.getString("email"));
                    bean.setCreationDate(resultSet.getTimestamp("creationDate"));
                    bean.setModifiedDate(resultSet.getTimestamp("modifiedDate"));
                    bean.setOnlineState(resultSet.getInt("onlineState"));
                    bean.setMemberState(resultSet.getInt("memberState"));
                }

                // Returns either a filled bean or the untouched new MemberBean. DatabaseException
                // is the only failure this method reports.
                return (bean);
            }
            catch(SQLException sqle)
            {
                log.error("Sql Execution Error!", sqle);
                throw new DatabaseException("Error executing SQL in MemberDAOImplJDBC.getBean(pk).");
            }
        }
        finally
        {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 获取 member 表中用户的总数量。<br>
     * @throws com.telrivo.exception.AssertionException
     * 执行SQL语句成功，但是发生未知错误。<br>
     * @throws com.telrivo.exception.DatabaseException
     * DAO或数据库发生错误。<br>
     */
	@Override
    public int getNumberOfMembers() throws AssertionException, DatabaseException
    {
        /** 准备数据库对象 */
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        int retValue;
        StringBuffer sql;

        sql = new StringBuffer(512);
        // COUNT(*) with no WHERE clause always produces exactly one row, which holds the total
        // number of members.
        sql.append("SELECT Count(*)");
        sql.append(" FROM member");

        try
        {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();

            // The else branch runs only if the driver returns no row at all for a count query, and
            // that case is reported as AssertionException.
            if(resultSet.next())
            {
                // Read by position because the count column has no alias. An empty table gives 0.
                retValue = resultSet.getInt(1);
            }
            else
            {
                throw new AssertionException("Assertion in MemberDAOImplJDBC.getNumberOfMembers.");
            }
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in MemberDAOImplJDBC.getNumberOfBeans.");
        }
        finally
        {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
        return (retValue);
    }

    /**
     * Get Number of Entries based on the specified limitation key string.
     * 
     * @param Limit A WHERE clause without the WHERE keyword.
     * @throws AssertionException 没有找到有效的记录。<br>
     * @throws DatabaseException 在调用DAO时发生未知错误。<br>
     */
	@Override
    public int getNumberOfMembersLimit(String Limit) throws AssertionException,
            DatabaseException
    {
        /** 准备数据库对象 */
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        int retValue;
        StringBuffer sql;

        sql = new StringBuffer(512);
        sql.append("SELECT Count(*)");
        sql.append(" FROM member");
        // Limit is inserted as raw SQL text, not bound as a parameter, so it must already be a
        // complete condition. The WHERE keyword is always added here, so an empty string produces
        // a statement the database rejects, reported as DatabaseException.
        sql.append(" WHERE " + Limit);

        try
        {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();
            // One count row is expected from the filtered query as well. A filter that matches
            // nothing still gives a row holding 0.
            if(resultSet.next())
            {
                retValue = resultSet.getInt(1);
            }
            else
            {
                throw new AssertionException("Assertion in MemberDAOImplJDBC.getNumberOfMembers.");
            }
        }
        catch(SQLException sqle)
        {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in MemberDAOImplJDBC.getNumberOfBeans.");
        }
        finally
        {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
        return (retValue);
    }
    /**
     * 根据用户帐号 memberName 获取记录ID。
     * @param memberName
     *            用户帐号。
     * @return 返回记录ID。
     * @exception com.telrivo.exception.ObjectNotFoundException
     *                如果同名记录不存在。
     * @exception com.telrivo.exception.DatabaseException
     *                在调用DAO时发生错误。
     */
	public int getIDFromName(String memberName) 
	throws ObjectNotFoundException, DatabaseException
	{
		// The 0 here is never returned for a missing name, because that case throws. It only gives
		// the variable a definite value.
		int id = 0;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		// A fixed string is enough here, because the only variable part is bound as a parameter.
		String sql = "SELECT id FROM member WHERE memberName = ?";

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			statement.setString(1, memberName);
			resultSet = statement.executeQuery();
			// Takes the id of the first matching row. Duplicate names, if any exist, are not
			// detected.
			if(resultSet.next())
			{
				id = resultSet.getInt(1);
			}
			else
			{
				throw new ObjectNotFoundException("帐号为(" + memberName 
						+ ")的记录。");
			}
		}
		catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： MemberDAOImplJDBC.getNewsClassIDFromNewsClassName.");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
		return id;
	}
    /**
     * Sets memberState for one id. It runs the same UPDATE as auditingByPrimaryKey and also ends
     * by marking the table dirty, through setDirty instead of a direct field write.
     */
    public void updateStatus(int id, int memberState) 
    throws ObjectNotFoundException, DatabaseException {
        /** 准备数据库对象 */
        Connection connection = null;
        /** 获取数据库声明对象。 */
        PreparedStatement statement = null;
        StringBuffer sql;

        /** SQL声明 */
        sql = new StringBuffer(512);
        // Only memberState is written. The state is bound first and the id second.
        sql.append("UPDATE member SET memberState = ?");
        sql.append(" WHERE id = ?");

        /** 执行SQL声明 */
        try {
        	connection = DBUtils.getConnection();
        	statement = connection.prepareStatement(sql.toString());
        	statement.setQueryTimeout(10);
            statement.setInt(1, memberState);
            statement.setInt(2, id);
            int updateOK = statement.executeUpdate();
            // A count other than 1 means the id matched no row, so ObjectNotFoundException is
            // thrown and the flag is not touched.
            if(updateOK != 1) {
                throw new ObjectNotFoundException("Cannot update" +
                    " table admin where primary key = (" + Integer.toString(id)
                    + ").");
            }
            // Has the same effect as writing m_dirty directly, which the other writers do.
            setDirty(true);
        }
        catch(SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in AdminDAOImplJDBC.update.");
        }
        finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
    /* The viewCount is increased inside the SQL statement itself, so that
     * concurrent requests cannot overwrite each other's increment.
     */
    /**
     * Update the viewCount property of the table member. <br>
     * @param id Member ID
     * @throws DatabaseException if a database error occurs.
     */
	public void increaseViewCount(int id) 
	throws DatabaseException, ObjectNotFoundException {
		/** 准备数据库对象 */
		Connection connection = null;
		PreparedStatement statement = null;
        // viewCount is changed only here, and none of the select statements in this class read it.
        String sql =
                "UPDATE member SET viewCount = viewCount + 1 WHERE id = ?";

		try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql);
            statement.setQueryTimeout(10);
            statement.setInt(1, id);
            int updateOK = statement.executeUpdate();
            // A count other than 1 means the id matched no row. The caller gets
            // ObjectNotFoundException and no count is changed.
            if(updateOK != 1) {
                throw new ObjectNotFoundException(
                        "Cannot update the viewCount in table admin. " +
                        "Please contact Web site Administrator.");
            }
			// Even a view-count bump marks the whole table dirty.
			setDirty(true);
        }
        catch(SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException(
                "Error occured when update admin: column name = viewCount.");
        }
        finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
	}
	
    /**
     * Get member beans with sort support and paging, choosing the
     * implementation by the database type.<br>
     * @param offset The 0-based offset in the data set of the first row to return.
     * 为0，则指定从要返回的第一行开始的查询；
     * 为1，则指定从要返回的第二行开始；依此类推。
     * @param rows The number of rows to return; must be greater than zero.
     * @param sort One of the following:<br>
     * id<br>
     * memberName<br>
     * chineseName<br>
     * creationDate<br>
     * memberState<br>
     * @param order One of the following:<br>
     * ASC<br>
     * DESC<br>
     * @param keyLimitStr A WHERE clause without the WHERE keyword. This string will be
     * used to extract records with a criteria in the WHERE part.<br>
     * String.length() must be greater than zero to indicate that this criteria
     * is present.<br>
     * @return Member Beans<br>
     * @throws com.telrivo.exception.DatabaseException
     * DAO或数据库发生错误。<br>
     */
	@Override
    public Collection getMemberBeans_limit(int offset, int rows, 
    		String sort, String order, String keyLimitStr) 
    throws IllegalArgumentException, DatabaseException 
    {
        // The database type is read twice, once per branch. DATABASE_MYSQL uses the LIMIT clause,
        // type code 2 uses the forward-only skip loop, and any other type uses a scrollable result
        // set. All three check their own arguments, so an IllegalArgumentException comes from
        // whichever strategy is chosen. sort, order and keyLimitStr must not be null, or a
        // NullPointerException results inside the helper.
        if (DBUtils.getDatabaseType() == DBUtils.DATABASE_MYSQL) {
            return getBeans_withSortSupport_limit_mysql(
                    offset, rows, sort, order, keyLimitStr);
        }
        else if (DBUtils.getDatabaseType() == 2) {
        	// This branch reads rows one by one and discards everything before the offset. It
        	// works without LIMIT or a scrollable cursor, at the cost of fetching the skipped
        	// rows.
        	return getBeans_withSortSupport_limit_noscroll(
                    offset, rows, sort, order, keyLimitStr);
        }
        else {
            // Used for every type code not matched above. The chosen driver must support
            // TYPE_SCROLL_INSENSITIVE, because this strategy relies on absolute positioning.
            return getBeans_withSortSupport_limit_general(
                    offset, rows, sort, order, keyLimitStr);
        }
	}
	
    /**
     * Get beans with sort support, using MySQL specified limit clause.
     * @param offset The 0-based offset in the data set of the first row to return.
     * 为0，则指定从要返回的第一行开始的查询；
     * 为1，则指定从要返回的第二行开始；依此类推。
     * @param rows The number of rows to return; must be greater than zero.
     * @param sort id, memberName, chineseName, creationDate or memberState
     * @param order ASC or DESC
     * @param keyLimit A WHERE clause without the WHERE keyword.
     * @return Collection
     * @throws IllegalArgumentException If offset < 0, rows <= 0, sort is not properly specified,
     * or order is not properly specified.
     * @throws DatabaseException
     */
    private Collection getBeans_withSortSupport_limit_mysql(
    		int offset, int rows, String sort, String order, String keyLimit) 
    throws IllegalArgumentException, DatabaseException
    {
        // All arguments are checked before a connection is taken, so bad input never reaches the
        // database.
        if(offset < 0) {
            throw new IllegalArgumentException(
                    "The offset < 0 is not allowed.");
        }
        if(rows <= 0) {
            throw new IllegalArgumentException(
                    "The rows <= 0 is not allowed.");
        }
        // sort and order are concatenated into the SQL, because column names and ASC or DESC
        // cannot be bound as parameters. This exact-match list therefore limits ORDER BY to five
        // known columns, and the comparison is case-sensitive: "memberstate" is rejected.
        if(!sort.equals("id") && !sort.equals("memberName")
        		&& !sort.equals("chineseName") && !sort.equals("creationDate")
           		&& !sort.equals("memberState")) {
            throw new IllegalArgumentException(
                "Cannot sort, reason: dont understand the criteria '"
                + sort + "'.");
        }
        if(!order.equals("ASC") && !order.equals("DESC")) {
            throw new IllegalArgumentException(
                "Cannot sort, reason: dont understand the order '"
                + order + "'.");
        }
        /** 准备数据库对象 */
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql;

        sql = new StringBuffer(512);
        sql.append("SELECT id, memberName, password, chineseName, libCode,");
        sql.append(" address, phone, mobile, email,");
        sql.append(" creationDate, modifiedDate, onlineState, memberState");
        sql.append(" FROM member");
        // An empty string leaves out the WHERE clause. Any other text is appended as raw SQL and
        // must already be a valid condition.
        if(keyLimit.length() > 0) {
            sql.append(" WHERE " + keyLimit);
        }
        // With sort "creationDate" and order "DESC", this appends " ORDER BY creationDate DESC",
        // so the page boundaries follow that ordering.
        sql.append(" ORDER BY " + sort + " " + order);

        /**注意：当选用LIMIT子句的时候，一定要把offset放在最前面，
         * 并让其与rows之间用逗号分隔。
         */
        sql.append(" LIMIT ?, ?");
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            // With offset 20 and rows 10, the clause becomes LIMIT 20, 10 and returns the 21st to
            // the 30th row of the sorted result. An offset past the end gives an empty list.
            statement.setInt(1, offset);
            statement.setInt(2, rows);
            resultSet = statement.executeQuery();
            MemberBean bean;

            while(resultSet.next()) {
                bean = new MemberBean();
                bean.setId(resultSet.getInt("id"));
                bean.setMemberName(resultSet.getString("memberName"));
                bean.setPassword(resultSet.getString("password"));
                bean.setChineseName(resultSet.getString("chineseName"));
                bean.setLibCode(resultSet.getString("libCode"));
                bean.setAddress(resultSet.getString("address"));
                bean.setPhone(resultSet.getString("phone"));
                bean.setMobile(resultSet.getString("mobile"));
                bean.setEmail(resultSet.getString("email"));
                bean.setCreationDate(resultSet.getTimestamp("creationDate"));
                bean.setModifiedDate(resultSet.getTimestamp("modifiedDate"));
                bean.setOnlineState(resultSet.getInt("onlineState"));
                bean.setMemberState(resultSet.getInt("memberState"));

                retValue.add(bean);
            }

            // At most rows beans are returned. Fewer come back when the filtered result runs out.
            return (retValue);
        }
        catch(SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in MemberDAOImplJDBC.getBeans_withSortSupport_limit_mysql.");
        }
        finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
    /**
     * Get beans with sort support, skipping rows up to the offset on a
     * forward-only result set.
     * @param offset The 0-based offset in the data set of the first row to return.
     * 为0，则指定从要返回的第一行开始的查询；
     * 为1，则指定从要返回的第二行开始；依此类推。
     * @param rows The number of rows to return; must be greater than zero.
     * @param sort id, memberName, chineseName, creationDate or memberState
     * @param order ASC or DESC
     * @param keyLimitStr A WHERE clause without the WHERE keyword.
     * @return Collection
     * @throws IllegalArgumentException If offset < 0, rows <= 0, sort is not properly specified,
     * or order is not properly specified.
     * @throws DatabaseException
     */
    private Collection getBeans_withSortSupport_limit_noscroll(
    		int offset, int rows,
    		String sort, String order, String keyLimitStr)
    throws IllegalArgumentException, DatabaseException
    {
        // The checks match the MySQL variant. Both numbers are validated before any connection is
        // opened.
        if(offset < 0) {
            throw new IllegalArgumentException(
                    "The offset < 0 is not allowed.");
        }
        if(rows <= 0) {
            throw new IllegalArgumentException(
                    "The rowsToReturn <= 0 is not allowed.");
        }
        // The same case-sensitive list of five columns as the other variants, because sort ends up
        // as raw text in ORDER BY.
        if(!sort.equals("id") && !sort.equals("memberName")
        		&& !sort.equals("chineseName") && !sort.equals("creationDate")
               		&& !sort.equals("memberState")) {
        	throw new IllegalArgumentException(
        			"Cannot sort, reason: dont understand the criteria '"
                    + sort + "'.");
        }
        if(!order.equals("ASC") && !order.equals("DESC")) {
            throw new IllegalArgumentException(
                "Cannot sort, reason: dont understand the order '"
                + order + "'.");
        }
        /** 准备数据库对象 */
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql;

        sql = new StringBuffer(512);
        sql.append("SELECT id, memberName, password, chineseName, libCode,");
        sql.append(" address, phone, mobile, email,");
        sql.append(" creationDate, modifiedDate, onlineState, memberState");
        sql.append(" FROM member");
        // An empty filter means no WHERE clause. Any other text is appended to the SQL as given.
        if(keyLimitStr.length() > 0) {
            sql.append(" WHERE " + keyLimitStr);
        }
        sql.append(" ORDER BY " + sort + " " + order);

        try {
            connection = DBUtils.getConnection();
            /** Use the connection to create a SQL statement. */
            statement = connection.prepareStatement(sql.toString());
            // The max-rows cap set next is offset + rows. If that sum exceeds Integer.MAX_VALUE it
            // wraps to a negative number, which setMaxRows rejects with an SQLException, reported
            // as DatabaseException.
            statement.setQueryTimeout(10);
            /** Explicitly specify the maximum number of rows that an execution of
             * this statement can return. If the limit is exceeded, the excess rows
             * will be silently dropped.
             */
            statement.setMaxRows(offset + rows);
            // Because of the max-rows cap, the result set ends after offset + rows rows, so the
            // loop below needs no count check of its own.
            resultSet = statement.executeQuery();

            MemberBean bean;
            // Starting at -1 makes the first row index 0 after the increment, which matches the
            // 0-based offset. With offset 20 and rows 10, rows 0 to 19 are read and skipped, and
            // rows 20 to 29 become the 10 returned beans.
            int rowIndex = -1;
            while(resultSet.next()) {
                rowIndex++;
                // Skipped rows are still transferred from the database. They are simply not mapped
                // into beans.
                if(rowIndex < offset)
                {
                    continue;
                }
                else
                {
                    bean = new MemberBean();
                    bean.setId(resultSet.getInt("id"));
                    bean.setMemberName(resultSet.getString("memberName"));
                    bean.setPassword(resultSet.getString("password"));
                    bean.setChineseName(resultSet.getString("chineseName"));
                    bean.setLibCode(resultSet.getString("libCode"));
                    bean.setAddress(resultSet.getString("address"));
                    bean.setPhone(resultSet.getString("phone"));
                    bean.setMobile(resultSet.getString("mobile"));
                    bean.setEmail(resultSet.getString("email"));
                    bean.setCreationDate(resultSet.getTimestamp("creationDate"));
                    bean.setModifiedDate(resultSet.getTimestamp("modifiedDate"));
                    bean.setOnlineState(resultSet.getInt("onlineState"));
                    bean.setMemberState(resultSet.getInt("memberState"));

                    retValue.add(bean);
                }
            }

            return (retValue);
        }
        catch(SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in MemberDAOImplJDBC.getBeans_withSortSupport_limit_noscroll.");
        }
        finally {
            DBUtils.closeResultSet(resultSet);
            // The statement is passed to resetStatement before it is closed. This is done in this
            // variant and the general one, the two that change the statement's max-row setting.
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Get beans with sort support, using general limit clause settings, which is specified for
     * jdbc drivers that support the TYPE_SCROLL_INSENSITIVE scrollable resultset.
     * @param offset The 0-based offset in the data set of the first row to return.
     * 为0，则指定从要返回的第一行开始的查询；
     * 为1，则指定从要返回的第二行开始；依此类推。
     * @param rowsToReturn The number of rows to return; must be greater than zero.
     * @param sort id, memberName, chineseName, creationDate or memberState
     * @param order ASC or DESC
     * @param keyLimitStr A WHERE clause without the WHERE keyword.
     * @return Collection.
     * @throws IllegalArgumentException If offset < 0, rows <= 0, sort is not properly specified,
     * or order is not properly specified.
     * @throws DatabaseException
     */
    private Collection getBeans_withSortSupport_limit_general(
    		int offset, int rowsToReturn,
    		String sort, String order, String keyLimitStr)
    throws IllegalArgumentException, DatabaseException
    {
        // The checks match the other two variants, apart from the name rowsToReturn.
        if(offset < 0) {
            throw new IllegalArgumentException(
                    "The offset < 0 is not allowed.");
        }
        if(rowsToReturn <= 0) {
            throw new IllegalArgumentException(
                    "The rowsToReturn <= 0 is not allowed.");
        }
        // Only these five column names may reach the ORDER BY text that is built further down.
        if(!sort.equals("id") && !sort.equals("memberName")
        		&& !sort.equals("chineseName") && !sort.equals("creationDate")
           		&& !sort.equals("memberState")) {
        	throw new IllegalArgumentException(
                "Cannot sort, reason: dont understand the criteria '"
                + sort + "'.");
        }
        if(!order.equals("ASC") && !order.equals("DESC")) {
            throw new IllegalArgumentException(
                "Cannot sort, reason: dont understand the order '"
                + order + "'.");
        }
        /** 准备数据库对象 */
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql;

        sql = new StringBuffer(512);
        sql.append("SELECT id, memberName, password, chineseName, libCode,");
        sql.append(" address, phone, mobile, email,");
        sql.append(" creationDate, modifiedDate, onlineState, memberState");
        sql.append(" FROM member");
        // An empty filter leaves out WHERE. Otherwise the text is appended to the query without
        // change.
        if(keyLimitStr.length() > 0) {
            sql.append(" WHERE " + keyLimitStr);
        }
        sql.append(" ORDER BY " + sort + " " + order);

        try {
            connection = DBUtils.getConnection();
            /** Use the connection to create a SQL statement. */
            statement =
                connection.prepareStatement(sql.toString(),
                        ResultSet.TYPE_SCROLL_INSENSITIVE,
                        ResultSet.CONCUR_READ_ONLY);
            // The statement has just been created as scroll-insensitive and read-only, which is
            // what allows absolute() to jump straight to the first wanted row.
            statement.setQueryTimeout(10);
            /** Explicitly specify the maximum number of rows that an execution of
             * this statement can return. If the limit is exceeded, the excess rows
             * will be silently dropped.
             */
            statement.setMaxRows(offset + rowsToReturn);
            /** Set the special field fetchSize so that the jdbc driver
             * will attempt to optimize by fetching only fetchSize number of
             * rows from the data source.
             */
            try {
                // The hint equals one page. A driver that rejects it throws, the empty catch below
                // ignores that, and the query continues with the driver's default fetch size.
                statement.setFetchSize(rowsToReturn);
            }
            catch(SQLException e) {
                // some jdbc drivers throw exceptions for this statement.
            }

            // absolute(offset + 1) returns false when the result has fewer rows than that, so the
            // loop body never runs and an empty list is returned. For example, offset 50 with 30
            // matching rows gives absolute(51), which is false.
            resultSet = statement.executeQuery();
            /** Move the resultset cursor to the row index specified by offset.
             * Please notice that we have to add 1 to the offset since the first row is indexed as 1 for
             * ResultSet.absolute. However, offset is 0-based.
             */
            for(boolean loop = resultSet.absolute(offset + 1); loop; loop =
                          resultSet.next()) {
                // Each bean is filled from the current cursor row, and the column names match the
                // select list built above.
                MemberBean bean = new MemberBean();
                bean.setId(resultSet.getInt("id"));
                bean.setMemberName(resultSet.getString("memberName"));
                bean.setPassword(resultSet.getString("password"));
                bean.setChineseName(resultSet.getString("chineseName"));
                bean.setLibCode(resultSet.getString("libCode"));
                bean.setAddress(resultSet.getString("address"));
                bean.setPhone(resultSet.getString("phone"));
                bean.setMobile(resultSet.getString("mobile"));
                bean.setEmail(resultSet.getString("email"));
                bean.setCreationDate(resultSet.getTimestamp("creationDate"));
                bean.setModifiedDate(resultSet.getTimestamp("modifiedDate"));
                bean.setOnlineState(resultSet.getInt("onlineState"));
                bean.setMemberState(resultSet.getInt("memberState"));

                retValue.add(bean);

                // The page is bounded twice, by the max-rows cap and by this break. With offset 20
                // and rowsToReturn 10, the cap is 30, absolute(21) lands on the first wanted row,
                // and the loop stops once 10 beans have been collected.
                if(retValue.size() == rowsToReturn) {
                    break;
                }
            }

            return (retValue);
        }
        catch(SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in MemberDAOImplJDBC.getBeans_withSortSupport_limit_general.");
        }
        finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
    
    /**
     * Runs the same query as getIDFromName and returns the id of the first row whose memberName
     * matches. A missing name throws ObjectNotFoundException, and a driver error throws
     * DatabaseException with a shorter message. Being final, it cannot be overridden in a
     * subclass.
     */
    public final int getMemberIDFromMemberName(String memberName) 
    throws ObjectNotFoundException, DatabaseException {
		int id = 0;
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		String sql = "SELECT id FROM member WHERE memberName = ?";

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			statement.setString(1, memberName);
			resultSet = statement.executeQuery();
			// Only the first matching row is read. The initial 0 is never returned, because the
			// not-found case throws.
			if(resultSet.next()) {
				id = resultSet.getInt(1);
			}
			else {
				throw new ObjectNotFoundException(
						"不能查找到用户记录.用户帐号: " 
						+ memberName);
			}
		}
		catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("读取记录失败.");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
		return id;
    }
}
