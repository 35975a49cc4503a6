/*
 * Reads and writes per-library settings over JDBC: the p_libcode dictionary, its action_config and
 * action_libcode_config rows, and the hold_state list. Almost every public method hands off to one
 * of three private helpers: getString for a single value, getBeans for lists of beans, and update
 * for parameterised writes. The two action_config writers are the exception and bind their 19
 * values themselves. Each call opens its own connection and statement, sets a 10-second query
 * timeout and closes both in finally, so no connection is kept between calls. Any SQLException is
 * logged and rethrown as DatabaseException naming the method, and writes raise the static m_dirty
 * flag.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionConfigBean;
import com.telrivo.db.ActionLibcodeConfigBean;
import com.telrivo.db.HoldStateBean;
import com.telrivo.db.PLibcodeBean;
import com.telrivo.db.PLibcodeDAO;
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
 * JDBC access to the library dictionary p_libcode and its config tables action_config,
 * action_libcode_config and hold_state. Writes set the static dirty flag that ConfigCache reads.
 * createActionConfig and updateActionConfig store the settings the interface names; the numbered
 * strParam/intParam arguments name no column and are not stored.
 */
public class PLibcodeDAOImplJDBC implements PLibcodeDAO {

	/**
	 * Shared by all instances; every SQL failure is logged here with its stack trace before it is
	 * turned into a DatabaseException.
	 */
	private static Logger log = Logger.getLogger(PLibcodeDAOImplJDBC.class);

	/**
	 * Starts true, so the first isDirty check reports a change before any write has happened. The
	 * write paths in this class only ever set it to true; it returns to false only through
	 * setDirty.
	 */
	private static boolean m_dirty = true;

	/**
	 * getBeans compares its columns argument to this constant by reference, not with equals, to
	 * decide that rows become PLibcodeBean, so callers must pass the constant itself.
	 */
	private static final String PLIBCODE_COLUMNS = "libcode, name, appid, secret, orgid";

	/**
	 * Serves twice: as the select list for action_config reads and, by reference identity in
	 * getBeans, as the signal to build an ActionConfigBean. Every label read in
	 * getActionConfigBean must appear here. Apart from libcode and action_login_limit_ip, the
	 * columns written by createActionConfig and updateActionConfig, such as renew_limit or
	 * push_server, are not in this list, so those values are not read back through it.
	 */
	private static final String ACTION_CONFIG_COLUMNS = "libcode, action_login_limit_ip, data_act_recommend_url, data_filter_reader_url, data_glc, "
					+ "data_library_code, data_recommend_url, date_sign_end_time, date_sign_start_time, domain_name, "
					+ "email_password, email_stmp_server, email_user, enter_for_declare, get_password_type, home_page_rows, "
					+ "home_sort_name, is_action_editor, is_action_time_order, is_check_site, is_enter_for_declare, "
					+ "is_enter_for_inter_time, is_get_password, is_group_action, is_hidden_sign_qr, is_identity, "
					+ "is_jump_action, is_login_state, is_login_validate_code, is_notify_attendance, is_one_identity, "
					+ "is_pwd_birthday, is_pwd_id6, is_pwd_no_change, is_read_state, is_recommed_read, is_referer_permit, "
					+ "is_register_auditing, is_register_identity, is_register_rdunit, is_score_default, is_show_cancel_bm, "
					+ "is_show_site, is_sign_act_time, is_sign_not_score, is_sign_register, is_sms_notify, "
					+ "is_sms_pre_notify, is_supplement_card, is_validate_code, is_validate_mobile, is_volunteer_enter_for, "
					+ "is_volunteer_group, is_volunteer_interest, is_volunteer_record, is_volunteer_unit, "
					+ "is_weixin_category, is_weixin_notify_sign, is_weixin_upload, library_name, login_fail_limit_min, "
					+ "notify_msg, opac_book_url, present_sort_name, recommed_read_url, recommend_special_url, "
					+ "referer_permit_url, register_success_info, shop_api_unitcode, shop_api_url, show_covers_url, "
					+ "sms_password, sms_server_url, sms_user, special_ip_permit, volunteer_rules, web_register_url, "
					+ "weixin_appid, weixin_cancel_tp_id, weixin_encode, weixin_get_token_url, weixin_login_token, "
					+ "weixin_login_url, weixin_name, weixin_register_url, weixin_send_message_url, weixin_send_tp_id, "
					+ "weixin_ticket_url, weixin_upload_url";

