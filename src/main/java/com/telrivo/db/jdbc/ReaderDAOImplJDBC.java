/*
 * Reads and writes reader records in an Oracle-dialect database through plain JDBC. It covers the
 * reader and tmp_reader tables, freeze end dates, linked child ids, reader-type rules, account
 * balances, fee history and weixin_reader rows. Every method stands alone: it builds its SQL in a
 * StringBuffer, borrows a Connection from DBUtils, and runs one PreparedStatement with a 10-second
 * timeout. It then maps rows to beans or scalars and closes result set, statement and connection
 * in finally. No connection or transaction spans two calls, and Java-side state is limited to the
 * logger and the static dirty flag. SQLException is logged and rethrown as DatabaseException.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.DAOFactory;
import com.telrivo.db.FinanceBean;
import com.telrivo.db.FintypeBean;
import com.telrivo.db.PRcTypeBean;
import com.telrivo.db.ReaderBean;
import com.telrivo.db.ReaderDAO;
import com.telrivo.db.ReaderFreeszeDayBean;
import com.telrivo.db.TmpReaderBean;
import com.telrivo.db.WeixinReaderBean;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.DateUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Vector;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

/**
* JDBC implementation of the interface {@link ReaderDAO}
*/

public class ReaderDAOImplJDBC implements ReaderDAO {
	/**
	 * Shared by every method. Each catch block logs the SQLException with its stack trace here
	 * before wrapping it, because the DatabaseException thrown afterwards is built from a message
	 * string only, so the original exception object is kept solely in this log.
	 */
	private static Logger log = (Logger) Logger.getInstance(ReaderDAOImplJDBC.class);

	/**
	 * Static, so one flag is shared by every instance loaded by the same class loader. It starts
	 * as true, and none of the database methods in this class read or change it; only setDirty
	 * assigns it.
	 */
	private static boolean m_dirty = true;

	/**
	 * Returns the shared static flag without touching the database.
	 */
	public static boolean isDirty() {
		return m_dirty;
	}

	/**
	 * Assigns the static flag for all instances at once; the value stays until the next setDirty
	 * call because no other code in this class writes it.
	 */
	public static void setDirty(boolean dirty) {
		ReaderDAOImplJDBC.m_dirty = dirty;
	}
	
