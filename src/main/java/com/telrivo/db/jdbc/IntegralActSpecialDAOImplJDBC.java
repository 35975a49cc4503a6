/*
 * Reads and writes the activity rows of integral_act_special as IntegralActSpecialBean objects.
 * Reads go through getBeans, which puts "SELECT COLUMNS FROM integral_act_special t" before a
 * caller's tail, skips and caps rows on a scrollable cursor and maps each row in
 * getBeanFromResultSet; getFirst and getById narrow that to one bean. Writes go through the
 * private update, which treats zero affected rows as ObjectNotFoundException, while create and
 * update(bean) build their SQL from COLUMNS and bind values with setStatement. COLUMNS,
 * getBeanFromResultSet and setStatement must name the same columns, and setStatement must follow
 * COLUMNS order.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.IntegralActSpecialBean;
import com.telrivo.db.IntegralActSpecialDAO;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.io.IOException;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

/**
 * JDBC access to integral_act_special, one row per activity. Each method opens and closes its own
 * connection. The limitText, orderField and orderType arguments are SQL fragments from the
 * callers and go into the statement as they are.
 */
public class IntegralActSpecialDAOImplJDBC implements IntegralActSpecialDAO
{
	private static Logger log = Logger.getLogger(IntegralActSpecialDAOImplJDBC.class);

	/**
	 * 116 column names with id first. create and update(bean) strip the leading "id, " and bind
	 * the remaining 115 in this order, so that prefix and the order of setStatement must not
	 * change. getBeanFromResultSet reads every name here by label.
	 */
	private static final String COLUMNS = "id, libcode, act_end_time, action_site, act_score2, act_scores, act_start_time, act_time, act_type, "
			+ "age_type, attach_desc, attach_max_num, attach_max_size, bookrecno, cancel_hours, carry_num, "
			+ "category_id, commend_count, compress_pic, create_time, create_time_mark, create_user, cur_min_score, "
			+ "date_enter_for_times, defined_field_1, defined_field_2, depart_id, draw_gif_end_time, "
			+ "draw_gif_start_time, draw_prize_desc, end_age, enter_for_declare, enter_for_end_time, "
			+ "enter_for_limit_num, enter_for_num, enter_for_start_time, focus_count, gold_rolls_amount, "
			+ "gold_rolls_end_time, grade_scores, honoured_guest, hour_score, is_attendance_delay, is_draw_gift, "
			+ "is_draw_need_wx, is_email_notify, is_enter_for_all, is_enter_for_declare, is_give_gift, is_grade, "
			+ "is_group_action, is_guest_enter_for, is_limit_enter, is_limit_rdsex, is_limit_reader, is_login_shop, "
			+ "is_need_auditing, is_need_credit, is_need_id_card, is_need_identity, is_need_unit, "
			+ "is_no_enter_for_sign, is_not_bad_attendance, is_not_sign, is_open_remark, is_proxy_enter_for, "
			+ "is_publish_enter, is_score_add, is_screen, is_send_eticket, is_show_attach_desc, is_show_parents, "
			+ "is_show_top, is_sms_notify, is_sms_submit, is_submit_age, is_upload_attach, is_upload_book_review, "
			+ "is_volunteer, is_volunteer_user, is_weixin_notify, json_info, later_score, leave_days, "
			+ "leave_early_score, leave_score, limit_rdlib, limit_rdtype, name, non_arrival_score, notify_desc, "
			+ "on_time_score, parents, person_time_limit_num, playbill_max_pic, playbill_pic, playbill_pic_tag, "
			+ "prize_pic, proxy_enter_for_num, publish_type, register_num, remark_score, score_type, screen_desc, "
			+ "service_area_id, sign_date_num, sign_end_time, sign_start_time, sign_time, sms_act_time, "
			+ "special_brand_id, special_desc, special_type_id, start_age, state, view_count";

	/**
	 * Parses a date text in the given SimpleDateFormat pattern; a null or empty text gives null.
	 */
	public static Timestamp getTimestampForString(String parameter, String format) throws ParseException
	{
		// Whitespace-only text counts as empty.
		if (parameter == null || parameter.trim().length() == 0) {
			return null;
		}
		// Text not matching the pattern throws ParseException; a match is turned into a Timestamp
		// through its epoch milliseconds.
		return new Timestamp(new SimpleDateFormat(format).parse(parameter.trim()).getTime());
	}