	/**
	 * Static, so there is one flag for the class, seen by every instance and thread that uses this
	 * DAO.
	 */
	public static boolean isDirty() {
		return m_dirty;
	}

	/**
	 * Sets the flag to whatever is passed; the next write through this DAO sets it back to true
	 * regardless.
	 */
	public static void setDirty(boolean dirty) {
		m_dirty = dirty;
	}

	/**
	 * Existence check only: the fetched libcode is discarded. The call returns normally when at
	 * least one row matches and throws ObjectNotFoundException from getString when none does.
	 */
	@Override
	public void findByPrimaryKey(String libcode) throws ObjectNotFoundException, DatabaseException {
		getString("SELECT libcode FROM p_libcode WHERE libcode = ?", libcode, "findByPrimaryKey");
	}

	/**
	 * Same existence check, keyed on sms_libcode instead of the primary key; with several matching
	 * rows it still returns normally, because only the first row is looked at.
	 */
	@Override
	public void findBySMSLibCode(String smslibcode) throws ObjectNotFoundException, DatabaseException {
		getString("SELECT libcode FROM p_libcode WHERE sms_libcode = ?", smslibcode, "findBySMSLibCode");
	}

	/**
	 * Inserts one row through update; the ints are autoboxed into the Object array and bound with
	 * setObject. Any count other than 1 becomes CreateException, but by then update has already
	 * set m_dirty.
	 */
	@Override
	public void createActionLibcodeConfig(String libcode, int isHomeShow, int showOrder) throws CreateException, DatabaseException {
		if (update("INSERT INTO action_libcode_config (libcode, is_home_show, show_order) VALUES (?, ?, ?)",
				new Object[] {libcode, isHomeShow, showOrder}, "createActionLibcodeConfig") != 1) {
			throw new CreateException("创建记录失败！");
		}
	}

