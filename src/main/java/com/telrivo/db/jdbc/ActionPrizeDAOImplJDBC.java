/*
 * Stores and reads the records of a library event's prize feature through plain JDBC. The records
 * are prize ranks, winning readers, gifts, points-exchange records and the stock of exchangeable
 * presents. Every method follows the same path: it builds SQL in a buffer, gets a connection from
 * DBUtils, binds parameters, runs the statement with a 10-second timeout, maps result rows onto
 * beans, and closes the result set, statement and connection in a finally block. The methods share
 * no state except the static logger, so they can be called in any order. A SQLException is wrapped
 * in a DatabaseException, and a row count or lookup that misses becomes a CreateException or an
 * ObjectNotFoundException.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionExPresentBean;
import com.telrivo.db.ActionGiftBean;
import com.telrivo.db.ActionPresentBean;
import com.telrivo.db.ActionPrizeDAO;
import com.telrivo.db.ActionPrizeRankBean;
import com.telrivo.db.ActionPrizeReaderBean;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

/**
 * 采用JDBC接口存取图书馆活动领奖DAO接口
 * ActionPrizeDAOImplJDBC.java
*/
public class ActionPrizeDAOImplJDBC implements ActionPrizeDAO {
	/**
	 * Shared by all instances and records the SQLException in most methods before it is wrapped
	 * and rethrown; the list-returning methods and getActionPrizeReaderBean rethrow without
	 * logging.
	 */
	private static Logger log = Logger.getLogger(ActionPrizeDAOImplJDBC.class);
	
	/**
	 *  根据ActionPrizeRankBean对象中的成员变量，在数据库中添加一条新的记录
	 */
	@Override
	public void createRank(String libcode, int specialId, String title,
			String imageFilename, int prizeNum, int showOrder, String prizeDesc,
			String createUser, Timestamp createTime) throws CreateException, DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		// The initial capacity of 512 characters is only a sizing hint; the buffer grows if the
		// statement is longer.
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("INSERT INTO action_prize_rank (libcode, special_id, title, image_filename, prize_num,");
		sql.append(" show_order, prize_desc, create_user, create_time)");
		// The nine placeholders follow the column list in order, so parameter indexes 1 to 9 below
		// must stay aligned with it when a column is added or reordered.
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
		
