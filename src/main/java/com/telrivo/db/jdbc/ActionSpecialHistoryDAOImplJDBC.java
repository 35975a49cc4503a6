/*
 * Stores and reads rows of the action_special_history table over JDBC, using one pooled connection
 * per call taken from DBUtils and released in each method's finally block. create, update and
 * delete bind every value as a parameter and require exactly one affected row. getBean,
 * getNumberOfBeansLimit and getBeansLimit map rows to ActionSpecialHistoryBean objects or to a
 * count. The count and page methods take the same keyLimit WHERE fragment, so a caller can pair
 * them to size a listing and then fetch its pages. Every SQLException is rethrown as
 * DatabaseException carrying the exception's text.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionSpecialHistoryBean;
import com.telrivo.db.ActionSpecialHistoryDAO;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

public class ActionSpecialHistoryDAOImplJDBC implements ActionSpecialHistoryDAO {
	
	private static Logger log = (Logger) Logger.getInstance(ActionSpecialHistoryDAOImplJDBC.class);

	/**
	 * Columns allowed in ORDER BY. sortColumn checks against the lowercased name, so the entries
	 * must stay lowercase.
	 */
	private static final Set<String> SORT_COLUMNS = new HashSet<String>(Arrays.asList(
			"id", "libcode", "special_id", "date_id", "title", "sub_title", "content",
			"upload_pictures", "state", "create_member", "create_time"));

	/**
	 * Trims the sort name and returns it in its own case when its lowercase form is listed, and
	 * returns "id" otherwise, including for null. For example, " Title " gives "Title" and "name"
	 * gives "id".
	 */
	private static String sortColumn(String sort) {
		String column = (sort == null) ? "" : sort.trim();
		return SORT_COLUMNS.contains(column.toLowerCase()) ? column : "id";
	}

	/**
	 * Accepts only ASC or DESC, in any case, after trimming. Anything else, null included, yields
	 * an empty string, so the ORDER BY falls back to the database's default ascending order.
	 */
	private static String sortOrder(String order) {
		String value = (order == null) ? "" : order.trim();
		if (value.equalsIgnoreCase("ASC") || value.equalsIgnoreCase("DESC")) {
			return value;
		}
		return "";
	}

	@Override
	public void create(String libcode, int specialId, int dateId,
			String title, String subTitle, String content,
			String uploadPictures, int state, String createMember,
			Timestamp createTime) throws CreateException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("INSERT INTO action_special_history (libcode, special_id, date_id, title, sub_title, content,");
		sql.append(" upload_pictures, state, create_member, create_time)");
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			// The driver cancels a statement that runs past ten seconds with an SQLException,
			// which reaches the caller as DatabaseException.
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			statement.setInt(2, specialId);
			statement.setInt(3, dateId);
			statement.setString(4, title);
			statement.setString(5, subTitle);
			statement.setString(6, content);
			statement.setString(7, uploadPictures);
			statement.setInt(8, state);
			statement.setString(9, createMember);
			statement.setTimestamp(10, createTime);
			// A row count other than one means the insert did not take, so the caller gets
			// CreateException rather than a silent success.
			if (statement.executeUpdate() != 1) {
				throw new CreateException("创建记录出错！");
			}
		}
		// Handle the SQLException here.
		catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionSpecialHistoryDAOImplJDBC.create." + sqle);
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	@Override
	public void update(int id, int specialId, int dateId, String title,
			String subTitle, String content, String uploadPictures, int state)
			throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_special_history SET special_id = ?, date_id = ?, title = ?, sub_title = ?,");
		sql.append(" content = ?, upload_pictures = ?, state = ?");
		sql.append(" WHERE id = ?");
		
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, specialId);
			statement.setInt(2, dateId);
			statement.setString(3, title);
			statement.setString(4, subTitle);
			// Unlike the other text columns, content is streamed as characters, with its length as
			// the stream size. Because content is dereferenced for that length, callers pass a
			// non-null string.
			statement.setCharacterStream(5, new java.io.StringReader(content), content.length());
			statement.setString(6, uploadPictures);
			statement.setInt(7, state);
			statement.setInt(8, id);
			// Zero rows means no record has this id. The same exception is also thrown if more
			// than one row matched.
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}			
		}
		// Handle the SQLException here.
		catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionSpecialHistoryDAOImplJDBC.update." + sqle);
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	@Override
	public void delete(int id) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM action_special_history");
		sql.append(" WHERE id = ?");
		
		try {
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setQueryTimeout(10);
			pstatement.setInt(1, id);
			// As in update, any count other than one is reported as a missing record.
			if (pstatement.executeUpdate() != 1) {
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}			
		}
		// Handle the SQLException here.
		catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionSpecialHistoryDAOImplJDBC.delete." + sqle);
		}
		finally {
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}

	@Override
	public ActionSpecialHistoryBean getBean(int id) throws ObjectNotFoundException,
			DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		ResultSet resultSet = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT libcode, special_id, date_id, title, sub_title, content, upload_pictures, state, create_member, create_time");
		sql.append(" FROM action_special_history");
		sql.append(" WHERE id = ?");
		
		try {
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setQueryTimeout(10);
			pstatement.setInt(1, id);
			resultSet = pstatement.executeQuery();
			if (resultSet.next()) {
				ActionSpecialHistoryBean bean = new ActionSpecialHistoryBean();
				// The id column is not selected, so the bean takes the id that was searched for.
				bean.setId(id);
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setDateId(resultSet.getInt("date_id"));
				bean.setTitle(resultSet.getString("title"));
				bean.setSubTitle(resultSet.getString("sub_title"));
				bean.setContent(resultSet.getString("content"));
				bean.setUploadPictures(resultSet.getString("upload_pictures"));
				bean.setState(resultSet.getInt("state"));
				bean.setCreateMember(resultSet.getString("create_member"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				return bean;
			}
			else {
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}
		}
		catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionSpecialHistoryDAOImplJDBC.getBean." + sqle);
		}
		finally {
			// Resources are closed in reverse order of acquisition: result set, then statement,
			// then connection.
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}

	@Override
	public int getNumberOfBeansLimit(String keyLimit) throws DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		ResultSet resultSet = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT COUNT(*) FROM action_special_history");
		// An empty keyLimit counts every row. Otherwise the fragment is appended verbatim after
		// WHERE, so it must be a complete SQL condition such as "state = 1".
		if (keyLimit.length() > 0) {
			sql.append(" WHERE " + keyLimit);
		}
		try {
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setQueryTimeout(10);
			resultSet = pstatement.executeQuery();
			if (resultSet.next()) {
				return resultSet.getInt(1);
			}
		}
		catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionSpecialHistoryDAOImplJDBC.getNumberOfBeansLimit." + sqle);
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
		// Reached only when the count query returns no row.
		return 0;
	}
	
	@Override
	public Collection getBeansLimit(int offset, int rows, String sort, String order, String keyLimit)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new java.util.ArrayList();
		ResultSet resultSet = null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, libcode, special_id, date_id, title, sub_title, content, upload_pictures, state, create_member, create_time");
		sql.append(" FROM action_special_history");
		if (keyLimit.length() > 0) {
			sql.append(" WHERE " + keyLimit);
		}
		// The sort column and direction pass through the two whitelists above before being joined
		// into the SQL text.
		sql.append(" ORDER BY " + sortColumn(sort) + " " + sortOrder(order));

		try {
			connection = DBUtils.getConnection();
			// A scrollable result set is requested so that absolute() can jump straight to the
			// first wanted row.
			statement = connection.prepareStatement(sql.toString(), java.sql.ResultSet.TYPE_SCROLL_INSENSITIVE, java.sql.ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(10);
			// Caps the rows the driver returns at offset + rows. For example, offset 20 and rows
			// 10 end the result at row 30. With both at zero the cap is 0, which JDBC treats as no
			// limit.
			statement.setMaxRows(offset + rows);
			try {
				statement.setFetchSize(rows);
			}
			catch (SQLException sqle1) {
				// the fetch size is only a hint; ignore drivers that reject it
			}
			resultSet = statement.executeQuery();

			// Rows are numbered from 1, so offset 20 moves to row 21. If the result holds 20 or
			// fewer rows this returns false, and the empty collection is returned.
			boolean loop = resultSet.absolute(offset + 1);
			while (loop) {
				ActionSpecialHistoryBean bean = new ActionSpecialHistoryBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setDateId(resultSet.getInt("date_id"));
				bean.setTitle(resultSet.getString("title"));
				bean.setSubTitle(resultSet.getString("sub_title"));
				bean.setContent(resultSet.getString("content"));
				bean.setUploadPictures(resultSet.getString("upload_pictures"));
				bean.setState(resultSet.getInt("state"));
				bean.setCreateMember(resultSet.getString("create_member"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				retValue.add(bean);
				// Stops once rows beans are collected, so offset 20 with rows 10 yields rows 21 to
				// 30. With rows 0 the size never matches, and the loop reads to the end of the
				// result.
				if (retValue.size() == rows) {
					break;
				}
				loop = resultSet.next();
			}
			return retValue;
		}
		catch (SQLException sqle) {
			// Unlike the other methods in this class, this catch wraps the exception without
			// logging it first.
			throw new DatabaseException("执行SQL语句发生错误： ActionSpecialHistoryDAOImplJDBC.getBeansLimit(pk)." + sqle);
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			// Here the statement goes through resetStatement before it is closed.
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

}
