/*
 * Reads and writes rows of the action_date_arrange table over plain JDBC, turning each selected
 * row into a DateArrangeBean and taking the columns of new or changed rows as separate arguments.
 * Every method stands alone: it builds its SQL in a StringBuffer, takes a fresh connection from
 * DBUtils, runs one statement with a query timeout, and closes what it opened in a finally block.
 * No state is shared between calls and no call order is required. SQLExceptions are rethrown as
 * DatabaseException, and the single-row writes also check the affected-row count. Several reads
 * take SQL fragments from the caller for their WHERE and ORDER BY clauses and append them as
 * given.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.DateArrangeBean;
import com.telrivo.db.DateArrangeDAO;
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

import net.javaseeker.core.db.DBUtils;

/**
 * The class declares no fields, so every call works only with its arguments and the connection it
 * opens itself.
 */
public class DateArrangeDAOImplJDBC implements DateArrangeDAO {

	/**
	 * Inserts one row from the seventeen arguments; id and enter_for_num are not in the column
	 * list, so this method never supplies them. A row count other than one raises CreateException,
	 * while a JDBC failure becomes DatabaseException.
	 */
	@Override
	public void create(String libcode, int specialId, int departId,
			Timestamp actionDate, String startTime, String endTime,
			String signStartTime, String signEndTime, int enterForLimitNum,
			int isHiddenTime, int enterForStartDateNum,
			String enterForStartTime, int enterForEndDateNum,
			String enterForEndTime, int cancelEndDateNum,
			String cancelEndTime, String subjectTitle) throws CreateException,
			DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;

		// The buffer is sized at 512 characters so the long column lists can be appended without
		// it having to grow.
		StringBuffer sql = new StringBuffer(512);

