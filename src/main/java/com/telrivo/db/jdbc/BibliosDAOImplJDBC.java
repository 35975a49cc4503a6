/*
 * Reads library catalogue data in Oracle SQL (SYSDATE arithmetic, NVL, ROWNUM, ROWID) and maps
 * rows onto BibliosBean and HoldingBean objects. getBibliosBeanByBookrecno loads one bibliographic
 * record by its record number. getLoanTop ranks records by summed loan counts and reuses that
 * lookup for each ranked row, adding the total to the bean. The other queries list recent record
 * numbers from log_acq, recent record numbers with row IDs from b_s_cover, and donated holdings.
 * Each method opens and closes its own DBUtils connection, and none of the query methods touches
 * the static dirty flag.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.BibliosBean;
import com.telrivo.db.BibliosDAO;
import com.telrivo.db.HoldingBean;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

/**
 * 操作书目信息JavaBean的DAO JDBC实现类.
 */
public class BibliosDAOImplJDBC implements BibliosDAO {
    /**
     * 记录日志的Logger.
     */
    private static Logger log = (Logger) Logger.getInstance(BibliosDAOImplJDBC.class);
    
    /**
     * 标志缓存是否是脏的; 如果有更新就置成true.
     */
    private static boolean m_dirty = true;
	
	/**
	 * Starts true; within this class only setDirty writes it.
	 */
	protected static boolean isDirty() {
		return m_dirty;
	}

	protected static void setDirty(boolean dirty) {
		m_dirty = dirty;
	}
	
	/**
     * 根据主键查找BibliosBean.
     * 
     * @param bookrecno            书目记录号
     * @return                     返回查询到的BibliosBean
     * @throws ObjectNotFoundException   根据主键查找不到记录
     * @throws DatabaseException         发生数据库错误
     */
	public BibliosBean getBibliosBeanByBookrecno(String bookrecno) throws ObjectNotFoundException, DatabaseException {
        Connection        connection  = null;
        PreparedStatement statement   = null;
        ResultSet         resultSet   = null;
        
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT bookrecno,title,author,classno,isbn,issn,price,pubdate,publisher");
        sql.append(" FROM biblios");
        sql.append(" WHERE bookrecno = ?");
         
        try {
            connection = DBUtils.getConnection();
            statement  = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, bookrecno);
            resultSet  = statement.executeQuery();
            
            if (!resultSet.next()) {
                throw new ObjectNotFoundException("查找不到主键为 (" + bookrecno + ") 的记录.");
            }
            
            BibliosBean bibliosBean = new BibliosBean();
            bibliosBean.setBookrecno(resultSet.getString("bookrecno"));
            bibliosBean.setTitle(resultSet.getString("title"));
            bibliosBean.setAuthor(resultSet.getString("author"));
            bibliosBean.setClassno(resultSet.getString("classno"));
            // Falls back to the issn column when isbn is SQL NULL; if both are NULL the field ends
            // up null.
            bibliosBean.setIsbn(resultSet.getString("isbn") != null ?
            		resultSet.getString("isbn") : resultSet.getString("issn"));
            // Price and pubdate are kept as strings, so no numeric or date parsing happens here.
            bibliosBean.setPrice(resultSet.getString("price"));
            bibliosBean.setPubdate(resultSet.getString("pubdate"));
            bibliosBean.setPublisher(resultSet.getString("publisher"));
            
            // Only the first matching row is mapped; any further rows are ignored.
            return bibliosBean;
        }
        catch (SQLException sqle) {
            log.error("执行SQL失败!", sqle);
            throw new DatabaseException("执行SQL失败 BibliosDAOImplJDBC.getBibliosBeanByBookrecno.");
        }
        finally {
        	DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
	}
	