	/**
	 * Builds the insert by hand rather than through update. Binding order follows the column list
	 * exactly: column n of the list receives placeholder n.
	 */
	@Override
	public void createActionConfig(String libcode, String loginLimitIp, String renewLimit, String renewLimitIp, String smsRdInfo,
			String simplifiedLibName, String mobileLibName, int loanSmsNoPt, int isLibPushCat,
			int isLibPush, String pushServer, String xgReadSecret, int getTest, int wxSubscribeTimelySend,
			String loginLimitRd, int isAutoRdtype, String librarySmsLimitBook, int libraySmsSendTime,
			String stmpImgPath, String strParam19, int intParam20, int intParam21, int intParam22,
			int intParam23, String strParam24, int intParam25, int intParam26, int intParam27,
			int intParam28, int intParam29, int intParam30, int intParam31, int intParam32, int intParam33,
			String strParam34, String strParam35, int intParam36, String strParam37, int intParam38,
			String strParam39, String strParam40, String strParam41, int intParam42, int intParam43,
			int intParam44, String strParam45, String strParam46, String strParam47, String strParam48,
			int intParam49, int intParam50, int intParam51, int intParam52, String strParam53,
			String strParam54, String strParam55, String strParam56, String strParam57, int intParam58,
			int intParam59, String strParam60, String strParam61, String strParam62, int intParam63,
			int intParam64, int intParam65, String strParam66, int intParam67, int intParam68,
			String strParam69, int intParam70, String strParam71, String strParam72, String strParam73,
			String strParam74, String strParam75, String strParam76, String strParam77, String strParam78,
			String strParam79, String strParam80, String strParam81, String strParam82, int intParam83,
			int intParam84, int intParam85, int intParam86, int intParam87, int intParam88, int intParam89,
			int intParam90, int intParam91, int intParam92, String strParam93, String strParam94,
			int intParam95, int intParam96, String strParam97, int intParam98, int intParam99,
			String strParam100, String strParam101, int intParam102, int intParam103, int intParam104,
			int intParam105, int intParam106, int intParam107, int intParam108, int intParam109,
			int intParam110, int intParam111, int intParam112, int intParam113, String strParam114) throws CreateException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DBUtils.getConnection();
			// The placeholder count, 19, must equal both the column count and the number of set
			// calls below; adding a column means changing all three together.
			statement = connection.prepareStatement("INSERT INTO action_config (libcode, action_login_limit_ip, renew_limit, renew_limit_ip, "
					+ "sms_rd_info, simplified_lib_name, mobile_lib_name, loan_sms_no_pt, is_lib_push_cat, "
					+ "is_lib_push, push_server, xg_read_secret, get_test, wx_subscribe_timely_send, login_limit_rd, "
					+ "is_auto_rdtype, library_sms_limit_book, libray_sms_send_time, stmp_img_path) VALUES (?, ?, ?, "
					+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			// The value is in seconds, per JDBC. A statement that overruns it and is stopped by
			// the driver surfaces as SQLException, and so as DatabaseException.
			statement.setQueryTimeout(10);
			statement.setString(1, libcode);
			statement.setString(2, loginLimitIp);
			statement.setString(3, renewLimit);
			statement.setString(4, renewLimitIp);
			statement.setString(5, smsRdInfo);
			statement.setString(6, simplifiedLibName);
			statement.setString(7, mobileLibName);
			// int arguments go through setInt, so a 0 passed here is stored as 0, never as SQL
			// NULL.
			statement.setInt(8, loanSmsNoPt);
			statement.setInt(9, isLibPushCat);
			statement.setInt(10, isLibPush);
			statement.setString(11, pushServer);
			statement.setString(12, xgReadSecret);
			statement.setInt(13, getTest);
			statement.setInt(14, wxSubscribeTimelySend);
			statement.setString(15, loginLimitRd);
			statement.setInt(16, isAutoRdtype);
			statement.setString(17, librarySmsLimitBook);
			statement.setInt(18, libraySmsSendTime);
			statement.setString(19, stmpImgPath);
			// Any count other than 1 becomes CreateException. That exception is not an
			// SQLException, so it passes the catch below unchanged, while finally still closes the
			// statement and the connection.
			if (statement.executeUpdate() != 1) {
				throw new CreateException("创建记录失败！");
			}
			// Reached only after exactly one row was inserted. The update helper is different: it
			// raises the flag before its caller checks the count.
			m_dirty = true;
		} catch (SQLException sqle) {
			// The caught SQLException is only logged. The DatabaseException thrown next carries
			// just a message, so the cause has to be read from the log.
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：PLibcodeDAOImplJDBC.createActionConfig.");
		} finally {
			// Runs on every path, including the CreateException above, closing the statement first
			// and then the connection.
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Writes the same 19 settings as createActionConfig onto the existing action_config row for
	 * libcode.
	 */
	@Override
	public void updateActionConfig(String libcode, String loginLimitIp, String renewLimit, String renewLimitIp, String smsRdInfo,
			String simplifiedLibName, String mobileLibName, int loanSmsNoPt, int isLibPushCat,
			int isLibPush, String pushServer, String xgReadSecret, int getTest, int wxSubscribeTimelySend,
			String loginLimitRd, int isAutoRdtype, String librarySmsLimitBook, int libraySmsSendTime,
			String stmpImgPath, String strParam19, int intParam20, int intParam21, int intParam22,
			int intParam23, String strParam24, int intParam25, int intParam26, int intParam27,
			int intParam28, int intParam29, int intParam30, int intParam31, int intParam32, int intParam33,
			String strParam34, String strParam35, int intParam36, String strParam37, int intParam38,
			String strParam39, String strParam40, String strParam41, int intParam42, int intParam43,
			int intParam44, String strParam45, String strParam46, String strParam47, String strParam48,
			int intParam49, int intParam50, int intParam51, int intParam52, String strParam53,
			String strParam54, String strParam55, String strParam56, String strParam57, int intParam58,
			int intParam59, String strParam60, String strParam61, String strParam62, int intParam63,
			int intParam64, int intParam65, String strParam66, int intParam67, int intParam68,
			String strParam69, int intParam70, String strParam71, String strParam72, String strParam73,
			String strParam74, String strParam75, String strParam76, String strParam77, String strParam78,
			String strParam79, String strParam80, String strParam81, String strParam82, int intParam83,
			int intParam84, int intParam85, int intParam86, int intParam87, int intParam88, int intParam89,
			int intParam90, int intParam91, int intParam92, String strParam93, String strParam94,
			int intParam95, int intParam96, String strParam97, int intParam98, int intParam99,
			String strParam100, String strParam101, int intParam102, int intParam103, int intParam104,
			int intParam105, int intParam106, int intParam107, int intParam108, int intParam109,
			int intParam110, int intParam111, int intParam112, int intParam113, String strParam114) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DBUtils.getConnection();
			// libcode moves to the last placeholder because the WHERE clause follows the SET list,
			// so each setting below sits one position lower than in createActionConfig.
			statement = connection.prepareStatement("UPDATE action_config SET action_login_limit_ip = ?, renew_limit = ?, renew_limit_ip = ?, "
					+ "sms_rd_info = ?, simplified_lib_name = ?, mobile_lib_name = ?, loan_sms_no_pt = ?, "
					+ "is_lib_push_cat = ?, is_lib_push = ?, push_server = ?, xg_read_secret = ?, get_test = ?, "
					+ "wx_subscribe_timely_send = ?, login_limit_rd = ?, is_auto_rdtype = ?, library_sms_limit_book = "
					+ "?, libray_sms_send_time = ?, stmp_img_path = ? WHERE libcode = ?");
			statement.setQueryTimeout(10);
			statement.setString(1, loginLimitIp);
			statement.setString(2, renewLimit);
			statement.setString(3, renewLimitIp);
			statement.setString(4, smsRdInfo);
			statement.setString(5, simplifiedLibName);
			statement.setString(6, mobileLibName);
			statement.setInt(7, loanSmsNoPt);
			statement.setInt(8, isLibPushCat);
			statement.setInt(9, isLibPush);
			statement.setString(10, pushServer);
			statement.setString(11, xgReadSecret);
			statement.setInt(12, getTest);
			statement.setInt(13, wxSubscribeTimelySend);
			statement.setString(14, loginLimitRd);
			statement.setInt(15, isAutoRdtype);
			statement.setString(16, librarySmsLimitBook);
			statement.setInt(17, libraySmsSendTime);
			statement.setString(18, stmpImgPath);
			// Position 19 is the WHERE key; the statement changes only rows whose libcode equals
			// it.
			statement.setString(19, libcode);
			// A count of 0 means there is no action_config row for libcode, and more than 1 means
			// duplicates. Both are reported as ObjectNotFoundException.
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException("更新记录失败。");
			}
			// Set only when exactly one row changed, so a failed lookup leaves the flag as it was.
			m_dirty = true;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： PLibcodeDAOImplJDBC.updateActionConfig.");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Deletes every action_libcode_config row for libcode. Only a count of 0 is an error, so
	 * removing several duplicate rows succeeds. m_dirty is raised even when nothing was deleted,
	 * because update sets it before this check.
	 */
	@Override
	public void deleteActionLibcodeConfig(String libcode) throws ObjectNotFoundException, DatabaseException {
		if (update("DELETE FROM action_libcode_config WHERE libcode = ?", new Object[] {libcode},
				"deleteActionLibcodeConfig") == 0) {
			throw new ObjectNotFoundException("不能删除主键为 (" + libcode + ") 的记录。");
		}
	}

