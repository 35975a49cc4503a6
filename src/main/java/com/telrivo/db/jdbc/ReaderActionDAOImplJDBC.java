/*
 * Reads and writes rows of the reader_action table and the companion action_proxy_history table
 * through plain JDBC, turning each row into a ReaderActionBean, ActionProxyHistoryBean or
 * ReaderStatBean. Every public method stands alone: it builds its SQL text in a StringBuffer,
 * takes a connection from DBUtils, runs one statement under a query timeout, and releases result
 * set, statement and connection in a finally block, so no cursor or connection outlives a call.
 * Many readers take a caller-written SQL fragment that is appended after WHERE or ORDER BY, while
 * fixed filters use bound ? parameters. SQL failures are logged and rethrown as DatabaseException,
 * missing rows surface as ObjectNotFoundException, and inserts that do not add exactly one row
 * raise CreateException.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionProxyHistoryBean;
import com.telrivo.db.ReaderActionBean;
import com.telrivo.db.ReaderActionDAO;
import com.telrivo.db.ReaderStatBean;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.ObjectNotFoundException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import net.javaseeker.core.db.DBUtils;

import org.apache.log4j.Logger;

/**
 * Holds no per-call state in fields; each method opens and closes its own JDBC resources. Row
 * mapping is written out inline per method, and each method selects a different column list, so a
 * bean from one reader may leave fields at their defaults that another reader fills in. Check the
 * select list before relying on a field of a returned bean.
 */
public class ReaderActionDAOImplJDBC implements ReaderActionDAO {

    /**
     * One logger shared by all methods; it records the full SQLException before the exception is
     * replaced by a DatabaseException, whose message often carries only the method name.
     */
    private static Logger log = Logger.getLogger(ReaderActionDAOImplJDBC.class);
    private String basicColumn = "special_id, rdid, rdname, libcode, enter_for_time, grade_scores, attendance_score, register_time, attendance_state, state, library_user, valuation, register_user, total_score, time_segment_id, date_id, enter_for_number, attach_desc, parents, defined_field_1, defined_field_2, refuse_content";
    /**
     * Table name with the alias t attached. Methods that build FROM from this field let
     * caller-written predicates qualify columns as t.column, while methods that spell out
     * reader_action without an alias expect bare column names.
     */
    private String tableName = "reader_action t";


    /**
     * Loads one reader_action row by primary key. The id column itself is not selected; the bean's
     * id is copied from the argument. time_segment_id, sign_out_time and action_timing_hours are
     * not in the select list, so those bean fields keep whatever default ReaderActionBean gives
     * them.
     */
    @Override
    public ReaderActionBean getBean(int id) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        // 512 is only the starting capacity; the buffer grows on its own when the SQL text is
        // longer, as several of the select lists in this class are.
        StringBuffer sql = new StringBuffer(512);

        // Every label read with getX below must appear in this list, otherwise the driver throws
        // SQLException at that getX call and the whole read ends as DatabaseException. Keep list
        // and setters in step when adding a column.
        sql.append("SELECT special_id, rdid, rdname, libcode, enter_for_time, grade_scores, attendance_score,");
        sql.append(" register_time, attendance_state, state, library_user, valuation, register_user, total_score,");
        sql.append(" date_id, enter_for_number, attach_desc, parents, defined_field_1, defined_field_2, refuse_content,");
        sql.append(" carry_num, is_extra, enter_for_type, is_sign_out, action_timing_score, gold_rolls_ids,");
        sql.append(" proxy_rdid, proxy_rdname, proxy_identity, proxy_rdsex, proxy_age, proxy_mobile, is_draw");
        sql.append(" FROM reader_action");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            // Ten seconds; a statement that runs longer makes the driver raise SQLException, which
            // the catch below turns into DatabaseException like any other SQL failure.
            statement.setQueryTimeout(10);
            statement.setInt(1, id);

