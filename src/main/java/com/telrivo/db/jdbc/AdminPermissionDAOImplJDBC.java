/*
 * Stores and checks pairs of admin ID and permission number in table action_admin_permission
 * through JDBC. Each call gets its own connection from DBUtils and closes it in a finally block.
 * Before inserting, create calls findByPrimaryKey to reject a duplicate pair; for a nonzero admin
 * ID it also asks the admin DAO from DAOFactory to confirm the admin exists. Every successful
 * insert or delete sets the static dirty flag, which all instances share, which isDirty reports
 * and which only setDirty can turn false.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.AdminPermissionBean;
import com.telrivo.db.AdminPermissionDAO;
import com.telrivo.db.DAOFactory;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ForeignKeyNotFoundException;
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
 * AdminPermissionDAOImplJDBC —— 管理员权限对象DAO接口实现类.
 */
public class AdminPermissionDAOImplJDBC implements AdminPermissionDAO {
	/**
     * Logger.
     */
    private static Logger log = (Logger) Logger.getInstance(AdminPermissionDAOImplJDBC.class);
    
    /**
     * 标志缓存是否是脏的; 增加/删除记录之后该字段会设置成true.
     */
    private static boolean m_dirty = true;
    
    /**
     * Reports whether any create or delete has run since the flag was last set false; it starts
     * true when the class loads.
     */
    protected static boolean isDirty() {
        return m_dirty;
    }
    
    /**
     * The only place in this class where the flag can become false; create and the delete methods
     * only ever set it true.
     */
    protected static void setDirty(boolean dirty) {
        m_dirty = dirty;
    }
    