	/**
	 * Unlike the delete, this demands exactly one changed row; 0 or several both throw
	 * ObjectNotFoundException after update has already raised m_dirty.
	 */
	@Override
	public void updateActionLibcodeConfig(String libcode, int isHomeShow, int showOrder) throws ObjectNotFoundException, DatabaseException {
		// Array order must follow the placeholders: is_home_show, then show_order, then the WHERE
		// key libcode.
		if (update("UPDATE action_libcode_config SET is_home_show = ?, show_order = ? WHERE libcode = ?",
				new Object[] {isHomeShow, showOrder, libcode}, "updateActionLibcodeConfig") != 1) {
			throw new ObjectNotFoundException("更新记录失败。");
		}
	}

	@Override
	public PLibcodeBean getBean(String libcode) throws ObjectNotFoundException, DatabaseException {
		// getBeans returns every matching row and getFirst keeps the first in result-set order. No
		// ORDER BY is given, so with duplicates the database decides which row wins. No row means
		// ObjectNotFoundException carrying libcode.
		return (PLibcodeBean) getFirst(getBeans(PLIBCODE_COLUMNS, "p_libcode WHERE libcode = ?", libcode, "getBean"), libcode);
	}

	@Override
	public PLibcodeBean getBeanByTokenid(String tokenId) throws ObjectNotFoundException, DatabaseException {
		// Filters on token_id, which is not among the selected columns; the bean carries only
		// libcode, name, appid, secret and orgid.
		return (PLibcodeBean) getFirst(getBeans(PLIBCODE_COLUMNS, "p_libcode WHERE token_id = ?", tokenId, "getBeanByTokenid"), tokenId);
	}

