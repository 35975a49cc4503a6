/*
 * Stores and reads a reader's score entries in integral_log, along with the system, visit and
 * login logs and the visit statistics kept in action_visit_stat, using plain JDBC with one
 * statement per call. The class holds no fields. Every method takes its own connection from
 * DBUtils, binds values to a prepared statement, and closes the result set, statement and
 * connection in a finally block, so calls can come in any order and share only the database.
 * Inserts and keyed updates turn a wrong affected-row count into CreateException or
 * ObjectNotFoundException, and every SQLException is rethrown as DatabaseException. The listing,
 * counting and counter methods paste caller-built WHERE conditions, sort columns and field names
 * straight into the SQL text, so those arguments must be valid SQL for the table involved.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionLoginLogBean;
import com.telrivo.db.ActionSystemLogBean;
import com.telrivo.db.ActionVisitLogBean;
import com.telrivo.db.ActionVisitStatBean;
import com.telrivo.db.IntegralLogBean;
import com.telrivo.db.IntegralLogDAO;
import com.telrivo.db.StatCategoryBean;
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
import java.util.Vector;

import net.javaseeker.core.db.DBUtils;

/**
 * Each method issues its statement on its own connection, so two calls made one after the other,
 * such as a lookup followed by an increment, are separate database round trips with nothing tying
 * them together in this class.
 */
public class IntegralLogDAOImplJDBC implements IntegralLogDAO {

	// Create，Create，Create，Create

	@Override
	public void create(String libcode, String rdid, String rdname,
			int readerFlag, String logType, int actionId, int scores,
			String content, String createUser, String createIp,
			Timestamp createTime) throws CreateException, DatabaseException {
		// Both handles start as null so that the finally block closes only what was actually
		// opened, including nothing at all if getConnection failed.
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);

		// The eleven placeholders follow the column list, and the setter indexes 1 to 11 below
		// must keep that order. sync_id, sync_remark and sync_state are not listed, so the table
		// supplies whatever it holds for them.
		sql.append("INSERT INTO integral_log (libcode, rdid, rdname, reader_flag, log_type, action_id, scores,");
		sql.append(" content, create_user, create_ip, create_time)");
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			// The timeout is in seconds. Single-row inserts, updates and key lookups here use 10;
			// counts, sums and listings below use 30.
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			statement.setString(2, rdid);
			statement.setString(3, rdname);
			statement.setInt(4, readerFlag);
			statement.setString(5, logType);
			statement.setInt(6, actionId);
			statement.setInt(7, scores);
			statement.setString(8, content);
			statement.setString(9, createUser);
			statement.setString(10, createIp);
			statement.setTimestamp(11, createTime);