	/**
     * 获取借阅排行的JavaBean的集合.
     * 
     * @param offset           第几页
     * @param rownum       每页放多少条记录
     * @param booktype          为"1"时查询booktype=1的书目,否则查询booktype!=1的书目
     * @return                 返回查询到的结果的集合
     * @throws DatabaseException   发生数据库错误
     */
    public Collection getLoanTop(int offset, int rownum, String booktype) throws DatabaseException {
        Connection       connection = null;
        PreparedStatement statement  = null;
        ResultSet         resultSet  = null;
        
        Collection retValue = new ArrayList();
        
        // Any value other than "1", including null, selects the complement; null works because
        // equals is called on the literal. Only one of the two fixed fragments is spliced into the
        // SQL, never the caller's string.
        if("1".equals(booktype)){
            booktype = "=1";
        }
        else {
            booktype="!=1";
        }

        // The innermost query sums loan counts per record, with NVL turning a NULL count into 0,
        // joins biblios for the type filter and sorts descending. The middle query numbers the
        // sorted rows with ROWNUM, and the outer query keeps one page. Offset is a 1-based page:
        // offset 2 with rownum 10 gives no<21 and no>10, rows 11 to 20; offset 1 gives rows 1 to
        // 10; offset 0 gives an empty result.
        String sql  = "select * from ("
                        +"select loannum,bookrecno,rownum as no " //rownum为oracle的伪列
                            + "from ("
                                + "select sum(nvl(h.totalloannum,0)) loannum, h.bookrecno "
                                    + "from holding h ,biblios b "
                                        + "where h.bookrecno=b.bookrecno "
                                        + "and b.booktype"+booktype+ " "
                                    + "group by h.bookrecno order by loannum desc)" //根据借阅次数排序
                    + ")"
                    + " where no<" + (offset * rownum + 1)
                    + " and no>" +  (offset - 1) * rownum;
        // Declared outside the loop so the catch below can name the record number whose lookup
        // failed.
        String bookrecno = "";
        
        try {
            connection = DBUtils.getConnection();
            statement  = connection.prepareStatement(sql);
            statement.setQueryTimeout(10);
            resultSet  = statement.executeQuery();
            while (resultSet.next()) {
                BibliosBean bibliosBean = new BibliosBean();
                bookrecno = resultSet.getString("bookrecno");
                // Each ranked row triggers a separate lookup that opens its own connection while
                // this one is still held, so a page of n rows costs n+1 queries.
                bibliosBean = getBibliosBeanByBookrecno(bookrecno);
                // The loan total comes from the ranking query, not from the biblios row.
                bibliosBean.setTotalloannum(resultSet.getInt("loannum"));
                retValue.add(bibliosBean);
            }
            
            return retValue;
        }
        catch (ObjectNotFoundException onfe) {
        	// A failed lookup is rethrown as DatabaseException, so one missing record aborts the
        	// whole page and no partial list is returned.
        	throw new DatabaseException("查找不到主键为 (" + bookrecno + ") 的记录.");
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in BibliosDAOImplJDBC.getLoanTop.");
        }
        finally {
        	DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
    /**
     * 获取新到书.
     * 
     * @return                 返回新到书的书目记录号集合
     * @throws DatabaseException   发生数据库错误
     */
    public Vector getNewBibliosBookrecnos() throws DatabaseException {
        Connection       connection = null;
        PreparedStatement statement  = null;
        ResultSet         resultSet  = null;
        
        Vector bookrecnoV = new Vector();
        
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT data1 FROM log_acq");
        // SYSDATE - 30 is Oracle date arithmetic in days, so only log rows from the last 30 days
        // count, newest first; the logtype literal picks the entries read.
        sql.append(" WHERE regtime > SYSDATE - 30 AND logtype = '10501' ORDER BY regtime DESC");
        
        try {
            connection = DBUtils.getConnection();
            statement  = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();
            
            while (resultSet.next()) {
                // Values are added exactly as returned, duplicates and NULLs included, in
                // newest-first order.
                bookrecnoV.add(resultSet.getString("data1"));
            }
            return bookrecnoV;
        }
        catch (Exception e) {
            // The catch takes Exception rather than SQLException, so any runtime failure while
            // reading is also logged and wrapped as a DatabaseException.
            log.error("Sql Execution Error!", e);
            throw new DatabaseException("Error executing SQL in BibliosDAOImplJDBC.getNewBibliosBookrecnos.");
        }
        finally {
        	DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
    /**
     * 获取近30天的推荐书目.
     * 
     * @return                 返回含书目记录号和rowid的BibliosBean集合
     * @throws DatabaseException   发生数据库错误
     */
    public Collection getRecommendBookrecnos() throws DatabaseException {
        Connection       connection = null;
        PreparedStatement statement  = null;
        ResultSet         resultSet  = null;
        
        Collection retValue = new ArrayList();
        
        StringBuffer sql = new StringBuffer(512);
        // rowid is Oracle's row address pseudo-column; it is read back in string form and stored
        // on the bean next to the record number.
        sql.append("SELECT bookrecno, rowid FROM b_s_cover");
        sql.append(" WHERE regdate > SYSDATE - 30 ORDER BY regdate DESC");
        
        try {
            connection = DBUtils.getConnection();
            statement  = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();
            
            while (resultSet.next()) {
                BibliosBean bean = new BibliosBean();
                bean.setBookrecno(resultSet.getString("bookrecno"));
                bean.setRowid(resultSet.getString("rowid"));
                retValue.add(bean);
            }
            return retValue;
        }
        catch (Exception e) {
            log.error("Sql Execution Error!", e);
            throw new DatabaseException("Error executing SQL in BibliosDAOImplJDBC.getRecommendBookrecnos.");
        }
        finally {
        	DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
	
    /**
     * 获取捐赠书籍.
     * @throws DatabaseException   发生数据库错误
     */
    public Collection getDonatedHoldingBeans() throws DatabaseException {
        Connection       connection = null;
        PreparedStatement statement  = null;
        ResultSet         resultSet  = null;
        
        Collection retValue = new ArrayList();
        // Only holdings whose booksource equals the fixed literal are returned, newest
        // registration first; the SQL has no parameters.
        String sql = "SELECT bookrecno, barcode, curlocal, orglib, orglocal, "
                   + "curlib, callno, state, cirtype, memoinfo, regdate FROM holding "
                   + "WHERE booksource = '赠送' ORDER BY regdate DESC";

        try {
            connection = DBUtils.getConnection();
            statement  = connection.prepareStatement(sql);
            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();
            
            while (resultSet.next()) {
                HoldingBean bean = new HoldingBean();
                bean.setBookrecno(resultSet.getString("bookrecno"));
                bean.setBarcode(resultSet.getString("barcode"));
                bean.setCurlocal(resultSet.getString("curlocal"));
                bean.setOrglocal(resultSet.getString("orglocal"));
                bean.setOrglib(resultSet.getString("orglib"));
                bean.setCurlib(resultSet.getString("curlib"));
                bean.setCallno(resultSet.getString("callno"));
                // getInt yields 0 for an SQL NULL, so a NULL state and a real 0 look the same on
                // the bean.
                bean.setState(resultSet.getInt("state"));
                bean.setCirtype(resultSet.getString("cirtype"));
                bean.setMemoinfo(resultSet.getString("memoinfo"));
                // regdate is read as a Timestamp, so its time of day is kept, and it is stored as
                // the bean's creation time.
                bean.setCreateTime(resultSet.getTimestamp("regdate"));
                retValue.add(bean);
            }
            // Returns an empty list, not null, when there are no donated holdings.
            return retValue;
        }
        catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in "
            + "BookDAOImplJDBC.getDonatedHoldingBeans.");
        }
        finally {
        	DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }

    }
}
