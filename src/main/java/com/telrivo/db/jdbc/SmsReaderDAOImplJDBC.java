/*
 * Stores and reads the short-message service settings of library readers in the sms_reader table,
 * one row per reader keyed by rdid, holding a rule id, a service flag and a start and end date.
 * Every method opens its own connection through DBUtils, runs one prepared statement with a
 * 10-second timeout, and closes the result set, statement and connection in finally, so no
 * connection is held between calls. SQL failures are logged and rethrown as DatabaseException.
 * Writes that expect exactly one affected row treat any other count as a missing record. create is
 * the only method that calls another method here: it looks the key up first and inserts only when
 * that lookup fails.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ReaderBean;
import com.telrivo.db.SmsReaderBean;
import com.telrivo.db.SmsReaderDAO;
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
 * Holds no per-instance state, so any number of instances behave the same; only the static dirty
 * flag is shared across them.
 */
public class SmsReaderDAOImplJDBC implements SmsReaderDAO{

	/* *********************************************************************
	 *    Fields
	 ***********************************************************************/
	
	private static Logger log = (Logger) Logger.getInstance(SmsReaderDAOImplJDBC.class);
	/**
	 * Static, so one flag is shared by every instance and caller in the JVM. It starts true, and
	 * none of the data methods here change it; only setDirty does.
	 */
	private static boolean m_dirty = true;	// 脏标志：短信读者数据都发生变更
	
	/* **********************************************************************
	 * Methods
	 **************************************************************************/
	
	public static boolean isDirty() {
			return m_dirty;
		}
		/**
		 * Callers set and clear the flag themselves, because create, update and delete do not
		 * touch it.
		 */
		public static void setDirty(boolean dirty) {
			m_dirty = dirty;
		}
		
