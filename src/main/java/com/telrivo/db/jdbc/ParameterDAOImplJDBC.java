/*
 * Reads and writes four tables (special types, special brands, service areas and site names)
 * through plain JDBC, with each row keyed by an integer id and grouped by a libcode. Every method
 * follows one pattern: take a connection from DBUtils, prepare one parameterized statement with a
 * ten-second timeout, run it, map rows into ActionParameterBean or ActionSiteNameBean, and close
 * the resources in the finally block. No state is kept between calls, so methods can be called in
 * any order and each runs on its own connection. Row-count checks turn missing rows into
 * ObjectNotFoundException or CreateException, and any SQLException is logged and rethrown as
 * DatabaseException.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionParameterBean;
import com.telrivo.db.ActionSiteNameBean;
import com.telrivo.db.ParameterDAO;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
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
 * Each call works only on local variables and its own connection, so calls never share data
 * through an instance; the sole field is the static logger.
 */
public class ParameterDAOImplJDBC implements ParameterDAO {
	/**
	 * Shared by all instances; every catch block writes the full SQLException with its stack trace
	 * here before rethrowing a DatabaseException.
	 */
	private static Logger log = (Logger) Logger.getInstance(ParameterDAOImplJDBC.class);

	/**
	 * Existence check only: returns normally when at least one special-type row matches both
	 * libcode and name, and throws ObjectNotFoundException naming the name when none does. Nothing
	 * from the row is returned to the caller.
	 */
	public void findSpecialTypeByName(String libcode, String name) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		// The SQL is built from fixed text only; libcode and name reach the database as bound
		// parameters, so their contents never change the statement's shape.
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT name");
		sql.append(" FROM action_special_type");
		sql.append(" WHERE libcode = ? AND name = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			// Under JDBC the timeout is in seconds; a statement running past ten seconds fails
			// with an SQLException, which the catch below turns into a DatabaseException.
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			statement.setString(2, name);
			resultSet = statement.executeQuery();
			// A single next() is enough because only presence matters, so a second matching row is
			// neither read nor reported. ObjectNotFoundException is not an SQLException, so it
			// skips the catch block and leaves the method directly, while finally still closes the
			// resources.
			if (!resultSet.next()) {
				throw new ObjectNotFoundException(new StringBuilder("检索不到关键为 (").append(name)
						.append(") 的记录。").toString());
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			// The message appends the SQLException's text, but the exception object itself is not
			// attached, so the stack trace survives only in the log entry above.
			throw new DatabaseException(new StringBuilder(
					"执行SQL语句发生错误：ParameterDAOImplJDBC.findSpecialTypeByName.").append(sqle).toString());
		} finally {
			// Closing runs in reverse order of opening and also on the not-found and error paths.
			// Any of the three variables can still be null here when getConnection,
			// prepareStatement or executeQuery threw before assigning it.
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Inserts one special-type row. The id column is not supplied and is not returned, so a caller
	 * needing the new id must read it back, for example through getSpecialTypeBeans. No check for
	 * an existing name is made here; findSpecialTypeByName is the separate check.
	 */
	public void createSpecialType(String libcode, String name, int showOrder) throws CreateException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("INSERT INTO action_special_type (libcode, name, show_order)");
		sql.append(" VALUES(?, ?, ?)");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			statement.setString(2, name);
			statement.setInt(3, showOrder);
			// executeUpdate returns the affected row count; anything other than exactly one row is
			// reported as CreateException. A constraint violation from the database arrives
			// instead as an SQLException and becomes a DatabaseException.
			if (statement.executeUpdate() != 1) {
				throw new CreateException("创建记录失败！");
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			// Unlike the lookup methods, this message omits the SQLException text; the detail is
			// kept only in the log.
			throw new DatabaseException("执行SQL发生错误：ParameterDAOImplJDBC.createSpecialType.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Same insert pattern as createSpecialType, targeting the special-brand table with the same
	 * three columns and the same exactly-one-row rule.
	 */
	public void createSpecialBrand(String libcode, String name, int showOrder) throws CreateException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("INSERT INTO action_special_brand (libcode, name, show_order)");
		sql.append(" VALUES(?, ?, ?)");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			statement.setString(2, name);
			statement.setInt(3, showOrder);
			if (statement.executeUpdate() != 1) {
				throw new CreateException("创建记录失败！");
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ParameterDAOImplJDBC.createSpecialBrand.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Same insert pattern for the service-area table; libcode groups the row, and name and
	 * showOrder are stored as given.
	 */
	public void createServiceArea(String libcode, String name, int showOrder) throws CreateException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("INSERT INTO action_service_area (libcode, name, show_order)");
		sql.append(" VALUES(?, ?, ?)");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			statement.setString(2, name);
			statement.setInt(3, showOrder);
			if (statement.executeUpdate() != 1) {
				throw new CreateException("创建记录失败！");
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ParameterDAOImplJDBC.createServiceArea.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Inserts a site-name row with eight columns. Parameter positions follow the column list in
	 * order: libcode 1, name 2, content 3, site_manager 4, show_order 5, fee 6, is_auditing 7,
	 * state 8. Adding a column means changing both the list and every later index.
	 */
	public void createSiteName(String libcode, String name, String content, String siteManager, int showOrder, double fee, int isAuditing, int state) throws CreateException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("INSERT INTO action_site_name (libcode, name, content, site_manager, show_order, fee, is_auditing, state)");
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			statement.setString(2, name);
			statement.setString(3, content);
			statement.setString(4, siteManager);
			statement.setInt(5, showOrder);
			// fee is bound as a double and read back with getDouble in both getters, so the Java
			// side always handles it as a double.
			statement.setDouble(6, fee);
			statement.setInt(7, isAuditing);
			statement.setInt(8, state);
			if (statement.executeUpdate() != 1) {
				throw new CreateException("创建记录出错！");
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException(new StringBuilder(
					"执行SQL语句发生错误：ActionRemarkDAOImplJDBC.createSiteName.").append(sqle).toString());
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Rewrites name and show_order of the special-type row with the given id. libcode is not in
	 * the SET list, so this method never moves a row to another libcode.
	 */
	public void updateSpecialType(int id, String name, int showOrder) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_special_type SET name = ?, show_order = ?");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, name);
			statement.setInt(2, showOrder);
			statement.setInt(3, id);
			// Zero affected rows means no row has this id; because the check is != 1, a count
			// above one would also be reported as not found. Example: id 42 with no matching row
			// makes executeUpdate return 0 and raises an ObjectNotFoundException naming 42.
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException(new StringBuilder("不能修改主键为 (").append(id)
						.append(") 的记录。").toString());
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ParameterDAOImplJDBC.updateSpecialType.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Same update pattern as updateSpecialType, applied to the special-brand table.
	 */
	public void updateSpecialBrand(int id, String name, int showOrder) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_special_brand SET name = ?, show_order = ?");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, name);
			statement.setInt(2, showOrder);
			statement.setInt(3, id);
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException(new StringBuilder("不能修改主键为 (").append(id)
						.append(") 的记录。").toString());
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ParameterDAOImplJDBC.updateSpecialBrand.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Same update pattern as updateSpecialType, applied to the service-area table.
	 */
	public void updateServiceArea(int id, String name, int showOrder) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_service_area SET name = ?, show_order = ?");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, name);
			statement.setInt(2, showOrder);
			statement.setInt(3, id);
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException(new StringBuilder("不能修改主键为 (").append(id)
						.append(") 的记录。").toString());
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ParameterDAOImplJDBC.updateServiceArea.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Updates every site-name column except libcode for one id, so callers must pass all seven
	 * values. A null string passed to setString is stored as SQL NULL and overwrites the stored
	 * value.
	 */
	public void updateSiteName(int id, String name, String content, String siteManager, int showOrder, double fee, int isAuditing, int state) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_site_name SET name = ?, content = ?, site_manager = ?, show_order = ?,");
		sql.append(" fee = ?, is_auditing = ?, state = ?");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, name);
			statement.setString(2, content);
			statement.setString(3, siteManager);
			statement.setInt(4, showOrder);
			statement.setDouble(5, fee);
			statement.setInt(6, isAuditing);
			statement.setInt(7, state);
			// id is bound at position 8 because the WHERE placeholder comes after the seven SET
			// placeholders.
			statement.setInt(8, id);
			// Unlike the other update methods, this not-found message carries no id.
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException("修改记录出错！");
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException(new StringBuilder(
					"执行SQL语句发生错误：ActionRemarkDAOImplJDBC.updateSiteName.").append(sqle).toString());
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Removes the special-type row with the given id.
	 */
	public void deleteSpecialType(int id) throws DatabaseException, ObjectNotFoundException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM action_special_type");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			// The test is == 0 rather than != 1, so removing more than one row counts as success;
			// only a count of zero raises ObjectNotFoundException with the id.
			if (statement.executeUpdate() == 0) {
				throw new ObjectNotFoundException(new StringBuilder("不能删除主键为 (").append(id)
						.append(") 的记录。").toString());
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ParameterDAOImplJDBC.deleteSpecialType.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Delete by id on the special-brand table, with the same zero-row rule as deleteSpecialType.
	 */
	public void deleteSpecialBrand(int id) throws DatabaseException, ObjectNotFoundException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM action_special_brand");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			if (statement.executeUpdate() == 0) {
				throw new ObjectNotFoundException(new StringBuilder("不能删除主键为 (").append(id)
						.append(") 的记录。").toString());
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ParameterDAOImplJDBC.deleteSpecialBrand.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Delete by id on the service-area table, with the same zero-row rule as deleteSpecialType.
	 */
	public void deleteServiceArea(int id) throws DatabaseException, ObjectNotFoundException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM action_service_area");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			if (statement.executeUpdate() == 0) {
				throw new ObjectNotFoundException(new StringBuilder("不能删除主键为 (").append(id)
						.append(") 的记录。").toString());
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ParameterDAOImplJDBC.deleteServiceArea.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Delete by id on the site-name table, with the same zero-row rule as deleteSpecialType.
	 */
	public void deleteSiteName(int id) throws DatabaseException, ObjectNotFoundException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM action_site_name");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			if (statement.executeUpdate() == 0) {
				throw new ObjectNotFoundException(new StringBuilder("不能删除主键为 (").append(id)
						.append(") 的记录。").toString());
			}
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ParameterDAOImplJDBC.deleteSiteName.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Loads one special-type row by id into an ActionParameterBean.
	 */
	public ActionParameterBean getSpecialTypeBean(int id) throws DatabaseException, ObjectNotFoundException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT libcode, name, show_order");
		sql.append(" FROM action_special_type ");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			resultSet = statement.executeQuery();
			// When no row has this id, ObjectNotFoundException is raised. The bean is built only
			// after next() has moved onto the row, because reading columns before that would fail.
			if (!resultSet.next()) {
				throw new ObjectNotFoundException(new StringBuilder("检索不到主键为 (").append(id)
						.append(") 的记录。").toString());
			}
			ActionParameterBean bean = new ActionParameterBean();
			// The id comes from the argument, not the result set, so the query does not need to
			// select it.
			bean.setId(id);
			bean.setLibcode(resultSet.getString("libcode"));
			bean.setName(resultSet.getString("name"));
			// Under JDBC, getInt maps a SQL NULL show_order to 0, so callers cannot tell a null
			// from an explicit 0.
			bean.setShowOrder(resultSet.getInt("show_order"));
			// The bean holds plain values copied out of the row, so it stays usable after finally
			// closes the result set.
			return bean;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ParameterDAOImplJDBC.getSpecialTypeBean(id).");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Same single-row lookup as getSpecialTypeBean, against the special-brand table.
	 */
	public ActionParameterBean getSpecialBrandBean(int id) throws DatabaseException, ObjectNotFoundException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT libcode, name, show_order");
		sql.append(" FROM action_special_brand");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			resultSet = statement.executeQuery();
			if (!resultSet.next()) {
				throw new ObjectNotFoundException(new StringBuilder("检索不到主键为 (").append(id)
						.append(") 的记录。").toString());
			}
			ActionParameterBean bean = new ActionParameterBean();
			bean.setId(id);
			bean.setLibcode(resultSet.getString("libcode"));
			bean.setName(resultSet.getString("name"));
			bean.setShowOrder(resultSet.getInt("show_order"));
			return bean;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ParameterDAOImplJDBC.getSpecialBrandBean(id).");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Same single-row lookup as getSpecialTypeBean, against the service-area table.
	 */
	public ActionParameterBean getServiceAreaBean(int id) throws DatabaseException, ObjectNotFoundException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT libcode, name, show_order");
		sql.append(" FROM action_service_area");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			resultSet = statement.executeQuery();
			if (!resultSet.next()) {
				throw new ObjectNotFoundException(new StringBuilder("检索不到主键为 (").append(id)
						.append(") 的记录。").toString());
			}
			ActionParameterBean bean = new ActionParameterBean();
			bean.setId(id);
			bean.setLibcode(resultSet.getString("libcode"));
			bean.setName(resultSet.getString("name"));
			bean.setShowOrder(resultSet.getInt("show_order"));
			return bean;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ParameterDAOImplJDBC.getServiceAreaBean(id).");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Lists all special-type rows for one libcode, sorted by show_order ascending. Rows with equal
	 * show_order come back in whatever order the database chooses.
	 */
	public Collection getSpecialTypeBeans(String libcode) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		// Starts empty and is returned as is when no row matches, so an unknown libcode gives an
		// empty collection rather than null or an exception.
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, name, show_order");
		sql.append(" FROM action_special_type ");
		sql.append(" WHERE libcode = ? order by show_order ASC");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			resultSet = statement.executeQuery();
			// Each row becomes a new bean appended in result order, so the ArrayList keeps the
			// show_order sort.
			while (resultSet.next()) {
				ActionParameterBean bean = new ActionParameterBean();
				bean.setId(resultSet.getInt("id"));
				// libcode is copied from the argument rather than selected, since the WHERE clause
				// fixes it for every row.
				bean.setLibcode(libcode);
				bean.setName(resultSet.getString("name"));
				bean.setShowOrder(resultSet.getInt("show_order"));
				retValue.add(bean);
			}
			return retValue;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ParameterDAOImplJDBC.getSpecialTypeBeans().");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Loads all eight stored site-name fields for one id into an ActionSiteNameBean; a missing id
	 * raises ObjectNotFoundException.
	 */
	public ActionSiteNameBean getActionSiteNameBean(int id) throws DatabaseException, ObjectNotFoundException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT libcode, name, content, site_manager, show_order, fee, is_auditing, state");
		sql.append(" FROM action_site_name");
		sql.append(" WHERE id = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			resultSet = statement.executeQuery();
			if (!resultSet.next()) {
				throw new ObjectNotFoundException(new StringBuilder("检索不到主键为 (").append(id)
						.append(") 的记录。").toString());
			}
			ActionSiteNameBean bean = new ActionSiteNameBean();
			bean.setId(id);
			bean.setLibcode(resultSet.getString("libcode"));
			bean.setName(resultSet.getString("name"));
			bean.setContent(resultSet.getString("content"));
			bean.setSiteManager(resultSet.getString("site_manager"));
			bean.setShowOrder(resultSet.getInt("show_order"));
			bean.setIsAuditing(resultSet.getInt("is_auditing"));
			// getDouble returns 0.0 for a SQL NULL fee, and getInt returns 0 for a NULL
			// is_auditing or state, so nulls look like zeros in the bean.
			bean.setFee(resultSet.getDouble("fee"));
			bean.setState(resultSet.getInt("state"));
			return bean;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ParameterDAOImplJDBC.getActionSiteNameBean(id).");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Same libcode listing as getSpecialTypeBeans, against the special-brand table, producing
	 * ActionParameterBean items.
	 */
	public Collection getSpecialBrandBeans(String libcode) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, name, show_order");
		sql.append(" FROM action_special_brand");
		sql.append(" WHERE libcode = ? order by show_order ASC");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				ActionParameterBean bean = new ActionParameterBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(libcode);
				bean.setName(resultSet.getString("name"));
				bean.setShowOrder(resultSet.getInt("show_order"));
				retValue.add(bean);
			}
			return retValue;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ParameterDAOImplJDBC.getSpecialBrandBeans().");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Same libcode listing as getSpecialTypeBeans, against the service-area table, producing
	 * ActionParameterBean items.
	 */
	public Collection getServiceAreaBeans(String libcode) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, name, show_order");
		sql.append(" FROM action_service_area ");
		sql.append(" WHERE libcode = ? order by show_order ASC");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				ActionParameterBean bean = new ActionParameterBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(libcode);
				bean.setName(resultSet.getString("name"));
				bean.setShowOrder(resultSet.getInt("show_order"));
				retValue.add(bean);
			}
			return retValue;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ParameterDAOImplJDBC.getServiceAreaBeans().");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Lists site-name rows for a libcode in show_order order as ActionSiteNameBean items. Unlike
	 * the three ActionParameterBean listings, each item also carries content, site manager, fee,
	 * auditing flag and state.
	 */
	public Collection getActionSiteNameBeans(String libcode) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, name, content, site_manager, show_order, fee, is_auditing, state");
		sql.append(" FROM action_site_name");
		sql.append(" WHERE libcode = ? order by show_order ASC");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				ActionSiteNameBean bean = new ActionSiteNameBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(libcode);
				bean.setName(resultSet.getString("name"));
				bean.setContent(resultSet.getString("content"));
				bean.setSiteManager(resultSet.getString("site_manager"));
				bean.setShowOrder(resultSet.getInt("show_order"));
				// A NULL fee becomes 0.0 here, just as in getActionSiteNameBean.
				bean.setFee(resultSet.getDouble("fee"));
				bean.setIsAuditing(resultSet.getInt("is_auditing"));
				bean.setState(resultSet.getInt("state"));
				retValue.add(bean);
			}
			// When nothing matched, the empty ArrayList is returned unchanged.
			return retValue;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ParameterDAOImplJDBC.getActionSiteNameBeans().");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
}
