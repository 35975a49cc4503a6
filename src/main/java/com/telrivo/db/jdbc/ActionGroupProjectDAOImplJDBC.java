/*
 * Reads and writes three tables, action_group_project, action_user_special and action_group_apply,
 * through plain JDBC and the DBUtils connection helpers. Each public method opens its own
 * connection, runs its SQL, maps rows onto ActionGroupProjectBean, ActionUserSpecialBean or
 * ActionGroupApplyBean, and closes everything in finally. Writes require exactly one affected row
 * and turn any other count into CreateException or ObjectNotFoundException. Every SQLException
 * becomes a DatabaseException. Project create and update run as a transaction that stores the
 * constitution and brochure CLOBs in a second phase. Listing methods accept caller-built WHERE and
 * ORDER BY text, and the paged ones slice a scrollable result by offset and row count.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionGroupApplyBean;
import com.telrivo.db.ActionGroupProjectBean;
import com.telrivo.db.ActionGroupProjectDAO;
import com.telrivo.db.ActionUserSpecialBean;
import com.telrivo.db.DAOFactory;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.DateUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import net.javaseeker.core.db.DBUtils;

import java.sql.Clob;

import org.apache.log4j.Logger;

/**
 * Instances keep no per-call data in fields. Every method gets and releases its own connection,
 * statement and result set through DBUtils, so methods may be called in any order and no call
 * depends on an earlier one on the same instance.
 */
public class ActionGroupProjectDAOImplJDBC implements ActionGroupProjectDAO {
	private static Logger log = Logger.getLogger(ActionGroupProjectDAOImplJDBC.class);
	/**
	 * A class-wide flag shared by every instance and thread. It starts as true and is touched only
	 * by isDirty and setDirty in this class, so what it means is decided by the code that calls
	 * those two accessors.
	 */
	private static boolean m_dirty = true;
	public static boolean isDirty() {
		return m_dirty;
	}
	public static void setDirty(boolean p_dirty) {
		m_dirty = p_dirty;
	}
	
	/**
	 * Works as an existence check. It returns normally when at least one action_group_project row
	 * has this libcode and exactly this name, and throws ObjectNotFoundException when none does.
	 * The selected name column is never read, so a caller learns only whether the pair is taken.
	 */
	public void findProjectNameByPrimaryKey(String libcode, String name) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT name FROM action_group_project");
		sql.append(" WHERE libcode = ? AND name = ?");
		
