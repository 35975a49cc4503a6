/*
 * Searches the BIBLIOS catalogue table and maps rows onto SearchBookBean. getSearchBookBeans uses
 * the search key to pick one index table, then keeps the BIBLIOS rows whose bookrecno appears
 * there with an indexed value matching a case-insensitive LIKE pattern, returning at most 50 rows.
 * getSearchBookBean loads one record by bookrecno. Each call opens and closes its own connection,
 * uses a 10-second timeout and turns SQLException into DatabaseException.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.SearchBookBean;
import com.telrivo.db.SearchBookDAO;
import com.telrivo.exception.DatabaseException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

public class SeachBookDAOImplJDBC implements SearchBookDAO {
	
	private static Logger log = (Logger) Logger.getInstance(SeachBookDAOImplJDBC.class);
	
	/**
	 * getKey must exactly equal title, isbn, author, subject, CLASSNO or publisher; the match is
	 * case-sensitive, so classno matches no branch. getKey is appended as a column name only
	 * inside the branch whose literal it equals, so that text is always one of these six names.
	 */
	@Override
	public Collection getSearchBookBeans(String getValue, String getKey)
			throws DatabaseException {
		
		Connection		conn = null;
		PreparedStatement 	stmt = null;
		ResultSet		rs = null;
		
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);
		// LIKE pattern bound as a parameter; null when no search key matched
		String pattern = null;
		sql.append("select title,ISBN,CLASSNO,author ,publisher,BOOKRECNO from BIBLIOS");
		// Title, author, subject and publisher use a contains pattern (%value%), while isbn and
		// CLASSNO use a prefix pattern (value%). Applying upper() to both sides makes the match
		// ignore case, so java finds a title containing Java.
		if (getKey.equals("title")) {
		sql.append(" where bookrecno in (select bookrecno from bib_titidx");
		sql.append(" where upper("+getKey+") like upper(?))");
		pattern = "%"+getValue+"%";
		}
		if (getKey.equals("isbn")) {
			sql.append(" where bookrecno in (select bookrecno from bib_isbnidx");
			sql.append(" where upper("+getKey+") like upper(?))");
			pattern = getValue+"%";
			}
		if (getKey.equals("author")) {
			sql.append(" where bookrecno in (select bookrecno from bib_autidx");
			sql.append(" where upper("+getKey+") like upper(?))");
			pattern = "%"+getValue+"%";
		}
		if (getKey.equals("subject")) {
			sql.append(" where bookrecno in (select bookrecno from bib_subidx");
			sql.append(" where upper("+getKey+") like upper(?))");
			pattern = "%"+getValue+"%";
			}
		if (getKey.equals("CLASSNO")) {
			sql.append(" where bookrecno in (select bookrecno from bib_claidx");
			sql.append(" where upper("+getKey+") like upper(?))");
			pattern = getValue+"%";
			}
		if (getKey.equals("publisher")) {
			sql.append(" where bookrecno in (select bookrecno from bib_pubidx");
			sql.append(" where upper("+getKey+") like upper(?))");
			pattern = "%"+getValue+"%";
			}
		// ROWNUM<51 caps the result at 50 rows, and no ordering is applied.
		sql.append(" and rownum<51");
		try
		{
			conn = DBUtils.getConnection();

			stmt = conn.prepareStatement(sql.toString());
			stmt.setQueryTimeout(10);
			if (pattern != null) {
				stmt.setString(1, pattern);
			}
			rs = stmt.executeQuery();
			while (rs.next()){
				SearchBookBean info = new SearchBookBean();

				info.setTitle(rs.getString("title"));
				info.setClassno(rs.getString("CLASSNO"));
				info.setIsbn(rs.getString("ISBN"));
				info.setAuthor(rs.getString("author"));
				info.setPublisher(rs.getString("publisher"));
				info.setBookrecno(rs.getString("BOOKRECNO"));
				
		
				retValue.add(info);
			}

			return retValue;
		}catch(SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("Error executing SQL in SearchBookDAOImplJDBC.getBookMatureBeans.");
		}finally{
			DBUtils.closeResultSet(rs);
			DBUtils.resetStatement(stmt);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
		}
	}

	/**
	 * Loads one record by bookrecno. The result of next() is not checked, so when no row matches,
	 * reading the columns fails with SQLException and the caller receives DatabaseException rather
	 * than null.
	 */
	@Override
	public SearchBookBean getSearchBookBean(String bookrecno)
			throws DatabaseException {
		
		Connection		conn = null;
		PreparedStatement 	stmt = null;
		ResultSet		rs = null;
		StringBuffer sql = new StringBuffer(512);
		sql.append("select title,isbn,author,subject,classno,publisher from biblios ");
		sql.append("where bookrecno=?");
		
		try{
			conn = DBUtils.getConnection();

			stmt = conn.prepareStatement(sql.toString());
			stmt.setQueryTimeout(10);
			stmt.setString(1, bookrecno);

			rs = stmt.executeQuery();
			rs.next();
			
				SearchBookBean info = new SearchBookBean();

				info.setTitle(rs.getString("title"));
				info.setClassno(rs.getString("classno"));
				info.setIsbn(rs.getString("isbn"));
				info.setAuthor(rs.getString("author"));
				info.setPublisher(rs.getString("publisher"));
				// bookrecno is taken from the argument, not read from the row.
				info.setBookrecno(bookrecno);
				
		
				return info;
			}catch(SQLException sqle){
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("Error executing SQL in SearchBookDAOImplJDBC.getBookMatureBeans.");
			}finally{
			DBUtils.closeResultSet(rs);
			DBUtils.resetStatement(stmt);
			DBUtils.closeStatement(stmt);
			DBUtils.closeConnection(conn);
			}
	}

	private static boolean m_dirty = true;
}