	/**
	 * Reads the whole text of a CLOB column; a null CLOB gives null.
	 */
	public static String getStringForClob(Clob clob) throws SQLException, IOException
	{
		if (clob == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		Reader reader = clob.getCharacterStream();
		try {
			char[] buffer = new char[4096];
			// read returns -1 at end of stream; each pass appends only the n characters actually
			// read.
			for (int n = reader.read(buffer); n != -1; n = reader.read(buffer)) {
				text.append(buffer, 0, n);
			}
		} finally {
			// Closed in finally, so a failing read still releases the stream.
			reader.close();
		}
		return text.toString();
	}

	public IntegralActSpecialBean getById(int id) throws DatabaseException, IOException
	{
		// Reads every matching row (rowsToReturn 0) and returns the first, or null when none;
		// getBean caps at one row and throws instead.
		Collection beans = getBeans(" WHERE id = ?", 0, 0, new Object[] {id}, "getById");
		return beans.isEmpty() ? null : (IntegralActSpecialBean) beans.iterator().next();
	}

	public IntegralActSpecialBean getBean(int id) throws ObjectNotFoundException, DatabaseException
	{
		// getFirst returns null for no row, which is turned into ObjectNotFoundException naming
		// the id.
		IntegralActSpecialBean bean = getFirst(" WHERE id = ?", new Object[] {id}, "getBean");
		if (bean == null) {
			throw new ObjectNotFoundException("检索不到主键为 (" + id + ") 的记录。");
		}
		return bean;
	}

	public IntegralActSpecialBean getSpecialBean(String imageFilename) throws ObjectNotFoundException, DatabaseException
	{
		// The same name is bound to all three placeholders, so a match on any of the three picture
		// columns counts; the first row in database order wins.
		IntegralActSpecialBean bean = getFirst(" WHERE playbill_pic = ? OR playbill_max_pic = ? OR prize_pic = ?",
				new Object[] {imageFilename, imageFilename, imageFilename}, "getSpecialBean");
		if (bean == null) {
			throw new ObjectNotFoundException("检索不到图片为 (" + imageFilename + ") 的记录。");
		}
		return bean;
	}

	public Collection getByCategoryId(int categoryId) throws DatabaseException, IOException
	{
		// All activities of the category, in database order, with no paging.
		return getBeans(" WHERE category_id = ?", 0, 0, new Object[] {categoryId}, "getByCategoryId");
	}

	public int getSpecialIdByMark(String createUser, String createTimeMark) throws DatabaseException
	{
		IntegralActSpecialBean bean = getFirst(" WHERE create_user = ? AND create_time_mark = ?",
				new Object[] {createUser, createTimeMark}, "getSpecialIdByMark");
		// 0 stands for no matching activity.
		return bean == null ? 0 : bean.getId();
	}

	public int getNumberOfBeansByLimit(String limitText) throws DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer sql = new StringBuffer(512);
		// This count uses no table alias and binds no parameters; limitText is the whole
		// condition.
		sql.append("SELECT COUNT(*) FROM integral_act_special");
		sql.append(where(limitText));
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			resultSet = statement.executeQuery();
			// COUNT always returns one row; the 0 fallback applies only if none comes back.
			return resultSet.next() ? resultSet.getInt(1) : 0;
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralActSpecialDAOImplJDBC.getNumberOfBeansByLimit.");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	public Collection getBeansByLimit(int start, int offset, String orderField, String orderType, String limitText)
		throws DatabaseException, IOException
	{
		// start reaches getBeans as the number of rows skipped and offset as the number returned:
		// start 20 with offset 10 reads rows 21 to 30. orderField and orderType are placed after
		// ORDER BY as they are.
		return getBeans(where(limitText) + " ORDER BY " + orderField + " " + orderType, start, offset, new Object[0], "getBeansByLimit");
	}

	public Collection getSimpleByLimit(int start, int offset, String orderField, String limitText)
		throws DatabaseException, IOException
	{
		// Same paging as getBeansByLimit, ordered by orderField alone.
		return getBeans(where(limitText) + " ORDER BY " + orderField, start, offset, new Object[0], "getSimpleByLimit");
	}

	public int getNumberOfSpecialBeansByLimit(String limitText) throws DatabaseException
	{
		// Counts exactly as getNumberOfBeansByLimit.
		return getNumberOfBeansByLimit(limitText);
	}

	public void deleteById(int id) throws DatabaseException, ObjectNotFoundException
	{
		// No row with that id gives ObjectNotFoundException from update.
		update("DELETE FROM integral_act_special WHERE id = ?", new Object[] {id}, "deleteById");
	}

	public void create(IntegralActSpecialBean integralActSpecialBean) throws CreateException, DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(4096);
		// id is left out of the insert, so the row gets its id from the database.
		String insertColumns = COLUMNS.substring("id, ".length());
		sql.append("INSERT INTO integral_act_special (" + insertColumns + ") VALUES (?");
		// One placeholder per column: "?" is written first, then ", ?" once for each further
		// column, so three columns give "?, ?, ?" and COLUMNS gives 115.
		for (int i = insertColumns.split(",").length; i > 1; i--) {
			sql.append(", ?");
		}
		sql.append(")");
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			// Binds all 115 placeholders in COLUMNS order.
			setStatement(statement, integralActSpecialBean);
			// Anything but one inserted row becomes CreateException, which is not an SQLException
			// and so passes the catch below to the caller.
			if (statement.executeUpdate() != 1) {
				throw new CreateException("创建记录失败！");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL发生错误：IntegralActSpecialDAOImplJDBC.create.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	public boolean isExistById(int id) throws DatabaseException
	{
		return getFirst(" WHERE id = ?", new Object[] {id}, "isExistById") != null;
	}

	public void update(IntegralActSpecialBean integralActSpecialBean) throws DatabaseException, ObjectNotFoundException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		StringBuffer sql = new StringBuffer(4096);
		sql.append("UPDATE integral_act_special SET ");
		// Each comma becomes " = ?," and the last column gets " = ?" appended: "libcode,
		// act_end_time" turns into "libcode = ?, act_end_time = ?".
		sql.append(COLUMNS.substring("id, ".length()).replaceAll(",", " = ?,") + " = ?");
		sql.append(" WHERE id = ?");
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql.toString());
			statement.setQueryTimeout(10);
			// setStatement returns 115, the last index it bound, so the id goes to 116, the WHERE
			// placeholder.
			statement.setInt(setStatement(statement, integralActSpecialBean) + 1, integralActSpecialBean.getId());
			// No row with this id, so nothing updated, is ObjectNotFoundException; it is not an
			// SQLException and reaches the caller as is.
			if (statement.executeUpdate() != 1) {
				throw new ObjectNotFoundException("更新记录失败。");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralActSpecialDAOImplJDBC.update.");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	public void updateState(int state, int id) throws DatabaseException, ObjectNotFoundException
	{
		// Like every single-statement write here, no matching id gives ObjectNotFoundException.
		update("UPDATE integral_act_special SET state = ? WHERE id = ?", new Object[] {state, id}, "updateState");
	}

	public void updateSortStateFlag(int id, int sortStateFlag) throws DatabaseException, ObjectNotFoundException
	{
		// sort_state_flag is not in COLUMNS, so beans read by this class never carry it.
		update("UPDATE integral_act_special SET sort_state_flag = ? WHERE id = ?", new Object[] {sortStateFlag, id}, "updateSortStateFlag");
	}

	public void updateSortTimeFlag(int id, int sortTimeFlag) throws DatabaseException, ObjectNotFoundException
	{
		// sort_time_flag is not in COLUMNS either and is never read back into a bean.
		update("UPDATE integral_act_special SET sort_time_flag = ? WHERE id = ?", new Object[] {sortTimeFlag, id}, "updateSortTimeFlag");
	}

	public void updateChangeState(int state, int id) throws DatabaseException, ObjectNotFoundException
	{
		// Writes change_state, not state; this column is not in COLUMNS and not read back.
		update("UPDATE integral_act_special SET change_state = ? WHERE id = ?", new Object[] {state, id}, "updateChangeState");
	}

	public void updateRegisterNum(int id) throws DatabaseException, ObjectNotFoundException
	{
		// The database adds one in the statement itself, so no value is read first.
		update("UPDATE integral_act_special SET register_num = register_num + 1 WHERE id = ?", new Object[] {id}, "updateRegisterNum");
	}

	public void updateEnterNum(int id) throws DatabaseException, ObjectNotFoundException
	{
		// Same as increaseEnterForNum.
		increaseEnterForNum(id);
	}

	public void cancelShowTop(int id) throws DatabaseException, ObjectNotFoundException
	{
		// Always sets is_show_top to 0, whatever its current value.
		update("UPDATE integral_act_special SET is_show_top = 0 WHERE id = ?", new Object[] {id}, "cancelShowTop");
	}

	public Collection getAllSimpleByLimit(String orderField, String limitText) throws DatabaseException
	{
		// rowsToReturn 0 with offset 0 returns every matching row.
		return getBeans(where(limitText) + " ORDER BY " + orderField, 0, 0, new Object[0], "getAllSimpleByLimit");
	}

	public Collection getSpecialBeansByLimit(String limitText) throws DatabaseException
	{
		// No ORDER BY, so rows come in database order.
		return getBeans(where(limitText), 0, 0, new Object[0], "getSpecialBeansByLimit");
	}

	public Collection getSpecialBeansByLimitBySort(String limitText, String orderField, String orderType)
		throws DatabaseException
	{
		return getBeans(where(limitText) + " ORDER BY " + orderField + " " + orderType, 0, 0, new Object[0],
				"getSpecialBeansByLimitBySort");
	}

	public void decreaseEnterForNum(int id) throws DatabaseException, ObjectNotFoundException
	{
		// Subtracts one in SQL with no check on the current value.
		update("UPDATE integral_act_special SET enter_for_num = enter_for_num - 1 WHERE id = ?", new Object[] {id}, "decreaseEnterForNum");
	}

	public void increaseEnterForNum(int id) throws DatabaseException, ObjectNotFoundException
	{
		update("UPDATE integral_act_special SET enter_for_num = enter_for_num + 1 WHERE id = ?", new Object[] {id}, "increaseEnterForNum");
	}

	public void increaseMaxEnterForNum(int id, int maxEnterForNum) throws DatabaseException, ObjectNotFoundException
	{
		// The amount is added to the stored limit, so a negative value lowers it.
		update("UPDATE integral_act_special SET enter_for_limit_num = enter_for_limit_num + ? WHERE id = ?",
				new Object[] {maxEnterForNum, id}, "increaseMaxEnterForNum");
	}

	public void increaseFieldCount(int id, String field) throws DatabaseException, ObjectNotFoundException
	{
		// field is inserted as a column name twice: "view_count" gives "SET view_count =
		// view_count + 1". It must name a numeric column of the table.
		update("UPDATE integral_act_special SET " + field + " = " + field + " + 1 WHERE id = ?", new Object[] {id}, "increaseFieldCount");
	}

	public void decreaseFieldCount(int id, String field) throws DatabaseException, ObjectNotFoundException
	{
		// Same as increaseFieldCount with one subtracted.
		update("UPDATE integral_act_special SET " + field + " = " + field + " - 1 WHERE id = ?", new Object[] {id}, "decreaseFieldCount");
	}

	public void clearPlaybillPic(int specialId) throws DatabaseException, ObjectNotFoundException
	{
		// No row with specialId gives ObjectNotFoundException.
		update("UPDATE integral_act_special SET playbill_pic = '' WHERE id = ?", new Object[] {specialId}, "clearPlaybillPic");
	}

	public void clearPlaybillMaxPic(int specialId) throws DatabaseException, ObjectNotFoundException
	{
		// Same as clearPlaybillPic for playbill_max_pic.
		update("UPDATE integral_act_special SET playbill_max_pic = '' WHERE id = ?", new Object[] {specialId}, "clearPlaybillMaxPic");
	}

	public void clearPrizePic(int specialId) throws DatabaseException, ObjectNotFoundException
	{
		// Same as clearPlaybillPic for prize_pic.
		update("UPDATE integral_act_special SET prize_pic = '' WHERE id = ?", new Object[] {specialId}, "clearPrizePic");
	}

	private static String where(String limitText)
	{
		// A null or whitespace-only condition adds no WHERE; otherwise the text is appended
		// untrimmed.
		return limitText == null || limitText.trim().length() == 0 ? "" : " WHERE " + limitText;
	}

	private IntegralActSpecialBean getFirst(String condition, Object[] params, String method) throws DatabaseException
	{
		// rowsToReturn 1 caps the result at one row, so only the first match is read.
		Collection beans = getBeans(condition, 0, 1, params, method);
		return beans.isEmpty() ? null : (IntegralActSpecialBean) beans.iterator().next();
	}

	/**
	 * Runs SELECT COLUMNS FROM integral_act_special with the given tail. rowsToReturn 0 reads
	 * every row from offset on.
	 */
	private Collection getBeans(String tail, int offset, int rowsToReturn, Object[] params, String method)
		throws DatabaseException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Collection retValue = new ArrayList();
		try
		{
			connection = DBUtils.getConnection();
			// A scrollable cursor is needed for absolute() below; the alias t lets a tail refer to
			// t.column.
			statement = connection.prepareStatement("SELECT " + COLUMNS + " FROM integral_act_special t" + tail,
					ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			statement.setQueryTimeout(10);
			// 0 leaves the row limit unset; otherwise the driver stops at offset + rowsToReturn,
			// the last row needed, e.g. 20 + 10 = 30.
			if (rowsToReturn > 0) {
				statement.setMaxRows(offset + rowsToReturn);
			}
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			resultSet = statement.executeQuery();
			// absolute(offset + 1) jumps past the skipped rows, row 21 for offset 20, and the loop
			// then follows next() to the row limit. Fewer rows than offset + 1 make absolute
			// return false, giving an empty collection.
			for (boolean loop = resultSet.absolute(offset + 1); loop; loop = resultSet.next()) {
				retValue.add(getBeanFromResultSet(resultSet));
			}
			return retValue;
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralActSpecialDAOImplJDBC." + method + ".");
		}
		catch (IOException ioe)
		{
			// An IOException can come only from reading the special_desc CLOB and is reported as
			// DatabaseException.
			log.error("Clob Read Error!", ioe);
			throw new DatabaseException("读取CLOB发生错误： IntegralActSpecialDAOImplJDBC." + method + ".");
		}
		finally
		{
			DBUtils.closeResultSet(resultSet);
			// resetStatement is called on the statement before it is closed.
			DBUtils.resetStatement(statement);
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	private void update(String sql, Object[] params, String method) throws DatabaseException, ObjectNotFoundException
	{
		Connection connection = null;
		PreparedStatement statement = null;
		try
		{
			connection = DBUtils.getConnection();
			statement = connection.prepareStatement(sql);
			statement.setQueryTimeout(10);
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			// Zero affected rows means no row matched; the message quotes the last parameter,
			// which every caller here makes the id.
			if (statement.executeUpdate() == 0) {
				throw new ObjectNotFoundException("找不到主键为 (" + params[params.length - 1] + ") 的记录。");
			}
		}
		catch (SQLException sqle)
		{
			log.error("Sql Execution Error!", sqle);
			throw new DatabaseException("执行SQL语句发生错误： IntegralActSpecialDAOImplJDBC." + method + ".");
		}
		finally
		{
			DBUtils.closeStatement(statement);
			DBUtils.closeConnection(connection);
		}
	}

	private IntegralActSpecialBean getBeanFromResultSet(ResultSet resultSet) throws SQLException, IOException
	{
		// getInt and getDouble give 0 for a NULL column, while getString and getTimestamp give
		// null.
		IntegralActSpecialBean bean = new IntegralActSpecialBean();
		bean.setId(resultSet.getInt("id"));
		bean.setLibcode(resultSet.getString("libcode"));
		bean.setActEndTime(resultSet.getTimestamp("act_end_time"));
		bean.setActionSite(resultSet.getString("action_site"));
		bean.setActScore2(resultSet.getInt("act_score2"));
		bean.setActScores(resultSet.getInt("act_scores"));
		bean.setActStartTime(resultSet.getTimestamp("act_start_time"));
		bean.setActTime(resultSet.getString("act_time"));
		bean.setActType(resultSet.getInt("act_type"));
		bean.setAgeType(resultSet.getInt("age_type"));
		bean.setAttachDesc(resultSet.getString("attach_desc"));
		bean.setAttachMaxNum(resultSet.getInt("attach_max_num"));
		bean.setAttachMaxSize(resultSet.getInt("attach_max_size"));
		bean.setBookrecno(resultSet.getString("bookrecno"));
		bean.setCancelHours(resultSet.getInt("cancel_hours"));
		bean.setCarryNum(resultSet.getInt("carry_num"));
		bean.setCategoryId(resultSet.getInt("category_id"));
		bean.setCommendCount(resultSet.getInt("commend_count"));
		bean.setCompressPic(resultSet.getString("compress_pic"));
		bean.setCreateTime(resultSet.getTimestamp("create_time"));
		bean.setCreateTimeMark(resultSet.getString("create_time_mark"));
		bean.setCreateUser(resultSet.getString("create_user"));
		bean.setCurMinScore(resultSet.getInt("cur_min_score"));
		bean.setDateEnterForTimes(resultSet.getInt("date_enter_for_times"));
		bean.setDefinedField1(resultSet.getString("defined_field_1"));
		bean.setDefinedField2(resultSet.getString("defined_field_2"));
		bean.setDepartId(resultSet.getInt("depart_id"));
		// The draw_gif columns go to the DrawGift setters.
		bean.setDrawGiftEndTime(resultSet.getTimestamp("draw_gif_end_time"));
		bean.setDrawGiftStartTime(resultSet.getTimestamp("draw_gif_start_time"));
		bean.setDrawPrizeDesc(resultSet.getString("draw_prize_desc"));
		bean.setEndAge(resultSet.getInt("end_age"));
		bean.setEnterForDeclare(resultSet.getString("enter_for_declare"));
		bean.setEnterForEndTime(resultSet.getTimestamp("enter_for_end_time"));
		bean.setEnterForLimitNum(resultSet.getInt("enter_for_limit_num"));
		bean.setEnterForNum(resultSet.getInt("enter_for_num"));
		bean.setEnterForStartTime(resultSet.getTimestamp("enter_for_start_time"));
		bean.setFocusCount(resultSet.getInt("focus_count"));
		bean.setGoldRollsAmount(resultSet.getDouble("gold_rolls_amount"));
		bean.setGoldRollsEndTime(resultSet.getString("gold_rolls_end_time"));
		bean.setGradeScores(resultSet.getInt("grade_scores"));
		bean.setHonouredGuest(resultSet.getString("honoured_guest"));
		bean.setHourScore(resultSet.getInt("hour_score"));
		bean.setIsAttendanceDelay(resultSet.getInt("is_attendance_delay"));
		bean.setIsDrawGift(resultSet.getInt("is_draw_gift"));
		bean.setIsDrawNeedWx(resultSet.getInt("is_draw_need_wx"));
		bean.setIsEmailNotify(resultSet.getInt("is_email_notify"));
		bean.setIsEnterForAll(resultSet.getInt("is_enter_for_all"));
		bean.setIsEnterForDeclare(resultSet.getInt("is_enter_for_declare"));
		bean.setIsGiveGift(resultSet.getInt("is_give_gift"));
		bean.setIsGrade(resultSet.getInt("is_grade"));
		bean.setIsGroupAction(resultSet.getInt("is_group_action"));
		bean.setIsGuestEnterFor(resultSet.getInt("is_guest_enter_for"));
		bean.setIsLimitEnter(resultSet.getInt("is_limit_enter"));
		bean.setIsLimitRdsex(resultSet.getInt("is_limit_rdsex"));
		bean.setIsLimitReader(resultSet.getInt("is_limit_reader"));
		bean.setIsLoginShop(resultSet.getInt("is_login_shop"));
		bean.setIsNeedAuditing(resultSet.getInt("is_need_auditing"));
		bean.setIsNeedCredit(resultSet.getInt("is_need_credit"));
		bean.setIsNeedIdCard(resultSet.getInt("is_need_id_card"));
		bean.setIsNeedIdentity(resultSet.getInt("is_need_identity"));
		bean.setIsNeedUnit(resultSet.getInt("is_need_unit"));
		bean.setIsNoEnterForSign(resultSet.getInt("is_no_enter_for_sign"));
		bean.setIsNotBadAttendance(resultSet.getInt("is_not_bad_attendance"));
		bean.setIsNotSign(resultSet.getInt("is_not_sign"));
		bean.setIsOpenRemark(resultSet.getInt("is_open_remark"));
		bean.setIsProxyEnterFor(resultSet.getInt("is_proxy_enter_for"));
		bean.setIsPublishEnter(resultSet.getInt("is_publish_enter"));
		bean.setIsScoreAdd(resultSet.getInt("is_score_add"));
		bean.setIsScreen(resultSet.getInt("is_screen"));
		bean.setIsSendEticket(resultSet.getInt("is_send_eticket"));
		bean.setIsShowAttachDesc(resultSet.getInt("is_show_attach_desc"));
		bean.setIsShowParents(resultSet.getInt("is_show_parents"));
		bean.setIsShowTop(resultSet.getInt("is_show_top"));
		bean.setIsSmsNotify(resultSet.getInt("is_sms_notify"));
		bean.setIsSmsSubmit(resultSet.getInt("is_sms_submit"));
		bean.setIsSubmitAge(resultSet.getInt("is_submit_age"));
		bean.setIsUploadAttach(resultSet.getInt("is_upload_attach"));
		bean.setIsUploadBookReview(resultSet.getInt("is_upload_book_review"));
		bean.setIsVolunteer(resultSet.getInt("is_volunteer"));
		bean.setIsVolunteerUser(resultSet.getInt("is_volunteer_user"));
		bean.setIsWeixinNotify(resultSet.getInt("is_weixin_notify"));
		bean.setJsonInfo(resultSet.getString("json_info"));
		bean.setLaterScore(resultSet.getInt("later_score"));
		bean.setLeaveDays(resultSet.getInt("leave_days"));
		bean.setLeaveEarlyScore(resultSet.getInt("leave_early_score"));
		bean.setLeaveScore(resultSet.getInt("leave_score"));
		bean.setLimitRdlib(resultSet.getString("limit_rdlib"));
		bean.setLimitRdtype(resultSet.getString("limit_rdtype"));
		bean.setName(resultSet.getString("name"));
		bean.setNonArrivalScore(resultSet.getInt("non_arrival_score"));
		bean.setNotifyDesc(resultSet.getString("notify_desc"));
		bean.setOnTimeScore(resultSet.getInt("on_time_score"));
		bean.setParents(resultSet.getString("parents"));
		bean.setPersonTimeLimitNum(resultSet.getInt("person_time_limit_num"));
		bean.setPlaybillMaxPic(resultSet.getString("playbill_max_pic"));
		bean.setPlaybillPic(resultSet.getString("playbill_pic"));
		bean.setPlaybillPicTag(resultSet.getString("playbill_pic_tag"));
		bean.setPrizePic(resultSet.getString("prize_pic"));
		bean.setProxyEnterForNum(resultSet.getInt("proxy_enter_for_num"));
		bean.setPublishType(resultSet.getInt("publish_type"));
		bean.setRegisterNum(resultSet.getInt("register_num"));
		bean.setRemarkScore(resultSet.getInt("remark_score"));
		bean.setScoreType(resultSet.getInt("score_type"));
		bean.setScreenDesc(resultSet.getString("screen_desc"));
		bean.setServiceAreaId(resultSet.getInt("service_area_id"));
		bean.setSignDateNum(resultSet.getInt("sign_date_num"));
		bean.setSignEndTime(resultSet.getTimestamp("sign_end_time"));
		bean.setSignStartTime(resultSet.getTimestamp("sign_start_time"));
		bean.setSignTime(resultSet.getString("sign_time"));
		bean.setSmsActTime(resultSet.getString("sms_act_time"));
		bean.setSpecialBrandId(resultSet.getInt("special_brand_id"));
		// special_desc is read as a CLOB and converted to text in full.
		bean.setSpecialDesc(getStringForClob(resultSet.getClob("special_desc")));
		bean.setSpecialTypeId(resultSet.getInt("special_type_id"));
		bean.setStartAge(resultSet.getInt("start_age"));
		bean.setState(resultSet.getInt("state"));
		bean.setViewCount(resultSet.getInt("view_count"));
		return bean;
	}

	/**
	 * Sets every column but id, in COLUMNS order, and returns the last index used.
	 */
	private int setStatement(PreparedStatement statement, IntegralActSpecialBean bean) throws SQLException
	{
		// index is incremented before each use, so the first value binds placeholder 1.
		int index = 0;
		statement.setString(++index, bean.getLibcode());
		statement.setTimestamp(++index, bean.getActEndTime());
		statement.setString(++index, bean.getActionSite());
		statement.setInt(++index, bean.getActScore2());
		statement.setInt(++index, bean.getActScores());
		statement.setTimestamp(++index, bean.getActStartTime());
		statement.setString(++index, bean.getActTime());
		statement.setInt(++index, bean.getActType());
		statement.setInt(++index, bean.getAgeType());
		statement.setString(++index, bean.getAttachDesc());
		statement.setInt(++index, bean.getAttachMaxNum());
		statement.setInt(++index, bean.getAttachMaxSize());
		statement.setString(++index, bean.getBookrecno());
		statement.setInt(++index, bean.getCancelHours());
		statement.setInt(++index, bean.getCarryNum());
		statement.setInt(++index, bean.getCategoryId());
		statement.setInt(++index, bean.getCommendCount());
		statement.setString(++index, bean.getCompressPic());
		statement.setTimestamp(++index, bean.getCreateTime());
		statement.setString(++index, bean.getCreateTimeMark());
		statement.setString(++index, bean.getCreateUser());
		statement.setInt(++index, bean.getCurMinScore());
		statement.setInt(++index, bean.getDateEnterForTimes());
		statement.setString(++index, bean.getDefinedField1());
		statement.setString(++index, bean.getDefinedField2());
		statement.setInt(++index, bean.getDepartId());
		statement.setTimestamp(++index, bean.getDrawGiftEndTime());
		statement.setTimestamp(++index, bean.getDrawGiftStartTime());
		statement.setString(++index, bean.getDrawPrizeDesc());
		statement.setInt(++index, bean.getEndAge());
		statement.setString(++index, bean.getEnterForDeclare());
		statement.setTimestamp(++index, bean.getEnterForEndTime());
		statement.setInt(++index, bean.getEnterForLimitNum());
		statement.setInt(++index, bean.getEnterForNum());
		statement.setTimestamp(++index, bean.getEnterForStartTime());
		statement.setInt(++index, bean.getFocusCount());
		statement.setDouble(++index, bean.getGoldRollsAmount());
		statement.setString(++index, bean.getGoldRollsEndTime());
		statement.setInt(++index, bean.getGradeScores());
		statement.setString(++index, bean.getHonouredGuest());
		statement.setInt(++index, bean.getHourScore());
		statement.setInt(++index, bean.getIsAttendanceDelay());
		statement.setInt(++index, bean.getIsDrawGift());
		statement.setInt(++index, bean.getIsDrawNeedWx());
		statement.setInt(++index, bean.getIsEmailNotify());
		statement.setInt(++index, bean.getIsEnterForAll());
		statement.setInt(++index, bean.getIsEnterForDeclare());
		statement.setInt(++index, bean.getIsGiveGift());
		statement.setInt(++index, bean.getIsGrade());
		statement.setInt(++index, bean.getIsGroupAction());
		statement.setInt(++index, bean.getIsGuestEnterFor());
		statement.setInt(++index, bean.getIsLimitEnter());
		statement.setInt(++index, bean.getIsLimitRdsex());
		statement.setInt(++index, bean.getIsLimitReader());
		statement.setInt(++index, bean.getIsLoginShop());
		statement.setInt(++index, bean.getIsNeedAuditing());
		statement.setInt(++index, bean.getIsNeedCredit());
		statement.setInt(++index, bean.getIsNeedIdCard());
		statement.setInt(++index, bean.getIsNeedIdentity());
		statement.setInt(++index, bean.getIsNeedUnit());
		statement.setInt(++index, bean.getIsNoEnterForSign());
		statement.setInt(++index, bean.getIsNotBadAttendance());
		statement.setInt(++index, bean.getIsNotSign());
		statement.setInt(++index, bean.getIsOpenRemark());
		statement.setInt(++index, bean.getIsProxyEnterFor());
		statement.setInt(++index, bean.getIsPublishEnter());
		statement.setInt(++index, bean.getIsScoreAdd());
		statement.setInt(++index, bean.getIsScreen());
		statement.setInt(++index, bean.getIsSendEticket());
		statement.setInt(++index, bean.getIsShowAttachDesc());
		statement.setInt(++index, bean.getIsShowParents());
		statement.setInt(++index, bean.getIsShowTop());
		statement.setInt(++index, bean.getIsSmsNotify());
		statement.setInt(++index, bean.getIsSmsSubmit());
		statement.setInt(++index, bean.getIsSubmitAge());
		statement.setInt(++index, bean.getIsUploadAttach());
		statement.setInt(++index, bean.getIsUploadBookReview());
		statement.setInt(++index, bean.getIsVolunteer());
		statement.setInt(++index, bean.getIsVolunteerUser());
		statement.setInt(++index, bean.getIsWeixinNotify());
		statement.setString(++index, bean.getJsonInfo());
		statement.setInt(++index, bean.getLaterScore());
		statement.setInt(++index, bean.getLeaveDays());
		statement.setInt(++index, bean.getLeaveEarlyScore());
		statement.setInt(++index, bean.getLeaveScore());
		statement.setString(++index, bean.getLimitRdlib());
		statement.setString(++index, bean.getLimitRdtype());
		statement.setString(++index, bean.getName());
		statement.setInt(++index, bean.getNonArrivalScore());
		statement.setString(++index, bean.getNotifyDesc());
		statement.setInt(++index, bean.getOnTimeScore());
		statement.setString(++index, bean.getParents());
		statement.setInt(++index, bean.getPersonTimeLimitNum());
		statement.setString(++index, bean.getPlaybillMaxPic());
		statement.setString(++index, bean.getPlaybillPic());
		statement.setString(++index, bean.getPlaybillPicTag());
		statement.setString(++index, bean.getPrizePic());
		statement.setInt(++index, bean.getProxyEnterForNum());
		statement.setInt(++index, bean.getPublishType());
		statement.setInt(++index, bean.getRegisterNum());
		statement.setInt(++index, bean.getRemarkScore());
		statement.setInt(++index, bean.getScoreType());
		statement.setString(++index, bean.getScreenDesc());
		statement.setInt(++index, bean.getServiceAreaId());
		statement.setInt(++index, bean.getSignDateNum());
		statement.setTimestamp(++index, bean.getSignEndTime());
		statement.setTimestamp(++index, bean.getSignStartTime());
		statement.setString(++index, bean.getSignTime());
		statement.setString(++index, bean.getSmsActTime());
		statement.setInt(++index, bean.getSpecialBrandId());
		// special_desc is written as plain text with setString, though it is read back as a CLOB.
		statement.setString(++index, bean.getSpecialDesc());
		statement.setInt(++index, bean.getSpecialTypeId());
		statement.setInt(++index, bean.getStartAge());
		statement.setInt(++index, bean.getState());
		statement.setInt(++index, bean.getViewCount());
		// 115 here; update(bean) binds the id at the next index.
		return index;
	}
}