		try{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setString(1, libcode);
			pstatement.setString(2, name);
			// JDBC query timeouts are in seconds. A statement running longer than 10 seconds is
			// cancelled by the driver and reaches the caller as a DatabaseException, the same as
			// any other SQL failure. Every method here sets this same limit.
			pstatement.setQueryTimeout(10);
			
			rs = pstatement.executeQuery();
			if( rs.next() ){

			}else{
				throw new ObjectNotFoundException("查找不到记录");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionTrainDAOImplJDBC.findProjectNameByPrimaryKey." + sqle);
		}finally{
			// Resources are closed in reverse order of acquisition: result set, then statement,
			// then connection. Because this is a finally block it runs on success, on
			// ObjectNotFoundException and on the DatabaseException path alike.
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Inserts one project and its two long texts in a single transaction. The insert lists 27
	 * columns but has only 25 placeholders, because constitution and brochure are filled with
	 * Oracle's empty_clob() and written later through LOB locators. The bind indexes therefore
	 * skip those two texts: projectInfo is 13, projectPic is 14 and departmentId is 15, and
	 * everything after shifts accordingly.
	 */
	public void createProject(String libcode, String name, int isInterview, int isAuditing, int isLocalConfirm, 
			Timestamp enterForStartTime, Timestamp enterForEndTime, Timestamp resultStartTime, Timestamp resultEndTime, int everyoneNum, 
			int state, Timestamp createTime, String projectInfo, String constitution, String projectPic, String brochure, int departmentId, 
			int onTimeScore, int laterScore, int leaveScore, int nonArrivalScore, 
			int hasReasonScore, int noReasonScore, int leaveEarlyScore, int enterForMinScore, int isDrawByScore, int leaveLimitNum) throws CreateException,
			DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement= null;
		ResultSet resultSet = null;
		boolean bCommit = true;
	
		StringBuffer sql = new StringBuffer(512);
		sql.append("INSERT INTO action_group_project (libcode, name, is_interview, is_auditing, is_local_confirm,");
		sql.append(" enter_for_start_time, enter_for_end_time, result_start_time, result_end_time, everyone_num,");
		sql.append(" state, create_time, project_info, constitution, project_pic, brochure, department_id, on_time_score,");
		sql.append(" later_score, leave_score, non_arrival_score, has_reason_score, no_reason_score, leave_early_score,");
		sql.append(" enter_for_min_score, is_draw_by_score, leave_limit_num)");
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, empty_clob(), ?, empty_clob(), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		
		try{
			connection = DBUtils.getConnection();
			// The connection's current auto-commit mode is saved so finally can restore it.
			// Auto-commit is then turned off so the row insert and the CLOB write commit or roll
			// back as one unit. bCommit stays true if getAutoCommit never ran.
			bCommit = connection.getAutoCommit();
			connection.setAutoCommit(false);
			
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setString(1, libcode);
			pstatement.setString(2, name);
			pstatement.setInt(3, isInterview);
			pstatement.setInt(4, isAuditing);
			pstatement.setInt(5, isLocalConfirm);
			
			pstatement.setTimestamp(6, enterForStartTime);
			pstatement.setTimestamp(7, enterForEndTime);
			pstatement.setTimestamp(8, resultStartTime);
			pstatement.setTimestamp(9, resultEndTime);
			pstatement.setInt(10, everyoneNum);
			
			pstatement.setInt(11, state);
			pstatement.setTimestamp(12, createTime);
			pstatement.setString(13, projectInfo);
			pstatement.setString(14, projectPic);
			pstatement.setInt(15, departmentId);
			
			pstatement.setInt(16, onTimeScore);
			pstatement.setInt(17, laterScore);
			pstatement.setInt(18, leaveScore);
			pstatement.setInt(19, nonArrivalScore);
			pstatement.setInt(20, hasReasonScore);
			pstatement.setInt(21, noReasonScore);
			pstatement.setInt(22, leaveEarlyScore);
			pstatement.setInt(23, enterForMinScore);
			pstatement.setInt(24, isDrawByScore);
			pstatement.setInt(25, leaveLimitNum);
					
			pstatement.setQueryTimeout(10);
			// A result of exactly one inserted row is success. Any other count is raised as
			// CreateException instead of continuing to the CLOB step.
			if (pstatement.executeUpdate() == 1) {
				
			}else{
				throw new CreateException("创建记录出错！");
			}
			
			// Finds the new row's id from action_group_pj_seq.currval. Oracle defines currval in a
			// session only after nextval has been drawn there, so this step depends on the insert,
			// on this same connection, having drawn from that sequence. Selecting from the table
			// yields one identical value per project row, and only the first is read. The row just
			// inserted guarantees that at least one row exists.
			String query = "SELECT action_group_pj_seq.currval as id from action_group_project";
			pstatement = connection.prepareStatement(query);
			resultSet = pstatement.executeQuery();
			resultSet.next();
			int id = resultSet.getInt("id");
			
			// 写入CLOB字段
			query = "select constitution, brochure from action_group_project where id = ? for update";
			// SELECT ... FOR UPDATE locks the new row and returns live locators for its two empty
			// CLOBs. Writing through a locator needs that row lock, and with auto-commit off the
			// lock is held until the commit below.
			pstatement = connection.prepareStatement(query);
			pstatement.setInt(1, id);
			resultSet = pstatement.executeQuery();
			resultSet.next();
			
			// Column 1 is constitution and column 2 is brochure, following the order of the SELECT
			// list, not the order of the method parameters.
			Clob clob = resultSet.getClob(1);
			Clob clob2 = resultSet.getClob(2);
			
			// CLOB positions are 1-based, so writing at 1 puts each text at the start of the
			// freshly created empty LOB, giving a stored value equal to the whole parameter.
			clob.setString(1, constitution);
			clob2.setString(1, brochure);
			
			// Binds the filled locators back into the same row by id. The row insert and both
			// texts then become visible together at the single commit that follows.
			query = "update action_group_project set constitution = ?, brochure = ? where id = ?";
			pstatement = connection.prepareStatement(query);
			pstatement.setClob(1, clob);
			pstatement.setClob(2, clob2);
			pstatement.setInt(3, id);
			pstatement.executeUpdate();
			
			connection.commit();
			
		}catch(SQLException sqle){
			// A failure at any step after the insert rolls the whole row back. The rollback has
			// its own try because it can also fail, including with a NullPointerException when
			// getConnection itself threw and connection is still null. Such failures are only
			// logged, and the DatabaseException still carries the original SQLException text.
			try {
				connection.rollback();
			} catch (Exception e) {
				log.error("Rollback Error!", e);
			}
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionTrainDAOImplJDBC.createProject." + sqle);
		}finally{
			// Puts back the auto-commit mode saved before the transaction, before the connection
			// is handed to closeConnection. Any failure here, including a null connection, is
			// printed to standard output and does not replace the exception already propagating.
			try {
				connection.setAutoCommit(bCommit);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Inserts one action_user_special row with 41 columns bound in column order to 41
	 * placeholders. No transaction is opened, so the row commits under whatever auto-commit mode
	 * the DBUtils connection has. totalClassHour is bound as a double, so fractional values such
	 * as 1.5 are stored. view_count and auditing_content are not in the column list and are not
	 * set by this insert.
	 */
	public void createUserSpecial(String libcode, int projectId, String name, String courseContent, String coursePic, 
			int recruitNum, double totalClassHour, String lecturer, String lecturerInfo, Timestamp startTime, 
			Timestamp endTime, int isCredit, int cancelHour, int state, Timestamp createTime, int startAge, 
			int endAge, int totalPeriods, int isEnterForLimit, String trainSite, String artCategory, 
			int isSmsNotify, String vodUrl1, String vodUrl2, String vodUrl3, String vodUrl4, String vodUrl5, 
			int isSuccessNotify, int siteNameId, int courseTypeId, int isCrowd, String broadcastUrl, 
			Timestamp enterForStartTime, Timestamp enterForEndTime, int holdNum, int isBroadcast, 
			Timestamp broadcastStartTime, Timestamp broadcastEndTime, int type, String createUser, String remark) 
	throws CreateException,	DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement= null;
	
		StringBuffer sql = new StringBuffer(512);
		sql.append("INSERT INTO action_user_special (libcode, project_id, name, course_content, course_pic,");
		sql.append(" recruit_num, total_class_hour, lecturer, lecturer_info, start_time, end_time, is_credit,");
		sql.append(" cancel_hour, state, create_time, start_age, end_age, total_periods, is_enter_for_limit,");
		sql.append(" train_site, art_category, is_sms_notify, vod_url1, vod_url2, vod_url3, vod_url4, vod_url5,");
		sql.append(" is_success_notify, site_name_id, course_type_id, is_crowd, broadcast_url, enter_for_start_time,");
		sql.append(" enter_for_end_time, hold_num, is_broadcast, broadcast_start_time, broadcast_end_time, type,");
		sql.append(" create_user, remark)");
		sql.append(" VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		
		try{
			connection = DBUtils.getConnection();
			
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setString(1, libcode);
			pstatement.setInt(2, projectId);
			pstatement.setString(3, name);
			pstatement.setString(4, courseContent);
			pstatement.setString(5, coursePic);
			
			pstatement.setInt(6, recruitNum);
			pstatement.setDouble(7, totalClassHour);
			pstatement.setString(8, lecturer);
			pstatement.setString(9, lecturerInfo);
			pstatement.setTimestamp(10, startTime);
			
			pstatement.setTimestamp(11, endTime);
			pstatement.setInt(12, isCredit);
			pstatement.setInt(13, cancelHour);
			pstatement.setInt(14, state);
			pstatement.setTimestamp(15, createTime);
			
			pstatement.setInt(16, startAge);
			pstatement.setInt(17, endAge);
			pstatement.setInt(18, totalPeriods);
			pstatement.setInt(19, isEnterForLimit);
			pstatement.setString(20, trainSite);
			
			pstatement.setString(21, artCategory);
			pstatement.setInt(22, isSmsNotify);
			pstatement.setString(23, vodUrl1);
			pstatement.setString(24, vodUrl2);
			pstatement.setString(25, vodUrl3);
			
			pstatement.setString(26, vodUrl4);
			pstatement.setString(27, vodUrl5);
			pstatement.setInt(28, isSuccessNotify);
			pstatement.setInt(29, siteNameId);
			pstatement.setInt(30, courseTypeId);
			
			pstatement.setInt(31, isCrowd);
			pstatement.setString(32, broadcastUrl);
			pstatement.setTimestamp(33, enterForStartTime);
			pstatement.setTimestamp(34, enterForEndTime);
			pstatement.setInt(35, holdNum);
			
			pstatement.setInt(36, isBroadcast);
			pstatement.setTimestamp(37, broadcastStartTime);
			pstatement.setTimestamp(38, broadcastEndTime);
			pstatement.setInt(39, type);
			pstatement.setString(40, createUser);
			pstatement.setString(41, remark);
					
			pstatement.setQueryTimeout(10);
			// Exactly one inserted row is success; any other count is raised as CreateException.
			if (pstatement.executeUpdate() == 1) {
				
			}else{
				throw new CreateException("创建记录失败");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionTrainDAOImplJDBC.createUserSpecial." + sqle);
		}finally{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Inserts one application with 23 columns bound to 23 placeholders in column order. projectIds
	 * goes into a single text column exactly as given, so its internal format is whatever callers
	 * agree on. The audit fields can be filled at creation. is_show is absent here and is written
	 * only by updateGroupApplyAuditing.
	 */
	public void createActionGroupApply(String libcode, String rdid, int specialId, int dateId, String title, String unit, String address, String phone, 
			int ageType, int groupNum, int isParent, int parentNum, int groupTotalNum, String leaderName, String leaderMobile, String otherContent, 
			String projectIds, int readerActionId, int state, Timestamp createTime, String auditingUser, String auditingContent, Timestamp auditingTime) 
	throws CreateException,	DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement= null;
	
		StringBuffer sql = new StringBuffer(512);
		sql.append("INSERT INTO action_group_apply (libcode, rdid, special_id, date_id, title, unit, address,");
		sql.append(" phone, age_type, group_num, is_parent, parent_num, group_total_num, leader_name,");
		sql.append(" leader_mobile, other_content, project_ids, reader_action_id, state, create_time, auditing_user,");
		sql.append(" auditing_content, auditing_time)");
		sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
		
		try{
			connection = DBUtils.getConnection();
			
			pstatement = connection.prepareStatement(sql.toString());
			pstatement.setString(1, libcode);
			pstatement.setString(2, rdid);
			pstatement.setInt(3, specialId);
			pstatement.setInt(4, dateId);
			pstatement.setString(5, title);
			
			pstatement.setString(6, unit);
			pstatement.setString(7, address);
			pstatement.setString(8, phone);
			pstatement.setInt(9, ageType);
			pstatement.setInt(10, groupNum);
			
			pstatement.setInt(11, isParent);
			pstatement.setInt(12, parentNum);
			pstatement.setInt(13, groupTotalNum);
			pstatement.setString(14, leaderName);
			pstatement.setString(15, leaderMobile);
			
			pstatement.setString(16, otherContent);
			pstatement.setString(17, projectIds);
			pstatement.setInt(18, readerActionId);
			pstatement.setInt(19, state);
			pstatement.setTimestamp(20, createTime);
			
			pstatement.setString(21, auditingUser);
			pstatement.setString(22, auditingContent);
			pstatement.setTimestamp(23, auditingTime);
					
			pstatement.setQueryTimeout(10);
			if (pstatement.executeUpdate() == 1) {
				
			}else{
				throw new CreateException("创建记录失败");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionTrainDAOImplJDBC.createActionGroupApply." + sqle);
		}finally{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Rewrites every editable project column and both CLOB texts by id, but leaves libcode and
	 * create_time as they were. It first looks the id up through the ActionGroupProjectDAO from
	 * DAOFactory, whose exceptions propagate before any connection is opened here. Each of the
	 * three statements has its own variable so finally can close all of them.
	 */
	public void updateProject(int id, String name, int isInterview, int isAuditing, int isLocalConfirm, 
			Timestamp enterForStartTime, Timestamp enterForEndTime, Timestamp resultStartTime, Timestamp resultEndTime, int everyoneNum, 
			int state, String projectInfo, String constitution, String projectPic, String brochure, int departmentId, 
			int onTimeScore, int laterScore, int leaveScore, int nonArrivalScore, 
			int hasReasonScore, int noReasonScore, int leaveEarlyScore, int enterForMinScore, int isDrawByScore, int leaveLimitNum) 
	throws ObjectNotFoundException, DatabaseException {
		DAOFactory.getActionGroupProjectDAO().getActionGroupProjectBean(id);
		Connection connection = null;
		PreparedStatement pstatement1 = null;
		PreparedStatement pstatement2 = null;
		PreparedStatement pstatement3 = null;
		ResultSet resultSet = null;
		boolean bCommit = true;
	
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_group_project SET name = ?, is_interview = ?, is_auditing = ?,");
		sql.append(" is_local_confirm = ?, enter_for_start_time = ?, enter_for_end_time = ?, result_start_time = ?,");
		sql.append(" result_end_time = ?, everyone_num = ?, state = ?, project_info = ?, project_pic = ?,");
		// Both CLOBs are reset to new empty LOBs in the main update. Clob.setString overwrites
		// from a position without truncating, so writing a shorter text into the old LOB would
		// leave the tail of the previous text behind. Starting empty avoids that.
		sql.append(" constitution = empty_clob(), brochure = empty_clob(), department_id = ?, on_time_score = ?,");
		sql.append(" later_score = ?, leave_score = ?, non_arrival_score = ?, has_reason_score = ?, no_reason_score = ?,");
		sql.append(" leave_early_score = ?, enter_for_min_score = ?, is_draw_by_score = ?, leave_limit_num = ?");
		sql.append(" WHERE id = ?");
		
		try{
			connection = DBUtils.getConnection();
			bCommit = connection.getAutoCommit();
			connection.setAutoCommit(false);
			
			pstatement1 = connection.prepareStatement(sql.toString());
			
			pstatement1.setString(1, name);
			pstatement1.setInt(2, isInterview);
			pstatement1.setInt(3, isAuditing);
			pstatement1.setInt(4, isLocalConfirm);
			
			pstatement1.setTimestamp(5, enterForStartTime);
			pstatement1.setTimestamp(6, enterForEndTime);
			pstatement1.setTimestamp(7, resultStartTime);
			pstatement1.setTimestamp(8, resultEndTime);
			pstatement1.setInt(9, everyoneNum);
			
			pstatement1.setInt(10, state);
			pstatement1.setString(11, projectInfo);
			pstatement1.setString(12, projectPic);
			pstatement1.setInt(13, departmentId);
			
			pstatement1.setInt(14, onTimeScore);
			pstatement1.setInt(15, laterScore);
			pstatement1.setInt(16, leaveScore);
			pstatement1.setInt(17, nonArrivalScore);
			pstatement1.setInt(18, hasReasonScore);
			pstatement1.setInt(19, noReasonScore);
			pstatement1.setInt(20, leaveEarlyScore);
			pstatement1.setInt(21, enterForMinScore);
			pstatement1.setInt(22, isDrawByScore);
			pstatement1.setInt(23, leaveLimitNum);
			// The id is the last bind, 24, after the 23 SET values. It must stay last if columns
			// are added to the SET list.
			pstatement1.setInt(24, id);
					
			pstatement1.setQueryTimeout(10);
			// Zero updated rows, for example when the row disappeared after the existence lookup,
			// is raised as ObjectNotFoundException.
			if (pstatement1.executeUpdate() == 1) {
				
			}else{
				throw new ObjectNotFoundException("修改记录出错！");
			}
			
			// 写入CLOB字段
			String query = "select constitution, brochure from action_group_project where id = ? for update";
			// Locks the row and fetches the new empty locators created by the update above. Text
			// is then written into them starting at position 1 and bound back, exactly as in
			// createProject, before one commit covers both steps.
			pstatement2 = connection.prepareStatement(query);
			pstatement2.setInt(1, id);
			resultSet = pstatement2.executeQuery();
			resultSet.next();
			
			Clob clob = resultSet.getClob(1);
			Clob clob2 = resultSet.getClob(2);
			
			clob.setString(1, constitution);
			clob2.setString(1, brochure);
			
			query = "update action_group_project set constitution = ?, brochure = ? where id = ?";
			pstatement3 = connection.prepareStatement(query);
			pstatement3.setClob(1, clob);
			pstatement3.setClob(2, clob2);
			pstatement3.setInt(3, id);
			pstatement3.executeUpdate();
			
			connection.commit();
			
		}catch(SQLException sqle){
			try {
				connection.rollback();
			} catch (Exception e) {
				log.error("Rollback Error!", e);
			}
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionTrainDAOImplJDBC.updateProject." + sqle);
		}finally{
			try {
				connection.setAutoCommit(bCommit);
			} catch (Exception e) {
				System.out.println(e.toString());
			}
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(pstatement1);
			DBUtils.closeStatement(pstatement2);
			DBUtils.closeStatement(pstatement3);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Overwrites every editable column of one action_user_special row by id. libcode, create_time,
	 * create_user, view_count and auditing_content are not in the SET list and keep their values.
	 * The id is bound last at index 39. Any row count other than one, including zero for an
	 * unknown id, is raised as ObjectNotFoundException.
	 */
	public void updateUserSpecial(int id, int projectId, String name, String courseContent, String coursePic, 
			int recruitNum, double totalClassHour, String lecturer, String lecturerInfo, Timestamp startTime, 
			Timestamp endTime, int isCredit, int cancelHour, int state, int startAge, int endAge, 
			int totalPeriods, int isEnterForLimit, String trainSite, String artCategory, int isSmsNotify, 
			String vodUrl1, String vodUrl2, String vodUrl3, String vodUrl4, String vodUrl5, 
			int isSuccessNotify, int siteNameId, int courseTypeId, int isCrowd, String broadcastUrl, 
			Timestamp enterForStartTime, Timestamp enterForEndTime, int holdNum, int isBroadcast, 
			Timestamp broadcastStartTime, Timestamp broadcastEndTime, int type, String remark) 
	throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
	
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_user_special SET project_id = ?, name = ?, course_content = ?,");
		sql.append(" course_pic = ?, recruit_num = ?, total_class_hour = ?, lecturer = ?, lecturer_info = ?,");
		sql.append(" start_time = ?, end_time = ?, is_credit = ?, cancel_hour = ?, state = ?, start_age = ?,");
		sql.append(" end_age = ?, total_periods = ?, is_enter_for_limit = ?, train_site = ?, art_category = ?,");
		sql.append(" is_sms_notify = ?, vod_url1 = ?, vod_url2 = ?, vod_url3 = ?, vod_url4 = ?, vod_url5= ?,");
		sql.append(" is_success_notify = ?, site_name_id = ?, course_type_id = ?, is_crowd = ?, broadcast_url = ?,");
		sql.append(" enter_for_start_time = ?, enter_for_end_time = ?, hold_num = ?, is_broadcast = ?,");
		sql.append(" broadcast_start_time = ?, broadcast_end_time = ?, type = ?, remark = ?");
		sql.append(" WHERE id = ?");
		
		try{
			connection = DBUtils.getConnection();
			
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setInt(1, projectId);
			pstatement.setString(2, name);
			pstatement.setString(3, courseContent);
			pstatement.setString(4, coursePic);
			pstatement.setInt(5, recruitNum);
			
			pstatement.setDouble(6, totalClassHour);
			pstatement.setString(7, lecturer);
			pstatement.setString(8, lecturerInfo);
			pstatement.setTimestamp(9, startTime);
			pstatement.setTimestamp(10, endTime);
			
			pstatement.setInt(11, isCredit);
			pstatement.setInt(12, cancelHour);
			pstatement.setInt(13, state);
			pstatement.setInt(14, startAge);
			pstatement.setInt(15, endAge);
			
			pstatement.setInt(16, totalPeriods);
			pstatement.setInt(17, isEnterForLimit);
			pstatement.setString(18, trainSite);
			pstatement.setString(19, artCategory);
			pstatement.setInt(20, isSmsNotify);
			
			pstatement.setString(21, vodUrl1);
			pstatement.setString(22, vodUrl2);
			pstatement.setString(23, vodUrl3);
			pstatement.setString(24, vodUrl4);
			pstatement.setString(25, vodUrl5);
			
			pstatement.setInt(26, isSuccessNotify);
			pstatement.setInt(27, siteNameId);
			pstatement.setInt(28, courseTypeId);
			pstatement.setInt(29, isCrowd);
			pstatement.setString(30, broadcastUrl);
			
			pstatement.setTimestamp(31, enterForStartTime);
			pstatement.setTimestamp(32, enterForEndTime);
			pstatement.setInt(33, holdNum);
			pstatement.setInt(34, isBroadcast);
			pstatement.setTimestamp(35, broadcastStartTime);
			pstatement.setTimestamp(36, broadcastEndTime);
			pstatement.setInt(37, type);
			pstatement.setString(38, remark);
			pstatement.setInt(39, id);
					
			pstatement.setQueryTimeout(10);
			if (pstatement.executeUpdate() == 1) {
				
			}else{
				throw new ObjectNotFoundException("修改记录出错！");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionTrainDAOImplJDBC.updateUserSpecial." + sqle);
		}finally{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Updates only the fields an applicant fills in. libcode, rdid, special_id, reader_action_id,
	 * state, is_show and the audit columns keep their stored values. The review outcome is changed
	 * through updateGroupApplyAuditing instead.
	 */
	public void updateActionGroupApply(int id, int dateId, String title, String unit, String address, String phone, int ageType, 
			int groupNum, int isParent, int parentNum, int groupTotalNum, String leaderName, String leaderMobile, 
			String otherContent, String projectIds) 
	throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
	
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_group_apply SET date_id = ?, title = ?, unit = ?, address = ?,");
		sql.append(" phone = ?, age_type = ?, group_num = ?, is_parent = ?, parent_num = ?,");
		sql.append(" group_total_num = ?, leader_name = ?, leader_mobile = ?, other_content = ?,");
		sql.append(" project_ids = ?");
		sql.append(" WHERE id = ?");
		
		try{
			connection = DBUtils.getConnection();
			
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setInt(1, dateId);
			pstatement.setString(2, title);
			pstatement.setString(3, unit);
			pstatement.setString(4, address);
			pstatement.setString(5, phone);
			pstatement.setInt(6, ageType);
			
			pstatement.setInt(7, groupNum);
			pstatement.setInt(8, isParent);
			pstatement.setInt(9, parentNum);
			pstatement.setInt(10, groupTotalNum);
			pstatement.setString(11, leaderName);
			
			pstatement.setString(12, leaderMobile);
			pstatement.setString(13, otherContent);
			pstatement.setString(14, projectIds);
			pstatement.setInt(15, id);
					
			pstatement.setQueryTimeout(10);
			if (pstatement.executeUpdate() == 1) {
				
			}else{
				throw new ObjectNotFoundException("修改记录失败！");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionTrainDAOImplJDBC.updateActionGroupApply." + sqle);
		}finally{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Writes the review decision into the state column, the same column createUserSpecial and
	 * updateUserSpecial set. Whatever value is passed as auditing therefore replaces the current
	 * state. auditingContent becomes the note that getActionUserSpecialBean and the paged listing
	 * read back.
	 */
	public void updateUserSpecialAuditing(int id, int auditing, String auditingContent) 
	throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
	
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_user_special SET state = ?, auditing_content = ?");
		sql.append(" WHERE id = ?");
		
		try{
			connection = DBUtils.getConnection();
			
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setInt(1, auditing);
			pstatement.setString(2, auditingContent);
			pstatement.setInt(3, id);
					
			pstatement.setQueryTimeout(10);
			if (pstatement.executeUpdate() == 1) {
				
			}else{
				throw new ObjectNotFoundException("修改记录失败！");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionTrainDAOImplJDBC.updateUserSpecialAuditing." + sqle);
		}finally{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Records the review of an application and is the only method here that writes is_show. It can
	 * also replace the title. auditing_time is not in this SET list, so it keeps the value given
	 * when the application was created.
	 */
	public void updateGroupApplyAuditing(int id, int state, String auditingUser, String auditingContent, String title, int isShow) 
	throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
	
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_group_apply SET state = ?, auditing_user = ?, auditing_content = ?, title = ?, is_show = ?");
		sql.append(" WHERE id = ?");
		
		try{
			connection = DBUtils.getConnection();
			
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setInt(1, state);
			pstatement.setString(2, auditingUser);
			pstatement.setString(3, auditingContent);
			pstatement.setString(4, title);
			pstatement.setInt(5, isShow);
			pstatement.setInt(6, id);
					
			pstatement.setQueryTimeout(10);
			if (pstatement.executeUpdate() == 1) {
				
			}else{
				throw new ObjectNotFoundException("修改记录失败！");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionTrainDAOImplJDBC.updateGroupApplyAuditing." + sqle);
		}finally{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Clears only project_pic and leaves every other column of the row unchanged. As in the other
	 * single-row writes, any count other than one is raised as ObjectNotFoundException.
	 */
	public void removeProjectPic(int id)
	throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("UPDATE action_group_project SET project_pic = ''");
		sql.append(" WHERE id = ?");
		
		try{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setInt(1, id);
			
			pstatement.setQueryTimeout(10);
			if (pstatement.executeUpdate() == 1) {
				
			}else{
				throw new ObjectNotFoundException("修改记录出错！");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionTrainDAOImplJDBC.removeProjectPic." + sqle);
		}finally{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Deletes only the action_group_project row. This statement does not touch action_user_special
	 * rows whose project_id points at it, nor any applications.
	 */
	public void deleteProject(int id)
	throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM action_group_project");
		sql.append(" WHERE id = ?");
		
		try{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setInt(1, id);
			pstatement.setQueryTimeout(10);
			if (pstatement.executeUpdate() == 1) {
				
			}else{
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.deleteProject." + sqle);
		}finally{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Deletes a single action_user_special row by id. Zero deleted rows is raised as
	 * ObjectNotFoundException with the id in the message.
	 */
	public void deleteUserSpecial(int id)
	throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM action_user_special");
		sql.append(" WHERE id = ?");
		
		try{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setInt(1, id);
			pstatement.setQueryTimeout(10);
			if (pstatement.executeUpdate() == 1) {
				
			}else{
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.deleteUserSpecial." + sqle);
		}finally{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Deletes a single application by id, with the same one-row rule and not-found message as the
	 * other deletes.
	 */
	public void deleteGroupApply(int id) 
	throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("DELETE FROM action_group_apply");
		sql.append(" WHERE id = ?");
		
		try{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setInt(1, id);
			pstatement.setQueryTimeout(10);
			if (pstatement.executeUpdate() == 1) {
				
			}else{
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.deleteGroupApply." + sqle);
		}finally{
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Loads one complete project, including both CLOB texts, which the listing methods never
	 * select. The bean's id is set from the argument rather than read back, since the WHERE clause
	 * makes them equal.
	 */
	public ActionGroupProjectBean getActionGroupProjectBean(int id) throws ObjectNotFoundException,	DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT libcode, name, is_interview, is_auditing, is_local_confirm, enter_for_start_time,");
		sql.append(" enter_for_end_time, result_start_time, result_end_time, everyone_num, state, create_time,");
		sql.append(" project_info, project_pic, constitution, brochure, department_id, on_time_score, later_score,");
		sql.append(" leave_score, non_arrival_score, has_reason_score, no_reason_score, leave_early_score,");
		sql.append(" enter_for_min_score, is_draw_by_score, leave_limit_num");
		sql.append(" FROM action_group_project");
		sql.append(" WHERE id = ?");
		
		try{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setInt(1, id);
			pstatement.setQueryTimeout(10);
			
			rs = pstatement.executeQuery();
			
			if( rs.next() ){
				ActionGroupProjectBean bean = new ActionGroupProjectBean();
				
				bean.setId(id);
				bean.setLibcode(rs.getString("libcode"));
				bean.setName(rs.getString("name"));
				bean.setIsInterview(rs.getInt("is_interview"));
				bean.setIsAuditing(rs.getInt("is_auditing"));
				bean.setIsLocalConfirm(rs.getInt("is_local_confirm"));
				
				bean.setEnterForStartTime(rs.getTimestamp("enter_for_start_time"));
				bean.setEnterForEndTime(rs.getTimestamp("enter_for_end_time"));
				bean.setResultStartTime(rs.getTimestamp("result_start_time"));
				bean.setResultEndTime(rs.getTimestamp("result_end_time"));
				bean.setEveryoneNum(rs.getInt("everyone_num"));
				bean.setState(rs.getInt("state"));
				
				bean.setCreateTime(rs.getTimestamp("create_time"));
				bean.setProjectInfo(rs.getString("project_info"));
				bean.setProjectPic(rs.getString("project_pic"));
				
				bean.setOnTimeScore(rs.getInt("on_time_score"));
				bean.setLaterScore(rs.getInt("later_score"));
				bean.setLeaveScore(rs.getInt("leave_score"));
				bean.setNonArrivalScore(rs.getInt("non_arrival_score"));
				bean.setHasReasonScore(rs.getInt("has_reason_score"));
				bean.setNoReasonScore(rs.getInt("no_reason_score"));
				bean.setLeaveEarlyScore(rs.getInt("leave_early_score"));
				bean.setEnterForMinScore(rs.getInt("enter_for_min_score"));
				bean.setIsDrawByScore(rs.getInt("is_draw_by_score"));
				bean.setLeaveLimitNum(rs.getInt("leave_limit_num"));
				
				Clob clobTmp = rs.getClob("constitution");
				String constitution ="";
				// A NULL column and a zero-length CLOB both become "", so this method never sets a
				// null constitution. Otherwise the whole text is read in one getSubString call
				// from position 1. The long length is cast to int, which covers texts up to
				// 2,147,483,647 characters.
				if (clobTmp != null && clobTmp.length() != 0) {
					constitution = clobTmp.getSubString(1, (int) clobTmp.length()); 
				}
				bean.setConstitution(constitution);
				
				Clob clobTmp2 = rs.getClob("brochure");
				String brochure ="";
				// Same conversion for brochure: null or empty gives "", anything else gives the
				// full text.
				if (clobTmp2 != null && clobTmp2.length() != 0) {
					brochure = clobTmp2.getSubString(1, (int) clobTmp2.length()); 
				}
				bean.setBrochure(brochure);
				
				bean.setDepartmentId(rs.getInt("department_id"));
				
				return bean;
			}else{
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getActionGroupProjectBean." + sqle);
		}finally{
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Looks a project up by libcode and exact name, and reads the id from the row. Of the scoring
	 * columns only enter_for_min_score, is_draw_by_score and leave_limit_num are selected and set.
	 * The on-time, late, leave, non-arrival, reason and early-leave scores are not set on this
	 * bean. If several rows share the pair, the first one the database returns is used, and
	 * without ORDER BY that row is not fixed.
	 */
	public ActionGroupProjectBean getActionGroupProjectBeanByName(String libcode, String name) 
	throws ObjectNotFoundException,	DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, libcode, name, is_interview, is_auditing, is_local_confirm, enter_for_start_time,");
		sql.append(" enter_for_end_time, result_start_time, result_end_time, everyone_num, state, create_time,");
		sql.append(" project_info, project_pic, constitution, brochure, department_id, enter_for_min_score, is_draw_by_score, leave_limit_num");
		sql.append(" FROM action_group_project");
		sql.append(" WHERE libcode = ? AND name = ?");
		
		try{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setString(1, libcode);
			pstatement.setString(2, name);
			pstatement.setQueryTimeout(10);
			
			rs = pstatement.executeQuery();
			
			if( rs.next() ){
				ActionGroupProjectBean bean = new ActionGroupProjectBean();
				
				bean.setId(rs.getInt("id"));
				bean.setLibcode(rs.getString("libcode"));
				bean.setName(rs.getString("name"));
				bean.setIsInterview(rs.getInt("is_interview"));
				bean.setIsAuditing(rs.getInt("is_auditing"));
				bean.setIsLocalConfirm(rs.getInt("is_local_confirm"));
				
				bean.setEnterForStartTime(rs.getTimestamp("enter_for_start_time"));
				bean.setEnterForEndTime(rs.getTimestamp("enter_for_end_time"));
				bean.setResultStartTime(rs.getTimestamp("result_start_time"));
				bean.setResultEndTime(rs.getTimestamp("result_end_time"));
				bean.setEveryoneNum(rs.getInt("everyone_num"));
				bean.setState(rs.getInt("state"));
				
				bean.setCreateTime(rs.getTimestamp("create_time"));
				bean.setProjectInfo(rs.getString("project_info"));
				bean.setProjectPic(rs.getString("project_pic"));
				
				bean.setEnterForMinScore(rs.getInt("enter_for_min_score"));
				bean.setIsDrawByScore(rs.getInt("is_draw_by_score"));
				bean.setLeaveLimitNum(rs.getInt("leave_limit_num"));
				
				Clob clobTmp = rs.getClob("constitution");
				String constitution ="";
				if (clobTmp != null && clobTmp.length() != 0) {
					constitution = clobTmp.getSubString(1, (int) clobTmp.length()); 
				}
				bean.setConstitution(constitution);
				
				Clob clobTmp2 = rs.getClob("brochure");
				String brochure ="";
				if (clobTmp2 != null && clobTmp2.length() != 0) {
					brochure = clobTmp2.getSubString(1, (int) clobTmp2.length()); 
				}
				bean.setBrochure(brochure);
				
				bean.setDepartmentId(rs.getInt("department_id"));
				
				return bean;
			}else{
				throw new ObjectNotFoundException("查找不到关键字name为" + name + "的记录");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getActionTrainProjectBean." + sqle);
		}finally{
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Maps every column of one application, including is_show, onto a bean. The id comes from the
	 * argument.
	 */
	public ActionGroupApplyBean getActionGroupApplyBean(int id) throws ObjectNotFoundException,	DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT libcode, rdid, special_id, date_id, title, unit, address, phone, age_type,");
		sql.append(" group_num, is_parent, parent_num, group_total_num, leader_name,");
		sql.append(" leader_mobile, other_content, project_ids, reader_action_id, state, create_time,");
		sql.append(" auditing_user, auditing_content, auditing_time, is_show");
		sql.append(" FROM action_group_apply");
		sql.append(" WHERE id = ?");

		try{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setInt(1, id);
			pstatement.setQueryTimeout(10);
			rs = pstatement.executeQuery();
			
			if( rs.next() ){
				ActionGroupApplyBean bean = new ActionGroupApplyBean();
				
				bean.setId(id);
				bean.setLibcode(rs.getString("libcode"));
				bean.setRdid(rs.getString("rdid"));
				bean.setSpecialId(rs.getInt("special_id"));
				bean.setDateId(rs.getInt("date_id"));
				
				bean.setTitle(rs.getString("title"));
				bean.setUnit(rs.getString("unit"));
				bean.setAddress(rs.getString("address"));
				bean.setPhone(rs.getString("phone"));
				bean.setAgeType(rs.getInt("age_type"));
				
				bean.setGroupNum(rs.getInt("group_num"));
				bean.setIsParent(rs.getInt("is_parent"));
				bean.setParentNum(rs.getInt("parent_num"));
				bean.setGroupTotalNum(rs.getInt("group_total_num"));
				bean.setLeaderName(rs.getString("leader_name"));
				
				bean.setLeaderMobile(rs.getString("leader_mobile"));
				bean.setOtherContent(rs.getString("other_content"));
				bean.setProjectIds(rs.getString("project_ids"));
				
				bean.setReaderActionId(rs.getInt("reader_action_id"));
				bean.setState(rs.getInt("state"));
				bean.setCreateTime(rs.getTimestamp("create_time"));
				
				bean.setAuditingUser(rs.getString("auditing_user"));
				bean.setAuditingContent(rs.getString("auditing_content"));
				bean.setAuditingTime(rs.getTimestamp("auditing_time"));
				
				bean.setIsShow(rs.getInt("is_show"));
				
				return bean;
			}else{
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getActionGroupApplyBean." + sqle);
		}finally{
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * The parameter named id is matched against reader_action_id, not the row id, and the bean's
	 * real id is read from the id column. When several applications share a reader_action_id, only
	 * the first row returned is mapped.
	 */
	public ActionGroupApplyBean getActionGroupApplyBeanByReaderActionId(int id) throws ObjectNotFoundException,	DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, libcode, rdid, special_id, date_id, title, unit, address, phone, age_type,");
		sql.append(" group_num, is_parent, parent_num, group_total_num, leader_name,");
		sql.append(" leader_mobile, other_content, project_ids, reader_action_id, state, create_time,");
		sql.append(" auditing_user, auditing_content, auditing_time, is_show");
		sql.append(" FROM action_group_apply");
		sql.append(" WHERE reader_action_id = ?");

		try{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setInt(1, id);
			pstatement.setQueryTimeout(10);
			rs = pstatement.executeQuery();
			
			if( rs.next() ){
				ActionGroupApplyBean bean = new ActionGroupApplyBean();
				
				bean.setId(rs.getInt("id"));
				bean.setLibcode(rs.getString("libcode"));
				bean.setRdid(rs.getString("rdid"));
				bean.setSpecialId(rs.getInt("special_id"));
				bean.setDateId(rs.getInt("date_id"));
				
				bean.setTitle(rs.getString("title"));
				bean.setUnit(rs.getString("unit"));
				bean.setAddress(rs.getString("address"));
				bean.setPhone(rs.getString("phone"));
				bean.setAgeType(rs.getInt("age_type"));
				
				bean.setGroupNum(rs.getInt("group_num"));
				bean.setIsParent(rs.getInt("is_parent"));
				bean.setParentNum(rs.getInt("parent_num"));
				bean.setGroupTotalNum(rs.getInt("group_total_num"));
				bean.setLeaderName(rs.getString("leader_name"));
				
				bean.setLeaderMobile(rs.getString("leader_mobile"));
				bean.setOtherContent(rs.getString("other_content"));
				bean.setProjectIds(rs.getString("project_ids"));
				
				bean.setReaderActionId(rs.getInt("reader_action_id"));
				bean.setState(rs.getInt("state"));
				bean.setCreateTime(rs.getTimestamp("create_time"));
				
				bean.setAuditingUser(rs.getString("auditing_user"));
				bean.setAuditingContent(rs.getString("auditing_content"));
				bean.setAuditingTime(rs.getTimestamp("auditing_time"));
				
				bean.setIsShow(rs.getInt("is_show"));
				
				return bean;
			}else{
				throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getActionGroupApplyBeanByReaderActionId." + sqle);
		}finally{
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Loads the full action_user_special row. This includes view_count, vod_url1 to vod_url5,
	 * train_site, art_category and is_sms_notify, which getActionUserSpecialBeansLimit does not
	 * select. Use this method when those fields are needed.
	 */
	public ActionUserSpecialBean getActionUserSpecialBean(int id) throws ObjectNotFoundException,	DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT libcode, project_id, name, course_content, course_pic, recruit_num, total_class_hour,");
		sql.append(" lecturer, lecturer_info, start_time, end_time, is_credit, cancel_hour, state, start_age, end_age,");
		sql.append(" create_time, total_periods, is_enter_for_limit, train_site, art_category, is_sms_notify, view_count,");
		sql.append(" vod_url1, vod_url2, vod_url3, vod_url4, vod_url5, is_success_notify, site_name_id, course_type_id,");
		sql.append(" is_crowd, broadcast_url, enter_for_start_time, enter_for_end_time, hold_num, is_broadcast,");
		sql.append(" broadcast_start_time, broadcast_end_time, type, create_user, remark, auditing_content");
		sql.append(" FROM action_user_special");
		sql.append(" WHERE id = ?");

		try{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setInt(1, id);
			pstatement.setQueryTimeout(10);
			rs = pstatement.executeQuery();
			
			if( rs.next() ){
				ActionUserSpecialBean bean = new ActionUserSpecialBean();
				
				bean.setId(id);
				bean.setLibcode(rs.getString("libcode"));
				bean.setProjectId(rs.getInt("project_id"));
				bean.setName(rs.getString("name"));
				
				bean.setCourseContent(rs.getString("course_content"));
				bean.setCoursePic(rs.getString("course_pic"));
				bean.setRecruitNum(rs.getInt("recruit_num"));
				bean.setTotalClassHour(rs.getDouble("total_class_hour"));
				bean.setLecturer(rs.getString("lecturer"));
				
				bean.setLecturerInfo(rs.getString("lecturer_info"));
				bean.setStartTime(rs.getTimestamp("start_time"));
				bean.setEndTime(rs.getTimestamp("end_time"));
				bean.setIsCredit(rs.getInt("is_credit"));
				bean.setCancelHour(rs.getInt("cancel_hour"));
				bean.setState(rs.getInt("state"));
				bean.setStartAge(rs.getInt("start_age"));
				bean.setEndAge(rs.getInt("end_age"));
				bean.setCreateTime(rs.getTimestamp("create_time"));
				
				bean.setTotalPeriods(rs.getInt("total_periods"));
				bean.setIsEnterForLimit(rs.getInt("is_enter_for_limit"));
				bean.setTrainSite(rs.getString("train_site"));
				bean.setArtCategory(rs.getString("art_category"));
				bean.setIsSmsNotify(rs.getInt("is_sms_notify"));
				bean.setViewCount(rs.getInt("view_count"));				
				
				bean.setVodUrl1(rs.getString("vod_url1"));
				bean.setVodUrl2(rs.getString("vod_url2"));
				bean.setVodUrl3(rs.getString("vod_url3"));
				bean.setVodUrl4(rs.getString("vod_url4"));
				bean.setVodUrl5(rs.getString("vod_url5"));
				bean.setIsSuccessNotify(rs.getInt("is_success_notify"));
				
				bean.setSiteNameId(rs.getInt("site_name_id"));
				bean.setCourseTypeId(rs.getInt("course_type_id"));
				bean.setIsCrowd(rs.getInt("is_crowd"));
				bean.setBroadcastUrl(rs.getString("broadcast_url"));
				
				bean.setEnterForStartTime(rs.getTimestamp("enter_for_start_time"));
				bean.setEnterForEndTime(rs.getTimestamp("enter_for_end_time"));
				bean.setHoldNum(rs.getInt("hold_num"));
				bean.setIsBroadcast(rs.getInt("is_broadcast"));
				bean.setBroadcastStartTime(rs.getTimestamp("broadcast_start_time"));
				
				bean.setBroadcastEndTime(rs.getTimestamp("broadcast_end_time"));
				bean.setType(rs.getInt("type"));
				bean.setCreateUser(rs.getString("create_user"));
				bean.setRemark(rs.getString("remark"));
				bean.setAuditingContent(rs.getString("auditing_content"));
				
				return bean;
			}else{
				throw new ObjectNotFoundException("课程表查找不到关键字id为" + id + "的记录");
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getActionUserCourseBean." + sqle);
		}finally{
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	
	/**
	 * Counts projects, optionally filtered. keyLimit is appended verbatim after WHERE, so it must
	 * be complete SQL condition text. An empty string counts every row, and null throws
	 * NullPointerException before any connection is taken. Given the same text as the limit
	 * argument of getActionGroupProjectBeansLimit, it yields the total behind that paged listing.
	 */
	public int getNumberOfGroupProjectBeansLimit(String keyLimit) 
	throws DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT COUNT(*) FROM action_group_project");
		if(keyLimit.length() > 0)sql.append(" WHERE " + keyLimit);
		
		try{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setQueryTimeout(10);
			
			rs = pstatement.executeQuery();
			
			// COUNT(*) without GROUP BY always returns exactly one row, so the return of 0 below
			// is reached only if the driver returns no row at all.
			if( rs.next() ){
				return rs.getInt(1);
			}else{
				return 0;
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getNumberOfTrainProjectBeansLimit." + sqle);
		}finally{
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Counts action_user_special rows under the same keyLimit rules: an empty string means all
	 * rows, otherwise raw condition text after WHERE. It is the total that matches
	 * getActionUserSpecialBeansLimit.
	 */
	public int getNumberOfUserSpecialBeansLimit(String keyLimit) 
	throws DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT COUNT(*) FROM action_user_special");
		if(keyLimit.length() > 0)sql.append(" WHERE " + keyLimit);
		
		try{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setQueryTimeout(10);
			
			rs = pstatement.executeQuery();
			
			if( rs.next() ){
				return rs.getInt(1);
			}else{
				return 0;
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getNumberOfUserSpecialBeansLimit." + sqle);
		}finally{
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Counts applications under the same keyLimit rules and pairs with
	 * getActionGroupApplyBeansLimit for paging totals.
	 */
	public int getNumberOfActionGroupApplyBeansLimit(String keyLimit) 
	throws DatabaseException {
		Connection connection = null;
		PreparedStatement pstatement = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT COUNT(*) FROM action_group_apply");
		if(keyLimit.length() > 0)sql.append(" WHERE " + keyLimit);
		
		try{
			connection = DBUtils.getConnection();
			pstatement = connection.prepareStatement(sql.toString());
			
			pstatement.setQueryTimeout(10);
			
			rs = pstatement.executeQuery();
			
			if( rs.next() ){
				return rs.getInt(1);
			}else{
				return 0;
			}
		}catch(SQLException sqle){
			log.error("Sql Execution Error!" , sqle);
			throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getNumberOfActionGroupApplyBeansLimit." + sqle);
		}finally{
			DBUtils.closeResultSet(rs);
			DBUtils.closeStatement(pstatement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * 获得指定馆的全部项目记录，按创建时间倒序
	 * @param libcode
	 * @return
	 * @throws DatabaseException
	 */
	public java.util.Collection getActionGroupProjectBeans(String libcode) 
	throws DatabaseException {
		// Neither CLOB column is selected here or in the other listing methods, so beans they
		// return carry no constitution or brochure. A libcode with no projects gives an empty
		// collection, not an exception.
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		// 当前日期
		Timestamp now = DateUtil.getCurrentCNTimestamp();
		DateUtil.formatTime(now);
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, name, is_interview, is_auditing, is_local_confirm, enter_for_start_time,");	
		sql.append(" enter_for_end_time, result_start_time, result_end_time, everyone_num, state,");
		sql.append(" create_time, project_info, project_pic, department_id, on_time_score, later_score,");
		sql.append(" leave_score, non_arrival_score, has_reason_score, no_reason_score, leave_early_score,");
		sql.append(" enter_for_min_score, is_draw_by_score, leave_limit_num");
		sql.append(" FROM action_group_project");
		sql.append(" WHERE libcode = ? ORDER BY create_time DESC");
				
		try {
			connection = DBUtils.getConnection();      
			statement = connection.prepareStatement(sql.toString());
			statement.setString(1, libcode);
			statement.setQueryTimeout(10);
			
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				ActionGroupProjectBean bean = new ActionGroupProjectBean();
				
				bean.setId(resultSet.getInt("id"));
				// libcode comes from the argument rather than the row, since the WHERE clause
				// guarantees they match.
				bean.setLibcode(libcode);
				bean.setName(resultSet.getString("name"));
				bean.setIsInterview(resultSet.getInt("is_interview"));
				bean.setIsAuditing(resultSet.getInt("is_auditing"));
				bean.setIsLocalConfirm(resultSet.getInt("is_local_confirm"));
				
				bean.setEnterForStartTime(resultSet.getTimestamp("enter_for_start_time"));
				bean.setEnterForEndTime(resultSet.getTimestamp("enter_for_end_time"));
				bean.setResultStartTime(resultSet.getTimestamp("result_start_time"));
				bean.setResultEndTime(resultSet.getTimestamp("result_end_time"));
				bean.setEveryoneNum(resultSet.getInt("everyone_num"));
				bean.setState(resultSet.getInt("state"));
				
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setProjectInfo(resultSet.getString("project_info"));
				bean.setProjectPic(resultSet.getString("project_pic"));
				bean.setDepartmentId(resultSet.getInt("department_id"));
				
				bean.setOnTimeScore(resultSet.getInt("on_time_score"));
				bean.setLaterScore(resultSet.getInt("later_score"));
				bean.setLeaveScore(resultSet.getInt("leave_score"));
				bean.setNonArrivalScore(resultSet.getInt("non_arrival_score"));
				bean.setHasReasonScore(resultSet.getInt("has_reason_score"));
				bean.setNoReasonScore(resultSet.getInt("no_reason_score"));
				bean.setLeaveEarlyScore(resultSet.getInt("leave_early_score"));
				bean.setEnterForMinScore(resultSet.getInt("enter_for_min_score"));
				bean.setIsDrawByScore(resultSet.getInt("is_draw_by_score"));
				bean.setLeaveLimitNum(resultSet.getInt("leave_limit_num"));
				
				retValue.add(bean);
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ActionEticketDAOImplJDBC.getActionTrainProjectBeans(pk)." + sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Like getActionGroupProjectBeans but keeps only rows whose state is 1, still newest
	 * create_time first. It returns an empty collection when none match.
	 */
	public java.util.Collection getActionGroupProjectBeansEnable(String libcode) 
	throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		// 当前日期
		Timestamp now = DateUtil.getCurrentCNTimestamp();
		DateUtil.formatTime(now);
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, name, is_interview, is_auditing, is_local_confirm, enter_for_start_time,");	
		sql.append(" enter_for_end_time, result_start_time, result_end_time, everyone_num, state,");
		sql.append(" create_time, project_info, project_pic, department_id, on_time_score, later_score,");
		sql.append(" leave_score, non_arrival_score, has_reason_score, no_reason_score, leave_early_score,");
		sql.append(" enter_for_min_score, is_draw_by_score, leave_limit_num");
		sql.append(" FROM action_group_project");
		sql.append(" WHERE libcode = ? AND state = 1");
		sql.append(" ORDER BY create_time DESC");
				
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString() );
			statement.setString(1, libcode);
			statement.setQueryTimeout(10);
			
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				ActionGroupProjectBean bean = new ActionGroupProjectBean();
				
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(libcode);
				bean.setName(resultSet.getString("name"));
				bean.setIsInterview(resultSet.getInt("is_interview"));
				bean.setIsAuditing(resultSet.getInt("is_auditing"));
				bean.setIsLocalConfirm(resultSet.getInt("is_local_confirm"));
				
				bean.setEnterForStartTime(resultSet.getTimestamp("enter_for_start_time"));
				bean.setEnterForEndTime(resultSet.getTimestamp("enter_for_end_time"));
				bean.setResultStartTime(resultSet.getTimestamp("result_start_time"));
				bean.setResultEndTime(resultSet.getTimestamp("result_end_time"));
				bean.setEveryoneNum(resultSet.getInt("everyone_num"));
				bean.setState(resultSet.getInt("state"));
				
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setProjectInfo(resultSet.getString("project_info"));
				bean.setProjectPic(resultSet.getString("project_pic"));
				bean.setDepartmentId(resultSet.getInt("department_id"));
				
				bean.setOnTimeScore(resultSet.getInt("on_time_score"));
				bean.setLaterScore(resultSet.getInt("later_score"));
				bean.setLeaveScore(resultSet.getInt("leave_score"));
				bean.setNonArrivalScore(resultSet.getInt("non_arrival_score"));
				bean.setHasReasonScore(resultSet.getInt("has_reason_score"));
				bean.setNoReasonScore(resultSet.getInt("no_reason_score"));
				bean.setLeaveEarlyScore(resultSet.getInt("leave_early_score"));
				bean.setEnterForMinScore(resultSet.getInt("enter_for_min_score"));
				bean.setIsDrawByScore(resultSet.getInt("is_draw_by_score"));
				bean.setLeaveLimitNum(resultSet.getInt("leave_limit_num"));
				
				retValue.add(bean);
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ActionEticketDAOImplJDBC.getActionTrainProjectBeans(pk)." + sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Keeps state 1 rows, orders them by enter_for_end_time newest first rather than by
	 * create_time, and stops after rows beans. With rows = 3 and ten matches, three beans come
	 * back. With rows of zero or less, ++count never equals rows, so every matching row is
	 * returned.
	 */
	public java.util.Collection getActionGroupProjectBeansEnable(String libcode, int rows) 
	throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		// 当前日期
		Timestamp now = DateUtil.getCurrentCNTimestamp();
		DateUtil.formatTime(now);
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, name, is_interview, is_auditing, is_local_confirm, enter_for_start_time,");	
		sql.append(" enter_for_end_time, result_start_time, result_end_time, everyone_num, state,");
		sql.append(" create_time, project_info, project_pic, department_id, on_time_score, later_score,");
		sql.append(" leave_score, non_arrival_score, has_reason_score, no_reason_score, leave_early_score,");
		sql.append(" enter_for_min_score, is_draw_by_score, leave_limit_num");
		sql.append(" FROM action_group_project");
		sql.append(" WHERE libcode = ? AND state = 1");
		sql.append(" ORDER BY enter_for_end_time DESC");
				
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString() );
			statement.setString(1, libcode);
			statement.setQueryTimeout(10);
			
			resultSet = statement.executeQuery();
			int count = 0;
			while (resultSet.next()) {
				ActionGroupProjectBean bean = new ActionGroupProjectBean();
				
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(libcode);
				bean.setName(resultSet.getString("name"));
				bean.setIsInterview(resultSet.getInt("is_interview"));
				bean.setIsAuditing(resultSet.getInt("is_auditing"));
				bean.setIsLocalConfirm(resultSet.getInt("is_local_confirm"));
				
				bean.setEnterForStartTime(resultSet.getTimestamp("enter_for_start_time"));
				bean.setEnterForEndTime(resultSet.getTimestamp("enter_for_end_time"));
				bean.setResultStartTime(resultSet.getTimestamp("result_start_time"));
				bean.setResultEndTime(resultSet.getTimestamp("result_end_time"));
				bean.setEveryoneNum(resultSet.getInt("everyone_num"));
				bean.setState(resultSet.getInt("state"));
				
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setProjectInfo(resultSet.getString("project_info"));
				bean.setProjectPic(resultSet.getString("project_pic"));
				bean.setDepartmentId(resultSet.getInt("department_id"));
				
				bean.setOnTimeScore(resultSet.getInt("on_time_score"));
				bean.setLaterScore(resultSet.getInt("later_score"));
				bean.setLeaveScore(resultSet.getInt("leave_score"));
				bean.setNonArrivalScore(resultSet.getInt("non_arrival_score"));
				bean.setHasReasonScore(resultSet.getInt("has_reason_score"));
				bean.setNoReasonScore(resultSet.getInt("no_reason_score"));
				bean.setLeaveEarlyScore(resultSet.getInt("leave_early_score"));
				bean.setEnterForMinScore(resultSet.getInt("enter_for_min_score"));
				bean.setIsDrawByScore(resultSet.getInt("is_draw_by_score"));
				bean.setLeaveLimitNum(resultSet.getInt("leave_limit_num"));
				
				retValue.add(bean);
				// Pre-increment makes count 1 after the first bean, so rows = 1 returns exactly
				// one project.
				if (++count == rows) break;
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ActionEticketDAOImplJDBC.getActionTrainProjectBeans(pk)." + sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Keeps state 1 projects whose enter_for_end_time falls on today or later. The comparison is
	 * done at day level, so a project ending earlier today is still included. Rows come back with
	 * the latest enrollment end first.
	 */
	public java.util.Collection getActionGroupProjectBeansEnableByTime(String libcode) 
	throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		// 当前日期
		Timestamp now = DateUtil.getCurrentCNTimestamp();
		String today = DateUtil.formatDate(now);
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, name, is_interview, is_auditing, is_local_confirm, enter_for_start_time,");	
		sql.append(" enter_for_end_time, result_start_time, result_end_time, everyone_num, state,");
		sql.append(" create_time, project_info, project_pic, department_id, on_time_score, later_score,");
		sql.append(" leave_score, non_arrival_score, has_reason_score, no_reason_score, leave_early_score,");
		sql.append(" enter_for_min_score, is_draw_by_score, leave_limit_num");
		sql.append(" FROM action_group_project");
		sql.append(" WHERE libcode = ? ");
		// The column is turned into YYYY-MM-DD text and compared as a string with today. Text
		// order matches date order only when both sides use that same zero-padded year-month-day
		// form, so DateUtil.formatDate must produce it. The date is spliced into the SQL as a
		// quoted literal rather than bound.
		sql.append("AND TO_CHAR(enter_for_end_time, 'YYYY-MM-DD') >= '").append(today).append("' ");
		sql.append("AND state = 1");
		sql.append(" ORDER BY enter_for_end_time DESC");
				
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString() );
			statement.setString(1, libcode);
			statement.setQueryTimeout(10);
			
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				ActionGroupProjectBean bean = new ActionGroupProjectBean();
				
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(libcode);
				bean.setName(resultSet.getString("name"));
				bean.setIsInterview(resultSet.getInt("is_interview"));
				bean.setIsAuditing(resultSet.getInt("is_auditing"));
				bean.setIsLocalConfirm(resultSet.getInt("is_local_confirm"));
				
				bean.setEnterForStartTime(resultSet.getTimestamp("enter_for_start_time"));
				bean.setEnterForEndTime(resultSet.getTimestamp("enter_for_end_time"));
				bean.setResultStartTime(resultSet.getTimestamp("result_start_time"));
				bean.setResultEndTime(resultSet.getTimestamp("result_end_time"));
				bean.setEveryoneNum(resultSet.getInt("everyone_num"));
				bean.setState(resultSet.getInt("state"));
				
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setProjectInfo(resultSet.getString("project_info"));
				bean.setProjectPic(resultSet.getString("project_pic"));
				bean.setDepartmentId(resultSet.getInt("department_id"));
				
				bean.setOnTimeScore(resultSet.getInt("on_time_score"));
				bean.setLaterScore(resultSet.getInt("later_score"));
				bean.setLeaveScore(resultSet.getInt("leave_score"));
				bean.setNonArrivalScore(resultSet.getInt("non_arrival_score"));
				bean.setHasReasonScore(resultSet.getInt("has_reason_score"));
				bean.setNoReasonScore(resultSet.getInt("no_reason_score"));
				bean.setLeaveEarlyScore(resultSet.getInt("leave_early_score"));
				bean.setEnterForMinScore(resultSet.getInt("enter_for_min_score"));
				bean.setIsDrawByScore(resultSet.getInt("is_draw_by_score"));
				bean.setLeaveLimitNum(resultSet.getInt("leave_limit_num"));
				
				retValue.add(bean);
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ActionEticketDAOImplJDBC.getActionTrainProjectBeans(pk)." + sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * Lists projects across libraries for a caller-supplied condition. limit is always appended
	 * after WHERE, so it must be non-empty condition text. An empty string leaves a bare WHERE,
	 * and the statement fails with DatabaseException. libcode is read from each row because
	 * results may span several libraries, sorted by libcode and then latest enrollment end.
	 */
	public java.util.Collection getActionGroupProjectBeansByLimit(String limit) 
	throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		// 当前日期
		Timestamp now = DateUtil.getCurrentCNTimestamp();
		DateUtil.formatDate(now);
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, libcode, name, is_interview, is_auditing, is_local_confirm, enter_for_start_time,");	
		sql.append(" enter_for_end_time, result_start_time, result_end_time, everyone_num, state,");
		sql.append(" create_time, project_info, project_pic, department_id, on_time_score, later_score,");
		sql.append(" leave_score, non_arrival_score, has_reason_score, no_reason_score, leave_early_score,");
		sql.append(" enter_for_min_score, is_draw_by_score, leave_limit_num");
		sql.append(" FROM action_group_project");
		// Nothing is bound after this point, so the whole filter must already be literal SQL text
		// inside limit.
		sql.append(" WHERE " + limit);
		sql.append(" ORDER BY libcode ASC, enter_for_end_time DESC");
				
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString() );
			statement.setQueryTimeout(10);
			
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				ActionGroupProjectBean bean = new ActionGroupProjectBean();
				
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setName(resultSet.getString("name"));
				bean.setIsInterview(resultSet.getInt("is_interview"));
				bean.setIsAuditing(resultSet.getInt("is_auditing"));
				bean.setIsLocalConfirm(resultSet.getInt("is_local_confirm"));
				
				bean.setEnterForStartTime(resultSet.getTimestamp("enter_for_start_time"));
				bean.setEnterForEndTime(resultSet.getTimestamp("enter_for_end_time"));
				bean.setResultStartTime(resultSet.getTimestamp("result_start_time"));
				bean.setResultEndTime(resultSet.getTimestamp("result_end_time"));
				bean.setEveryoneNum(resultSet.getInt("everyone_num"));
				bean.setState(resultSet.getInt("state"));
				
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setProjectInfo(resultSet.getString("project_info"));
				bean.setProjectPic(resultSet.getString("project_pic"));
				bean.setDepartmentId(resultSet.getInt("department_id"));
				
				bean.setOnTimeScore(resultSet.getInt("on_time_score"));
				bean.setLaterScore(resultSet.getInt("later_score"));
				bean.setLeaveScore(resultSet.getInt("leave_score"));
				bean.setNonArrivalScore(resultSet.getInt("non_arrival_score"));
				bean.setHasReasonScore(resultSet.getInt("has_reason_score"));
				bean.setNoReasonScore(resultSet.getInt("no_reason_score"));
				bean.setLeaveEarlyScore(resultSet.getInt("leave_early_score"));
				bean.setEnterForMinScore(resultSet.getInt("enter_for_min_score"));
				bean.setIsDrawByScore(resultSet.getInt("is_draw_by_score"));
				bean.setLeaveLimitNum(resultSet.getInt("leave_limit_num"));
				
				retValue.add(bean);
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ActionEticketDAOImplJDBC.getActionGroupProjectBeansByLimit(pk)." + sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * get records by paging and sorting
	 * @param offset
	 * @param rows
	 * @param sort
	 * @param order
	 * @param limit
	 * @return
	 * @throws DatabaseException
	 */
	public Collection getActionGroupProjectBeansLimit(int offset, int rows, String sort, String order, String limit) 
	throws DatabaseException {
		// sort and order go straight into ORDER BY, for example sort "create_time" with order
		// "DESC". sort must name a column of action_group_project, and order must be a direction
		// keyword or empty. limit may be empty, which means no WHERE clause.
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		
		StringBuffer sql = new StringBuffer(512);
		sql.append("SELECT id, libcode, name, is_interview, is_auditing, is_local_confirm, enter_for_start_time,");	
		sql.append(" enter_for_end_time, result_start_time, result_end_time, everyone_num, state,");
		sql.append(" create_time, project_info, project_pic, department_id, on_time_score, later_score,");
		sql.append(" leave_score, non_arrival_score, has_reason_score, no_reason_score, leave_early_score,");
		sql.append(" enter_for_min_score, is_draw_by_score, leave_limit_num");
		sql.append(" FROM action_group_project");
		if(limit.length() > 0) sql.append(" WHERE " + limit);
		sql.append(" ORDER BY " + sort + " " + order);
				
		try {
			connection = DBUtils.getConnection();
			// A scroll-insensitive result set is needed for absolute() below. setMaxRows(offset +
			// rows) stops the driver from returning anything past the requested page. For example,
			// offset 20 and rows 10 give maxRows 30, absolute(21) lands on the 21st row, and the
			// loop collects rows 21 to 30.
			statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setMaxRows(offset + rows);
			statement.setQueryTimeout(10);
			// 优化提示，驱动程序不支持此方法时会抛出SQLException
			try {
				statement.setFetchSize(rows);
			}catch(SQLException sp) {
				// 不支持时忽略
			}			
			resultSet = statement.executeQuery();
			// absolute returns false when the result holds offset rows or fewer, so offset 30 with
			// 25 matches gives an empty collection rather than an error. With rows 0 and offset 0,
			// maxRows is 0, which JDBC treats as no limit. The size check never matches 0, so
			// every row is returned in that case.
			boolean loop = resultSet.absolute(offset + 1);
			while (loop) {
				ActionGroupProjectBean bean = new ActionGroupProjectBean();
				
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setName(resultSet.getString("name"));
				bean.setIsInterview(resultSet.getInt("is_interview"));
				bean.setIsAuditing(resultSet.getInt("is_auditing"));
				bean.setIsLocalConfirm(resultSet.getInt("is_local_confirm"));
				
				bean.setEnterForStartTime(resultSet.getTimestamp("enter_for_start_time"));
				bean.setEnterForEndTime(resultSet.getTimestamp("enter_for_end_time"));
				bean.setResultStartTime(resultSet.getTimestamp("result_start_time"));
				bean.setResultEndTime(resultSet.getTimestamp("result_end_time"));
				bean.setEveryoneNum(resultSet.getInt("everyone_num"));
				bean.setState(resultSet.getInt("state"));
				
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				bean.setProjectInfo(resultSet.getString("project_info"));
				bean.setProjectPic(resultSet.getString("project_pic"));
				bean.setDepartmentId(resultSet.getInt("department_id"));
				
				bean.setOnTimeScore(resultSet.getInt("on_time_score"));
				bean.setLaterScore(resultSet.getInt("later_score"));
				bean.setLeaveScore(resultSet.getInt("leave_score"));
				bean.setNonArrivalScore(resultSet.getInt("non_arrival_score"));
				bean.setHasReasonScore(resultSet.getInt("has_reason_score"));
				bean.setNoReasonScore(resultSet.getInt("no_reason_score"));
				bean.setLeaveEarlyScore(resultSet.getInt("leave_early_score"));
				bean.setEnterForMinScore(resultSet.getInt("enter_for_min_score"));
				bean.setIsDrawByScore(resultSet.getInt("is_draw_by_score"));
				bean.setLeaveLimitNum(resultSet.getInt("leave_limit_num"));
				
				retValue.add(bean);
				
				// The check runs before next() so the cursor never moves past the page. The loop
				// also ends when next() reports no further row, giving a short last page.
				if (retValue.size() == rows) break;
				loop = resultSet.next();
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ActionCreditDAOImplJDBC.getActionTrainProjectBeansLimit(pk)." + sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * get records by paging and sorting
	 * @param offset
	 * @param rows
	 * @param sort
	 * @param order
	 * @param limit
	 * @return
	 * @throws DatabaseException
	 */
	public Collection getActionUserSpecialBeansLimit(int offset, int rows, String sort, String order, String limit) 
	throws DatabaseException {
		// Uses the same offset, maxRows and absolute mechanics as getActionGroupProjectBeansLimit.
		// vod_url1 to vod_url5, train_site, art_category, is_sms_notify and view_count are not
		// selected, so those fields are left unset on the returned beans. sort must name a column
		// of action_user_special.
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("SELECT id, libcode, project_id, name, course_content, course_pic, recruit_num, total_class_hour,");
		sql.append(" lecturer, lecturer_info, start_time, end_time, is_credit, cancel_hour, state, create_time, start_age,");
		sql.append(" end_age, total_periods, is_enter_for_limit, is_success_notify, site_name_id, course_type_id,");
		sql.append(" is_crowd, broadcast_url, enter_for_start_time, enter_for_end_time, hold_num, is_broadcast,");
		sql.append(" broadcast_start_time, broadcast_end_time, type, remark, create_user, auditing_content");
		sql.append(" FROM action_user_special");
		
		if(limit.length() > 0) sql.append(" WHERE " + limit);
		sql.append(" ORDER BY " + sort + " " + order);
				
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setMaxRows(offset + rows);
			statement.setQueryTimeout(10);
			
			// 优化提示，驱动程序不支持此方法时会抛出SQLException
			try {
				statement.setFetchSize(rows);
			}catch(SQLException sp) {
				// 不支持时忽略
			}
			
			resultSet = statement.executeQuery();
			// Offset 0 positions on the first row. An offset at or beyond the number of matching
			// rows returns an empty collection.
			boolean loop = resultSet.absolute(offset + 1);
			while (loop) {
				ActionUserSpecialBean bean = new ActionUserSpecialBean();
				
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setProjectId(resultSet.getInt("project_id"));
				bean.setName(resultSet.getString("name"));
				bean.setCourseContent(resultSet.getString("course_content"));
				bean.setCoursePic(resultSet.getString("course_pic"));
				bean.setRecruitNum(resultSet.getInt("recruit_num"));
				
				bean.setTotalClassHour(resultSet.getDouble("total_class_hour"));
				bean.setLecturer(resultSet.getString("lecturer"));
				bean.setLecturerInfo(resultSet.getString("lecturer_info"));
				bean.setStartTime(resultSet.getTimestamp("start_time"));
				bean.setEndTime(resultSet.getTimestamp("end_time"));
				bean.setIsCredit(resultSet.getInt("is_credit"));
				bean.setCancelHour(resultSet.getInt("cancel_hour"));
				bean.setState(resultSet.getInt("state"));
				bean.setStartAge(resultSet.getInt("start_age"));
				bean.setEndAge(resultSet.getInt("end_age"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				
				bean.setTotalPeriods(resultSet.getInt("total_periods"));
				bean.setIsEnterForLimit(resultSet.getInt("is_enter_for_limit"));
				bean.setIsSuccessNotify(resultSet.getInt("is_success_notify"));
				bean.setSiteNameId(resultSet.getInt("site_name_id"));
				bean.setCourseTypeId(resultSet.getInt("course_type_id"));
				bean.setIsCrowd(resultSet.getInt("is_crowd"));
				bean.setBroadcastUrl(resultSet.getString("broadcast_url"));
				
				bean.setEnterForStartTime(resultSet.getTimestamp("enter_for_start_time"));
				bean.setEnterForEndTime(resultSet.getTimestamp("enter_for_end_time"));
				bean.setHoldNum(resultSet.getInt("hold_num"));
				bean.setIsBroadcast(resultSet.getInt("is_broadcast"));
				bean.setBroadcastStartTime(resultSet.getTimestamp("broadcast_start_time"));
				bean.setBroadcastEndTime(resultSet.getTimestamp("broadcast_end_time"));
				bean.setType(resultSet.getInt("type"));
				bean.setCreateUser(resultSet.getString("create_user"));
				bean.setRemark(resultSet.getString("remark"));
				
				bean.setAuditingContent(resultSet.getString("auditing_content"));
				retValue.add(bean);
				
				// Stops once a full page has been collected. A short final page ends when next()
				// returns false.
				if (retValue.size() == rows) break;
				loop = resultSet.next();
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ActionCreditDAOImplJDBC.getActionUserCourseBeansLimit(pk)." + sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
	
	/**
	 * get records by paging and sorting
	 * @param offset
	 * @param rows
	 * @param sort
	 * @param order
	 * @param limit
	 * @return
	 * @throws DatabaseException
	 */
	public Collection getActionGroupApplyBeansLimit(int offset, int rows, String sort, String order, String limit) 
	throws DatabaseException {
		// Pages through applications with the same mechanics as the other paged listings and maps
		// every column that getActionGroupApplyBean does, including is_show. sort must name a
		// column of action_group_apply.
		Connection connection = null;
		PreparedStatement statement = null;
		Collection retValue = new ArrayList();
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		
		sql.append("SELECT id, libcode, rdid, special_id, date_id, title, unit, address, phone, age_type,");
		sql.append(" group_num, is_parent, parent_num, group_total_num, leader_name,");
		sql.append(" leader_mobile, other_content, project_ids, reader_action_id, state, create_time,");
		sql.append(" auditing_user, auditing_content, auditing_time, is_show");
		sql.append(" FROM action_group_apply");
		
		if(limit.length() > 0) sql.append(" WHERE " + limit);
		sql.append(" ORDER BY " + sort + " " + order);
				
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setMaxRows(offset + rows);
			statement.setQueryTimeout(10);
			
			// 优化提示，驱动程序不支持此方法时会抛出SQLException
			try {
				statement.setFetchSize(rows);
			}catch(SQLException sp) {
				// 不支持时忽略
			}
			
			resultSet = statement.executeQuery();
			// With offset 0 and rows 10, maxRows is 10 and absolute(1) starts on the first row.
			// The loop then stops at the tenth bean or at the end of the result, whichever comes
			// first.
			boolean loop = resultSet.absolute(offset + 1);
			while (loop) {
				ActionGroupApplyBean bean = new ActionGroupApplyBean();
				
				bean.setId(resultSet.getInt("id"));
				bean.setLibcode(resultSet.getString("libcode"));
				bean.setRdid(resultSet.getString("rdid"));
				bean.setSpecialId(resultSet.getInt("special_id"));
				bean.setDateId(resultSet.getInt("date_id"));
				
				bean.setTitle(resultSet.getString("title"));
				bean.setUnit(resultSet.getString("unit"));
				bean.setAddress(resultSet.getString("address"));
				bean.setPhone(resultSet.getString("phone"));
				bean.setAgeType(resultSet.getInt("age_type"));
				
				bean.setGroupNum(resultSet.getInt("group_num"));
				bean.setIsParent(resultSet.getInt("is_parent"));
				bean.setParentNum(resultSet.getInt("parent_num"));
				bean.setGroupTotalNum(resultSet.getInt("group_total_num"));
				bean.setLeaderName(resultSet.getString("leader_name"));
				
				bean.setLeaderMobile(resultSet.getString("leader_mobile"));
				bean.setOtherContent(resultSet.getString("other_content"));
				bean.setProjectIds(resultSet.getString("project_ids"));
				
				bean.setReaderActionId(resultSet.getInt("reader_action_id"));
				bean.setState(resultSet.getInt("state"));
				bean.setCreateTime(resultSet.getTimestamp("create_time"));
				
				bean.setAuditingUser(resultSet.getString("auditing_user"));
				bean.setAuditingContent(resultSet.getString("auditing_content"));
				bean.setAuditingTime(resultSet.getTimestamp("auditing_time"));
				
				bean.setIsShow(resultSet.getInt("is_show"));
				retValue.add(bean);
				
				if (retValue.size() == rows) break;
				loop = resultSet.next();
			}
			return retValue;
		} catch (SQLException sqle) {
			throw new DatabaseException("执行SQL语句发生错误： ActionCreditDAOImplJDBC.getActionGroupApplyBeansLimit(pk)." + sqle);
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}
}