		try {
			// A new connection is requested for each call, and the finally block releases it on
			// every exit path, including thrown exceptions.
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setString(1, libcode);
			pstatement.setInt(2, specialId);
			pstatement.setString(3, title);
			pstatement.setString(4, imageFilename);
			pstatement.setInt(5, prizeNum);
			pstatement.setInt(6, showOrder);
			pstatement.setString(7, prizeDesc);
			pstatement.setString(8, createUser);
			pstatement.setTimestamp(9, createTime);
			// If the driver cancels a statement that runs longer than 10 seconds, the cancellation
			// arrives as a SQLException and leaves this method as a DatabaseException.
			pstatement.setQueryTimeout(10);
			// A single-row INSERT must report exactly one affected row; any other count is treated
			// as a failed create. CreateException is not a SQLException, so the catch below lets
			// it through unchanged.
			if(pstatement.executeUpdate() != 1){
				throw new CreateException("创建记录出错！");
			}
			return;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionPrizeDAOImplJDBC.createRank."
					+ sqle);
		} finally {
			// The statement is closed before the connection that owns it, on both success and
			// failure.
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}		
	}

	/**
	 *  根据ActionPrizeReaderBean对象中的成员变量，在数据库中添加一条新的记录
	 */	
	@Override
	public void createReader(String libcode, int specialId, String rdid, int prizeRankId, int drawState,
			int receiveState, String createUser, Timestamp createTime) throws CreateException, DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		StringBuffer sql = new StringBuffer(512);
		
		// Adds one reader row to action_prize_reader. prizeRankId, drawState and receiveState are
		// stored exactly as given; nothing here checks them against action_prize_rank.
		sql.append("INSERT INTO action_prize_reader (libcode, special_id, rdid, prize_rank_id, draw_state,");
		sql.append(" receive_state, create_user, create_time)");
		// Eight placeholders match the eight listed columns in order; the row id is not supplied
		// here.
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
		
		try {
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setString(1, libcode);
			pstatement.setInt(2, specialId);
			pstatement.setString(3, rdid);
			pstatement.setInt(4, prizeRankId);
			pstatement.setInt(5, drawState);
			pstatement.setInt(6, receiveState);
			pstatement.setString(7, createUser);
			pstatement.setTimestamp(8, createTime);
			pstatement.setQueryTimeout(10);
			// Any affected-row count other than 1 is reported as CreateException, the same rule
			// used in createRank.
			if(pstatement.executeUpdate() != 1){
				throw new CreateException("创建记录出错！");
			}
			return;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionPrizeDAOImplJDBC.createReader."
					+ sqle);
		} finally {
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}		
	}
	
	/**
	 * 根据ActionPrizeRankBean对象中的主关键字id,修改本对象中确定的成员变量
	 */		
	@Override
	public void updateRank(int id, String title, 
			String imageFilename, int prizeNum, int showOrder, String prizeDesc) throws 
		ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		
		// Only the five editable columns change. libcode, special_id, create_user and create_time
		// keep the values written at creation.
		sql.append("UPDATE action_prize_rank SET title = ?, image_filename = ?, prize_num = ?,");
		sql.append(" show_order = ?, prize_desc = ?");
		sql.append(" WHERE id = ?");
		
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			
			statement.setString(1, title);
			statement.setString(2, imageFilename);
			statement.setInt(3, prizeNum);
			statement.setInt(4, showOrder);
			statement.setString(5, prizeDesc);
			
			// The id is bound last because its placeholder sits in the WHERE clause, after the
			// five SET placeholders.
			statement.setInt(6, id);
			
			statement.setQueryTimeout(10);
			// A count of 0 means no row has this id and becomes ObjectNotFoundException. A count
			// above 1 is rejected the same way.
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException("修改记录失败！");
			}
			return;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionPrizeDAOImplJDBC.update."
					+ sqle);
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}		
	}
	
	/**
	 * 根据积分兑换记录的主关键字id,修改领取时间和状态
	 */		
	public void updateExPresent(int id, Timestamp receiveTime, String createUser, int state) throws 
		ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		
		// Only receive_time and state are written; the exchange row's other columns are left as
		// they are.
		sql.append("UPDATE action_ex_present SET receive_time = ?, state = ?");
		sql.append(" WHERE id = ?");
		
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			
			// The order receiveTime, state, id follows the placeholder order of the statement
			// above.
			statement.setTimestamp(1, receiveTime);
			statement.setInt(2, state);
			statement.setInt(3, id);
			
			statement.setQueryTimeout(10);
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException("修改记录失败！");
			}
			return;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.updateExPresent."
					+ sqle);
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}		
	}	
	
	/**
	 * 删除赠品的图片记录
	 */			
	public void removeGiftImage(int id) throws 
		ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		
		// The image reference is cleared by setting an empty string, not NULL. The gift row itself
		// stays in place, and this method touches no file.
		sql.append("UPDATE action_gift SET image_filename = ''");
		sql.append(" WHERE id = ?");
		
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			
			statement.setInt(1, id);
			
			statement.setQueryTimeout(10);
			// An id that matches no gift yields 0 affected rows and therefore
			// ObjectNotFoundException.
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException("修改记录失败！");
			}
			return;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.removeGiftImage."
					+ sqle);
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}		
	}		
	
	/**
	 * 根据主关键字id,删除对应的一条记录
	 */
	@Override
	public void deleteRank(int id) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;		
		PreparedStatement pstatement = null;
		StringBuffer sql = new StringBuffer(512);
		
		// Deletes exactly one prize rank by primary key. Reader rows that refer to it through
		// prize_rank_id are not touched here.
		sql.append("DELETE FROM action_prize_rank");
		sql.append(" WHERE id = ?");
		
		try {
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setInt(1, id);			
			pstatement.setQueryTimeout(10);			
			// A missing id gives 0 affected rows; the exception message includes the id so the
			// caller can report which record was absent.
			if(pstatement.executeUpdate() != 1){
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}else{
				return;
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionPrizeDAOImplJDBC.deleteRank."
					+ sqle);
		} finally {
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}		
	}

	/**
	 * 根据主关键字id,删除对应的一条记录
	 */
	@Override
	public void deleteReader(int id) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;		
		PreparedStatement pstatement = null;
		StringBuffer sql = new StringBuffer(512);
		
		// Removes a single winning-reader row by its own id, not by reader number or event.
		sql.append("DELETE FROM action_prize_reader");
		sql.append(" WHERE id = ?");
		
		try {
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setInt(1, id);			
			pstatement.setQueryTimeout(10);			
			// Same rule as deleteRank: anything other than one deleted row is reported as not
			// found.
			if(pstatement.executeUpdate() != 1){
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}else{
				return;
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionPrizeDAOImplJDBC.deleteReader."
					+ sqle);
		} finally {
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}		
	}
	
	/**
	 * 根据主关键字id,删除对应的一条记录
	 */
	public void deleteExPresent(int id) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;		
		PreparedStatement pstatement = null;
		StringBuffer sql = new StringBuffer(512);
		
		// Deletes one points-exchange record by id. The present's inventory_num is not adjusted
		// here; that is done only through increasePresentInventory.
		sql.append("DELETE FROM action_ex_present");
		sql.append(" WHERE id = ?");
		
		try {
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setInt(1, id);			
			pstatement.setQueryTimeout(10);			
			// Zero rows deleted means the id was absent, reported through ObjectNotFoundException.
			if(pstatement.executeUpdate() != 1){
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}else{
				return;
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.deleteExPresent."
					+ sqle);
		} finally {
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}		
	}

	/**
	 * 根据主关键字id,删除对应的一条记录
	 */
	public void deleteGift(int id) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;		
		PreparedStatement pstatement = null;
		StringBuffer sql = new StringBuffer(512);
		
		// Deletes one gift row by id; no file or other table is touched here.
		sql.append("DELETE FROM action_gift");
		sql.append(" WHERE id = ?");
		
		try {
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setInt(1, id);			
			pstatement.setQueryTimeout(10);			
			// Same one-row rule as the other delete methods.
			if(pstatement.executeUpdate() != 1){
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}else{
				return;
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.deleteGift."
					+ sqle);
		} finally {
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}		
	}	
	
	/**
	 * 根据主关键字id,返回一个对象，该对象内包含对应表中主关键字为<code>id</code>的记录
	 */			
	@Override
	public ActionPrizeRankBean getActionPrizeRankBean(int id) throws ObjectNotFoundException, DatabaseException{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// The id column is not selected because the caller already has it; the bean gets the
		// argument value instead.
		sql.append("SELECT libcode, special_id, title, image_filename, prize_num, show_order, ");
		sql.append(" prize_desc, create_user, create_time");
		sql.append(" FROM action_prize_rank");
		sql.append(" WHERE id = ?");
		
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			statement.setInt(1, id);
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();

			// Only the first row is read, and a query with no rows falls to the not-found branch.
			if (resultSet.next()) {
				ActionPrizeRankBean bean = new ActionPrizeRankBean();
				bean.setId(id);
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setTitle(resultSet.getString("title"));
				bean.setImageFilename(resultSet.getString("image_filename"));
				bean.setPrizeNum(resultSet.getInt("prize_num"));
				bean.setShowOrder(resultSet.getInt("show_order"));
				bean.setPrizeDesc(resultSet.getString("prize_desc"));
				bean.setCreateUser(resultSet.getString("create_user"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				return bean;
			} else {
				// This ObjectNotFoundException is raised inside the try block but is not a
				// SQLException, so it passes through the catch; the finally block still closes all
				// three resources.
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getActionPrizeRankBean."
					+ sqle);
		} finally {
			// Resources are closed in reverse order of creation: result set, then statement, then
			// connection.
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 根据主关键字id,返回一个对象，该对象内包含对应表中主关键字为<code>id</code>的记录
	 */			
	public ActionGiftBean getActionGiftBean(int id) throws ObjectNotFoundException, DatabaseException{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// The is_need_* flags are read with getInt, so a SQL NULL in those columns reaches the
		// bean as 0.
		sql.append("SELECT libcode, special_id, title, image_filename, receive_end_time, inventory_num, is_need_reader,");
		sql.append(" is_need_credit, is_need_weixin, state, create_user, create_time");
		sql.append(" FROM action_gift");
		sql.append(" WHERE id = ?");
		
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			statement.setInt(1, id);
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				ActionGiftBean bean = new ActionGiftBean();
				// The id comes from the argument, since the select list leaves it out.
				bean.setId(id);
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setTitle(resultSet.getString("title"));
				bean.setImageFilename(resultSet.getString("image_filename"));
				bean.setReceiveEndTime(resultSet.getTimestamp("receive_end_time"));			
				bean.setInventoryNum(resultSet.getInt("inventory_num"));
				bean.setIsNeedReader(resultSet.getInt("is_need_reader"));
				bean.setIsNeedCredit(resultSet.getInt("is_need_credit"));
				bean.setIsNeedWeixin(resultSet.getInt("is_need_weixin"));
				bean.setState(resultSet.getInt("state"));
				bean.setCreateUser(resultSet.getString("create_user"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				return bean;				
			} else {
				// An unknown id yields ObjectNotFoundException, not a null return.
				throw new ObjectNotFoundException("查找不到ActionExPresent关键字id为" + id + "的记录");
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getActionGiftBean."
					+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}		
	}		
	
	/**
	 * 根据专题id,返回一个对象，该对象内包含对应表中special_id为<code>specialId</code>的记录
	 */			
	public ActionGiftBean getActionGiftBeanBySpecialId(int specialId) throws ObjectNotFoundException, DatabaseException{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// special_id is left out of the select list because it equals the argument, while id is
		// read from the row.
		sql.append("SELECT id, libcode, title, image_filename, receive_end_time, inventory_num, is_need_reader,");
		sql.append(" is_need_credit, is_need_weixin, state, create_user, create_time");
		sql.append(" FROM action_gift");
		sql.append(" WHERE special_id = ?");
		
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			statement.setInt(1, specialId);
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();

			// If several gifts share this special_id, only the first row is used; with no ORDER
			// BY, the database decides which row that is.
			if (resultSet.next()) {
				ActionGiftBean bean = new ActionGiftBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setSpecialId(specialId);
				bean.setTitle(resultSet.getString("title"));
				bean.setImageFilename(resultSet.getString("image_filename"));
				bean.setReceiveEndTime(resultSet.getTimestamp("receive_end_time"));			
				bean.setInventoryNum(resultSet.getInt("inventory_num"));
				bean.setIsNeedReader(resultSet.getInt("is_need_reader"));
				bean.setIsNeedCredit(resultSet.getInt("is_need_credit"));
				bean.setIsNeedWeixin(resultSet.getInt("is_need_weixin"));
				bean.setState(resultSet.getInt("state"));
				bean.setCreateUser(resultSet.getString("create_user"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				return bean;				
			} else {
				// An event with no gift row produces ObjectNotFoundException, so callers that
				// treat a missing gift as normal must catch it.
				throw new ObjectNotFoundException("查找不到action_gift关键字specialId为" + specialId + "的记录");
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getActionGiftBeanBySpecialId."
					+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}		
	}		
	
	/**
	 * Finds a gift by an exact match on image_filename and maps it the same way as the other gift
	 * lookups. Only the first matching row is returned, and no match raises
	 * ObjectNotFoundException.
	 */
	public ActionGiftBean getActionGiftBeanByImageFile(String imageFilename) throws ObjectNotFoundException, DatabaseException{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT id, special_id, libcode, title, image_filename, receive_end_time, inventory_num, is_need_reader,");
		sql.append(" is_need_credit, is_need_weixin, state, create_user, create_time");
		sql.append(" FROM action_gift");
		sql.append(" WHERE image_filename = ?");
		
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			// The filename is bound as a parameter and compared for equality, so no pattern
			// matching is applied.
			statement.setString(1, imageFilename);
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				ActionGiftBean bean = new ActionGiftBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setTitle(resultSet.getString("title"));
				bean.setImageFilename(resultSet.getString("image_filename"));
				bean.setReceiveEndTime(resultSet.getTimestamp("receive_end_time"));			
				bean.setInventoryNum(resultSet.getInt("inventory_num"));
				bean.setIsNeedReader(resultSet.getInt("is_need_reader"));
				bean.setIsNeedCredit(resultSet.getInt("is_need_credit"));
				bean.setIsNeedWeixin(resultSet.getInt("is_need_weixin"));
				bean.setState(resultSet.getInt("state"));
				bean.setCreateUser(resultSet.getString("create_user"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				return bean;				
			} else {
				throw new ObjectNotFoundException("查找不到action_gift关键字imageFilename为" + imageFilename + "的记录");
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getActionGiftBeanByImageFile."
					+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}		
	}		
	
	/**
	 * 返回数据库表action_prize_reader中满足条件<code>limit</code>的记录数
	 */
	@Override
	public int getNumberOfActionPrizeReaderBeansLimit(String limit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(512);

		// limit is a raw SQL condition written by the caller and appended after WHERE.
		sql.append("SELECT COUNT(*) FROM action_prize_reader");
		// An empty limit counts every row in the table. A null limit throws NullPointerException
		// at length() before any SQL runs.
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			statement.setQueryTimeout(10);
			rs = statement.executeQuery();
			// COUNT(*) without GROUP BY returns one row even when nothing matches, so the zero
			// branch is only a fallback.
			if (!rs.next()) {
				return 0;
			} else {
				return rs.getInt(1);
			}
		} catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);			
			throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getNumberOfActionPrizeReaderBeansLimit."
					+ sqle);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * 返回数据库表action_ex_present中满足条件<code>limit</code>的记录数
	 */
	public int getNumberOfExPresentBeansLimit(String limit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(512);

		// Same shape as the reader count: the caller's condition is appended verbatim, and an
		// empty condition counts the whole table.
		sql.append("SELECT COUNT(*) FROM action_ex_present");
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			statement.setQueryTimeout(10);
			rs = statement.executeQuery();
			if (!rs.next()) {
				return 0;
			} else {
				return rs.getInt(1);
			}
		} catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);			
			throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getNumberOfExPresentBeansLimit."
					+ sqle);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * 返回数据库表action_ex_present中满足条件<code>limit</code>的记录积分
	 */
	public int getExPresentScoresLimit(String limit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(512);

		// Sums the score column over the matching exchange records.
		sql.append("SELECT SUM(score) FROM action_ex_present");
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			statement.setQueryTimeout(10);
			rs = statement.executeQuery();
			if (!rs.next()) {
				return 0;
			} else {
				// SUM over zero rows is SQL NULL, and JDBC getInt returns 0 for NULL. For example,
				// a condition that matches no records yields 0, while two records scored 30 and 50
				// yield 80.
				return rs.getInt(1);
			}
		} catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);			
			throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getExPresentScoresLimit."
					+ sqle);
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}	
	
	/**
	 * 根据专题id和读者证号,返回对应的一条获奖读者记录
	 */		
	@Override
	public ActionPrizeReaderBean getActionPrizeReaderBean(int specialId, String rdid)
			throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		List<ActionPrizeReaderBean> listActionPrizeReaderBeans = new ArrayList<ActionPrizeReaderBean>();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT id, libcode, special_id, rdid, prize_rank_id, draw_state, receive_state, create_user, create_time");
		sql.append(" FROM action_prize_reader");
		// The event id and the reader number together select the reader's row.
		sql.append(" WHERE special_id = ? AND rdid = ?");
		
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			statement.setInt(1, specialId);
			statement.setString(2, rdid);
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();

			// Only the first matching row becomes the bean; with no ORDER BY, the database decides
			// which row comes first.
			if (resultSet.next()) {
				ActionPrizeReaderBean bean = new ActionPrizeReaderBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setRdid(resultSet.getString("rdid"));
				bean.setPrizeRankId(resultSet.getInt("prize_rank_id"));
				bean.setDrawState(resultSet.getInt("draw_state"));
				bean.setReceiveState(resultSet.getInt("receive_state"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setCreateUser(resultSet.getString("create_user"));
				return bean;
			} else {
				// The not-found message quotes the event id only, even though the lookup also used
				// rdid.
				throw new ObjectNotFoundException("查找不到关键字id为" + specialId + "的记录");
			}
		} catch (SQLException sqle) {
			// The SQLException is wrapped without being logged first, unlike the single-row
			// methods above.
			throw new DatabaseException("执行SQL语句发生错误： ActionPresentDAOImplJDBC.getActionPrizeReaderBeansLimit(pk)."
					+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}		
	
	/**
	 * 从数据库表action_present批量获取所有满足条件<code>sort</code>,<code>order</code>和<code>keyLimit</code>的记录
	 * 
	 * @param offset 记录开始序号
	 * @param rows  返回类型的向量长度
	 * @param sort 排序关键字
	 * @param order 升序或是降序
	 * @param keyLimit 限制条件
	 * @return   返回满足条件的类型为ActionPresentBean的向量
	 */	
	public Collection getBeansLimit(int offset, int rows, String sort,
			String order, String keyLimit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		List<ActionPresentBean> retValue = new ArrayList<ActionPresentBean>();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT id, libcode, category_id, title, image_filename, score, exchange_end_date, ");
		sql.append(" receive_end_date, exchange_limit_num, is_reader_limit, inventory_num,");
		sql.append(" present_content, exchange_info, create_user, create_time, state");
		sql.append(" FROM action_present");
		// keyLimit is inserted as a raw WHERE condition; an empty string returns every present.
		if (keyLimit.length() > 0) {
			sql.append(" WHERE " + keyLimit);
		}
		// sort and order are inserted verbatim and ORDER BY is always appended, so sort must be a
		// non-empty column expression and order a direction such as ASC or DESC.
		sql.append(" ORDER BY " + sort + " " + order);
		try {
			connection = DBUtils.getConnection();
			// A scroll-insensitive cursor is needed because absolute() below jumps straight to the
			// first wanted row.
			statement = connection.prepareStatement(sql.toString(),
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			// The row cap is offset + rows. For example, offset 20 with rows 10 limits the result
			// to 30 rows, of which rows 21 to 30 are kept.
			statement.setMaxRows(offset + rows);
			statement.setQueryTimeout(10);
			try {
				// Fetch size is only a performance hint. A driver that rejects it throws a
				// SQLException, which is swallowed so the query still runs without the hint.
				statement.setFetchSize(rows);
			} catch (java.sql.SQLException e) {
			}
			resultSet = statement.executeQuery();
			// JDBC rows are numbered from 1, so offset 0 positions on row 1. If fewer than offset
			// + 1 rows exist, absolute returns false and an empty list is returned.
			boolean loop = resultSet.absolute(offset + 1);
			while (loop) {
				ActionPresentBean bean = new ActionPresentBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setCategoryId(resultSet.getInt("category_id"));
				bean.setTitle(resultSet.getString("title"));				
				bean.setImageFilename(resultSet.getString("image_filename"));
				bean.setScore(resultSet.getInt("score"));				
				bean.setExchangeEndDate(resultSet.getTimestamp("exchange_end_date"));
				bean.setReceiveEndDate(resultSet.getTimestamp("receive_end_date"));
				bean.setExchangeLimitNum(resultSet.getInt("exchange_limit_num"));
				bean.setIsReaderLimit(resultSet.getInt("is_reader_limit"));
				bean.setInventoryNum(resultSet.getInt("inventory_num"));				
				bean.setPresentContent(resultSet.getString("present_content"));
				bean.setExchangeInfo(resultSet.getString("exchange_info"));
				bean.setCreateUser(resultSet.getString("create_user"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setState(resultSet.getInt("state"));
				retValue.add(bean);
				// The loop stops once a full page is collected, so the cursor is not advanced past
				// the page.
				if (retValue.size() == rows) {
					break;
				}
				// next() returns false after the last capped row, which ends a short final page.
				loop = resultSet.next();
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ActionPresentDAOImplJDBC.getBeansLimit(pk)."
					+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * 从数据库表action_prize_reader批量获取所有满足条件<code>sort</code>,<code>order</code>和<code>limit</code>的记录
	 * 
	 * @param offset 记录开始序号
	 * @param rows  返回类型的向量长度
	 * @param sort 排序关键字
	 * @param order 升序或是降序
	 * @param limit 限制条件
	 * @return   返回满足条件的类型为ActionPrizeReader的向量
	 */	
	@Override
	public Collection getActionPrizeReaderBeansLimit(int offset, int rows, String sort,
			String order, String limit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		List<ActionPrizeReaderBean> retValue = new ArrayList<ActionPrizeReaderBean>();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT id, libcode, special_id, rdid, prize_rank_id, draw_state, receive_state, create_user, create_time");
		sql.append(" FROM action_prize_reader");
		// Same paging scheme as getBeansLimit: a raw condition, then a verbatim ORDER BY using
		// sort and order.
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}
		sql.append(" ORDER BY " + sort + " " + order);
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString(),
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			// Caps the result at offset + rows so the driver need not return rows beyond the
			// requested page.
			statement.setMaxRows(offset + rows);
			statement.setQueryTimeout(10);
			try {
				statement.setFetchSize(rows);
			} catch (java.sql.SQLException e) {
			}
			resultSet = statement.executeQuery();
			// Jumps to row offset + 1. An offset beyond the end returns an empty list rather than
			// throwing.
			boolean loop = resultSet.absolute(offset + 1);
			while (loop) {
				ActionPrizeReaderBean bean = new ActionPrizeReaderBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setRdid(resultSet.getString("rdid"));
				bean.setPrizeRankId(resultSet.getInt("prize_rank_id"));
				bean.setDrawState(resultSet.getInt("draw_state"));
				bean.setReceiveState(resultSet.getInt("receive_state"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setCreateUser(resultSet.getString("create_user"));
				retValue.add(bean);
				// Stops at exactly rows beans. For example, offset 0 and rows 15 return at most
				// rows 1 to 15.
				if (retValue.size() == rows) {
					break;
				}
				loop = resultSet.next();
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ActionPresentDAOImplJDBC.getActionPrizeReaderBeansLimit(pk)."
					+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * 从数据库表action_prize_reader批量获取所有满足条件<code>specialId</code>的记录
	 *  
	 * @return   返回满足条件的类型为ActionPrizeReaderBean的向量
	 */	
	@Override
	public Collection getActionPrizeReaderBeansBySpecialId(int specialId) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		List<ActionPrizeReaderBean> retValue = new ArrayList<ActionPrizeReaderBean>();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT id, libcode, special_id, rdid, prize_rank_id, draw_state, receive_state, create_user, create_time");
		sql.append(" FROM action_prize_reader");
		// specialId is an int concatenated into the SQL text, so it contributes only digits and an
		// optional minus sign.
		sql.append(" WHERE special_id = " + specialId);

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();
			// Every matching row is collected with no paging. There is no ORDER BY, so the list
			// follows the database's row order, and an event with no winners gives an empty list.
			while (resultSet.next()) {
				ActionPrizeReaderBean bean = new ActionPrizeReaderBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setRdid(resultSet.getString("rdid"));
				bean.setPrizeRankId(resultSet.getInt("prize_rank_id"));
				bean.setDrawState(resultSet.getInt("draw_state"));
				bean.setReceiveState(resultSet.getInt("receive_state"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setCreateUser(resultSet.getString("create_user"));
				retValue.add(bean);
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ActionPresentDAOImplJDBC.getActionPrizeReaderBeansLimit(pk)."
					+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}	
	
	/**
	 * 从积分兑换表批量获取所有满足条件<code>sort</code>,<code>order</code>和<code>limit</code>的记录
	 * 
	 * @param sort 排序关键字
	 * @param order 升序或是降序
	 * @param limit 限制条件
	 * @return   返回满足条件的类型为ActionExPresentBean的向量
	 */	
	public Collection getExPresentBeans(String sort,
			String order, String limit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		List<ActionExPresentBean> retValue = new ArrayList<ActionExPresentBean>();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// Reads all matching exchange records in full, with no offset or row cap, unlike the paged
		// methods.
		sql.append("SELECT id, libcode, present_id, score, rdid, create_time, receive_time, create_user, state");
		sql.append(" FROM action_ex_present");
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}
		// The ORDER BY is always appended, so sort must not be empty even when limit is.
		sql.append(" ORDER BY " + sort + " " + order);
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();
			// Each row becomes one ActionExPresentBean; no matches give an empty list rather than
			// an exception.
			while(resultSet.next()){
				ActionExPresentBean bean = new ActionExPresentBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setPresentId(resultSet.getInt("present_id"));
				bean.setScore(resultSet.getInt("score"));
				bean.setRdid(resultSet.getString("rdid"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setReceiveTime(resultSet.getTimestamp("receive_time"));
				bean.setCreateUser(resultSet.getString("create_user"));
				bean.setState(resultSet.getInt("state"));
				retValue.add(bean);
			}	
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ActionPresentDAOImplJDBC.getExPresentBeans(pk)."
					+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}	
	
	/**
	 * 从数据库表action_prize_rank批量获取所有满足条件<code>specialId</code>的记录
	 *  
	 * @return   返回满足条件的类型为ActionPrizeRankBean的向量
	 */	
	@Override
	public Collection getActionPrizeRankBeansBySpecialId(int specialId) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		List<ActionPrizeRankBean> retValue = new ArrayList<ActionPrizeRankBean>();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT id, libcode, special_id, title, image_filename, prize_num, show_order, prize_desc, create_user, create_time");
		sql.append(" FROM action_prize_rank");
		// As in getActionPrizeReaderBeansBySpecialId, the int event id is concatenated directly
		// into the statement.
		sql.append(" WHERE special_id = " + specialId);
		// Ascending show_order makes the list follow the display order set through createRank and
		// updateRank.
		sql.append(" ORDER BY show_order ASC");
		
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();
			// Returns every rank of the event in display order; an event with no ranks yields an
			// empty list.
			while (resultSet.next()) {
				ActionPrizeRankBean bean = new ActionPrizeRankBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setTitle(resultSet.getString("title"));
				bean.setImageFilename(resultSet.getString("image_filename"));
				bean.setPrizeNum(resultSet.getInt("prize_num"));
				bean.setShowOrder(resultSet.getInt("show_order"));
				bean.setPrizeDesc(resultSet.getString("prize_desc"));
				
				bean.setCreateUser(resultSet.getString("create_user"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				retValue.add(bean);
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ActionPresentDAOImplJDBC.getActionPrizeRankBeansBySpecialId(pk)."
					+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}	
	
	/**
	 * 根据兑换品的主键id,增加库存量
	 */		
	public void increasePresentInventory(int id) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		// The increment is computed by the database in one UPDATE, so no current value is read
		// into Java first.
		String sql = "UPDATE action_present SET inventory_num = inventory_num + 1 WHERE id = ?";

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setQueryTimeout(10);
			// An unknown present id updates 0 rows and is reported as ObjectNotFoundException.
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException("Cannot update the inventory_num in table action_present. Please contact Web site Administrator.");
			}
			else{
				return;
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			// The message here does not include the SQLException text; its detail is available
			// only in the log entry written just above.
			throw new DatabaseException("Error executing SQL in ActionPresentDAOImplJDBC.increasePresentInventory.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
		
	}	
	
	/**
	 * 根据兑换品的主键id,减少库存量
	 */		
	public void decreasePresentInventory(int id) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		// The decrement is applied with no condition on the current inventory_num value.
		String sql = "UPDATE action_present SET inventory_num = inventory_num - 1 WHERE id = ?";

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setInt(1, id);
			statement.setQueryTimeout(10);
			// As with the increment, anything other than exactly one updated row is reported as
			// ObjectNotFoundException.
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException("Cannot update the inventory_num in table action_present. Please contact Web site Administrator.");
			}
			else{
				return;
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("Error executing SQL in ActionPresentDAOImplJDBC.decreasePresentInventory.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
		
	}	
}
