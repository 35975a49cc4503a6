/*
 * Provides a generic JDBC DAO that builds SELECT, INSERT, UPDATE, DELETE and COUNT statements from
 * a subclass's table name, comma-separated column list and matching list of bean property names,
 * then maps rows to and from beans by reflection. Column i of getColumn is paired with property i
 * of getColumnParameter, so both lists must have the same length and order, and column 0 is
 * treated as the primary key in every WHERE clause. Each public method takes its own connection
 * from DBUtils, prepares one statement, binds parameters by position and closes everything in a
 * finally block. The only shared state is the separator and alias strings, which shape every
 * generated SQL fragment. Paging caps the row count and jumps to the offset in a scrollable result
 * set.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.BaseDAO;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

/**
 * Implementation class of DAO. It utilizes directly SQL syntax to interact with
 * database, and makes developers able to browse information from database
 * page by page.
 * 
 * @param <E>
 *            Specify some type of objects
 * @param <PK>
 *            Specifies the type of utilized primary key for objects
 */
public abstract class AbstractBaseDAO<E, PK extends Serializable> implements
		BaseDAO<E, PK> {

	/**
	 * Separator used by getColumnByIndex and getSimpleColumn to split the column list;
	 * getNumberOfColumn, getHandleColumn and getUpdateColumn use a literal comma regardless of
	 * this value.
	 */
	private String sign = ",";

	/**
	 * Alias written after the table name by getHandleTableName and put in front of every column by
	 * getHandleColumn, so the generated SQL reads like "SELECT t.id, t.name FROM users t".
	 */
	private String pr = "t";

	/**
	 * All table name
	 */
	public abstract String getTableName();

	/**
	 * All column of table
	 */
	public abstract String getColumn();

	/**
	 * Corresponding bean properties
	 */
	public abstract String getColumnParameter();

	/**
	 * Whether auto generate primary key while create new object
	 */
	public abstract boolean isAutomaticallyCreatedPrimaryKey();

	/**
	 * Retrieves all information of some table from database by using its
	 * primary key
	 * 
	 * @param id Value of primary key
	 * @return A JavaBean containing all information of the table,
	 *         <code>null</code> if no record is found
	 * @throws DatabaseException
	 */
	@Override
	public E get(PK id) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// Builds, for columns "id, name", SQL such as "SELECT t.id, t.name FROM table t WHERE t.id
		// = ?", where getColumnByIndex(0) already carries the alias prefix.
		sql.append("SELECT " + getHandleColumn());
		sql.append(" FROM " + getHandleTableName());
		sql.append(" WHERE " + getColumnByIndex(0) + " = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			// The key is bound with setObject, so the driver chooses the SQL type from the runtime
			// class of id.
			statement.setObject(1, id);
			resultSet = statement.executeQuery();
			// No matching row gives null; if several rows match, only the first is mapped and the
			// rest are ignored.
			if (!resultSet.next())
				return null;

			Object bean = getBeanFromResultSet(resultSet);
			return (E) bean;
		} catch (SQLException sqle) {
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： "
					+ this.getClass().getName() + ".get");
		} finally {
			// Runs on every path, including both returns and the exception, so the connection is
			// released even when mapping fails.
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Creates a fresh E and, for each property index i, calls the setter "set" + property with
	 * result-set column i+1, so the SELECT column order must match the property order. Only int,
	 * Integer, String and Timestamp setter parameters are handled. Any failure, including
	 * reflection or an unsupported type, is rethrown as one DatabaseException without the original
	 * cause.
	 */
	private Object getBeanFromResultSet(ResultSet resultSet)
			throws DatabaseException {
		E bean = getGenericBean();
		Method method = null;
		Method[] methods = null;
		Class clazz = null;
		Class para = null;
		String param = "";
		int index = 1;
		try {
			clazz = bean.getClass();
			methods = clazz.getMethods();

			// The count comes from the property list, not from the result set, so the SELECT must
			// return at least that many columns.
			int len = getNumberOfColumn();
			for (int i = 0; i < len; i++) {
				param = "set" + getColumnParameterByIndex(i);
				method = getMethod(methods, param);
				method.getParameterTypes();
				para = method.getParameterTypes()[0];
				// JDBC getInt returns 0 for SQL NULL, so an Integer property is set to 0 rather
				// than null for a NULL column.
				if (para.equals(int.class) || para.equals(Integer.class))
					method.invoke(bean, resultSet.getInt(index++));
				else if (para.equals(String.class))
					method.invoke(bean, resultSet.getString(index++));
				else if (para.equals(Timestamp.class))
					method.invoke(bean, resultSet.getTimestamp(index++));
				else
					throw new DatabaseException("getBeanFromResultSet错误,不支持类型:"
							+ para.getName());
			}
		} catch (Exception e) {
			throw new DatabaseException("getBeanFromResultSet错误.");
		}
		return bean;
	}

	/**
	 * Retrieves all related information of the records which satisfy specified
	 * conditions
	 * 
	 * @param sort
	 *            Providing sorted field by information of objects
	 * @param query
	 *            Providing condition to filter information
	 * @param list
	 *            Providing the object which substitutes character '?' in the
	 *            String query
	 * @return All related information of the records which satisfy specified
	 *         conditions
	 * @throws DatabaseException
	 */
	@Override
	public Collection getBeansByLimit(String sort, String query, List list)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT " + getHandleColumn());
		sql.append(" FROM " + getHandleTableName());

		// Neither query nor sort may be null, because length() is called on them; an empty string
		// simply omits the WHERE or ORDER BY clause.
		if (query.length() > 0)
			sql.append(" WHERE " + query);
		if (sort.length() > 0)
			sql.append(" ORDER BY " + sort);

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			// Parameters are bound in list order to placeholders 1..n, so the list must hold one
			// value for each '?' in the query and sort fragments, in textual order.
			for (int i = 0; i < list.size(); i++) {
				statement.setObject(i + 1, list.get(i));
			}

			resultSet = statement.executeQuery();
			// Every row of the result is mapped, so the whole result set ends up in memory.
			while (resultSet.next()) {

				Object bean = getBeanFromResultSet(resultSet);
				retValue.add(bean);
			}

			return retValue;
		} catch (SQLException sqle) {
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： "
					+ this.getClass().getName() + ".getBeansByLimit");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Retrieves all information from table
	 * 
	 * @return A list containing all information of objects in table
	 * @throws DatabaseException
	 */
	@Override
	public Collection<E> getAllList() throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);

		// No WHERE clause, so every row of the table is loaded into the returned collection.
		sql.append("SELECT " + getHandleColumn());
		sql.append(" FROM " + getHandleTableName());

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			resultSet = statement.executeQuery();
			while (resultSet.next()) {

				Object bean = getBeanFromResultSet(resultSet);
				retValue.add(bean);
			}

			return retValue;
		} catch (SQLException sqle) {
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： POperatorDAOImplJDBC.getAllList.");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Creates new record in database according to information of a specified
	 * object
	 * 
	 * @param entity The object that contains information for creating record
	 * @throws CreateException
	 *             Indicates that creates failed due to some reason related to
	 *             database
	 * @throws DatabaseException
	 */
	@Override
	public void create(E entity) throws CreateException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);

		// With three columns and an automatically created key this yields, for example, "INSERT
		// INTO table t ( t.name, t.created) VALUES(?,?)"; without it all three columns and three
		// placeholders are used.
		sql.append("INSERT INTO " + getHandleTableName() + " ("
				+ getSimpleColumn() + ")");
		sql.append(" VALUES(" + getMark() + ")");
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			// Placeholders are filled in the same order as getSimpleColumn lists the columns,
			// skipping the key property when the database creates the key.
			setStatementForCreate(statement, entity);

			// Anything other than exactly one affected row raises CreateException, which is not an
			// SQLException and so passes through the catch below unchanged.
			if (statement.executeUpdate() != 1) {
				throw new CreateException("创建记录失败！");
			}
		} catch (SQLException sqle) {
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误："
					+ "ReaderActionDAOImplJDBC.create(info).");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Start index 1 skips property 0, the primary key, when the database generates it; otherwise
	 * every property including the key is bound. The returned value is the next unused placeholder
	 * index.
	 */
	private int setStatementForCreate(PreparedStatement statement, E entity)
			throws DatabaseException {
		if (isAutomaticallyCreatedPrimaryKey()) {
			return setStatementFormBean(statement, entity, 1);
		} else {
			return setStatementFormBean(statement, entity, 0);
		}
	}

	/**
	 * For each property from index k on, reads the bean through its getter "get" + property and
	 * binds it to the next placeholder, starting at 1. Example: four properties and k = 1 bind
	 * properties 1..3 to placeholders 1..3 and return 4. Only int, Integer, String and Timestamp
	 * getters are supported.
	 */
	private int setStatementFormBean(PreparedStatement statement, E bean, int k)
			throws DatabaseException {
		Method method = null;
		Method[] methods = null;
		Class clazz = null;
		Class para = null;
		String param = "";
		int index = 1;
		try {
			clazz = bean.getClass();
			methods = clazz.getMethods();

			int len = getNumberOfColumn();
			for (int i = k; i < len; i++) {
				param = "get" + getColumnParameterByIndex(i);
				method = getMethod(methods, param);
				para = method.getReturnType();
				// A null Integer becomes SQL NULL of type INTEGER; a primitive int getter is boxed
				// by invoke and so is never null.
				if (para.equals(int.class) || para.equals(Integer.class)) {
					Object value = method.invoke(bean);
					if (value == null)
						statement.setNull(index++, Types.INTEGER);
					else
						statement.setInt(index++, (Integer) value);
				} else if (para.equals(String.class))
					statement.setString(index++, (String) method.invoke(bean));
				else if (para.equals(Timestamp.class))
					statement.setTimestamp(index++,
							(Timestamp) method.invoke(bean));
				else
					throw new DatabaseException(
							"setStatementFormBean错误,不支持类型:" + para.getName());
			}
		} catch (Exception e) {
			throw new DatabaseException("setStatementFormBean错误.");
		}
		return index;
	}

	/**
	 * Produces one "?" per bound column, joined by commas. Example: four properties with an
	 * automatically created key give "?,?,?". The trailing comma is cut, and zero columns give an
	 * empty string.
	 */
	private String getMark() {
		int len = getNumberOfColumn();
		if (isAutomaticallyCreatedPrimaryKey())
			len--;
		String mark = "";
		for (int i = 0; i < len; i++) {
			mark = mark + "?,";
		}
		if (mark.length() > 0)
			mark = mark.substring(0, mark.length() - 1);

		return mark;
	}

	/**
	 * When the key is automatic, everything up to and including the first separator is dropped.
	 * Example: "t.id, t.name, t.created" becomes " t.name, t.created". A single-column list has no
	 * separator and yields an empty string.
	 */
	private String getSimpleColumn() {
		String column = getHandleColumn();
		if (isAutomaticallyCreatedPrimaryKey()) {
			int k = column.indexOf(sign);
			if (k == -1)
				return "";
			return column.substring(k + 1);
		} else {
			return column;
		}
	}

	/**
	 * Updating information of the corresponding record by providing new
	 * information of objects
	 * 
	 * @param info The object in which the new information exists
	 * @throws DatabaseException
	 * @throws ObjectNotFoundException
	 *             Indicates that update failed due to some reason related to
	 *             database
	 */
	@Override
	public void update(E info) throws DatabaseException,
			ObjectNotFoundException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);

		// SQL takes the form "UPDATE table t SET t.id=?, t.name=? WHERE t.id = ?", so the key
		// appears both in SET and in WHERE.
		sql.append("UPDATE " + getHandleTableName() + " SET ");
		sql.append(getUpdateColumn());
		sql.append(" WHERE " + getColumnByIndex(0) + " = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			// All properties, including the key, fill the SET placeholders; the returned index is
			// the one left for the WHERE placeholder.
			int index = setStatementForUpdate(statement, info);
			// The key is read again through its getter so that its current bean value selects the
			// row to update.
			String param = "get" + getColumnParameterByIndex(0);
			Method method = getMethod(info.getClass().getMethods(), param);
			try {
				statement.setObject(index, method.invoke(info));
			} catch (Exception e) {
			}

			// Zero or several affected rows both raise ObjectNotFoundException.
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException("更新记录失败。");
			}

		} catch (SQLException sqle) {
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： "
					+ this.getClass().getName() + ".update");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Always starts at property 0, so the key column is rewritten with its own value in the SET
	 * list.
	 */
	private int setStatementForUpdate(PreparedStatement statement, E info)
			throws DatabaseException {
		return setStatementFormBean(statement, info, 0);
	}

	/**
	 * Turns the prefixed column list into assignments. Example: "t.id, t.name" becomes "t.id=?,
	 * t.name=?".
	 */
	private Object getUpdateColumn() {
		String r = getHandleColumn().replaceAll(",", "=?,");

		return (r + "=?");
	}

	/**
	 * Validates whether a record specified by a primary key exists in database
	 * 
	 * @param id Value of primary key
	 * @return <code>true</code> if it exists, <code>false</code> if it doesn't
	 *         exist
	 * @throws DatabaseException
	 */
	@Override
	public boolean existById(PK id) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		// COUNT(*) always returns exactly one row, so the result set is read without checking for
		// emptiness.
		sql.append("SELECT COUNT(*)");
		sql.append(" FROM " + getHandleTableName());
		sql.append(" WHERE " + getColumnByIndex(0) + " = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			statement.setObject(1, id);
			resultSet = statement.executeQuery();
			resultSet.next();
			int count = resultSet.getInt(1);
			// Any count above zero, including a duplicated key, counts as existing; the true
			// result is returned after the finally block.
			if (count <= 0) {
				return false;
			}
		} catch (SQLException sqle) {
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： "
					+ this.getClass().getName() + ".existById");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
		return true;
	}

	/**
	 * Deletes a record specified by a primary key from database
	 * 
	 * @param id Value of primary key
	 * @throws DatabaseException
	 * @throws ObjectNotFoundException
	 *             Indicates that deleting failed due to some reason related to
	 *             database
	 */
	@Override
	public void delete(PK id) throws DatabaseException,
			ObjectNotFoundException {
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("DELETE FROM " + getHandleTableName());
		sql.append(" WHERE " + getColumnByIndex(0) + " = ?");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			statement.setObject(1, id);
			// Only zero affected rows is treated as not found; deleting several rows with the same
			// key value passes silently.
			if (statement.executeUpdate() == 0) {
				throw new ObjectNotFoundException("不能删除主键为 (" + id
						+ ") 的记录。");
			}
		} catch (SQLException sqle) {
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： "
					+ this.getClass().getName() + ".delete");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Retrieves quantity of records in database which is satisfied by some
	 * restricted conditions
	 * 
	 * @param query
	 *            Providing condition to filter information
	 * @param limit
	 *            SQL fragment appended after the table name
	 * @param list
	 *            Providing the object which substitutes character '?' in the
	 *            String query
	 * @return Quantity of records in database which is satisfied by some
	 *         restricted conditions
	 * @throws DatabaseException
	 */
	@Override
	public int getNumberOfBeansByLimit(String query, String limit, List list)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT COUNT(*)");
		sql.append(" FROM " + getHandleTableName());

		// Query is trimmed so that whitespace alone does not produce an empty WHERE clause; limit
		// is not trimmed.
		query = query.trim();

		// The limit fragment is placed between the table alias and the WHERE clause, so any
		// placeholders it contains come before those of the query in the parameter list.
		if (limit.length() > 0)
			sql.append(" " + limit);
		if (query.length() > 0)
			sql.append(" WHERE " + query);

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			for (int i = 0; i < list.size(); i++) {
				statement.setObject(i + 1, list.get(i));
			}

			resultSet = statement.executeQuery();
			// COUNT(*) normally yields one row, so the 0 here only covers a driver returning none.
			if (!resultSet.next())
				return 0;

			return resultSet.getInt(1);
		} catch (SQLException sqle) {
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： "
					+ this.getClass().getName() + ".getNumberOfBeansByLimit");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Retrieves quantity of records in database which is satisfied by some
	 * restricted conditions
	 * 
	 * @param query
	 *            Providing condition to filter information
	 * @param list
	 *            Providing the object which substitutes character '?' in the
	 *            String query
	 * @return Quantity of records in database which is satisfied by some
	 *         restricted conditions
	 * @throws DatabaseException
	 */
	@Override
	public int getNumberOfBeansByLimit(String query, List list)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT COUNT(*)");
		sql.append(" FROM " + getHandleTableName());

		// Same as the overload above, but without a fragment between the table alias and WHERE.
		query = query.trim();

		if (query.length() > 0)
			sql.append(" WHERE " + query);

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());

			for (int i = 0; i < list.size(); i++) {
				statement.setObject(i + 1, list.get(i));
			}

			resultSet = statement.executeQuery();
			if (!resultSet.next())
				return 0;

			return resultSet.getInt(1);
		} catch (SQLException sqle) {
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： "
					+ this.getClass().getName() + ".getNumberOfBeansByLimit");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Retrieves one page of the records which satisfy specified conditions
	 * 
	 * @param offset
	 *            The quantity of initial records
	 * @param rowsToReturn
	 *            The maximum of returned records
	 * @param sort
	 *            Providing sorted information by object
	 * @param limit
	 *            SQL fragment appended after the table name
	 * @param query
	 *            Providing condition to filter information
	 * @param list
	 *            Providing the object which substitutes character '?' in the
	 *            String query
	 * @return Returns showed records
	 * @throws DatabaseException
	 */
	@Override
	public Collection getBeansByLimit(int offset, int rowsToReturn,
			String sort, String limit, String query, List list)
			throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT " + getHandleColumn());
		sql.append(" FROM " + getHandleTableName());

		if (limit.length() > 0)
			sql.append(" " + limit);
		if (query.length() > 0)
			sql.append(" WHERE " + query);
		if (sort.length() > 0)
			sql.append(" ORDER BY " + sort);

		try {
			connection = DBUtils.getConnection();
			// A scroll-insensitive result set is needed because absolute() below jumps directly to
			// the first row of the page.
			statement = connection.prepareStatement(sql.toString(),
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

			// The driver returns at most offset + rowsToReturn rows. Example: offset 20 and 10
			// rows cap the result at 30, of which rows 21 to 30 form the page.
			statement.setMaxRows(offset + rowsToReturn);
			for (int i = 0; i < list.size(); i++) {
				statement.setObject(i + 1, list.get(i));
			}
			try {
				// Fetch size is only a hint; a driver that rejects it is ignored and the query
				// still runs.
				statement.setFetchSize(rowsToReturn);
			} catch (SQLException e) {
			}

			resultSet = statement.executeQuery();

			// absolute() is 1-based, so offset + 1 is the first row of the page; an offset past
			// the end makes it return false and the page comes back empty.
			for (boolean loop = resultSet.absolute(offset + 1); loop; loop = resultSet.next()) {
				Object bean = getBeanFromResultSet(resultSet);
				retValue.add(bean);
				// Stops once a full page has been collected, even if the capped result still holds
				// more rows.
				if (retValue.size() == rowsToReturn) {
					break;
				}
			}

			return retValue;
		} catch (SQLException sqle) {
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： "
					+ this.getClass().getName() + ".getBeansByLimit");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Retrieves one page of the records which satisfy specified conditions
	 * 
	 * @param offset
	 *            The quantity of initial records
	 * @param rowsToReturn
	 *            The maximum of returned records
	 * @param sort
	 *            Providing sorted information by object
	 * @param query
	 *            Providing condition to filter information
	 * @param list
	 *            Providing the object which substitutes character '?' in the
	 *            String query
	 * @return Returns showed records
	 * @throws DatabaseException
	 */
	@Override
	public Collection getBeansByLimit(int offset, int rowsToReturn,
			String sort, String query, List list) throws DatabaseException {
		// Passes an empty limit fragment, so the SQL matches the six-argument form without
		// anything between the alias and WHERE.
		return getBeansByLimit(offset, rowsToReturn, sort, "", query, list);
	}

	/**
	 * 获取所有字段数
	 */
	private int getNumberOfColumn() {
		// Counts entries in the property list split on a literal comma; an empty list still yields
		// 1, since split returns one element.
		String column = getColumnParameter();
		String[] arr = column.split(",");
		return arr.length;
	}

	/**
	 * 分析字符串找出参数表第n个字段，首字母大写
	 * 
	 * @param k
	 * @throws DatabaseException
	 */
	private String getColumnParameterByIndex(int k) throws DatabaseException {
		String column = getColumnParameter();
		String str = getColumnByIndex(column, k);
		// Capitalises the first letter so the property can follow "get" or "set". Example:
		// "userName" becomes "UserName". replaceFirst treats that first character as a regular
		// expression.
		String tmp = str.substring(0, 1).toUpperCase();
		return str.replaceFirst(str.substring(0, 1), tmp);
	}

	/**
	 * 分析字符串找出字段表的第k个字段
	 * 
	 * @param k k从0开始计数
	 * @throws DatabaseException
	 */
	private String getColumnByIndex(int k) throws DatabaseException {
		// Works on the prefixed list, so index 0 gives "t.id" rather than "id", matching the alias
		// used in the FROM clause.
		String column = getHandleColumn();
		return getColumnByIndex(column, k);
	}

	private String getColumnByIndex(String column, int k)
			throws DatabaseException {
		// String.split takes a regular expression, so a custom separator with special characters
		// must be escaped by the caller of setSign.
		String[] s = column.split(sign);
		// Indexes outside 0..n-1 raise DatabaseException instead of an array exception.
		if (k < s.length && k > -1) {
			return s[k].trim();
		}
		throw new DatabaseException("没有找到第 " + k + " 个字段");
	}

	/**
	 * Returns the first method whose name matches, ignoring parameter types, or null if none does;
	 * with overloaded setters the one chosen depends on the order getMethods returns them in.
	 */
	private Method getMethod(Method[] methods, String name) {
		int len = methods.length;
		for (int i = 0; i < len; i++) {
			if (methods[i].getName().equals(name)) {
				return methods[i];
			}
		}
		return null;
	}

	private E getGenericBean() {
		E bean = null;
		try {
			// Needs an accessible no-argument constructor on E; on failure the stack trace is
			// printed and null is returned, which later fails the bean mapping.
			bean = (E) getGenericClass().newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * Reads the first type argument declared on the direct superclass of the runtime class, so a
	 * subclass must extend AbstractBaseDAO<Entity, Key> directly with a concrete entity class.
	 */
	private Class getGenericClass() {
		return (Class) ((ParameterizedType) this.getClass()
				.getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public Logger getLog() {
		// Logger is named after the entity class and looked up on every call.
		return (Logger) Logger.getInstance(getGenericClass());
	}

	public String getSign() {
		return sign;
	}

	/**
	 * 设置字段分隔符号,默认为","
	 * 
	 * @param sign
	 */
	public void setSign(String sign) {
		// Changes how column lists are split by getColumnByIndex and getSimpleColumn for every
		// later call on this instance.
		this.sign = sign;
	}

	public void setPr(String pr) {
		// A new alias changes the FROM clause and every column prefix together, keeping both
		// consistent.
		this.pr = pr;
	}

	public String getPr() {
		return pr;
	}

	private String getHandleTableName() {
		// Appends the alias, e.g. table "users" with alias "t" gives "users t".
		return getTableName() + " " + pr;
	}

	private String getHandleColumn() {
		// Replaces each comma and any following non-letter characters with ", t.", and prefixes
		// the first column. Example: "id, name,created" becomes "t.id, t.name, t.created".
		return pr + "." + getColumn().replaceAll(",[^a-zA-Z]*",
				", " + pr + "." ).trim();
	}
}