            resultSet = statement.executeQuery();
            // Only the first row is mapped; if several rows matched, the rest are never read and
            // no error is raised.
            if (resultSet.next()) {
                ReaderActionBean bean = new ReaderActionBean();
                bean.setId(id);
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setRdname(resultSet.getString("rdname"));
                bean.setLibcode(resultSet.getString("libcode"));
                // getTimestamp returns null for SQL NULL, whereas getInt returns 0, so a NULL
                // score and a stored 0 look the same in the bean.
                bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
                bean.setGradeScores(resultSet.getInt("grade_scores"));
                bean.setAttendanceScore(resultSet.getInt("attendance_score"));
                bean.setRegisterTime(resultSet.getTimestamp("register_time"));
                bean.setAttendanceState(resultSet.getInt("attendance_state"));
                bean.setState(resultSet.getInt("state"));
                bean.setLibraryUser(resultSet.getString("library_user"));
                bean.setValuation(resultSet.getString("valuation"));
                bean.setRegisterUser(resultSet.getString("register_user"));
                bean.setTotalScore(resultSet.getInt("total_score"));
                bean.setDateId(resultSet.getInt("date_id"));
                bean.setEnterForNumber(resultSet.getInt("enter_for_number"));
                bean.setAttachDesc(resultSet.getString("attach_desc"));
                bean.setParents(resultSet.getString("parents"));
                bean.setDefinedField1(resultSet.getString("defined_field_1"));
                bean.setDefinedField2(resultSet.getString("defined_field_2"));
                bean.setRefuseContent(resultSet.getString("refuse_content"));
                bean.setCarryNum(resultSet.getInt("carry_num"));
                bean.setIsExtra(resultSet.getInt("is_extra"));
                bean.setEnterForType(resultSet.getInt("enter_for_type"));
                bean.setIsSignOut(resultSet.getInt("is_sign_out"));
                bean.setActionTimingScore(resultSet.getInt("action_timing_score"));
                bean.setGoldRollsIds(resultSet.getString("gold_rolls_ids"));
                bean.setProxyRdid(resultSet.getString("proxy_rdid"));
                bean.setProxyRdname(resultSet.getString("proxy_rdname"));
                bean.setProxyIdentity(resultSet.getString("proxy_identity"));
                bean.setProxyRdsex(resultSet.getString("proxy_rdsex"));
                bean.setProxyAge(resultSet.getString("proxy_age"));
                bean.setProxyMobile(resultSet.getString("proxy_mobile"));
                bean.setIsDraw(resultSet.getInt("is_draw"));
                return bean;
            } else {
                // Thrown inside the try but not an SQLException, so it passes straight through the
                // catch to the caller; the finally still closes all three resources.
                throw new ObjectNotFoundException("检索不到ID=" + id + "的记录。");
            }
        } catch (SQLException sqle) {
            // The stack trace goes only to the log; the DatabaseException message names the method
            // but does not include the SQLException text.
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getBean(id).");
        } finally {
            // Closed in the reverse order of acquisition. The finally runs on every exit path,
            // including after the return above has computed its value, so the caller receives a
            // detached bean.
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Inserts one reader_action row from thirty values. No id is written and none is returned, so
     * a caller that needs the new row's id must look it up afterwards, for example with
     * getReaderActionIdByDateId or getBeanBySpecialId. register_user, refuse_content,
     * gold_rolls_ids, is_draw and the sign-out columns are not in the insert list.
     */
    @Override
    public void create(int specialId, String rdid, String rdname, String libcode, java.sql.Timestamp enterForTime, int gradeScores, int attendanceScore, java.sql.Timestamp registerTime, int attendanceState, int state, String libraryUser, String valuation, int dateId, int enterForNumber, String attachDesc, int totalScore, String parents, String definedField1, String definedField2, int carryNum, int isExtra, int enterForType, String proxyRdid, String proxyRdname, String proxyIdentity, String proxyRdsex, String proxyAge, String proxyMobile, java.sql.Timestamp actStartTime, java.sql.Timestamp actEndTime) throws CreateException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;

        StringBuffer sql = new StringBuffer(512);

        // The n-th column name here pairs with bind index n below. Inserting a column in the
        // middle of this list shifts every later index, so the setX calls and the placeholder
        // count must be changed together.
        sql.append("INSERT INTO reader_action (special_id, rdid, rdname, libcode, enter_for_time, grade_scores, attendance_score,");
        sql.append(" register_time, attendance_state, state, library_user, valuation, date_id, enter_for_number, attach_desc, total_score,");
        sql.append(" parents, defined_field_1, defined_field_2, carry_num, is_extra, enter_for_type, proxy_rdid, proxy_rdname, proxy_identity,");
        sql.append(" proxy_rdsex, proxy_age, proxy_mobile, act_start_time, act_end_time)");
        // Sixteen placeholders on this line and fourteen on the next, thirty in all, matching the
        // thirty columns and bind indexes 1 to 30.
        sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,");
        sql.append(" ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());

            statement.setQueryTimeout(10);

            // Indexes follow the column list. For example totalScore is bound at 16 because
            // total_score is the sixteenth column, right after attach_desc, even though it comes
            // later in the Java parameter list than dateId.
            statement.setInt(1, specialId);
            statement.setString(2, rdid);
            statement.setString(3, rdname);
            statement.setString(4, libcode);
            statement.setTimestamp(5, enterForTime);
            statement.setInt(6, gradeScores);
            statement.setInt(7, attendanceScore);
            statement.setTimestamp(8, registerTime);
            statement.setInt(9, attendanceState);
            statement.setInt(10, state);
            statement.setString(11, libraryUser);
            statement.setString(12, valuation);
            statement.setInt(13, dateId);
            statement.setInt(14, enterForNumber);
            statement.setString(15, attachDesc);
            statement.setInt(16, totalScore);
            statement.setString(17, parents);
            statement.setString(18, definedField1);
            statement.setString(19, definedField2);
            statement.setInt(20, carryNum);
            statement.setInt(21, isExtra);
            statement.setInt(22, enterForType);
            statement.setString(23, proxyRdid);
            statement.setString(24, proxyRdname);
            statement.setString(25, proxyIdentity);
            statement.setString(26, proxyRdsex);
            statement.setString(27, proxyAge);
            statement.setString(28, proxyMobile);
            // act_start_time and act_end_time are the last two columns, 29 and 30; they can later
            // be changed by updateActStartTime and updateActTime.
            statement.setTimestamp(29, actStartTime);
            statement.setTimestamp(30, actEndTime);
            // executeUpdate returns the number of rows inserted; any count other than one raises
            // CreateException, which is not an SQLException and so leaves the method without being
            // wrapped by the catch.
            if (statement.executeUpdate() != 1) {
                throw new CreateException("创建记录失败！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：ReaderActionDAOImplJDBC.create.");
        } finally {
            // An insert opens no result set, so only the statement and the connection need
            // closing.
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /*创建代领人记录*/

    @Override
    public void createProxyHistory(String proxyRdid, String identity, String name, String mobile) throws CreateException, DatabaseException {

        // Adds one action_proxy_history row keyed by the proxy reader and identity. The insert
        // does not look for an existing row with the same pair; getActionProxyHistoryBean,
        // updateProxyHistory and deleteProxyHistory all address rows by those same two columns.
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("INSERT INTO action_proxy_history (proxy_rdid, identity, name, mobile)");
        sql.append(" VALUES (?, ?, ?, ?)");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);

            statement.setString(1, proxyRdid);
            statement.setString(2, identity);
            statement.setString(3, name);
            statement.setString(4, mobile);

            // Same one-row rule as create: a count other than one becomes CreateException.
            if (statement.executeUpdate() != 1) {
                throw new CreateException("创建记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            // Unlike getBean's message, this one appends the SQLException's text, so the driver's
            // error reaches whoever reads the DatabaseException.
            throw new DatabaseException("执行SQL语句发生错误：ReaderActionDAOImplJDBC.createProxyHistory." + sqle);
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Returns the first reader_action row that satisfies a caller-written predicate. With no ORDER
     * BY the database decides which row comes first when several match. Unlike getBeansByLimit,
     * the WHERE is added without a length check, so an empty limit yields "WHERE " with nothing
     * after it, which the database rejects and which ends as DatabaseException.
     */
    @Override
    public ReaderActionBean getReaderActionBeanByLimit(String limit) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id, special_id, rdid, rdname, libcode, enter_for_time, grade_scores, attendance_score,");
        sql.append(" register_time, attendance_state, state, library_user, valuation, register_user, total_score,");
        sql.append(" date_id, enter_for_number, attach_desc, parents, defined_field_1, defined_field_2,");
        sql.append(" refuse_content, carry_num, is_extra, enter_for_type, gold_rolls_ids,");
        sql.append(" proxy_rdid, proxy_rdname, proxy_identity, proxy_rdsex, proxy_age, proxy_mobile, is_draw");
        sql.append(" FROM reader_action");
        // limit is pasted in verbatim and must use the bare column names of reader_action, since
        // no alias is declared, for example "special_id = 5 AND state = 1".
        sql.append(" WHERE " + limit);

        try {
            connection = DBUtils.getConnection();
            // No parameters are bound here; every value must already be written into the limit
            // text.
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                ReaderActionBean bean = new ReaderActionBean();
                // Here id comes from the row, because the caller does not know it in advance.
                bean.setId(resultSet.getInt("id"));
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setRdname(resultSet.getString("rdname"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
                bean.setGradeScores(resultSet.getInt("grade_scores"));
                bean.setAttendanceScore(resultSet.getInt("attendance_score"));
                bean.setRegisterTime(resultSet.getTimestamp("register_time"));
                bean.setAttendanceState(resultSet.getInt("attendance_state"));
                bean.setState(resultSet.getInt("state"));
                bean.setLibraryUser(resultSet.getString("library_user"));
                bean.setValuation(resultSet.getString("valuation"));
                bean.setRegisterUser(resultSet.getString("register_user"));
                bean.setTotalScore(resultSet.getInt("total_score"));
                bean.setDateId(resultSet.getInt("date_id"));
                bean.setEnterForNumber(resultSet.getInt("enter_for_number"));
                bean.setAttachDesc(resultSet.getString("attach_desc"));
                bean.setParents(resultSet.getString("parents"));
                bean.setDefinedField1(resultSet.getString("defined_field_1"));
                bean.setDefinedField2(resultSet.getString("defined_field_2"));
                bean.setRefuseContent(resultSet.getString("refuse_content"));
                bean.setCarryNum(resultSet.getInt("carry_num"));
                bean.setIsExtra(resultSet.getInt("is_extra"));
                bean.setEnterForType(resultSet.getInt("enter_for_type"));
                bean.setGoldRollsIds(resultSet.getString("gold_rolls_ids"));
                bean.setProxyRdid(resultSet.getString("proxy_rdid"));
                bean.setProxyRdname(resultSet.getString("proxy_rdname"));
                bean.setProxyIdentity(resultSet.getString("proxy_identity"));
                bean.setProxyRdsex(resultSet.getString("proxy_rdsex"));
                bean.setProxyAge(resultSet.getString("proxy_age"));
                bean.setProxyMobile(resultSet.getString("proxy_mobile"));
                bean.setIsDraw(resultSet.getInt("is_draw"));

                return bean;
            } else {
                // No matching row is reported as ObjectNotFoundException, never as a null return.
                throw new ObjectNotFoundException("检索不到记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getReaderActionBeanByLimit(id).");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Looks up a reader's row for one special_id. If several rows share the pair, only the first
     * the driver returns is mapped, and which one that is is not fixed because there is no ORDER
     * BY. This select also fetches sign_out_time, action_timing_hours, action_timing_score and
     * is_sign_out, which getBean leaves out.
     */
    @Override
    public ReaderActionBean getBeanBySpecialId(int specialId, String rdid) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        // special_id and rdid are not selected; the bean receives them from the arguments a few
        // lines below.
        sql.append("SELECT id, rdname, libcode, enter_for_time, grade_scores, attendance_score,");
        sql.append(" register_time, attendance_state, state, library_user, valuation, register_user, total_score,");
        sql.append(" date_id, enter_for_number, attach_desc, sign_out_time, action_timing_hours,");
        sql.append(" action_timing_score, is_sign_out, parents, defined_field_1, defined_field_2,");
        sql.append(" refuse_content, carry_num, is_extra, enter_for_type, gold_rolls_ids,");
        sql.append(" proxy_rdid, proxy_rdname, proxy_identity, proxy_rdsex, proxy_age, proxy_mobile, is_draw");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND rdid = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);
            statement.setString(2, rdid);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                ReaderActionBean bean = new ReaderActionBean();
                bean.setId(resultSet.getInt("id"));
                // Copied from the arguments, not from the row, so these two fields always equal
                // what the caller passed.
                bean.setSpecialId(specialId);
                bean.setRdid(rdid);

                bean.setRdname(resultSet.getString("rdname"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
                bean.setGradeScores(resultSet.getInt("grade_scores"));
                bean.setAttendanceScore(resultSet.getInt("attendance_score"));
                bean.setRegisterTime(resultSet.getTimestamp("register_time"));
                bean.setAttendanceState(resultSet.getInt("attendance_state"));
                bean.setState(resultSet.getInt("state"));
                bean.setLibraryUser(resultSet.getString("library_user"));
                bean.setValuation(resultSet.getString("valuation"));
                bean.setRegisterUser(resultSet.getString("register_user"));
                bean.setTotalScore(resultSet.getInt("total_score"));
                bean.setDateId(resultSet.getInt("date_id"));
                bean.setEnterForNumber(resultSet.getInt("enter_for_number"));
                bean.setAttachDesc(resultSet.getString("attach_desc"));
                bean.setSignOutTime(resultSet.getTimestamp("sign_out_time"));
                // getDouble yields 0.0 for SQL NULL, so a row whose action_timing_hours is NULL
                // reads as 0.0 hours.
                bean.setActionTimingHours(resultSet.getDouble("action_timing_hours"));
                bean.setActionTimingScore(resultSet.getInt("action_timing_score"));
                bean.setIsSignOut(resultSet.getInt("is_sign_out"));
                bean.setParents(resultSet.getString("parents"));
                bean.setDefinedField1(resultSet.getString("defined_field_1"));
                bean.setDefinedField2(resultSet.getString("defined_field_2"));
                bean.setRefuseContent(resultSet.getString("refuse_content"));
                bean.setCarryNum(resultSet.getInt("carry_num"));
                bean.setIsExtra(resultSet.getInt("is_extra"));
                bean.setEnterForType(resultSet.getInt("enter_for_type"));
                bean.setGoldRollsIds(resultSet.getString("gold_rolls_ids"));
                bean.setProxyRdid(resultSet.getString("proxy_rdid"));
                bean.setProxyRdname(resultSet.getString("proxy_rdname"));
                bean.setProxyIdentity(resultSet.getString("proxy_identity"));
                bean.setProxyRdsex(resultSet.getString("proxy_rdsex"));
                bean.setProxyAge(resultSet.getString("proxy_age"));
                bean.setProxyMobile(resultSet.getString("proxy_mobile"));
                bean.setIsDraw(resultSet.getInt("is_draw"));
                return bean;
            } else {
                throw new ObjectNotFoundException("检索不到记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getBeanBySpecialId(id).");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Returns one page of reader_action rows. The WHERE and ORDER BY parts are caller-written
     * strings, and an empty string drops that clause, so an empty query pages through the whole
     * table. Paging happens on the client through a scrollable result set; no LIMIT or similar
     * text is added to the SQL.
     */
    @Override
    public Collection getBeansByLimit(int offset, int rowsToReturn, String sort, String query) throws DatabaseException, IOException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        // Starts empty and is returned unchanged when the page begins past the last row.
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id, special_id, rdid, rdname, libcode,enter_for_time, grade_scores, attendance_score,");
        sql.append(" register_time, attendance_state, state, library_user, valuation, register_user, total_score,");
        sql.append(" date_id, enter_for_number, attach_desc, is_sign_out, sign_out_time, action_timing_hours,");
        sql.append(" action_timing_score, parents, defined_field_1, defined_field_2, refuse_content, carry_num,");
        sql.append(" is_extra, enter_for_type, gold_rolls_ids,");
        sql.append(" proxy_rdid, proxy_rdname, proxy_identity, proxy_rdsex, proxy_age, proxy_mobile, is_draw");
        sql.append(" FROM reader_action");

        // query.length() is called directly, so a null query throws NullPointerException before
        // any connection is taken; callers pass "" for no filter.
        if (query.length() > 0) {
            sql.append(" WHERE " + query);
        }
        // sort is a raw ORDER BY list such as "register_time DESC, id". Without one, page
        // boundaries depend on the order the database happens to return rows, so a stable sort is
        // needed for consecutive pages to line up.
        if (sort.length() > 0) {
            sql.append(" ORDER BY " + sort);
        }

        try {
            connection = DBUtils.getConnection();
            // TYPE_SCROLL_INSENSITIVE is what makes resultSet.absolute below legal; a forward-only
            // result set does not allow jumping to a row number.
            statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            statement.setQueryTimeout(10);
            // Caps the rows the driver keeps at the end of the requested page. Example: offset 20
            // and rowsToReturn 10 give maxRows 30, so rows 31 and beyond are never fetched. With
            // offset 0 and rowsToReturn 0 the cap is 0, which JDBC treats as no limit.
            statement.setMaxRows(offset + rowsToReturn);
            // The fetch size is only a hint; a driver that rejects it throws SQLException, which
            // is swallowed here so the query still runs with the driver's default fetch size.
            try {
                statement.setFetchSize(rowsToReturn);
            } catch (SQLException sqle) {
            }
            resultSet = statement.executeQuery();
            // absolute is 1-based, hence offset + 1: offset 20 lands on the 21st row. If fewer
            // than offset + 1 rows exist it returns false and the method returns an empty
            // collection rather than throwing.
            boolean loop = resultSet.absolute(offset + 1);
            // Each pass maps the current row and then advances. Continuing the example, rows 21
            // through 30 are read; the size check below stops at ten beans even if the driver
            // ignored maxRows.
            while (loop) {
                ReaderActionBean bean = new ReaderActionBean();
                bean.setId(resultSet.getInt("id"));
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setRdname(resultSet.getString("rdname"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
                bean.setGradeScores(resultSet.getInt("grade_scores"));
                bean.setAttendanceScore(resultSet.getInt("attendance_score"));
                bean.setRegisterTime(resultSet.getTimestamp("register_time"));
                bean.setAttendanceState(resultSet.getInt("attendance_state"));
                bean.setState(resultSet.getInt("state"));
                bean.setLibraryUser(resultSet.getString("library_user"));
                bean.setValuation(resultSet.getString("valuation"));
                bean.setRegisterUser(resultSet.getString("register_user"));
                bean.setTotalScore(resultSet.getInt("total_score"));
                bean.setDateId(resultSet.getInt("date_id"));
                bean.setEnterForNumber(resultSet.getInt("enter_for_number"));
                bean.setAttachDesc(resultSet.getString("attach_desc"));
                bean.setIsSignOut(resultSet.getInt("is_sign_out"));
                bean.setSignOutTime(resultSet.getTimestamp("sign_out_time"));
                bean.setActionTimingHours(resultSet.getDouble("action_timing_hours"));
                bean.setActionTimingScore(resultSet.getInt("action_timing_score"));
                bean.setParents(resultSet.getString("parents"));
                bean.setDefinedField1(resultSet.getString("defined_field_1"));
                bean.setDefinedField2(resultSet.getString("defined_field_2"));
                bean.setRefuseContent(resultSet.getString("refuse_content"));
                bean.setCarryNum(resultSet.getInt("carry_num"));
                bean.setIsExtra(resultSet.getInt("is_extra"));
                bean.setEnterForType(resultSet.getInt("enter_for_type"));
                bean.setGoldRollsIds(resultSet.getString("gold_rolls_ids"));
                bean.setProxyRdid(resultSet.getString("proxy_rdid"));
                bean.setProxyRdname(resultSet.getString("proxy_rdname"));
                bean.setProxyIdentity(resultSet.getString("proxy_identity"));
                bean.setProxyRdsex(resultSet.getString("proxy_rdsex"));
                bean.setProxyAge(resultSet.getString("proxy_age"));
                bean.setProxyMobile(resultSet.getString("proxy_mobile"));
                bean.setIsDraw(resultSet.getInt("is_draw"));
                retValue.add(bean);
                // Checked before next() so the cursor is not moved past the page. With
                // rowsToReturn 0 this equality never holds after the first add; combined with
                // offset 0 (no row cap) every row is returned, while a positive offset gives
                // maxRows equal to offset and absolute fails, so the result is empty.
                if (retValue.size() == rowsToReturn) {
                    break;
                }
                loop = resultSet.next();
            }
            return retValue;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in ReaderActionDAOImplJDBC.getBeansByLimit");
        } finally {
            DBUtils.closeResultSet(resultSet);
            // resetStatement is called before closeStatement, and only in the paged methods, which
            // are the ones that set maxRows and a fetch size on the statement.
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Finds the proxy-history row for a proxy reader and identity pair, the same pair that
     * createProxyHistory, updateProxyHistory and deleteProxyHistory use. If several rows share the
     * pair, only the first returned is mapped.
     */
    @Override
    public ActionProxyHistoryBean getActionProxyHistoryBean(String proxyRdid, String identity) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id, proxy_rdid, identity, name, mobile");
        sql.append(" FROM action_proxy_history");
        sql.append(" WHERE proxy_rdid = ? AND identity = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);
            pstatement.setString(1,proxyRdid);
            pstatement.setString(2,identity);

            resultSet = pstatement.executeQuery();
            if (resultSet.next()) {
                ActionProxyHistoryBean bean = new ActionProxyHistoryBean();
                bean.setId(resultSet.getInt("id"));
                bean.setProxyRdid(resultSet.getString("proxy_rdid"));
                bean.setIdentity(resultSet.getString("identity"));
                bean.setName(resultSet.getString("name"));
                bean.setMobile(resultSet.getString("mobile"));
                return bean;
            } else {
                // The message names only proxyRdid, not identity, so two lookups with the same
                // proxyRdid produce identical messages.
                throw new ObjectNotFoundException("查找不到关键字为" + proxyRdid + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ReaderActionDAOImplJDBC.getActionProxyHistoryBean." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    
    /**
     * Same mapping as getActionProxyHistoryBean but keyed on id, the key that
     * deleteProxyHistoryById takes.
     */
    @Override
    public ActionProxyHistoryBean getActionProxyHistoryBeanById(int id) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id, proxy_rdid, identity, name, mobile");
        sql.append(" FROM action_proxy_history");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);
            pstatement.setInt(1,id);

            resultSet = pstatement.executeQuery();
            if (resultSet.next()) {
                ActionProxyHistoryBean bean = new ActionProxyHistoryBean();
                bean.setId(resultSet.getInt("id"));
                bean.setProxyRdid(resultSet.getString("proxy_rdid"));
                bean.setIdentity(resultSet.getString("identity"));
                bean.setName(resultSet.getString("name"));
                bean.setMobile(resultSet.getString("mobile"));
                return bean;
            } else {
                throw new ObjectNotFoundException("查找不到关键字为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ReaderActionDAOImplJDBC.getActionProxyHistoryBean." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }
    
    /**
     * Pages through reader_action keeping one row per rdid: among rows matching query, only the
     * row with the smallest id for each reader survives. Example: reader R has matching rows with
     * ids 7 and 9 and reader S one with id 8; the page draws from rows 7 and 8. When query is
     * empty no subquery is added, so every row qualifies and readers are not collapsed.
     */
    @Override
    public Collection getBeansByDistinctLimit(int offset, int rowsToReturn, String sort, String query) throws DatabaseException, IOException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id, rdid, special_id, rdname, libcode,enter_for_time, grade_scores, attendance_score,");
        sql.append(" register_time, attendance_state, state, library_user, valuation, register_user, total_score,");
        sql.append(" date_id, enter_for_number, attach_desc, is_sign_out, sign_out_time, action_timing_hours,");
        sql.append(" action_timing_score, parents, defined_field_1, defined_field_2, refuse_content, carry_num, is_extra, enter_for_type, gold_rolls_ids,");
        sql.append(" proxy_rdid, proxy_rdname, proxy_identity, proxy_rdsex, proxy_age, proxy_mobile, is_draw");
        sql.append(" FROM reader_action");

        if (query.length() > 0) {
            // query is applied inside the subquery against reader_action, so it decides which rows
            // compete for MIN(id) and must use bare column names. The outer select then fetches
            // the full row for each chosen id, and sort orders those chosen rows.
            sql.append(" WHERE id IN (SELECT MIN(id) FROM reader_action WHERE " + query + " GROUP BY rdid)");
        }
        if (sort.length() > 0) {
            sql.append(" ORDER BY " + sort);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Thirty seconds here against ten in the plain paged read; the subquery groups the
            // whole filtered set by rdid before the outer rows are fetched.
            statement.setQueryTimeout(30);
            statement.setMaxRows(offset + rowsToReturn);
            try {
                statement.setFetchSize(rowsToReturn);
            } catch (SQLException sqle) {
            }
            resultSet = statement.executeQuery();
            // Same 1-based positioning as the plain paged read; for example page 3 at 15 rows per
            // page is offset 30, maxRows 45, starting at row 31.
            boolean loop = resultSet.absolute(offset + 1);
            while (loop) {
                ReaderActionBean bean = new ReaderActionBean();
                bean.setId(resultSet.getInt("id"));
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setRdname(resultSet.getString("rdname"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
                bean.setGradeScores(resultSet.getInt("grade_scores"));
                bean.setAttendanceScore(resultSet.getInt("attendance_score"));
                bean.setRegisterTime(resultSet.getTimestamp("register_time"));
                bean.setAttendanceState(resultSet.getInt("attendance_state"));
                bean.setState(resultSet.getInt("state"));
                bean.setLibraryUser(resultSet.getString("library_user"));
                bean.setValuation(resultSet.getString("valuation"));
                bean.setRegisterUser(resultSet.getString("register_user"));
                bean.setTotalScore(resultSet.getInt("total_score"));
                bean.setDateId(resultSet.getInt("date_id"));
                bean.setEnterForNumber(resultSet.getInt("enter_for_number"));
                bean.setAttachDesc(resultSet.getString("attach_desc"));
                bean.setIsSignOut(resultSet.getInt("is_sign_out"));
                bean.setSignOutTime(resultSet.getTimestamp("sign_out_time"));
                bean.setActionTimingHours(resultSet.getDouble("action_timing_hours"));
                bean.setActionTimingScore(resultSet.getInt("action_timing_score"));
                bean.setParents(resultSet.getString("parents"));
                bean.setDefinedField1(resultSet.getString("defined_field_1"));
                bean.setDefinedField2(resultSet.getString("defined_field_2"));
                bean.setRefuseContent(resultSet.getString("refuse_content"));
                bean.setCarryNum(resultSet.getInt("carry_num"));
                bean.setIsExtra(resultSet.getInt("is_extra"));
                bean.setEnterForType(resultSet.getInt("enter_for_type"));
                bean.setGoldRollsIds(resultSet.getString("gold_rolls_ids"));
                bean.setProxyRdid(resultSet.getString("proxy_rdid"));
                bean.setProxyRdname(resultSet.getString("proxy_rdname"));
                bean.setProxyIdentity(resultSet.getString("proxy_identity"));
                bean.setProxyRdsex(resultSet.getString("proxy_rdsex"));
                bean.setProxyAge(resultSet.getString("proxy_age"));
                bean.setProxyMobile(resultSet.getString("proxy_mobile"));
                bean.setIsDraw(resultSet.getInt("is_draw"));
                retValue.add(bean);
                if (retValue.size() == rowsToReturn) {
                    break;
                }
                loop = resultSet.next();
            }
            return retValue;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in ReaderActionDAOImplJDBC.getBeansByDistinctLimit");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Pages reader_action rows joined to action_date_arrange on date_id, mapping each through
     * getBeanFromResultSet. Only the columns in this select list reach the bean, so carry_num,
     * is_extra, the sign-out fields and the proxy fields stay at their defaults.
     */
    @Override
    public Collection getBeansByActionDateArrangeLimit(int offset, int rowsToReturn, String sort, String query) throws DatabaseException, IOException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);

        // This list must contain every label getBeanFromResultSet reads, time_segment_id and
        // defined_field_2 included; removing one makes each mapped row fail with SQLException.
        sql.append("SELECT a.id, a.special_id, a.rdid, a.rdname, a.libcode, a.enter_for_time, a.grade_scores, a.attendance_score, a.register_time, a.attendance_state, a.state, a.library_user, a.valuation, a.register_user, a.total_score, a.time_segment_id, a.date_id, a.enter_for_number, a.attach_desc, a.parents, a.defined_field_1, a.defined_field_2, a.refuse_content");
        sql.append(" FROM reader_action a , action_date_arrange b");

        if (query.length() > 0) {
            // The join condition comes first and the caller's predicate follows after AND, so the
            // predicate may qualify columns of either table with a. or b.
            sql.append(" WHERE a.date_id = b.id AND " + query);
        }
        if (sort.length() > 0) {
            sql.append(" ORDER BY " + sort);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            statement.setQueryTimeout(30);
            statement.setMaxRows(offset + rowsToReturn);
            try {
                statement.setFetchSize(rowsToReturn);
            } catch (SQLException sqle) {
            }
            resultSet = statement.executeQuery();
            boolean loop = resultSet.absolute(offset + 1);

            while (loop) {
                // Shared mapper; see getBeanFromResultSet for which fields it fills.
                ReaderActionBean bean = getBeanFromResultSet(resultSet);
                retValue.add(bean);
                if (retValue.size() == rowsToReturn) {
                    break;
                }
                loop = resultSet.next();
            }
            return retValue;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in ReaderActionDAOImplJDBC.getBeansByLimit" + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Combines the join with the one-row-per-rdid rule. The subquery chooses MIN(id) per rdid from
     * reader_action rows matching query, and the outer join keeps a chosen row only when its
     * date_id matches an action_date_arrange id. A chosen row without a matching date row is
     * dropped, and that reader is not replaced by one of its later rows.
     */
    @Override
    public Collection getBeansByActionDateArrangeDistinctLimit(int offset, int rowsToReturn, String sort, String query) throws DatabaseException, IOException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT DISTINCT a.rdid, a.id, a.special_id, a.rdname, a.libcode, a.enter_for_time, a.grade_scores, a.attendance_score, a.register_time, a.attendance_state, a.state, a.library_user, a.valuation, a.register_user, a.total_score, a.time_segment_id, a.date_id, a.enter_for_number, a.attach_desc, a.parents, a.defined_field_1, a.defined_field_2, a.refuse_content");
        sql.append(" FROM reader_action a , action_date_arrange b");

        if (query.length() > 0) {
            // Here query runs inside the subquery, where reader_action has no alias, so it must
            // use bare column names and cannot reference b; in getBeansByActionDateArrangeLimit
            // the same argument can.
            sql.append(" WHERE a.date_id = b.id AND a.id IN (SELECT MIN(id) FROM reader_action WHERE " + query + " GROUP BY rdid)");
        }
        if (sort.length() > 0) {
            sql.append(" ORDER BY " + sort);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Like the other join and grouping reads this one allows thirty seconds before the
            // driver abandons the statement.
            statement.setQueryTimeout(30);
            statement.setMaxRows(offset + rowsToReturn);
            try {
                statement.setFetchSize(rowsToReturn);
            } catch (SQLException sqle) {
            }
            resultSet = statement.executeQuery();
            boolean loop = resultSet.absolute(offset + 1);
            while (loop) {
                ReaderActionBean bean = getBeanFromResultSet(resultSet);
                retValue.add(bean);
                if (retValue.size() == rowsToReturn) {
                    break;
                }
                loop = resultSet.next();
            }
            return retValue;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in ReaderActionDAOImplJDBC.getBeansByActionDateArrangeDistinctLimit" + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Returns every joined row matching limit, in the given order, without paging.
     * getBeanFromResultSet cannot be used for these rows: it reads defined_field_2, which this
     * select omits, so the mapping is written inline and also picks up carry_num and is_extra.
     */
    @Override
    public Collection getBeansByActionDateArrange(String sort, String limit) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT a.id, a.special_id, a.rdid, a.rdname, a.libcode, a.enter_for_time,  a.grade_scores, a.attendance_score, a.register_time, a.parents, a.defined_field_1, a.attendance_state, a.state, a.library_user, a.valuation, a.register_user, a.total_score, a.time_segment_id, a.date_id, a.enter_for_number, a.attach_desc, a.refuse_content, a.carry_num, a.is_extra");
        sql.append(" FROM reader_action a , action_date_arrange b");

        // The join condition a.date_id = b.id is emitted together with the caller's predicate,
        // which may use a. and b. prefixes.
        if (limit.length() > 0) {
            sql.append(" WHERE a.date_id = b.id AND " + limit);
        }
        if (sort.length() > 0) {
            sql.append(" ORDER BY " + sort);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(30);
            resultSet = statement.executeQuery();
            // Reads until the result set is exhausted, so the returned collection holds every
            // joined row that matched, all in memory at once.
            while (resultSet.next()) {
                ReaderActionBean bean = new ReaderActionBean();
                bean.setId(resultSet.getInt("id"));
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setRdname(resultSet.getString("rdname"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
                bean.setGradeScores(resultSet.getInt("grade_scores"));
                bean.setAttendanceScore(resultSet.getInt("attendance_score"));
                bean.setRegisterTime(resultSet.getTimestamp("register_time"));
                bean.setAttendanceState(resultSet.getInt("attendance_state"));
                bean.setState(resultSet.getInt("state"));
                bean.setLibraryUser(resultSet.getString("library_user"));
                bean.setValuation(resultSet.getString("valuation"));
                bean.setRegisterUser(resultSet.getString("register_user"));
                bean.setTotalScore(resultSet.getInt("total_score"));
                // time_segment_id is read only by the date-arrange readers and
                // getBeansByJoinDateLimit; the reader_action-only readers never set it.
                bean.setTimeSegmentId(resultSet.getInt("time_segment_id"));
                bean.setDateId(resultSet.getInt("date_id"));
                bean.setEnterForNumber(resultSet.getInt("enter_for_number"));
                bean.setAttachDesc(resultSet.getString("attach_desc"));
                bean.setParents(resultSet.getString("parents"));
                bean.setDefinedField1(resultSet.getString("defined_field_1"));
                bean.setRefuseContent(resultSet.getString("refuse_content"));
                bean.setCarryNum(resultSet.getInt("carry_num"));
                bean.setIsExtra(resultSet.getInt("is_extra"));
                retValue.add(bean);
            }
            return retValue;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in ReaderActionDAOImplJDBC.getBeansByActionDateArrange" + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Unpaged form of getBeansByActionDateArrangeDistinctLimit: one row per rdid (the lowest
     * matching id), kept only if its date_id matches an action_date_arrange row, with carry_num
     * and is_extra also filled in.
     */
    @Override
    public Collection getBeansByActionDateArrangeDistinct(String sort, String limit) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT a.id, a.special_id, a.rdid, a.rdname, a.libcode, a.parents, a.defined_field_1, a.enter_for_time, a.grade_scores, a.attendance_score, a.register_time, a.attendance_state, a.state, a.library_user, a.valuation, a.register_user, a.total_score, a.time_segment_id, a.date_id, a.enter_for_number, a.attach_desc, a.refuse_content, a.carry_num, a.is_extra");
        sql.append(" FROM reader_action a , action_date_arrange b");

        if (limit.length() > 0) {
            // As in the paged version, limit sits inside the subquery on the unaliased
            // reader_action and so must use bare column names.
            sql.append(" WHERE a.date_id = b.id AND a.id IN (SELECT MIN(id) FROM reader_action WHERE " + limit + " GROUP BY rdid)");
        }
        if (sort.length() > 0) {
            sql.append(" ORDER BY " + sort);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(30);
            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                ReaderActionBean bean = new ReaderActionBean();
                bean.setId(resultSet.getInt("id"));
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setRdname(resultSet.getString("rdname"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
                bean.setGradeScores(resultSet.getInt("grade_scores"));
                bean.setAttendanceScore(resultSet.getInt("attendance_score"));
                bean.setRegisterTime(resultSet.getTimestamp("register_time"));
                bean.setAttendanceState(resultSet.getInt("attendance_state"));
                bean.setState(resultSet.getInt("state"));
                bean.setLibraryUser(resultSet.getString("library_user"));
                bean.setValuation(resultSet.getString("valuation"));
                bean.setRegisterUser(resultSet.getString("register_user"));
                bean.setTotalScore(resultSet.getInt("total_score"));
                bean.setTimeSegmentId(resultSet.getInt("time_segment_id"));
                bean.setDateId(resultSet.getInt("date_id"));
                bean.setEnterForNumber(resultSet.getInt("enter_for_number"));
                bean.setAttachDesc(resultSet.getString("attach_desc"));
                bean.setParents(resultSet.getString("parents"));
                bean.setDefinedField1(resultSet.getString("defined_field_1"));
                bean.setRefuseContent(resultSet.getString("refuse_content"));
                bean.setCarryNum(resultSet.getInt("carry_num"));
                bean.setIsExtra(resultSet.getInt("is_extra"));
                retValue.add(bean);
            }
            return retValue;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in ReaderActionDAOImplJDBC.getBeansByActionDateArrange" + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Totals total_score per reader over rows matching limit and returns one ReaderStatBean per
     * rdid, highest total first. Example: rows (R1, 10), (R1, 5) and (R2, 12) give R1 = 15 then R2
     * = 12. limit is inserted without a length check, so an empty string leaves "WHERE  GROUP BY",
     * which the database rejects and which ends as DatabaseException.
     */
    @Override
    public Collection getReaderStatBeansByLimit(String limit) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);

        // The inner query names its sum total_score, so both the outer ORDER BY and
        // getInt("total_score") see the per-reader sum, not the per-row column. Readers with equal
        // sums come back in no fixed order.
        sql.append("SELECT rdid, total_score FROM (SELECT rdid, SUM(total_score) AS total_score");
        sql.append(" FROM reader_action");
        sql.append(" WHERE " + limit + " GROUP BY rdid) ORDER BY total_score DESC");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(30);
            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                ReaderStatBean bean = new ReaderStatBean();
                bean.setRdid(resultSet.getString("rdid"));
                // A reader whose matching rows all have NULL total_score sums to NULL, which
                // getInt reads as 0.
                bean.setTotalScore(resultSet.getInt("total_score"));
                retValue.add(bean);
            }
            return retValue;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in ReaderActionDAOImplJDBC.getReaderStatBeansByLimit" + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Builds and runs the same statement as getReaderStatBeansByLimit: per-reader sums of
     * total_score over rows matching limit, in descending order of the sum.
     */
    public Collection getReaderStatBeansCategoryByLimit(String category, String limit) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT rdid, total_score FROM (SELECT rdid, SUM(total_score) AS total_score");
        sql.append(" FROM reader_action");
        sql.append(" WHERE " + limit + " GROUP BY rdid) ORDER BY total_score DESC");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(30);
            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                ReaderStatBean bean = new ReaderStatBean();
                bean.setRdid(resultSet.getString("rdid"));
                bean.setTotalScore(resultSet.getInt("total_score"));
                retValue.add(bean);
            }
            return retValue;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in ReaderActionDAOImplJDBC.getReaderStatBeansByLimit" + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Removes one reader_action row by id; no action_proxy_history row is touched. A count of zero
     * becomes ObjectNotFoundException, so deleting the same id twice fails the second time.
     */
    @Override
    public void deleteById(int id) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("DELETE FROM reader_action");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, id);

            int result = statement.executeUpdate();

            // Delete methods check only for zero; the update methods further down demand exactly
            // one changed row.
            if (result == 0) {
                throw new ObjectNotFoundException("不能删除主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.deleteById.");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Deletes every proxy-history row with this proxyRdid and identity. Only a zero count is an
     * error here, so if several rows share the pair they are all removed and the call still
     * succeeds.
     */
    @Override
    public void deleteProxyHistory(String proxyRdid, String identity) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("DELETE FROM action_proxy_history");
        sql.append(" WHERE proxy_rdid = ? AND identity = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);

            statement.setString(1, proxyRdid);
            statement.setString(2, identity);

            int result = statement.executeUpdate();
            if (result == 0) {
                // As in getActionProxyHistoryBean, the message names only proxyRdid.
                throw new ObjectNotFoundException("不能删除主键为 (" + proxyRdid + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.deleteProxyHistory.");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Deletes one proxy-history row by id; zero rows removed becomes ObjectNotFoundException.
     */
    @Override
    public void deleteProxyHistoryById(int id) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("DELETE FROM action_proxy_history");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, id);

            int result = statement.executeUpdate();
            if (result == 0) {
                throw new ObjectNotFoundException("不能删除主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.deleteProxyHistoryById.");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Sets the state column of one row. Like every update below, any count other than one, zero
     * included, becomes ObjectNotFoundException raised inside the try and passed through the catch
     * unwrapped. state 2 removes the row from every counter in this class.
     */
    @Override
    public void updateState(int id, int state) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE reader_action SET state = ? WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, state);
            statement.setInt(2, id);

            int result = statement.executeUpdate();
            if (result != 1) {
                throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：ReaderActionDAOImplJDBC.updateState().");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Sets only is_draw. The value is read back by getBean, getBeanBySpecialId,
     * getReaderActionBeanByLimit and the full-column list readers, but not by the date-arrange or
     * join-date readers.
     */
    @Override
    public void updateIsDraw(int id, int isDraw) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE reader_action SET is_draw = ? WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, isDraw);
            statement.setInt(2, id);

            int result = statement.executeUpdate();
            if (result != 1) {
                throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：ReaderActionDAOImplJDBC.updateIsDraw().");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * is_extra feeds many counters below: rows with a non-zero is_extra drop out of
     * getEnterForNumberBySpecialId, getCarryNumberBySpecialId, getEnterForNumberByDateId and the
     * other methods whose filter includes is_extra = 0, while the variants ending in 2 ignore it.
     */
    @Override
    public void updateIsExtra(int id, int isExtra) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE reader_action SET is_extra = ? WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, isExtra);
            statement.setInt(2, id);

            int result = statement.executeUpdate();
            if (result != 1) {
                throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：ReaderActionDAOImplJDBC.updateIsExtra().");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Replaces the whole gold_rolls_ids string; nothing here appends or merges, so a caller adding
     * one entry must read the old value, for example through getBean, and write the combined text
     * back.
     */
    @Override
    public void updateGoldRollsIds(int id, String goldRollsIds) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE reader_action SET gold_rolls_ids = ? WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, goldRollsIds);
            statement.setInt(2, id);

            int result = statement.executeUpdate();
            if (result != 1) {
                throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：ReaderActionDAOImplJDBC.updateGoldRollsIds().");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Sets state and refuse_content in one statement, so both change together or neither does;
     * updateState alone leaves refuse_content as it was.
     */
    @Override
    public void updateRefuseContent(int id, int state, String refuseContent) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE reader_action SET state = ?, refuse_content = ? WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, state);
            statement.setString(2, refuseContent);
            statement.setInt(3, id);

            int result = statement.executeUpdate();
            if (result != 1) {
                throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：ReaderActionDAOImplJDBC.updateRefuseContent().");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Writes grade_scores and valuation but not total_score. total_score changes only through
     * create, updateAttendanceState, updateSignOut and updateChangeSignOut, so a caller that wants
     * the grade reflected in the total must update it separately.
     */
    @Override
    public void updateGradeScore(int id, int gradeScore, String valuation) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE reader_action SET grade_scores = ?, valuation = ? WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, gradeScore);
            statement.setString(2, valuation);
            statement.setInt(3, id);

            int result = statement.executeUpdate();
            if (result != 1) {
                throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：ReaderActionDAOImplJDBC.updateGradeScore().");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * group_num and group_sign_num are written only here and summed by
     * getEnterForNumberBySpecialIdGroup and getSignNumberBySpecialIdGroup; no reader in this class
     * copies them into a bean.
     */
    @Override
    public void updateGroupNum(int id, int groupNum, int groupSignNum) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE reader_action SET group_num = ?, group_sign_num = ? WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, groupNum);
            statement.setInt(2, groupSignNum);
            statement.setInt(3, id);

            int result = statement.executeUpdate();
            if (result != 1) {
                throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：ReaderActionDAOImplJDBC.updateGroupNum().");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Overwrites attendance_state, attendance_score, total_score and register_time together.
     * total_score is replaced, not added to, so the caller passes the finished total.
     */
    @Override
    public void updateAttendanceState(int id, int attendanceState, int attendanceScore, int totalScore, java.sql.Timestamp registerTime) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        // The attendance_state written here decides which counters include the row: 3 removes it
        // from all of them, and 0, 3 or 4 remove it from the two Arrival counts.
        sql.append("UPDATE reader_action SET attendance_state = ?,  attendance_score = ?, total_score = ?, register_time = ? WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, attendanceState);
            statement.setInt(2, attendanceScore);
            statement.setInt(3, totalScore);
            statement.setTimestamp(4, registerTime);
            statement.setInt(5, id);

            int result = statement.executeUpdate();
            if (result != 1) {
                throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：ReaderActionDAOImplJDBC.updateAttendanceState().");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Records sign-out and adds actionTimingScore to total_score inside the database, so the
     * increment does not depend on a total the caller read earlier. Example: total 30 and
     * actionTimingScore 5 give action_timing_score 5 and total 35; a second call with 5 leaves
     * action_timing_score at 5 but raises the total to 40.
     */
    @Override
    public void updateSignOut(int id, double actionTimingHours, int actionTimingScore, java.sql.Timestamp signOutTime, int isSignOut) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE reader_action SET action_timing_hours = ?,  action_timing_score = ?, sign_out_time = ?,");
        // If total_score is NULL, NULL plus the score is still NULL in SQL, so the row's total
        // stays NULL.
        sql.append(" total_score = total_score + ?, is_sign_out = ?");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setDouble(1, actionTimingHours);
            statement.setInt(2, actionTimingScore);
            statement.setTimestamp(3, signOutTime);
            // The same score is bound twice: index 2 stores it as action_timing_score, index 4
            // adds it to total_score.
            statement.setInt(4, actionTimingScore);
            statement.setInt(5, isSignOut);
            statement.setInt(6, id);

            int result = statement.executeUpdate();
            if (result != 1) {
                throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：ReaderActionDAOImplJDBC.updateSignOut().");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Revises an earlier sign-out: unlike updateSignOut it sets total_score to the given value
     * instead of adding, and it leaves is_sign_out alone. To correct a score from 5 to 8 on a
     * total of 35, the caller passes actionTimingScore 8 and totalScore 38.
     */
    @Override
    public void updateChangeSignOut(int id, double actionTimingHours, int actionTimingScore, java.sql.Timestamp signOutTime, int totalScore) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE reader_action SET action_timing_hours = ?,  action_timing_score = ?, sign_out_time = ?,");
        sql.append(" total_score = ?");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setDouble(1, actionTimingHours);
            statement.setInt(2, actionTimingScore);
            statement.setTimestamp(3, signOutTime);
            statement.setInt(4, totalScore);
            statement.setInt(5, id);

            int result = statement.executeUpdate();
            if (result != 1) {
                throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：ReaderActionDAOImplJDBC.updateChangeSignOut().");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * act_start_time is written here, by updateActTime and by create, but no reader in this class
     * selects it.
     */
    @Override
    public void updateActStartTime(int id, java.sql.Timestamp actStartTime) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE reader_action SET act_start_time = ?");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setTimestamp(1, actStartTime);
            statement.setInt(2, id);

            int result = statement.executeUpdate();
            if (result != 1) {
                throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：ReaderActionDAOImplJDBC.updateActStartTime().");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Sets both activity times in one statement; passing the old start with a new end changes only
     * the end.
     */
    @Override
    public void updateActTime(int id, java.sql.Timestamp actStartTime, java.sql.Timestamp actEndTime) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE reader_action SET act_start_time = ?, act_end_time = ?");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setTimestamp(1, actStartTime);
            statement.setTimestamp(2, actEndTime);
            statement.setInt(3, id);

            int result = statement.executeUpdate();
            if (result != 1) {
                throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：ReaderActionDAOImplJDBC.updateActTime().");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }


    /**
     * Moving a row to another date_id changes which per-date counters include it
     * (getEnterForNumberByDateId and its carry and arrival siblings) and which action_date_arrange
     * row it joins in the date-arrange readers.
     */
    @Override
    public void updateDateId(int id, int dateId) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE reader_action SET date_id = ? WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, dateId);
            statement.setInt(2, id);

            int result = statement.executeUpdate();
            if (result != 1) {
                throw new ObjectNotFoundException("不能修改主键为 (" + id + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL发生错误：ReaderActionDAOImplJDBC.updateDateId().");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Changes name and mobile for the row matching proxyRdid and identity; the key pair itself
     * cannot be changed here. A count other than one is raised as DatabaseException rather than
     * ObjectNotFoundException, so a missing pair and a pair held by two rows both reach the caller
     * as DatabaseException.
     */
    @Override
    public void updateProxyHistory(String proxyRdid, String identity, String name, String mobile) throws ObjectNotFoundException, DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("UPDATE action_proxy_history SET name = ?, mobile = ?");
        sql.append(" WHERE proxy_rdid = ? AND identity = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, name);
            statement.setString(2, mobile);
            statement.setString(3, proxyRdid);
            statement.setString(4, identity);

            int result = statement.executeUpdate();
            if (result != 1) {
                throw new DatabaseException("创建记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ReaderActionDAOImplJDBC.updateProxyHistory." + sqle);
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }


    // 本方法专供方法 getBeansByActionDateArrangeLimit 和 getBeansByActionDateArrangeDistinctLimit 调用
    private ReaderActionBean getBeanFromResultSet(ResultSet resultSet) throws SQLException {
        // Maps the 23 columns common to both date-arrange paged queries. It reads by column label,
        // so a select list missing any of them makes the getX call throw SQLException. Fields not
        // read here, such as carry_num, is_extra, the sign-out and proxy fields and is_draw, stay
        // at their defaults.
        ReaderActionBean bean = new ReaderActionBean();
        bean.setId(resultSet.getInt("id"));
        bean.setSpecialId(resultSet.getInt("special_id"));
        bean.setRdid(resultSet.getString("rdid"));
        bean.setRdname(resultSet.getString("rdname"));
        bean.setLibcode(resultSet.getString("libcode"));
        bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
        bean.setGradeScores(resultSet.getInt("grade_scores"));
        bean.setAttendanceScore(resultSet.getInt("attendance_score"));
        bean.setRegisterTime(resultSet.getTimestamp("register_time"));
        bean.setAttendanceState(resultSet.getInt("attendance_state"));
        bean.setState(resultSet.getInt("state"));
        bean.setLibraryUser(resultSet.getString("library_user"));
        bean.setValuation(resultSet.getString("valuation"));
        bean.setRegisterUser(resultSet.getString("register_user"));
        bean.setTotalScore(resultSet.getInt("total_score"));
        bean.setTimeSegmentId(resultSet.getInt("time_segment_id"));
        bean.setDateId(resultSet.getInt("date_id"));
        bean.setEnterForNumber(resultSet.getInt("enter_for_number"));
        bean.setAttachDesc(resultSet.getString("attach_desc"));
        bean.setParents(resultSet.getString("parents"));
        bean.setDefinedField1(resultSet.getString("defined_field_1"));
        bean.setDefinedField2(resultSet.getString("defined_field_2"));
        bean.setRefuseContent(resultSet.getString("refuse_content"));
        return bean;
    }

    /**
     * Counts joined rows, the total that pairs with getBeansByActionDateArrangeLimit when sizing
     * pages; a reader with three matching rows counts three. Passing the same limit to both keeps
     * the count in line with the pages.
     */
    @Override
    public int getNumberOfByActionDateArrangeLimit(String limit) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        // COUNT(*) returns exactly one row even when nothing matches, with the value 0.
        sql.append("SELECT COUNT(*)");
        sql.append(" FROM reader_action a, action_date_arrange b");

        if (limit.length() > 0) {
            sql.append(" WHERE a.date_id = b.id AND " + limit);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(20);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getNumberOfByActionDateArrangeLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Counts distinct readers among joined rows matching limit. Example: reader R with rows on two
     * dates and reader S with one row give 2, where getNumberOfByActionDateArrangeLimit gives 3.
     */
    @Override
    public int getNumberOfByActionDateArrangeDistinctLimit(String limit) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(DISTINCT a.rdid)");
        sql.append(" FROM reader_action a, action_date_arrange b");

        if (limit.length() > 0) {
            sql.append(" WHERE a.date_id = b.id AND " + limit);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(20);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getNumberOfByActionDateArrangeDistinctLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Counts matching reader_action rows; an empty limit counts the whole table. It pairs with the
     * reader_action-only readers that take the same query text.
     */
    @Override
    public int getNumberOfBeansByLimit(String limit) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(*)");
        sql.append(" FROM reader_action");

        if (limit.length() > 0) {
            sql.append(" WHERE " + limit);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(20);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getNumberOfBeansByLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Counts distinct special_id values, not readers: rows (R1, special 4), (R2, special 4) and
     * (R1, special 6) give 2. getNumberOfReaderActionBeansByDistinctLimit is the rdid-based count.
     */
    @Override
    public int getNumberOfBeansByDistinctLimit(String limit) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(DISTINCT special_id)");
        sql.append(" FROM reader_action");

        if (limit.length() > 0) {
            sql.append(" WHERE " + limit);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(20);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getNumberOfBeansByDistinctLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Sums action_timing_hours over matching rows. SUM skips NULL values, and when no row matches
     * SUM is NULL and getDouble returns 0.0, so no rows and all-zero rows both read as 0.0.
     * Example: rows with 1.5, NULL and 2.0 hours give 3.5.
     */
    @Override
    public double getActionTimingHoursByLimit(String limit) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT SUM(action_timing_hours)");
        sql.append(" FROM reader_action");

        if (limit.length() > 0) {
            sql.append(" WHERE " + limit);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(20);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getDouble(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getActionTimingHoursByLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Highest enter_for_number among rows of one special_id. With no rows MAX is NULL and getInt
     * returns 0, so max + 1 gives 1 for the first row of a special_id.
     */
    @Override
    public int getMaxEnterForNumberBySpecialId(int specialId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT MAX(enter_for_number)");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(20);
            statement.setInt(1, specialId);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getMaxEnterForNumberBySpecialId." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Counts distinct readers in a special_id, leaving out rows with attendance_state 3, state 2
     * or a non-zero is_extra. Inequality tests are not true for NULL in SQL, so rows with NULL
     * attendance_state or state are left out too. getEnterForNumberBySpecialId counts rows
     * instead, so a reader with two rows adds 2 there and 1 here.
     */
    @Override
    public int getEnterForNumberBySpecialIdAllEnterFor(int specialId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(DISTINCT rdid)");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND attendance_state != 3 AND state != 2 AND is_extra = 0");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(20);
            statement.setInt(1, specialId);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getEnterForNumberBySpecialIdAllEnterFor." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Sums group_num, as written by updateGroupNum, under the same attendance and state filter but
     * without the is_extra test. NULL group_num adds nothing; if every value is NULL or no row
     * matches, the result is 0.
     */
    @Override
    public int getEnterForNumberBySpecialIdGroup(int specialId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT SUM(group_num)");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND attendance_state != 3 AND state != 2");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(20);
            statement.setInt(1, specialId);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getEnterForNumberBySpecialIdGroup." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Same filter and NULL handling as getEnterForNumberBySpecialIdGroup, summing group_sign_num
     * instead.
     */
    @Override
    public int getSignNumberBySpecialIdGroup(int specialId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT SUM(group_sign_num)");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND attendance_state != 3 AND state != 2");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(20);
            statement.setInt(1, specialId);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getSignNumberBySpecialIdGroup." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Same reader count as getEnterForNumberBySpecialIdAllEnterFor without the is_extra = 0 test,
     * so rows flagged through updateIsExtra count as well. Example: R1 with a normal row and R2
     * with only extra rows give 1 there and 2 here.
     */
    @Override
    public int getEnterForNumberBySpecialIdAllEnterFor2(int specialId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(DISTINCT rdid)");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND attendance_state != 3 AND state != 2");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getEnterForNumberBySpecialIdAllEnterFor." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * carry_num of one reader's qualifying row in a special_id. If several rows qualify, only the
     * first returned is used; if none does, or carry_num is NULL, the result is 0.
     */
    @Override
    public int getRdidCarryNumBySpecialIdAllEnterFor(int specialId, String rdid) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT carry_num");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND rdid = ? AND attendance_state != 3 AND state != 2 AND is_extra = 0");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);
            statement.setString(2, rdid);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getRdidCarryNumBySpecialIdAllEnterFor." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * As getRdidCarryNumBySpecialIdAllEnterFor but without the is_extra test, so an extra row can
     * supply the value.
     */
    @Override
    public int getRdidCarryNumBySpecialIdAllEnterFor2(int specialId, String rdid) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT carry_num");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND rdid = ? AND attendance_state != 3 AND state != 2");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);
            statement.setString(2, rdid);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getRdidCarryNumBySpecialIdAllEnterFor." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Distinct rdid values under the same filter as getEnterForNumberBySpecialIdAllEnterFor, so on
     * unchanged data the Vector's size equals that count. Order is whatever the database's
     * DISTINCT produces; an empty Vector means no qualifying reader.
     */
    @Override
    public Vector getCarryRdidsBySpecialIdAllEnterFor(int specialId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        Vector rdidV = new Vector();

        sql.append("SELECT DISTINCT rdid");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND attendance_state != 3 AND state != 2 AND is_extra = 0");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);

            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                rdidV.add(resultSet.getString("rdid"));
            }
            return rdidV;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getCarryRdidsBySpecialIdAllEnterFor." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Same list without the is_extra test; its size matches
     * getEnterForNumberBySpecialIdAllEnterFor2.
     */
    @Override
    public Vector getCarryRdidsBySpecialIdAllEnterFor2(int specialId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        Vector rdidV = new Vector();

        sql.append("SELECT DISTINCT rdid");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND attendance_state != 3 AND state != 2");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);

            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                rdidV.add(resultSet.getString("rdid"));
            }
            return rdidV;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getCarryRdidsBySpecialIdAllEnterFor." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Broadest of the three rdid lists: only state 2 excludes a row, while attendance_state and
     * is_extra are ignored.
     */
    @Override
    public Vector getCarryRdidsBySpecialIdAllEnterFor3(int specialId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        Vector rdidV = new Vector();

        sql.append("SELECT DISTINCT rdid");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND state != 2");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);

            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                rdidV.add(resultSet.getString("rdid"));
            }
            return rdidV;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getCarryRdidsBySpecialIdAllEnterFor3." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Counts qualifying rows (not readers) for one special_id and date_id, with attendance_state
     * 3, state 2 and non-zero is_extra excluded.
     */
    @Override
    public int getEnterForNumberByDateId(int specialId, int dateId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(*)");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND date_id = ? AND attendance_state != 3 AND state !=2 AND is_extra = 0");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);
            statement.setInt(2, dateId);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getEnterForNumberByDateId." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Sums carry_num over the same rows that getEnterForNumberByDateId counts; NULL values add
     * nothing, and no matching row gives 0.
     */
    @Override
    public int getCarryEnterForNumberByDateId(int specialId, int dateId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT SUM(carry_num)");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND date_id = ? AND attendance_state != 3 AND state !=2 AND is_extra = 0");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);
            statement.setInt(2, dateId);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getCarryEnterForNumberByDateId." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Narrower than getEnterForNumberByDateId: attendance_state 0 and 4 are excluded as well as 3,
     * so for the same special_id and date this count is never larger than that one.
     */
    @Override
    public int getEnterForNumberByDateIdArrival(int specialId, int dateId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(*)");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND date_id = ? AND attendance_state NOT IN (0, 3, 4) AND state !=2 AND is_extra = 0");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);
            statement.setInt(2, dateId);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getEnterForNumberByDateId." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Counts qualifying rows for a special_id across all dates;
     * getEnterForNumberBySpecialIdAllEnterFor counts distinct readers under the same filter.
     */
    @Override
    public int getEnterForNumberBySpecialId(int specialId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(*)");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND attendance_state != 3 AND state != 2 AND is_extra = 0");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getEnterForNumberBySpecialId." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Row count without the is_extra test, so it is never smaller than
     * getEnterForNumberBySpecialId for the same special_id.
     */
    @Override
    public int getEnterForNumberBySpecialId2(int specialId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(*)");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND attendance_state != 3 AND state != 2");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getEnterForNumberBySpecialId." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Sums carry_num over the rows getEnterForNumberBySpecialId counts; no row or only NULL values
     * give 0.
     */
    @Override
    public int getCarryNumberBySpecialId(int specialId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT SUM(carry_num)");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND attendance_state != 3 AND state != 2 AND is_extra = 0");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getCarryNumberBySpecialId." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * carry_num sum without the is_extra test, the counterpart of getEnterForNumberBySpecialId2.
     */
    @Override
    public int getCarryNumberBySpecialId2(int specialId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT SUM(carry_num)");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND attendance_state != 3 AND state != 2");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getCarryNumberBySpecialId." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Returns the id of the reader's row for one special_id and date_id, or 0 when there is none,
     * so 0 serves as not found. If several rows match, the first returned wins.
     * isExistByUnique(rdid, specialId, dateId) asks the same question as a boolean.
     */
    @Override
    public int getReaderActionIdByDateId(int specialId, String rdid, int dateId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND rdid = ? AND date_id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);
            statement.setString(2, rdid);
            statement.setInt(3, dateId);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getReaderActionIdByDateId." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Counts rows for a special_id whose attendance_state is none of 0, 3 or 4, with state 2 and
     * extra rows excluded; it is never larger than getEnterForNumberBySpecialId.
     */
    @Override
    public int getEnterForNumberBySpecialIdArrival(int specialId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(*)");
        sql.append(" FROM reader_action");
        sql.append(" WHERE special_id = ? AND attendance_state NOT IN (0, 3, 4) AND state != 2 AND is_extra = 0");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, specialId);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getEnterForNumberBySpecialIdArrival." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Counts rows for a raw predicate like getNumberOfBeansByLimit, and also echoes the SQL to
     * standard output and appends it to the DatabaseException message on failure.
     */
    @Override
    public int getNumberOfReaderActionBeansByLimit(String query) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(*)");
        sql.append(" FROM reader_action");

        if (query.length() > 0) {
            sql.append(" WHERE " + query);
        }

        // Printed on every call, before the connection is taken, so it appears even when the query
        // later fails.
        System.out.println("getNumberOfReaderActionBeansByLimit:" + sql.toString());
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getNumberOfReaderActionBeansByLimit." + sqle + sql.toString());
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Counts distinct readers for a raw predicate, the count that matches the one-row-per-rdid
     * pages of getBeansByDistinctLimit when given the same query.
     */
    @Override
    public int getNumberOfReaderActionBeansByDistinctLimit(String query) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(DISTINCT rdid)");
        sql.append(" FROM reader_action");

        // Trimmed first, so a string of only spaces adds no WHERE clause and the whole table is
        // counted.
        query = query.trim();
        if (query.length() > 0) {
            sql.append(" WHERE " + query);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getNumberOfReaderActionBeansByDistinctLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    // query 中的 ? 占位符按顺序绑定 list 中的参数
    public int getNumberOfReaderActionBeansByLimit(String query, List list) throws DatabaseException {

        // Counts rows in reader_action aliased t, binding list elements to the ? marks of query in
        // order. Example: query "t.special_id = ? AND t.state != ?" with list [12, 2] binds 12 to
        // the first mark and 2 to the second. Too few values leave a mark unbound and too many
        // exceed the mark count; either way the driver throws SQLException and the caller gets
        // DatabaseException.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(*)");
        sql.append(" FROM " + tableName);

        query = query.trim();
        if (query.length() > 0) {
            sql.append(" WHERE " + query);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            // An empty list binds nothing, which fits a query with no ? marks.
            for (int i = 0; i < list.size(); i++) {
                // setObject lets the driver choose the SQL type from each element's Java class, so
                // an Integer goes as a number and a String as text; JDBC indexes start at 1, hence
                // i + 1.
                statement.setObject(i + 1, list.get(i));
            }

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getNumberOfReaderActionBeansByLimit.");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Tells whether any row has this id, using the t-aliased table name; the count is never
     * returned.
     */
    @Override
    public boolean isExistById(int id) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(*)");
        sql.append(" FROM " + tableName);
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setInt(1, id);

            resultSet = statement.executeQuery();
            // COUNT(*) always yields exactly one row, so the result of next() is not checked
            // before reading column 1.
            resultSet.next();
            int count = resultSet.getInt(1);
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getById(id).");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * True if the reader has any row for the special_id, whatever its state or date; the
     * three-argument overload narrows this to one date_id.
     */
    @Override
    public boolean isExistByUnique(String rdid, int specialId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(*)");
        sql.append(" FROM " + tableName);
        sql.append(" WHERE rdid = ? AND special_id=?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, rdid);
            statement.setInt(2, specialId);

            resultSet = statement.executeQuery();
            resultSet.next();
            int count = resultSet.getInt(1);
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getById(id).");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }

    }

    /**
     * Unpaged counterpart of getBeansByLimit(offset, ...): same columns and clause rules, every
     * matching row returned. It uses an ordinary statement because it only moves forward with
     * next().
     */
    @Override
    public Collection getBeansByLimit(String sort, String query) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id, special_id, rdid, rdname, libcode, enter_for_time, grade_scores, attendance_score,");
        sql.append(" register_time, attendance_state, state, library_user, valuation, register_user, total_score,");
        sql.append(" date_id, enter_for_number, attach_desc, is_sign_out, sign_out_time, action_timing_hours,");
        sql.append(" action_timing_score, parents, defined_field_1, defined_field_2, refuse_content, carry_num, is_extra, enter_for_type, gold_rolls_ids,");
        sql.append(" proxy_rdid, proxy_rdname, proxy_identity, proxy_rdsex, proxy_age, proxy_mobile, is_draw");
        sql.append(" FROM reader_action");

        // Empty query and sort drop their clauses here too, so ("", "") returns every row of the
        // table.
        if (query.length() > 0) {
            sql.append(" WHERE " + query);
        }
        if (sort.length() > 0) {
            sql.append(" ORDER BY " + sort);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(20);
            resultSet = statement.executeQuery();

            while (resultSet.next()) {
                ReaderActionBean bean = new ReaderActionBean();
                bean.setId(resultSet.getInt("id"));
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setRdname(resultSet.getString("rdname"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
                bean.setGradeScores(resultSet.getInt("grade_scores"));
                bean.setAttendanceScore(resultSet.getInt("attendance_score"));
                bean.setRegisterTime(resultSet.getTimestamp("register_time"));
                bean.setAttendanceState(resultSet.getInt("attendance_state"));
                bean.setState(resultSet.getInt("state"));
                bean.setLibraryUser(resultSet.getString("library_user"));
                bean.setValuation(resultSet.getString("valuation"));
                bean.setRegisterUser(resultSet.getString("register_user"));
                bean.setTotalScore(resultSet.getInt("total_score"));
                bean.setDateId(resultSet.getInt("date_id"));
                bean.setEnterForNumber(resultSet.getInt("enter_for_number"));
                bean.setAttachDesc(resultSet.getString("attach_desc"));
                bean.setIsSignOut(resultSet.getInt("is_sign_out"));
                bean.setSignOutTime(resultSet.getTimestamp("sign_out_time"));
                bean.setActionTimingHours(resultSet.getDouble("action_timing_hours"));
                bean.setActionTimingScore(resultSet.getInt("action_timing_score"));
                bean.setRefuseContent(resultSet.getString("refuse_content"));
                bean.setCarryNum(resultSet.getInt("carry_num"));
                bean.setIsExtra(resultSet.getInt("is_extra"));
                bean.setParents(resultSet.getString("parents"));
                bean.setDefinedField1(resultSet.getString("defined_field_1"));
                bean.setDefinedField2(resultSet.getString("defined_field_2"));
                bean.setEnterForType(resultSet.getInt("enter_for_type"));
                bean.setGoldRollsIds(resultSet.getString("gold_rolls_ids"));
                bean.setProxyRdid(resultSet.getString("proxy_rdid"));
                bean.setProxyRdname(resultSet.getString("proxy_rdname"));
                bean.setProxyIdentity(resultSet.getString("proxy_identity"));
                bean.setProxyRdsex(resultSet.getString("proxy_rdsex"));
                bean.setProxyAge(resultSet.getString("proxy_age"));
                bean.setProxyMobile(resultSet.getString("proxy_mobile"));
                bean.setIsDraw(resultSet.getInt("is_draw"));
                retValue.add(bean);
            }
            return retValue;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in ReaderActionDAOImplJDBC.getBeansByLimit");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Unpaged one-row-per-rdid read; as in the paged version, an empty query adds no subquery and
     * so no collapsing by reader. gold_rolls_ids and defined_field_2 are not set on these beans.
     */
    @Override
    public Collection getBeansByDistinctLimit(String sort, String query) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id, special_id, rdid, rdname, libcode, enter_for_time, grade_scores, attendance_score,");
        sql.append(" register_time, attendance_state, state, library_user, valuation, register_user, total_score,");
        sql.append(" date_id, enter_for_number, attach_desc, is_sign_out, sign_out_time, action_timing_hours,");
        sql.append(" action_timing_score, parents, defined_field_1, defined_field_2, refuse_content, carry_num, is_extra, enter_for_type,");
        sql.append(" proxy_rdid, proxy_rdname, proxy_identity, proxy_rdsex, proxy_age, proxy_mobile, is_draw");
        sql.append(" FROM reader_action");

        if (query.length() > 0) {
            // The predicate sits inside the subquery over the unaliased reader_action, so it takes
            // bare column names.
            sql.append(" WHERE id IN (SELECT MIN(id) FROM reader_action WHERE " + query + " GROUP BY rdid)");
        }
        if (sort.length() > 0) {
            sql.append(" ORDER BY " + sort);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(20);
            resultSet = statement.executeQuery();

            while (resultSet.next()) {
                ReaderActionBean bean = new ReaderActionBean();
                bean.setId(resultSet.getInt("id"));
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setRdname(resultSet.getString("rdname"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
                bean.setGradeScores(resultSet.getInt("grade_scores"));
                bean.setAttendanceScore(resultSet.getInt("attendance_score"));
                bean.setRegisterTime(resultSet.getTimestamp("register_time"));
                bean.setAttendanceState(resultSet.getInt("attendance_state"));
                bean.setState(resultSet.getInt("state"));
                bean.setLibraryUser(resultSet.getString("library_user"));
                bean.setValuation(resultSet.getString("valuation"));
                bean.setRegisterUser(resultSet.getString("register_user"));
                bean.setTotalScore(resultSet.getInt("total_score"));
                bean.setDateId(resultSet.getInt("date_id"));
                bean.setEnterForNumber(resultSet.getInt("enter_for_number"));
                bean.setAttachDesc(resultSet.getString("attach_desc"));
                bean.setIsSignOut(resultSet.getInt("is_sign_out"));
                bean.setSignOutTime(resultSet.getTimestamp("sign_out_time"));
                bean.setActionTimingHours(resultSet.getDouble("action_timing_hours"));
                bean.setActionTimingScore(resultSet.getInt("action_timing_score"));
                bean.setRefuseContent(resultSet.getString("refuse_content"));
                bean.setCarryNum(resultSet.getInt("carry_num"));
                bean.setIsExtra(resultSet.getInt("is_extra"));
                bean.setParents(resultSet.getString("parents"));
                bean.setDefinedField1(resultSet.getString("defined_field_1"));
                bean.setEnterForType(resultSet.getInt("enter_for_type"));
                bean.setProxyRdid(resultSet.getString("proxy_rdid"));
                bean.setProxyRdname(resultSet.getString("proxy_rdname"));
                bean.setProxyIdentity(resultSet.getString("proxy_identity"));
                bean.setProxyRdsex(resultSet.getString("proxy_rdsex"));
                bean.setProxyAge(resultSet.getString("proxy_age"));
                bean.setProxyMobile(resultSet.getString("proxy_mobile"));
                bean.setIsDraw(resultSet.getInt("is_draw"));
                retValue.add(bean);
            }
            return retValue;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in ReaderActionDAOImplJDBC.getBeansByDistinctLimit");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Lists every proxy-history row for one proxy reader, in the order the database returns them;
     * an unknown proxyRdid gives an empty collection rather than ObjectNotFoundException. A
     * failure here is not logged; only the DatabaseException message carries the SQLException
     * text.
     */
    @Override
    public Collection getActionProxyHistoryBeans(String proxyRdid) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id, proxy_rdid, identity, name, mobile");
        sql.append(" FROM action_proxy_history");
        sql.append(" WHERE proxy_rdid = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, proxyRdid);

            resultSet = statement.executeQuery();

            while (resultSet.next()) {
                ActionProxyHistoryBean bean = new ActionProxyHistoryBean();
                bean.setId(resultSet.getInt("id"));
                bean.setProxyRdid(resultSet.getString("proxy_rdid"));
                bean.setIdentity(resultSet.getString("identity"));
                bean.setName(resultSet.getString("name"));
                bean.setMobile(resultSet.getString("mobile"));
                retValue.add(bean);
            }

            return retValue;
        } catch (SQLException sqle) {
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getActionProxyHistoryBeans(pk)." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Counts rows over reader_action t and action_date_arrange a. No join condition is added, so
     * query supplies it together with any filter, for example "t.date_id = a.id AND t.special_id =
     * 5", using the aliases t and a.
     */
    @Override
    public int getNumberOfBeansByJoinDateLimit(String query) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        // COUNT(t.id) counts only rows whose t.id is not NULL.
        sql.append("SELECT COUNT(t.id)");
        sql.append(" FROM reader_action t, action_date_arrange a");

        // Trimmed, so a blank query emits no WHERE at all.
        query = query.trim();
        if (query.length() > 0) {
            sql.append(" WHERE " + query);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(20);

            resultSet = statement.executeQuery();
            if (resultSet.next()) {
                return resultSet.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getNumberOfReaderActionBeansByLimit.");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * Paged reader for the same t and a join as getNumberOfBeansByJoinDateLimit; query carries the
     * join and filters, and sort may use t. or a. columns. Only nineteen columns are selected, so
     * parents, the defined fields, refuse_content, carry, sign-out and proxy data are not set on
     * the beans.
     */
    @Override
    public Collection getBeansByJoinDateLimit(int offset, int rowsToReturn, String sort, String query) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);


        sql.append("SELECT t.id, t.special_id, t.rdid, t.rdname, t.libcode, t.enter_for_time, t.grade_scores, t.attendance_score, t.register_time, t.attendance_state, t.state, t.library_user, t.valuation, t.register_user, t.total_score, t.time_segment_id, t.date_id, t.enter_for_number, t.attach_desc");
        sql.append(" FROM reader_action t, action_date_arrange a");

        if (query.length() > 0) {
            sql.append(" WHERE " + query);
        }
        if (sort.length() > 0) {
            sql.append(" ORDER BY " + sort);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            statement.setQueryTimeout(20);
            // Same client-side paging as getBeansByLimit: maxRows ends at the last row of the page
            // and absolute(offset + 1) starts it, so offset 0 and rowsToReturn 25 read rows 1 to
            // 25.
            statement.setMaxRows(offset + rowsToReturn);
            try {
                statement.setFetchSize(rowsToReturn);
            } catch (SQLException sqle) {
            }
            resultSet = statement.executeQuery();
            boolean loop = resultSet.absolute(offset + 1);
            while (loop) {
                ReaderActionBean bean = new ReaderActionBean();
                bean.setId(resultSet.getInt("id"));
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setRdname(resultSet.getString("rdname"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setEnterForTime(resultSet.getTimestamp("enter_for_time"));
                bean.setGradeScores(resultSet.getInt("grade_scores"));
                bean.setAttendanceScore(resultSet.getInt("attendance_score"));
                bean.setRegisterTime(resultSet.getTimestamp("register_time"));
                bean.setAttendanceState(resultSet.getInt("attendance_state"));
                bean.setState(resultSet.getInt("state"));
                bean.setLibraryUser(resultSet.getString("library_user"));
                bean.setValuation(resultSet.getString("valuation"));
                bean.setRegisterUser(resultSet.getString("register_user"));
                bean.setTotalScore(resultSet.getInt("total_score"));
                bean.setTimeSegmentId(resultSet.getInt("time_segment_id"));
                bean.setDateId(resultSet.getInt("date_id"));
                bean.setEnterForNumber(resultSet.getInt("enter_for_number"));
                bean.setAttachDesc(resultSet.getString("attach_desc"));
                retValue.add(bean);
                if (retValue.size() == rowsToReturn) {
                    break;
                }
                loop = resultSet.next();
            }
            return retValue;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("Error executing SQL in ReaderActionDAOImplJDBC.getBeansByLimit");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * True if the reader has a row for this special_id on this date_id; getReaderActionIdByDateId
     * returns the matching id instead.
     */
    @Override
    public boolean isExistByUnique(String rdid, int specialId, int dateId) throws DatabaseException {

        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT COUNT(*)");
        sql.append(" FROM " + tableName);
        sql.append(" WHERE rdid = ? AND special_id=? AND date_id=?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, rdid);
            statement.setInt(2, specialId);
            statement.setInt(3, dateId);

            resultSet = statement.executeQuery();
            // As in the other existence checks, COUNT(*) guarantees one row, so next() is not
            // tested.
            resultSet.next();
            int count = resultSet.getInt(1);
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误： ReaderActionDAOImplJDBC.getById(id).");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }


}
