/*
 * Reads and writes three tables through plain JDBC: action_eticket, which holds ticket rows keyed
 * by libcode, special id and ticket number, and the two send-log tables action_send_sms and
 * action_send_weixin. Every method borrows its own connection from DBUtils, binds parameters, runs
 * one statement with a ten-second timeout, and releases everything in a finally block, so no
 * transaction spans two calls. Outcomes are reported through exceptions: a missing row or a row
 * count other than one becomes ObjectNotFoundException or CreateException, and any SQLException is
 * wrapped in DatabaseException. The list methods either return every match or page through a
 * scrollable result using an offset and a row count.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionEticketBean;
import com.telrivo.db.ActionEticketDAO;
import com.telrivo.db.ActionSendSmsBean;
import com.telrivo.db.ActionSendWeixinBean;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.DateUtil;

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
 * Apart from the static dirty flag and the logger, instances hold no state, so one instance can
 * serve many callers; each call's connection lives only inside that call.
 */
public class ActionEticketDAOImplJDBC implements ActionEticketDAO
{
	/**
	 * Shared by every instance; most methods log the SQLException here before wrapping it, so the
	 * stack trace survives even where the thrown message keeps only its text.
	 */
	private static Logger log = Logger.getLogger(ActionEticketDAOImplJDBC.class);
	
	   /**
	    * Process-wide flag shared by all instances and threads; it starts as true and changes only
	    * through setDirty, and no query or update in this class reads or sets it.
	    */
	   private static boolean m_dirty = true;
	   


	   /**
	    * Reports the shared flag as it stands; there is no synchronization, so a reader may see
	    * another thread's write late.
	    */
	   public static boolean isDirty()
	   {
	      return m_dirty;
	   }

	   /**
	    * Writes the static field directly, so the change is seen through every instance of the
	    * class at once.
	    */
	   public static void setDirty(boolean dirty)
	   {
	      ActionEticketDAOImplJDBC.m_dirty = dirty;
	   }

	 /**
	 * 代理类根据主键查询记录是否存在
	 * @param libcode
	 * @param specialId
	 * @param ticketNumber
	 * @throws ObjectNotFoundException : 查找不到对应的记录
	 * @throws DatabaseException : 对数据库操作时出现异常
	 */
	  @Override
	  public void findByPrimaryKey(String libcode, int specialId, int ticketNumber) throws ObjectNotFoundException, DuplicateKeyException, DatabaseException
	   {
	      // Answers only by exceptions: a normal return means at least one row matches the three
	      // key columns, and ObjectNotFoundException means none does; create relies on exactly
	      // this contract.
	      Connection connection = null;
	      PreparedStatement pstatement = null;
	      ResultSet rs = null;	
		  // Only id is selected because the caller learns nothing from the row itself, just
		  // whether one exists.
		  StringBuffer sql = new StringBuffer(512);  
		  sql.append("SELECT id FROM action_eticket");
		  sql.append(" WHERE libcode = ? AND special_id = ? AND ticket_number = ?");
	      try
	      {
	         connection = DBUtils.getConnection();
			 pstatement = connection.prepareStatement(sql.toString());
			 pstatement.setString(1, libcode);
			 pstatement.setInt(2, specialId);
			 pstatement.setInt(3, ticketNumber);
			 // JDBC counts this timeout in seconds, so the driver may abandon the lookup after ten
			 // seconds and raise an SQLException, which ends up as a DatabaseException.
			 pstatement.setQueryTimeout(10);
	         rs = pstatement.executeQuery();
	         // ObjectNotFoundException is not an SQLException, so it passes the catch below
	         // untouched, while the finally block still closes the result set, statement and
	         // connection.
	         if (!rs.next())
	         {
	            throw new ObjectNotFoundException("查找不到记录");
	         }
	      }
	      catch (SQLException sqle)
	      {
	         log.error("Sql Execution Error!",sqle);
	  	   	  // The SQLException text is appended to the message so the caller sees the driver's
	  	   	  // reason without needing the log.
	  	   	  throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.findByPrimaryKey." + sqle);
	      }
	      finally
	      {
	         // Resources are released in reverse order of opening: result set, then statement,
	         // then connection.
	         DBUtils.closeResultSet(rs);
	         DBUtils.closeStatement(pstatement);
	         DBUtils.closeConnection(connection);
	      }
	   }