	/**
	 * Existence check on reader: returns normally when a row has this rdid and throws
	 * ObjectNotFoundException otherwise, with the id in the message. Only rdid is selected because
	 * the row content is never read. The not-found exception is raised inside try but is not an
	 * SQLException, so it passes the catch untouched while the finally still closes all three
	 * resources.
	 */
	public void findByPrimaryKey(String rdid) throws ObjectNotFoundException, DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		// The 512-character capacity only presizes the buffer; longer SQL simply grows it, so the
		// number puts no limit on statement length.
		StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT rdid FROM reader");
		sql.append(" WHERE rdid = ? ");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			// setQueryTimeout is in seconds; when the driver gives up on a slow query it reports
			// an SQLException, which the catch below turns into DatabaseException like any other
			// SQL failure.
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			resultSet	= statement.executeQuery();
			// next() is false only when no row matched. A null rdid binds SQL NULL, and since rdid
			// = NULL is never true in SQL, that case also ends here as not found.
			if ( !resultSet.next() )
				throw new ObjectNotFoundException("检索不到ID为 (" + rdid + ") 的记录。");
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.findByPrimaryKey");
		}
		finally {
			// Closed in reverse order of opening. The helpers run even when the try threw, and
			// they are reached with null for anything that was never opened.
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Same existence check as findByPrimaryKey but against action_volunteer, so a reader can pass
	 * one check and fail the other. No columns are read back; the only outcome is returning or
	 * throwing ObjectNotFoundException.
	 */
	public void findVolunteerByPrimaryKey(String rdid) throws ObjectNotFoundException, DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT rdid FROM action_volunteer");
		sql.append(" WHERE rdid = ? ");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() )
				throw new ObjectNotFoundException("检索不到rdid为 (" + rdid + ") 的记录。");
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.findVolunteerByPrimaryKey");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Existence check against tmp_reader only. A reader present solely in reader still throws
	 * ObjectNotFoundException here. getReaderName shows the opposite order of lookup, trying
	 * reader first and tmp data second.
	 */
	public void findTmpReaderByPrimaryKey(String rdid)throws ObjectNotFoundException, DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT rdid FROM tmp_reader");
		sql.append(" WHERE rdid = ? ");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() )
				throw new ObjectNotFoundException("检索不到ID为 (" + rdid + ") 的记录。");
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.findTmpReaderByPrimaryKey");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Loads the freeze record for rdid into a ReaderFreeszeDayBean. The bean's rdid is the
	 * argument, not a value read back. If several rows share the rdid, only the first row returned
	 * is used. An absent record raises ObjectNotFoundException rather than returning null.
	 */
	public ReaderFreeszeDayBean getReaderFreeszeDayBean(String rdid) throws ObjectNotFoundException, DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT freeze_end_day");
		sql.append(" FROM reader_freesze_day");
		sql.append(" WHERE rdid = ? ");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() )
				throw new ObjectNotFoundException("检索不到主键为 (" + rdid + ") 的记录。");

			ReaderFreeszeDayBean bean	= new ReaderFreeszeDayBean();
			bean.setRdid(rdid);
			// getTimestamp keeps the time of day. An end set through SYSDATE plus a day count in
			// createReaderFreeze therefore comes back with its hours and minutes, and a NULL
			// column gives null.
			bean.setFreezeEndDay(resultSet.getTimestamp("freeze_end_day"));

			return bean;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.ReaderFreeszeDayBean");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Inserts a freeze record with an explicit end timestamp supplied by the caller;
	 * createReaderFreeze instead lets the database compute the end from a day count. An update
	 * count other than 1 becomes CreateException. A rejected insert, such as one that breaks a
	 * constraint the table defines, arrives as SQLException and is rethrown as DatabaseException.
	 */
	public void createReaderFreesze(String rdid, Timestamp freezeEndDay) throws CreateException, DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("INSERT INTO reader_freesze_day (rdid, freeze_end_day)");
		sql.append(" VALUES (?, ?)");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, rdid);
			statement.setTimestamp(2, freezeEndDay);

			if ( 1 != statement.executeUpdate() )
				throw new CreateException("创建记录出错！");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			// Unlike most methods, the driver's message text is appended to the DatabaseException,
			// so callers that only see the message still get the database's reason.
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.createReaderFreesze." + sqle);
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Records a parent-child pair in action_attch_rdid. The pair can later be listed by
	 * getActionAttchRdid and removed by deleteAttchRdid, which must match both columns. Nothing
	 * here checks that either id exists in reader or tmp_reader.
	 */
	public void createAttchRdid(String rdid, String childRdid) throws CreateException, DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("INSERT INTO action_attch_rdid (rdid, child_rdid)");
		sql.append(" VALUES (?, ?)");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, rdid);
			statement.setString(2, childRdid);

			if ( 1 != statement.executeUpdate() )
				throw new CreateException("创建记录出错！");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.createAttchRid." + sqle);
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Overwrites the end timestamp of an existing freeze record. It never inserts, so the record
	 * must first come from createReaderFreesze or createReaderFreeze.
	 */
	public void updateReaderFreesze(String rdid, Timestamp freezeEndDay) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE reader_freesze_day SET freeze_end_day = ?");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setTimestamp(1, freezeEndDay);
			statement.setString(2, rdid);

			// Zero rows updated means no freeze record exists for rdid, and that is raised as an
			// exception rather than ignored. More than one matching row also raises it, after the
			// update has already run.
			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("创建记录出错！");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.updateReaderFreesze." + sqle);
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Sets reader.duetime for one rdid. A count other than exactly 1 throws DatabaseException, so
	 * an rdid that exists only in tmp_reader fails here and needs updateTmpDuetime.
	 */
	public void updateDuetime(String rdid, Timestamp duetime) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE reader SET duetime = ?");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setTimestamp(1, duetime);
			statement.setString(2, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("创建记录出错！");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.updateDuetime." + sqle);
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Same single-row duetime write as updateDuetime but on tmp_reader. The two tables are updated
	 * independently, so an id stored in both needs both calls.
	 */
	public void updateTmpDuetime(String rdid, Timestamp duetime) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE tmp_reader SET duetime = ?");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setTimestamp(1, duetime);
			statement.setString(2, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("创建记录出错！");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.updateTmpDuetime." + sqle);
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Reads ressign for the reader type and answers true only when it equals 1. A missing type, a
	 * NULL ressign (getInt gives 0) or any other value such as 2 all yield false. An unknown type
	 * therefore counts as unable to reserve, instead of raising ObjectNotFoundException as
	 * getRcTypeBean does.
	 */
	public boolean isReaderTypeCanReservation(String readerType) throws DatabaseException {
		Connection connection	= null;
		PreparedStatement statement = null;
		ResultSet resultSet	= null;

		boolean isCanReservation = false;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT ressign FROM p_rctype");
		sql.append(" WHERE readertype = ? ");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, readerType);
			resultSet = statement.executeQuery();
			if ( !resultSet.next() )
				return isCanReservation;

			if(resultSet.getInt(1) == 1)
				isCanReservation = true;
			
			return isCanReservation;
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.isReaderTypeCanReservation");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Returns maxlibres for the type, or 0 when the type is unknown. A NULL column also reads as 0
	 * through getInt, so callers cannot tell these cases apart. getRcTypeBean returns the same
	 * value inside a full bean but throws on an unknown type.
	 */
	public int getMaxlibresByReadeType(String readerType) throws DatabaseException {
		Connection connection	= null;
		PreparedStatement statement = null;
		ResultSet resultSet	= null;

		int maxlibres = 0;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT maxlibres FROM p_rctype");
		sql.append(" WHERE readertype = ? ");

		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, readerType);
			resultSet = statement.executeQuery();
			if ( !resultSet.next() )
				return 0;

			maxlibres = resultSet.getInt(1);
			
			return maxlibres;
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.getMaxlibresByReadeType");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Builds a PRcTypeBean from seven integer rule columns of p_rctype; any NULL column becomes 0
	 * through getInt. readerType and descripe are not selected, so those bean fields keep whatever
	 * the bean starts with. An unknown type throws ObjectNotFoundException.
	 */
	public PRcTypeBean getRcTypeBean(String readerType) throws ObjectNotFoundException, DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		// No space is needed before the next appended part because the trailing comma already
		// separates borrownum from resreturndate in the final SQL text.
		sql.append("SELECT ressign, maxlibres, maxresnum, borrownum,");
		sql.append("resreturndate, prelenddate, prelendsign");
		sql.append(" FROM p_rctype");
		sql.append(" WHERE readertype = ? ");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, readerType);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() ) {
				throw new ObjectNotFoundException("检索不到主键为 (" + readerType + ") 的记录。");
			}

			PRcTypeBean bean	= new PRcTypeBean();
			bean.setRessign(resultSet.getInt("ressign"));
			bean.setMaxlibres(resultSet.getInt("maxlibres"));
			bean.setMaxresnum(resultSet.getInt("maxresnum"));
			bean.setBorrownum(resultSet.getInt("borrownum"));
			bean.setResreturndate(resultSet.getInt("resreturndate"));
			bean.setPrelenddate(resultSet.getInt("prelenddate"));
			bean.setPrelendsign(resultSet.getInt("prelendsign"));
			
			return bean;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.getRcTypeBean");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Returns the descripe text for a reader type. When no row exists it falls back to the type
	 * code itself, so an unknown non-null type never yields null. A row whose descripe is NULL
	 * still returns null.
	 */
	public String getRcTypeName(String readerType) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT descripe FROM p_rctype WHERE readertype = ? ");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, readerType);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() ) {
				return readerType;
			}

			return resultSet.getString(1);
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.getRcTypeName");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Reads rdaccount.deposit. Both a missing account row and a NULL deposit yield 0.0, because
	 * getDouble maps NULL to 0, so the result never signals absence. If several rows share the
	 * rdid, only the first is read.
	 */
	public double getReaderDeposit(String rdid) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT deposit FROM rdaccount WHERE rdid = ? ");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, rdid);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() ) {
				return 0.0;
			}

			return resultSet.getDouble(1);
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.getReaderDeposit");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Mirrors getReaderDeposit for the prepay column of the same table. The two values come from
	 * separate queries on separate connections, so they can reflect different moments if the
	 * account changes between calls.
	 */
	public double getReaderPrepay(String rdid) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT prepay FROM rdaccount WHERE rdid = ? ");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, rdid);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() ) {
				return 0.0;
			}

			return resultSet.getDouble(1);
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.getReaderPrepay");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Maps a card id to its rdid through reader_cardinfo. An unknown card gives an empty string
	 * rather than an exception, while a matching row whose rdid is NULL gives null, so callers
	 * must test for both before using the result.
	 */
	public String getRdidByCardId(String cardId) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdid FROM reader_cardinfo WHERE cardid = ? ");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, cardId);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() ) {
				return "";
			}

			return resultSet.getString(1);
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误：ReaderDAOImplJDBC.getRdidByCardId");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Loads one reader by rdid into a ReaderBean from 22 selected columns. These include
	 * workcardno and otherCardNo, which the certify and mobile lookups leave unset. A missing rdid
	 * raises ObjectNotFoundException, and getReaderName relies on that exception to fall back to
	 * tmp data.
	 */
	public ReaderBean getBean(String rdid) throws ObjectNotFoundException, DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdpasswd, rdname, rdcertify, rdsex, rdcfstate, sprule,");
		// The alias keeps the result label rdscore, which getInt("rdscore") below looks up. The
		// nvl also turns a NULL score into 0 in SQL, while other NULL integer columns become 0
		// through getInt.
		sql.append("nvl(rdscore,0) as rdscore, rdborndate,");
		sql.append(" rdtype, rdglobal, rdlibtype, rdlib, rdloginid , rdemail , rdphone, rdenddate,");
		sql.append(" rdstartdate, rdunit, rdintime, rdaddress, workcardno, otherCardNo");
		sql.append(" FROM reader");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() ) {
				throw new ObjectNotFoundException("检索不到主键为 (" + rdid + ") 的记录。");
			}

			ReaderBean bean	= new ReaderBean();
			// Copied from the argument because the query selects every column except rdid.
			bean.setRdid(rdid);
			bean.setRdpasswd(resultSet.getString("rdpasswd"));
			bean.setRdname(resultSet.getString("rdname"));
			bean.setRdcertify(resultSet.getString("rdcertify"));
			bean.setRdsex(resultSet.getInt("rdsex"));
			bean.setRdcfstate(resultSet.getInt("rdcfstate"));
			bean.setSpRule(resultSet.getString("sprule"));
			bean.setRdtype(resultSet.getString("rdtype"));
			bean.setRdglobal(resultSet.getInt("rdglobal"));
			bean.setRdlibtype(resultSet.getString("rdlibtype"));
			bean.setRdlib(resultSet.getString("rdlib"));
			bean.setRdloginid(resultSet.getString("rdloginid"));
			bean.setRdemail(resultSet.getString("rdemail"));
			bean.setRdphone(resultSet.getString("rdphone"));
			bean.setRdscore(resultSet.getInt("rdscore"));
			// rdborndate is read with getDate, dropping any time part, while the three other date
			// columns keep theirs through getTimestamp.
			bean.setRdborndate(resultSet.getDate("rdborndate"));
			bean.setRdenddate(resultSet.getTimestamp("rdenddate"));
			bean.setRdstartdate(resultSet.getTimestamp("rdstartdate"));
			bean.setRdunit(resultSet.getString("rdunit"));
			bean.setRdintime(resultSet.getTimestamp("rdintime"));
			bean.setRdaddress(resultSet.getString("rdaddress"));
			bean.setWorkcardno(resultSet.getString("workcardno"));
			bean.setOtherCardNo(resultSet.getString("otherCardNo"));

			return bean;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getBean(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Looks a reader up by certificate number: the argument, although named rdid, is bound to
	 * rdcertify, and the real rdid is read back from the row. Columns match getBean minus
	 * workcardno and otherCardNo, so those stay unset. When several readers share a certify value,
	 * only the first row returned is used.
	 */
	public ReaderBean getBeanByRdcertify(String rdid) throws ObjectNotFoundException, DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdid, rdpasswd, rdname, rdcertify, rdsex, rdcfstate, sprule,");
		sql.append("nvl(rdscore,0) as rdscore, rdborndate,");
		sql.append(" rdtype, rdglobal, rdlibtype, rdlib, rdloginid , rdemail , rdphone, rdenddate,");
		sql.append(" rdstartdate, rdunit, rdintime, rdaddress");
		sql.append(" FROM reader");
		sql.append(" WHERE rdcertify = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() ) {
				throw new ObjectNotFoundException("检索不到主键为 (" + rdid + ") 的记录。");
			}

			ReaderBean bean	= new ReaderBean();
			bean.setRdid(resultSet.getString("rdid"));
			bean.setRdpasswd(resultSet.getString("rdpasswd"));
			bean.setRdname(resultSet.getString("rdname"));
			bean.setRdcertify(resultSet.getString("rdcertify"));
			bean.setRdsex(resultSet.getInt("rdsex"));
			bean.setRdcfstate(resultSet.getInt("rdcfstate"));
			bean.setSpRule(resultSet.getString("sprule"));
			bean.setRdtype(resultSet.getString("rdtype"));
			bean.setRdglobal(resultSet.getInt("rdglobal"));
			bean.setRdlibtype(resultSet.getString("rdlibtype"));
			bean.setRdlib(resultSet.getString("rdlib"));
			bean.setRdloginid(resultSet.getString("rdloginid"));
			bean.setRdemail(resultSet.getString("rdemail"));
			bean.setRdphone(resultSet.getString("rdphone"));
			bean.setRdscore(resultSet.getInt("rdscore"));
			bean.setRdborndate(resultSet.getDate("rdborndate"));
			bean.setRdenddate(resultSet.getTimestamp("rdenddate"));
			bean.setRdstartdate(resultSet.getTimestamp("rdstartdate"));
			bean.setRdunit(resultSet.getString("rdunit"));
			bean.setRdintime(resultSet.getTimestamp("rdintime"));
			bean.setRdaddress(resultSet.getString("rdaddress"));

			return bean;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getBean(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Loads a tmp_reader row into a ReaderBean. It fills rdnation, rdnative, rdpostcode, rdsort1
	 * to rdsort5, rdinterest, rdspecialty, rdremark, rdstate, action_state, openid and library_id,
	 * which the reader lookups leave empty. It sets none of the type, rule or validity-date
	 * fields. rdscore is read without nvl, so NULL becomes 0 through getInt.
	 */
	public ReaderBean getTmpReaderBean(String rdid) throws ObjectNotFoundException, DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdpasswd, rdname, rdcertify, rdborndate, rdsex, rdnation, rdnative, rdlib, rdaddress, rdscore,");
		sql.append(" rdloginid, rdemail, rdphone, rdunit, rdpostcode, rdsort1, rdsort2, rdsort3, rdsort4, rdsort5, rdinterest,");
		sql.append(" rdspecialty, rdremark, rdstate, action_state, openid, library_id");
		sql.append(" FROM tmp_reader");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() ) {
				throw new ObjectNotFoundException("检索不到主键为 (" + rdid + ") 的记录。");
			}

			ReaderBean bean	= new ReaderBean();
			bean.setRdid(rdid);
			bean.setRdpasswd(resultSet.getString("rdpasswd"));
			bean.setRdname(resultSet.getString("rdname"));
			bean.setRdcertify(resultSet.getString("rdcertify"));
			bean.setRdborndate(resultSet.getDate("rdborndate"));
			bean.setRdsex(resultSet.getInt("rdsex"));
			bean.setRdnation(resultSet.getString("rdnation"));
			bean.setRdnative(resultSet.getString("rdnative"));
			bean.setRdlib(resultSet.getString("rdlib"));
			bean.setRdaddress(resultSet.getString("rdaddress"));
			bean.setRdscore(resultSet.getInt("rdscore"));
			bean.setRdloginid(resultSet.getString("rdloginid"));
			bean.setRdphone(resultSet.getString("rdphone"));
			bean.setRdemail(resultSet.getString("rdemail"));
			bean.setRdpostcode(resultSet.getString("rdpostcode"));
			bean.setRdunit(resultSet.getString("rdunit"));
			bean.setRdsort1(resultSet.getString("rdsort1"));
			bean.setRdsort2(resultSet.getString("rdsort2"));
			bean.setRdsort3(resultSet.getString("rdsort3"));
			bean.setRdsort4(resultSet.getString("rdsort4"));
			bean.setRdsort5(resultSet.getString("rdsort5"));
			bean.setRdinterest(resultSet.getString("rdinterest"));
			bean.setRdspecialty(resultSet.getString("rdspecialty"));
			bean.setRdremark(resultSet.getString("rdremark"));
			bean.setRdstate(resultSet.getInt("rdstate"));
			bean.setActionState(resultSet.getInt("action_state"));
			bean.setOpenid(resultSet.getString("openid"));
			bean.setLibraryId(resultSet.getString("library_id"));

			return bean;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getTmpReaderBean(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Same column mapping as getTmpReaderBean but keyed by rdcertify, with rdid read from the row
	 * instead of taken from the argument. A certify value present in several rows yields the first
	 * one returned; absence throws ObjectNotFoundException.
	 */
	public ReaderBean getTmpReaderBeanByRdcertify(String rdcertify) throws ObjectNotFoundException, DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdid, rdpasswd, rdname, rdcertify, rdborndate, rdsex, rdnation, rdnative, rdlib, rdaddress, rdscore,");
		sql.append(" rdloginid, rdemail, rdphone, rdunit, rdpostcode, rdsort1, rdsort2, rdsort3, rdsort4, rdsort5, rdinterest,");
		sql.append(" rdspecialty, rdremark, rdstate, action_state, openid, library_id");
		sql.append(" FROM tmp_reader");
		sql.append(" WHERE rdcertify = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdcertify);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() ) {
				throw new ObjectNotFoundException("检索不到主键为 (" + rdcertify + ") 的记录。");
			}

			ReaderBean bean	= new ReaderBean();
			bean.setRdid(resultSet.getString("rdid"));
			bean.setRdpasswd(resultSet.getString("rdpasswd"));
			bean.setRdname(resultSet.getString("rdname"));
			bean.setRdcertify(resultSet.getString("rdcertify"));
			bean.setRdborndate(resultSet.getDate("rdborndate"));
			bean.setRdsex(resultSet.getInt("rdsex"));
			bean.setRdnation(resultSet.getString("rdnation"));
			bean.setRdnative(resultSet.getString("rdnative"));
			bean.setRdlib(resultSet.getString("rdlib"));
			bean.setRdaddress(resultSet.getString("rdaddress"));
			bean.setRdscore(resultSet.getInt("rdscore"));
			bean.setRdloginid(resultSet.getString("rdloginid"));
			bean.setRdphone(resultSet.getString("rdphone"));
			bean.setRdemail(resultSet.getString("rdemail"));
			bean.setRdpostcode(resultSet.getString("rdpostcode"));
			bean.setRdunit(resultSet.getString("rdunit"));
			bean.setRdsort1(resultSet.getString("rdsort1"));
			bean.setRdsort2(resultSet.getString("rdsort2"));
			bean.setRdsort3(resultSet.getString("rdsort3"));
			bean.setRdsort4(resultSet.getString("rdsort4"));
			bean.setRdsort5(resultSet.getString("rdsort5"));
			bean.setRdinterest(resultSet.getString("rdinterest"));
			bean.setRdspecialty(resultSet.getString("rdspecialty"));
			bean.setRdremark(resultSet.getString("rdremark"));
			bean.setRdstate(resultSet.getInt("rdstate"));
			bean.setActionState(resultSet.getInt("action_state"));
			bean.setOpenid(resultSet.getString("openid"));
			bean.setLibraryId(resultSet.getString("library_id"));

			return bean;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getTmpReaderBean(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Finds a tmp_reader row by openid. Unlike the other tmp lookups, it does not select
	 * library_id, so libraryId stays unset. It stores the argument as the bean's openid instead of
	 * reading the column back.
	 */
	public ReaderBean getTmpReaderBeanByOpenid(String openid) throws ObjectNotFoundException, DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdid, rdpasswd, rdname, rdcertify, rdborndate, rdsex, rdnation, rdnative, rdlib, rdaddress, rdscore,");
		sql.append(" rdloginid, rdemail, rdphone, rdunit, rdpostcode, rdsort1, rdsort2, rdsort3, rdsort4, rdsort5, rdinterest,");
		sql.append(" rdspecialty, rdremark, rdstate, action_state, openid");
		sql.append(" FROM tmp_reader");
		sql.append(" WHERE openid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, openid);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() ) {
				throw new ObjectNotFoundException("检索不到主键为 (" + openid + ") 的记录。");
			}

			ReaderBean bean	= new ReaderBean();
			bean.setRdid(resultSet.getString("rdid"));
			bean.setRdpasswd(resultSet.getString("rdpasswd"));
			bean.setRdname(resultSet.getString("rdname"));
			bean.setRdcertify(resultSet.getString("rdcertify"));
			bean.setRdborndate(resultSet.getDate("rdborndate"));
			bean.setRdsex(resultSet.getInt("rdsex"));
			bean.setRdnation(resultSet.getString("rdnation"));
			bean.setRdnative(resultSet.getString("rdnative"));
			bean.setRdlib(resultSet.getString("rdlib"));
			bean.setRdaddress(resultSet.getString("rdaddress"));
			bean.setRdscore(resultSet.getInt("rdscore"));
			bean.setRdloginid(resultSet.getString("rdloginid"));
			bean.setRdphone(resultSet.getString("rdphone"));
			bean.setRdemail(resultSet.getString("rdemail"));
			bean.setRdpostcode(resultSet.getString("rdpostcode"));
			bean.setRdunit(resultSet.getString("rdunit"));
			bean.setRdsort1(resultSet.getString("rdsort1"));
			bean.setRdsort2(resultSet.getString("rdsort2"));
			bean.setRdsort3(resultSet.getString("rdsort3"));
			bean.setRdsort4(resultSet.getString("rdsort4"));
			bean.setRdsort5(resultSet.getString("rdsort5"));
			bean.setRdinterest(resultSet.getString("rdinterest"));
			bean.setRdspecialty(resultSet.getString("rdspecialty"));
			bean.setRdremark(resultSet.getString("rdremark"));
			bean.setRdstate(resultSet.getInt("rdstate"));
			bean.setActionState(resultSet.getInt("action_state"));
			bean.setOpenid(openid);

			return bean;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getTmpReaderBeanByOpenid(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Finds a tmp_reader row whose rdloginid equals the argument. The rownum = 1 condition stops
	 * Oracle after one matching row, so duplicate login ids cause no error, though which duplicate
	 * is returned is not defined without an ORDER BY. The argument is bound as given, without the
	 * 11-character cut that getBeanByMobile applies.
	 */
	public ReaderBean getTmpReaderBeanByMobile(String mobile) throws ObjectNotFoundException, DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdid, rdpasswd, rdname, rdcertify, rdborndate, rdsex, rdnation, rdnative, rdlib, rdaddress, rdscore,");
		sql.append(" rdloginid, rdemail, rdphone, rdunit, rdpostcode, rdsort1, rdsort2, rdsort3, rdsort4, rdsort5, rdinterest,");
		sql.append(" rdspecialty, rdremark, rdstate, action_state, openid, library_id");
		sql.append(" FROM tmp_reader");
		sql.append(" WHERE rdloginid = ? AND  rownum= 1");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, mobile);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() ) {
				throw new ObjectNotFoundException("检索不到主键为 (" + mobile + ") 的记录。");
			}

			ReaderBean bean	= new ReaderBean();
			bean.setRdid(resultSet.getString("rdid"));
			bean.setRdpasswd(resultSet.getString("rdpasswd"));
			bean.setRdname(resultSet.getString("rdname"));
			bean.setRdcertify(resultSet.getString("rdcertify"));
			bean.setRdborndate(resultSet.getDate("rdborndate"));
			bean.setRdsex(resultSet.getInt("rdsex"));
			bean.setRdnation(resultSet.getString("rdnation"));
			bean.setRdnative(resultSet.getString("rdnative"));
			bean.setRdlib(resultSet.getString("rdlib"));
			bean.setRdaddress(resultSet.getString("rdaddress"));
			bean.setRdscore(resultSet.getInt("rdscore"));
			bean.setRdloginid(resultSet.getString("rdloginid"));
			bean.setRdphone(resultSet.getString("rdphone"));
			bean.setRdemail(resultSet.getString("rdemail"));
			bean.setRdpostcode(resultSet.getString("rdpostcode"));
			bean.setRdunit(resultSet.getString("rdunit"));
			bean.setRdsort1(resultSet.getString("rdsort1"));
			bean.setRdsort2(resultSet.getString("rdsort2"));
			bean.setRdsort3(resultSet.getString("rdsort3"));
			bean.setRdsort4(resultSet.getString("rdsort4"));
			bean.setRdsort5(resultSet.getString("rdsort5"));
			bean.setRdinterest(resultSet.getString("rdinterest"));
			bean.setRdspecialty(resultSet.getString("rdspecialty"));
			bean.setRdremark(resultSet.getString("rdremark"));
			bean.setRdstate(resultSet.getInt("rdstate"));
			bean.setActionState(resultSet.getInt("action_state"));
			bean.setOpenid(resultSet.getString("openid"));
			bean.setLibraryId(resultSet.getString("library_id"));

			return bean;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getTmpReaderBeanByMobile(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Finds one reader by rdloginid, keeping only the first match through rownum = 1. It fills
	 * fewer fields than getBean: no dates, unit, address or card numbers. A NULL rdscore becomes
	 * 100 here but 0 in getBean, so the same reader can show different scores depending on the
	 * lookup used.
	 */
	public ReaderBean getBeanByMobile(String mobile) throws ObjectNotFoundException, DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdid,rdpasswd, rdname, rdcertify, rdsex, rdcfstate,");
		sql.append(" sprule,nvl(rdscore,100) as rdscore,");
		sql.append(" rdtype, rdglobal, rdlibtype, rdlib, rdloginid , rdemail , rdphone ");
		sql.append(" FROM reader");
		sql.append(" WHERE rdloginid = ? AND rownum = 1");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			// keep only the last 11 characters (mobile number length)
			if(mobile.trim().length() > 11)
				mobile	= mobile.substring(mobile.length()-11).trim();
			// Example: a 13-character value made of a two-character prefix and an 11-digit number
			// is cut to those 11 digits. The length test uses the trimmed string while substring
			// works on the untrimmed one, and a value of 11 characters or fewer is bound
			// unchanged, spaces included. A null mobile fails in trim() with NullPointerException,
			// which the SQLException catch does not handle.
			statement.setString(1, mobile);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() ) {
				throw new ObjectNotFoundException("检索不到手机号为 (" + mobile + ") 的记录。");
			}

			ReaderBean bean	= new ReaderBean();
			bean.setRdid(resultSet.getString("rdid"));
			bean.setRdpasswd(resultSet.getString("rdpasswd"));
			bean.setRdname(resultSet.getString("rdname"));
			bean.setRdcertify(resultSet.getString("rdcertify"));
			bean.setRdsex(resultSet.getInt("rdsex"));
			bean.setRdcfstate(resultSet.getInt("rdcfstate"));
			bean.setSpRule(resultSet.getString("sprule"));
			bean.setRdtype(resultSet.getString("rdtype"));
			bean.setRdglobal(resultSet.getInt("rdglobal"));
			bean.setRdlibtype(resultSet.getString("rdlibtype"));
			bean.setRdlib(resultSet.getString("rdlib"));
			bean.setRdloginid(resultSet.getString("rdloginid"));
			bean.setRdemail(resultSet.getString("rdemail"));
			bean.setRdphone(resultSet.getString("rdphone"));
			bean.setRdscore(resultSet.getInt("rdscore"));

			return bean;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getBeanByMobile(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Returns rdpasswd for the reader as stored, with no change made here. A missing reader throws
	 * ObjectNotFoundException, and a NULL column returns null.
	 */
	public String getPassword(String rdid) throws ObjectNotFoundException, DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdpasswd FROM reader");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() ) {
				throw new ObjectNotFoundException("检索不到主键为 (" + rdid + ") 的记录。");
			}

			return resultSet.getString(1);
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getPassword(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Returns update_passwd_date through getString, so the driver's string form comes back
	 * whatever the column type. An unknown rdid gives an empty string rather than an exception,
	 * and a NULL column gives null. updateUpdatePasswdDate writes the same column from a String.
	 */
	public String getUpdatePasswdDate(String rdid) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT update_passwd_date FROM reader");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			resultSet	= statement.executeQuery();
			if ( !resultSet.next() ) {
				return "";
			}

			return resultSet.getString(1);
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getUpdatePasswdDate(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Collects every reader whose rdloginid equals the argument and whose rdcfstate is 1, whereas
	 * getBeanByMobile takes one row in any state. The argument is not shortened to 11 characters.
	 * Rows come back in database order.
	 */
	public Collection getReaderBeansByMobile(String mobile) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		// Created before the query runs, so a search with no matches returns this empty list,
		// never null.
		Collection retValue				= new ArrayList();
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdid,rdpasswd, rdname, rdcertify, rdsex, rdcfstate,");
		sql.append(" sprule,nvl(rdscore,100) as rdscore,");
		sql.append(" rdtype, rdglobal, rdlibtype, rdlib, rdloginid , rdemail , rdphone ");
		sql.append(" FROM reader");
		sql.append(" WHERE rdloginid = ? AND rdcfstate = 1");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, mobile);

			resultSet	= statement.executeQuery();
			while ( resultSet.next() ) {
				ReaderBean bean	= new ReaderBean();
				bean.setRdid(resultSet.getString("rdid"));
				bean.setRdpasswd(resultSet.getString("rdpasswd"));
				bean.setRdname(resultSet.getString("rdname"));
				bean.setRdcertify(resultSet.getString("rdcertify"));
				bean.setRdsex(resultSet.getInt("rdsex"));
				bean.setRdcfstate(resultSet.getInt("rdcfstate"));
				bean.setRdtype(resultSet.getString("rdtype"));
				bean.setRdglobal(resultSet.getInt("rdglobal"));
				bean.setRdlibtype(resultSet.getString("rdlibtype"));
				bean.setRdlib(resultSet.getString("rdlib"));
				bean.setRdloginid(resultSet.getString("rdloginid"));
				bean.setSpRule(resultSet.getString("sprule"));
				bean.setRdemail(resultSet.getString("rdemail"));
				bean.setRdphone(resultSet.getString("rdphone"));
				bean.setRdscore(resultSet.getInt("rdscore"));

				retValue.add(bean);
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getReaderBeansByMobile(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

    /**
     * Lists every fintype row as feetype and describe pairs, with no filter or ordering, so the
     * result's order is the database's. An empty table gives an empty collection.
     */
    public Collection getFintypeBeans() throws DatabaseException
    {
        Connection connection           = null;
        PreparedStatement statement     = null;
        Collection retValue             = new ArrayList();
        ResultSet resultSet             = null;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT feetype, describe FROM fintype");

        try {
            connection  = DBUtils.getConnection();
            statement   = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);

            resultSet   = statement.executeQuery();
            while ( resultSet.next() ) {
                FintypeBean bean = new FintypeBean();

                bean.setFeeType(resultSet.getString("feetype"));
				bean.setDescribe(resultSet.getString("describe"));
                retValue.add(bean);
            }

            return retValue;
        }
        catch ( SQLException sqle ) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getFintypeBeans(pk).");
        }
        finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
	
	/**
	 * Lists reader types for one libcode. Rows stored under that code and rows whose libcode is
	 * the literal '999' are both returned, so a type stored under '999' appears whatever code is
	 * passed. Only readertype and descripe are filled, and a type present under both codes is
	 * returned twice.
	 */
	public Collection getPRcTypeBeansByLibcode(String libcode) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		Collection retValue				= new ArrayList();
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT readertype, descripe FROM p_rctype WHERE libcode = ? OR libcode = '999'");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, libcode);

			resultSet	= statement.executeQuery();
			while ( resultSet.next() ) {
				PRcTypeBean bean	= new PRcTypeBean();
				bean.setReaderType(resultSet.getString("readertype"));
				bean.setDescripe(resultSet.getString("descripe"));
				
				retValue.add(bean);
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getPRcTypeBeansByLibcode(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Returns the rdids in one rdlib whose freeze end day is on or before freezeEndDate and whose
	 * rdscore is 0 or below. The date test compares TO_CHAR text with the bound string, so
	 * freezeEndDate must be zero-padded year-month-day text with dashes. In that form, string
	 * order matches date order, and the time of day plays no part.
	 */
	public Vector getFreezeReaders(String libcode, String freezeEndDate) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		// A Vector of plain id strings rather than beans; it is empty, not null, when nothing
		// qualifies.
		Vector retValue					= new Vector();
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT a.rdid FROM reader_freesze_day a, reader b WHERE TO_CHAR(a.freeze_end_day, 'YYYY-MM-DD') <= ?");
		// The inner join drops freeze records whose reader row is missing. A NULL rdscore fails
		// the <= 0 test in SQL, so such readers are also left out.
		sql.append(" AND b.rdscore <= 0 AND b.rdlib = ? AND a.rdid = b.rdid");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, freezeEndDate);
			statement.setString(2, libcode);

			resultSet	= statement.executeQuery();
			while ( resultSet.next() ) {
				String rdid	= resultSet.getString("rdid");
				// Null or blank ids are skipped and the rest are trimmed, so the Vector holds no
				// empty strings. An rdid with several freeze rows appears once per row.
				if(rdid == null) rdid = "";
				rdid	= rdid.trim();
				if(rdid.length() == 0) continue;

				retValue.add(rdid);
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getFreezeReaders(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Sets rdcfstate to the fixed value 3 for one reader and changes nothing else on the row. Zero
	 * affected rows, meaning an unknown rdid, raise DatabaseException, as does more than one.
	 */
	public void reportLossReader(String rdid) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE reader SET rdcfstate = 3 WHERE rdid = ?");
		try {
			connection			= DBUtils.getConnection();
			statement			= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的记录。");
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.reportLossReader.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Adds one to notgetbooknum inside a single UPDATE, so the database computes the new value
	 * from the row's current value instead of a number read into Java first. NVL treats a NULL
	 * counter as 0, so the first call stores 1.
	 */
	public void increaseNotgetbooknum(String rdid) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE reader SET notgetbooknum = NVL(notgetbooknum, 0) + 1 WHERE rdid = ?");
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的记录。");
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.increaseNotgetbooknum.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Inserts a tmp_reader row from 27 arguments into 29 columns, because rdstate is fixed at 0
	 * and creationdate at the database's SYSDATE. The VALUES list must stay aligned with the
	 * column list. Placeholders 1 to 23 end at rdremark, then come the two literals, then
	 * placeholders 24 to 27 for rdhostip, rdscore, action_state and openid. Adding a column means
	 * changing the column list, the VALUES list and the bind indexes together.
	 */
	public void createTmpReader(String rdid, String rdname, String rdpasswd, int rdsex, String rdcertify, Date rdborndate, String rdnation, String rdnative, String rdlib, String rdaddress, String rdloginid, String rdphone, String rdemail, String rdpostcode, String rdunit, String rdsort1, String rdsort2, String rdsort3, String rdsort4, String rdsort5, String rdinterest, String rdspecialty, String rdremark, String rdhostip, int rdscore, int actionState, String openid) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("INSERT INTO tmp_reader (rdid, rdname, rdpasswd, rdsex, rdcertify, rdborndate, rdnation, rdnative,");
		sql.append(" rdlib, rdaddress, rdloginid, rdphone, rdemail, rdpostcode, rdunit, rdsort1, rdsort2, rdsort3, rdsort4,");
		sql.append(" rdsort5, rdinterest, rdspecialty, rdremark, rdstate, creationdate, rdhostip, rdscore, action_state, openid) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,");
		sql.append(" ?, ?, ?, ?, ?, ?, ?, ?, 0, SYSDATE, ?, ?, ?, ?)");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, rdid);
			statement.setString(2, rdname);
			statement.setString(3, rdpasswd);
			statement.setInt(4, rdsex);
			statement.setString(5, rdcertify);
			// setDate binds a java.sql.Date, so only the day is sent for rdborndate; createReader,
			// by contrast, takes a Timestamp for the same kind of column.
			statement.setDate(6, rdborndate);
			statement.setString(7, rdnation);
			statement.setString(8, rdnative);
			statement.setString(9, rdlib);
			statement.setString(10, rdaddress);
			statement.setString(11, rdloginid);
			statement.setString(12, rdphone);
			statement.setString(13, rdemail);
			statement.setString(14, rdpostcode);
			statement.setString(15, rdunit);
			statement.setString(16, rdsort1);
			statement.setString(17, rdsort2);
			statement.setString(18, rdsort3);
			statement.setString(19, rdsort4);
			statement.setString(20, rdsort5);
			statement.setString(21, rdinterest);
			statement.setString(22, rdspecialty);
			statement.setString(23, rdremark);
			statement.setString(24, rdhostip);
			statement.setInt(25, rdscore);
			statement.setInt(26, actionState);
			statement.setString(27, openid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能创建读者记录。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.createTmpReader.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Inserts a reader row from 18 values, each bound by position in column order. The mobile
	 * argument is stored in rdloginid, the column that the mobile lookups search. A count other
	 * than 1 raises DatabaseException. A rejected insert surfaces as SQLException and becomes
	 * DatabaseException without the driver text in its message.
	 */
	public void createReader(String rdid, String rdname, String rdpasswd, int rdsex, String rdcertify, Timestamp rdborndate, String rdlib, String rdaddress, String mobile, String rdphone, String rdemail, String rdunit, int rdscore, int rdcfstate, String rdtype, Timestamp rdstartdate, Timestamp rdenddate, Timestamp rdintime) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("INSERT INTO reader (rdid, rdname, rdpasswd, rdsex, rdcertify, rdborndate,");
		sql.append(" rdlib, rdaddress, rdloginid, rdphone, rdemail, rdunit,");
		sql.append(" rdscore, rdcfstate, rdtype, rdstartdate, rdenddate, rdintime)");
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, rdid);
			statement.setString(2, rdname);
			statement.setString(3, rdpasswd);
			statement.setInt(4, rdsex);
			statement.setString(5, rdcertify);
			statement.setTimestamp(6, rdborndate);
			statement.setString(7, rdlib);
			statement.setString(8, rdaddress);
			statement.setString(9, mobile);
			statement.setString(10, rdphone);
			statement.setString(11, rdemail);
			statement.setString(12, rdunit);
			statement.setInt(13, rdscore);
			statement.setInt(14, rdcfstate);
			statement.setString(15, rdtype);
			statement.setTimestamp(16, rdstartdate);
			statement.setTimestamp(17, rdenddate);
			statement.setTimestamp(18, rdintime);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能创建读者记录。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.createReader.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Overwrites fifteen columns of an existing reader row, with rdid bound last, at index 16, for
	 * the WHERE clause. rdlib and rdscore are not in the SET list, so they keep their stored
	 * values, and mobile again goes to rdloginid. No matching rdid raises DatabaseException; this
	 * method never inserts, so a new reader needs createReader.
	 */
	public void updateOtherSystemReader(String rdid, String rdname, String rdpasswd, int rdsex, String rdcertify, Timestamp rdborndate, String rdaddress, String mobile, String rdphone, String rdemail, String rdunit, int rdcfstate, String rdtype, Timestamp rdstartdate, Timestamp rdenddate, Timestamp rdintime) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE reader SET rdname = ?, rdpasswd = ?, rdsex = ?, rdcertify = ?, rdborndate = ?,");
		sql.append(" rdaddress = ?, rdloginid = ?, rdphone = ?, rdemail = ?, rdunit = ?,");
		sql.append(" rdcfstate = ?, rdtype = ?, rdstartdate = ?, rdenddate = ?, rdintime = ?");
		sql.append(" WHERE rdid = ?");
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdname);
			statement.setString(2, rdpasswd);
			statement.setInt(3, rdsex);
			statement.setString(4, rdcertify);
			statement.setTimestamp(5, rdborndate);
			statement.setString(6, rdaddress);
			statement.setString(7, mobile);
			statement.setString(8, rdphone);
			statement.setString(9, rdemail);
			statement.setString(10, rdunit);
			statement.setInt(11, rdcfstate);
			statement.setString(12, rdtype);
			statement.setTimestamp(13, rdstartdate);
			statement.setTimestamp(14, rdenddate);
			statement.setTimestamp(15, rdintime);
			statement.setString(16, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改读者记录。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.updateOtherSystemReader.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Replaces sprule for one reader. The stored text is what getBean, getBeanByMobile and the
	 * list lookups return through setSpRule. Any count other than one row raises
	 * DatabaseException.
	 */
	public void updateSpRule(String rdid, String sprule) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE reader SET sprule = ? WHERE rdid = ?");
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, sprule);
			statement.setString(2, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的记录。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.updateSpRule.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Writes the value into rdloginid, the column that getBeanByMobile, getReaderBeansByMobile and
	 * updateReader treat as the login id. No trimming happens here, so a value longer than 11
	 * characters is stored whole, while getBeanByMobile searches with only its last 11.
	 */
	public void updateMobile(String rdid, String mobile) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE reader SET rdloginid = ? WHERE rdid = ?");
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, mobile);
			statement.setString(2, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的记录。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.updateMobile.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Sets only rdunit for one reader; updateReader and updateActionReader change it together with
	 * four contact columns.
	 */
	public void updateRdunit(String rdid, String rdunit) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE reader SET rdunit = ? WHERE rdid = ?");
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdunit);
			statement.setString(2, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的记录。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.updateRdunit.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Sets rdscore to an absolute value, replacing whatever is stored at write time.
	 * updateReaderScore instead adds a signed delta computed by the database from the current
	 * value.
	 */
	public void updateRdscore(String rdid, int rdscore) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE reader SET rdscore = ? WHERE rdid = ?");
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setInt(1, rdscore);
			statement.setString(2, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的记录。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.updateRdscore.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Same absolute score write as updateRdscore but on tmp_reader, whose rdscore getTmpReaderBean
	 * and the tmp listings read back.
	 */
	public void updateTmpRdscore(String rdid, int rdscore) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE tmp_reader SET rdscore = ? WHERE rdid = ?");
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setInt(1, rdscore);
			statement.setString(2, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的记录。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.updateTmpRdscore.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Counts cir_fin rows for a reader, giving the total that getFinanceBeansOfHistory pages
	 * through. COUNT(*) without GROUP BY yields a single row, so an unknown rdid produces 0 from
	 * the count itself.
	 */
	public int getNumberOfFinHistory(String rdid) throws DatabaseException
	{

		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT Count(*)");
		sql.append(" FROM cir_fin");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			resultSet	= statement.executeQuery();

			if ( !resultSet.next() )
				return 0;

			return resultSet.getInt(1);
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
				throw new DatabaseException("Error executing SQL in MemberDAOImplJDBC.getNumberOfFinHistory.");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Counts reader rows for a caller-built predicate appended verbatim after WHERE. Because WHERE
	 * is always emitted, limit must be a complete condition, for example rdlib = 'X' AND rdcfstate
	 * = 1. No placeholders are bound, so any values must already be written into limit as SQL
	 * literals.
	 */
	public int getNumberOfReaderBeansByLimit(String limit) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT Count(*)");
		sql.append(" FROM reader");
		sql.append(" WHERE " + limit);

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			resultSet	= statement.executeQuery();

			if ( !resultSet.next() )
				return 0;

			return resultSet.getInt(1);
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
				throw new DatabaseException("Error executing SQL in ReaderDAOImplJDBC.getNumberOfReaderBeansByLimit.");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Counts weixin_reader rows. WHERE is added only for a non-empty limit, so an empty string
	 * counts the whole table, the same rule getWeixinReaderBeansByLimit uses. A null limit throws
	 * NullPointerException before any connection is taken.
	 */
	public int getNumberOfWeixinReaderBeansByLimit(String limit) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT Count(*)");
		sql.append(" FROM weixin_reader");
		if ( limit.length()!=0)
			sql.append(" WHERE " + limit);

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			resultSet	= statement.executeQuery();

			if ( !resultSet.next() )
				return 0;

			return resultSet.getInt(1);
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
				throw new DatabaseException("Error executing SQL in ReaderDAOImplJDBC.getNumberOfWeixinReaderBeansByLimit.");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Counts tmp_reader rows for a predicate that is always placed after WHERE, so limit must hold
	 * a full condition. It is the count that pairs with the paged getTmpReaderBeansByLimit, which
	 * also allows an empty limit.
	 */
	public int getNumberOfTmpReaderBeansByLimit(String limit) throws DatabaseException		
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT Count(*)");
		sql.append(" FROM tmp_reader");
		sql.append(" WHERE " + limit);

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			resultSet	= statement.executeQuery();

			if ( !resultSet.next() )
				return 0;

			return resultSet.getInt(1);
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
				throw new DatabaseException("Error executing SQL in ReaderDAOImplJDBC.getNumberOfTmpReaderBeansByLimit.");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Counts freeze records joined to reader rows on rdid, with limit ANDed after the join
	 * condition. limit may refer to either alias, f for reader_freesze_day or r for reader. Freeze
	 * rows without a matching reader are not counted, which matches getReaderFreeszeBeansByLimit's
	 * join.
	 */
	public int getNumberOfReaderFreeszeBeansByLimit(String limit) throws DatabaseException		
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT Count(*)");
		sql.append(" FROM reader_freesze_day f, reader r");
		sql.append(" WHERE f.rdid = r.rdid AND " + limit);

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			resultSet	= statement.executeQuery();

			if ( !resultSet.next() )
				return 0;

			return resultSet.getInt(1);
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
				throw new DatabaseException("Error executing SQL in ReaderDAOImplJDBC.getNumberOfReaderFreeszeBeansByLimit.");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Same join count against tmp_reader. A freeze record is counted here or in the reader variant
	 * depending on which table holds its rdid, and in both if the id exists in both tables.
	 */
	public int getNumberOfTmpReaderFreeszeBeansByLimit(String limit) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT Count(*)");
		sql.append(" FROM reader_freesze_day f, tmp_reader r");
		sql.append(" WHERE f.rdid = r.rdid AND " + limit);

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			resultSet	= statement.executeQuery();

			if ( !resultSet.next() )
				return 0;

			return resultSet.getInt(1);
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
				throw new DatabaseException("Error executing SQL in ReaderDAOImplJDBC.getNumberOfTmpReaderFreeszeBeansByLimit.");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Returns one page of a reader's cir_fin records, newest regtime first. offset is the
	 * zero-based number of rows to skip and rows is the page size. With offset 20 and rows 10,
	 * maxRows caps the result at 30, absolute(21) jumps to the 21st row, and the loop stops after
	 * ten beans or at the end. An offset at or past the total makes absolute return false, so the
	 * page is empty.
	 */
	public Collection getFinanceBeansOfHistory(int offset, int rows, String rdid)throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		Collection retValue				= new ArrayList();
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT feetype, fee, regtime, regman, reglib, paysign");
		sql.append(" FROM cir_fin");
		sql.append(" WHERE rdid = ?");
		sql.append(" ORDER BY regtime DESC");

		try {
			connection	= DBUtils.getConnection();
			// A scroll-insensitive cursor is needed because absolute() below jumps to an arbitrary
			// row, which a forward-only result set rejects with an SQLException.
			statement	= connection.prepareStatement(sql.toString(),
				ResultSet.TYPE_SCROLL_INSENSITIVE,	ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			// The skipped rows are still fetched from the database and passed over on the client,
			// so the cap is offset plus rows, not rows alone.
			statement.setMaxRows(offset + rows);
			// setFetchSize is a hint for how many rows the driver pulls per round trip; sizing it
			// to the page keeps one page to few trips.
			try {
				statement.setFetchSize(rows);
			} catch ( SQLException sqle ) {
				// We will ignore it if used driver does not support this feature...
			}

			resultSet	= statement.executeQuery();

			// absolute is 1-based, hence offset + 1. It both positions the cursor and reports
			// whether that row exists, which seeds the loop.
			boolean	loop	= resultSet.absolute(offset+1);

			while ( loop ) {
				FinanceBean bean	= new FinanceBean();
				// rdid comes from the argument because the query does not select it; paySige is
				// the bean's own setter name for the paysign column.
				bean.setRdid(rdid);
				bean.setFeeType(resultSet.getString("feetype"));
				bean.setFee(resultSet.getDouble("fee"));
				bean.setRegisterTime(resultSet.getTimestamp("regtime"));
				bean.setRegman(resultSet.getString("regman"));
				bean.setReglib(resultSet.getString("reglib"));
				bean.setPaySige(resultSet.getInt("paysign"));

				retValue.add(bean);
				
				// The size test runs before next(), so the cursor is not moved past the last row
				// the page needs.
				if ( retValue.size() == rows )
					break;
				loop	= resultSet.next();
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
				throw new DatabaseException("Error executing SQL in ReaderDAOImplJDBC.getBeans_withSortSupport_limit_general.");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Stores newPw in rdpasswd exactly as passed and does not change update_passwd_date, which
	 * updateUpdatePasswdDate sets separately. Failure, including an rdid that matches no row, is
	 * reported only by DatabaseException.
	 */
	public boolean changeRdPw(String rdid, String newPw)throws DatabaseException
	{
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE reader SET rdpasswd= ? ");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, newPw);

			statement.setString(2, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的密码。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.changeRdPw.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

		// Reached only when exactly one row changed, because every other outcome threw above; the
		// result is therefore always true.
		return true;
	}

	/**
	 * Updates address, rdloginid, email, phone and unit for one reader in one statement. All five
	 * are overwritten, so a caller changing only one must pass the current values of the others.
	 * It returns true whenever it returns at all; updateActionReader runs the same SQL but returns
	 * nothing.
	 */
	public boolean updateReader(String rdid, String rdaddress, String rdloginid, String rdemail, String rdphone, String rdunit) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer	sql			= new StringBuffer(512);

		sql.append("UPDATE reader SET rdaddress = ?, rdloginid = ?, rdemail = ?, rdphone = ?, rdunit = ? ");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, rdaddress);
			statement.setString(2, rdloginid);
			statement.setString(3, rdemail);
			statement.setString(4, rdphone);
			statement.setString(5, rdunit);
			statement.setString(6, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的资料。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.updateReader.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}

		return true;
	}

	/**
	 * Binds update_passwd_date as text, so if the column is not a character type the database
	 * converts the string. The text must be in a form that conversion accepts. getUpdatePasswdDate
	 * reads the column back as a string.
	 */
	public void updateUpdatePasswdDate(String rdid, String updatePasswdDate) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE reader SET update_passwd_date = ?");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, updatePasswdDate);
			statement.setString(2, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的资料。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.updateUpdatePasswdDate.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Same five-column update as updateReader but with no return value. An rdid with no reader row
	 * raises DatabaseException, so an id held only in tmp_reader must go through
	 * updateActionTmpReader.
	 */
	public void updateActionReader(String rdid, String rdaddress, String rdloginid, String rdemail, String rdphone, String rdunit) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE reader SET rdaddress = ?, rdloginid = ?, rdemail = ?, rdphone = ?, rdunit = ? ");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, rdaddress);
			statement.setString(2, rdloginid);
			statement.setString(3, rdemail);
			statement.setString(4, rdphone);
			statement.setString(5, rdunit);
			statement.setString(6, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的资料。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.updateActionReader.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Applies the same five-column contact update to tmp_reader. The column names match those in
	 * reader, so the bind order matches updateActionReader.
	 */
	public void updateActionTmpReader(String rdid, String rdaddress, String rdloginid, String rdemail, String rdphone, String rdunit) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE tmp_reader SET rdaddress = ?, rdloginid = ?, rdemail = ?, rdphone = ?, rdunit = ? ");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, rdaddress);
			statement.setString(2, rdloginid);
			statement.setString(3, rdemail);
			statement.setString(4, rdphone);
			statement.setString(5, rdunit);
			statement.setString(6, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的资料。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.updateActionTmpReader.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Rewrites 22 columns of an existing tmp_reader row, with rdid bound last, at index 23.
	 * rdstate, rdscore, action_state and openid keep their stored values. An rdid with no row
	 * raises DatabaseException instead of inserting.
	 */
	public void updateTmpReader(String rdid, String rdname, String rdpasswd, int rdsex, String rdcertify, Date rdborndate, String rdnation, String rdnative, String rdlib, String rdaddress, String rdloginid, String rdphone, String rdemail, String rdpostcode, String rdunit, String rdsort1, String rdsort2, String rdsort3, String rdsort4, String rdsort5, String rdinterest, String rdspecialty, String rdremark) throws DatabaseException
	{
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE tmp_reader SET rdname = ?, rdpasswd = ?, rdsex = ?, rdcertify = ?, rdborndate = ?,");
		sql.append(" rdnation = ?, rdnative = ?, rdlib = ?, rdaddress = ?, rdloginid = ?, rdemail = ?, rdphone = ?,");
		sql.append(" rdpostcode = ?, rdunit = ?, rdsort1 = ?, rdsort2 = ?, rdsort3 = ?, rdsort4 = ?, rdsort5 = ?, ");
		sql.append(" rdinterest = ?, rdspecialty = ?, rdremark = ?");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, rdname);
			statement.setString(2, rdpasswd);
			statement.setInt(3, rdsex);
			statement.setString(4, rdcertify);
			statement.setDate(5, rdborndate);
			statement.setString(6, rdnation);
			statement.setString(7, rdnative);
			statement.setString(8, rdlib);
			statement.setString(9, rdaddress);
			statement.setString(10, rdloginid);
			statement.setString(11, rdemail);
			// The Java parameters list rdphone before rdemail, but the SQL sets rdemail then
			// rdphone, so bind indexes 11 and 12 follow the SQL order; keep that pairing when
			// editing either list.
			statement.setString(12, rdphone);
			statement.setString(13, rdpostcode);
			statement.setString(14, rdunit);
			statement.setString(15, rdsort1);
			statement.setString(16, rdsort2);
			statement.setString(17, rdsort3);
			statement.setString(18, rdsort4);
			statement.setString(19, rdsort5);
			statement.setString(20, rdinterest);
			statement.setString(21, rdspecialty);
			statement.setString(22, rdremark);
			statement.setString(23, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的资料。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.updateTmpReader.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Shorter tmp_reader update for name, password, sex, certify, birth date, address, login id,
	 * email and unit. mobile goes into rdloginid, and rdborndate is bound as a Timestamp rather
	 * than updateTmpReader's Date. rdphone, rdlib and the sort fields are not changed.
	 */
	public void updateTmpReader2(String rdid, String rdname, String rdpasswd, int rdsex, String rdcertify, Timestamp rdborndate, String rdaddress, String mobile, String rdemail, String rdunit) throws DatabaseException {
		Connection connection		= null;
		PreparedStatement statement	= null;
		StringBuffer sql = new StringBuffer(512);

		sql.append("UPDATE tmp_reader SET rdname = ?, rdpasswd = ?, rdsex = ?, rdcertify = ?, rdborndate = ?,");
		sql.append(" rdaddress = ?, rdloginid = ?, rdemail = ?, rdunit = ?");
		sql.append(" WHERE rdid = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			statement.setString(1, rdname);
			statement.setString(2, rdpasswd);
			statement.setInt(3, rdsex);
			statement.setString(4, rdcertify);
			statement.setTimestamp(5, rdborndate);
			statement.setString(6, rdaddress);
			statement.setString(7, mobile);
			statement.setString(8, rdemail);
			statement.setString(9, rdunit);
			statement.setString(10, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的资料。");
		} catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.updateTmpReader2.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Returns every reader whose rdname equals the argument exactly. No LIKE pattern or case
	 * folding is applied in the SQL, so a partial name finds nothing. Beans carry the same field
	 * subset as getReaderBeansByMobile, with NULL rdscore defaulting to 100, and no match gives an
	 * empty collection.
	 */
	public Collection getBeansByName(String rdname) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		Collection retValue				= new ArrayList();
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdid,rdpasswd, rdname, rdcertify, rdsex, rdcfstate,");
		sql.append(" sprule,nvl(rdscore,100) as rdscore,");
		sql.append(" rdtype, rdglobal, rdlibtype, rdlib, rdloginid , rdemail , rdphone ");
		sql.append(" FROM reader");
		sql.append(" WHERE rdname = ?");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdname);

			resultSet	= statement.executeQuery();
			while ( resultSet.next() ) {
				ReaderBean bean	= new ReaderBean();
				bean.setRdid(resultSet.getString("rdid"));
				bean.setRdpasswd(resultSet.getString("rdpasswd"));
				bean.setRdname(resultSet.getString("rdname"));
				bean.setRdcertify(resultSet.getString("rdcertify"));
				bean.setRdsex(resultSet.getInt("rdsex"));
				bean.setRdcfstate(resultSet.getInt("rdcfstate"));
				bean.setRdtype(resultSet.getString("rdtype"));
				bean.setRdglobal(resultSet.getInt("rdglobal"));
				bean.setRdlibtype(resultSet.getString("rdlibtype"));
				bean.setRdlib(resultSet.getString("rdlib"));
				bean.setRdloginid(resultSet.getString("rdloginid"));
				bean.setSpRule(resultSet.getString("sprule"));
				bean.setRdemail(resultSet.getString("rdemail"));
				bean.setRdphone(resultSet.getString("rdphone"));
				bean.setRdscore(resultSet.getInt("rdscore"));

				retValue.add(bean);
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getReaderBeansByMobile(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Adds score to the reader's rdscore inside the UPDATE, so the database applies the change to
	 * the value current at write time. NVL lets a NULL score start from 0. Because the delta is
	 * written into the SQL text rather than bound, each distinct score produces a different
	 * statement string.
	 */
	public void updateReaderScore(String rdid, int score) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;

		StringBuffer sql = new StringBuffer(512);
		// signed increment appended directly to the expression
		String scoreStr	= String.valueOf(score);
		// String.valueOf already supplies the minus sign for negatives, so only non-negative
		// values need a plus. Score 5 gives NVL(rdscore, 0)+5, and score -3 gives NVL(rdscore,
		// 0)-3; on a NULL score, -3 leaves -3.
		if(score >= 0) scoreStr = "+" + scoreStr;
		sql.append("UPDATE reader SET rdscore = NVL(rdscore, 0)" + scoreStr + " WHERE rdid = ?");
		try {
			connection			= DBUtils.getConnection();
			statement			= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的记录。");
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.updateReaderScore.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Inserts a freeze record ending freezeDays days after the database clock. Oracle date
	 * arithmetic adds whole days to SYSDATE, so 7 sets the end exactly one week from now, with the
	 * same time of day, and 0 ends it at the current moment. The end comes from the database
	 * server's clock, not the application's. This always inserts; updateReaderFreeze moves an
	 * existing end instead.
	 */
	public void createReaderFreeze(String rdid, int freezeDays) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("INSERT INTO reader_freesze_day (rdid, freeze_end_day) VALUES (?, SYSDATE + ?)");
		try {
			connection			= DBUtils.getConnection();
			statement			= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);
			statement.setInt(2, freezeDays);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("createReaderFreeze error");
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.createReaderFreeze.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Resets the end to freezeDays after the current database time, not after the old end. A
	 * record ending in 3 days, updated with 7, now ends in 7 days rather than 10. A missing record
	 * raises DatabaseException.
	 */
	public void updateReaderFreeze(String rdid, int freezeDays) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("update reader_freesze_day set freeze_end_day = SYSDATE + ? where rdid = ?");
		try {
			connection			= DBUtils.getConnection();
			statement			= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setInt(1, freezeDays);
			statement.setString(2, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("updateReaderFreeze error");
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.updateReaderFreeze.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Removes the freeze record for rdid. Deleting when no record exists counts as an error and
	 * raises DatabaseException, so a caller clearing a freeze that may already be gone has to
	 * handle that. Two rows for one rdid also raise it, after both have been deleted.
	 */
	public void deleteReaderFreeze(String rdid) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("delete from reader_freesze_day where rdid = ?");
		try {
			connection			= DBUtils.getConnection();
			statement			= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("deleteReaderFreeze error");
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.deleteReaderFreeze.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Removes one parent-child link, matching both ids. Zero rows removed, meaning the link was
	 * not there, raises the same DatabaseException type as a failed SQL call, so callers cannot
	 * tell the two apart by type.
	 */
	public void deleteAttchRdid(String rdid, String childRdid) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("delete from action_attch_rdid where rdid = ? AND child_rdid = ?");
		try {
			connection			= DBUtils.getConnection();
			statement			= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);
			statement.setString(2, childRdid);

			if ( 1 != statement.executeUpdate() )
				throw new DatabaseException("deleteAttchRdid error");
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：ReaderDAOImplJDBC.deleteAttchRdid.");
		}
		finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Resolves a reader's name by trying the reader table through getBean first. Only when that
	 * throws ObjectNotFoundException does it ask the tmp reader DAO from DAOFactory. An id found
	 * in neither yields an empty string. A DatabaseException from getBean is not caught, so the
	 * fallback is never tried on an SQL failure. A reader row with a NULL rdname returns null
	 * without consulting tmp data.
	 */
	public String getReaderName(String rdid) throws DatabaseException {
		try {
			// getBean runs the full 22-column reader query, of which only rdname is used here.
			ReaderBean readerBean = getBean(rdid);
			return readerBean.getRdname();
		} catch (ObjectNotFoundException e) {
			// fall back to the temporary reader table
			TmpReaderBean tmpReaderBean	= DAOFactory.getTmpReaderDAO().get(rdid);
			if(tmpReaderBean == null) return "";
			return tmpReaderBean.getRdname();
		}
	}
	
	/**
	 * Returns one sorted page of reader rows, filtered by an optional raw predicate. sort and
	 * order go verbatim into ORDER BY, so sort must be a column expression and order ASC, DESC or
	 * empty; sort rdintime with order DESC yields ORDER BY rdintime DESC. Paging works as in
	 * getFinanceBeansOfHistory, and rdpasswd is not selected.
	 */
	public Collection getReaderBeansByLimit(int offset, int rows, String sort, String order, String limit)throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		Collection retValue				= new ArrayList();
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdid, rdloginid, rdname, rdsex, rdcertify, rdborndate, rdcfstate, rdtype,");
		sql.append(" rdglobal, rdlibtype, rdlib, rdstartdate, rdenddate, rdaddress, rdpostcode, rdemail, rdphone, rdunit, rdremark, rdinterest,");
		sql.append(" rdspecialty, rdsort1, rdsort2, rdsort3, rdsort4, rdsort5, rdnation, rdnative,"); 
		sql.append(" rdintime, rdscore");
		sql.append(" FROM reader");
		// An empty limit leaves out WHERE entirely, giving an unfiltered listing. A null limit
		// throws NullPointerException here, before any connection is taken.
		if(limit.length() > 0)
			sql.append(" WHERE " + limit);
		// Pages depend on this ordering; rows that tie on sort have no tiebreaker, so they can
		// change places between page requests.
		sql.append(" ORDER BY " + sort + " " +order);
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(10);

			// Example: offset 40 with rows 20 caps the driver at 60 rows, and rows 41 to 60 form
			// the returned page.
			statement.setMaxRows(offset + rows);
			try {
				statement.setFetchSize(rows);
			} catch ( SQLException sqle ) {
				// We will ignore it if used driver does not support this feature...
			}

			resultSet	= statement.executeQuery();
			boolean	loop	= resultSet.absolute(offset+1);
			while ( loop ) {
				ReaderBean readerBean	= new ReaderBean();
				readerBean.setRdid(resultSet.getString("rdid"));
				readerBean.setRdname(resultSet.getString("rdname"));
				readerBean.setRdloginid(resultSet.getString("rdloginid"));
				readerBean.setRdcertify(resultSet.getString("rdcertify"));
				// rdborndate is read with getTimestamp here but with getDate in getBean, so in
				// this listing the bean also receives any time part.
				readerBean.setRdborndate(resultSet.getTimestamp("rdborndate"));
				readerBean.setRdsex(resultSet.getInt("rdsex"));
				readerBean.setRdcfstate(resultSet.getInt("rdcfstate"));
				readerBean.setRdtype(resultSet.getString("rdtype"));
				readerBean.setRdglobal(resultSet.getInt("rdglobal"));
				readerBean.setRdlibtype(resultSet.getString("rdlibtype"));
				readerBean.setRdlib(resultSet.getString("rdlib"));
				readerBean.setRdstartdate(resultSet.getTimestamp("rdstartdate"));
				readerBean.setRdenddate(resultSet.getTimestamp("rdenddate"));
				readerBean.setRdaddress(resultSet.getString("rdaddress"));
				readerBean.setRdpostcode(resultSet.getString("rdpostcode"));
				readerBean.setRdemail(resultSet.getString("rdemail"));
				readerBean.setRdphone(resultSet.getString("rdphone"));
				readerBean.setRdunit(resultSet.getString("rdunit"));
				readerBean.setRdremark(resultSet.getString("rdremark"));
				readerBean.setRdinterest(resultSet.getString("rdinterest"));
				readerBean.setRdspecialty(resultSet.getString("rdspecialty"));
				readerBean.setRdsort1(resultSet.getString("rdsort1"));
				readerBean.setRdsort2(resultSet.getString("rdsort2"));
				readerBean.setRdsort3(resultSet.getString("rdsort3"));
				readerBean.setRdsort4(resultSet.getString("rdsort4"));
				readerBean.setRdsort5(resultSet.getString("rdsort5"));
				readerBean.setRdnation(resultSet.getString("rdnation"));
				readerBean.setRdnative(resultSet.getString("rdnative"));
				readerBean.setRdintime(resultSet.getTimestamp("rdintime"));
				readerBean.setRdscore(resultSet.getInt("rdscore"));

				retValue.add(readerBean);
				if ( retValue.size() == rows )
					break;
				loop	= resultSet.next();
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getReaderBeansByLimit(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Returns every matching reader with no paging or row cap, rdpasswd included, so an empty
	 * limit loads the whole table into memory. Row order is whatever the database returns. The
	 * same rule applies to limit: it is added after WHERE only when non-empty.
	 */
	public Collection getAllReaderBeansByLimit(String sort, String order, String limit)throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		Collection retValue				= new ArrayList();
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdid, rdloginid, rdpasswd, rdname, rdsex, rdcertify, rdborndate, rdcfstate, rdtype,");
		sql.append(" rdglobal, rdlibtype, rdlib, rdstartdate, rdenddate, rdaddress, rdpostcode, rdemail, rdphone, rdunit, rdremark, rdinterest,");
		sql.append(" rdspecialty, rdsort1, rdsort2, rdsort3, rdsort4, rdsort5, rdnation, rdnative,"); 
		sql.append(" rdintime, rdscore");
		sql.append(" FROM reader");
		if(limit.length() > 0)
			sql.append(" WHERE " + limit);
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			resultSet	= statement.executeQuery();
			while ( resultSet.next() ) {
				ReaderBean readerBean	= new ReaderBean();
				readerBean.setRdid(resultSet.getString("rdid"));
				readerBean.setRdname(resultSet.getString("rdname"));
				readerBean.setRdloginid(resultSet.getString("rdloginid"));
				readerBean.setRdpasswd(resultSet.getString("rdpasswd"));
				readerBean.setRdcertify(resultSet.getString("rdcertify"));
				readerBean.setRdborndate(resultSet.getTimestamp("rdborndate"));
				readerBean.setRdsex(resultSet.getInt("rdsex"));
				readerBean.setRdcfstate(resultSet.getInt("rdcfstate"));
				readerBean.setRdtype(resultSet.getString("rdtype"));
				readerBean.setRdglobal(resultSet.getInt("rdglobal"));
				readerBean.setRdlibtype(resultSet.getString("rdlibtype"));
				readerBean.setRdlib(resultSet.getString("rdlib"));
				readerBean.setRdstartdate(resultSet.getTimestamp("rdstartdate"));
				readerBean.setRdenddate(resultSet.getTimestamp("rdenddate"));
				readerBean.setRdaddress(resultSet.getString("rdaddress"));
				readerBean.setRdpostcode(resultSet.getString("rdpostcode"));
				readerBean.setRdemail(resultSet.getString("rdemail"));
				readerBean.setRdphone(resultSet.getString("rdphone"));
				readerBean.setRdunit(resultSet.getString("rdunit"));
				readerBean.setRdremark(resultSet.getString("rdremark"));
				readerBean.setRdinterest(resultSet.getString("rdinterest"));
				readerBean.setRdspecialty(resultSet.getString("rdspecialty"));
				readerBean.setRdsort1(resultSet.getString("rdsort1"));
				readerBean.setRdsort2(resultSet.getString("rdsort2"));
				readerBean.setRdsort3(resultSet.getString("rdsort3"));
				readerBean.setRdsort4(resultSet.getString("rdsort4"));
				readerBean.setRdsort5(resultSet.getString("rdsort5"));
				readerBean.setRdnation(resultSet.getString("rdnation"));
				readerBean.setRdnative(resultSet.getString("rdnative"));
				readerBean.setRdintime(resultSet.getTimestamp("rdintime"));
				readerBean.setRdscore(resultSet.getInt("rdscore"));

				retValue.add(readerBean);
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getReaderBeansByLimit(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Lists matching tmp_reader rows with only eight fields filled: rdid, rdlib, rdloginid,
	 * rdname, rdsex, rdcertify, rdborndate and rdphone. An empty limit returns the whole table,
	 * unpaged, in database order.
	 */
	public Collection getTmpReaderBeansByLimit(String sort, String order, String limit)throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		Collection retValue				= new ArrayList();
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdid, rdlib, rdloginid, rdname, rdsex, rdcertify, rdborndate, rdphone");
		sql.append(" FROM tmp_reader");
		if(limit.length() > 0)
			sql.append(" WHERE " + limit);
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			resultSet	= statement.executeQuery();
			while ( resultSet.next() ) {
				ReaderBean readerBean	= new ReaderBean();
				readerBean.setRdid(resultSet.getString("rdid"));
				readerBean.setRdlib(resultSet.getString("rdlib"));
				readerBean.setRdloginid(resultSet.getString("rdloginid"));
				readerBean.setRdname(resultSet.getString("rdname"));
				readerBean.setRdsex(resultSet.getInt("rdsex"));
				readerBean.setRdcertify(resultSet.getString("rdcertify"));
				readerBean.setRdborndate(resultSet.getTimestamp("rdborndate"));
				readerBean.setRdphone(resultSet.getString("rdphone"));

				retValue.add(readerBean);
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getTmpReaderBeansByLimit(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Lists every child linked to rdid in action_attch_rdid as ReaderBeans whose rdid is the
	 * parent and childRdid the child; no other bean fields are set. Only the parent column is
	 * searched, so an id that appears only as a child yields an empty collection.
	 */
	public Collection getActionAttchRdid(String rdid) throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		Collection retValue				= new ArrayList();
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdid, child_rdid");
		sql.append(" FROM action_attch_rdid");
		sql.append(" WHERE rdid = ?");
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, rdid);

			resultSet	= statement.executeQuery();
			while ( resultSet.next() ) {
				ReaderBean readerBean	= new ReaderBean();
				readerBean.setRdid(resultSet.getString("rdid"));
				readerBean.setChildRdid(resultSet.getString("child_rdid"));

				retValue.add(readerBean);
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getActionAttchRdid(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Ranks readers by points earned in a date range. The inline view sums integral_log.scores per
	 * rdid for entries whose create_time day, as YYYY-MM-DD text, lies between startDate and
	 * endDate inclusive. The result is joined to reader and sorted by that sum. The bean's rdscore
	 * field receives the period sum, not the stored rdscore, and readers with no entries in the
	 * range are absent because the join is inner.
	 */
	public Collection getReaderBeansByScoreAddLimit(int rows, String order, String startDate, String endDate, String limit)throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		Collection retValue				= new ArrayList();
		ResultSet resultSet				= null;

		Timestamp now			= DateUtil.getCurrentCNTimestamp();
		DateUtil.formatDate(now);
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT r.rdid, rdloginid, rdname, rdsex, rdcertify, rdborndate, rdcfstate, rdtype,");
		sql.append(" rdglobal, rdlibtype, rdlib, rdaddress, rdemail, rdphone, rdunit, rdscore, i.scores");
		sql.append(" FROM reader r, (SELECT rdid, SUM(scores) AS scores FROM integral_log ");
		sql.append(" WHERE TO_CHAR(create_time, 'YYYY-MM-DD') >= ? AND TO_CHAR(create_time, 'YYYY-MM-DD') <= ? GROUP BY rdid) i ");
		// limit is joined directly after the join condition with no space or AND, so it must be
		// empty or start with its own connector, for example " AND r.rdlib = 'X'". order follows
		// ORDER BY i.scores and should be ASC, DESC or empty.
		sql.append(" WHERE r.rdid = i.rdid" + limit);
		sql.append(" ORDER BY i.scores " + order);
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			// Both bounds must be zero-padded year-month-day text with dashes, so that string
			// comparison with the TO_CHAR output follows date order. Both ends are inclusive.
			statement.setString(1, startDate);
			statement.setString(2, endDate);

			resultSet	= statement.executeQuery();
			int count	= 0;
			while ( resultSet.next() ) {
				ReaderBean readerBean	= new ReaderBean();
				readerBean.setRdid(resultSet.getString("rdid"));
				readerBean.setRdloginid(resultSet.getString("rdloginid"));
				readerBean.setRdname(resultSet.getString("rdname"));
				readerBean.setRdsex(resultSet.getInt("rdsex"));
				readerBean.setRdcertify(resultSet.getString("rdcertify"));
				readerBean.setRdborndate(resultSet.getTimestamp("rdborndate"));
				readerBean.setRdcfstate(resultSet.getInt("rdcfstate"));
				readerBean.setRdtype(resultSet.getString("rdtype"));
				readerBean.setRdglobal(resultSet.getInt("rdglobal"));
				readerBean.setRdlibtype(resultSet.getString("rdlibtype"));
				readerBean.setRdlib(resultSet.getString("rdlib"));
				readerBean.setRdaddress(resultSet.getString("rdaddress"));
				readerBean.setRdemail(resultSet.getString("rdemail"));
				readerBean.setRdphone(resultSet.getString("rdphone"));
				readerBean.setRdunit(resultSet.getString("rdunit"));
				readerBean.setRdscore(resultSet.getInt("scores"));

				retValue.add(readerBean);
				count	= count + 1;
				// count is incremented before the test, so rows 10 returns at most ten beans,
				// while rows 0 or below never match and every joined row is returned. Rows past
				// the cap are still produced by the query; they are simply not read.
				if(count == rows) break;
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getReaderBeansByScoreAddLimit(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Same period ranking as getReaderBeansByScoreAddLimit but joined to tmp_reader, so only tmp
	 * readers with log entries in the range appear. rdcfstate, rdtype, rdglobal and rdlibtype stay
	 * unset because the query does not select them. Here a SQL failure message also carries the
	 * driver text.
	 */
	public Collection getTmpReaderBeansByScoreAddLimit(int rows, String order, String startDate, String endDate, String limit)throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		Collection retValue				= new ArrayList();
		ResultSet resultSet				= null;

		Timestamp now			= DateUtil.getCurrentCNTimestamp();
		DateUtil.formatDate(now);
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT r.rdid, rdloginid, rdname, rdsex, rdcertify, rdborndate,");
		sql.append(" rdlib, rdaddress, rdemail, rdphone, rdunit, rdscore, i.scores");
		sql.append(" FROM tmp_reader r, (SELECT rdid, SUM(scores) AS scores FROM integral_log");
		sql.append(" WHERE TO_CHAR(create_time, 'YYYY-MM-DD') >= ? AND TO_CHAR(create_time, 'YYYY-MM-DD') <= ? GROUP BY rdid) i");
		// As in the reader variant, limit follows r.rdid = i.rdid with no separator. Here r is the
		// tmp_reader alias, so any filter must name columns that tmp_reader has.
		sql.append(" WHERE r.rdid = i.rdid" + limit);
		sql.append(" ORDER BY i.scores " + order);
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);

			statement.setString(1, startDate);
			statement.setString(2, endDate);

			resultSet	= statement.executeQuery();
			int count	= 0;
			while ( resultSet.next() ) {
				ReaderBean readerBean	= new ReaderBean();
				readerBean.setRdid(resultSet.getString("rdid"));
				readerBean.setRdloginid(resultSet.getString("rdloginid"));
				readerBean.setRdname(resultSet.getString("rdname"));
				readerBean.setRdsex(resultSet.getInt("rdsex"));
				readerBean.setRdcertify(resultSet.getString("rdcertify"));
				readerBean.setRdborndate(resultSet.getTimestamp("rdborndate"));
				readerBean.setRdlib(resultSet.getString("rdlib"));
				readerBean.setRdaddress(resultSet.getString("rdaddress"));
				readerBean.setRdemail(resultSet.getString("rdemail"));
				readerBean.setRdphone(resultSet.getString("rdphone"));
				readerBean.setRdunit(resultSet.getString("rdunit"));
				readerBean.setRdscore(resultSet.getInt("scores"));

				retValue.add(readerBean);
				count	= count + 1;
				if(count == rows) break;
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getTmpReaderBeansByScoreAddLimit(pk)." + sqle);
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Paged, sorted listing of tmp_reader using the same offset and rows scheme as
	 * getReaderBeansByLimit. limit is optional, while sort and order go verbatim into ORDER BY, so
	 * sort must name a tmp_reader column.
	 */
	public Collection getTmpReaderBeansByLimit(int offset, int rows, String sort, String order, String limit)throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		Collection retValue				= new ArrayList();
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT rdid, rdloginid, rdname, rdsex, rdcertify, rdborndate,");
		sql.append(" rdlib, rdaddress, rdpostcode, rdemail, rdphone, rdunit, rdremark, rdinterest,"); 
		sql.append(" rdsort1, rdsort2, rdsort3, rdsort4, rdsort5, rdnation, rdnative,");
		sql.append(" creationdate, rdscore");
		sql.append(" FROM tmp_reader");
		if(limit.length() > 0)
			sql.append(" WHERE " + limit);
		sql.append(" ORDER BY " + sort + " " +order);
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(10);

			statement.setMaxRows(offset + rows);
			try {
				statement.setFetchSize(rows);
			} catch ( SQLException sqle ) {
				// We will ignore it if used driver does not support this feature...
			}

			resultSet	= statement.executeQuery();
			boolean	loop	= resultSet.absolute(offset+1);
			while ( loop ) {
				ReaderBean readerBean	= new ReaderBean();
				readerBean.setRdid(resultSet.getString("rdid"));
				readerBean.setRdname(resultSet.getString("rdname"));
				readerBean.setRdloginid(resultSet.getString("rdloginid"));
				readerBean.setRdcertify(resultSet.getString("rdcertify"));
				readerBean.setRdborndate(resultSet.getTimestamp("rdborndate"));
				readerBean.setRdsex(resultSet.getInt("rdsex"));
				readerBean.setRdlib(resultSet.getString("rdlib"));
				readerBean.setRdaddress(resultSet.getString("rdaddress"));
				readerBean.setRdpostcode(resultSet.getString("rdpostcode"));
				readerBean.setRdemail(resultSet.getString("rdemail"));
				readerBean.setRdphone(resultSet.getString("rdphone"));
				readerBean.setRdunit(resultSet.getString("rdunit"));
				readerBean.setRdremark(resultSet.getString("rdremark"));
				readerBean.setRdinterest(resultSet.getString("rdinterest"));
				readerBean.setRdsort1(resultSet.getString("rdsort1"));
				readerBean.setRdsort2(resultSet.getString("rdsort2"));
				readerBean.setRdsort3(resultSet.getString("rdsort3"));
				readerBean.setRdsort4(resultSet.getString("rdsort4"));
				readerBean.setRdsort5(resultSet.getString("rdsort5"));
				readerBean.setRdnation(resultSet.getString("rdnation"));
				readerBean.setRdnative(resultSet.getString("rdnative"));
				// tmp_reader has creationdate, set to SYSDATE by createTmpReader, where reader has
				// rdintime. Mapping it here means the same bean property holds the entry time for
				// both tables.
				readerBean.setRdintime(resultSet.getTimestamp("creationdate"));
				readerBean.setRdscore(resultSet.getInt("rdscore"));

				retValue.add(readerBean);
				if ( retValue.size() == rows )
					break;
				loop	= resultSet.next();
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC.getTmpReaderBeansByLimit(pk).");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Pages through freeze records whose rdid exists in reader, filtered by a required predicate
	 * ANDed after the join. Rows are always ordered by freeze_end_day, latest first. Each bean
	 * holds only rdid and the end timestamp, and getNumberOfReaderFreeszeBeansByLimit with the
	 * same limit gives the matching total.
	 */
	public Collection getReaderFreeszeBeansByLimit(int offset, int rows, String sort, String order, String limit)throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		Collection retValue				= new ArrayList();
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT f.rdid, f.freeze_end_day");
		sql.append(" FROM reader_freesze_day f, reader r");
		sql.append(" WHERE f.rdid = r.rdid AND " + limit);
		sql.append(" ORDER BY freeze_end_day DESC");
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(10);

			statement.setMaxRows(offset + rows);
			try {
				statement.setFetchSize(rows);
			} catch ( SQLException sqle ) {
				// We will ignore it if used driver does not support this feature...
			}

			resultSet	= statement.executeQuery();
			boolean	loop	= resultSet.absolute(offset+1);
			while ( loop ) {
				ReaderFreeszeDayBean bean	= new ReaderFreeszeDayBean();
				bean.setRdid(resultSet.getString("rdid"));
				bean.setFreezeEndDay(resultSet.getTimestamp("freeze_end_day"));

				retValue.add(bean);
				if ( retValue.size() == rows )
					break;
				loop	= resultSet.next();
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
				throw new DatabaseException("Error executing SQL in ReaderDAOImplJDBC.getReaderFreeszeBeansByLimit.");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Tmp-table counterpart of getReaderFreeszeBeansByLimit, with the same paging and end-day
	 * ordering. The join is to tmp_reader, so the r alias in limit refers to tmp_reader columns.
	 */
	public Collection getTmpReaderFreeszeBeansByLimit(int offset, int rows, String sort, String order, String limit)throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		Collection retValue				= new ArrayList();
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT f.rdid, f.freeze_end_day");
		sql.append(" FROM reader_freesze_day f, tmp_reader r");
		sql.append(" WHERE f.rdid = r.rdid AND " + limit);
		sql.append(" ORDER BY freeze_end_day DESC");
		
		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(10);

			statement.setMaxRows(offset + rows);
			try {
				statement.setFetchSize(rows);
			} catch ( SQLException sqle ) {
				// We will ignore it if used driver does not support this feature...
			}

			resultSet	= statement.executeQuery();
			boolean	loop	= resultSet.absolute(offset+1);
			while ( loop ) {
				ReaderFreeszeDayBean bean	= new ReaderFreeszeDayBean();
				bean.setRdid(resultSet.getString("rdid"));
				bean.setFreezeEndDay(resultSet.getTimestamp("freeze_end_day"));

				retValue.add(bean);
				if ( retValue.size() == rows )
					break;
				loop	= resultSet.next();
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
				throw new DatabaseException("Error executing SQL in ReaderDAOImplJDBC.getTmpReaderFreeszeBeansByLimit.");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Pages through weixin_reader rows, newest reg_time first. An empty limit means no filter,
	 * matching getNumberOfWeixinReaderBeansByLimit. Each bean carries weixin_id, rdid, the two
	 * timestamps and flag, where a NULL flag reads as 0 through getInt.
	 */
	public Collection getWeixinReaderBeansByLimit(int offset, int rows, String sort, String order, String limit)throws DatabaseException
	{
		Connection connection			= null;
		PreparedStatement statement		= null;
		Collection retValue				= new ArrayList();
		ResultSet resultSet				= null;

		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT weixin_id, rdid, reg_time, last_modify_time, flag");
		sql.append(" FROM weixin_reader");
		if ( limit.length()!=0)
			sql.append(" WHERE " + limit);
		sql.append(" ORDER BY reg_time DESC");

		try {
			connection	= DBUtils.getConnection();
			statement	= connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(10);

			statement.setMaxRows(offset + rows);
			try {
				statement.setFetchSize(rows);
			} catch ( SQLException sqle ) {
				// We will ignore it if used driver does not support this feature...
			}

			resultSet	= statement.executeQuery();
			// Example: offset 0 with rows 15 starts at the first row and stops after 15 beans, or
			// earlier when next() runs out within the 15-row cap.
			boolean	loop	= resultSet.absolute(offset+1);
			while ( loop ) {
				WeixinReaderBean bean	= new WeixinReaderBean();
				bean.setWeixinId(resultSet.getString("weixin_id"));
				bean.setRdid(resultSet.getString("rdid"));
				bean.setRegTime(resultSet.getTimestamp("reg_time"));
				bean.setLastModifyTime(resultSet.getTimestamp("last_modify_time"));
				bean.setFlag(resultSet.getInt("flag"));

				retValue.add(bean);
				if ( retValue.size() == rows )
					break;
				loop	= resultSet.next();
			}

			return retValue;
		}
		catch ( SQLException sqle ) {
			log.error("Sql Execution Error!", sqle);
				throw new DatabaseException("Error executing SQL in ReaderDAOImplJDBC.getWeixinReaderBeansByLimit.");
		}
		finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
}