		// 生成SQL语句
		sql.append("INSERT INTO action_date_arrange (libcode, special_id, depart_id, action_date, start_time,");
		sql.append(" end_time, sign_start_time, sign_end_time, enter_for_limit_num, is_hidden_time, enter_fort_start_date_num,");
		sql.append(" enter_fort_start_date_time, enter_fort_end_date_num, enter_fort_end_date_time, cancel_end_date_num, cancel_end_date_time, subject_title)");
		// Seventeen placeholders, one per listed column; the setters below fill them by position,
		// so a column added here needs both another "?" and a matching setter with the same index.
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		try {
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			// The JDBC query timeout is given in seconds, so the driver may abandon the statement
			// after 10 seconds and raise an SQLException, which the catch block below reports.
			pstatement.setQueryTimeout(10);

			// Indexes follow the column order of the INSERT, so the Java names and the column
			// names differ in places: enterForStartTime goes to enter_fort_start_date_time at 12,
			// and cancelEndTime to cancel_end_date_time at 16.
			pstatement.setString(1, libcode);
			pstatement.setInt(2, specialId);
			pstatement.setInt(3, departId);
			pstatement.setTimestamp(4, actionDate);
			pstatement.setString(5, startTime);
			pstatement.setString(6, endTime);
			pstatement.setString(7, signStartTime);
			pstatement.setString(8, signEndTime);
			pstatement.setInt(9, enterForLimitNum);
			pstatement.setInt(10, isHiddenTime);
			pstatement.setInt(11, enterForStartDateNum);
			pstatement.setString(12, enterForStartTime);
			pstatement.setInt(13, enterForEndDateNum);
			pstatement.setString(14, enterForEndTime);
			pstatement.setInt(15, cancelEndDateNum);
			pstatement.setString(16, cancelEndTime);
			pstatement.setString(17, subjectTitle);

			// executeUpdate returns the number of rows inserted; anything other than exactly one
			// is reported as a failed create.
			if (pstatement.executeUpdate() != 1) {
				throw new CreateException("创建记录出错！");
			}
		} catch (SQLException sqle) {
			// The SQLException text is appended to the message, so the driver's own error
			// description reaches the caller.
			throw new DatabaseException("执行SQL语句发生错误：DateArrangeDAOImplJDBC.create."
					+ sqle);
		} finally {
			// These run on every path, including the early throws above; the statement is closed
			// before the connection that created it.
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Overwrites all seventeen writable columns of the row whose id matches. The caller must pass
	 * every value again, because a column that is left out is not kept; each one is set from its
	 * argument.
	 */
	@Override
	public void update(int id, String libcode, int specialId, int departId,
			Timestamp actionDate, String startTime, String endTime,
			String signStartTime, String signEndTime, int enterForLimitNum,
			int isHiddenTime, int enterForStartDateNum,
			String enterForStartTime, int enterForEndDateNum,
			String enterForEndTime, int cancelEndDateNum,
			String cancelEndTime, String subjectTitle) throws DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;

		StringBuffer sql = new StringBuffer(512);

		// 生成SQL语句
		sql.append("UPDATE action_date_arrange SET libcode = ?, special_id = ?, depart_id = ?, action_date = ?,");
		sql.append(" start_time = ?, end_time = ?, sign_start_time = ?, sign_end_time = ?, enter_for_limit_num = ?, is_hidden_time = ?, enter_fort_start_date_num = ?,");
		sql.append(" enter_fort_start_date_time = ?, enter_fort_end_date_num = ?, enter_fort_end_date_time = ?, cancel_end_date_num = ?, cancel_end_date_time = ?, subject_title = ?");
		// id is the eighteenth placeholder and comes after the SET values, so its setter uses
		// index 18.
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setQueryTimeout(10);

			pstatement.setString(1, libcode);
			pstatement.setInt(2, specialId);
			pstatement.setInt(3, departId);
			pstatement.setTimestamp(4, actionDate);
			pstatement.setString(5, startTime);
			pstatement.setString(6, endTime);
			pstatement.setString(7, signStartTime);
			pstatement.setString(8, signEndTime);
			pstatement.setInt(9, enterForLimitNum);
			pstatement.setInt(10, isHiddenTime);
			pstatement.setInt(11, enterForStartDateNum);
			pstatement.setString(12, enterForStartTime);
			pstatement.setInt(13, enterForEndDateNum);
			pstatement.setString(14, enterForEndTime);
			pstatement.setInt(15, cancelEndDateNum);
			pstatement.setString(16, cancelEndTime);
			pstatement.setString(17, subjectTitle);
			pstatement.setInt(18, id);

			// Zero rows means no row has this id. A count above one would mean id is not unique.
			// Either case is reported as DatabaseException, not ObjectNotFoundException.
			if (pstatement.executeUpdate() != 1) {
				throw new DatabaseException("修改记录出错！");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误：DateArrangeDAOImplJDBC.update." + sqle);
		} finally {
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Removes the single row with this id. A missing id surfaces as DatabaseException because the
	 * affected count is then zero.
	 */
	@Override
	public void delete(int id) throws DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;

		StringBuffer sql = new StringBuffer(512);

		// 生成SQL语句
		sql.append("DELETE FROM action_date_arrange");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setQueryTimeout(10);

			pstatement.setInt(1, id);

			if (pstatement.executeUpdate() != 1) {
				throw new DatabaseException("查找不到关键字id为" + id + "的记录");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误：DateArrangeDAOImplJDBC.delete." + sqle);
		} finally {
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Removes every row that has this special_id. Unlike delete, the affected count is not
	 * checked, so zero matching rows is not an error.
	 */
	@Override
	public void deleteBySpecialId(int specialId) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;

		// 生成SQL语句
		StringBuffer sql = new StringBuffer(512);

		sql.append("DELETE FROM action_date_arrange");
		sql.append(" WHERE special_id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setInt(1, specialId);

			statement.executeUpdate();
		} catch (SQLException sqle) {
			// The SQLException is not appended here, so the message names only the method.
			throw new DatabaseException(
					"执行SQL语句发生错误： DateArrangeDAOImplJDBC.deleteBySpecialId.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Loads one row by primary key into a new bean, including enter_for_num, which create and
	 * update do not write. ObjectNotFoundException is thrown when no row has the id.
	 */
	@Override
	public DateArrangeBean getBean(int id) throws ObjectNotFoundException,
			DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		StringBuffer sql = new StringBuffer(512);

		// 生成SQL语句
		sql.append("SELECT id, libcode, special_id, depart_id, action_date, start_time, end_time,");
		sql.append(" sign_start_time, sign_end_time, enter_for_limit_num, enter_for_num, is_hidden_time, enter_fort_start_date_num,");
		sql.append(" enter_fort_start_date_time, enter_fort_end_date_num, enter_fort_end_date_time, cancel_end_date_num, cancel_end_date_time, subject_title");
		sql.append(" FROM action_date_arrange");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setInt(1, id);

			resultSet = statement.executeQuery();

			// Only the first row is read; with id as the key there is at most one.
			if (resultSet.next()) {
				DateArrangeBean bean = new DateArrangeBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setDepartId(resultSet.getInt("depart_id"));
				bean.setActionDate(resultSet.getTimestamp("action_date"));
				bean.setStartTime(resultSet.getString("start_time"));
				bean.setEndTime(resultSet.getString("end_time"));
				bean.setSignStartTime(resultSet.getString("sign_start_time"));
				bean.setSignEndTime(resultSet.getString("sign_end_time"));
				bean.setEnterForLimitNum(resultSet
						.getInt("enter_for_limit_num"));
				// enter_for_num appears only in the SELECT lists, so its value comes from whatever
				// is already stored in the table.
				bean.setEnterForNum(resultSet.getInt("enter_for_num"));
				bean.setIsHiddenTime(resultSet.getInt("is_hidden_time"));
				bean.setEnterForStartDateNum(resultSet
						.getInt("enter_fort_start_date_num"));
				bean.setEnterForStartDateTime(resultSet
						.getString("enter_fort_start_date_time"));
				bean.setEnterForEndDateNum(resultSet
						.getInt("enter_fort_end_date_num"));
				bean.setEnterForEndDateTime(resultSet
						.getString("enter_fort_end_date_time"));
				bean.setCancelEndDateNum(resultSet
						.getInt("cancel_end_date_num"));
				bean.setCancelEndDateTime(resultSet
						.getString("cancel_end_date_time"));
				bean.setSubjectTitle(resultSet.getString("subject_title"));

				return bean;
			} else {
				throw new ObjectNotFoundException("检索不到主键为 (" + id + ") 的记录。");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： DateArrangeDAOImplJDBC.getBean.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Returns the first row matching the caller's WHERE condition. Without an ORDER BY, which row
	 * comes first is up to the database when several match. Unlike the other limit methods there
	 * is no empty-string check, so an empty limit leaves a bare WHERE.
	 */
	@Override
	public DateArrangeBean getBeanByLimit(String limit)
			throws ObjectNotFoundException, DatabaseException {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		StringBuffer sql = new StringBuffer(512);

		// 生成SQL语句
		sql.append("SELECT id, libcode, special_id, depart_id, action_date, start_time, end_time,");
		sql.append(" sign_start_time, sign_end_time, enter_for_limit_num, enter_for_num, is_hidden_time, enter_fort_start_date_num,");
		sql.append(" enter_fort_start_date_time, enter_fort_end_date_num, enter_fort_end_date_time, cancel_end_date_num, cancel_end_date_time, subject_title");
		sql.append(" FROM action_date_arrange");
		// The limit text becomes the whole condition, for example "special_id = 5 AND depart_id =
		// 2"; no parameters are bound afterwards.
		sql.append(" WHERE " + limit);

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				DateArrangeBean bean = new DateArrangeBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setDepartId(resultSet.getInt("depart_id"));
				bean.setActionDate(resultSet.getTimestamp("action_date"));
				bean.setStartTime(resultSet.getString("start_time"));
				bean.setEndTime(resultSet.getString("end_time"));
				bean.setSignStartTime(resultSet.getString("sign_start_time"));
				bean.setSignEndTime(resultSet.getString("sign_end_time"));
				bean.setEnterForLimitNum(resultSet
						.getInt("enter_for_limit_num"));
				bean.setEnterForNum(resultSet.getInt("enter_for_num"));
				bean.setIsHiddenTime(resultSet.getInt("is_hidden_time"));
				bean.setEnterForStartDateNum(resultSet
						.getInt("enter_fort_start_date_num"));
				bean.setEnterForStartDateTime(resultSet
						.getString("enter_fort_start_date_time"));
				bean.setEnterForEndDateNum(resultSet
						.getInt("enter_fort_end_date_num"));
				bean.setEnterForEndDateTime(resultSet
						.getString("enter_fort_end_date_time"));
				bean.setCancelEndDateNum(resultSet
						.getInt("cancel_end_date_num"));
				bean.setCancelEndDateTime(resultSet
						.getString("cancel_end_date_time"));
				bean.setSubjectTitle(resultSet.getString("subject_title"));

				return bean;
			} else {
				throw new ObjectNotFoundException("检索不到记录。");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： DateArrangeDAOImplJDBC.getBeanByLimit.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

	/**
	 * Counts rows matching the caller's condition. An empty string counts the whole table. A null
	 * limit throws NullPointerException at length() before any connection is taken.
	 */
	@Override
	public int getNumberOfBeansByLimit(String limit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		StringBuffer sql = new StringBuffer(512);

		// 生成SQL语句
		sql.append("SELECT Count(*)");
		sql.append(" FROM action_date_arrange");
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			resultSet = statement.executeQuery();

			// COUNT(*) always yields one row, so the else branch returning 0 is only a fallback.
			if (resultSet.next()) {
				return resultSet.getInt(1);
			} else {
				return 0;
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"Error executing SQL in DateArrangeDAOImplJDBC.getNumberOfDateArrangeBeansByLimit.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Adds up enter_for_limit_num over all rows with this special_id, for example rows with 30 and
	 * 20 give 50.
	 */
	@Override
	public int getTotalEnterForLimitNumber(int specialId)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		StringBuffer sql = new StringBuffer(512);

		// 生成SQL语句
		sql.append("SELECT SUM(enter_for_limit_num)");
		sql.append(" FROM action_date_arrange");
		sql.append(" WHERE special_id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setInt(1, specialId);

			resultSet = statement.executeQuery();

			// With no matching rows SUM yields SQL NULL, and getInt returns 0 for NULL, so the
			// result is 0 instead of an exception.
			if (resultSet.next()) {
				return resultSet.getInt(1);
			} else {
				return 0;
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"Error executing SQL in DateArrangeDAOImplJDBC.getTotalEnterForLimitNumber.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	public int getNumberByDateArrangeLimit(String query) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT SUM(enter_for_limit_num)");
		sql.append(" FROM action_date_arrange");
		if (query.length() > 0) {
			sql.append(" WHERE " + query);
		}

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			resultSet = statement.executeQuery();

			if (resultSet.next()) {
				return resultSet.getInt(1);
			} else {
				return 0;
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"Error executing SQL in DateArrangeDAOImplJDBC.getNumberByDateArrangeLimit.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Returns one page of rows: rows beans starting after the first offset rows, ordered by sort
	 * and order, filtered by keyLimit when it is non-empty. An offset past the last row gives an
	 * empty collection.
	 */
	@Override
	public Collection getBeansLimit(int offset, int rows, String sort,
			String order, String keyLimit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;

		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT id, libcode, special_id, depart_id, action_date, start_time, end_time,");
		sql.append(" sign_start_time, sign_end_time, enter_for_limit_num, enter_for_num, is_hidden_time, enter_fort_start_date_num,");
		sql.append(" enter_fort_start_date_time, enter_fort_end_date_num, enter_fort_end_date_time, cancel_end_date_num, cancel_end_date_time, subject_title");
		sql.append(" FROM action_date_arrange");
		if (keyLimit.length() > 0) {
			sql.append(" WHERE " + keyLimit);
		}
		// sort is a column name and order is expected to be a direction such as ASC or DESC; both
		// are appended as given.
		sql.append(" ORDER BY " + sort + " " + order);
		try {
			connection = DBUtils.getConnection();
			// A scroll-insensitive result set is required because absolute() below jumps straight
			// to the first row of the page.
			statement = connection.prepareStatement(sql.toString(),
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(10);
			// Capping the rows at offset + rows stops the driver from returning anything past the
			// page; with offset 20 and rows 10 at most 30 rows are fetched.
			statement.setMaxRows(offset + rows);
			// the fetch size is only a hint, so a driver refusing it is ignored
			try {
				statement.setFetchSize(rows);
			} catch (SQLException sqle) {
			}
			resultSet = statement.executeQuery();

			// absolute(offset + 1) positions on the first wanted row: offset 20 lands on row 21.
			// It returns false when the result has fewer rows, which ends the loop before any bean
			// is built.
			for (boolean loop = resultSet.absolute(offset + 1); loop == true; loop = resultSet
					.next()) {
				DateArrangeBean bean = new DateArrangeBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setDepartId(resultSet.getInt("depart_id"));
				bean.setActionDate(resultSet.getTimestamp("action_date"));
				bean.setStartTime(resultSet.getString("start_time"));
				bean.setEndTime(resultSet.getString("end_time"));
				bean.setSignStartTime(resultSet.getString("sign_start_time"));
				bean.setSignEndTime(resultSet.getString("sign_end_time"));
				bean.setEnterForLimitNum(resultSet
						.getInt("enter_for_limit_num"));
				bean.setEnterForNum(resultSet.getInt("enter_for_num"));
				bean.setIsHiddenTime(resultSet.getInt("is_hidden_time"));
				bean.setEnterForStartDateNum(resultSet
						.getInt("enter_fort_start_date_num"));
				bean.setEnterForStartDateTime(resultSet
						.getString("enter_fort_start_date_time"));
				bean.setEnterForEndDateNum(resultSet
						.getInt("enter_fort_end_date_num"));
				bean.setEnterForEndDateTime(resultSet
						.getString("enter_fort_end_date_time"));
				bean.setCancelEndDateNum(resultSet
						.getInt("cancel_end_date_num"));
				bean.setCancelEndDateTime(resultSet
						.getString("cancel_end_date_time"));
				bean.setSubjectTitle(resultSet.getString("subject_title"));
				retValue.add(bean);
				// The loop stops once the page holds rows beans; with offset 20 and rows 10 that
				// happens after row 30, and it also ends earlier when next() runs out of rows.
				if (retValue.size() != rows) {
					continue;
				}
				break;
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： DateArrangeDAOImplJDBC.getBeansLimit(pk)." + sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			// resetStatement is called while the statement is still open, before closeStatement
			// releases it.
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
		return retValue;
	}

	/**
	 * Returns every row matching keyLimit, or the whole table when it is empty, in the caller's
	 * order, with no paging.
	 */
	@Override
	public Collection getBeansByLimit(String sortAndOrder, String keyLimit)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;

		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT id, libcode, special_id, depart_id, action_date, start_time, end_time,");
		sql.append(" sign_start_time, sign_end_time, enter_for_limit_num, enter_for_num, is_hidden_time, enter_fort_start_date_num,");
		sql.append(" enter_fort_start_date_time, enter_fort_end_date_num, enter_fort_end_date_time, cancel_end_date_num, cancel_end_date_time, subject_title");
		sql.append(" FROM action_date_arrange");
		if (keyLimit.length() > 0) {
			sql.append(" WHERE " + keyLimit);
		}
		// sortAndOrder is the full ORDER BY text, for example "action_date DESC", so it cannot be
		// empty without breaking the SQL.
		sql.append(" ORDER BY " + sortAndOrder);
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();

			// Every row is added to the collection, so the result size equals the number of
			// matching rows.
			while (resultSet.next()) {
				DateArrangeBean bean = new DateArrangeBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setDepartId(resultSet.getInt("depart_id"));
				bean.setActionDate(resultSet.getTimestamp("action_date"));
				bean.setStartTime(resultSet.getString("start_time"));
				bean.setEndTime(resultSet.getString("end_time"));
				bean.setSignStartTime(resultSet.getString("sign_start_time"));
				bean.setSignEndTime(resultSet.getString("sign_end_time"));
				bean.setEnterForLimitNum(resultSet
						.getInt("enter_for_limit_num"));
				bean.setEnterForNum(resultSet.getInt("enter_for_num"));
				bean.setIsHiddenTime(resultSet.getInt("is_hidden_time"));
				bean.setEnterForStartDateNum(resultSet
						.getInt("enter_fort_start_date_num"));
				bean.setEnterForStartDateTime(resultSet
						.getString("enter_fort_start_date_time"));
				bean.setEnterForEndDateNum(resultSet
						.getInt("enter_fort_end_date_num"));
				bean.setEnterForEndDateTime(resultSet
						.getString("enter_fort_end_date_time"));
				bean.setCancelEndDateNum(resultSet
						.getInt("cancel_end_date_num"));
				bean.setCancelEndDateTime(resultSet
						.getString("cancel_end_date_time"));
				bean.setSubjectTitle(resultSet.getString("subject_title"));
				retValue.add(bean);
			}

		} catch (SQLException sqle) {
			throw new DatabaseException(
					"执行SQL语句发生错误： DateArrangeDAOImplJDBC.getBeansByLimit(pk)."
							+ sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
		return retValue;
	}

	/**
	 * Adds addNum to one column of the row with this id in a single UPDATE, so the database does
	 * the arithmetic without a read first. A negative addNum lowers the value.
	 */
	@Override
	public void increaseEnterForNum(int id, int addNum)
			throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;

		// The increment happens inside the database as "column = column + ?", so two concurrent
		// calls each add their amount instead of one overwriting the other.
		String sql = "UPDATE action_date_arrange SET enter_for_limit_num = enter_for_limit_num + ? WHERE id = ?";

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);

			statement.setInt(1, addNum);
			statement.setInt(2, id);

			// Zero affected rows means the id does not exist, and this is reported as
			// ObjectNotFoundException, not DatabaseException.
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException(
						"Cannot update the enter_for_num in table DateArrangeDAOImplJDBC. Please contact Web site Administrator.");
			}
		} catch (SQLException sqle) {
			throw new DatabaseException(
					"Error executing SQL in DateArrangeDAOImplJDBC.increaseEnterForNum.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

	}

}