    /**
     * 根据主键值查询表记录：如果有记录，不做处理；若无则抛出异常。
     * @param rdid String：读者证号
     * @exception ObjectNotFoundException 若查询结果为空，抛出异常
     * @exception DatabaseException 数据库访问异常时，抛出异常
     */
    public void findByPrimaryKey(String rdid) throws ObjectNotFoundException, DuplicateKeyException, DatabaseException {
    	// Used by create as an existence test: returning normally means the row exists, and
    	// ObjectNotFoundException means it does not.
    	Connection connection = null;
    	PreparedStatement pstatement = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT rdid FROM sms_reader");
        sql.append(" WHERE rdid = ?");
        try {
        	connection = DBUtils.getConnection();
      		pstatement = connection.prepareStatement(sql.toString());
      		// The timeout is in seconds, per JDBC, so a query blocked longer than that fails with
      		// SQLException and surfaces as DatabaseException.
      		pstatement.setQueryTimeout(10);
        	pstatement.setString(1, rdid);
            rs = pstatement.executeQuery();
            // Only the presence of a first row matters. The selected rdid is never read, and any
            // further rows are ignored.
            if (!rs.next())
                throw new ObjectNotFoundException("查找不到关键字rdid为" + rdid + "的记录");
        } catch (SQLException sqle) {
        	log.error("Sql Execution Error!", sqle);
        	// The SQLException text is folded into the message and the full exception goes to the
        	// log, so callers only ever see the checked DatabaseException type.
        	throw new DatabaseException("执行SQL语句发生错误：SmsReaderDAOImplJDBC.findRdID."+ sqle);
        }        
        finally {
        	// Resources are released in reverse order of opening. The helpers may receive null
        	// when getConnection or prepareStatement failed earlier.
        	DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    
    /**
     * 创建一条新的记录
     * @param rdid String：读者证号
     * @param ruleID int：
     * @param serviceFlag int：
     * @param serviceDays int：
     * @exception CreateException 创建记录错误时，抛出异常
     * @exception DuplicateKeyException 重复主键时，抛出异常
     * @exception DatabaseException 数据库访问异常时，抛出异常
     */
    public void create(String rdid, int ruleID, int serviceFlag, int serviceDays) throws CreateException, DuplicateKeyException,DatabaseException {

        try {
            // The existence check and the insert run on two separate connections. A
            // DatabaseException from the lookup propagates unchanged, and no insert is attempted.
            findByPrimaryKey(rdid);
            // This is reached only when the lookup found the row. It is not caught by the
            // ObjectNotFoundException handler below, so it leaves the method.
            throw new DuplicateKeyException("读者证号"+rdid+"已经存在！");
        } catch (ObjectNotFoundException e) {
        	Connection connection = null;
        	PreparedStatement pstatement = null;
            StringBuffer sql = new StringBuffer(512);
            sql.append("INSERT INTO sms_reader");
            sql.append(" (rdid, ruleID, serviceflag, startdate, enddate)");
            // Uses Oracle date arithmetic, where adding a number adds days. With serviceDays = 30,
            // startdate is the insert time and enddate is 30 days later. With 0, both dates are
            // equal.
            sql.append(" VALUES(?, ?, ?, SYSDATE, SYSDATE + ?)");
            try {
            	connection = DBUtils.getConnection();
                pstatement = connection.prepareStatement(sql.toString());
                pstatement.setQueryTimeout(10);
                pstatement.setString(1, rdid);
	            pstatement.setInt(2, ruleID);
	            pstatement.setInt(3, serviceFlag);
	            pstatement.setInt(4, serviceDays);
                // An INSERT of one VALUES row normally reports 1. Any other count is turned into
                // CreateException rather than a database error.
                if (pstatement.executeUpdate() != 1)
                    throw new CreateException("创建读者证号为" + rdid + "的短信服务时出错！");
            } catch (SQLException sqle) {
            	log.error("Sql Execution Error!", sqle);
            	throw new DatabaseException("执行SQL语句发生错误：SmsReaderDAOImplJDBC.create."+ sqle);
            } finally {
                DBUtils.closeStatement(pstatement);
                DBUtils.closeConnection(connection);
            }
        }
    }

    
    /**
     * 给特定读者延期短信服务。
     * @param rdid String：读者证号
     * @param serviceDays int：延长服务天数   
     * @exception ObjectNotFoundException 找不到关键字rdid的记录时，抛出异常
     * @exception DatabaseException 数据库访问异常时，抛出异常
     */
    public void delayService(String rdid, int serviceDays) throws ObjectNotFoundException, DatabaseException {
    	Connection connection = null;
    	PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("UPDATE sms_reader");
        // The extension is counted from the stored end date, not from today. An enddate of the
        // 10th with serviceDays = 5 becomes the 15th, even if the 10th has already passed. A
        // negative value shortens the service.
        sql.append(" SET enddate = enddate + ? WHERE rdid = ?");
        try {
        	connection = DBUtils.getConnection();
	        pstatement = connection.prepareStatement(sql.toString());
      		pstatement.setQueryTimeout(10);
      		pstatement.setInt(1, serviceDays);
	        pstatement.setString(2, rdid);
	        // Zero rows means no reader with that rdid exists. Any count other than 1 is reported
	        // as ObjectNotFoundException.
	        if (pstatement.executeUpdate() != 1)
	            throw new ObjectNotFoundException("修改读者证号为" + rdid + "的短信延期服务时出错");
        } catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：SmsReaderDAOImplJDBC.delayService."+ sqle);
		} finally {
	        DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
        }
    }

    
    /**
     * 删除一条记录
     * @param rdid String：读者证号
     * @exception ObjectNotFoundException： 找不到关键字rdid的记录时
     * @exception DatabaseException： 数据库访问异常时
     */
    public void delete(String rdid) throws ObjectNotFoundException, DatabaseException {
    	Connection connection = null;
        PreparedStatement pstatement = null;
    	StringBuffer sql = new StringBuffer(512);
    	sql.append("DELETE FROM sms_reader");
    	sql.append(" WHERE rdid = ?");
    	try {
    		connection = DBUtils.getConnection();
      		pstatement = connection.prepareStatement(sql.toString());
      		pstatement.setQueryTimeout(10);
    		pstatement.setString(1, rdid);
    		// Deleting a key that does not exist gives zero rows and therefore
    		// ObjectNotFoundException rather than silently succeeding.
    		if (pstatement.executeUpdate() != 1){
    			throw new ObjectNotFoundException("查找不到关键字rdID为"+rdid+"的记录");
    		}
    	}	catch	(SQLException sqle)	{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：SmsReaderDAOImplJDBC.delete." + sqle);
		}
		finally {
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
    }

    
    /** 按照主键值(rdid)对单条数据的获取：若无数据库记录，抛出"查找不到关键字rdid的记录"异常。
     * @param rdid String：读者证号
     * @return SmsReaderBean
     * @exception ObjectNotFoundException： 找不到关键字rdid的记录时
     * @exception DatabaseException： 数据库访问异常时
     */
    public SmsReaderBean getBean(String rdid) throws ObjectNotFoundException, DatabaseException {
    	Connection connection = null;
    	PreparedStatement pstatement = null;
        ResultSet rs = null;
        // Created before the query runs. It is returned only when a row was found, because the
        // else branch throws.
        SmsReaderBean bean = new SmsReaderBean();
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT * FROM sms_reader");
        sql.append(" WHERE rdid = ?");
        try {
        	connection = DBUtils.getConnection();
      		pstatement = connection.prepareStatement(sql.toString());
      		pstatement.setQueryTimeout(10);
            pstatement.setString(1, rdid);
            rs = pstatement.executeQuery();
            // Only the first matching row is copied into the bean; any other row with the same
            // rdid is ignored.
            if (rs.next()) {
                // 获取数据表的第一条记录
                bean.setRdID(rs.getString("rdid"));
                bean.setRuleID(rs.getInt("ruleID"));
                bean.setServiceFlag(rs.getInt("serviceflag"));
                bean.setStartDate(rs.getDate("startdate"));
                bean.setEndDate(rs.getDate("enddate"));       
                }
            else {
                throw new ObjectNotFoundException("查找不到关键字rdid为"+rdid+"的记录");
            }
        } catch (SQLException sqle) {
    		log.error("Sql Execution Error!", sqle);
        	throw new DatabaseException("执行SQL语句发生错误：SmsReaderDAOImplJDBC.getBean."+ sqle);
        }
        finally {
        	DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
        // The return sits after finally, so resources are already closed when the populated bean
        // is handed back.
        return bean;
    }
    

    /**
     * 返回表中的全部记录，若无记录，则返回大小为0的Collection
     * @return Collection 数据表的记录。
     * @exception DatabaseException 数据库访问异常时，抛出异常
     */
    public Collection getBeans() throws DatabaseException {
    	Connection connection = null;
    	PreparedStatement pstatement = null;
        ResultSet rs = null;
        SmsReaderBean bean;
        // This is a raw ArrayList of SmsReaderBean. It stays empty, not null, when the table has
        // no rows.
        Collection beans = new ArrayList();
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT * FROM ");
        sql.append("sms_reader");
        try {
        	connection = DBUtils.getConnection();
      		pstatement = connection.prepareStatement(sql.toString());
      		pstatement.setQueryTimeout(10);
            rs = pstatement.executeQuery();
            while (rs.next()) {
                bean = new SmsReaderBean();
                bean.setRdID(rs.getString("rdid"));
                bean.setRuleID(rs.getInt("ruleID"));
                bean.setServiceFlag(rs.getInt("serviceflag"));
                bean.setStartDate(rs.getDate("startdate"));
                bean.setEndDate(rs.getDate("enddate"));
                beans.add(bean);
            }
            // Returning inside try still runs finally, so the list is complete and all resources
            // are closed before the caller gets it.
            return beans;
        } catch (SQLException sqle) {
           	log.error("Sql Execution Error!", sqle);
	        throw new DatabaseException("执行SQL语句发生错误：SmsReaderDAOImplJDBC.getBeans."+ sqle);
        } finally {
        	DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }
    
    
    /**
     * 返回本次短信发送的用户ReaderBean集合，若无记录，则返回大小为0的Collection
     * @param sql String：查询字符串
     * @return ReaderBean的集合(Collection)。数据表的记录。
     * @exception DatabaseException 数据库访问异常时，抛出异常
     * 
     */
    public Collection getReaderBeans(String sql) throws DatabaseException {
    	Connection connection = null;
    	PreparedStatement pstatement = null;
        ResultSet rs = null;
        ReaderBean bean;
        Collection beans = new ArrayList();
        try {
        	connection = DBUtils.getConnection();
      		// The caller's SQL text is prepared and run exactly as given, with no parameters
      		// bound. The result must expose the columns rdid, rdname, sprule and rdloginid, or
      		// getString throws SQLException.
      		pstatement = connection.prepareStatement(sql);
      		pstatement.setQueryTimeout(10);
            rs = pstatement.executeQuery();
            while (rs.next()) {
                bean = new ReaderBean();
                // Each row becomes a ReaderBean, not an SmsReaderBean, so this query can come from
                // tables other than sms_reader.
                bean.setRdid(rs.getString("rdid"));
                bean.setRdname(rs.getString("rdname"));
                bean.setSpRule(rs.getString("sprule"));
                bean.setRdloginid(rs.getString("rdloginid"));
                beans.add(bean);
            }
            return beans;
        } catch (SQLException sqle) {
           	log.error("Sql Execution Error!", sqle);
	        throw new DatabaseException("执行SQL语句发生错误：SmsReaderDAOImplJDBC.getBeans."+ sqle);
        } finally {
        	DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }


    /**
     * 返回满足条件的短信读者数量
     * @param keyLimit String：WHERE条件，为空时不加限制
     * @return 短信读者数量
     * @exception DatabaseException 数据库访问异常时，抛出异常
     */
    public int getNumberOfSmsReadersLimit(String keyLimit) throws DatabaseException {
    	Connection connection = null;
    	PreparedStatement pstatement = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT COUNT(*) FROM ");
        sql.append("sms_reader");
        // keyLimit is appended verbatim after WHERE. For example, "ruleID = 2" yields SELECT
        // COUNT(*) FROM sms_reader WHERE ruleID = 2. An empty string counts every row. A null
        // keyLimit throws NullPointerException here, before any connection is opened.
        if (keyLimit.length() > 0)
        	sql.append(" WHERE " + keyLimit);
        try {
        	connection = DBUtils.getConnection();
      		pstatement = connection.prepareStatement(sql.toString());
      		pstatement.setQueryTimeout(10);
            rs = pstatement.executeQuery();
            // The count is read from column 1. The 0 return is only a fallback for a result set
            // with no row.
            if (!rs.next())
                return 0;
            return rs.getInt(1);
        } catch (SQLException sqle) {
        	log.error("Sql Execution Error!", sqle);
        	throw new DatabaseException("执行SQL语句发生错误：SmsReaderDAOImplJDBC.getNumberOfSmsReadersLimit."+ sqle);
        } finally {
        	DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    
    public Collection getSmsReaderBeansLimit(int offset, int rows, String sort, String order, String keyLimit)
	throws IllegalArgumentException, DatabaseException {
    	return null;
    }

    
    /**
     * 停止（暂时）提供/恢复短信服务：
     * @param rdid String：读者证号
     * @param serviceFlag int：
     * @exception ObjectNotFoundException 若查询结果为空，抛出异常
     * @exception DatabaseException 数据库访问异常时，抛出异常
     */
    public void setServiceFlag(String rdid, int serviceFlag) throws ObjectNotFoundException, DatabaseException {
    	Connection connection = null;
    	PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("UPDATE sms_reader");
        sql.append(" SET serviceflag = ? WHERE rdid = ?");
        try {
        	connection = DBUtils.getConnection();
	        pstatement = connection.prepareStatement(sql.toString());
      		pstatement.setQueryTimeout(10);
      		pstatement.setInt(1, serviceFlag);
	        pstatement.setString(2, rdid);
	        // The same single-row rule as delayService: an unknown rdid updates nothing and raises
	        // ObjectNotFoundException. Only serviceflag changes; the dates stay as they are.
	        if (pstatement.executeUpdate() != 1)
	            throw new ObjectNotFoundException("修改读者证号为" + rdid + "的短信服务时出错");
	        
        } catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：SmsReaderDAOImplJDBC.setServiceFlag."+ sqle);
		} finally {
	        DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
        }
    }


    /**
     * 修改短信读者设置：
     * @param rdid String：读者证号
     * @param ruleID int：
     * @param serviceFlag int：
     * @param serviceDays int：
     * @exception ObjectNotFoundException 若查询结果为空，抛出异常
     * @exception DatabaseException 数据库访问异常时，抛出异常
     */
    public void update(String rdid, int ruleID, int serviceFlag, int serviceDays) throws ObjectNotFoundException, DuplicateKeyException, DatabaseException {
    	Connection connection = null;
    	PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("UPDATE sms_reader");
        // Unlike delayService, the end date is recomputed from now, not from the old end date.
        // With serviceDays = 5, enddate becomes today plus 5 days whatever it was before, and
        // startdate is left unchanged.
        sql.append(" SET ruleID = ?, serviceflag = ?, enddate = SYSDATE + ? WHERE rdid = ?");
        try {
          	connection = DBUtils.getConnection();
	        pstatement = connection.prepareStatement(sql.toString());
	      	pstatement.setQueryTimeout(10);
	     	pstatement.setInt(1, ruleID);
	      	pstatement.setInt(2, serviceFlag);
	      	pstatement.setInt(3, serviceDays);
	      	pstatement.setString(4, rdid);
	        // DuplicateKeyException is declared but not raised by this body. A missing rdid gives
	        // zero updated rows and is reported as ObjectNotFoundException.
	        if (pstatement.executeUpdate() != 1)
	            throw new ObjectNotFoundException("修改读者证号为" + rdid + "的短信服务时出错！");
        } catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：SmsReaderDAOImplJDBC.update."+ sqle);
		} finally {
	        DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
        }

    }

    
}
