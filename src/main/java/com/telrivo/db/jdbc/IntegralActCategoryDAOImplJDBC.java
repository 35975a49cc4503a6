/*
 * Reads and writes two category tables over plain JDBC: integral_act_category, a tree linked
 * through p_id in which p_id 0 marks a top-level row, and action_present_category, a flat list
 * grouped by libcode. Each public method gets its own connection from DBUtils and runs one
 * prepared statement with a 10-second timeout. It then maps the rows into IntegralActCategoryBean
 * or PresentCategoryBean and closes everything in finally, so calls share no state and can come in
 * any order. Every SQLException is logged and rethrown as DatabaseException. Some methods are
 * built from others: the three-argument update reads with getById and writes with the
 * five-argument update, and getPathById climbs the tree through getById. parseIdList and
 * placeholders turn comma-separated id text into bound IN-clause parameters.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.DAOFactory;
import com.telrivo.db.IntegralActCategoryBean;
import com.telrivo.db.IntegralActCategoryDAO;
import com.telrivo.db.PresentCategoryBean;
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

public class IntegralActCategoryDAOImplJDBC
  implements IntegralActCategoryDAO
{
  /**
   * Class-wide logger and the only static state; it is used just to record the SQLException before
   * it is wrapped.
   */
  private static Logger log = Logger.getLogger(IntegralActCategoryDAOImplJDBC.class);

  /**
   * Existence check on action_present_category: it returns normally when at least one row matches
   * both libcode and name, and throws ObjectNotFoundException when none does. Nothing is returned,
   * and duplicate matches make no difference.
   */
  public void findPresentByName(String libcode, String name)
    throws ObjectNotFoundException, DatabaseException
  {
    Connection connection = null;
    PreparedStatement statement = null;
    ResultSet resultSet = null;
    // The buffer's 512 is only a starting capacity; the finished query is far shorter.
    StringBuffer sql = new StringBuffer(512);
    sql.append("SELECT name");
    sql.append(" FROM action_present_category");
    sql.append(" WHERE libcode = ? AND name = ?");

    try
    {
      connection = DBUtils.getConnection();
      statement = connection.prepareStatement(sql.toString());
      // Every statement in this class gets the same 10-second limit, so a slow query ends as an
      // SQLException and surfaces as DatabaseException.
      statement.setQueryTimeout(10);
      statement.setString(1, libcode);
      statement.setString(2, name);
      resultSet = statement.executeQuery();
      // next() is false only when the query produced no rows, which is the not-found case.
      if (!resultSet.next()) {
        throw new ObjectNotFoundException(new StringBuilder().append("检索不到关键为 (").append(name).append(") 的记录。").toString());
      }
    } catch (SQLException sqle) {
      log.error("Sql Execution Error!", sqle);
      // Unlike most methods here, this message also carries the SQLException text.
      throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：IntegralActCategoryDAOImplJDBC.findPresentByName.").append(sqle).toString());
    } finally {
      DBUtils.closeResultSet(resultSet);
      DBUtils.closeStatement(statement);
      DBUtils.closeConnection(connection);
    }
  }

	/**
	 * Loads one integral_act_category row by primary key and throws ObjectNotFoundException if no
	 * row has that id.
	 */
	public com.telrivo.db.IntegralActCategoryBean getById(int id) throws DatabaseException, ObjectNotFoundException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, p_id, libcode, name, show_order");
		sql.append(" FROM integral_act_category ");
		sql.append(" WHERE id = ?");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			resultSet = statement.executeQuery();
			if (!resultSet.next())
			{
				throw new ObjectNotFoundException(new StringBuilder().append("检索不到主键为 (").append(id).append(") 的记录。").toString());
			}
			else
			{
				IntegralActCategoryBean bean = new IntegralActCategoryBean();
				// The id comes from the argument and not from a column; the WHERE id = ? filter
				// makes them equal.
				bean.setId(id);
				bean.setPId(resultSet.getInt("p_id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setName(resultSet.getString("name"));
				bean.setShowOrder(
					resultSet.getInt("show_order"));
				return bean;
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException(
				"执行SQL语句发生错误： IntegralActCategoryImplJDBC.getById(id).");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	  /**
	   * Same pattern as getById, but for action_present_category. That table is queried without a
	   * parent column, so the bean gets no parent id.
	   */
	  public PresentCategoryBean getPresentCategoryBean(int id) throws DatabaseException, ObjectNotFoundException
		{
			Connection connection = null;
			PreparedStatement statement = null;
			ResultSet resultSet = null;
			StringBuffer sql = new StringBuffer(512);
			sql.append("SELECT id, libcode, name, show_order");
			sql.append(" FROM action_present_category ");
			sql.append(" WHERE id = ?");

			try
			{
				connection = DBUtils.getConnection();
				statement = connection.prepareStatement(sql.toString());
				statement.setQueryTimeout(10);
				statement.setInt(1, id);
				resultSet = statement.executeQuery();
				if (!resultSet.next())
				{
					throw new ObjectNotFoundException(new StringBuilder().append("检索不到主键为 (").append(id).append(") 的记录。").toString());
				}
				else
				{
					PresentCategoryBean bean = new PresentCategoryBean();
					bean.setId(id);
					bean.setLibcode(resultSet.getString("libcode"));
					bean.setName(resultSet.getString("name"));
					bean.setShowOrder(
						resultSet.getInt("show_order"));
					return bean;
				}
			}
			catch (SQLException sqle)
			{
				log.error("Sql Execution Error!", sqle);
				throw new DatabaseException(
					"执行SQL语句发生错误： IntegralActCategoryImplJDBC.getPresentCategoryBean(id).");
			}
			finally
			{
				DBUtils.closeResultSet(resultSet);
				DBUtils.closeStatement(statement);
				DBUtils.closeConnection(connection);
			}
		}

	  /**
	   * Looks up a present category by the pair libcode and name. Here the id has to be read from
	   * the id column because the arguments do not carry it.
	   */
	  public PresentCategoryBean getPresentCategoryBeanByName(String libcode, String name) throws DatabaseException, ObjectNotFoundException
		{
			Connection connection = null;
			PreparedStatement statement = null;
			ResultSet resultSet = null;
			StringBuffer sql = new StringBuffer(512);
			sql.append("SELECT id, libcode, name, show_order");
			sql.append(" FROM action_present_category ");
			sql.append(" WHERE libcode = ? AND name = ?");

			try
			{
				connection = DBUtils.getConnection();
				statement = connection.prepareStatement(sql.toString());
				statement.setQueryTimeout(10);
				statement.setString(1, libcode);
				statement.setString(2, name);
				resultSet = statement.executeQuery();
				// If several rows share libcode and name, only the first one returned is mapped.
				// The query has no ORDER BY, so which row that is depends on the database.
				if (!resultSet.next())
				{
					throw new ObjectNotFoundException(new StringBuilder().append("检索不到主键为 (").append(name).append(") 的记录。").toString());
				}
				else
				{
					PresentCategoryBean bean = new PresentCategoryBean();
					bean.setId(resultSet.getInt("id"));
					bean.setLibcode(resultSet.getString("libcode"));
					bean.setName(resultSet.getString("name"));
					bean.setShowOrder(
						resultSet.getInt("show_order"));
					return bean;
				}
			}
			catch (SQLException sqle)
			{
				log.error("Sql Execution Error!", sqle);
				throw new DatabaseException(
					"执行SQL语句发生错误： IntegralActCategoryImplJDBC.getPresentCategoryBeanByName(id).");
			}
			finally
			{
				DBUtils.closeResultSet(resultSet);
				DBUtils.closeStatement(statement);
				DBUtils.closeConnection(connection);
			}
		}
	  
	  /**
	   * Finds a category by parent id, name and library together. The bean's pId and name are
	   * filled from the arguments, which equal the filter values, while id, libcode and show_order
	   * come from the row.
	   */
	  public IntegralActCategoryBean getByUnique(int p_id,String libcode,String name)
		throws DatabaseException, ObjectNotFoundException
		{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, p_id, libcode, name, show_order");
		sql.append(" FROM integral_act_category ");
		sql.append(" WHERE p_id = ? and name = ? and libcode = ?");

		
		try
		{
		connection = DBUtils.getConnection();
		statement = connection.prepareStatement(sql.toString());
		statement.setQueryTimeout(10);
		// Parameter indexes follow the WHERE clause order (p_id, name, libcode), not the method's
		// argument order (p_id, libcode, name).
		statement.setInt(1, p_id);
		statement.setString(2, name);
		statement.setString(3, libcode);
		resultSet = statement.executeQuery();
		if (!resultSet.next())
		{
		throw new ObjectNotFoundException(new StringBuilder().append("检索不到约束为 (").append(p_id).append(", ").append(name).append(") 的记录。").toString());
		}
		else
		{
			IntegralActCategoryBean bean = new IntegralActCategoryBean();
			bean.setId(resultSet.getInt("id"));
			bean.setPId(p_id);
			bean.setLibcode(resultSet.getString("libcode"));
			bean.setShowOrder(
					resultSet.getInt("show_order"));
			bean.setName(name);
			return bean;
		}
		}
		catch (SQLException sqle)
		{
		log.error("Sql Execution Error!", sqle);
		throw new DatabaseException("执行SQL语句发生错误： IntegralActCategoryImplJDBC.getById(id).");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	
		}

  

	// Removes the category together with its direct children.
	public void deleteById(int id)
		throws DatabaseException, ObjectNotFoundException
	{
		Connection connection = null;
		PreparedStatement statement = null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM integral_act_category");
		// Because of the OR, a single statement removes the row itself and every row whose p_id
		// equals it. Rows pointing at those children are not matched, and no integral_act_special
		// rows are deleted here.
		sql.append(" WHERE id = ? or p_id = ?");

		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			statement.setInt(2, id);
			// Zero affected rows means neither the category nor any child existed. If id 5 is
			// missing but rows with p_id 5 exist, they are deleted and no exception is thrown.
			if (statement.executeUpdate() == 0){
				throw new ObjectNotFoundException(new StringBuilder().append("不能删除主键为 (").append(id).append(") 的记录。").toString());
			}
		} catch (SQLException sqle) {
				log.error("Sql Execution Error!", sqle);
				throw new DatabaseException("执行SQL语句发生错误： IntegralActCategoryImplJDBC.delete.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Deletes one present category by id and throws ObjectNotFoundException when no row had that
	 * id; no other table is touched.
	 */
	public void deletePresentById(int id)
	throws DatabaseException, ObjectNotFoundException
{
	Connection connection = null;
	PreparedStatement statement = null;

	StringBuffer sql = new StringBuffer(512);
	sql.append("DELETE FROM action_present_category");
	sql.append(" WHERE id = ?");

	try
	{
		connection = DBUtils.getConnection();
		statement = connection.prepareStatement(sql.toString());
		statement.setQueryTimeout(10);
		statement.setInt(1, id);
		if (statement.executeUpdate() == 0){
			throw new ObjectNotFoundException(new StringBuilder().append("不能删除主键为 (").append(id).append(") 的记录。").toString());
		}
	} catch (SQLException sqle) {
		log.error("Sql Execution Error!", sqle);
		throw new DatabaseException("执行SQL语句发生错误： IntegralActCategoryImplJDBC.deletePresentById.");
	}
	finally
	{
		DBUtils.closeStatement(statement);
		DBUtils.closeConnection(connection);
	}
}

	/**
	 * Inserts a category row. The id column is left out, so the database assigns it, and it is not
	 * returned; getByUnique can find the new row afterwards. A p_id of 0 makes the row top-level
	 * for the queries in this class.
	 */
	public void create(int p_id,String libcode, String name, int order)
		throws CreateException, DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("INSERT INTO integral_act_category (p_id, libcode, name, show_order)");
		sql.append(" VALUES(?, ?, ?, ?)");
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, p_id);
			statement.setString(2, libcode);
			statement.setString(3, name);
			statement.setInt(4, order);
			// Any affected-row count other than 1 becomes CreateException. Constraint violations
			// arrive as SQLException instead and become DatabaseException.
			if (statement.executeUpdate()!=1){
				throw new CreateException("创建记录失败！");
			}
		}
		catch (SQLException sqle){
				log.error("Sql Execution Error!", sqle);
				throw new DatabaseException("执行SQL发生错误：IntegralActCategoryImplJDBC.create.");
		}
		finally{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Inserts into action_present_category with no parent column. The database assigns the id and
	 * it is not returned.
	 */
	public void createPresent(String libcode, String name, int order)
	throws CreateException, DatabaseException
{
	Connection connection = null;
	PreparedStatement statement = null;

	StringBuffer sql = new StringBuffer(512);
	sql.append("INSERT INTO action_present_category (libcode, name, show_order)");
	sql.append(" VALUES(?, ?, ?)");
	try
	{
		connection = DBUtils.getConnection();
		statement = connection.prepareStatement(sql.toString());
		statement.setQueryTimeout(10);
		statement.setString(1, libcode);
		statement.setString(2, name);
		statement.setInt(3, order);
		if (statement.executeUpdate()!=1){
			throw new CreateException("创建记录失败！");
		}
	}
	catch (SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：IntegralActCategoryImplJDBC.createPresent.");
	}
	finally{
		DBUtils.closeStatement(statement);
		DBUtils.closeConnection(connection);
	}
}
	/**
	 * Unpacks the bean into the four-argument create; the bean's own id is not used.
	 */
	public void create(IntegralActCategoryBean info)
		throws CreateException, DatabaseException
	{
		create(info.getPId(),info.getLibcode(), info.getName(), info.getShowOrder());
	}

	/**
	 * Overwrites all four data columns of the row chosen by id. Exactly one row must change,
	 * otherwise ObjectNotFoundException is thrown, which also covers an id that matches nothing.
	 */
	public void update(int id, int p_id, String libcode, String name, int order)
		throws ObjectNotFoundException, DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE integral_act_category SET p_id = ?, libcode = ?, name = ?, show_order = ?");
		sql.append(" WHERE id = ?");
		try{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, p_id);
			statement.setString(2, libcode);
			statement.setString(3, name);
			statement.setInt(4, order);
			// id is bound last because its placeholder comes after the four SET placeholders.
			statement.setInt(5, id);
			if (statement.executeUpdate()!=1){
				throw new ObjectNotFoundException(new StringBuilder().append("不能修改主键为 (").append(id).append(") 的记录。").toString());
			}
		}
		catch (SQLException sqle){
				log.error("Sql Execution Error!", sqle);
				throw new DatabaseException("执行SQL发生错误：IntegralActCategoryImplJDBC.update.");
		}
		finally{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Changes only name and show_order of a present category; its libcode stays as it was.
	 */
	public void updatePresent(int id, String name, int order)
	throws ObjectNotFoundException, DatabaseException
{
	Connection connection = null;
	PreparedStatement statement = null;

	StringBuffer sql = new StringBuffer(512);
	sql.append("UPDATE action_present_category SET name = ?, show_order = ?");
	sql.append(" WHERE id = ?");
	try{
		connection = DBUtils.getConnection();
		statement = connection.prepareStatement(sql.toString());
		statement.setQueryTimeout(10);
		statement.setString(1, name);
		statement.setInt(2, order);
		statement.setInt(3, id);
		if (statement.executeUpdate()!=1){
			throw new ObjectNotFoundException(new StringBuilder().append("不能修改主键为 (").append(id).append(") 的记录。").toString());
		}
	}
	catch (SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：IntegralActCategoryImplJDBC.updatePresent.");
	}
	finally{
		DBUtils.closeStatement(statement);
		DBUtils.closeConnection(connection);
	}
}

	/**
	 * Read-modify-write. getById and the five-argument update each open their own connection, and
	 * no transaction joins them, so the p_id and libcode written back are whatever getById read.
	 */
	public void update(int id, String name, int order)
		throws ObjectNotFoundException, DatabaseException
	{
		// A missing id throws ObjectNotFoundException here, before any write is attempted.
		IntegralActCategoryBean info = getById(id);
		info.setName(name);
		info.setShowOrder(order);
		update(info);
	}

	/**
	 * Unpacks the bean into the five-argument update; the bean's id picks the row and its other
	 * four fields replace the stored ones.
	 */
	public void update(com.telrivo.db.IntegralActCategoryBean info)
		throws ObjectNotFoundException, DatabaseException
	{
		update(info.getId(), info.getPId(), info.getLibcode(), info.getName(), info.getShowOrder());
	}

	public void deleteOneById(int id)
		throws DatabaseException, ObjectNotFoundException
	{
	}

	public void deleteByLibcode(String libcode)
		throws DatabaseException, ObjectNotFoundException
	{
	}

	public void create(String libcode)
		throws CreateException, DatabaseException
	{
	}

	/**
	 * Returns the direct children of one parent, highest show_order first; rows with equal
	 * show_order come in no defined order. No match gives an empty collection, and p_id 0 returns
	 * every top-level row of every library.
	 */
	public Collection<IntegralActCategoryBean> getChildByPId(int p_id)
		throws DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		// The raw ArrayList fills the typed return value; only IntegralActCategoryBean instances
		// are ever added.
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, p_id, libcode, name, show_order");
		sql.append(" FROM integral_act_category ");
		sql.append(" WHERE p_id = ? order by show_order desc");
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, p_id);
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				IntegralActCategoryBean bean = new IntegralActCategoryBean();
				bean.setId(resultSet.getInt("id"));
				// The parent id is copied from the argument, which the WHERE clause guarantees
				// equals the column.
				bean.setPId(p_id);
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setName(resultSet.getString("name"));
				bean.setShowOrder(
					resultSet.getInt("show_order"));
				retValue.add(bean);
			}
			return retValue;
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException(
				"执行SQL语句发生错误： IntegralActCategoryImplJDBC.getChildsByPId().");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	  /**
	   * Returns the top-level categories (p_id = 0) of one library, highest show_order first.
	   * libcode is not selected, so the bean takes it from the argument.
	   */
	  public Collection<IntegralActCategoryBean> getParentByLibcode(String libcode) throws DatabaseException
	  {
	    Connection connection = null;
	    PreparedStatement statement = null;
	    ResultSet resultSet = null;
	    Collection retValue = new ArrayList();
	    StringBuffer sql = new StringBuffer(512);
	    sql.append("SELECT id, p_id, name, show_order");
	    sql.append(" FROM integral_act_category ");
	    sql.append(" WHERE libcode = ? AND p_id = 0 order by show_order desc");

	    try {
	      connection = DBUtils.getConnection();
	      statement = connection.prepareStatement(sql.toString());
	      statement.setQueryTimeout(10);
	      statement.setString(1, libcode);
	      resultSet = statement.executeQuery();
	      while (resultSet.next()) {
	        IntegralActCategoryBean bean = new IntegralActCategoryBean();
	        bean.setId(resultSet.getInt("id"));
		   bean.setPId(resultSet.getInt("p_id"));
	        bean.setLibcode(libcode);
	        bean.setName(resultSet.getString("name"));
	        bean.setShowOrder(resultSet.getInt("show_order"));
	        retValue.add(bean);
	      }
	      return retValue;
	    } catch (SQLException sqle) {
	      log.error("Sql Execution Error!", sqle);
	      throw new DatabaseException("执行SQL语句发生错误： IntegralActCategoryImplJDBC.getParentByLibcode().");
	    } finally {
	      DBUtils.closeResultSet(resultSet);
	      DBUtils.closeStatement(statement);
	      DBUtils.closeConnection(connection);
	    }
	  }
  /**
   * Lists every present category of every library as PresentCategoryBean objects in a raw
   * Collection. The query has no ORDER BY, so row order is left to the database.
   */
  public Collection getPresentCategoryBeans() throws DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, libcode, name, show_order");
		sql.append(" FROM action_present_category ");
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();
			while (resultSet.next())
			{
				PresentCategoryBean bean = new PresentCategoryBean();
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setName(resultSet.getString("name"));
				bean.setShowOrder(
					resultSet.getInt("show_order"));
				retValue.add(bean);
			}
			return retValue;
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException(
				"执行SQL语句发生错误： IntegralActCategoryImplJDBC.getPresentCategoryBeans().");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
  
  /**
   * Present categories of one library, highest show_order first. The libcode column is not
   * selected, so the bean gets it from the argument.
   */
  public Collection getPresentCategoryBeansByLibcode(String libcode) throws DatabaseException
  {
      Connection connection = null;
      PreparedStatement statement = null;
      ResultSet resultSet = null;
      Collection retValue = new ArrayList();
      StringBuffer sql = new StringBuffer(512);
      sql.append("SELECT id, name, show_order");
      sql.append(" FROM action_present_category ");
      sql.append(" WHERE libcode = ? order by show_order desc");
      try
      {
          connection = DBUtils.getConnection();
          statement = connection.prepareStatement(sql.toString());
          statement.setQueryTimeout(10);
          statement.setString(1, libcode);
          resultSet = statement.executeQuery();
          while (resultSet.next())
          {
              PresentCategoryBean bean = new PresentCategoryBean();
              bean.setId(resultSet.getInt("id"));
              bean.setLibcode(libcode);
              bean.setName(resultSet.getString("name"));
              bean.setShowOrder(
                      resultSet.getInt("show_order"));
              retValue.add(bean);
          }
          return retValue;
      }
      catch (SQLException sqle)
      {
          log.error("Sql Execution Error!", sqle);
          throw new DatabaseException(
                  "执行SQL语句发生错误： IntegralActCategoryImplJDBC.getPresentCategoryBeansByLibcode().");
      }
      finally
      {
          DBUtils.closeResultSet(resultSet);
          DBUtils.closeStatement(statement);
          DBUtils.closeConnection(connection);
      }
  }
  
	  /**
	   * Every non-top-level category of a library across all parents, highest show_order first.
	   * Parents come out mixed together, so callers that need grouping must use the pId of each
	   * bean.
	   */
	  public Collection<IntegralActCategoryBean> getChildCategoryByLibcode(String libcode)
	  throws DatabaseException
	  {
	    Connection connection = null;
	    PreparedStatement statement = null;
	    ResultSet resultSet = null;
	    Collection retValue = new ArrayList();
	    StringBuffer sql = new StringBuffer(512);
	    sql.append("SELECT id, p_id, name, show_order");
	    sql.append(" FROM integral_act_category ");
	    sql.append(" WHERE libcode = ? AND p_id != 0 order by show_order desc");

	    try
	    {
	      connection = DBUtils.getConnection();
	      statement = connection.prepareStatement(sql.toString());
	      statement.setQueryTimeout(10);
	      statement.setString(1, libcode);
	      resultSet = statement.executeQuery();
	      while (resultSet.next())
	      {
	        IntegralActCategoryBean bean = new IntegralActCategoryBean();
	        bean.setId(resultSet.getInt("id"));
	        bean.setPId(resultSet.getInt("p_id"));
	        bean.setLibcode(libcode);
	        bean.setName(resultSet.getString("name"));
	        bean.setShowOrder(
	          resultSet.getInt("show_order"));
	        retValue.add(bean);
	      }
	      return retValue;
	    }
	    catch (SQLException sqle)
	    {
	      log.error("Sql Execution Error!", sqle);
	      throw new DatabaseException(
	        "执行SQL语句发生错误： IntegralActCategoryImplJDBC.getChildCategoryByLibcode().");
	    }
	    finally
	    {
	      DBUtils.closeResultSet(resultSet);
	      DBUtils.closeStatement(statement);
	      DBUtils.closeConnection(connection);
	    }
	  }

	// Top-level categories count their subcategories; subcategories count their specials.
	public int getChildNumber(IntegralActCategoryBean bean)
		throws DatabaseException, ObjectNotFoundException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = null;
		// Which table gets counted depends on the pId held in the caller's bean, not on a fresh
		// read. A bean with id 7 and pId 0 counts integral_act_category rows with p_id 7; a bean
		// with id 12 and pId 7 counts integral_act_special rows with category_id 12.
		int pId = bean.getPId();
		int id = bean.getId();
		if (pId == 0){
			sql = new StringBuffer(512);
			sql.append("SELECT COUNT(*)");
			sql.append(" FROM integral_act_category ");
			sql.append(" WHERE p_id = ?");
			try
			{
				connection = DBUtils.getConnection();
				statement = connection.prepareStatement(sql.toString());
				statement.setQueryTimeout(10);
				statement.setInt(1, id);
				resultSet = statement.executeQuery();
				// COUNT(*) without GROUP BY always yields one row, so the return of 0 here is only
				// a fallback.
				if (!resultSet.next()){
					return 0;
				} else {
					return resultSet.getInt(1);
				}
			}
			catch (SQLException sqle)
			{
				log.error("Sql Execution Error!", sqle);
				throw new DatabaseException(
					"执行SQL语句发生错误： IntegralActCategoryImplJDBC.getChildrenNumber().");
			}
			finally
			{
				DBUtils.closeResultSet(resultSet);
				DBUtils.closeStatement(statement);
				DBUtils.closeConnection(connection);
			}
		}
		else{
			sql = new StringBuffer(512);
			sql.append("SELECT COUNT(*)");
			sql.append(" FROM integral_act_special ");
			// In this branch the bean's id is matched against category_id of integral_act_special,
			// not against p_id.
			sql.append(" WHERE category_id = ?");
			try{
				connection = DBUtils.getConnection();
				statement = connection.prepareStatement(sql.toString());
				statement.setQueryTimeout(10);
				statement.setInt(1, id);
				resultSet = statement.executeQuery();
				if (!resultSet.next()){
					return 0;
				} else {
					return resultSet.getInt(1);
				}
			}
			catch (SQLException sqle){
				log.error("Sql Execution Error!", sqle);
				throw new DatabaseException(
					"执行SQL语句发生错误： IntegralActCategoryImplJDBC.getChildrenNumber().");
			}
			finally
			{
				DBUtils.closeResultSet(resultSet);
				DBUtils.closeStatement(statement);
				DBUtils.closeConnection(connection);
			}
		}
	}

	/**
	 * Children are looked up by info's own id; the bean's pId and other fields play no part.
	 */
	public Collection<IntegralActCategoryBean> getChild(IntegralActCategoryBean info)
		throws DatabaseException
	{
		return getChildByPId(info.getId());
	}

	// Builds "library<gap>parent<gap>child" walking up at most two levels; returns "" on any failure.
	public String getPathById(int pId,String gap)
	{
		try
		{
			String result = "";
			int k = 0;
			IntegralActCategoryBean info = null;
			// Each pass prepends the current category's name followed by gap and moves pId to its
			// parent. Example with gap "/": category 12 ("B", parent 7), then 7 ("A", parent 0)
			// gives "B/" and then "A/B/", ending with pId 0.
			while ((pId != 0) && (k < 2)){
				k++;
				info = getById(pId);
				pId = info.getPId();
				result = new StringBuilder().append(info.getName()).append(gap).append(result).toString();
			}
			// The library name is prepended only when the climb reached a top-level row within two
			// steps, giving "L/A/B/" in the example. If pId is 0 on entry, info is still null, the
			// call here throws, and the method returns "".
			if (pId == 0) {
				result = new StringBuilder().append(DAOFactory.getPLibcode().getName(info.getLibcode())).append(gap).append(result).toString();
			}
			// Every prepend leaves one gap at the end, so dropping gap.length() characters turns
			// "L/A/B/" into "L/A/B".
			return result.substring(0, result.length() - gap.length());
		}
		catch (Exception e)
		{
		}
		// Reached when anything inside the try threw, such as a missing ancestor from getById or a
		// failed library-name lookup; all such cases produce "".
		return "";
	}

	/**
	 * Reports whether a category with this id exists, by counting the matching rows.
	 */
	public boolean isExistById(int id) throws DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT COUNT(*)");
		sql.append(" FROM integral_act_category ");
		sql.append(" WHERE id = ?");
		try{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setInt(1, id);
			resultSet = statement.executeQuery();
			// COUNT(*) always returns one row, so the result of next() is not checked before
			// reading column 1.
			resultSet.next();
			int count = resultSet.getInt(1);
			if (count <= 0){
				return false;
			}
		}
		catch (SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException(
				"执行SQL语句发生错误： IntegralActCategoryImplJDBC.getById(id).");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
		// This line runs only when the count was positive. A zero count already returned false
		// inside try, and SQL errors leave through the catch.
		return true;
	}

	/**
	 * Changes only show_order for one category; any affected-row count other than 1, including 0
	 * for an unknown id, becomes ObjectNotFoundException.
	 */
	public void update(int id, int showOrder)
		throws ObjectNotFoundException, DatabaseException
	{
		Connection connection = null;
		PreparedStatement pstatement = null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE integral_act_category SET show_order = ?");
		sql.append(" WHERE id = ?");
		try{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setQueryTimeout(10);
			pstatement.setInt(1, showOrder);
			pstatement.setInt(2, id);
			if (pstatement.executeUpdate() != 1)
				throw new ObjectNotFoundException("修改记录出错！");
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException(new StringBuilder().append("执行SQL语句发生错误：POperatorDAOImplJDBC.update(int id, int showOrder).").append(sqle).toString());
		}
		finally
		{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Returns the ids of all direct children of the listed parents. Example: "'3', 5" becomes the
	 * values 3 and 5 and the clause "p_id IN (?, ?)". A null or empty list gives "IN (NULL)",
	 * which matches nothing and yields an empty collection.
	 */
	public Collection getCidsByPids(String pIds)
		throws ObjectNotFoundException, DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id");
		sql.append(" FROM integral_act_category ");
		int[] pIdValues = parseIdList(pIds);
		// Only question marks reach the SQL text; the parsed numbers are bound below, one setInt
		// per placeholder, so their counts always agree.
		sql.append(new StringBuilder().append(" WHERE p_id IN (").append(placeholders(pIdValues.length)).append(")").toString());
		try{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			for (int i = 0; i < pIdValues.length; i++) {
				statement.setInt(i + 1, pIdValues[i]);
			}
			resultSet = statement.executeQuery();
			Collection cids = new ArrayList();
			while (resultSet.next()){
				// Ids are read with getString, so the collection holds String values, not Integer.
				cids.add(resultSet.getString("id"));
			}
			return cids;
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException(
				"执行SQL语句发生错误： IntegralActCategoryImplJDBC.getCidsByPids().");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	  /**
	   * Loads the categories whose ids appear in the comma-separated list, lowest show_order
	   * first, unlike the other listings here, which sort descending. Ids with no row are simply
	   * absent, and an id repeated in the list still yields its row only once, following IN
	   * semantics.
	   */
	  public Collection getCategoryBeansByIds(String ids) throws ObjectNotFoundException, DatabaseException
	  {
	    Connection connection = null;
	    PreparedStatement statement = null;
	    ResultSet resultSet = null;
	 	 Collection retValue = new ArrayList();
	    StringBuffer sql = new StringBuffer(512);
	    sql.append("SELECT id, p_id, libcode, name, show_order");
	    sql.append(" FROM integral_act_category ");
	    int[] idValues = parseIdList(ids);
	    // The number of placeholders comes from the same parsed array that the loop below binds,
	    // so every placeholder gets a value.
	    sql.append(new StringBuilder().append(" WHERE id in (").append(placeholders(idValues.length)).append(")").toString());
	    sql.append(" order by show_order asc");
	    try {
	      connection = DBUtils.getConnection();
	      statement = connection.prepareStatement(sql.toString());
	      statement.setQueryTimeout(10);
	      for (int i = 0; i < idValues.length; i++) {
	        statement.setInt(i + 1, idValues[i]);
	      }
	      resultSet = statement.executeQuery();
	      while (resultSet.next())
	      {
	        IntegralActCategoryBean bean = new IntegralActCategoryBean();
	        bean.setId(resultSet.getInt("id"));
	        bean.setPId(resultSet.getInt("p_id"));
	        bean.setLibcode(resultSet.getString("libcode"));
	        bean.setName(resultSet.getString("name"));
	        bean.setShowOrder(resultSet.getInt("show_order"));
	        retValue.add(bean);
	      }
	      return retValue;
	    } catch (SQLException sqle) {
	      log.error("Sql Execution Error!", sqle);
	      throw new DatabaseException("执行SQL语句发生错误： IntegralActCategoryImplJDBC.getCategoryBeansByIds().");
	    }
	    finally
	    {
	      DBUtils.closeResultSet(resultSet);
	      DBUtils.closeStatement(statement);
	      DBUtils.closeConnection(connection);
	    }
	  }

	/**
	 * Splits on commas, trims each piece and strips one pair of surrounding single quotes, skips
	 * pieces left empty, and parses the rest as int. Example: " 4,'9', ,x" gives 4, then 9, skips
	 * the blank piece, and then throws on x. A null input yields an empty array.
	 */
	private static int[] parseIdList(String ids) throws DatabaseException
	{
		ArrayList<Integer> list = new ArrayList<Integer>();
		if (ids != null) {
			for (String part : ids.split(",")) {
				String s = part.trim();
				// The length check needs at least two characters, so a lone quote is not stripped;
				// it then fails to parse and throws.
				if (s.length() > 1 && s.startsWith("'") && s.endsWith("'")) {
					s = s.substring(1, s.length() - 1).trim();
				}
				if (s.length() == 0) {
					continue;
				}
				try {
					list.add(Integer.valueOf(s));
				} catch (NumberFormatException e) {
					// Non-numbers and values outside int range both land here. A malformed list
					// therefore surfaces as the same checked DatabaseException type as an SQL
					// failure, even though no database was touched.
					throw new DatabaseException("ID列表格式错误。");
				}
			}
		}
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i).intValue();
		}
		return result;
	}

	/**
	 * Builds count question marks joined by ", "; for example, 3 gives "?, ?, ?".
	 */
	private static String placeholders(int count)
	{
		if (count == 0) {
			// With no ids, the clause becomes "IN (NULL)", which is valid SQL. A comparison with
			// NULL is never true, so the query returns no rows instead of failing on "IN ()".
			return "NULL";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append("?");
		}
		return sb.toString();
	}
}
