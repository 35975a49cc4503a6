/*
 * Reads and writes two tables, tmp_reader and action_volunteer, through plain JDBC: single-row
 * inserts, updates keyed by rdid, row counts, single-row lookups and paged lists that map rows
 * into TmpReaderBean or ActionVolunteerBean. Every method takes its own connection from DBUtils,
 * prepares one statement with a ten-second query timeout and closes result set, statement and
 * connection in finally. No state is shared between calls, so they can be made in any order.
 * Writes expect exactly one affected row and throw otherwise, and each SQLException is rethrown as
 * DatabaseException. Count and list methods append caller-supplied WHERE and ORDER BY text as
 * given.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionVolunteerBean;
import com.telrivo.db.TmpReaderBean;
import com.telrivo.db.TmpReaderDAO;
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

import org.apache.log4j.Logger;

/**
 * 临时读者表DAO实现
 *
 */
public class TmpReaderDAOImplJDBC extends AbstractBaseDAO<TmpReaderBean, String> implements TmpReaderDAO {
	
	/**
	 * Looked up again on every call rather than kept in a field; the update and list methods use
	 * it to record the SQLException before they wrap it.
	 */
	@Override
	public Logger getLog() {
		return (Logger) Logger.getInstance(TmpReaderDAOImplJDBC.class);
	}
	
	/**
	 * Names the 29 tmp_reader columns in a fixed order for the base class; getColumnParameter
	 * returns the same text. Neither list includes openid or library_id, although createTmpReader
	 * and updateLibraryId write those columns.
	 */
	@Override
	public String getColumn() {
		return "rdid, rdloginid, rdpasswd, rdname, rdcertify, rdborndate, rdsex, "
			 + "rdlib, rdaddress, rdpostcode, rdemail, rdphone, rdunit, rdremark, "
			 + "rdinterest, rdspecialty, rdscore, rdsort1, rdsort2, rdsort3, "
			 + "rdsort4, rdsort5, rdnation, rdnative, operator, creationdate, "
			 + "rdhostip, rdstate, action_state";
	}
	
	@Override
	public String getColumnParameter() {
		return "rdid, rdloginid, rdpasswd, rdname, rdcertify, rdborndate, rdsex, "
			 + "rdlib, rdaddress, rdpostcode, rdemail, rdphone, rdunit, rdremark, "
			 + "rdinterest, rdspecialty, rdscore, rdsort1, rdsort2, rdsort3, "
			 + "rdsort4, rdsort5, rdnation, rdnative, operator, creationdate, "
			 + "rdhostip, rdstate, action_state";
	}
	
	/**
	 * Only tmp_reader is reported here; the volunteer methods below name action_volunteer
	 * literally in their SQL.
	 */
	@Override
	public String getTableName() {
		return "tmp_reader";
	}
	
	/**
	 * rdid is always supplied by the caller, as createTmpReader binds it explicitly, so the key is
	 * reported as not generated by the database.
	 */
	@Override
	public boolean isAutomaticallyCreatedPrimaryKey() {
		return false;
	}
	