	@Override
	public ActionConfigBean getActionConfigBeanByLibcode(String libcode) throws ObjectNotFoundException, DatabaseException {
		// Passes ACTION_CONFIG_COLUMNS itself, so getBeans maps each row through
		// getActionConfigBean. A libcode with no action_config row throws ObjectNotFoundException
		// even if it exists in p_libcode.
		return (ActionConfigBean) getFirst(getBeans(ACTION_CONFIG_COLUMNS, "action_config WHERE libcode = ?", libcode,
				"getActionConfigBeanByLibcode"), libcode);
	}

	@Override
	public String getName(String libcode) throws ObjectNotFoundException, DatabaseException {
		// Returns the name column as read. A row whose name is NULL yields null rather than an
		// exception, since only a missing row throws.
		return getString("SELECT name FROM p_libcode WHERE libcode = ?", libcode, "getName");
	}

	@Override
	public String getSimpleName(String libcode) throws ObjectNotFoundException, DatabaseException {
		// Same single-value lookup for simple_name, a column that getBean does not load.
		return getString("SELECT simple_name FROM p_libcode WHERE libcode = ?", libcode, "getSimpleName");
	}

	@Override
	public String getLocalName(String libcode) throws ObjectNotFoundException, DatabaseException {
		// Same lookup for local_name; like simple_name, it is read only through a dedicated
		// method.
		return getString("SELECT local_name FROM p_libcode WHERE libcode = ?", libcode, "getLocalName");
	}

	@Override
	public Collection getBeans() throws DatabaseException {
		// key is null, so getBeans binds nothing; the from text must then contain no placeholder.
		return getBeans(PLIBCODE_COLUMNS, "p_libcode ORDER BY libcode", null, "getBeans");
	}

	@Override
	public Collection getActionLibcodeConfigBeans() throws DatabaseException {
		// The columns text matches neither constant, and from does not start with hold_state, so
		// getBeans falls to its last branch and builds ActionLibcodeConfigBean. Rows are ordered
		// by show_order, with libcode breaking ties.
		return getBeans("libcode, is_home_show, show_order", "action_libcode_config ORDER BY show_order, libcode", null,
				"getActionLibcodeConfigBeans");
	}

	@Override
	public Collection getActionConfigBeans() throws DatabaseException {
		// Returns every action_config row, one ActionConfigBean each, in libcode order.
		return getBeans(ACTION_CONFIG_COLUMNS, "action_config ORDER BY libcode", null, "getActionConfigBeans");
	}

	@Override
	public Collection getIntegralBeans() throws DatabaseException {
		// Returns only libraries that have at least one action_libcode_config row. Because of the
		// IN subquery, a libcode with several such rows still appears once.
		return getBeans(PLIBCODE_COLUMNS, "p_libcode WHERE libcode IN (SELECT libcode FROM action_libcode_config) ORDER BY libcode",
				null, "getIntegralBeans");
	}

	@Override
	public Collection getHoldStateBeans() throws DatabaseException {
		// getBeans recognises this query by the from text starting with hold_state, not by its
		// columns. If this string started differently, rows would go to the
		// ActionLibcodeConfigBean branch and fail on missing columns.
		return getBeans("state_type, name", "hold_state ORDER BY state_type", null, "getHoldStateBeans");
	}

	@Override
	public Collection getSMSLibCodeBeans() throws DatabaseException {
		// Returns libraries with any sms_libcode value; only SQL NULL is excluded.
		return getBeans(PLIBCODE_COLUMNS, "p_libcode WHERE sms_libcode IS NOT NULL ORDER BY libcode", null, "getSMSLibCodeBeans");
	}

