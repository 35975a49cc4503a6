/*
 * JDBC data access for the points and activity feature: registrations in reader_action, score
 * tiers in action_integral_rank, activity specials in integral_act_special, categories in
 * integral_act_category, point logs in integral_log, and wap_web_info entries. Every method
 * follows one pattern: it gets its own connection from DBUtils, prepares a single statement with a
 * query timeout, maps rows to beans or checks the affected-row count, and closes result set,
 * statement and connection in finally. An SQLException is logged and rethrown as
 * DatabaseException. A missing row, or a write touching other than one row, becomes
 * ObjectNotFoundException. The only shared state is the static m_dirty flag, which certain
 * successful writes set to true.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionIntegralRankBean;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.IntegralActSpecialDAO;
import com.telrivo.db.IntegralDAO;
import com.telrivo.db.IntegralLogBean;
import com.telrivo.db.RdsortBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

public class IntegralDAOImplJDBC implements IntegralDAO
{
	/**
	 * Shared by all instances. Each SQLException is logged here with its stack trace before it is
	 * replaced by a DatabaseException whose message carries only a fixed text, so the log is the
	 * only place the driver's error detail survives.
	 */
	private static Logger log = (Logger) Logger.getInstance(IntegralDAOImplJDBC.class);

	/**
	 * Static, so one flag is shared by every instance in the class loader. It starts true. Only
	 * create, update and deleteReaderAction write it, and only after their statement changed
	 * exactly one row. No method here sets it back to false.
	 */
	private static boolean m_dirty = true;
	
	
	/**
	 * 主表reader_action判断是否报名
	 */
	@Override
	public void findByAlternateKeySpecialRdid(int specialId, String rdid) throws ObjectNotFoundException,
			DatabaseException
	{
		// Existence check used through exceptions. A normal return means at least one
		// reader_action row has both this special_id and this rdid. ObjectNotFoundException means
		// none does. Callers therefore test "already registered" by catching the exception rather
		// than by a return value.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		// 512 is only the starting capacity of the buffer. A longer statement makes it grow, so
		// the number never limits SQL length.
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id");
		sql.append(" FROM reader_action");
		sql.append(" WHERE special_id = ? AND rdid = ?");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			// JDBC query timeouts are in seconds, so the driver may cancel this query after 10
			// seconds, which surfaces here as an SQLException and then a DatabaseException.
			statement.setQueryTimeout(10);
			statement.setInt(1, specialId);
			statement.setString(2, rdid);

			resultSet = statement.executeQuery();

			// Only the first row is inspected. Two or more matching rows count the same as one,
			// and the id column value itself is never read.
			if (!resultSet.next())
			{
				// The message names only specialId, even though the lookup also required rdid to
				// match.
				throw new ObjectNotFoundException("查找不到主键为 (" + specialId + ") 的记录.");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL失败 IntegralDAOImplJDBC.findByAlternateKeySpecialRdid.");
		}
		finally
		{
			// Resources are released in reverse order of acquisition: result set, then statement,
			// then connection. The finally block runs on the normal return and on both thrown
			// exceptions.
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * 主表action_integral_rank查找积分行
	 */
	@Override
	public void findIntegralRankByScore(int score) throws ObjectNotFoundException, DatabaseException
	{
		// Signals by exception whether a score tier with exactly this score exists. A normal
		// return means it does; ObjectNotFoundException means it does not. createIntegralRank
		// relies on this contract for its duplicate check.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id");
		sql.append(" FROM action_integral_rank");
		sql.append(" WHERE score = ?");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			// The match is exact equality on score, not a range. A score of 150 does not match a
			// tier stored at 100, for example.
			statement.setInt(1, score);

			resultSet = statement.executeQuery();

			if (!resultSet.next())
			{
				throw new ObjectNotFoundException("查找不到主键为 (" + score + ") 的记录.");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL失败 IntegralDAOImplJDBC.findIntegralRankByScore.");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * 主表action_integral_rank查找积分称号
	 */
	@Override
	public void findIntegralRankByTitle(String title) throws ObjectNotFoundException, DatabaseException
	{
		// Same exception-based existence check as findIntegralRankByScore, but on the title
		// column. It is also used by createIntegralRank to keep titles distinct.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id");
		sql.append(" FROM action_integral_rank");
		sql.append(" WHERE title = ?");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			// The title is bound as a parameter, so the comparison follows the database's own
			// string collation for equality.
			statement.setString(1, title);

			resultSet = statement.executeQuery();

			if (!resultSet.next())
			{
				throw new ObjectNotFoundException("查找不到主键为 (" + title + ") 的记录.");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL失败 IntegralDAOImplJDBC.findIntegralRankByTitle.");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * 主表action_integral_rank创建积分表
	 */
	@Override
	public void createIntegralRank(int levelNum, int score, String title) throws CreateException,
			DuplicateKeyException, DatabaseException
	{
		// Uniqueness is enforced in two steps before the insert. First the score is checked, then
		// the title, and each finder's ObjectNotFoundException is the signal that the value is
		// free. Example: if a tier with score 100 already exists, the first finder returns
		// normally and "积分：100已经存在！" is thrown, and the title is never looked up. Only when both
		// finders throw does control reach the INSERT. The checks and the insert run as separate
		// statements, each with its own connection.
		try
		{
			// Ensure that new record will not cause key conflict
			this.findIntegralRankByScore(score);
			// Reached only when the score lookup returned normally, that is, when a row with this
			// score was found.
			throw new DuplicateKeyException("积分：" + score + "已经存在！");

		}
		catch (ObjectNotFoundException e)
		{
			try
			{
				// 查询称号唯一值
				this.findIntegralRankByTitle(title);
				// Reached only when the score was free but the title lookup found a row.
				throw new DuplicateKeyException("名称：" + title + "已经存在！");
			}
			catch (ObjectNotFoundException e1)
			{
				// The insert runs only inside the innermost catch, after both finders reported no
				// match. level_num is not checked for uniqueness, so two tiers may share a level
				// number.
				Connection connection = null;
				PreparedStatement statement = null;
				StringBuffer sql = new StringBuffer(512);
				sql.append("INSERT INTO action_integral_rank (level_num, score, title)");
				sql.append(" VALUES(?, ?, ?)");

				try
				{
					connection = DBUtils.getConnection();
					statement = connection.prepareStatement(sql.toString());
					statement.setQueryTimeout(10);
					statement.setInt(1, levelNum);
					statement.setInt(2, score);
					statement.setString(3, title);

					// Any count other than exactly one inserted row is reported as
					// CreateException. An SQLException from the insert itself is handled by the
					// catch below instead.
					if (statement.executeUpdate() != 1)
					{
						throw new CreateException("创建记录失败！");
					}
				}
				catch (SQLException sqle)
				{
					log.error("Sql Execution Error!", sqle);
					// This catch covers only the INSERT. SQL failures inside the two finders
					// already arrive as DatabaseException from those methods and pass straight
					// out.
					throw new DatabaseException("执行SQL发生错误：IntegralDAOImplJDBC.createIntegralRank.");
				}
				finally
				{
					DBUtils.closeStatement(statement);
					DBUtils.closeConnection(connection);
				}
			}
		}

	}

	/**
	 * Inserts one wap_web_info row from the given values, with the database assigning the id, and
	 * returns nothing. m_dirty is raised only after the driver confirms exactly one inserted row.
	 * A failed insert leaves the flag as it was.
	 */
	@Override
	public void create(int infoType, String title, String content, String createUser, Timestamp createTime,
			int isActRes, int showOrder) throws CreateException, DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		// The column list and the seven setter indexes below must stay in the same order.
		// Parameter 5 is the Timestamp and parameters 6 and 7 are the two ints.
		sql.append("INSERT INTO wap_web_info (info_type, title, content, create_user, create_time, is_act_res, show_order)");
		sql.append(" VALUES(?, ?, ?, ?, ?, ?, ?)");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, infoType);
			statement.setString(2, title);
			statement.setString(3, content);
			statement.setString(4, createUser);
			statement.setTimestamp(5, createTime);
			statement.setInt(6, isActRes);
			statement.setInt(7, showOrder);

			if (statement.executeUpdate() != 1)
			{
				throw new CreateException("创建记录失败！");
			}
			else
			{
				m_dirty = true;
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：WapWebInfoDAOImplJDBC.create.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 在reader_action表中创建记录
	 */
	@Override
	public void createReaderAction(int specialId, String rdid, String rdname, String libcode, Timestamp enterForTime,
			int gradeScores, int attendanceScore, Timestamp registerTime, int attendanceState, int state,
			String libraryUser, String valuation, int timeSegmentId, int dateId, int enterForNumber, String attachDesc)
			throws CreateException, DatabaseException
	{
		// Inserts one registration row with all sixteen columns supplied by the caller, so nothing
		// is defaulted here. The integral_act_special.enter_for_num counter is not touched. That
		// counter changes only through increaseActSpecialEnterForNum and
		// decreaseActSpecialEnterForNum, which are separate calls.
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		// Sixteen columns map to sixteen placeholders. Adding or reordering a column requires
		// shifting every setter index after it. For example, time_segment_id is parameter 13 and
		// attach_desc is parameter 16.
		sql.append("INSERT INTO reader_action (special_id, rdid, rdname, libcode, enter_for_time, grade_scores, attendance_score," +
				" register_time, attendance_state, state, library_user, valuation, time_segment_id, date_id, enter_for_number, attach_desc)");
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, specialId);
			statement.setString(2, rdid);
			statement.setString(3, rdname);
			statement.setString(4, libcode);
			statement.setTimestamp(5, enterForTime);
			statement.setInt(6, gradeScores);
			statement.setInt(7, attendanceScore);
			statement.setTimestamp(8, registerTime);
			statement.setInt(9, attendanceState);
			statement.setInt(10, state);
			statement.setString(11, libraryUser);
			statement.setString(12, valuation);
			statement.setInt(13, timeSegmentId);
			statement.setInt(14, dateId);
			statement.setInt(15, enterForNumber);
			statement.setString(16, attachDesc);

			// Exactly one row must be inserted. Any other count becomes a CreateException, while a
			// constraint violation reported by the driver becomes a DatabaseException.
			if (statement.executeUpdate() != 1)
			{
				throw new CreateException("创建记录失败！");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：WapWebInfoDAOImplJDBC.createReaderAction.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Overwrites every editable column of one wap_web_info row chosen by id. info_type and
	 * create_time are not part of the SET list, so they keep their stored values. An id that
	 * matches no row gives ObjectNotFoundException, and m_dirty is left unchanged in that case.
	 */
	@Override
	public void update(int id, String title, String content, String createUser, int isActRes, int showOrder)
			throws ObjectNotFoundException, DatabaseException
	{

		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE wap_web_info SET title = ?, content = ?, create_user = ?, is_act_res = ?, show_order = ?");
		sql.append(" WHERE id = ?");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, title);
			statement.setString(2, content);
			statement.setString(3, createUser);
			statement.setInt(4, isActRes);
			statement.setInt(5, showOrder);
			// id is the last placeholder because the WHERE clause comes after the five SET
			// columns.
			statement.setInt(6, id);

			if (statement.executeUpdate() != 1)
			{
				throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
			}
			else
			{
				m_dirty = true;
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：WapWebInfoDAOImplJDBC.update.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * 主表action_integral_rank修改积分表
	 */
	@Override
	public void updateIntegralRank(int id, int levelNum, int score, String title) throws ObjectNotFoundException, DatabaseException
	{
		// Replaces level_num, score and title of one tier by id. It does not repeat the score and
		// title lookups that createIntegralRank performs before inserting. Zero affected rows, for
		// an id that does not exist, gives ObjectNotFoundException.
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_integral_rank SET level_num = ?, score = ?, title = ?");
		sql.append(" WHERE id = ?");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, levelNum);
			statement.setInt(2, score);
			statement.setString(3, title);
			statement.setInt(4, id);

			if (statement.executeUpdate() != 1)
			{
				throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：WapWebInfoDAOImplJDBC.updateIntegralRank.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 主表reader_action查找报名主表自动编号id
	 */
	@Override
	public ReaderActionBean getReaderActionBean(int id) throws ObjectNotFoundException, DatabaseException
	{
		// Loads one registration by its id. The select list does not include state,
		// enter_for_number, time_segment_id, date_id or attach_desc, so those bean fields are not
		// filled by this method. The id is copied from the argument rather than read from the row.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT special_id, rdid, rdname, libcode, enter_for_time, grade_scores, attendance_score, register_time," +
				" attendance_state, library_user, valuation");
		sql.append(" FROM reader_action");
		sql.append(" WHERE id = ?");
		ReaderActionBean bean = null;
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			resultSet = statement.executeQuery();

			// Only the first row is mapped. Because id is the lookup key, at most one row is
			// expected.
			if (!resultSet.next())
			{
				throw new ObjectNotFoundException("检索不到主键为 (" + id + ") 的记录。");
			}
			else
			{
				bean = new ReaderActionBean();
				bean.setId(id);
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setRdid(resultSet.getString("rdid"));
				bean.setRdname(resultSet.getString("rdname"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
				bean.setGradeScores(resultSet.getInt("grade_scores"));
				bean.setAttendanceScore(resultSet.getInt("attendance_score"));
				bean.setRegisterTime(resultSet.getTimestamp("register_time"));
				bean.setAttendanceState(resultSet.getInt("attendance_state"));
				bean.setLibraryUser(resultSet.getString("library_user"));
				bean.setValuation(resultSet.getString("valuation"));
				// Returning inside try still runs the finally block, so the connection is closed
				// after the bean is built.
				return bean;
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： SystemConfingDAOImplJDBC.getReaderActionBean(pk).");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 主表action_integral_rank查找积分bean
	 */
	@Override
	public ActionIntegralRankBean getActionIntegralRankBean(int id) throws ObjectNotFoundException, DatabaseException
	{
		// Loads a single tier by id into a bean, taking the id from the argument. A missing id
		// gives ObjectNotFoundException, and an SQL failure gives DatabaseException.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT level_num, score, title FROM action_integral_rank");
		sql.append(" WHERE id = ?");

		ActionIntegralRankBean bean = null;
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			resultSet = statement.executeQuery();

			if (!resultSet.next())
			{
				throw new ObjectNotFoundException("检索不到主键为 (" + id + ") 的记录。");
			}
			else
			{
				bean = new ActionIntegralRankBean();
				bean.setId(id);
				bean.setLevelNum(resultSet.getInt("level_num"));
				bean.setScore(resultSet.getInt("score"));
				bean.setTitle(resultSet.getString("title"));
				return bean;
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralDAOImplJDBC.getActionIntegralRankBean().");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Counts wap_web_info rows matching keyLimit, which is appended as raw SQL condition text with
	 * no parameters bound. For example, "info_type = 1" produces "SELECT COUNT(*) FROM
	 * wap_web_info WHERE info_type = 1". WHERE is always emitted, so the caller must pass a
	 * complete, non-empty condition.
	 */
	@Override
	public int getNumberOfBeansLimit(String keyLimit) throws DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT COUNT(*)");
		sql.append(" FROM wap_web_info");
		sql.append(" WHERE " + keyLimit);

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();

			// COUNT(*) without GROUP BY yields exactly one row even when nothing matches, so the 0
			// branch covers only a result set with no rows at all.
			if (!resultSet.next())
			{
				return 0;
			}
			else
			{
				return resultSet.getInt(1);
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： WapWebInfoDAOImplJDBC.getNumberOfBeansLimit(pk).");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Counts every registration for one rdid, across all specials and all states. This query uses
	 * a 20-second timeout instead of the 10 seconds used by most methods here.
	 */
	@Override
	public int getNumberOfReaderActionBeansByRdid(String rdid) throws DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT COUNT(*)");
		sql.append(" FROM reader_action");
		sql.append(" WHERE rdid = ?");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(20 /* 20 secs */);
			statement.setString(1, rdid);
			resultSet = statement.executeQuery();

			if (!resultSet.next())
			{
				return 0;
			}
			else
			{
				return resultSet.getInt(1);
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralDAOImplJDBC.getNumberOfReaderActionBeansByRdid(pk).");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Counts only specials with state = 1 for the given libcode. Specials in any other state are
	 * excluded, the same state filter that getIntegralActSpecialBeansByCategory applies.
	 */
	@Override
	public int getNumberOfSpecialBeansByLibcode(String libcode) throws DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT COUNT(*)");
		sql.append(" FROM integral_act_special");
		sql.append(" WHERE state = 1 AND libcode = ?");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(20 /* 20 secs */);
			statement.setString(1, libcode);
			resultSet = statement.executeQuery();

			if (!resultSet.next())
			{
				return 0;
			}
			else
			{
				return resultSet.getInt(1);
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： WapWebInfoDAOImplJDBC.getNumberOfSpecialBeansByLibcode(pk).");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Counts integral_log rows for a raw SQL condition and always emits WHERE.
	 * getIntegralLogBeansByLimit adds WHERE only when its keyLimit is non-empty, so an empty
	 * string that works for the list query gives an SQL error here.
	 */
	@Override
	public int getNumberOfIntegralLogBeansByLimit(String limit) throws DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT COUNT(*)");
		sql.append(" FROM integral_log");
		sql.append(" WHERE " + limit);

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(20 /* 20 secs */);
			resultSet = statement.executeQuery();

			if (!resultSet.next())
			{
				return 0;
			}
			else
			{
				return resultSet.getInt(1);
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： WapWebInfoDAOImplJDBC.getNumberOfIntegralLogBeansByLimit(pk).");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Deletes one wap_web_info row by id. Zero affected rows, meaning no such id, is reported as
	 * ObjectNotFoundException rather than being silently ignored.
	 */
	@Override
	public void deleteByPrimaryKey(int id) throws DatabaseException, ObjectNotFoundException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM wap_web_info");
		sql.append(" WHERE id = ?");
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);

			if (statement.executeUpdate() != 1)
			{
				throw new ObjectNotFoundException("不能删除主键为 (" + id + ") 的记录。");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：WapWebInfoDAOImplJDBC.delete.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * 主表action_integral_rank删除积分表
	 */
	@Override
	public void deleteIntegralRank(int id) throws ObjectNotFoundException, DatabaseException
	{
		// Deletes one tier by id. Reader rows and activity rows are not consulted before the
		// delete.
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM action_integral_rank");
		sql.append(" WHERE id = ?");
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);

			if (statement.executeUpdate() != 1)
			{
				throw new ObjectNotFoundException("不能删除主键为 (" + id + ") 的记录。");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：WapWebInfoDAOImplJDBC.deleteIntegralRank.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * 主表reader_action根据id删除报名主表信息
	 */
	@Override
	public void deleteReaderAction(int id, String rdid) throws DatabaseException, ObjectNotFoundException
	{
		// The row is deleted only when both id and rdid match. Passing an id that belongs to
		// another rdid therefore removes nothing and raises ObjectNotFoundException. The special's
		// enter_for_num counter is left for decreaseActSpecialEnterForNum to adjust, and m_dirty
		// is raised only after one row was actually removed.
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM reader_action");
		sql.append(" WHERE id = ? AND rdid = ?");
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			statement.setString(2, rdid);

			if (statement.executeUpdate() != 1)
			{
				throw new ObjectNotFoundException("不能删除主键为 (" + id + ") 的记录。");
			}
			else
			{
				m_dirty = true;
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：WapWebInfoDAOImplJDBC.deleteReaderAction.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	public void deleteInegralRank(int id) throws ObjectNotFoundException, DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM action_integral_rank");
		sql.append(" WHERE id = ?");
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);

			if (statement.executeUpdate() != 1)
			{
				throw new ObjectNotFoundException("不能删除主键为 (" + id + ") 的记录。");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：WapWebInfoDAOImplJDBC.deleteInegralRank.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 主表reader_action查找报名主表信息集合
	 */
	public Collection getReaderActionBeansByRdid(String rdid) throws DatabaseException
	{
		// Returns every registration of one rdid, newest enter_for_time first, with no paging. An
		// rdid with no rows gives an empty list, not an exception. rdname is not selected, and
		// rdid is set on each bean from the argument.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		// Raw Collection that always holds ReaderActionBean instances. The list is created before
		// the query so the method can return it even when no row matches.
		Collection retValue = new ArrayList();

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, special_id, libcode, enter_for_time, grade_scores, attendance_score, register_time," +
				" attendance_state, library_user, valuation, state, enter_for_number" );
		sql.append(" FROM reader_action");
		sql.append(" WHERE rdid = ? ORDER BY enter_for_time DESC");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, rdid);
			resultSet = statement.executeQuery();

			while (resultSet.next())
			{

				ReaderActionBean bean = new ReaderActionBean();
				bean.setId(resultSet.getInt("id"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setRdid(rdid);
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
				bean.setGradeScores(resultSet.getInt("grade_scores"));
				bean.setAttendanceScore(resultSet.getInt("attendance_score"));
				bean.setRegisterTime(resultSet.getTimestamp("register_time"));
				bean.setAttendanceState(resultSet.getInt("attendance_state"));
				bean.setLibraryUser(resultSet.getString("library_user"));
				bean.setValuation(resultSet.getString("valuation"));
				bean.setState(resultSet.getInt("state"));
				bean.setEnterForNumber(resultSet.getInt("enter_for_number"));
				retValue.add(bean);
			}
			return retValue;
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： WapWebInfoDAOImplJDBC.getReaderActionBeansByRdid().");

		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * 主表reader_action根据活动id查找报名主表信息集合
	 */
	@Override
	public Collection getReaderActionBeansBySpecialId(int specialId) throws DatabaseException
	{
		// Returns all registrations for one special, ordered by grade_scores highest first, which
		// gives a ranking by score. The special id on each bean comes from the argument, not from
		// the row. No match gives an empty list.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, rdid, rdname, libcode, enter_for_time, grade_scores, attendance_score, register_time," +
				" attendance_state, library_user, valuation, state, enter_for_number" );
		sql.append(" FROM reader_action");
		sql.append(" WHERE special_id = ? ORDER BY grade_scores DESC");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, specialId);
			resultSet = statement.executeQuery();

			while (resultSet.next())
			{

				ReaderActionBean bean = new ReaderActionBean();
				bean.setId(resultSet.getInt("id"));
				bean.setSpecialId(specialId);
				bean.setRdid(resultSet.getString("rdid"));
				bean.setRdname(resultSet.getString("rdname"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
				bean.setGradeScores(resultSet.getInt("grade_scores"));
				bean.setAttendanceScore(resultSet.getInt("attendance_score"));
				bean.setRegisterTime(resultSet.getTimestamp("register_time"));
				bean.setAttendanceState(resultSet.getInt("attendance_state"));
				bean.setLibraryUser(resultSet.getString("library_user"));
				bean.setValuation(resultSet.getString("valuation"));
				bean.setState(resultSet.getInt("state"));
				bean.setEnterForNumber(resultSet.getInt("enter_for_number"));
				retValue.add(bean);
			}
			return retValue;
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralDAOImplJDBC.getReaderActionBeansByActionId().");

		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * Returns top-level categories, the rows whose p_id is 0, ordered by show_order descending.
	 * This catch takes any Exception, not only SQLException, and appends the exception's text to
	 * the DatabaseException message, so mapping errors are reported the same way as SQL errors.
	 */
	@Override
	public Collection getIntegralParentActCategoryBeans() throws DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, p_id, libcode, name");
		sql.append(" FROM integral_act_category");
		sql.append(" WHERE p_id = 0 ORDER BY show_order DESC");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();

			while (resultSet.next())
			{
				IntegralActCategoryBean bean = new IntegralActCategoryBean();
				bean.setId(resultSet.getInt("id"));
				bean.setPId(resultSet.getInt("p_id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setName(resultSet.getString("name"));
				retValue.add(bean);
			}
			return retValue;
		}
		catch (Exception sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： WapWebInfoDAOImplJDBC.getIntegralParentActCategoryBeans()." + sqle);

		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * Reads every row of the table whose name is passed in, concatenated into the SQL as given.
	 * Only column 1 of each row is read, by position. With SELECT *, the table's first declared
	 * column supplies the value: a table with columns (code, label) yields beans holding the code
	 * values. The rows come in no guaranteed order.
	 */
	@Override
	public Collection getRdsortBeans(String tableName) throws DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT * FROM " + tableName);

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();

			while (resultSet.next())
			{
				RdsortBean bean = new RdsortBean();
				bean.setRdsort(resultSet.getString(1));
				retValue.add(bean);

			}
			return retValue;
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralDAOImplJDBC.getRdsortBeans().");

		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 主表action_integral_rank获得积分bean集合
	 */
	@Override
	public Collection getActionIntegralRankBeans() throws DatabaseException
	{

		// Returns every tier ordered by score ascending, so the lowest threshold comes first.
		// Tiers with equal scores have no secondary order. No rows gives an empty list.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, level_num, score, title FROM action_integral_rank");
		sql.append(" ORDER BY score ASC");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();

			while (resultSet.next())
			{
				ActionIntegralRankBean bean = new ActionIntegralRankBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLevelNum(resultSet.getInt("level_num"));
				bean.setScore(resultSet.getInt("score"));
				bean.setTitle(resultSet.getString("title"));
				retValue.add(bean);
			}
			return retValue;
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralDAOImplJDBC.getActionIntegralRankBeans().");

		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * Returns all non-top-level categories, those whose p_id is not 0. Rows are grouped by parent
	 * in ascending p_id and ordered by show_order descending inside each parent. For example,
	 * children of parent 2 come before children of parent 5, and within parent 2 a show_order of 9
	 * precedes 3. A caller can therefore attach children to the parents from
	 * getIntegralParentActCategoryBeans in a single pass.
	 */
	@Override
	public Collection getIntegralChildActCategoryBeans() throws DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, p_id, libcode, name");
		sql.append(" FROM integral_act_category");
		sql.append(" WHERE p_id != 0 ORDER BY p_id ASC, show_order DESC");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();

			while (resultSet.next())
			{

				IntegralActCategoryBean bean = new IntegralActCategoryBean();
				bean.setId(resultSet.getInt("id"));
				bean.setPId(resultSet.getInt("p_id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setName(resultSet.getString("name"));
				retValue.add(bean);
			}
			return retValue;
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： WapWebInfoDAOImplJDBC.getIntegralChildActCategoryBeans().");

		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 主表integral_act_special查找活动专题自动编号id
	 */
	@Override
	public IntegralActSpecialBean getIntegralActSpecialBean(int id) throws ObjectNotFoundException,
			DatabaseException, IOException
	{
		// Loads one special in full, including the sign-in window and is_send_eticket. The list
		// methods do not select those columns. special_desc is read as a Clob and converted to
		// text by IntegralActSpecialDAOImplJDBC.getStringForClob. This method declares IOException
		// and lets it pass through unchanged, since only SQLException is converted to
		// DatabaseException.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT category_id, libcode, name, special_desc, enter_for_limit_num, enter_for_num, enter_for_start_time," +
				" enter_for_end_time, act_start_time, act_end_time, sign_start_time, sign_end_time, grade_scores, create_time, on_time_score, later_score, leave_score," +
				" non_arrival_score, leave_early_score, state, create_user, is_send_eticket");
		sql.append(" FROM integral_act_special");
		sql.append(" WHERE id = ?");
		IntegralActSpecialBean bean = null;
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			resultSet = statement.executeQuery();
			// A missing id raises ObjectNotFoundException inside the try. Because that is not an
			// SQLException, it leaves the method directly, after finally has closed the resources.
			if (!resultSet.next())
			{
				throw new ObjectNotFoundException("检索不到主键为 (" + id + ") 的记录。");

			}
			else
			{
				bean = new IntegralActSpecialBean();
				bean.setId(id);
				bean.setCategoryId(resultSet.getInt("category_id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setName(resultSet.getString("name"));
				bean.setSpecialDesc(IntegralActSpecialDAOImplJDBC.getStringForClob(resultSet.getClob("special_desc")));
				bean.setEnterForLimitNum(resultSet.getInt("enter_for_limit_num"));
				bean.setEnterForNum(resultSet.getInt("enter_for_num"));
				bean.setEnterForStartTime(resultSet.getTimestamp("enter_for_start_time"));
				bean.setEnterForEndTime(resultSet.getTimestamp("enter_for_End_time"));
				bean.setActStartTime(resultSet.getTimestamp("act_start_time"));
				bean.setActEndTime(resultSet.getTimestamp("act_End_time"));
				bean.setSignStartTime(resultSet.getTimestamp("sign_start_time"));
				bean.setSignEndTime(resultSet.getTimestamp("sign_End_time"));
				bean.setGradeScores(resultSet.getInt("grade_scores"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setOnTimeScore(resultSet.getInt("on_time_score"));
				bean.setLaterScore(resultSet.getInt("later_score"));
				bean.setLeaveScore(resultSet.getInt("leave_score"));
				bean.setNonArrivalScore(resultSet.getInt("non_arrival_score"));
				bean.setLeaveEarlyScore(resultSet.getInt("leave_early_score"));
				bean.setState(resultSet.getInt("state"));
				bean.setCreateUser(resultSet.getString("create_user"));
				bean.setIsSendEticket(resultSet.getInt("is_send_eticket"));
				return bean;
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralDAOImplJDBC.getIntegralActSpecialBean(pk).");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);

		}
	}

	/**
	 * 主表integral_act_special 根据活动分类categoryId查找活动专题集合
	 */
	@Override
	public Collection getIntegralActSpecialBeansByCategory(int categoryId) throws DatabaseException, IOException
	{
		// Returns the specials of one category that have state = 1. There is no ORDER BY, so the
		// row order is whatever the database produces. The select list omits sign_start_time,
		// sign_end_time and is_send_eticket, so those bean fields are not set here, unlike in
		// getIntegralActSpecialBean.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, category_id, libcode, name, special_desc, enter_for_limit_num, enter_for_num, enter_for_start_time," +
				" enter_for_end_time, act_start_time, act_end_time, grade_scores, create_time, on_time_score, later_score, leave_score," +
				" non_arrival_score, leave_early_score, state, create_user" );
		sql.append(" FROM integral_act_special");
		sql.append(" WHERE state = 1 AND category_id = ?");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, categoryId);
			resultSet = statement.executeQuery();

			while (resultSet.next())
			{
				IntegralActSpecialBean bean = new IntegralActSpecialBean();
				bean.setId(resultSet.getInt("id"));
				bean.setCategoryId(resultSet.getInt("category_id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setName(resultSet.getString("name"));
				// Each row's Clob is converted while the result set is still open. The conversion
				// must happen before the finally block closes the result set and connection.
				bean.setSpecialDesc(IntegralActSpecialDAOImplJDBC.getStringForClob(resultSet.getClob("special_desc")));
				bean.setEnterForLimitNum(resultSet.getInt("enter_for_limit_num"));
				bean.setEnterForNum(resultSet.getInt("enter_for_num"));
				bean.setEnterForStartTime(resultSet.getTimestamp("enter_for_start_time"));
				bean.setEnterForEndTime(resultSet.getTimestamp("enter_for_End_time"));
				bean.setActStartTime(resultSet.getTimestamp("act_start_time"));
				bean.setActEndTime(resultSet.getTimestamp("act_End_time"));
				bean.setGradeScores(resultSet.getInt("grade_scores"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setOnTimeScore(resultSet.getInt("on_time_score"));
				bean.setLaterScore(resultSet.getInt("later_score"));
				bean.setLeaveScore(resultSet.getInt("leave_score"));
				bean.setNonArrivalScore(resultSet.getInt("non_arrival_score"));
				bean.setLeaveEarlyScore(resultSet.getInt("leave_early_score"));
				bean.setState(resultSet.getInt("state"));
				bean.setCreateUser(resultSet.getString("create_user"));
				retValue.add(bean);
			}
			return retValue;
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： WapWebInfoDAOImplJDBC.getIntegralActSpecialBeansByCategory().");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 *  根据条件分页获取活动专题集合
	 */
	@Override
	public Collection getIntegralActSpecialBeansByLimit(int offset, int rowsToReturn,
				String sort, String order, String keyLimit) throws DatabaseException, IOException
	{
		// Delegates to a new IntegralActSpecialDAOImplJDBC on every call and passes all five
		// arguments through unchanged. Paging, sorting and the handling of keyLimit are therefore
		// decided entirely by that class's getBeansByLimit.
		IntegralActSpecialDAO integralActSpecialDAO = new IntegralActSpecialDAOImplJDBC();
		return integralActSpecialDAO.getBeansByLimit(offset, rowsToReturn, sort, order, keyLimit);
	}
	
	/**
	 * 主表integral_log查找日志管理信息集合
	 */
	@Override
	public Collection getIntegralLogBeansByLimit(int offset, int rowsToReturn, String sort, 
			String order, String keyLimit) throws DatabaseException
	{


		// Returns one page of integral_log rows, always newest create_time first. keyLimit is raw
		// SQL condition text. An empty string means no filter, and null fails at length() with a
		// NullPointerException before any connection is opened.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, libcode, rdid, rdname, reader_flag, log_type, action_id, scores, create_time, create_user, create_ip, content");
		sql.append(" FROM integral_log");
		if (keyLimit.length() > 0)
		{
			sql.append(" WHERE " + keyLimit);
		}
		sql.append(" ORDER BY create_time DESC");

		try
		{
			connection = DBUtils.getConnection();
			// A scroll-insensitive result set is required because absolute() jumps straight to the
			// first row of the page. A forward-only result set does not support that call.
			statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(10);
			// Caps the rows the driver returns at the end of the requested page. Example: offset
			// 20 and rowsToReturn 10 give maxRows 30, so rows 21 through 30 are the most that can
			// be read. If the sum overflows int to a negative number, setMaxRows throws
			// SQLException, which ends up as a DatabaseException.
			statement.setMaxRows(offset + rowsToReturn);
			try
			{
				// The fetch size is only a hint about how many rows to transfer per round trip. A
				// driver that rejects it is tolerated, and the query proceeds with the driver
				// default.
				statement.setFetchSize(rowsToReturn);
			}
			catch (SQLException e)
			{
				// Ignore if not supported by jdbc driver
			}
			resultSet = statement.executeQuery();
			// JDBC rows are numbered from 1, so offset 0 maps to row 1 and offset 20 to row 21. If
			// the offset is at or past the last available row, absolute returns false, the loop
			// never runs, and an empty list is returned.
			boolean loop = resultSet.absolute(offset + 1); // JDBC starts at
			// 1, same as
			// ours
			while (loop)
			{
				IntegralLogBean bean = new IntegralLogBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setRdid(resultSet.getString("rdid"));
				bean.setRdname(resultSet.getString("rdname"));
				bean.setLogType(resultSet.getString("log_type"));
				bean.setActionId(resultSet.getInt("action_id"));
				bean.setScores(resultSet.getInt("scores"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setCreateUser(resultSet.getString("create_user"));
				bean.setCreateIp(resultSet.getString("create_ip"));
				bean.setContent(resultSet.getString("content"));
				retValue.add(bean);

				// Stops as soon as the page is full, without a further next() call. With offset 0
				// and rowsToReturn 0, maxRows 0 means no limit in JDBC and this size check never
				// matches, so every matching row is returned.
				if (retValue.size() == rowsToReturn)
				{
					break;
				}
				// next() returns false after the last row, either the last matching row or the
				// maxRows cap, which ends a short final page. For example, 25 rows at offset 20
				// with a page size of 10 yields 5 beans.
				loop = resultSet.next(); // Move on to the next desired row
				// number
			}
			return retValue;
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("Error executing SQL in WapWebInfoDAOImplJDBC.getIntegralLogBeansByLimit.");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			// DBUtils.resetStatement runs on the statement before it is closed, because this
			// method changed maxRows and fetch size on it.
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * 主表 reader_action 查找某个人报名主表信息集合
	 */
	@Override
	public Collection getReaderActionBeansByRdid(int offset, int rowsToReturn, String sort,
			String order, String rdid) throws DatabaseException
	{
		// Paged form of the rdid lookup. It uses the same columns and the same newest-first order
		// as the unpaged overload, with the rdid bound as a parameter. The page is cut with the
		// same mechanism as getIntegralLogBeansByLimit: maxRows = offset + rowsToReturn, then
		// absolute(offset + 1). Offset 0 with page size 5 returns at most rows 1 through 5.
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, special_id, libcode, enter_for_time, grade_scores, attendance_score, register_time," +
				" attendance_state, library_user, valuation, state, enter_for_number" );
		sql.append(" FROM reader_action");
		sql.append(" WHERE rdid = ? ORDER BY enter_for_time DESC");
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(10);
			statement.setString(1, rdid);
			statement.setMaxRows(offset + rowsToReturn);
			try
			{
				statement.setFetchSize(rowsToReturn);
			}
			catch (SQLException e)
			{
				// Ignore if not supported by jdbc driver
			}
			resultSet = statement.executeQuery();
			// An offset beyond the rdid's row count makes absolute return false, and the result is
			// an empty list rather than an error.
			boolean loop = resultSet.absolute(offset + 1); // JDBC starts at 1
			while (loop)
			{
				ReaderActionBean bean = new ReaderActionBean();
					bean.setId(resultSet.getInt("id"));
					bean.setSpecialId(resultSet.getInt("special_id"));
					bean.setRdid(rdid);
					bean.setLibcode(resultSet.getString("libcode"));
					bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
					bean.setGradeScores(resultSet.getInt("grade_scores"));
					bean.setAttendanceScore(resultSet.getInt("attendance_score"));
					bean.setRegisterTime(resultSet.getTimestamp("register_time"));
					bean.setAttendanceState(resultSet.getInt("attendance_state"));
					bean.setLibraryUser(resultSet.getString("library_user"));
					bean.setValuation(resultSet.getString("valuation"));
					bean.setState(resultSet.getInt("state"));
					bean.setEnterForNumber(resultSet.getInt("enter_for_number"));
					
					retValue.add(bean);

				// The page-full check runs after the add, so a page never exceeds rowsToReturn
				// beans when rowsToReturn is at least 1.
				if (retValue.size() == rowsToReturn)
				{
					break;
				}
				loop = resultSet.next(); // Move on to the next desired row
			}
			return retValue;
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("Error executing SQL in IntegralDAOImplJDBC.getReaderActionBeansByRdid.");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * 主表 reader_action
	 * 更新报名主表考勤状态
	 */
	@Override
	public void updateReaderActionAttendanceState(int id, int state) throws DatabaseException, ObjectNotFoundException
	{
		// Overwrites only attendance_state for one registration. attendance_score is left as
		// stored, and updateReaderActionLeaveScore changes it separately. An id with no row gives
		// ObjectNotFoundException.
		Connection connection = null;
		PreparedStatement statement = null;
		String sql = "UPDATE reader_action SET attendance_state = ? WHERE id = ?";

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			statement.setInt(1, state);
			statement.setInt(2, id);
			if (statement.executeUpdate() != 1)
			{
				throw new ObjectNotFoundException("Cannot update the attendance_state in table reader_action. Please contact Web site Administrator.");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("Error executing SQL in InfoFieldsDAOImplJDBC.updateReaderActionState.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
		
	}
	
	/**
	 * 对未参会的读者，请假后改变参会分数
	 */
	@Override
	public void updateReaderActionLeaveScore(int id, int leaveScore) throws DatabaseException, ObjectNotFoundException
	{
		// Sets attendance_score to the given value, replacing the stored score rather than adding
		// to it. Passing 5 therefore stores 5 whatever the previous score was. An id with no row
		// gives ObjectNotFoundException.
		Connection connection = null;
		PreparedStatement statement = null;
		String sql = "UPDATE reader_action SET attendance_score = ? WHERE id = ?";

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			statement.setInt(1, leaveScore);
			statement.setInt(2, id);
			if (statement.executeUpdate() != 1)
			{
				throw new ObjectNotFoundException("Cannot update the attendance_score in table reader_action. Please contact Web site Administrator.");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("Error executing SQL in InfoFieldsDAOImplJDBC.updateReaderActionLeaveScore.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * 更新主表integral_act_special取消报名更改报名人数
	 */
	@Override
	public void decreaseActSpecialEnterForNum(int id) throws DatabaseException, ObjectNotFoundException
	{
		// The decrement is computed inside the UPDATE statement, so the counter is changed without
		// first reading it into Java. An id that matches no special affects zero rows and raises
		// ObjectNotFoundException.
		Connection connection = null;
		PreparedStatement statement = null;
		String sql = "UPDATE integral_act_special SET enter_for_num = enter_for_num - 1 WHERE id = ?";

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			if (statement.executeUpdate() != 1)
			{
				throw new ObjectNotFoundException("Cannot update the showOrder in table infoCategory. Please contact Web site Administrator.");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("Error executing SQL in InfoFieldsDAOImplJDBC.decreaseActSpecialEnterForNum.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
		
	}
	
	/**
	 * 更新主表integral_act_special报名人数
	 */
	@Override
	public void increaseActSpecialEnterForNum(int id) throws DatabaseException, ObjectNotFoundException
	{
		// Adds one to enter_for_num inside the UPDATE itself. createReaderAction does not touch
		// this counter, so registering someone and counting the registration are two independent
		// calls.
		Connection connection = null;
		PreparedStatement statement = null;
		String sql = "UPDATE integral_act_special SET enter_for_num = enter_for_num + 1 WHERE id = ?";

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			if (statement.executeUpdate() != 1)
			{
				throw new ObjectNotFoundException("Cannot update the showOrder in table infoCategory. Please contact Web site Administrator.");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("Error executing SQL in InfoFieldsDAOImplJDBC.increaseActSpecialEnterForNum.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
		
	}
	
	/**
	 * 主表integral_act_special请假后更改各个状态的活动人数
	 */
	@Override
	public void increaseActSpecialLeaveNum(int id) throws DatabaseException, ObjectNotFoundException
	{
		// Moves one person from non_arrival_num to leave_num in a single statement, so both
		// counters change together or not at all. Example: leave 2 and non-arrival 7 become leave
		// 3 and non-arrival 6. An id with no row gives ObjectNotFoundException.
		Connection connection = null;
		PreparedStatement statement = null;
		String sql = "UPDATE integral_act_special SET leave_num = leave_num + 1, non_arrival_num = non_arrival_num -1 WHERE id = ?";
	
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			if (statement.executeUpdate() != 1)
			{
				throw new ObjectNotFoundException("Cannot update the leave_num in table infoCategory. Please contact Web site Administrator.");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("Error executing SQL in InfoFieldsDAOImplJDBC.increaseActSpecialLeaveNum.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
}
