/*
 * JDBC access to action_time_segment: reads map each row's nine columns onto a TimeArrangeBean,
 * and writes check the affected-row count. Every query runs through one of three helpers: getBeans
 * for row lists with optional paging, getNumberOfTimeSegmentBeansByLimit for counts, and update
 * for INSERT, UPDATE and DELETE. Each helper opens its own DBUtils connection, binds parameters by
 * position with setObject, sets a 10-second timeout and closes everything in finally. A
 * SQLException is logged and rethrown as DatabaseException naming the method.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.TimeArrangeBean;
import com.telrivo.db.TimeArrangeDAO;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

/**
 * 活动时间段表 action_time_segment 的DAO实现类.
 */
public class TimeArrangeDAOImplJDBC implements TimeArrangeDAO {

	private static Logger log = Logger.getLogger(TimeArrangeDAOImplJDBC.class);

	/**
	 * Column list shared by every SELECT. getBeans reads the same names, so a column added here
	 * must also be mapped there.
	 */
	private static final String COLUMNS = "id, libcode, year, vacation, time_segment, depart_id, special_id, enter_for_limit_num, enter_for_num";

	@Override
	public TimeArrangeBean getById(int id) throws ObjectNotFoundException, DatabaseException {
		List params = new ArrayList();
		params.add(id);
		// Only the first bean is returned; with no row, ObjectNotFoundException is thrown instead
		// of returning null.
		Collection beans = getBeans(0, 0, "SELECT " + COLUMNS + " FROM action_time_segment WHERE id = ?", params);
		if (beans.isEmpty()) {
			throw new ObjectNotFoundException("检索不到主键为 (" + id + ") 的记录。");
		}
		return (TimeArrangeBean) beans.iterator().next();
	}

	@Override
	public Collection getBeansBySpecialId(int specialId) throws DatabaseException {
		List params = new ArrayList();
		params.add(specialId);
		// Rows come back ordered by the time_segment text.
		return getBeans(0, 0, "SELECT " + COLUMNS + " FROM action_time_segment WHERE special_id = ? ORDER BY time_segment", params);
	}

	@Override
	public Collection getBeansByLimit(int pageRequestedUnLimited, int numberItem, String libcode, String orderBy, List params)
			throws DatabaseException {
		// pageRequestedUnLimited is used as the row offset and numberItem as the page size; for
		// example, 20 and 10 return rows 21 to 30 of the ordered result.
		List values = new ArrayList();
		values.add(libcode);
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT " + COLUMNS + " FROM action_time_segment WHERE libcode = ?");
		// orderBy is inserted into the SQL text as given; an empty string leaves the order to the
		// database.
		if (orderBy.length() > 0) {
			sql.append(" ORDER BY " + orderBy);
		}
		return getBeans(pageRequestedUnLimited, numberItem, sql.toString(), values);
	}

	@Override
	public Collection getBeansByLimit(String libcode, String condition, List params) throws DatabaseException {
		List values = new ArrayList();
		// libcode always binds to the first placeholder, so any placeholders in condition take
		// params in order from the second position on.
		values.add(libcode);
		values.addAll(params);
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT " + COLUMNS + " FROM action_time_segment WHERE libcode = ?");
		if (condition.length() > 0) {
			sql.append(" AND " + condition);
		}
		return getBeans(0, 0, sql.toString(), values);
	}

	@Override
	public int getNumberOfTimeSegmentBeansByLimit(String condition, List params) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT COUNT(*) FROM action_time_segment");
		// condition becomes the whole WHERE clause, and params bind to its placeholders starting
		// at position 1; an empty condition counts every row.
		if (condition.length() > 0) {
			sql.append(" WHERE " + condition);
		}
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			for (int i = 0; i < params.size(); i++) {
				statement.setObject(i + 1, params.get(i));
			}
			resultSet = statement.executeQuery();
			// COUNT(*) without GROUP BY yields one row, so the 0 branch only covers an empty
			// result set.
			return resultSet.next() ? resultSet.getInt(1) : 0;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： TimeArrangeDAOImplJDBC.getNumberOfTimeSegmentBeansByLimit.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	@Override
	public void deleteById(int id) throws ObjectNotFoundException, DatabaseException {
		// executeUpdate returns the affected-row count, so 0 means no row had this id.
		if (update("DELETE FROM action_time_segment WHERE id = ?", new Object[] {id}, "deleteById") == 0) {
			throw new ObjectNotFoundException("不能删除主键为 (" + id + ") 的记录。");
		}
	}

