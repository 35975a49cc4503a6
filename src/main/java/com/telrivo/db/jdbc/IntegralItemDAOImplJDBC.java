/*
 * Reads and writes rows of the p_integral_items table through plain JDBC, mapping the id, libcode,
 * code, name, scores, flag, content and state columns onto IntegralItemBean. Every method stands
 * alone. It builds its SQL in a StringBuffer, takes a fresh connection from DBUtils, runs one
 * statement with a 10-second query timeout, and releases the result set, statement and connection
 * in a finally block. No state is shared between calls beyond the static logger. SQLException is
 * logged and rethrown as DatabaseException, while a missing or unmatched row surfaces as
 * ObjectNotFoundException or CreateException. Key lookups bind their values as parameters, whereas
 * the list and count methods append caller-supplied condition and sort text as SQL fragments.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.IntegralItemBean;
import com.telrivo.db.IntegralItemDAO;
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

public class IntegralItemDAOImplJDBC implements IntegralItemDAO{
	/**
	 * Shared by all instances. Each catch block logs the full SQLException here before wrapping
	 * it, because the DatabaseException it throws carries only a fixed message.
	 */
	private static Logger log = (Logger) Logger.getInstance(IntegralActCategoryDAOImplJDBC.class);
	
	

	/**
	 * Loads one item by primary key. The id column is not selected, so the bean's id comes from
	 * the argument. When no row matches, ObjectNotFoundException is thrown inside the try and
	 * passes straight through, since the catch handles only SQLException; the finally block still
	 * closes everything.
	 */
	public IntegralItemBean getById(int id) throws DatabaseException,ObjectNotFoundException{
		Connection		conn = null;
		PreparedStatement 	stmt = null;
		ResultSet		rs = null;
		

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT libcode, code, name, scores, flag, content, state");
		sql.append(" FROM p_integral_items");
		sql.append(" WHERE id = ?");

		try
		{
			conn = DBUtils.getConnection();

			stmt = conn.prepareStatement(sql.toString());
			// Every statement in this class is limited to 10 seconds. A query that runs longer is
			// cancelled by the driver with an SQLException, which then becomes a
			// DatabaseException.
			stmt.setQueryTimeout(10);
			stmt.setInt(1, id);

			rs = stmt.executeQuery();

			if (rs.next()){
				IntegralItemBean retValue = new IntegralItemBean();

				retValue.setId(id);
				retValue.setLibcode(rs.getString("libcode"));
				retValue.setCode(rs.getString("code"));
				retValue.setName(rs.getString("name"));
				// getInt returns 0 for an SQL NULL, so a NULL scores, flag or state comes back as
				// 0.
				retValue.setScores(rs.getInt("scores"));
				retValue.setFlag(rs.getInt("flag"));
				retValue.setContent(rs.getString("content"));
				retValue.setState(rs.getInt("state"));
				
				return retValue;
			}else{
				throw new ObjectNotFoundException("检索不到主键为 (" + id + ") 的记录。");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralItemsImplJDBC.getById(id).");
		}
		finally{
			// Resources are closed in reverse order of opening. They are passed to DBUtils even
			// when still null, which happens when getConnection or prepareStatement threw first.
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
	}
	
	

	/**
	 * Looks up an item by its libcode and code pair. Both values are bound as parameters and
	 * copied into the bean instead of being read from the row. If several rows share the pair,
	 * only the first one the database returns is used.
	 */
	public IntegralItemBean getByUnique(String libcode, String code) throws ObjectNotFoundException, DatabaseException{
		Connection		conn = null;
		PreparedStatement 	stmt = null;
		ResultSet		rs = null;
		

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, name, scores, flag, content, state");
		sql.append(" FROM p_integral_items");
		sql.append(" WHERE libcode = ? and code = ?");

		try
		{
			conn = DBUtils.getConnection();

			stmt = conn.prepareStatement(sql.toString());
			stmt.setQueryTimeout(10);
			stmt.setString(1, libcode);
			stmt.setString(2, code);

			rs = stmt.executeQuery();

			if (rs.next()){
				IntegralItemBean retValue = new IntegralItemBean();

				retValue.setId(rs.getInt("id"));
				retValue.setLibcode(libcode);
				retValue.setCode(code);
				retValue.setName(rs.getString("name"));
				retValue.setScores(rs.getInt("scores"));
				retValue.setFlag(rs.getInt("flag"));
				retValue.setContent(rs.getString("content"));
				retValue.setState(rs.getInt("state"));
				
				return retValue;
			}else{
				throw new ObjectNotFoundException("检索不到主键为 unique(" + libcode + ", " + code + ") 的记录。");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralItemsImplJDBC.getByUnique.");
		}
		finally{
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
	}
	
	

	/**
	 * Returns one page of items, where offset is the zero-based number of rows to skip and
	 * rowsToReturn is the page size. query is an SQL condition without the WHERE keyword, and sort
	 * is a column list without ORDER BY. Both must be non-null, and a value that is empty after
	 * trimming leaves its clause out.
	 */
	public Collection getBeansByLimit(int offset, int rowsToReturn, String sort, String query) throws DatabaseException{
		Connection		conn = null;
		PreparedStatement 	stmt = null;
		ResultSet		rs = null;
		// trim() throws NullPointerException for a null argument, before any connection is taken.
		query = query.trim();
		sort = sort.trim();
		Collection retValue = new ArrayList();

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, libcode, code, name, scores, flag, content, state");
		sql.append(" FROM p_integral_items");

		if (query.length() > 0){
			sql.append(" WHERE " + query);
		}

		if (sort.length() > 0){
			sql.append(" ORDER BY " + sort);
		}

		try{
			conn = DBUtils.getConnection();

			// A scroll-insensitive result set is needed because absolute() below moves the cursor
			// directly to a row, which a forward-only result set does not allow.
			stmt = conn.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			stmt.setQueryTimeout(10);

			// The fetch size is only a hint to the driver, so if the driver rejects the value (for
			// example a negative page size), the query still runs.
			try{
				stmt.setFetchSize(rowsToReturn);
			}catch(SQLException e){
			}

			rs = stmt.executeQuery();
			// jump to the first row of the requested page
			boolean loop = rs.absolute(offset + 1);

			// absolute() is 1-based. With offset 20 and rowsToReturn 10, the cursor lands on row
			// 21 and the loop collects rows 21 to 30. If offset is at or past the last row,
			// absolute() returns false and an empty list is returned.
			while(loop){
				IntegralItemBean info = new IntegralItemBean();

				info.setId(rs.getInt("id"));
				info.setLibcode(rs.getString("libcode"));
				info.setCode(rs.getString("code"));
				info.setName(rs.getString("name"));
				info.setScores(rs.getInt("scores"));
				info.setFlag(rs.getInt("flag"));
				info.setContent(rs.getString("content"));
				info.setState(rs.getInt("state"));
				
				retValue.add(info);

				// The loop stops once the page is full. A rowsToReturn of 0 never equals a size of
				// at least 1, so in that case every row from offset to the end is returned.
				if (retValue.size() == rowsToReturn){
					break;
				}else{
					loop = rs.next();
				}
			}

			return retValue;
		}catch(SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("Error executing SQL in IntegralItemsImplJDBC.getBeansByLimit.");
		}
		finally{
			DBUtils.closeResultSet(rs);
			DBUtils.resetStatement(stmt);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
	}

	
	/**
	 * Reports whether any row has this libcode and code. The selected columns are never read; only
	 * the presence of a first row matters.
	 */
	public boolean isExistByUnique(String libcode, String code) throws DatabaseException {
		Connection		conn = null;
		PreparedStatement 	stmt = null;
		ResultSet		rs = null;
		

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, name, scores, flag, content");
		sql.append(" FROM p_integral_items");
		sql.append(" WHERE libcode = ? and code = ?");

		try
		{
			conn = DBUtils.getConnection();

			stmt = conn.prepareStatement(sql.toString());
			stmt.setQueryTimeout(10);
			stmt.setString(1, libcode);
			stmt.setString(2, code);

			rs = stmt.executeQuery();

			if (rs.next()){
				return true;
				
			}else{
				return false;
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralItemsImplJDBC.isExistByUnique.");
		}
		finally{
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
	}

	
	/**
	 * Deletes by primary key. Zero affected rows means no such id and raises
	 * ObjectNotFoundException, which the SQLException handler does not catch, so it reaches the
	 * caller unchanged.
	 */
	public void deleteById(int id) throws ObjectNotFoundException, DatabaseException{
		Connection 		conn = null;
		PreparedStatement 	stmt = null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM p_integral_items");
		sql.append(" WHERE id = ?");

		try{
			conn = DBUtils.getConnection();

			stmt = conn.prepareStatement(sql.toString());
			stmt.setQueryTimeout(10);
			stmt.setInt(1, id);

			int rowsDeleted = stmt.executeUpdate();

			if (rowsDeleted == 0){
				throw new ObjectNotFoundException("不能删除主键为 (" + id + ") 的记录。");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：IntegralItemsImplJDBC.deleteById.");
		}
		finally{
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
	}

	
	/**
	 * Inserts a new row from the bean. This statement does not supply the id column, and the new
	 * key is not read back into info.
	 */
	public void create(IntegralItemBean info) throws CreateException, DatabaseException{
		Connection 		conn = null;
		PreparedStatement 	stmt = null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("INSERT INTO p_integral_items (libcode, code, name, scores, flag, content, state)");
		sql.append(" VALUES(?, ?, ?, ?, ?, ?, ?)");

		try{
			conn = DBUtils.getConnection();

			int index = 1;
			stmt = conn.prepareStatement(sql.toString());
			stmt.setQueryTimeout(10);
			stmt.setString(1, info.getLibcode());
			stmt.setString(2, info.getCode());
			stmt.setString(3, info.getName());
			stmt.setInt(4, info.getScores());
			stmt.setInt(5, info.getFlag());
			stmt.setString(6, info.getContent());
			stmt.setInt(7, info.getState());

			int rowsAdded = stmt.executeUpdate();

			// Any count other than exactly one inserted row is reported as CreateException.
			if (rowsAdded != 1){
				throw new CreateException("创建记录失败！");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：IntegralItemsImplJDBC.create.");
		}
		finally{
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
	}

	

	/**
	 * Overwrites every column of the row whose id matches info.getId(), so the bean must be fully
	 * populated. Fields left at their defaults replace the stored values.
	 */
	public void update(IntegralItemBean info) throws ObjectNotFoundException,DatabaseException{
		Connection 		conn = null;
		PreparedStatement 	stmt = null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE p_integral_items SET libcode = ?, code = ?, name = ?, scores = ?, flag = ?, content = ?, state = ?");
		sql.append(" WHERE id = ?");
		try{
			conn = DBUtils.getConnection();

			stmt = conn.prepareStatement(sql.toString());
			stmt.setQueryTimeout(10);
			stmt.setString(1, info.getLibcode());
			stmt.setString(2, info.getCode());
			stmt.setString(3, info.getName());
			stmt.setInt(4, info.getScores());
			stmt.setInt(5, info.getFlag());
			stmt.setString(6, info.getContent());
			stmt.setInt(7, info.getState());
			stmt.setInt(8, info.getId());

			int rowsUpdated = stmt.executeUpdate();

			// A count of 0 means no row has that id, and any count other than 1 raises
			// ObjectNotFoundException.
			if (rowsUpdated != 1){
				throw new ObjectNotFoundException("不能修改主键为 (" + info.getId() + ") 的记录。");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：IntegralItemsImplJDBC.update.");
		}
		finally{
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
	}

	
	/**
	 * Counts the items matching an SQL condition given without the WHERE keyword, using the same
	 * condition syntax as getBeansByLimit. A blank or whitespace-only query counts the whole
	 * table, and a null query throws NullPointerException. Non-blank text is appended untrimmed.
	 */
	public int getNumberOfIntegralItemBeansByLimit(String query) throws DatabaseException{
		Connection		conn = null;
		PreparedStatement 	stmt = null;
		ResultSet		rs = null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT COUNT(*)");
		sql.append(" FROM p_integral_items");

		if (!query.trim().isEmpty()){
			sql.append("  WHERE " + query);
		}

		try{
			conn = DBUtils.getConnection();

			stmt = conn.prepareStatement(sql.toString());
			stmt.setQueryTimeout(10);
			rs = stmt.executeQuery();

			// COUNT(*) returns exactly one row even when nothing matches, so the value is read
			// from column 1 and the else branch is not reached in practice.
			if (rs.next()){
				return rs.getInt(1);
			}else{
				return 0;
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralItemsImplJDBC.getNumberOfIntegralItemBeansByLimit.");
		}
		finally{
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
	}

	
	/**
	 * Works exactly like getNumberOfIntegralItemBeansByLimit, with the condition passed as limit.
	 */
	public int getNumberOfBeansByLimit(String limit) throws DatabaseException{
		Connection		conn = null;
		PreparedStatement 	stmt = null;
		ResultSet		rs = null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT COUNT(*)");
		sql.append(" FROM p_integral_items");

		if (!limit.trim().isEmpty()){
			sql.append("  WHERE " + limit);
		}

		try{
			conn = DBUtils.getConnection();

			stmt = conn.prepareStatement(sql.toString());
			stmt.setQueryTimeout(10);
			rs = stmt.executeQuery();

			if (rs.next()){
				return rs.getInt(1);
			}else{
				return 0;
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralItemsImplJDBC.getNumberOfBeansByLimit.");
		}
		finally{
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
	}
	
	/**
	 * Checks for a primary key with COUNT(*), which always returns one row. That is why next() is
	 * called without testing its result; count is 0 when the id is absent.
	 */
	@Override
	public boolean isExistById(int id) throws DatabaseException {
		Connection		conn = null;
		PreparedStatement 	stmt = null;
		ResultSet		rs = null;
		

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT COUNT(*)");
		sql.append(" FROM p_integral_items");
		sql.append(" WHERE id = ?");

		try
		{
			conn = DBUtils.getConnection();

			stmt = conn.prepareStatement(sql.toString());
			stmt.setQueryTimeout(10);
			stmt.setInt(1, id);

			rs = stmt.executeQuery();

			rs.next();
			int count = rs.getInt(1);
			if (count > 0)
			{
				return true;
			}else{
				return false;
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralItemsImplJDBC.getById(id).");
		}
		finally{
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
	}

	/**
	 * Loads every row with no filter and no ORDER BY, so the list follows whatever order the
	 * database returns. An empty table gives an empty list.
	 */
	@Override
	public Collection<IntegralItemBean> getAllList() throws DatabaseException {
		Connection		conn = null;
		PreparedStatement 	stmt = null;
		ResultSet		rs = null;
		Collection retValue = new ArrayList();

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, libcode, code, name, scores, flag, content, state");
		sql.append(" FROM p_integral_items");

		try{
			conn = DBUtils.getConnection();

			stmt = conn.prepareStatement(sql.toString());
			stmt.setQueryTimeout(10);

			rs = stmt.executeQuery();
			while (rs.next()){
				IntegralItemBean info = new IntegralItemBean();
				
				info.setId(rs.getInt("id"));
				info.setLibcode(rs.getString("libcode"));
				info.setCode(rs.getString("code"));
				info.setName(rs.getString("name"));
				info.setScores(rs.getInt("scores"));
				info.setFlag(rs.getInt("flag"));
				info.setContent(rs.getString("content"));
				info.setState(rs.getInt("state"));
				
				retValue.add(info);
			}

			return retValue;
		}catch(SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("Error executing SQL in IntegralItemsImplJDBC.getAllList.");
		}
		finally{
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
	}

	/**
	 * Loads all items matching limit, an SQL condition given without WHERE; an empty string loads
	 * the whole table. limit is not trimmed, a null limit throws NullPointerException, and no
	 * ordering is applied.
	 */
	@Override
	public Collection getBeans(String limit) throws DatabaseException {
		Connection		conn = null;
		PreparedStatement 	stmt = null;
		ResultSet		rs = null;
		Collection retValue = new ArrayList();

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, libcode, code, name, scores, flag, content, state");
		sql.append(" FROM p_integral_items");

		if (limit.length() != 0){
			sql.append(" WHERE " + limit);
		}

		try{
			conn = DBUtils.getConnection();

			stmt = conn.prepareStatement(sql.toString());
			stmt.setQueryTimeout(10);

			rs = stmt.executeQuery();
			while (rs.next()){
				IntegralItemBean info = new IntegralItemBean();

				info.setId(rs.getInt("id"));
				info.setLibcode(rs.getString("libcode"));
				info.setCode(rs.getString("code"));
				info.setName(rs.getString("name"));
				info.setScores(rs.getInt("scores"));
				info.setFlag(rs.getInt("flag"));
				info.setContent(rs.getString("content"));
				info.setState(rs.getInt("state"));
				
				retValue.add(info);
			}

			return retValue;
		}catch(SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("Error executing SQL in IntegralItemsImplJDBC.getBeans.");
		}
		finally{
			DBUtils.closeResultSet(rs);
			DBUtils.resetStatement(stmt);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
	}

}