			// Success means exactly one inserted row. Any other count raises CreateException
			// instead of returning quietly.
			if (statement.executeUpdate() != 1) {
				throw new CreateException("创建记录出错！");
			}
		} catch (SQLException sqle) {
			// The driver's message is added to the text because the SQLException is not passed on
			// as a cause, so this string is the only record of what failed.
			throw new DatabaseException("执行SQL语句发生错误：IntegralLogDAOImplJDBC.create."
					+ sqle);
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 创建同步记录
	 */
	@Override
	public void createSync(String libcode, String rdid, String rdname,
			int readerFlag, String logType, int actionId, int scores,
			String content, String createUser, String createIp,
			Timestamp createTime, int syncId, String syncRemark, int syncState)
			throws CreateException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);

		// This is the same insert as create plus the three sync columns, which fill placeholders
		// 12 to 14. The row carries its sync id, remark and state from the moment it is created,
		// instead of getting them later through changeSyncState.
		sql.append("INSERT INTO integral_log (libcode, rdid, rdname, reader_flag, log_type, action_id, scores,");
		sql.append(" content, create_user, create_ip, create_time, sync_id, sync_remark, sync_state)");
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			statement.setString(2, rdid);
			statement.setString(3, rdname);
			statement.setInt(4, readerFlag);
			statement.setString(5, logType);
			statement.setInt(6, actionId);
			statement.setInt(7, scores);
			statement.setString(8, content);
			statement.setString(9, createUser);
			statement.setString(10, createIp);
			statement.setTimestamp(11, createTime);
			statement.setInt(12, syncId);
			statement.setString(13, syncRemark);
			// syncState is stored as given here, while changeSyncState always writes 1.
			statement.setInt(14, syncState);

			if (statement.executeUpdate() != 1) {
				throw new CreateException("创建记录出错！");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误：IntegralLogDAOImplJDBC.createSync." + sqle);
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 创建系统操作日志
	 */
	@Override
	public void createSystemLog(String libcode, int logType, String content,
			String createUser, String createIp, Timestamp createTime)
			throws CreateException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);

		// Here log_type is an int bound with setInt, unlike integral_log, where log_type is a
		// String. getSystemLogBeansByLimit reads it back with getInt to match.
		sql.append("INSERT INTO action_system_log (libcode, log_type, content, create_user, create_ip, create_time)");
		sql.append(" VALUES (?, ?, ?, ?, ?, ?)");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			statement.setInt(2, logType);
			statement.setString(3, content);
			statement.setString(4, createUser);
			statement.setString(5, createIp);
			statement.setTimestamp(6, createTime);

			// One inserted row is required. Any other count raises CreateException, and a driver
			// failure becomes DatabaseException with the driver's message attached.
			if (statement.executeUpdate() != 1) {
				throw new CreateException("创建记录出错！");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误：IntegralLogDAOImplJDBC.createSystemLog." + sqle);
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 创建系统访问日志
	 */
	@Override
	public void createVisitLog(String rdid, String visitIp, Timestamp createTime)
			throws CreateException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);

		// Each call adds one row holding only the reader id, IP and time. getVisitLogBeansByDate
		// and getVisitLogBeansByLimit read these rows back.
		sql.append("INSERT INTO action_visit_log (rdid, visit_ip, create_time)");
		sql.append(" VALUES (?, ?, ?)");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			// The three setter indexes match the order rdid, visit_ip, create_time in the column
			// list.
			statement.setQueryTimeout(10);
			statement.setString(1, rdid);
			statement.setString(2, visitIp);
			statement.setTimestamp(3, createTime);

			if (statement.executeUpdate() != 1) {
				throw new CreateException("创建记录出错！");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误：IntegralLogDAOImplJDBC.createVisitLog." + sqle);
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 创建读者登录日志
	 */
	@Override
	public void createLoginLog(String rdid, String libcode, String loginIp,
			Timestamp createTime) throws CreateException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);

		// Note that the column order is rdid first and then libcode, which is the same order the
		// method's parameters use.
		sql.append("INSERT INTO action_login_log (rdid, libcode, login_ip, create_time)");
		sql.append(" VALUES (?, ?, ?, ?)");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, rdid);
			statement.setString(2, libcode);
			statement.setString(3, loginIp);
			statement.setTimestamp(4, createTime);

			// Exactly one row must be inserted, otherwise CreateException is thrown.
			if (statement.executeUpdate() != 1) {
				throw new CreateException("创建记录出错！");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误：IntegralLogDAOImplJDBC.createLoginLog." + sqle);
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 创建系统访问统计数据
	 */
	@Override
	public void createVisitStat(int webHomeViewCount, int weixinHomeViewCount,
			int webLoginCount, int webViewCount, int weixinViewCount,
			int libraryCommendCount, int webEnterForCount,
			int weixinEnterForCount, int webSignCount, int weixinSignCount,
			Timestamp createTime, String libcode, int weixinLoginCount,
			int apiViewCount, int apiEnterForCount, int curOnlineCount,
			int maxOnlineCount, Timestamp maxOnlineTime,int autoRecommendCount,int handRecommendCount)
			throws CreateException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);

		// There are twenty columns and twenty placeholders, in the same order as the method's
		// parameters, so index n binds the nth argument. When a counter is added, the signature,
		// the column list, the VALUES list and the setters must all grow together.
		sql.append("INSERT INTO action_visit_stat (web_home_view_count, weixin_home_view_count,");
		sql.append(" web_login_count, web_view_count, weixin_view_count, library_commend_count, web_enter_for_count,");
		sql.append(" weixin_enter_for_count, web_sign_count, weixin_sign_count, create_time, libcode, weixin_login_count,");
		sql.append(" api_view_count, api_enter_for_count, cur_online_count, max_online_count, max_online_time, auto_recommend_count, hand_recommend_count)");
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, webHomeViewCount);
			statement.setInt(2, weixinHomeViewCount);
			statement.setInt(3, webLoginCount);
			statement.setInt(4, webViewCount);
			statement.setInt(5, weixinViewCount);
			statement.setInt(6, libraryCommendCount);
			statement.setInt(7, webEnterForCount);
			statement.setInt(8, weixinEnterForCount);
			statement.setInt(9, webSignCount);
			statement.setInt(10, weixinSignCount);
			statement.setTimestamp(11, createTime);
			statement.setString(12, libcode);
			statement.setInt(13, weixinLoginCount);
			statement.setInt(14, apiViewCount);
			statement.setInt(15, apiEnterForCount);
			statement.setInt(16, curOnlineCount);
			statement.setInt(17, maxOnlineCount);
			// max_online_time is the one timestamp besides create_time. It is bound at index 18,
			// between the two online counts and the two recommend counts.
			statement.setTimestamp(18, maxOnlineTime);
			statement.setInt(19, autoRecommendCount);
			statement.setInt(20, handRecommendCount);

			if (statement.executeUpdate() != 1) {
				throw new CreateException("创建记录出错！");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误：IntegralLogDAOImplJDBC.createVisitStat."
							+ sqle);
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	// Get*ByPK，Get*ByPK，Get*ByPK，Get*ByPK

	@Override
	public IntegralLogBean getBean(int id) throws ObjectNotFoundException,
			DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// id is not selected. The bean takes it from the argument, because the WHERE clause has
		// already fixed it.
		sql.append("SELECT libcode, rdid, rdname, reader_flag, log_type,");
		sql.append(" action_id, scores, create_time, create_user, create_ip, content");
		sql.append(" FROM integral_log");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			resultSet = statement.executeQuery();

			// An empty result becomes ObjectNotFoundException, so callers never get a null bean.
			// Only the first row is mapped.
			if (!resultSet.next()) {
				throw new ObjectNotFoundException("检索不到主键为 (" + id + ") 的记录。");
			}

			IntegralLogBean bean = new IntegralLogBean();
			// The id comes from the parameter, not the row, which saves selecting a column that
			// must equal it.
			bean.setId(id);
			bean.setLibcode(resultSet.getString("libcode"));
			bean.setRdid(resultSet.getString("rdid"));
			bean.setRdname(resultSet.getString("rdname"));
			bean.setReaderFlag(resultSet.getInt("reader_flag"));
			bean.setLogType(resultSet.getString("log_type"));
			bean.setActionId(resultSet.getInt("action_id"));
			bean.setScores(resultSet.getInt("scores"));
			bean.setCreateTime(resultSet.getTimestamp("create_time"));
			bean.setCreateUser(resultSet.getString("create_user"));
			bean.setCreateIp(resultSet.getString("create_ip"));
			bean.setContent(resultSet.getString("content"));

			return bean;
		} catch (SQLException sqle) {
			// Unlike the create methods, this message does not carry the driver's text.
			throw new DatabaseException("执行SQL语句发生错误： IntegralLogDAOImplJDBC.getBean.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 根据Remark获得积分变动记录
	 */
	@Override
	public IntegralLogBean getBeanByRemark(String rdid, String remark)
			throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT id, libcode, rdid, rdname, reader_flag, log_type,");
		sql.append(" action_id, scores, create_time, create_user, create_ip, content");
		sql.append(" FROM integral_log");
		// The match is on reader id and sync_remark together. If several rows share both, only the
		// first row the database returns is mapped, and the SQL gives that choice no fixed order.
		sql.append(" WHERE rdid = ? AND sync_remark = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, rdid);
			statement.setString(2, remark);
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				// A miss raises ObjectNotFoundException, and its message quotes the remark, not
				// the reader id.
				throw new ObjectNotFoundException("检索不到主键为 (" + remark + ") 的记录。");
			}

			IntegralLogBean bean = new IntegralLogBean();
			// Here id is read from the row, because the lookup is not by key and the caller does
			// not know it yet.
			bean.setId(resultSet.getInt("id"));
			bean.setLibcode(resultSet.getString("libcode"));
			bean.setRdid(resultSet.getString("rdid"));
			bean.setRdname(resultSet.getString("rdname"));
			bean.setReaderFlag(resultSet.getInt("reader_flag"));
			bean.setLogType(resultSet.getString("log_type"));
			bean.setActionId(resultSet.getInt("action_id"));
			bean.setScores(resultSet.getInt("scores"));
			bean.setCreateTime(resultSet.getTimestamp("create_time"));
			bean.setCreateUser(resultSet.getString("create_user"));
			bean.setCreateIp(resultSet.getString("create_ip"));
			bean.setContent(resultSet.getString("content"));

			return bean;
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getBeanByRemark.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 获得系统访问统计对象
	 */
	@Override
	public ActionVisitStatBean getActionVisitStatBean(int id)
			throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// This selects the visit counters, create_time and libcode for one statistics row by its
		// key.
		sql.append("SELECT web_home_view_count, weixin_home_view_count, web_login_count, ");
		sql.append(" web_view_count,  weixin_view_count, library_commend_count, web_enter_for_count,");
		sql.append(" weixin_enter_for_count, web_sign_count, weixin_sign_count, create_time, libcode,");
		sql.append(" weixin_login_count, api_view_count, api_enter_for_count, auto_recommend_count, hand_recommend_count");
		sql.append(" FROM action_visit_stat");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			resultSet = statement.executeQuery();

			// No row with that id raises ObjectNotFoundException.
			if (!resultSet.next()) {
				throw new ObjectNotFoundException("检索不到主键为 (" + id + ") 的记录。");
			}

			ActionVisitStatBean bean = new ActionVisitStatBean();
			// id is copied from the argument. Every other field comes from the columns selected
			// above.
			bean.setId(id);
			bean.setWebHomeViewCount(resultSet.getInt("web_home_view_count"));
			bean.setWeixinHomeViewCount(resultSet
					.getInt("weixin_home_view_count"));
			bean.setWebLoginCount(resultSet.getInt("web_login_count"));
			bean.setWebViewCount(resultSet.getInt("web_view_count"));
			bean.setWeixinViewCount(resultSet.getInt("weixin_view_count"));
			bean.setLibraryCommendCount(resultSet
					.getInt("library_commend_count"));
			bean.setWebEnterForCount(resultSet.getInt("web_enter_for_count"));
			bean.setWeixinEnterForCount(resultSet
					.getInt("weixin_enter_for_count"));
			bean.setWebSignCount(resultSet.getInt("web_sign_count"));
			bean.setWeixinSignCount(resultSet.getInt("weixin_sign_count"));
			bean.setCreateTime(resultSet.getTimestamp("create_time"));
			bean.setLibcode(resultSet.getString("libcode"));
			bean.setWeixinLoginCount(resultSet.getInt("weixin_login_count"));
			bean.setApiViewCount(resultSet.getInt("api_view_count"));
			bean.setApiEnterForCount(resultSet.getInt("api_enter_for_count"));
			bean.setAutoRecommendCount(resultSet.getInt("auto_recommend_count"));
			bean.setHandRecommendCount(resultSet.getInt("hand_recommend_count"));

			return bean;
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getActionVisitStatBean.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 获得系统访问统计对象
	 */
	@Override
	public ActionVisitStatBean getActionVisitStatBeanByDate(String libcode,
			String dateStr) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// Unlike getActionVisitStatBean, this query selects id and the three online columns, but
		// not libcode.
		sql.append("SELECT id, web_home_view_count, weixin_home_view_count, web_login_count, ");
		sql.append(" web_view_count,  weixin_view_count, library_commend_count, web_enter_for_count,");
		sql.append(" weixin_enter_for_count, web_sign_count, weixin_sign_count, create_time,");
		sql.append(" weixin_login_count, api_view_count, api_enter_for_count, cur_online_count,");
		sql.append(" max_online_count, max_online_time, auto_recommend_count, hand_recommend_count");
		sql.append(" FROM action_visit_stat");
		// create_time is formatted as a YYYY-MM-DD string and compared for equality, so dateStr
		// must use exactly that zero-padded form. Any time within that day matches.
		sql
				.append(" WHERE libcode = ? AND TO_CHAR(create_time, 'YYYY-MM-DD') = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			statement.setString(2, dateStr);
			resultSet = statement.executeQuery();

			// If no row exists for this library on this day, the result is
			// ObjectNotFoundException, not null. If several rows exist, only the first one
			// returned is used.
			if (!resultSet.next()) {
				throw new ObjectNotFoundException("检索不到主键为 (" + dateStr + ") 的记录。");
			}

			ActionVisitStatBean bean = new ActionVisitStatBean();
			// The id is read from the row so that callers can pass it to increaseFieldCount and
			// the other counter updates, which all work by id.
			bean.setId(resultSet.getInt("id"));
			bean.setWebHomeViewCount(resultSet.getInt("web_home_view_count"));
			bean.setWeixinHomeViewCount(resultSet
					.getInt("weixin_home_view_count"));
			bean.setWebLoginCount(resultSet.getInt("web_login_count"));
			bean.setWebViewCount(resultSet.getInt("web_view_count"));
			bean.setWeixinViewCount(resultSet.getInt("weixin_view_count"));
			bean.setLibraryCommendCount(resultSet
					.getInt("library_commend_count"));
			bean.setWebEnterForCount(resultSet.getInt("web_enter_for_count"));
			bean.setWeixinEnterForCount(resultSet
					.getInt("weixin_enter_for_count"));
			bean.setWebSignCount(resultSet.getInt("web_sign_count"));
			bean.setWeixinSignCount(resultSet.getInt("weixin_sign_count"));
			bean.setCreateTime(resultSet.getTimestamp("create_time"));
			bean.setWeixinLoginCount(resultSet.getInt("weixin_login_count"));
			bean.setApiViewCount(resultSet.getInt("api_view_count"));
			bean.setApiEnterForCount(resultSet.getInt("api_enter_for_count"));
			bean.setCurOnlineCount(resultSet.getInt("cur_online_count"));
			bean.setMaxOnlineCount(resultSet.getInt("max_online_count"));
			bean.setMaxOnlineTime(resultSet.getTimestamp("max_online_time"));
			bean.setAutoRecommendCount(resultSet.getInt("auto_recommend_count"));
			bean
					.setHandRecommendCount(resultSet
							.getInt("hand_recommend_count"));
			// libcode is not selected. It is copied from the argument, which the WHERE clause
			// guarantees equals the row's value.
			bean.setLibcode(libcode);

			return bean;
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getActionVisitStatBeanByDate.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	// Delete，Delete，Delete，Delete

	@Override
	public void delete(int id) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);

		// This deletes one integral_log row by its key. The other tables have no delete method
		// here.
		sql.append("DELETE FROM integral_log");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);

			// Only a count of zero is treated as a miss and raises ObjectNotFoundException with
			// the id in the message.
			if (statement.executeUpdate() == 0) {
				throw new ObjectNotFoundException("不能删除主键为 (" + id + ") 的记录。");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.delete.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 更改同步状态
	 */
	@Override
	public void changeSyncState(int id, int syncId, String syncRemark)
			throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);

		// sync_state is always set to the constant 1, while sync_id and sync_remark come from the
		// caller.
		sql
				.append("UPDATE integral_log SET sync_id = ?, sync_remark = ?, sync_state = 1");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, syncId);
			statement.setString(2, syncRemark);
			// id is bound last because its placeholder comes after the two SET placeholders in the
			// SQL text.
			statement.setInt(3, id);

			// If no row has this id, the result is ObjectNotFoundException and nothing changes.
			if (statement.executeUpdate() == 0) {
				throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.changeSyncState.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	// GetNumbers，GetNumbers，GetNumbers，GetNumbers

	@Override
	public int getNumberOfBeansByLimit(String keyLimit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// COUNT(*) without GROUP BY always returns exactly one row, which holds 0 when nothing
		// matches.
		sql.append("SELECT Count(*)");
		sql.append(" FROM integral_log");

		// keyLimit is a raw SQL condition without the WHERE keyword. An empty string counts the
		// whole table, and a null throws NullPointerException here before any connection is
		// opened.
		if (keyLimit.length() != 0) {
			sql.append(" WHERE " + keyLimit);
		}

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(30);
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				return 0;
			}

			// The single count column is read by position, because COUNT(*) has no alias.
			return resultSet.getInt(1);
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"Error executing SQL in IntegralLogDAOImplJDBC.getNumberOfIntegralLogByLimit.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 获得系统操作日志数量
	 */
	@Override
	public int getNumberOfSystemLogBeansByLimit(String limit)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// Counts action_system_log rows. limit follows the same rule as keyLimit above: a
		// condition without WHERE, with empty meaning all rows.
		sql.append("SELECT Count(*)");
		sql.append(" FROM action_system_log");

		if (limit.length() != 0) {
			sql.append(" WHERE " + limit);
		}

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(30);
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				return 0;
			}

			// A count that is always present comes back as one row. The zero return above covers a
			// driver that returns none.
			return resultSet.getInt(1);
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"Error executing SQL in IntegralLogDAOImplJDBC.getNumberOfSystemLogBeansByLimit.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 获得系统访问日志数量
	 */
	@Override
	public int getNumberOfVisitLogBeansByLimit(String limit)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// Counts action_visit_log rows under the caller's condition, or all rows when limit is
		// empty.
		sql.append("SELECT Count(*)");
		sql.append(" FROM action_visit_log");

		if (limit.length() != 0) {
			sql.append(" WHERE " + limit);
		}

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(30);
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				return 0;
			}

			// The count is returned as an int read from column 1.
			return resultSet.getInt(1);
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"Error executing SQL in IntegralLogDAOImplJDBC.getNumberOfVisitLogBeansByLimit.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 获得系统访问统计数量
	 */
	@Override
	public int getNumberOfVisitStatBeansByLimit(String limit)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// Counts action_visit_stat rows, usually one per library per day as created by
		// createVisitStat, filtered by limit when it is not empty.
		sql.append("SELECT Count(*)");
		sql.append(" FROM action_visit_stat");

		if (limit.length() != 0) {
			sql.append(" WHERE " + limit);
		}

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(30);
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				return 0;
			}

			// As in the other counts, column 1 holds the number of matching rows.
			return resultSet.getInt(1);
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"Error executing SQL in IntegralLogDAOImplJDBC.getNumberOfVisitStatBeansByLimit.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * 获得读者登陆数量
	 */
	@Override
	public int getNumberOfLoginLogBeansByLimit(String limit)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// Counts action_login_log rows. Every createLoginLog call adds one row, so this counts
		// logins, not distinct readers.
		sql.append("SELECT Count(*)");
		sql.append(" FROM action_login_log");

		if (limit.length() != 0) {
			sql.append(" WHERE " + limit);
		}

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(30);
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				return 0;
			}

			// The single count column is read by position.
			return resultSet.getInt(1);
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"Error executing SQL in IntegralLogDAOImplJDBC.getNumberOfLoginLogBeansByLimit.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	// GetScores，GetScores，GetScores，GetScores

	@Override
	public int getReaderScoresByLimit(String keyLimit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// SUM over no matching rows gives SQL NULL, and getInt maps NULL to 0. So a reader with no
		// entries scores 0, while entries of 5 and -2 sum to 3.
		sql.append("SELECT SUM(scores)");
		sql.append(" FROM integral_log");
		// WHERE is always appended, so keyLimit must be a non-empty condition here. Unlike the
		// count methods, an empty string does not mean the whole table.
		sql.append(" WHERE " + keyLimit);

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(30);
			resultSet = statement.executeQuery();

			if (!resultSet.next()) {
				return 0;
			}

			// An aggregate without GROUP BY returns one row, so this reads the sum, or 0 in place
			// of NULL.
			return resultSet.getInt(1);
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"Error executing SQL in IntegralLogDAOImplJDBC.getReaderScoresByLimit.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	// GetBeans，GetBeans，GetBeans，GetBeans

	/**
	 * offset: 0, 1, 2...
	 */
	@Override
	public Collection getBeansByLimit(int offset, int rows, String sort,
			String order, String limit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		// Holds at most rows beans, in the ORDER BY order, starting after the first offset
		// matches.
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT id, libcode, rdid, rdname, reader_flag, log_type,");
		sql.append(" action_id, scores, create_time, create_user, create_ip, content");
		sql.append(" FROM integral_log");
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}
		// sort and order are pasted in as text. sort must be a column or expression of
		// integral_log and order ASC, DESC or empty. Because the clause is always added, sort
		// cannot be empty.
		sql.append(" ORDER BY " + sort + " " + order);

		try {
			connection = DBUtils.getConnection();
			// A scroll-insensitive cursor is requested because absolute() below jumps straight to
			// the first row of the page, and a forward-only result set does not support that jump.
			statement = connection.prepareStatement(sql.toString(),
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(30);
			// Caps the rows the driver returns at the end of the requested page. For example,
			// offset 20 with rows 10 gives a cap of 30, so rows past the 30th are never delivered.
			statement.setMaxRows(offset + rows);

			try {
				// Fetch size is only a hint about how many rows to transfer at a time. The query
				// still works if a driver rejects it, so that failure is ignored.
				statement.setFetchSize(rows);
			} catch (SQLException sqle) {
			} // 设置fetchsize失败时忽略

			resultSet = statement.executeQuery();

			// JDBC rows start at 1, so absolute(offset + 1) lands on the first row of the page.
			// With offset 20 it moves to row 21 and next() then walks toward row 30. If offset is
			// at or past the end, absolute returns false, the loop never runs, and an empty
			// collection comes back.
			for (boolean loop = resultSet.absolute(offset + 1); loop; loop = resultSet
					.next()) {
				IntegralLogBean bean = new IntegralLogBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setRdid(resultSet.getString("rdid"));
				bean.setRdname(resultSet.getString("rdname"));
				bean.setReaderFlag(resultSet.getInt("reader_flag"));
				bean.setLogType(resultSet.getString("log_type"));
				bean.setActionId(resultSet.getInt("action_id"));
				bean.setScores(resultSet.getInt("scores"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setCreateUser(resultSet.getString("create_user"));
				bean.setCreateIp(resultSet.getString("create_ip"));
				bean.setContent(resultSet.getString("content"));

				retValue.add(bean);

				// Stops once the page is full. With offset 0 and rows 0 the cap above is 0, which
				// JDBC treats as no limit, and this test never matches after an add, so every
				// matching row is returned.
				if (retValue.size() == rows) {
					break;
				}
			}

			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getIntegralLogBeansByLimit(pk).");
		} finally {
			DBUtils.closeResultSet(resultSet);
			// Only the paged methods call resetStatement, between closing the result set and
			// closing the statement. They are also the only ones that changed the max-rows and
			// fetch-size settings on it.
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * Runs the same query as getBeansByLimit without paging: a default cursor, no row cap, and
	 * every matching row in the ORDER BY order. Empty limit means all rows, and sort must be a
	 * column because ORDER BY is always added.
	 */
	@Override
	public Collection getIntegralLogBeansByLimit(String sort, String order,
			String limit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT id, libcode, rdid, rdname, reader_flag, log_type,");
		sql.append(" action_id, scores, create_time, create_user, create_ip, content");
		sql.append(" FROM integral_log");
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}
		sql.append(" ORDER BY " + sort + " " + order);

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(30);
			resultSet = statement.executeQuery();

			// A plain forward loop is enough here, because no row is skipped.
			while (resultSet.next()) {
				IntegralLogBean bean = new IntegralLogBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setRdid(resultSet.getString("rdid"));
				bean.setRdname(resultSet.getString("rdname"));
				bean.setReaderFlag(resultSet.getInt("reader_flag"));
				bean.setLogType(resultSet.getString("log_type"));
				bean.setActionId(resultSet.getInt("action_id"));
				bean.setScores(resultSet.getInt("scores"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setCreateUser(resultSet.getString("create_user"));
				bean.setCreateIp(resultSet.getString("create_ip"));
				bean.setContent(resultSet.getString("content"));

				retValue.add(bean);
			}

			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getIntegralLogBeansByLimit(pk).");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * 获得系统操作日志对象的集合
	 */
	@Override
	public Collection getSystemLogBeansByLimit(int offset, int rows,
			String sort, String order, String limit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// The same offset and rows paging as getBeansByLimit is used on action_system_log, with
		// limit, sort and order under the same rules.
		sql
				.append("SELECT id, libcode, log_type, content, create_time, create_user, create_ip");
		sql.append(" FROM action_system_log");
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}
		sql.append(" ORDER BY " + sort + " " + order);

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString(),
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(30);
			// offset plus rows caps the rows delivered at the end of the page, as in
			// getBeansByLimit.
			statement.setMaxRows(offset + rows);

			try {
				statement.setFetchSize(rows);
			} catch (SQLException sqle) {
			} // 设置fetchsize失败时忽略

			resultSet = statement.executeQuery();

			// Moves directly to row offset + 1. Past the end, this gives an empty result.
			for (boolean loop = resultSet.absolute(offset + 1); loop; loop = resultSet
					.next()) {
				ActionSystemLogBean bean = new ActionSystemLogBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				// log_type is read as an int, matching how createSystemLog stores it.
				bean.setLogType(resultSet.getInt("log_type"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setCreateUser(resultSet.getString("create_user"));
				bean.setCreateIp(resultSet.getString("create_ip"));
				bean.setContent(resultSet.getString("content"));

				retValue.add(bean);

				if (retValue.size() == rows) {
					break;
				}
			}

			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getSystemLogBeansByLimit(pk).");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * 获得系统访问日志对象的集合
	 */
	@Override
	public Collection getVisitLogBeansByLimit(int offset, int rows,
			String sort, String order, String limit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// This is paging over action_visit_log, with only the four stored columns mapped into
		// ActionVisitLogBean.
		sql.append("SELECT id, rdid, visit_ip, create_time");
		sql.append(" FROM action_visit_log");
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}
		sql.append(" ORDER BY " + sort + " " + order);

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString(),
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(30);
			statement.setMaxRows(offset + rows);

			try {
				statement.setFetchSize(rows);
			} catch (SQLException sqle) {
			} // 设置fetchsize失败时忽略

			resultSet = statement.executeQuery();

			// absolute(offset + 1) and the size check below pick rows offset + 1 through offset +
			// rows, the same way as in getBeansByLimit.
			for (boolean loop = resultSet.absolute(offset + 1); loop; loop = resultSet
					.next()) {
				ActionVisitLogBean bean = new ActionVisitLogBean();
				bean.setId(resultSet.getInt("id"));
				bean.setRdid(resultSet.getString("rdid"));
				bean.setVisitIp(resultSet.getString("visit_ip"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));

				retValue.add(bean);

				if (retValue.size() == rows) {
					break;
				}
			}

			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getVisitLogBeansByLimit(pk).");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * 获得指定日期及以后的系统访问日志
	 * parameter: date, 格式 YYYY-MM-DD
	 */
	@Override
	public Collection getVisitLogBeansByDate(String date)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT id, rdid, visit_ip, create_time");
		sql.append(" FROM action_visit_log");
		// Compares YYYY-MM-DD strings. For zero-padded, year-first text, string order equals date
		// order, so >= returns that day and every later one. date must use the same form, or the
		// comparison is a plain character comparison.
		sql.append(" WHERE TO_CHAR(create_time, 'YYYY-MM-DD') >= ?");

		// Newest first. Unlike the other listings, the order is fixed here and the result is not
		// paged, so every row from that day onward is loaded.
		sql.append(" ORDER BY create_time DESC");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(30);
			statement.setString(1, date);
			resultSet = statement.executeQuery();

			while (resultSet.next()) {
				ActionVisitLogBean bean = new ActionVisitLogBean();
				bean.setId(resultSet.getInt("id"));
				bean.setRdid(resultSet.getString("rdid"));
				bean.setVisitIp(resultSet.getString("visit_ip"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));

				retValue.add(bean);
			}

			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getVisitLogBeansByDate(pk).");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * 获得读者登陆日志对象的集合
	 */
	@Override
	public Collection getLoginLogBeansByLimit(int offset, int rows,
			String sort, String order, String limit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// Paging over action_visit_log's sibling, action_login_log, mapping reader id, library,
		// login IP and time.
		sql.append("SELECT id, rdid, libcode, login_ip, create_time");
		sql.append(" FROM action_login_log");
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}
		sql.append(" ORDER BY " + sort + " " + order);

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString(),
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(30);
			statement.setMaxRows(offset + rows);

			try {
				statement.setFetchSize(rows);
			} catch (SQLException sqle) {
			} // 设置fetchsize失败时忽略

			resultSet = statement.executeQuery();

			// The page is read by starting at row offset + 1 and stopping after rows entries or at
			// the end.
			for (boolean loop = resultSet.absolute(offset + 1); loop; loop = resultSet
					.next()) {
				ActionLoginLogBean bean = new ActionLoginLogBean();
				bean.setId(resultSet.getInt("id"));
				bean.setRdid(resultSet.getString("rdid"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setLoginIp(resultSet.getString("login_ip"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));

				retValue.add(bean);

				if (retValue.size() == rows) {
					break;
				}
			}

			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getLoginLogBeansByLimit(pk).");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * 获得系统访问统计对象的集合
	 */
	@Override
	public Collection getVisitStatBeansByLimit(int offset, int rows,
			String sort, String order, String limit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// Paged listing of statistics rows. It selects the same columns as getActionVisitStatBean
		// plus id, so the online fields are not read into these beans.
		sql
				.append("SELECT id, web_home_view_count, weixin_home_view_count, web_login_count, ");
		sql
				.append(" web_view_count,  weixin_view_count, library_commend_count, web_enter_for_count,");
		sql
				.append(" weixin_enter_for_count, web_sign_count, weixin_sign_count, create_time, libcode,");
		sql
				.append(" weixin_login_count, api_view_count, api_enter_for_count, auto_recommend_count, hand_recommend_count");
		sql.append(" FROM action_visit_stat");
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}
		sql.append(" ORDER BY " + sort + " " + order);

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString(),
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(30);
			statement.setMaxRows(offset + rows);

			try {
				statement.setFetchSize(rows);
			} catch (SQLException sqle) {
			} // 设置fetchsize失败时忽略

			resultSet = statement.executeQuery();

			// Each pass maps one statistics row. The loop stops at rows entries or at the end of
			// the capped result.
			for (boolean loop = resultSet.absolute(offset + 1); loop; loop = resultSet
					.next()) {
				ActionVisitStatBean bean = new ActionVisitStatBean();
				bean.setId(resultSet.getInt("id"));
				bean.setWebHomeViewCount(resultSet.getInt("web_home_view_count"));
				bean.setWeixinHomeViewCount(resultSet
						.getInt("weixin_home_view_count"));
				bean.setWebLoginCount(resultSet.getInt("web_login_count"));
				bean.setWebViewCount(resultSet.getInt("web_view_count"));
				bean.setWeixinViewCount(resultSet.getInt("weixin_view_count"));
				bean.setLibraryCommendCount(resultSet
						.getInt("library_commend_count"));
				bean.setWebEnterForCount(resultSet.getInt("web_enter_for_count"));
				bean.setWeixinEnterForCount(resultSet
						.getInt("weixin_enter_for_count"));
				bean.setWebSignCount(resultSet.getInt("web_sign_count"));
				bean.setWeixinSignCount(resultSet.getInt("weixin_sign_count"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setWeixinLoginCount(resultSet.getInt("weixin_login_count"));
				bean.setApiViewCount(resultSet.getInt("api_view_count"));
				bean.setApiEnterForCount(resultSet.getInt("api_enter_for_count"));
				bean.setAutoRecommendCount(resultSet
						.getInt("auto_recommend_count"));
				bean.setHandRecommendCount(resultSet
						.getInt("hand_recommend_count"));
				retValue.add(bean);

				if (retValue.size() == rows) {
					break;
				}
			}

			return retValue;
		} catch (SQLException sqle) {
			// Unlike most read methods here, this message includes the driver's text.
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getVisitStatBeansByLimit(pk)."
							+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * 获得系统访问统计对象的集合
	 */
	@Override
	public Collection getVisitStatBeansByLimit(String limit)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// Uses the same column list as the paged version. limit may be empty for every row.
		sql
				.append("SELECT id, web_home_view_count, weixin_home_view_count, web_login_count, ");
		sql
				.append(" web_view_count,  weixin_view_count, library_commend_count, web_enter_for_count,");
		sql
				.append(" weixin_enter_for_count, web_sign_count, weixin_sign_count, create_time, libcode,");
		sql
				.append(" weixin_login_count, api_view_count, api_enter_for_count, auto_recommend_count, hand_recommend_count");
		sql.append(" FROM action_visit_stat");
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(30);
			resultSet = statement.executeQuery();

			while (resultSet.next()) {
				ActionVisitStatBean bean = new ActionVisitStatBean();
				bean.setId(resultSet.getInt("id"));
				bean
						.setWebHomeViewCount(resultSet
								.getInt("web_home_view_count"));
				bean.setWeixinHomeViewCount(resultSet
						.getInt("weixin_home_view_count"));
				bean.setWebLoginCount(resultSet.getInt("web_login_count"));
				bean.setWebViewCount(resultSet.getInt("web_view_count"));
				bean.setWeixinViewCount(resultSet.getInt("weixin_view_count"));
				bean.setLibraryCommendCount(resultSet
						.getInt("library_commend_count"));
				bean.setWebEnterForCount(resultSet.getInt("web_enter_for_count"));
				bean.setWeixinEnterForCount(resultSet
						.getInt("weixin_enter_for_count"));
				bean.setWebSignCount(resultSet.getInt("web_sign_count"));
				bean.setWeixinSignCount(resultSet.getInt("weixin_sign_count"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setWeixinLoginCount(resultSet.getInt("weixin_login_count"));
				bean.setApiViewCount(resultSet.getInt("api_view_count"));
				bean.setApiEnterForCount(resultSet.getInt("api_enter_for_count"));
				bean.setAutoRecommendCount(resultSet.getInt("auto_recommend_count"));
				bean.setHandRecommendCount(resultSet.getInt("hand_recommend_count"));
				retValue.add(bean);
			}

			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getVisitStatBeansByLimit(pk)." + sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * Adds up action_visit_stat counters per day, month or year and returns one bean per period.
	 * The beans have no id, libcode or create time set. The period key goes into category.
	 */
	@Override
	public Collection getVisitStatBeansByCategoryLimit(String category,
			String limit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// Any category other than month or year, including an unknown word, falls back to daily
		// grouping. A null category throws NullPointerException at equals.
		String timeFormat = "YYYY-MM-DD";
		if (category.equals("month")) {
			timeFormat = "YYYY-MM";
		}
		if (category.equals("year")) {
			timeFormat = "YYYY";
		}

		sql.append("SELECT SUM(web_home_view_count) AS web_home_view_count,");
		sql.append(" SUM(weixin_home_view_count) AS weixin_home_view_count,");
		sql.append(" SUM(web_login_count) AS web_login_count, SUM(web_view_count) AS web_view_count,");
		sql.append(" SUM(weixin_view_count) AS weixin_view_count, SUM(library_commend_count) AS library_commend_count,");
		sql.append(" SUM(web_enter_for_count) AS web_enter_for_count,");
		sql.append(" SUM(weixin_enter_for_count) AS weixin_enter_for_count,");
		sql
				.append(" SUM(web_sign_count) AS web_sign_count, SUM(weixin_sign_count) AS weixin_sign_count,");
		sql
				.append(" SUM(weixin_login_count) AS weixin_login_count, SUM(api_view_count) AS api_view_count,");
		sql
				.append(" SUM(api_enter_for_count) AS api_enter_for_count, SUM(auto_recommend_count) AS auto_recommend_count,");
		sql
				.append(" SUM(hand_recommend_count) AS hand_recommend_count,");
		
		// The same format string is used in the SELECT and the GROUP BY, so the selected key is
		// exactly the grouped expression. With month, rows from any days of one month share a
		// YYYY-MM key and their counters are summed into one bean.
		sql.append(" TO_CHAR(create_time, '" + timeFormat + "') AS category");
		sql.append(" FROM action_visit_stat");

		// limit filters the individual rows before grouping, so it can name any action_visit_stat
		// column, not the summed aliases.
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}
		sql.append(" GROUP BY TO_CHAR(create_time, '" + timeFormat + "')");
		// Sorting by the text key is chronological because the year comes first and every part is
		// zero-padded.
		sql.append(" ORDER BY category");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(30);
			resultSet = statement.executeQuery();

			while (resultSet.next()) {
				ActionVisitStatBean bean = new ActionVisitStatBean();
				bean
						.setWebHomeViewCount(resultSet
								.getInt("web_home_view_count"));
				bean.setWeixinHomeViewCount(resultSet
						.getInt("weixin_home_view_count"));
				bean.setWebLoginCount(resultSet.getInt("web_login_count"));
				bean.setWebViewCount(resultSet.getInt("web_view_count"));
				bean.setWeixinViewCount(resultSet.getInt("weixin_view_count"));
				bean.setLibraryCommendCount(resultSet
						.getInt("library_commend_count"));
				bean.setWebEnterForCount(resultSet.getInt("web_enter_for_count"));
				bean.setWeixinEnterForCount(resultSet
						.getInt("weixin_enter_for_count"));
				bean.setWebSignCount(resultSet.getInt("web_sign_count"));
				bean.setWeixinSignCount(resultSet.getInt("weixin_sign_count"));
				// category holds the period text produced by TO_CHAR, such as a four-digit year
				// when grouping by year.
				bean.setCategory(resultSet.getString("category"));
				bean.setWeixinLoginCount(resultSet.getInt("weixin_login_count"));
				bean.setApiViewCount(resultSet.getInt("api_view_count"));
				bean.setApiEnterForCount(resultSet.getInt("api_enter_for_count"));
				bean.setAutoRecommendCount(resultSet.getInt("auto_recommend_count"));
				bean.setHandRecommendCount(resultSet.getInt("hand_recommend_count"));
				retValue.add(bean);
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getVisitStatBeansByCategoryLimit(pk)."
							+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	// T_Get，T_Get，T_Get，T_Get

	@Override
	public Collection getCategoryStatBeansByLimit(String limit)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// Counts integral_log rows per reader, largest first. A reader with 5 entries comes before
		// one with 3. Readers with equal counts have no set order.
		sql.append("SELECT COUNT(*) AS num, rdid");
		sql.append(" FROM integral_log");
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}

		sql.append(" GROUP BY rdid");
		sql.append(" ORDER BY num DESC");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(30);
			resultSet = statement.executeQuery();

			while (resultSet.next()) {
				StatCategoryBean bean = new StatCategoryBean();
				// StatCategoryBean carries the per-reader count as number and the rdid as name.
				bean.setNumber(resultSet.getInt("num"));
				bean.setName(resultSet.getString("rdid"));

				retValue.add(bean);
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getCategoryStatBeansByLimit(pk)."
							+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}
	
	
	/**
	 * Returns each reader id with at least one matching integral_log row, once each, in no set
	 * order. WHERE is always appended, so limit must be a non-empty condition.
	 */
	@Override
	public Vector getRdidsByLimit(String limit)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Vector retValue = new Vector();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT DISTINCT rdid");
		sql.append(" FROM integral_log");
		sql.append(" WHERE "+limit);
		
		try {
			connection = DBUtils.getConnection();
			statement = connection
					.prepareStatement(sql.toString());
			statement.setQueryTimeout(30);
			resultSet = statement.executeQuery();

			while (resultSet.next()) {
				
				// A Vector is filled here, unlike the ArrayList used by the other listings, and
				// the ids are held as plain strings.
				retValue.add(resultSet.getString("rdid"));
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getCategoryStatBeansByLimit(pk)."
							+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}
	
	/**
	 * 统计积分榜
	 */
	@Override
	public Collection getCategoryStatBeansByTotalScoreLimit(String limit)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// Sums scores per reader and sorts by the total, highest first. For example, entries of
		// 10, -3 and 5 for one reader give 12, so negative entries lower the rank.
		sql.append("SELECT SUM(scores) AS num, rdid");
		sql.append(" FROM integral_log");
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}

		sql.append(" GROUP BY rdid");
		sql.append(" ORDER BY num DESC");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(30);
			resultSet = statement.executeQuery();

			while (resultSet.next()) {
				StatCategoryBean bean = new StatCategoryBean();
				// The summed score goes into number. A reader whose total is SQL NULL is read as 0
				// by getInt.
				bean.setNumber(resultSet.getInt("num"));
				bean.setName(resultSet.getString("rdid"));

				retValue.add(bean);
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： IntegralLogDAOImplJDBC.getCategoryStatBeansTotalBeansByLimit(pk)."
							+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * 更新系统访问记录统计值
	 */
	@Override
	public void increaseFieldCount(int id, String fieldName)
			throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		// fieldName is both the target and the source of the assignment, so it must name an
		// integer column of action_visit_stat. The database adds 1 inside the single UPDATE, so
		// two concurrent calls each add their own 1 instead of overwriting each other.
		String sql = "UPDATE action_visit_stat SET " + fieldName + " = "
				+ fieldName + " + 1 WHERE id = ?";
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			// Anything other than one updated row, including a missing id, becomes
			// ObjectNotFoundException.
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException(
						"Cannot update the enter_for_num in table integral_act_special. Please contact Web site Administrator.");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"Error executing SQL in IntegralActSpecialDAOImplJDBC.increaseFieldCount.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}
	
	/**
	 * 更新系统访问记录统计值(增加多个)
	 */
	@Override
	public void increaseFieldCountCache(int id, String fieldName, int count)
			throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		// count is written into the SQL as a literal. With fieldName web_view_count and count 5
		// the text becomes SET web_view_count = web_view_count + 5. A negative count yields + -3
		// and lowers the value.
		String sql = "UPDATE action_visit_stat SET " + fieldName + " = "
				+ fieldName + " + "+count+" WHERE id = ?";
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			// As in increaseFieldCount, exactly one row must change, otherwise
			// ObjectNotFoundException is thrown.
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException(
						"Cannot update the enter_for_num in table integral_act_special. Please contact Web site Administrator.");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"Error executing SQL in IntegralActSpecialDAOImplJDBC.increaseFieldCountCache.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}
	
	/**
	 * 设置系统访问记录统计值及最高在线时间
	 */
	@Override
	public void updateFieldCountMaxOnline(int id, String fieldName, int count,Timestamp maxOnlineTime)
			throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		// Overwrites fieldName with count instead of adding to it, and sets max_online_time in the
		// same statement, so the stored peak value and its time always change together.
		String sql = "UPDATE action_visit_stat SET " + fieldName + " = ?, max_online_time = ?"
				+ " WHERE id = ?";
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			// The indexes follow the placeholder order: the new value, then the time, then the row
			// id.
			statement.setInt(1, count);
			statement.setTimestamp(2, maxOnlineTime);
			statement.setInt(3, id);
			// If no row has this id, nothing is written and ObjectNotFoundException is thrown.
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException(
						"Cannot update the enter_for_num in table integral_act_special. Please contact Web site Administrator.");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"Error executing SQL in IntegralActSpecialDAOImplJDBC.increaseFieldCount.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

}