	@Override
	public void update(TimeArrangeBean bean) throws ObjectNotFoundException, DatabaseException {
		// Any count other than exactly one updated row, including none for a missing id, is
		// reported as not found.
		if (update("UPDATE action_time_segment SET libcode = ?, year = ?, vacation = ?, time_segment = ?, depart_id = ?,"
				+ " special_id = ?, enter_for_limit_num = ?, enter_for_num = ? WHERE id = ?",
				new Object[] {bean.getLibcode(), bean.getYear(), bean.getVacation(), bean.getTimeSegment(), bean.getDepartId(),
						bean.getSpecialId(), bean.getEnterForLimitNum(), bean.getEnterForNum(), bean.getId()}, "update") != 1) {
			throw new ObjectNotFoundException("更新记录失败。");
		}
	}

	@Override
	public void create(TimeArrangeBean bean) throws CreateException, DatabaseException {
		// id is left out of the INSERT, so the database assigns it; the bean's id is not set
		// afterwards.
		if (update("INSERT INTO action_time_segment (libcode, year, vacation, time_segment, depart_id, special_id,"
				+ " enter_for_limit_num, enter_for_num) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
				new Object[] {bean.getLibcode(), bean.getYear(), bean.getVacation(), bean.getTimeSegment(), bean.getDepartId(),
						bean.getSpecialId(), bean.getEnterForLimitNum(), bean.getEnterForNum()}, "create") != 1) {
			throw new CreateException("创建记录失败！");
		}
	}

	@Override
	public boolean isExistById(int id) throws DatabaseException {
		List params = new ArrayList();
		params.add(id);
		// Reuses the count query with id as its only parameter; any count above zero means the row
		// exists.
		return getNumberOfTimeSegmentBeansByLimit("id = ?", params) > 0;
	}

	private Collection getBeans(int offset, int rowsToReturn, String sql, List params) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();
		try {
			connection = DBUtils.getConnection();
			// A scroll-insensitive result set is needed because absolute() jumps straight to the
			// first wanted row.
			statement = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(10);
			// setMaxRows caps the result at offset + rowsToReturn rows, so the database stops
			// after the page; rowsToReturn 0 means no cap.
			if (rowsToReturn > 0) {
				statement.setMaxRows(offset + rowsToReturn);
			}
			for (int i = 0; i < params.size(); i++) {
				statement.setObject(i + 1, params.get(i));
			}
			resultSet = statement.executeQuery();
			// absolute(offset + 1) positions on the first row of the page, so offset 0 gives row
			// 1. With fewer rows it returns false and the collection stays empty.
			for (boolean loop = resultSet.absolute(offset + 1); loop; loop = resultSet.next()) {
				TimeArrangeBean bean = new TimeArrangeBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setYear(resultSet.getString("year"));
				bean.setVacation(resultSet.getString("vacation"));
				bean.setTimeSegment(resultSet.getString("time_segment"));
				bean.setDepartId(resultSet.getInt("depart_id"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setEnterForLimitNum(resultSet.getInt("enter_for_limit_num"));
				bean.setEnterForNum(resultSet.getInt("enter_for_num"));
				retValue.add(bean);
			}
			return retValue;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： TimeArrangeDAOImplJDBC.getBeans.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	private int update(String sql, Object[] params, String method) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			// Returns the affected-row count; each caller decides which count means success.
			return statement.executeUpdate();
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： TimeArrangeDAOImplJDBC." + method + ".");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
}