	@Override
	public Collection getStmpServerBeans() throws DatabaseException {
		// Applies the same NOT NULL filter on email_stmp_server and returns full ActionConfigBean
		// rows.
		return getBeans(ACTION_CONFIG_COLUMNS, "action_config WHERE email_stmp_server IS NOT NULL ORDER BY libcode", null,
				"getStmpServerBeans");
	}

	/**
	 * Turns an empty list into ObjectNotFoundException naming the key; otherwise it returns the
	 * first element and ignores the rest. Callers cast the result, and the cast holds because the
	 * columns they pass to getBeans fix the bean type.
	 */
	private static Object getFirst(Collection beans, String key) throws ObjectNotFoundException {
		if (beans.isEmpty()) {
			throw new ObjectNotFoundException("检索不到主键为 (" + key + ") 的记录。");
		}
		return beans.iterator().next();
	}

	/**
	 * Runs a one-parameter query and returns column 1 of the first row. The sql must contain
	 * exactly one ? and select at least one column; method only labels the error message.
	 */
	private String getString(String sql, String key, String method) throws ObjectNotFoundException, DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			statement.setString(1, key);
			resultSet = statement.executeQuery();
			// An empty result becomes ObjectNotFoundException. It is thrown inside try but is not
			// an SQLException, so it skips the catch and reaches the caller after finally has
			// closed everything.
			if (!resultSet.next()) {
				throw new ObjectNotFoundException("检索不到主键为 (" + key + ") 的记录。");
			}
			// Any further rows are never read.
			return resultSet.getString(1);
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： PLibcodeDAOImplJDBC." + method + ".");
		} finally {
			// Closes in reverse order of opening: result set, statement, connection.
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Selects columns from the table-and-condition text; the columns decide which bean is built.
	 * key, when not null, is bound to the single ? of the condition.
	 */
	private Collection getBeans(String columns, String from, String key, String method) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		// Created before the try, so an empty result returns an empty list, never null.
		Collection retValue = new ArrayList();
		try {
			connection = DBUtils.getConnection();
			// columns and from go into the SQL text as given, and only key is a bound parameter,
			// so from must carry the ? whenever key is non-null. Example: getBean produces SELECT
			// libcode, name, appid, secret, orgid FROM p_libcode WHERE libcode = ?.
			statement = connection.prepareStatement("SELECT " + columns + " FROM " + from);
			statement.setQueryTimeout(10);
			// With key null no parameter is set, which suits the parameterless list queries.
			if (key != null) {
				statement.setString(1, key);
			}
			resultSet = statement.executeQuery();
			while (resultSet.next()) {
				// The branch is fixed for a given call but is re-tested for each row. == compares
				// references, so the PLIBCODE_COLUMNS constant matches, while a string with the
				// same text built at run time would fall through to the later branches.
				if (columns == PLIBCODE_COLUMNS) {
					PLibcodeBean bean = new PLibcodeBean();
					bean.setLibcode(resultSet.getString("libcode"));
					bean.setName(resultSet.getString("name"));
					bean.setAppid(resultSet.getString("appid"));
					bean.setSecret(resultSet.getString("secret"));
					bean.setOrgid(resultSet.getString("orgid"));
					retValue.add(bean);
				} else if (columns == ACTION_CONFIG_COLUMNS) {
					// The per-column mapping for action_config rows lives in getActionConfigBean.
					retValue.add(getActionConfigBean(resultSet));
				} else if (from.startsWith("hold_state")) {
					// Tested third, and by from prefix rather than by columns, because hold_state
					// queries pass plain column text.
					HoldStateBean bean = new HoldStateBean();
					bean.setStateType(resultSet.getInt("state_type"));
					bean.setName(resultSet.getString("name"));
					retValue.add(bean);
				} else {
					// Catch-all: any other columns/from pair lands here and must return libcode,
					// is_home_show and show_order. Otherwise reading those labels throws
					// SQLException and the call fails with DatabaseException.
					ActionLibcodeConfigBean bean = new ActionLibcodeConfigBean();
					bean.setLibcode(resultSet.getString("libcode"));
					bean.setIsHomeShow(resultSet.getInt("is_home_show"));
					bean.setShowOrder(resultSet.getInt("show_order"));
					retValue.add(bean);
				}
			}
			return retValue;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： PLibcodeDAOImplJDBC." + method + ".");
		} finally {
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Binds params in order to placeholders 1..n with setObject and returns the affected row count
	 * for the caller to judge. The array length must equal the number of placeholders in sql.
	 */
	private int update(String sql, Object[] params, String method) throws DatabaseException {
		Connection connection = null;
		PreparedStatement statement = null;
		try {
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			int count = statement.executeUpdate();
			// Raised after any executeUpdate that did not throw, even when the count is 0, and
			// before the caller checks the count and possibly throws.
			m_dirty = true;
			return count;
		} catch (SQLException sqle) {
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： PLibcodeDAOImplJDBC." + method + ".");
		} finally {
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	/**
	 * Copies one action_config row into a new bean by column label; the cursor must already be on
	 * a row. Each label must be in the select list, or getString/getInt throws SQLException.
	 */
	private ActionConfigBean getActionConfigBean(ResultSet resultSet) throws SQLException {
		ActionConfigBean bean = new ActionConfigBean();
		bean.setLibcode(resultSet.getString("libcode"));
		bean.setActionLoginLimitIp(resultSet.getString("action_login_limit_ip"));
		bean.setDataActRecommendUrl(resultSet.getString("data_act_recommend_url"));
		bean.setDataFilterReaderUrl(resultSet.getString("data_filter_reader_url"));
		bean.setDataGlc(resultSet.getString("data_glc"));
		bean.setDataLibraryCode(resultSet.getString("data_library_code"));
		bean.setDataRecommendUrl(resultSet.getString("data_recommend_url"));
		bean.setDateSignEndTime(resultSet.getString("date_sign_end_time"));
		bean.setDateSignStartTime(resultSet.getString("date_sign_start_time"));
		bean.setDomainName(resultSet.getString("domain_name"));
		bean.setEmailPassword(resultSet.getString("email_password"));
		bean.setEmailStmpServer(resultSet.getString("email_stmp_server"));
		bean.setEmailUser(resultSet.getString("email_user"));
		bean.setEnterForDeclare(resultSet.getString("enter_for_declare"));
		// For int columns, JDBC getInt returns 0 when the value is SQL NULL, so the bean cannot
		// tell NULL from 0; string columns come back as null.
		bean.setGetPasswordType(resultSet.getInt("get_password_type"));
		bean.setHomePageRows(resultSet.getInt("home_page_rows"));
		bean.setHomeSortName(resultSet.getString("home_sort_name"));
		bean.setIsActionEditor(resultSet.getInt("is_action_editor"));
		bean.setIsActionTimeOrder(resultSet.getInt("is_action_time_order"));
		bean.setIsCheckSite(resultSet.getInt("is_check_site"));
		bean.setIsEnterForDeclare(resultSet.getInt("is_enter_for_declare"));
		bean.setIsEnterForInterTime(resultSet.getInt("is_enter_for_inter_time"));
		bean.setIsGetPassword(resultSet.getInt("is_get_password"));
		bean.setIsGroupAction(resultSet.getInt("is_group_action"));
		bean.setIsHiddenSignQr(resultSet.getInt("is_hidden_sign_qr"));
		bean.setIsIdentity(resultSet.getInt("is_identity"));
		bean.setIsJumpAction(resultSet.getInt("is_jump_action"));
		bean.setIsLoginState(resultSet.getInt("is_login_state"));
		bean.setIsLoginValidateCode(resultSet.getInt("is_login_validate_code"));
		bean.setIsNotifyAttendance(resultSet.getInt("is_notify_attendance"));
		bean.setIsOneIdentity(resultSet.getInt("is_one_identity"));
		bean.setIsPwdBirthday(resultSet.getInt("is_pwd_birthday"));
		bean.setIsPwdId6(resultSet.getInt("is_pwd_id6"));
		bean.setIsPwdNoChange(resultSet.getInt("is_pwd_no_change"));
		bean.setIsReadState(resultSet.getInt("is_read_state"));
		bean.setIsRecommedRead(resultSet.getInt("is_recommed_read"));
		bean.setIsRefererPermit(resultSet.getInt("is_referer_permit"));
		bean.setIsRegisterAuditing(resultSet.getInt("is_register_auditing"));
		bean.setIsRegisterIdentity(resultSet.getInt("is_register_identity"));
		bean.setIsRegisterRdunit(resultSet.getInt("is_register_rdunit"));
		bean.setIsScoreDefault(resultSet.getInt("is_score_default"));
		bean.setIsShowCancelBm(resultSet.getInt("is_show_cancel_bm"));
		bean.setIsShowSite(resultSet.getInt("is_show_site"));
		bean.setIsSignActTime(resultSet.getInt("is_sign_act_time"));
		bean.setIsSignNotScore(resultSet.getInt("is_sign_not_score"));
		bean.setIsSignRegister(resultSet.getInt("is_sign_register"));
		bean.setIsSmsNotify(resultSet.getInt("is_sms_notify"));
		bean.setIsSmsPreNotify(resultSet.getInt("is_sms_pre_notify"));
		bean.setIsSupplementCard(resultSet.getInt("is_supplement_card"));
		bean.setIsValidateCode(resultSet.getInt("is_validate_code"));
		bean.setIsValidateMobile(resultSet.getInt("is_validate_mobile"));
		bean.setIsVolunteerEnterFor(resultSet.getInt("is_volunteer_enter_for"));
		bean.setIsVolunteerGroup(resultSet.getInt("is_volunteer_group"));
		bean.setIsVolunteerInterest(resultSet.getInt("is_volunteer_interest"));
		bean.setIsVolunteerRecord(resultSet.getInt("is_volunteer_record"));
		bean.setIsVolunteerUnit(resultSet.getInt("is_volunteer_unit"));
		bean.setIsWeixinCategory(resultSet.getInt("is_weixin_category"));
		bean.setIsWeixinNotifySign(resultSet.getInt("is_weixin_notify_sign"));
		bean.setIsWeixinUpload(resultSet.getInt("is_weixin_upload"));
		bean.setLibraryName(resultSet.getString("library_name"));
		bean.setLoginFailLimitMin(resultSet.getInt("login_fail_limit_min"));
		bean.setNotifyMsg(resultSet.getString("notify_msg"));
		bean.setOpacBookUrl(resultSet.getString("opac_book_url"));
		bean.setPresentSortName(resultSet.getString("present_sort_name"));
		bean.setRecommedReadUrl(resultSet.getString("recommed_read_url"));
		bean.setRecommendSpecialUrl(resultSet.getString("recommend_special_url"));
		bean.setRefererPermitUrl(resultSet.getString("referer_permit_url"));
		bean.setRegisterSuccessInfo(resultSet.getString("register_success_info"));
		bean.setShopApiUnitcode(resultSet.getString("shop_api_unitcode"));
		bean.setShopApiUrl(resultSet.getString("shop_api_url"));
		bean.setShowCoversUrl(resultSet.getString("show_covers_url"));
		bean.setSmsPassword(resultSet.getString("sms_password"));
		bean.setSmsServerUrl(resultSet.getString("sms_server_url"));
		bean.setSmsUser(resultSet.getString("sms_user"));
		bean.setSpecialIpPermit(resultSet.getString("special_ip_permit"));
		bean.setVolunteerRules(resultSet.getString("volunteer_rules"));
		bean.setWebRegisterUrl(resultSet.getString("web_register_url"));
		bean.setWeixinAppid(resultSet.getString("weixin_appid"));
		bean.setWeixinCancelTpId(resultSet.getString("weixin_cancel_tp_id"));
		bean.setWeixinEncode(resultSet.getString("weixin_encode"));
		bean.setWeixinGetTokenUrl(resultSet.getString("weixin_get_token_url"));
		bean.setWeixinLoginToken(resultSet.getString("weixin_login_token"));
		bean.setWeixinLoginUrl(resultSet.getString("weixin_login_url"));
		bean.setWeixinName(resultSet.getString("weixin_name"));
		bean.setWeixinRegisterUrl(resultSet.getString("weixin_register_url"));
		bean.setWeixinSendMessageUrl(resultSet.getString("weixin_send_message_url"));
		bean.setWeixinSendTpId(resultSet.getString("weixin_send_tp_id"));
		bean.setWeixinTicketUrl(resultSet.getString("weixin_ticket_url"));
		bean.setWeixinUploadUrl(resultSet.getString("weixin_upload_url"));
		// A fresh bean for each row; getBeans adds it to its list.
		return bean;
	}
}