	/**
	 * Inserts one tmp_reader row from ten bound values. creationdate is filled by SYSDATE on the
	 * database side, so the database clock stamps the row. The mobile argument is stored in
	 * rdloginid, which updateMobile and updateTmpReader also write.
	 */
	@Override
	public void createTmpReader(String rdid, String rdpasswd,
			String rdname, int rdsex, Timestamp birthday, String mobile, String rdcertify,
			String libcode, int actionState, String openid) throws CreateException,
			DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("INSERT INTO tmp_reader (rdid, rdname, rdpasswd, rdsex, rdborndate, rdloginid, rdcertify, ");
		sql.append("rdlib, action_state, creationdate, openid)");
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, SYSDATE, ?)");
		
		try{
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			// Pre-increment makes the first bind position 1. The setter calls must follow the
			// INSERT column order (rdid, rdname, rdpasswd, rdsex, ...), which puts rdname before
			// rdpasswd, unlike getColumn.
			int index = 0;
			ps.setString(++index, rdid);
			ps.setString(++index, rdname);
			ps.setString(++index, rdpasswd);
			ps.setInt(++index, rdsex);
			ps.setTimestamp(++index, birthday);
			ps.setString(++index, mobile);
			ps.setString(++index, rdcertify);
			ps.setString(++index, libcode);
			ps.setInt(++index, actionState);
			ps.setString(++index, openid);
						
			// CreateException is not an SQLException, so it passes the catch below and reaches the
			// caller as it is, while finally still closes both resources.
			if (ps.executeUpdate() != 1) {
				throw new CreateException("创建记录失败！");
			}
		}catch(SQLException sqle){
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.createTmpReader." + sqle);
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}
	}
	
	/**
	 * Inserts one action_volunteer row. Unlike createTmpReader, the timestamp comes from the
	 * caller rather than the database clock. Nothing here checks that rdid already exists in
	 * tmp_reader.
	 */
	@Override
	public void createVolunteer(String rdid, String unit, String record, String interest, String groupName, 
			int state, Timestamp createTime, String libcode) throws CreateException, DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("INSERT INTO action_volunteer (rdid, unit, record, interest, group_name, state, create_time, libcode)");
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
		
		try {
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			int index = 0;
			ps.setString(++index, rdid);
			ps.setString(++index, unit);
			ps.setString(++index, record);
			ps.setString(++index, interest);
			ps.setString(++index, groupName);
			ps.setInt(++index, state);
			ps.setTimestamp(++index, createTime);
			ps.setString(++index, libcode);
						
			if (ps.executeUpdate() != 1) {
				throw new CreateException("创建记录失败！");
			}
		}catch(SQLException sqle){
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.createVolunteer." + sqle);
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}		
	}
	
	/**
	 * Adds score to the stored rdscore in one UPDATE by writing the signed number into the SQL
	 * text. For score 5, change becomes "+5" and the SET clause reads NVL(rdscore, 0)+5. For score
	 * -3, String.valueOf already gives "-3", so no sign is added. For 0 the clause ends in +0.
	 */
	@Override
	public void updateReaderScore(String rdid, int score) throws DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		String change = String.valueOf(score);
		if (score >= 0) {
			change = "+" + change;
		}
		// NVL makes a NULL score count as 0, so a reader with no score and a change of +5 ends
		// with 5 rather than NULL. Only rdid is a bind parameter.
		sql.append("UPDATE tmp_reader SET rdscore = NVL(rdscore, 0)" + change + " WHERE rdid = ?");
		
		try {
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			ps.setString(1, rdid);

			// An unknown rdid gives 0 rows and raises DatabaseException here, where the other
			// tmp_reader updaters raise ObjectNotFoundException. It is thrown inside try but is
			// not caught, because it is not an SQLException.
			if (ps.executeUpdate() != 1) {
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的记录。");
			}
		}catch(SQLException sqle){
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.updateReaderScore.");
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}
	}
	
	/**
	 * Overwrites six columns of one reader in a single statement. Every column is set, so the
	 * caller must pass the current values of any field it means to keep.
	 */
	@Override
	public void updateTmpReader(String rdid, String rdpasswd, String rdname, int rdsex,
			Timestamp birthday, String mobile, String rdcertify) throws ObjectNotFoundException,
			DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("UPDATE tmp_reader SET rdpasswd = ?, rdname = ?, rdsex = ?, rdborndate = ?,");
		sql.append(" rdloginid = ?, rdcertify = ?");
		sql.append(" WHERE rdid = ?");
		
		try{
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			int index = 0;
			ps.setString(++index, rdpasswd);
			ps.setString(++index, rdname);
			ps.setInt(++index, rdsex);
			ps.setTimestamp(++index, birthday);
			// The mobile number goes into rdloginid, the same column createTmpReader uses for it.
			ps.setString(++index, mobile);
			ps.setString(++index, rdcertify);
			ps.setString(++index, rdid);
			
			// A count other than 1 means no row with this rdid matched, or more than one did;
			// callers see ObjectNotFoundException either way.
			if (ps.executeUpdate() != 1) {
				throw new ObjectNotFoundException("不能修改主键为 (" + rdid + ") 的记录。");
			}
		}catch(SQLException sqle){
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.updateTmpReader.");
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}				
	}
	
	/**
	 * Single-column update of rdunit. It follows the same pattern as updateTmpReader: bind the
	 * value, then rdid, and require exactly one affected row.
	 */
	@Override
	public void updateRdunit(String rdid, String rdunit) throws ObjectNotFoundException,
			DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("UPDATE tmp_reader SET rdunit = ?");
		sql.append(" WHERE rdid = ?");
		
		try{
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			int index = 0;
			ps.setString(++index, rdunit);
			ps.setString(++index, rdid);
			
			if (ps.executeUpdate() != 1) {
				throw new ObjectNotFoundException("不能修改主键为 (" + rdid + ") 的记录。");
			}
		}catch(SQLException sqle){
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.updateRdunit.");
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}		
	}
	
	/**
	 * Rewrites the four descriptive volunteer columns. state, create_time and libcode are left as
	 * they are; state is changed only through auditingVolunteer.
	 */
	@Override
	public void updateVolunteer(String rdid, String unit, String record, String interest, String groupName) 
			throws ObjectNotFoundException, DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("UPDATE action_volunteer SET unit = ?, record = ?, interest = ?, group_name = ?");
		sql.append(" WHERE rdid = ?");
		
		try {
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			int index = 0;
			ps.setString(++index, unit);
			ps.setString(++index, record);
			ps.setString(++index, interest);
			ps.setString(++index, groupName);
			ps.setString(++index, rdid);
			
			if (ps.executeUpdate() != 1) {
				throw new ObjectNotFoundException("不能修改主键为 (" + rdid + ") 的记录。");
			}
		}catch(SQLException sqle){
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.updateVolunteer.");
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}			
	}
	
	/**
	 * Writes library_id, a column that neither getTmpReaderBean nor getBeansByLimit selects, so
	 * the change is not visible through this class's read methods.
	 */
	@Override
	public void updateLibraryId(String rdid, String libraryId)
			throws ObjectNotFoundException, DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("UPDATE tmp_reader SET library_id = ?");
		sql.append(" WHERE rdid = ?");
		
		try{
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			int index = 0;
			ps.setString(++index, libraryId);
			ps.setString(++index, rdid);
			
			if (ps.executeUpdate() != 1) {
				throw new ObjectNotFoundException("不能修改主键为 (" + rdid + ") 的记录。");
			}
		}catch(SQLException sqle){
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.updateLibraryId.");
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}		
	}
	
	/**
	 * Replaces rdremark for one reader; getTmpReaderBean and getBeansByLimit read it back.
	 */
	@Override
	public void updateRdRemark(String rdid, String remark)
			throws ObjectNotFoundException, DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("UPDATE tmp_reader SET rdremark = ?");
		sql.append(" WHERE rdid = ?");
		
		try{
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			int index = 0;
			ps.setString(++index, remark);
			ps.setString(++index, rdid);
			
			if (ps.executeUpdate() != 1) {
				throw new ObjectNotFoundException("不能修改主键为 (" + rdid + ") 的记录。");
			}
		}catch(SQLException sqle){
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.updateRdRemark.");
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}		
	}
	
	/**
	 * Changes the mobile number by rewriting rdloginid, so the value stored as the login id
	 * changes with it.
	 */
	@Override
	public void updateMobile(String rdid, String mobile) throws ObjectNotFoundException,
			DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("UPDATE tmp_reader SET rdloginid = ?");
		sql.append(" WHERE rdid = ?");
		
		try{
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			int index = 0;
			ps.setString(++index, mobile);
			ps.setString(++index, rdid);
			
			if (ps.executeUpdate() != 1) {
				throw new ObjectNotFoundException("不能修改主键为 (" + rdid + ") 的记录。");
			}
		}catch(SQLException sqle){
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.updateMobile.");
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}
	}
	
	/**
	 * Single-column update of rdcertify, with the same one-row requirement as the other updaters.
	 */
	@Override
	public void updateRdcertify(String rdid, String rdcertify) throws ObjectNotFoundException, DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("UPDATE tmp_reader SET rdcertify = ?");
		sql.append(" WHERE rdid = ?");
		
		try {
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			int index = 0;
			ps.setString(++index, rdcertify);
			ps.setString(++index, rdid);
			
			if (ps.executeUpdate() != 1) {
				throw new ObjectNotFoundException("不能修改主键为 (" + rdid + ") 的记录。");
			}
		}catch(SQLException sqle){
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.updateRdcertify.");
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}
	}
	
	/**
	 * rdsex is bound as an int, matching how createTmpReader writes it and how the read methods
	 * fetch it with getInt.
	 */
	@Override
	public void updateRdsex(String rdid, int rdsex) throws ObjectNotFoundException, DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("UPDATE tmp_reader SET rdsex = ?");
		sql.append(" WHERE rdid = ?");
		
		try {
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			int index = 0;
			ps.setInt(++index, rdsex);
			ps.setString(++index, rdid);
			
			if (ps.executeUpdate() != 1) {
				throw new ObjectNotFoundException("不能修改主键为 (" + rdid + ") 的记录。");
			}
		}catch(SQLException sqle){
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.updateRdsex.");
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}
	}
	
	/**
	 * Stores rdpasswd exactly as passed; this method does not transform the value.
	 */
	@Override
	public void updatePassword(String rdid, String rdpasswd)
			throws ObjectNotFoundException, DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("UPDATE tmp_reader SET rdpasswd = ?");
		sql.append(" WHERE rdid = ?");
		
		try{
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			int index = 0;
			ps.setString(++index, rdpasswd);
			ps.setString(++index, rdid);
			
			if (ps.executeUpdate() != 1) {
				throw new ObjectNotFoundException("不能修改主键为 (" + rdid + ") 的记录。");
			}
		}catch(SQLException sqle){
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.updatePassword.");
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}				
	}
	
	/**
	 * Sets action_state on the reader row with whatever int the caller passes; no range check is
	 * made here. A missing row raises DatabaseException rather than ObjectNotFoundException.
	 */
	@Override
	public void auditing(String rdid, int state) throws DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("UPDATE tmp_reader SET action_state = ? WHERE rdid = ?");
		
		try{
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			int index = 0;
			ps.setInt(++index, state);
			ps.setString(++index, rdid);
			
			if (ps.executeUpdate() != 1) {
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的记录。");
			}
		}catch(SQLException sqle){
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.auditing.");
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}		
	}
	
	/**
	 * Sets action_volunteer.state, the value getActionVolunteerBean returns through getState.
	 * Failure to touch exactly one row raises DatabaseException.
	 */
	@Override
	public void auditingVolunteer(String rdid, int state) throws DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("UPDATE action_volunteer SET state = ? WHERE rdid = ?");
		
		try {
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			int index = 0;
			ps.setInt(++index, state);
			ps.setString(++index, rdid);
			
			if (ps.executeUpdate() != 1) {
				throw new DatabaseException("不能修改主键为 (" + rdid + ") 的记录。");
			}
		}catch(SQLException sqle){
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.auditingVolunteer.");
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}		
	}
	
	/**
	 * Removes only the volunteer row; the matching tmp_reader row is not touched. Anything other
	 * than one deleted row raises DatabaseException.
	 */
	@Override
	public void deleteVolunteer(String rdid) throws DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("DELETE action_volunteer WHERE rdid = ?");
		
		try {
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);

			int index = 0;
			ps.setString(++index, rdid);
			
			if (ps.executeUpdate() != 1) {
				throw new DatabaseException("不能删除主键为 (" + rdid + ") 的记录。");
			}
		}catch(SQLException sqle){
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：TmpReaderDAOImplJDBC.deleteVolunteer.");
		}finally{
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}
	}
	
	/**
	 * Counts tmp_reader rows, and keyLimit is appended after WHERE as raw SQL. For example,
	 * "action_state = 1" yields SELECT Count(*) FROM tmp_reader WHERE action_state = 1. An empty
	 * string counts the whole table, and a null one fails on length() before any connection is
	 * taken.
	 */
	@Override
	public int getNumberOfBeansByLimit(String keyLimit) throws DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("SELECT Count(*)");
		sql.append(" FROM tmp_reader");
		if(keyLimit.length() != 0){
            sql.append(" WHERE " + keyLimit);			
		}
		
		try {
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);
			
			rs = ps.executeQuery();
			// An aggregate COUNT always yields one row, so the branch that returns 0 is a
			// fallback.
			if (!rs.next()) {
				return 0; // no rows
			}
			// rows
			return (rs.getInt(1));
		} catch (SQLException sqle) {
			// Unlike the update methods, this path does not log the SQLException and does not
			// include it in the message.
			throw new DatabaseException("1Error executing SQL in TmpReaderDAOImplJDBC." + 
					"getNumberOfBeansLimit.");
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}
	}
	
	/**
	 * Same counting scheme as getNumberOfBeansByLimit, but over action_volunteer.
	 */
	@Override
	public int getNumberOfActionVolunteerBeansByLimit(String keyLimit)
			throws DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("SELECT Count(*)");
		sql.append(" FROM action_volunteer");
		if (keyLimit.length() != 0) {
            sql.append(" WHERE " + keyLimit);			
		}
		
		try {
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);
			
			rs = ps.executeQuery();
			if(!rs.next()){
				return 0;
			}
			return (rs.getInt(1));
		} catch(SQLException sqle){
			throw new DatabaseException("1Error executing SQL in TmpReaderDAOImplJDBC." + 
					"getNumberOfActionVolunteerBeansByLimit.");
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}		
	}
	
	/**
	 * Loads one reader by rdid. The bean's rdid comes from the argument rather than the row.
	 * operator, creationdate and rdhostip are not selected, so those bean fields are left unset.
	 * For NULL rdscore, rdsex or rdstate, getInt yields 0.
	 */
	@Override
	public TmpReaderBean getTmpReaderBean(String pk) throws ObjectNotFoundException,
			DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("SELECT rdpasswd, rdname, rdcertify, rdborndate, rdsex, rdnation, rdnative, rdlib, rdaddress, rdscore,");
		sql.append(" rdloginid, rdemail, rdphone, rdunit, rdpostcode, rdsort1, rdsort2, rdsort3, rdsort4, rdsort5, rdinterest,");
		sql.append(" rdspecialty, rdremark, rdstate, action_state");
		sql.append(" FROM tmp_reader");
		sql.append(" WHERE rdid = ?");
	
		try {
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);
	
			int index = 0;
			ps.setString(++index, pk);
	
			rs = ps.executeQuery();
	
			// No matching row raises ObjectNotFoundException from inside try. It is not an
			// SQLException, so it escapes the catch, and finally still closes the result set,
			// statement and connection.
			if (!rs.next()) {
				throw new ObjectNotFoundException("检索不到主键为 (" + pk + ") 的记录。");
			}

			TmpReaderBean res = new TmpReaderBean();

			res.setRdid(pk);
			res.setRdpasswd(rs.getString("rdpasswd"));
			res.setRdname(rs.getString("rdname"));
			res.setRdcertify(rs.getString("rdcertify"));
			res.setRdborndate(rs.getTimestamp("rdborndate"));
			res.setRdsex(rs.getInt("rdsex"));
			res.setRdnation(rs.getString("rdnation"));
			res.setRdnative(rs.getString("rdnative"));
			res.setRdlib(rs.getString("rdlib"));
			res.setRdaddress(rs.getString("rdaddress"));
			res.setRdscore(rs.getInt("rdscore"));
			res.setRdloginid(rs.getString("rdloginid"));
			res.setRdphone(rs.getString("rdphone"));
			res.setRdemail(rs.getString("rdemail"));
			res.setRdpostcode(rs.getString("rdpostcode"));
			res.setRdunit(rs.getString("rdunit"));
			res.setRdsort1(rs.getString("rdsort1"));
			res.setRdsort2(rs.getString("rdsort2"));
			res.setRdsort3(rs.getString("rdsort3"));
			res.setRdsort4(rs.getString("rdsort4"));
			res.setRdsort5(rs.getString("rdsort5"));
			res.setRdinterest(rs.getString("rdinterest"));
			res.setRdspecialty(rs.getString("rdspecialty"));
			res.setRdremark(rs.getString("rdremark"));
			res.setRdstate(rs.getInt("rdstate"));
			res.setActionState(rs.getInt("action_state"));
									
			return res;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC." + 
					"getTmpReaderBean(pk).");
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}
	}
	
	/**
	 * Loads the volunteer row for rdid. rdid is selected but the bean takes it from the argument,
	 * and if several rows matched, only the first one fetched is mapped.
	 */
	@Override
	public ActionVolunteerBean getActionVolunteerBean(String rdid)
			throws ObjectNotFoundException, DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("SELECT rdid, unit, record, interest, group_name, state, create_time, libcode");
		sql.append(" FROM action_volunteer");
		sql.append(" WHERE rdid = ?");
	
		try {
			con = DBUtils.getConnection();
			ps = con.prepareStatement(sql.toString());
			ps.setQueryTimeout(10);
	
			int index = 0;
			ps.setString(++index, rdid);
	
			rs = ps.executeQuery();
	
			if (!rs.next()) {
				throw new ObjectNotFoundException("检索不到主键为 (" + rdid + ") 的记录。");
			}

			ActionVolunteerBean res = new ActionVolunteerBean();

			res.setRdid(rdid);
			res.setUnit(rs.getString("unit"));
			res.setRecord(rs.getString("record"));
			res.setInterest(rs.getString("interest"));
			res.setGroupName(rs.getString("group_name"));
			res.setState(rs.getInt("state"));
			res.setCreateTime(rs.getTimestamp("create_time"));
			res.setLibcode(rs.getString("libcode"));
									
			return res;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ReaderDAOImplJDBC." + 
					"getActionVolunteerBean(pk).");
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}			
	}
	
	/**
	 * Returns one page of tmp_reader rows, skipping offset rows and then reading at most
	 * rowsToReturn. With offset 20 and rowsToReturn 10, the driver is capped at 30 rows, the
	 * cursor jumps to row 21, and rows 21 to 30 are mapped. Unlike getTmpReaderBean, this method
	 * also fills creationdate and rdhostip.
	 */
	@Override
	public Collection getBeansByLimit(int offset, int rowsToReturn, String orderBy, String order, String limit)
		throws DatabaseException {

		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT rdid, rdloginid, rdname, rdpasswd, rdcertify, rdborndate, rdsex,");
		sql.append("rdlib, rdaddress, rdpostcode, rdemail, rdphone, rdunit, rdremark,");
		sql.append("rdinterest, rdspecialty, rdscore, rdsort1, rdsort2, rdsort3, rdsort4,");
		sql.append("rdsort5, rdnation, rdnative, operator, creationdate, rdhostip, rdstate, action_state");
		sql.append(" FROM tmp_reader");
		// limit and orderBy must not be null. An empty string skips its clause, and order is
		// appended only when orderBy is present, e.g. "creationdate" and "DESC" give ORDER BY
		// creationdate DESC.
		if(limit.length() > 0){
			sql.append(" WHERE " + limit);	
		}

		if (orderBy.length() > 0) {
			sql.append(" ORDER BY " + orderBy + " " + order);
		}

		try {
			con =DBUtils.getConnection();

			// A scroll-insensitive cursor is needed because absolute() below jumps straight to the
			// first row of the page.
			ps = con.prepareStatement(sql.toString() , ResultSet.TYPE_SCROLL_INSENSITIVE
					, ResultSet.CONCUR_READ_ONLY);
			
			ps.setQueryTimeout(10);
			// Limits the result to the last row of the requested page, so rows past offset +
			// rowsToReturn are never fetched.
			ps.setMaxRows(offset + rowsToReturn);
			
			// The fetch size is only a hint; if the driver rejects it, the exception is ignored
			// and the query runs with the driver's default.
			try{
				ps.setFetchSize(rowsToReturn);
			} catch(SQLException sqle1){}
			
			rs = ps.executeQuery();

			// scroll through the cursor till the offset
			int counter = offset;
			// absolute is 1-based, so offset 20 positions on row 21. It returns false when the
			// result has 20 rows or fewer, and the method then returns an empty collection.
			boolean boo = rs.absolute(counter + 1);
			while (boo) {
				TmpReaderBean res = new TmpReaderBean();
				res.setRdid(rs.getString("rdid"));
				res.setRdloginid(rs.getString("rdloginid"));
				res.setRdname(rs.getString("rdname"));
				res.setRdpasswd(rs.getString("rdpasswd"));
				res.setRdcertify(rs.getString("rdcertify"));
				res.setRdborndate(rs.getTimestamp("rdborndate"));
				res.setRdsex(rs.getInt("rdsex"));
				res.setRdlib(rs.getString("rdlib"));
				res.setRdaddress(rs.getString("rdaddress"));
				res.setRdpostcode(rs.getString("rdpostcode"));
				res.setRdemail(rs.getString("rdemail"));
				res.setRdphone(rs.getString("rdphone"));
				res.setRdunit(rs.getString("rdunit"));
				res.setRdremark(rs.getString("rdremark"));
				res.setRdinterest(rs.getString("rdinterest"));
				res.setRdspecialty(rs.getString("rdspecialty"));
				res.setRdscore(rs.getInt("rdscore"));
				res.setRdsort1(rs.getString("rdsort1"));
				res.setRdsort2(rs.getString("rdsort2"));
				res.setRdsort3(rs.getString("rdsort3"));
				res.setRdsort4(rs.getString("rdsort4"));
				res.setRdsort5(rs.getString("rdsort5"));
				res.setRdnation(rs.getString("rdnation"));
				res.setRdnative(rs.getString("rdnative"));
				res.setCreationdate(rs.getTimestamp("creationdate"));
				res.setRdhostip(rs.getString("rdhostip"));
				res.setRdstate(rs.getInt("rdstate"));
				res.setActionState(rs.getInt("action_state"));

				// add the bean to the collection
				retValue.add(res);

				// If we have to find only a particular number and we are now at
				// the size
				if (retValue.size() == rowsToReturn) {
					// Stops as soon as the page is full; otherwise rs.next() continues until the
					// rows run out, which the max-rows cap also bounds.
					break;
				}
				boo = rs.next();
			}
			return retValue;
		} catch (SQLException sqle) {
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： TmpReaderDAOImplJDBC.getBeansByLimit");
		} finally {
			DBUtils.closeResultSet(rs);
			// resetStatement is called on the statement before closeStatement, in the same order
			// in both list methods.
			DBUtils.resetStatement(ps);
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}
	}
	
	/**
	 * Pages through action_volunteer with the same offset, max-rows and absolute-positioning
	 * scheme as getBeansByLimit, mapping each row into an ActionVolunteerBean.
	 */
	@Override
	public Collection getActionVolunteerBeansByLimit(int offset, int rowsToReturn, String orderBy,
			String order, String limit) throws DatabaseException {
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Collection retValue = new ArrayList();
		StringBuffer sql = new StringBuffer(512);

		sql.append("SELECT rdid, unit, record, interest, group_name, state, create_time, libcode");
		sql.append(" FROM action_volunteer");
		// As in getBeansByLimit, limit and orderBy are appended as raw SQL, an empty string omits
		// its clause, and a null one fails on length().
		if (limit.length() > 0) {
			sql.append(" WHERE " + limit);
		}

		if (orderBy.length() > 0) {
			sql.append(" ORDER BY " + orderBy + " " + order);
		}

		try {
			con =DBUtils.getConnection();

			ps = con.prepareStatement(sql.toString() , ResultSet.TYPE_SCROLL_INSENSITIVE
					, ResultSet.CONCUR_READ_ONLY);
			
			ps.setQueryTimeout(10);
			ps.setMaxRows(offset + rowsToReturn);
			
			try{
				ps.setFetchSize(rowsToReturn);
			} catch(SQLException sqle1){}
			
			rs = ps.executeQuery();

			// scroll through the cursor till the offset
			int counter = offset;
			// Offset 0 gives absolute(1), the first row, so the first page starts at the top of
			// the ordered result.
			boolean boo = rs.absolute(counter + 1);
			while (boo) {
				ActionVolunteerBean res = new ActionVolunteerBean();
				res.setRdid(rs.getString("rdid"));
				res.setUnit(rs.getString("unit"));
				res.setRecord(rs.getString("record"));
				res.setInterest(rs.getString("interest"));
				res.setGroupName(rs.getString("group_name"));
				res.setState(rs.getInt("state"));
				res.setCreateTime(rs.getTimestamp("create_time"));
				res.setLibcode(rs.getString("libcode"));

				// add the bean to the collection
				retValue.add(res);

				// If we have to find only a particular number and we are now at
				// the size
				if (retValue.size() == rowsToReturn) {
					break;
				}
				boo = rs.next();
			}
			return retValue;
		} catch (SQLException sqle) {
			getLog().error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： TmpReaderDAOImplJDBC.getActionVolunteerBeansByLimit");
		} finally {
			DBUtils.closeResultSet(rs);
			DBUtils.resetStatement(ps);
			DBUtils.closeStatement(ps);
			DBUtils.closeConnection(con);
		}			
	}	
}