    /**
     * 根据主键查找记录是否存在.
     * 
     * @param memberID       会员编号
     * @param permission     用户权限编号
     */
    public void findByPrimaryKey(int memberID, int permission) throws ObjectNotFoundException, DatabaseException {
        Connection       connection  = null;
        PreparedStatement statement   = null;
        ResultSet        resultSet   = null;
        
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT adminID, permission");
        sql.append(" FROM action_admin_permission");
        sql.append(" WHERE adminID = ? AND permission = ?");
         
        // Works only as an existence test: the selected columns are never read, and success means
        // returning without an exception.
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            // The query gives up after 10 seconds; a timeout surfaces as an SQLException and
            // becomes a DatabaseException below.
            statement.setQueryTimeout(10);
            statement.setInt(1, memberID);
            statement.setInt(2, permission);
            resultSet  = statement.executeQuery();
            
            // No matching row means the pair is absent; create relies on this exception to decide
            // that an insert may go ahead.
            if (!resultSet.next()) {
                throw new ObjectNotFoundException("查找不到记录,主键为 (" + memberID 
                									+ ", " + permission 
                									+ ") .");
            }
        }
        catch(SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            // The SQLException is only logged; the thrown DatabaseException carries just the
            // method name, not the SQL cause.
            throw new DatabaseException("执行SQL语句发生错误: AdminPermissionDAOImplJDBC.findByPrimaryKey.");
        }
        finally {
    		// Runs on success and on every exception, releasing result set, statement and
    		// connection in reverse order of opening.
    		DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
    
    /**
     * 创建JavaBean.
     * 
     * @param adminID                   管理员编号
     * @param permission                用户权限编号
     * @throws DuplicateKeyException    主键已经存在,创建记录失败.
     * @throws CreateException          插入记录失败.
     */
    public void create(int adminID, int permission) throws CreateException, 
    														 DatabaseException,
    														 DuplicateKeyException,
    														 ForeignKeyNotFoundException {
        
        try {
            // If the pair already exists, this returns normally and the next line throws
            // DuplicateKeyException, which escapes because only ObjectNotFoundException is caught;
            // all insert work therefore lives inside the catch block.
            findByPrimaryKey(adminID, permission);
            throw new DuplicateKeyException("主键已经存在. 不能创建相同的用户权限 <adminID, permission> (" 
            									+ adminID + ", " 
            									+ permission + ").");
        }
        catch (ObjectNotFoundException e) {
            // Admin ID 0 skips the foreign-key check, so a row with adminID 0 is inserted without
            // any matching admin; any other ID must resolve through the admin DAO or
            // ForeignKeyNotFoundException is thrown.
            if (adminID != 0) {
            	try {
            		DAOFactory.getAdminDAO().findByPrimaryKey(adminID);
            	}
            	catch(ObjectNotFoundException onfe) {
            		throw new ForeignKeyNotFoundException("主键关联表 'admin' 不存在. 不能创建用户权限.");
            	}
            }
            
            Connection 		  connection = null;
            PreparedStatement statement   = null;
            
            StringBuffer sql = new StringBuffer(512);
            sql.append("INSERT INTO action_admin_permission (adminID, permission)");
            sql.append(" VALUES (?, ?)");
            
            try {
                connection = DBUtils.getConnection();
                statement = connection.prepareStatement(sql.toString());
                statement.setQueryTimeout(10);
                statement.setInt(1, adminID);
                statement.setInt(2, permission);
                
                // One pair should insert exactly one row; any other count becomes CreateException,
                // which is not an SQLException and so passes through the catch below unchanged.
                if (statement.executeUpdate() != 1) {
                    throw new CreateException("添加记录失败,表 'AdminPermission'.");
                }
                
                // Marks the shared flag dirty only after the insert has succeeded.
                m_dirty = true;
            }
            catch(SQLException sqle) {
                log.error("Sql Execution Error!", sqle);
                throw new DatabaseException("执行SQL语句发生错误: AdminPermissionDAOImplJDBC.create.");
            }
            finally {
				DBUtils.closeStatement(statement);
                DBUtils.closeConnection(connection);
            }
        }
    }
    
    
    /**
     * 根据主键删除JavaBean.
     * 
     * @param adminID             管理员编号
     * @param permission          用户权限编号
     * @throws DatabaseException 数据库发生异常
     * @throws ObjectNotFoundException 主键不存在
     */
    public void delete(int adminID, int permission) throws DatabaseException, ObjectNotFoundException {
        Connection 		  connection = null;
        PreparedStatement statement   = null;
        
        StringBuffer sql = new StringBuffer(512);
        sql.append("DELETE FROM action_admin_permission");
        sql.append(" WHERE adminID = ? AND permission = ?");
        
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, adminID);
            statement.setInt(2, permission);
            
            // Zero affected rows means the pair was not stored and is reported as
            // ObjectNotFoundException; the dirty flag is left untouched in that case.
            if (statement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("不能删除记录," 
            							+ "主键为 (" + adminID 
            							+ ", " + permission + ").");
            }
            
            m_dirty = true;
        }
        catch(SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误: AdminPermissionDAOImplJDBC.delete.");
        }
        finally {
			DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
    /**
     * 删除指定管理员所有已经创建的用户权限.
     * 
     * @param adminID            管理员编号
     * @throws DatabaseException    删除权限表中数据失败.
     */
    public void delete_inAdmin(int adminID) throws DatabaseException {
        Connection       connection  = null;
        PreparedStatement statement   = null;
        
        StringBuffer sql = new StringBuffer(512);
        sql.append("DELETE FROM action_admin_permission");
        sql.append(" WHERE adminID = ?");
        
        try {
            connection = DBUtils.getConnection();
            statement  = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, adminID);
            // Removes every permission of the admin and ignores the row count, so an admin with no
            // permissions is not an error and still sets the dirty flag.
            statement.executeUpdate();
            m_dirty = true;
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误: AdminPermissionDAOImplJDBC.delete_inAdmin.");
        }
        finally {
			DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
    /**
     * 获取某个管理员所有的用户权限JavaBean的集合.
     * 
     * @param adminID          管理员编号
     * @return                 返回查询结果的集合对象
     * @throws DatabaseException   发生数据库错误
     */
    public Collection getBeans_inAdmin(int adminID) throws DatabaseException {
        Connection 		   connection = null;
        PreparedStatement statement  = null;
        ResultSet         resultSet  = null;
        
        // Returned empty when the admin has no permission rows.
        Collection retValue	= new ArrayList();
        
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT permission");
        sql.append(" FROM action_admin_permission");
        sql.append(" WHERE adminID = ?");
        
        try {
        	connection = DBUtils.getConnection();
        	statement = connection.prepareStatement(sql.toString());
        	statement.setQueryTimeout(10);
        	statement.setInt(1, adminID);
        	resultSet = statement.executeQuery();
            
            while (resultSet.next()) {
                AdminPermissionBean bean = new AdminPermissionBean();
                // The admin ID is copied from the argument because the query selects only the
                // permission column; for example, adminID 7 with rows 3 and 5 yields beans (7,3)
                // and (7,5).
                bean.setAdminID(adminID);
                bean.setPermission(resultSet.getInt("permission"));
                retValue.add(bean);
            }
            
            return retValue;
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误: AdminPermissionDAOImplJDBC.getBeans_inMember.");
        }
        finally {
        	DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
}