	/**
	* 代理类创建记录
	* @throws CreateException : 数据库创建时出现异常
	* @throws DatabaseException : 对数据库操作时出现异常
	*/
	@Override
	public void create(String libcode, int specialId, int ticketNumber, String ticketNumberCode, 
		String rdid, String mobile, int isKeep, String createUser, 
		Timestamp createTime, int isSmsSend, Timestamp smsSendTime, String serialNumber)
		throws CreateException, DuplicateKeyException, DatabaseException
	{
		// A normal return from the lookup means the key already exists, so the next line turns
		// that into DuplicateKeyException; only the not-found case is swallowed, and a
		// DatabaseException from the lookup propagates unchanged.
		try
		{
			findByPrimaryKey(libcode, specialId, ticketNumber);
			throw new DuplicateKeyException("记录已经存在！");
		}
		catch(ObjectNotFoundException pnfe)
		{
			// 记录不存在，继续插入
		} //end try
		// The lookup above and this insert each take a separate connection from DBUtils and are
		// not wrapped in one transaction.
		Connection connection = null;
		PreparedStatement pstatement = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("INSERT INTO action_eticket (libcode, special_id, ticket_number, ticket_number_code, rdid,");
		sql.append(" mobile, is_keep, create_user, create_time, is_sms_send,");
		sql.append(" sms_send_time, serial_number)");
		// Twelve placeholders are bound in the same order as the column list: libcode at 1 through
		// serial_number at 12; adding a column means renumbering every later index.
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		try
		{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());

			pstatement.setString(1, libcode);
			pstatement.setInt(2, specialId);
			pstatement.setInt(3, ticketNumber);
			pstatement.setString(4, ticketNumberCode);
			pstatement.setString(5, rdid);
			
			pstatement.setString(6, mobile);
			pstatement.setInt(7, isKeep);
			pstatement.setString(8, createUser);
			pstatement.setTimestamp(9, createTime);
			pstatement.setInt(10, isSmsSend);
			
			pstatement.setTimestamp(11, smsSendTime);
			pstatement.setString(12, serialNumber);

			pstatement.setQueryTimeout(10);
			
			// executeUpdate returns the number of inserted rows; anything but one is reported as
			// CreateException rather than DatabaseException.
			if (pstatement.executeUpdate() != 1) 
			{
				throw new CreateException("创建记录出错！");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!",sqle);
    	  	throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.create." + sqle);
		}
		finally
		{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
       
		
	}//end create()

	/**
	* 代理类创建记录
	* @throws CreateException : 数据库创建时出现异常
	* @throws DatabaseException : 对数据库操作时出现异常
	*/
	@Override
	public void createActionSendSms(String libcode, String rdid, String mobile, 
		String content, int state, String sendUser, Timestamp snedTime)
		throws CreateException, DatabaseException
	{
		// Unlike create, this insert makes no existence check first, so repeated calls with the
		// same values add repeated log rows.
		Connection connection = null;
		PreparedStatement pstatement = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("INSERT INTO action_send_sms (libcode, rdid, mobile, content, state, send_user, send_time)");
		sql.append(" VALUES(?, ?, ?, ?, ?, ?, ?)");
		try
		{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());

			pstatement.setString(1, libcode);
			pstatement.setString(2, rdid);
			pstatement.setString(3, mobile);
			pstatement.setString(4, content);
			pstatement.setInt(5, state);
			pstatement.setString(6, sendUser);
			// The snedTime argument is what fills the send_time column.
			pstatement.setTimestamp(7, snedTime);
			
			pstatement.setQueryTimeout(10);
			
			// A single INSERT ... VALUES adds one row; any other count becomes CreateException.
			if (pstatement.executeUpdate() != 1) 
			{
				throw new CreateException("创建记录失败");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!",sqle);
      	  	throw new DatabaseException("执行SQL语句发生错误：SmsInfoDAOImplJDBC.createActionSendSms." + sqle);
		}
		finally
		{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
  
	}//end createActionSendSms()

	/**
	* 代理类创建记录
	* @throws CreateException : 数据库创建时出现异常
	* @throws DatabaseException : 对数据库操作时出现异常
	*/
	@Override
	public void createActionSendWeixin(String libcode, String rdid, String mobile, 
		String content, int state, String sendUser, Timestamp snedTime, String contentJson)
		throws CreateException, DatabaseException
	{
		// Same flow as the SMS insert, with content_json bound as the eighth value after
		// send_time.
		Connection connection = null;
		PreparedStatement pstatement = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("INSERT INTO action_send_weixin (libcode, rdid, mobile, content, state, send_user, ");
		sql.append("send_time, content_json)");
		sql.append(" VALUES(?, ?, ?, ?, ?, ?, ?, ?)");
		try
		{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());

			pstatement.setString(1, libcode);
			pstatement.setString(2, rdid);
			pstatement.setString(3, mobile);
			pstatement.setString(4, content);
			pstatement.setInt(5, state);
			pstatement.setString(6, sendUser);
			pstatement.setTimestamp(7, snedTime);
			pstatement.setString(8, contentJson);
			
			pstatement.setQueryTimeout(10);
			
			if (pstatement.executeUpdate() != 1) 
			{
				throw new CreateException("创建记录失败");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!",sqle);
      	  	throw new DatabaseException("执行SQL语句发生错误：SmsInfoDAOImplJDBC.createActionSendWeixin." + sqle);
		}
		finally
		{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
  
	}//end createActionSendWeixin()


   /**
    * 修改指定ID的记录
	* @throws ObjectNotFoundException : 查找不到对应的记录
	* @throws DatabaseException : 对数据库操作时出现异常
    */
	@Override
	public void update(int id, String rdid, String mobile, int isSmsSend, Timestamp smsSendTime, int isKeep)
	throws ObjectNotFoundException, DuplicateKeyException, DatabaseException
    {
		// Rewrites only rdid, mobile, is_sms_send, sms_send_time and is_keep for one id; libcode,
		// special_id and ticket_number are left alone, so the composite key that create checks
		// never changes here.
		Connection connection = null;
		PreparedStatement pstatement = null;
		
	    StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_eticket SET rdid = ?, mobile = ?, is_sms_send = ?, sms_send_time = ?, ");
		sql.append("is_keep = ?");
		sql.append(" WHERE id = ?");
		try
		{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());

			pstatement.setString(1, rdid);
			pstatement.setString(2, mobile);
			pstatement.setInt(3, isSmsSend);
			pstatement.setTimestamp(4, smsSendTime);
			pstatement.setInt(5, isKeep);
			
			pstatement.setInt(6, id);
			pstatement.setQueryTimeout(10);
			
			// Zero affected rows, as with an id of 0 that matches nothing, and any count above one
			// both end as ObjectNotFoundException.
			if (pstatement.executeUpdate() != 1) 
			{
				throw new ObjectNotFoundException("修改记录出错！");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!",sqle);
      	  	throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.update." + sqle);
		}
		finally
		{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
    }//end update()


   /**
    * 修改指定ID的记录
	* @throws ObjectNotFoundException : 查找不到对应的记录
	* @throws DatabaseException : 对数据库操作时出现异常
    */
	@Override
	public void updateActionSendSms(int id, int state)
	throws ObjectNotFoundException, DatabaseException
    {
		// Changes only the state column of one SMS log row found by id; every other column keeps
		// its value.
		Connection connection = null;
		PreparedStatement pstatement = null;
		
	    StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_send_sms SET state = ?");
		sql.append(" WHERE id = ?");
		try
		{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());

			pstatement.setInt(1, state);
			pstatement.setInt(2, id);
			pstatement.setQueryTimeout(10);
			
			// A count other than one, such as 0 for an unknown id, becomes ObjectNotFoundException
			// carrying that id.
			if (pstatement.executeUpdate() != 1) 
			{
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!",sqle);
      	  	throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.updateActionSendSms." + sqle);
		}
		finally
		{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
    }//end updateActionSendSms()


   /**
    * 修改指定ID的记录
	* @throws ObjectNotFoundException : 查找不到对应的记录
	* @throws DatabaseException : 对数据库操作时出现异常
    */
	@Override
	public void updateActionSendWeixin(int id, int state)
	throws ObjectNotFoundException, DatabaseException
    {
		// Mirrors updateActionSendSms against action_send_weixin, changing state only.
		Connection connection = null;
		PreparedStatement pstatement = null;
		
	    StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_send_weixin SET state = ?");
		sql.append(" WHERE id = ?");
		try
		{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());

			pstatement.setInt(1, state);
			pstatement.setInt(2, id);
			pstatement.setQueryTimeout(10);
			
			if (pstatement.executeUpdate() != 1) 
			{
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!",sqle);
      	  	throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.updateActionSendSms." + sqle);
		}
		finally
		{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
    }//end updateActionSendWeixin()


	/**
	* 删除指定ID的记录
	* @throws ObjectNotFoundException : 查找不到对应的记录
	* @throws DatabaseException : 对数据库操作时出现异常
	*/
	@Override
	public void delete(int id) throws ObjectNotFoundException, DatabaseException
    {
		// Removes one ticket row by id; an id matching no row gives 0 affected rows and so
		// ObjectNotFoundException rather than a silent no-op.
		Connection connection = null;
		PreparedStatement pstatement = null;
		
	    StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM action_eticket");
		sql.append(" WHERE id = ?");
		
		try
		{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setInt(1, id);

			pstatement.setQueryTimeout(10);
			
			if (pstatement.executeUpdate() != 1) 
			{
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!",sqle);
      	  	throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.delete." + sqle);
		}
		finally
		{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}//end delete()   

	/**
	* 删除指定ID的记录
	* @throws ObjectNotFoundException : 查找不到对应的记录
	* @throws DatabaseException : 对数据库操作时出现异常
	*/
	@Override
	public void deleteActionSendSms(int id)
	throws ObjectNotFoundException, DatabaseException
    {
		// Same single-row delete applied to the SMS log table.
		Connection connection = null;
		PreparedStatement pstatement = null;
		
	    StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM action_send_sms");
		sql.append(" WHERE id = ?");
		
		try
		{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setInt(1, id);

			pstatement.setQueryTimeout(10);
			
			if (pstatement.executeUpdate() != 1) 
			{
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!",sqle);
      	  	throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.deleteActionSendSms." + sqle);
		}
		finally
		{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}//end deleteActionSendSms()   

	/**
	* 删除指定ID的记录
	* @throws ObjectNotFoundException : 查找不到对应的记录
	* @throws DatabaseException : 对数据库操作时出现异常
	*/
	@Override
	public void deleteActionSendWeixin(int id)
	throws ObjectNotFoundException, DatabaseException
    {
		// Same single-row delete applied to the WeChat log table.
		Connection connection = null;
		PreparedStatement pstatement = null;
		
	    StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM action_send_weixin");
		sql.append(" WHERE id = ?");
		
		try
		{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setInt(1, id);

			pstatement.setQueryTimeout(10);
			
			if (pstatement.executeUpdate() != 1) 
			{
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!",sqle);
      	  	throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.deleteActionSendWeixin." + sqle);
		}
		finally
		{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}//end deleteActionSendWeixin()   

    /**
    * 通过指定的参数查询记录
	* @throws ObjectNotFoundException : 查找不到对应的记录
	* @throws DatabaseException : 对数据库操作时出现异常
    */
	@Override
	public ActionEticketBean getBean(int id) throws ObjectNotFoundException, DatabaseException
   {
      // The id column is not selected; the bean's id is copied from the argument, and every other
      // field comes from the row.
      Connection connection = null;
      PreparedStatement pstatement = null;
      ResultSet rs = null;
      
      StringBuffer sql = new StringBuffer(512);
	  sql.append("SELECT libcode, special_id, ticket_number, ticket_number_code, rdid, mobile, is_keep,");
	  sql.append(" create_user, create_time, is_sms_send, sms_send_time, serial_number");
	  sql.append(" FROM action_eticket");
	  sql.append(" WHERE id = ?");
      try
      {
         connection = DBUtils.getConnection();
		 pstatement = connection.prepareStatement(sql.toString());
		 pstatement.setInt(1, id);

		 pstatement.setQueryTimeout(10);
			
         rs = pstatement.executeQuery();
         // Only the first row is read, so the method assumes id identifies at most one row; with
         // no row it throws instead of returning null.
         if (rs.next())
         {
			ActionEticketBean retValue = new ActionEticketBean();
			retValue.setId(id);
			retValue.setLibcode(rs.getString("libcode"));
			retValue.setSpecialId(rs.getInt("special_id"));
			retValue.setTicketNumber(rs.getInt("ticket_number"));
			retValue.setTicketNumberCode(rs.getString("ticket_number_code"));
			retValue.setRdid(rs.getString("rdid"));
			
			retValue.setMobile(rs.getString("mobile"));
			retValue.setIsKeep(rs.getInt("is_keep"));
			retValue.setCreateUser(rs.getString("create_user"));
			retValue.setCreateTime(rs.getTimestamp("create_time"));
			retValue.setIsSmsSend(rs.getInt("is_sms_send"));
			retValue.setSmsSendTime(rs.getTimestamp("sms_send_time"));
			retValue.setSerialNumber(rs.getString("serial_number"));	           

			return retValue;
         } //endif
         else
         {
            throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
         } //endelse
      } //end try
      catch (SQLException sqle)
      {
         log.error("Sql Execution Error!",sqle);
  	     throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getBean." + sqle);
      }
      finally
      {
         DBUtils.closeResultSet(rs);
         DBUtils.closeStatement(pstatement);
         DBUtils.closeConnection(connection);
      } //end finally
   }//end getBean

  /**
   * 通过指定的参数查询记录
 * @throws ObjectNotFoundException 
 * @throws DatabaseException : 对数据库操作时出现异常
   */
   @Override
   public String getTicketNumberCode(int specialId, String rdid) throws ObjectNotFoundException, DatabaseException
   {
	   // Looks up a ticket code by activity and reader rather than by the three-column key.
	   Connection connection = null;
	   PreparedStatement pstatement = null;
	   ResultSet rs = null;


	   StringBuffer sql = new StringBuffer(512);
	   sql.append("SELECT ticket_number_code");
	   sql.append(" FROM action_eticket");
	   sql.append(" WHERE special_id = ? AND rdid = ?");
	   try
	   {
		   connection = DBUtils.getConnection();
		   pstatement = connection.prepareStatement(sql.toString());
		   pstatement.setInt(1, specialId);
		   pstatement.setString(2, rdid);

		   pstatement.setQueryTimeout(10);

		   rs = pstatement.executeQuery();
		   // If several rows share this special id and rdid, only the first one the database
		   // returns is used, and no ORDER BY fixes which one that is.
		   if (rs.next())
		   {
			   return rs.getString("ticket_number_code");
		   } //endif
		   else
		   {
			   // A missing row yields an empty string rather than an exception, so callers must
			   // test the result instead of catching ObjectNotFoundException.
			   return "";
		   } //endelse
	   } //end try
	   catch (SQLException sqle)
	   {
		   log.error("Sql Execution Error!",sqle);
		   throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getTicketNumberCode." + sqle);
	   }
	   finally
	   {
		   DBUtils.closeResultSet(rs);
		   DBUtils.closeStatement(pstatement);
		   DBUtils.closeConnection(connection);
	   }

   }//end getTicketNumberCode
      
    /**
    * 通过指定的查询限制条件，查询记录总数
   * @throws DatabaseException : 对数据库操作时出现异常
    */     
   @Override
   public int getNumberOfBeansLimit(String keyLimit) throws DatabaseException
   {

	    // Counts ticket rows that match a raw SQL condition; keyLimit must not be null, since
	    // length() is called on it, and an empty string counts the whole table.
	    Connection connection = null;
		PreparedStatement pstatement = null; 
		ResultSet rs = null;
		
	    StringBuffer sql = new StringBuffer(512);
	    sql.append("SELECT COUNT(*) FROM action_eticket");
	    // The condition is pasted after WHERE exactly as given, so it must be valid SQL over
	    // action_eticket columns, for example special_id = 3.
	    if(keyLimit.length()>0){
            sql.append(" WHERE "+keyLimit);
        }
	    try
	    {
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());

			pstatement.setQueryTimeout(10);
				
	        rs = pstatement.executeQuery();
						
			// COUNT(*) without GROUP BY always returns one row, so the 0 branch is only a
			// fallback.
			if (rs.next())
			{
				return rs.getInt(1);
			}else{
			    return 0;
			}
		}catch (SQLException sqle)
		{
		    log.error("Sql Execution Error!",sqle);
  	        throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getNumberOfBeansLimit." + sqle);
		}
	   
		finally
		{
		   DBUtils.closeResultSet(rs);
		   DBUtils.closeStatement(pstatement);
		   DBUtils.closeConnection(connection);
		} //end finally


   } //end getNumberOfBeansLimit 
   
    /**
    * 通过指定的查询限制条件，查询记录总数
 * @throws DatabaseException : 对数据库操作时出现异常
    */     
   @Override
   public int getNumberOfActionSendSmsBeansLimit(String keyLimit) throws DatabaseException
   {

	    // Same counting scheme as getNumberOfBeansLimit, over action_send_sms; keyLimit must be
	    // non-null and may be empty.
	    Connection connection = null;
		PreparedStatement pstatement = null; 
		ResultSet rs = null;
		
	    StringBuffer sql = new StringBuffer(512);
	    sql.append("SELECT COUNT(*) FROM action_send_sms");
	    if(keyLimit.length()>0){
            sql.append(" WHERE "+keyLimit);
        }
	    try
	    {
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());

			pstatement.setQueryTimeout(10);
				
	        rs = pstatement.executeQuery();
						
			if (rs.next())
			{
				return rs.getInt(1);
			}else{
			    return 0;
			}
		}catch (SQLException sqle)
		{
		    log.error("Sql Execution Error!",sqle);
  	        throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getNumberOfActionSendSmsBeansLimit." + sqle);
		}
	   
		finally
		{
		   DBUtils.closeResultSet(rs);
		   DBUtils.closeStatement(pstatement);
		   DBUtils.closeConnection(connection);
		} //end finally


   } //end getNumberOfActionSendSmsBeansLimit 
   
    /**
    * 通过指定的查询限制条件，查询记录总数
 * @throws DatabaseException : 对数据库操作时出现异常
    */     
   @Override
   public int getNumberOfActionSendWeixinBeansLimit(String keyLimit) throws DatabaseException
   {

	    // Same counting scheme, over action_send_weixin.
	    Connection connection = null;
		PreparedStatement pstatement = null; 
		ResultSet rs = null;
		
	    StringBuffer sql = new StringBuffer(512);
	    sql.append("SELECT COUNT(*) FROM action_send_weixin");
	    if(keyLimit.length()>0){
            sql.append(" WHERE "+keyLimit);
        }
	    try
	    {
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());

			pstatement.setQueryTimeout(10);
				
	        rs = pstatement.executeQuery();
						
			if (rs.next())
			{
				return rs.getInt(1);
			}else{
			    return 0;
			}
		}catch (SQLException sqle)
		{
		    log.error("Sql Execution Error!",sqle);
  	        throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getNumberOfActionSendWeixinBeansLimit." + sqle);
		}
	   
		finally
		{
		   DBUtils.closeResultSet(rs);
		   DBUtils.closeStatement(pstatement);
		   DBUtils.closeConnection(connection);
		} //end finally


   } //end getNumberOfActionSendWeixinBeansLimit
   
    /**
    * 通过指定的参数查询所有记录
	* @throws DatabaseException : 对数据库操作时出现异常
    */
   @Override
   public Collection getAtionEticketBeans(String keyLimit)
   throws DatabaseException
   {

      // Returns every ticket row matching the raw keyLimit condition, with no paging and no ORDER
      // BY, so row order is whatever the database returns; an empty keyLimit returns the whole
      // table.
      Connection connection = null;
      PreparedStatement statement = null;
      Collection retValue = new ArrayList();
      ResultSet resultSet = null; 
      
      StringBuffer sql = new StringBuffer(512);
      sql.append("SELECT id, libcode, special_id, ticket_number, ticket_number_code, rdid, mobile, is_keep, ");
	  sql.append(" create_user, create_time, is_sms_send, sms_send_time, serial_number");
	  sql.append(" FROM action_eticket");
      if(keyLimit.length()>0){
            sql.append(" WHERE "+keyLimit);
      }
      
      try
      {
 			
		 connection = DBUtils.getConnection();
		 statement = connection.prepareStatement(sql.toString());

		 statement.setQueryTimeout(10);
			
         resultSet = statement.executeQuery();
  		 while(resultSet.next())
         {
			ActionEticketBean retBean = new ActionEticketBean();

            retBean.setId(resultSet.getInt("id"));
            retBean.setLibcode(resultSet.getString("libcode"));
			retBean.setSpecialId(resultSet.getInt("special_id"));
			retBean.setTicketNumber(resultSet.getInt("ticket_number"));
			retBean.setTicketNumberCode(resultSet.getString("ticket_number_code"));
			retBean.setRdid(resultSet.getString("rdid"));
			
			retBean.setMobile(resultSet.getString("mobile"));
			retBean.setIsKeep(resultSet.getInt("is_keep"));
			retBean.setCreateUser(resultSet.getString("create_user"));
			retBean.setCreateTime(resultSet.getTimestamp("create_time"));
			retBean.setIsSmsSend(resultSet.getInt("is_sms_send"));
			retBean.setSmsSendTime(resultSet.getTimestamp("sms_send_time"));
			retBean.setSerialNumber(resultSet.getString("serial_number"));		    

			
            retValue.add(retBean);
         } //endwhile
		 return retValue; 
      } //end try
      catch (SQLException sqle)
      {
  	    // The SQLException is neither logged nor attached here, so the caller gets only this fixed
  	    // message.
  	    throw new DatabaseException("执行SQL语句发生错误： ActionEticketDAOImplJDBC.getAtionEticketBeans(pk).");
      }
      finally
      {
        DBUtils.closeResultSet(resultSet);
        DBUtils.closeStatement(statement);
        DBUtils.closeConnection(connection);
      } //end finally
   }//end getAtionEticketBeans()



    /**
    * 通过指定的参数查询所有记录
     * @param rdid  用户ID，读者证
     * @return 该读者在报名截止时间未到的活动中的电子票列表
	 * @throws DatabaseException : 对数据库操作时出现异常
    */
   @Override
   public Collection getAvailabilityEticketBeansLimit(String rdid)
   throws DatabaseException
   {
         // Returns the reader's tickets whose activity, joined through integral_act_special, still
         // has a sign-up end time later than now.
         Connection connection = null;
         PreparedStatement statement = null;
         Collection retValue = new ArrayList();
         ResultSet resultSet = null;
         //取当前时间
        Timestamp now = DateUtil.getCurrentCNTimestamp();
        // The current time is rendered to text on the Java side and placed into the SQL as a
        // literal.
        String nowTimeStr = DateUtil.formatTime(now);
        StringBuffer sql = new StringBuffer(512);
          sql.append("SELECT a.id, a.libcode, a.special_id, a.ticket_number, a.ticket_number_code,");
          sql.append(" a.rdid, a.mobile, a.is_keep, a.create_user, a.create_time, a.is_sms_send, a.sms_send_time, a.serial_number");
          sql.append(" FROM action_eticket a, integral_act_special b");
          sql.append(" WHERE a.special_id = b.id AND a.rdid = ?");
          // Both sides are compared as strings, so the ordering is right only while formatTime
          // produces the same fixed-width, year-first layout as the mask 'YYYY-MM-DD HH24:MI:SS'.
          sql.append(" AND TO_CHAR(b.sign_end_time,'YYYY-MM-DD HH24:MI:SS') > " + "'" + nowTimeStr + "'");

        try
         {
             connection = DBUtils.getConnection();
             statement = connection.prepareStatement(sql.toString());
             // rdid is the only bound parameter; the time literal was already placed in the SQL
             // text.
             statement.setString(1, rdid);
             statement.setQueryTimeout(10);

             resultSet = statement.executeQuery();
             while(resultSet.next())
             {
                 ActionEticketBean retBean = new ActionEticketBean();

                 retBean.setId(resultSet.getInt("id"));
                 retBean.setLibcode(resultSet.getString("libcode"));
                 retBean.setSpecialId(resultSet.getInt("special_id"));
                 retBean.setTicketNumber(resultSet.getInt("ticket_number"));
                 retBean.setTicketNumberCode(resultSet.getString("ticket_number_code"));
                 retBean.setRdid(resultSet.getString("rdid"));

                 retBean.setMobile(resultSet.getString("mobile"));
                 retBean.setIsKeep(resultSet.getInt("is_keep"));
                 retBean.setCreateUser(resultSet.getString("create_user"));
                 retBean.setCreateTime(resultSet.getTimestamp("create_time"));
                 retBean.setIsSmsSend(resultSet.getInt("is_sms_send"));
                 retBean.setSmsSendTime(resultSet.getTimestamp("sms_send_time"));
                 retBean.setSerialNumber(resultSet.getString("serial_number"));


                 retValue.add(retBean);
             } //endwhile
             return retValue;
         } //end try
         catch (SQLException sqle)
         {
             // Wrapped without the SQLException text or a log entry, and with the same message as
             // getAtionEticketBeans.
             throw new DatabaseException("执行SQL语句发生错误： ActionEticketDAOImplJDBC.getAtionEticketBeans(pk).");
         }
         finally
         {
             DBUtils.closeResultSet(resultSet);
             DBUtils.closeStatement(statement);
             DBUtils.closeConnection(connection);
         } //end finally
    }//end getAvailabilityEticketBeansLimit()

	/**
	 * 通过指定的参数查询所有记录
	 * @throws DatabaseException : 对数据库操作时出现异常
	 */
	@Override
	public Collection getBeansLimit(int offset,int rows, String sort,String order, String keyLimit)
    throws DatabaseException
    {

        // Returns one page of ticket rows: the filtered, sorted result is skipped by offset rows
        // and at most rows beans are collected.
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, libcode, special_id, ticket_number, ticket_number_code, rdid, mobile, is_keep, ");
		sql.append(" create_user, create_time, is_sms_send, sms_send_time, serial_number");
		sql.append(" FROM action_eticket");
        if(keyLimit.length()>0){
            sql.append(" WHERE "+keyLimit);
        }
        // sort and order are appended verbatim, so sort must be a column name of action_eticket
        // and order a direction such as ASC or DESC; they are needed even when keyLimit is empty.
        sql.append(" ORDER BY "+sort+" "+order);

        try
        {
             
        connection = DBUtils.getConnection();
        // A scrollable result is required because absolute() is used below; a forward-only result
        // set does not allow absolute positioning.
        statement = connection.prepareStatement(sql.toString(),ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

        // Caps the result at the last row of the page: with offset 20 and rows 10 the driver
        // returns at most 30 rows, of which rows 21 to 30 are kept.
        statement.setMaxRows(offset+rows);
        statement.setQueryTimeout(10);
        // The fetch size is only a hint; a driver that rejects it throws here, and the empty catch
        // lets the query run anyway.
        try{
	        statement.setFetchSize(rows);
        }catch(SQLException sqle){}
        resultSet = statement.executeQuery();
        // Moves to row offset + 1, since result rows are numbered from 1; if the page begins past
        // the end, for example offset 40 on 35 rows, this returns false and an empty collection
        // comes back.
        boolean loop=resultSet.absolute(offset+1);
        while(loop){
	         ActionEticketBean retBean = new ActionEticketBean();
            retBean.setId(resultSet.getInt("id"));
            retBean.setLibcode(resultSet.getString("libcode"));
			retBean.setSpecialId(resultSet.getInt("special_id"));
			retBean.setTicketNumber(resultSet.getInt("ticket_number"));
			retBean.setTicketNumberCode(resultSet.getString("ticket_number_code"));
			retBean.setRdid(resultSet.getString("rdid"));
			
			retBean.setMobile(resultSet.getString("mobile"));
			retBean.setIsKeep(resultSet.getInt("is_keep"));
			retBean.setCreateUser(resultSet.getString("create_user"));
			retBean.setCreateTime(resultSet.getTimestamp("create_time"));
			retBean.setIsSmsSend(resultSet.getInt("is_sms_send"));
			retBean.setSmsSendTime(resultSet.getTimestamp("sms_send_time"));
			retBean.setSerialNumber(resultSet.getString("serial_number"));		    

            
            retValue.add(retBean);
            // Stops as soon as the page is full, so the cursor is never moved past the last wanted
            // row.
            if(retValue.size()==rows) break;
            
            // next() returning false at the end of the result ends a short final page, such as 5
            // rows when 25 remain after offset 20.
            loop=resultSet.next();
         } //endwhile
		 return retValue;
        } catch (SQLException sqle) {
  	       throw new DatabaseException("执行SQL语句发生错误： ActionEticketDAOImplJDBC.getBeansLimit(pk)."+sqle);
      
        } finally {
            DBUtils.closeResultSet(resultSet);
            // resetStatement runs on the statement before it is closed, after the result set has
            // already been released.
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        } //end finally

  } //end getBeansLimit

	/**
	 * 通过指定的参数查询所有记录
	 * @throws DatabaseException : 对数据库操作时出现异常
	 */
	@Override
	public Collection getActionSendSmsBeansLimit(int offset,int rows, String sort,String order, String keyLimit)
    throws DatabaseException
    {

        // Same paging as getBeansLimit over action_send_sms, building ActionSendSmsBean objects;
        // sort must name a column of that table.
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, libcode, rdid, mobile, content, state, send_user, send_time ");
		sql.append(" FROM action_send_sms");
        if(keyLimit.length()>0){
            sql.append(" WHERE "+keyLimit);
        }
        sql.append(" ORDER BY "+sort+" "+order);

        try
        {
             
        connection = DBUtils.getConnection();
        statement = connection.prepareStatement(sql.toString(),ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

        // With offset 0 and rows 15 the driver returns at most 15 rows, and absolute(1) starts at
        // the first one.
        statement.setMaxRows(offset+rows);
        statement.setQueryTimeout(10);
        try{
	        statement.setFetchSize(rows);
        }catch(SQLException sqle){}
        resultSet = statement.executeQuery();
        boolean loop=resultSet.absolute(offset+1);
        while(loop){
	         ActionSendSmsBean retBean = new ActionSendSmsBean();
        	 	retBean.setId(resultSet.getInt("id"));
				retBean.setLibcode(resultSet.getString("libcode"));
				retBean.setRdid(resultSet.getString("rdid"));
				retBean.setMobile(resultSet.getString("mobile"));
				retBean.setContent(resultSet.getString("content"));
				retBean.setState(resultSet.getInt("state"));
				retBean.setSendUser(resultSet.getString("send_user"));
				retBean.setSendTime(resultSet.getTimestamp("send_time"));

            
            retValue.add(retBean);
            // The page is complete once it holds rows beans; no further cursor movement happens.
            if(retValue.size()==rows) break;
            
            loop=resultSet.next();
         } //endwhile
		 return retValue;
        } catch (SQLException sqle) {
  	       throw new DatabaseException("执行SQL语句发生错误： ActionEticketDAOImplJDBC.getActionSendSmsBeansLimit(pk)."+sqle);
      
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        } //end finally

  } //end getActionSendSmsBeansLimit

	/**
	 * 通过指定的参数查询所有记录
	 * @throws DatabaseException : 对数据库操作时出现异常
	 */
	@Override
	public Collection getActionSendWeixinBeansLimit(int offset,int rows, String sort,String order, String keyLimit)
    throws DatabaseException
    {

        // Same paging as getBeansLimit over action_send_weixin, building ActionSendWeixinBean
        // objects that also carry content_json.
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, libcode, rdid, mobile, content, state, send_user, send_time, content_json");
		sql.append(" FROM action_send_weixin");
        if(keyLimit.length()>0){
            sql.append(" WHERE "+keyLimit);
        }
        sql.append(" ORDER BY "+sort+" "+order);

        try
        {
             
        connection = DBUtils.getConnection();
        statement = connection.prepareStatement(sql.toString(),ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

        // offset + rows is the highest row number the page can reach, so the driver needs to hand
        // back no rows beyond it.
        statement.setMaxRows(offset+rows);
        statement.setQueryTimeout(10);
        try{
	        statement.setFetchSize(rows);
        }catch(SQLException sqle){}
        resultSet = statement.executeQuery();
        boolean loop=resultSet.absolute(offset+1);
        while(loop){
	         ActionSendWeixinBean retBean = new ActionSendWeixinBean();
        	 	retBean.setId(resultSet.getInt("id"));
				retBean.setLibcode(resultSet.getString("libcode"));
				retBean.setRdid(resultSet.getString("rdid"));
				retBean.setMobile(resultSet.getString("mobile"));
				retBean.setContent(resultSet.getString("content"));
				retBean.setState(resultSet.getInt("state"));
				retBean.setSendUser(resultSet.getString("send_user"));
				retBean.setSendTime(resultSet.getTimestamp("send_time"));
				// content_json is the only column this table adds over the SMS log, and it is read
				// like any other text column.
				retBean.setContentJson(resultSet.getString("content_json"));

            
            retValue.add(retBean);
            // Ends the loop at the page size; otherwise next() below decides whether another row
            // exists.
            if(retValue.size()==rows) break;
            
            loop=resultSet.next();
         } //endwhile
		 return retValue;
        } catch (SQLException sqle) {
  	       throw new DatabaseException("执行SQL语句发生错误： ActionEticketDAOImplJDBC.getActionSendWeixinBeansLimit(pk)."+sqle);
      
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        } //end finally

  } //end getActionSendWeixinBeansLimit
}//end class

// eof
