/*
 * Stores and loads the records behind reader conduct credit: blacklist and bad-credit rules keyed
 * by libcode, their per-category variants, and the bad-credit, blacklist, bad-attendance, SMS and
 * e-ticket rows keyed by numeric id. Each method stands alone and follows the same path: build the
 * SQL text, borrow a connection from DBUtils, bind parameters, set a query timeout, run one
 * statement, map any rows into beans, and close result set, statement and connection in a finally
 * block. Calls share no state except the static dirty flag, so they can be made in any order.
 * Driver errors become DatabaseException, while a missing or unchanged row becomes
 * ObjectNotFoundException, CreateException or DatabaseException, depending on the method.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionBadAttendanceBean;
import com.telrivo.db.ActionBadCreditBean;
import com.telrivo.db.ActionBadCreditRuleBean;
import com.telrivo.db.ActionBlacklistRuleBean;
import com.telrivo.db.ActionCreditDAO;
import com.telrivo.db.ActionEticketBean;
import com.telrivo.db.ActionReaderBlacklistBean;
import com.telrivo.db.ActionSendSmsBean;
import com.telrivo.exception.CreateException;
import com.telrivo.exception.DatabaseException;
import com.telrivo.exception.DuplicateKeyException;
import com.telrivo.exception.ObjectNotFoundException;
import com.telrivo.util.DateUtil;

import java.sql.Connection;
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
 * Implements ActionCreditDAO with plain JDBC; it has no instance fields, and every call opens and
 * closes its own connection, so no JDBC resource outlives a single call.
 */
public class ActionCreditDAOImplJDBC implements ActionCreditDAO {
    /**
     * One logger for the class; most methods write the failing SQLException here with its stack
     * trace before wrapping it, so the log keeps detail that the wrapped message drops.
     */
    static private Logger log = Logger.getLogger(ActionCreditDAOImplJDBC.class);
    /**
     * Static, so there is exactly one value for every instance in the JVM; it starts as true and
     * changes only through setDirty.
     */
    static private boolean m_dirty = true;

    /**
     * Returns the shared flag as last set; nothing in this class reads it.
     */
    public static boolean isDirty() {
        return m_dirty;
    }

    /**
     * Overwrites the single shared copy, so the new value is what isDirty returns for every
     * instance afterwards.
     */
    static public void setDirty(boolean dirty) {
        m_dirty = dirty;
    }

    /**
     * 通过主键查找动作诚信黑名单规则
     *
     * @param libcode 主键
     * @throws ObjectNotFoundException 查不到记录
     * @throws DatabaseException       sql执行异常
     */
    @Override
    public void findBlacklistRuleByPrimaryKey(String libcode) throws ObjectNotFoundException, DatabaseException {
        // All three start as null so the finally block can pass whatever was actually opened to
        // the DBUtils close helpers, even when getConnection or prepareStatement fails first.
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // Only libcode is selected because the method checks that a row exists; the column value
        // is never read back.
        sql.append("SELECT libcode FROM action_blacklist_rule");
        sql.append(" WHERE libcode = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            // The key is bound as a parameter rather than concatenated, so any characters in
            // libcode reach the database as data.
            pstatement.setString(1, libcode);
            // The timeout is in seconds; a query that runs past it ends with an SQLException,
            // which the catch below turns into DatabaseException.
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();
            // A missing first row is the only failure signal. ObjectNotFoundException is not an
            // SQLException, so it skips the catch below and reaches the caller unchanged, while
            // the finally block still releases everything.
            if (!rs.next()) {
                //查询不到记录？!
                throw new ObjectNotFoundException("查找不到记录");
            }
        } catch (SQLException sqle) {
            // Logged before wrapping because the DatabaseException below receives only a message
            // string and no cause.
            log.error("Sql Execution Error!", sqle);

            // Appending sqle calls its toString, so the exception class and driver message survive
            // inside the text; the method name is embedded to tell the caller which query failed.
            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.findBlacklistRuleByPrimaryKey." + sqle);
        } finally {
            // Resources close in reverse order of opening: result set, then statement, then
            // connection.
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 通过主键查找动作诚信不良信用规则
     *
     * @param libcode 主键
     * @throws ObjectNotFoundException 查不到记录
     * @throws DatabaseException       sql执行异常
     */
    @Override
    public void findBadCreditRuleByPrimaryKey(String libcode) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // Same existence check as the blacklist rule lookup, against the bad-credit rule table;
        // normal return means a row exists.
        sql.append("SELECT libcode FROM action_bad_credit_rule");
        sql.append(" WHERE libcode = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, libcode);
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();
            // No row means the libcode has no bad-credit rule; callers can use the
            // ObjectNotFoundException to decide between create and update.
            if (!rs.next()) {
                //查询不到记录？!
                throw new ObjectNotFoundException("查找不到记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.findBadCreditRuleByPrimaryKey." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据主件查找不良信用分类规则
     *
     * @param libcode    主键
     * @param categoryId 主键
     * @throws ObjectNotFoundException 查不到记录
     * @throws DatabaseException       sql执行异常
     */
    @Override
    public void findBadCreditCategoryRuleByPrimaryKey(String libcode, int categoryId) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // The category table has a two-part key, so both libcode and category_id must match for
        // the row to count as found.
        sql.append("SELECT libcode FROM action_bad_credit_c_rule");
        sql.append(" WHERE libcode = ? AND category_id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, libcode);
            // Parameter indexes follow the order of the question marks: libcode first, category
            // second.
            pstatement.setInt(2, categoryId);
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();
            // A libcode with rules in other categories still fails here when this category has
            // none.
            if (!rs.next()) {
                //查询不到记录？!
                throw new ObjectNotFoundException("查找不到记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.findBadCreditCategoryRuleByPrimaryKey." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据主键查找黑名单分类规则
     *
     * @param libcode    主键
     * @param categoryId 主键
     * @throws ObjectNotFoundException 查不到记录
     * @throws DatabaseException       sql执行异常
     */
    @Override
    public void findBlacklistCategoryRuleByPrimaryKey(String libcode, int categoryId) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // Mirrors the bad-credit category check, against the blacklist category rule table.
        sql.append("SELECT libcode FROM action_blacklist_c_rule");
        sql.append(" WHERE libcode = ? AND category_id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, libcode);
            pstatement.setInt(2, categoryId);
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();
            // Normal return only when the exact libcode and category pair exists.
            if (!rs.next()) {
                //查询不到记录？!
                throw new ObjectNotFoundException("查找不到记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.findBlacklistCategoryRuleByPrimaryKey." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 创建黑名单规则记录
     *
     * @throws CreateException
     * @throws DuplicateKeyException
     * @throws DatabaseException
     */
    @Override
    public void createBlacklistRule(String libcode, int monthLaterNum, int monthLaterScore, int monthLaterDay,
                                    int monthLeaveNum, int monthLeaveScore, int monthLeaveDay,
                                    int monthNonArrivalNum, int monthNonArrivalScore, int monthNonArrivalDay,
                                    int monthLeaveEarlyNum, int monthLeaveEarlyScore, int monthLeaveEarlyDay,
                                    int yearLaterNum, int yearLaterScore, int yearLaterDay,
                                    int yearLeaveNum, int yearLeaveScore, int yearLeaveDay,
                                    int yearNonArrivalNum, int yearNonArrivalScore, int yearNonArrivalDay,
                                    int yearLeaveEarlyNum, int yearLeaveEarlyScore, int yearLeaveEarlyDay,
                                    int state, Timestamp createTime, int yearDeductScore, int yearLimitDay, int isCategory, int badAttendanceNum, int delayDayNum, int isForbidYear) throws CreateException, DuplicateKeyException, DatabaseException {
        // No result set is needed here because an INSERT returns only an update count.
        Connection connection = null;
        PreparedStatement pstatement = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // The column list has 33 names and the VALUES clause 33 placeholders; adding or removing a
        // column means changing the list, the placeholders and the setter indexes together.
        sql.append("INSERT INTO action_blacklist_rule (libcode, month_later_num, month_later_score, month_later_day,");
        sql.append(" month_leave_num, month_leave_score, month_leave_day, month_non_arrival_num,");
        sql.append(" month_non_arrival_score, month_non_arrival_day, month_leave_early_num, month_leave_early_score,");
        sql.append(" month_leave_early_day, year_later_num, year_later_score, year_later_day, year_leave_num,");
        sql.append(" year_leave_score, year_leave_day, year_non_arrival_num, year_non_arrival_score, year_non_arrival_day,");
        sql.append(" year_leave_early_num, year_leave_early_score, year_leave_early_day, state, create_time,");
        sql.append(" year_deduct_score, year_limit_day, is_category, bad_attendance_num, delay_day_num, is_forbid_year)");
        // Each question mark maps by position to the setter with the same index below, so the
        // order of the column names is the binding contract.
        sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            // libcode binds first as the key; indexes 2 to 25 then follow the month block (later,
            // leave, non-arrival, leave-early, each as num, score, day) and then the same block
            // for the year.
            pstatement.setString(1, libcode);
            pstatement.setInt(2, monthLaterNum);
            pstatement.setInt(3, monthLaterScore);
            pstatement.setInt(4, monthLaterDay);
            pstatement.setInt(5, monthLeaveNum);
            pstatement.setInt(6, monthLeaveScore);
            pstatement.setInt(7, monthLeaveDay);
            pstatement.setInt(8, monthNonArrivalNum);
            pstatement.setInt(9, monthNonArrivalScore);
            pstatement.setInt(10, monthNonArrivalDay);
            pstatement.setInt(11, monthLeaveEarlyNum);
            pstatement.setInt(12, monthLeaveEarlyScore);
            pstatement.setInt(13, monthLeaveEarlyDay);
            pstatement.setInt(14, yearLaterNum);
            pstatement.setInt(15, yearLaterScore);
            pstatement.setInt(16, yearLaterDay);
            pstatement.setInt(17, yearLeaveNum);
            pstatement.setInt(18, yearLeaveScore);
            pstatement.setInt(19, yearLeaveDay);
            pstatement.setInt(20, yearNonArrivalNum);
            pstatement.setInt(21, yearNonArrivalScore);
            pstatement.setInt(22, yearNonArrivalDay);
            pstatement.setInt(23, yearLeaveEarlyNum);
            pstatement.setInt(24, yearLeaveEarlyScore);
            pstatement.setInt(25, yearLeaveEarlyDay);
            // state and create_time follow the rating fields; create_time is bound as given, so
            // the caller decides the stored instant and null passes through to the driver.
            pstatement.setInt(26, state);
            pstatement.setTimestamp(27, createTime);
            pstatement.setInt(28, yearDeductScore);
            pstatement.setInt(29, yearLimitDay);
            pstatement.setInt(30, isCategory);
            pstatement.setInt(31, badAttendanceNum);
            pstatement.setInt(32, delayDayNum);
            // The last five indexes hold the fields added after create_time, in the same order as
            // the column list.
            pstatement.setInt(33, isForbidYear);
            pstatement.setQueryTimeout(10);

            // One inserted row is the only success; any other count becomes CreateException, which
            // is not an SQLException and so passes the catch below unchanged.
            if (pstatement.executeUpdate() != 1) {
                throw new CreateException("创建记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            // No code in this method throws DuplicateKeyException itself; any SQLException,
            // including a key violation reported by the driver, arrives here and becomes
            // DatabaseException.
            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.createBlacklistRule." + sqle);
        } finally {
            // With no result set opened, only the statement and connection need closing.
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 创建不良信用规则记录
     *
     * @throws CreateException
     * @throws DatabaseException
     */
    @Override
    public void createBadCreditRule(String libcode, int yearLaterNum, int yearLeaveNum,
                                    int yearNonArrivalNum, int yearLeaveEarlyNum, int yearDeductScore, int state, Timestamp createTime, int isCategory) throws CreateException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // Nine columns and nine placeholders; the rule holds only yearly counters plus one yearly
        // deduction score, unlike the blacklist rule's month and year blocks.
        sql.append("INSERT INTO action_bad_credit_rule (libcode, year_later_num, year_leave_num,");
        sql.append(" year_non_arrival_num, year_leave_early_num, year_deduct_score, state, create_time, is_category)");
        sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            // Binding order matches the column list exactly: libcode, four yearly counters, deduct
            // score, state, create time, category flag.
            pstatement.setString(1, libcode);
            pstatement.setInt(2, yearLaterNum);
            pstatement.setInt(3, yearLeaveNum);
            pstatement.setInt(4, yearNonArrivalNum);
            pstatement.setInt(5, yearLeaveEarlyNum);
            pstatement.setInt(6, yearDeductScore);
            pstatement.setInt(7, state);
            pstatement.setTimestamp(8, createTime);
            pstatement.setInt(9, isCategory);
            pstatement.setQueryTimeout(10);

            // Exactly one inserted row counts as success; any other count becomes CreateException.
            if (pstatement.executeUpdate() != 1) {
                throw new CreateException("创建记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.createBadCreditRule." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 创建不良信用分类规则记录
     *
     * @throws CreateException
     * @throws DatabaseException
     */
    @Override
    public void createBadCreditCategoryRule(String libcode, int categoryId, int yearLaterNum, int yearLeaveNum,
                                            int yearNonArrivalNum, int yearLeaveEarlyNum, Timestamp createTime) throws CreateException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // Per-category rows carry only the four yearly counters and a creation time; the deduct
        // score and state stay on the main rule row.
        sql.append("INSERT INTO action_bad_credit_c_rule (libcode, category_id, year_later_num, year_leave_num,");
        sql.append(" year_non_arrival_num, year_leave_early_num, create_time)");
        sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?)");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, libcode);
            // category_id is bound second, right after libcode, following the column list.
            pstatement.setInt(2, categoryId);
            pstatement.setInt(3, yearLaterNum);
            pstatement.setInt(4, yearLeaveNum);
            pstatement.setInt(5, yearNonArrivalNum);
            pstatement.setInt(6, yearLeaveEarlyNum);
            pstatement.setTimestamp(7, createTime);
            pstatement.setQueryTimeout(10);

            // Any count other than one becomes CreateException, which reaches the caller past the
            // SQLException catch.
            if (pstatement.executeUpdate() != 1) {
                throw new CreateException("创建记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.createBadCreditCategoryRule." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 修改不良信用分类规则
     *
     * @throws DatabaseException
     */
    @Override
    public void updateBadCreditCategoryRule(String libcode, int categoryId, int yearLaterNum, int yearLeaveNum,
                                            int yearNonArrivalNum, int yearLeaveEarlyNum) throws DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // Only the four counters change; libcode and category_id identify the row, and create_time
        // is left as stored.
        sql.append("UPDATE action_bad_credit_c_rule SET year_later_num = ?, year_leave_num = ?,");
        sql.append(" year_non_arrival_num = ?, year_leave_early_num = ?");
        sql.append(" WHERE libcode = ? AND category_id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            // The SET values take indexes 1 to 4 and the WHERE keys take 5 and 6, so the binding
            // order differs from the insert.
            pstatement.setInt(1, yearLaterNum);
            pstatement.setInt(2, yearLeaveNum);
            pstatement.setInt(3, yearNonArrivalNum);
            pstatement.setInt(4, yearLeaveEarlyNum);
            pstatement.setString(5, libcode);
            pstatement.setInt(6, categoryId);
            pstatement.setQueryTimeout(10);

            // Zero matched rows and more than one both end here; unlike the other updates this
            // signals DatabaseException rather than ObjectNotFoundException, and it is thrown
            // inside try but not caught by the SQLException handler.
            if (pstatement.executeUpdate() != 1) {
                throw new DatabaseException("修改记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.updateBadCreditCategoryRule." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 创建不良信用记录
     *
     * @throws CreateException
     * @throws DatabaseException
     */
    @Override
    public void createBadCredit(String libcode, int type, String rdid,
                                String identityCard, String creditContent, Timestamp createTime) throws CreateException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // The auto-assigned id is not part of the insert, so the caller has no new id from this
        // method; looking the row up again is done by libcode, rdid and year.
        sql.append("INSERT INTO action_bad_credit (libcode, type, rdid, identity_card, credit_content, create_time)");
        sql.append(" VALUES(?, ?, ?, ?, ?, ?)");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, libcode);
            // type is an int in this table, while the bad-attendance table stores type as a
            // string.
            pstatement.setInt(2, type);
            pstatement.setString(3, rdid);
            pstatement.setString(4, identityCard);
            pstatement.setString(5, creditContent);
            pstatement.setTimestamp(6, createTime);
            pstatement.setQueryTimeout(10);

            // A count other than one becomes CreateException.
            if (pstatement.executeUpdate() != 1) {
                throw new CreateException("创建记录失败");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.createBadCredit." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 创建黑名单表记录
     *
     * @throws CreateException
     * @throws DatabaseException
     */
    @Override
    public void createBlacklist(String libcode, int type, String rdid,
                                String identityCard, String blacklistContent, int deductScore,
                                int limitDay, Timestamp freezeEndDate, Timestamp createTime) throws CreateException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // Nine values go in; freeze_end_date is supplied by the caller, so this method does no
        // date arithmetic from limit_day.
        sql.append("INSERT INTO action_reader_blacklist (libcode, type, rdid, identity_card, blacklist_content,");
        sql.append(" deduct_score, limit_day, freeze_end_date, create_time)");
        sql.append(" VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, libcode);
            pstatement.setInt(2, type);
            pstatement.setString(3, rdid);
            pstatement.setString(4, identityCard);
            pstatement.setString(5, blacklistContent);
            // deduct_score and limit_day are stored as given, with no check that they are positive
            // or agree with any rule.
            pstatement.setInt(6, deductScore);
            pstatement.setInt(7, limitDay);
            pstatement.setTimestamp(8, freezeEndDate);
            pstatement.setTimestamp(9, createTime);
            pstatement.setQueryTimeout(10);

            // A count other than one becomes CreateException.
            if (pstatement.executeUpdate() != 1) {
                throw new CreateException("创建记录失败");
            }

        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.createBlacklist." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 创建不良出勤表记录
     *
     * @throws CreateException
     * @throws DatabaseException
     */
    @Override
    public void createBadAttendance(String libcode, String type, String rdid,
                                    String identityCard, int readerActionId, String actionContent, Timestamp createTime, int isVolunteer) throws CreateException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // reader_action_id links the attendance record to a reader action row kept elsewhere; this
        // method stores the number without checking it.
        sql.append("INSERT INTO action_bad_attendance (libcode, type, rdid, identity_card, reader_action_id, ");
        sql.append(" action_content, create_time, is_volunteer)");
        sql.append(" VALUES(?, ?, ?, ?, ?, ?, ?, ?)");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, libcode);
            // type binds as a string here, matching getString when the row is read back.
            pstatement.setString(2, type);
            pstatement.setString(3, rdid);
            pstatement.setString(4, identityCard);
            pstatement.setInt(5, readerActionId);
            pstatement.setString(6, actionContent);
            pstatement.setTimestamp(7, createTime);
            // is_volunteer is stored as an int flag, exactly as passed.
            pstatement.setInt(8, isVolunteer);
            pstatement.setQueryTimeout(10);

            // A count other than one becomes CreateException.
            if (pstatement.executeUpdate() != 1) {
                throw new CreateException("创建记录失败");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.createBadAttendance." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 修改黑名单规则记录
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void updateBlacklistRule(String libcode, int monthLaterNum,
                                    int monthLaterScore, int monthLaterDay, int monthLeaveNum,
                                    int monthLeaveScore, int monthLeaveDay, int monthNonArrivalNum,
                                    int monthNonArrivalScore, int monthNonArrivalDay,
                                    int monthLeaveEarlyNum, int monthLeaveEarlyScore,
                                    int monthLeaveEarlyDay, int yearLaterNum,
                                    int yearLaterScore, int yearLaterDay, int yearLeaveNum,
                                    int yearLeaveScore, int yearLeaveDay, int yearNonArrivalNum,
                                    int yearNonArrivalScore, int yearNonArrivalDay,
                                    int yearLeaveEarlyNum, int yearLeaveEarlyScore,
                                    int yearLeaveEarlyDay, int state, int yearDeductScore, int yearLimitDay, int isCategory, int badAttendanceNum, int delayDayNum, int isForbidYear) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        StringBuffer sql = new StringBuffer(512);
        // Thirty-one SET columns followed by the libcode key; create_time is not in the list, so
        // an update keeps the original creation time.
        sql.append("UPDATE action_blacklist_rule SET month_later_num = ?, month_later_score = ?, month_later_day = ?,");

        sql.append(" month_leave_num = ?, month_leave_score = ?, month_leave_day = ?, month_non_arrival_num = ?,");
        sql.append(" month_non_arrival_score = ?, month_non_arrival_day = ?, month_leave_early_num = ?, month_leave_early_score = ?,");
        sql.append(" month_leave_early_day = ?, year_later_num = ?, year_later_score = ?, year_later_day = ?, year_leave_num = ?,");
        sql.append(" year_leave_score = ?, year_leave_day = ?, year_non_arrival_num = ?, year_non_arrival_score = ?, year_non_arrival_day = ?,");
        sql.append(" year_leave_early_num = ?, year_leave_early_score = ?, year_leave_early_day = ?, state = ?,");
        sql.append(" year_deduct_score = ?, year_limit_day = ?, is_category = ?, bad_attendance_num = ?, delay_day_num = ?, is_forbid_year = ?");
        sql.append(" WHERE libcode = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            // Unlike the insert, libcode is not first: the SET values take indexes 1 to 31 and
            // libcode binds last, at 32.
            pstatement.setInt(1, monthLaterNum);
            pstatement.setInt(2, monthLaterScore);
            pstatement.setInt(3, monthLaterDay);
            pstatement.setInt(4, monthLeaveNum);
            pstatement.setInt(5, monthLeaveScore);
            pstatement.setInt(6, monthLeaveDay);
            pstatement.setInt(7, monthNonArrivalNum);
            pstatement.setInt(8, monthNonArrivalScore);
            pstatement.setInt(9, monthNonArrivalDay);
            pstatement.setInt(10, monthLeaveEarlyNum);
            pstatement.setInt(11, monthLeaveEarlyScore);
            pstatement.setInt(12, monthLeaveEarlyDay);
            pstatement.setInt(13, yearLaterNum);
            pstatement.setInt(14, yearLaterScore);
            pstatement.setInt(15, yearLaterDay);
            pstatement.setInt(16, yearLeaveNum);
            pstatement.setInt(17, yearLeaveScore);
            pstatement.setInt(18, yearLeaveDay);
            pstatement.setInt(19, yearNonArrivalNum);
            pstatement.setInt(20, yearNonArrivalScore);
            pstatement.setInt(21, yearNonArrivalDay);
            pstatement.setInt(22, yearLeaveEarlyNum);
            pstatement.setInt(23, yearLeaveEarlyScore);
            pstatement.setInt(24, yearLeaveEarlyDay);
            // state moves from index 26 in the insert to 25 here because create_time is absent;
            // all later indexes shift down by one.
            pstatement.setInt(25, state);
            pstatement.setInt(26, yearDeductScore);
            pstatement.setInt(27, yearLimitDay);
            pstatement.setInt(28, isCategory);
            pstatement.setInt(29, badAttendanceNum);
            pstatement.setInt(30, delayDayNum);
            pstatement.setInt(31, isForbidYear);
            // libcode feeds the WHERE clause, so the statement changes at most the one rule row
            // for that library, provided libcode is unique.
            pstatement.setString(32, libcode);
            pstatement.setQueryTimeout(10);

            // No matching row gives a count of zero and ObjectNotFoundException; the same happens
            // if the count is above one.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("修改记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.updateBlacklistRule." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 修改黑名单表记录
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void updateBlacklist2(int id, String blacklistContent, Timestamp freezeEndDate) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // Changes the content text and the freeze end date of one blacklist row by id, leaving
        // deduct score, limit day and the rest untouched.
        sql.append("UPDATE action_reader_blacklist SET blacklist_content = ?, freeze_end_date = ?");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, blacklistContent);
            // A null freezeEndDate is passed to the driver as given.
            pstatement.setTimestamp(2, freezeEndDate);
            pstatement.setInt(3, id);
            pstatement.setQueryTimeout(10);

            // A count other than one, usually meaning the id does not exist, is reported as
            // ObjectNotFoundException.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("修改记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.updateBlacklist2." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 修改不良信用规则记录
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void updateBadCreditRule(String libcode, int yearLaterNum,
                                    int yearLeaveNum, int yearNonArrivalNum, int yearLeaveEarlyNum,
                                    int yearDeductScore, int state, int isCategory) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // Seven rule fields change by libcode; create_time is left as stored, as in the blacklist
        // rule update.
        sql.append("UPDATE action_bad_credit_rule SET year_later_num = ?, year_leave_num = ?,");
        sql.append(" year_non_arrival_num = ?, year_leave_early_num = ?, year_deduct_score = ?, state = ?, is_category = ?");
        sql.append(" WHERE libcode = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setInt(1, yearLaterNum);
            pstatement.setInt(2, yearLeaveNum);
            pstatement.setInt(3, yearNonArrivalNum);
            pstatement.setInt(4, yearLeaveEarlyNum);
            pstatement.setInt(5, yearDeductScore);
            pstatement.setInt(6, state);
            pstatement.setInt(7, isCategory);
            // libcode binds last at index 8, after the seven SET values.
            pstatement.setString(8, libcode);
            pstatement.setQueryTimeout(10);

            // A count other than one becomes ObjectNotFoundException, despite the text of the
            // message.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("创建记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.updateBadCreditRule." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 修改不良信用记录表记录
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void updateBadCredit(int id, String creditContent) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // Only the content text of one bad-credit row changes; type, reader and time stay fixed.
        sql.append("UPDATE action_bad_credit SET credit_content = ?");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, creditContent);
            pstatement.setInt(2, id);
            pstatement.setQueryTimeout(10);

            // A count other than one, usually an unknown id, becomes ObjectNotFoundException.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("创建记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.updateBadCredit." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 修改黑名单表记录
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void updateBlacklist(int id, String blacklistContent) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        //定义Sql语句
        StringBuffer sql = new StringBuffer(512);
        // Changes only blacklist_content; use updateBlacklist2 when the freeze end date must
        // change as well.
        sql.append("UPDATE action_reader_blacklist SET blacklist_content = ?");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, blacklistContent);
            pstatement.setInt(2, id);
            pstatement.setQueryTimeout(10);

            // A count other than one becomes ObjectNotFoundException.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("创建记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.updateBlacklist." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 删除不良信用表记录
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void deleteBadCredit(int id) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        StringBuffer sql = new StringBuffer(512);
        // Deletes by primary id; nothing in this method touches related rows in other tables.
        sql.append("DELETE FROM action_bad_credit");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setInt(1, id);
            pstatement.setQueryTimeout(10);

            // Zero deleted rows means the id was absent, reported with the id in the message.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.deleteBadCredit." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 删除黑名单表记录
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void deleteBlacklist(int id) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        StringBuffer sql = new StringBuffer(512);
        // Same single-row delete by id as the bad-credit delete, against the blacklist table.
        sql.append("DELETE FROM action_reader_blacklist");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setInt(1, id);
            pstatement.setQueryTimeout(10);

            // A count other than one becomes ObjectNotFoundException naming the id.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.deleteBlacklist." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 删除不良出勤表记录
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void deleteBadAttendance(int id) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        StringBuffer sql = new StringBuffer(512);
        // Same single-row delete by id, against the bad-attendance table.
        sql.append("DELETE FROM action_bad_attendance");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setInt(1, id);
            pstatement.setQueryTimeout(10);

            // A count other than one becomes ObjectNotFoundException naming the id.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.deleteBadAttendance." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 删除发送短信记录表记录
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    public void deleteActionSendSms(int id) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;

        StringBuffer sql = new StringBuffer(512);
        // Same single-row delete by id, against the SMS log table; this method is not part of the
        // interface annotations in this class.
        sql.append("DELETE FROM action_send_sms");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setInt(1, id);
            pstatement.setQueryTimeout(10);

            // A count other than one becomes ObjectNotFoundException naming the id.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.deleteActionSendSms." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 取得动作诚信黑名单规则
     *
     * @return ActionBlacklistRuleBean
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public ActionBlacklistRuleBean getActionBlacklistRuleBean(String libcode) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;
        // Left unassigned on purpose: each path either assigns it or throws, which lets the
        // compiler accept the return after finally.
        ActionBlacklistRuleBean bean;

        StringBuffer sql = new StringBuffer(512);
        // Selects every rule column except libcode, which is already known from the argument and
        // set on the bean directly.
        sql.append("SELECT month_later_num, month_later_score, month_later_day,");
        sql.append(" month_leave_num, month_leave_score, month_leave_day, month_non_arrival_num,");
        sql.append(" month_non_arrival_score, month_non_arrival_day, month_leave_early_num, month_leave_early_score,");
        sql.append(" month_leave_early_day, year_later_num, year_later_score, year_later_day, year_leave_num,");
        sql.append(" year_leave_score, year_leave_day, year_non_arrival_num, year_non_arrival_score, year_non_arrival_day,");
        sql.append(" year_leave_early_num, year_leave_early_score, year_leave_early_day, state, create_time,");
        sql.append(" year_deduct_score, year_limit_day, is_category, bad_attendance_num, delay_day_num, is_forbid_year");
        sql.append(" FROM action_blacklist_rule");
        sql.append(" WHERE libcode = ?");

        try {
            //查询数据库
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, libcode);
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();
            // Only the first row is read; if several rows shared a libcode, the rest would be
            // ignored.
            if (rs.next()) {
                bean = new ActionBlacklistRuleBean();
                // getInt returns 0 for a SQL NULL, so an empty rule column reads back as zero, not
                // as a missing value.
                bean.setMonthLaterNum(rs.getInt("month_later_num"));
                bean.setMonthLaterScore(rs.getInt("month_later_score"));
                bean.setMonthLaterDay(rs.getInt("month_later_day"));
                bean.setMonthLeaveNum(rs.getInt("month_leave_num"));
                bean.setMonthLeaveScore(rs.getInt("month_leave_score"));
                bean.setMonthLeaveDay(rs.getInt("month_leave_day"));
                bean.setMonthNonArrivalNum(rs.getInt("month_non_arrival_num"));
                bean.setMonthNonArrivalScore(rs.getInt("month_non_arrival_score"));
                bean.setMonthNonArrivalDay(rs.getInt("month_non_arrival_day"));
                bean.setMonthLeaveEarlyNum(rs.getInt("month_leave_early_num"));
                bean.setMonthLeaveEarlyScore(rs.getInt("month_leave_early_score"));
                bean.setMonthLeaveEarlyDay(rs.getInt("month_leave_early_day"));
                bean.setYearLaterNum(rs.getInt("year_later_num"));
                bean.setYearLaterScore(rs.getInt("year_later_score"));
                bean.setYearLaterDay(rs.getInt("year_later_day"));
                bean.setYearLeaveNum(rs.getInt("year_leave_num"));
                bean.setYearLeaveScore(rs.getInt("year_leave_score"));
                bean.setYearLeaveDay(rs.getInt("year_leave_day"));
                bean.setYearNonArrivalNum(rs.getInt("year_non_arrival_num"));
                bean.setYearNonArrivalScore(rs.getInt("year_non_arrival_score"));
                bean.setYearNonArrivalDay(rs.getInt("year_non_arrival_day"));
                bean.setYearLeaveEarlyNum(rs.getInt("year_leave_early_num"));
                bean.setYearLeaveEarlyScore(rs.getInt("year_leave_early_score"));
                bean.setYearLeaveEarlyDay(rs.getInt("year_leave_early_day"));
                bean.setState(rs.getInt("state"));
                // getTimestamp returns null for a NULL create_time, so the bean may carry a null
                // time.
                bean.setCreateTime(rs.getTimestamp("create_time"));
                bean.setYearDeductScore(rs.getInt("year_deduct_score"));
                bean.setYearLimitDay(rs.getInt("year_limit_day"));
                bean.setIsCategory(rs.getInt("is_category"));
                bean.setBadAttendanceNum(rs.getInt("bad_attendance_num"));
                bean.setDelayDayNum(rs.getInt("delay_day_num"));
                bean.setIsForbidYear(rs.getInt("is_forbid_year"));
                // The argument fills libcode, so the bean's key always equals the caller's value
                // as passed.
                bean.setLibcode(libcode);
            } else {
                // No row becomes ObjectNotFoundException, which propagates past the SQLException
                // catch to the caller.
                throw new ObjectNotFoundException("查找不到关键字libcode为" + libcode + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getBean." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

        // Reached only after the try completed without throwing, so bean is always a populated
        // object here.
        return bean;
    }

    /**
     * 取得动作不良信用记录表记录
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public ActionBadCreditBean getActionBadCreditBean(int id) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;
        ActionBadCreditBean bean;

        StringBuffer sql = new StringBuffer(512);
        // id is left out of the SELECT because the argument already supplies it.
        sql.append("SELECT libcode, type, rdid, identity_card, credit_content, create_time");
        sql.append(" FROM action_bad_credit");
        sql.append(" WHERE id = ?");

        try {
            //查询数据库
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setInt(1, id);
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();
            if (rs.next()) {
                bean = new ActionBadCreditBean();
                // The id comes from the argument, not from the row.
                bean.setId(id);
                bean.setLibcode(rs.getString("libcode"));
                bean.setType(rs.getInt("type"));
                bean.setRdid(rs.getString("rdid"));
                bean.setIdentityCard(rs.getString("identity_card"));
                bean.setCreditContent(rs.getString("credit_content"));
                bean.setCreateTime(rs.getTimestamp("create_time"));
            } else {
                // No row with this id becomes ObjectNotFoundException.
                throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getBean." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

        return bean;
    }

    /**
     * 取得动作黑名单记录表记录
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public ActionReaderBlacklistBean getActionReaderBlacklistBean(int id) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;
        ActionReaderBlacklistBean bean;

        StringBuffer sql = new StringBuffer(512);
        // Nine columns are read; id again comes from the argument.
        sql.append("SELECT libcode, type, rdid, identity_card, blacklist_content, deduct_score, limit_day,");
        sql.append(" freeze_end_date, create_time");
        sql.append(" FROM action_reader_blacklist");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setInt(1, id);
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();
            if (rs.next()) {
                bean = new ActionReaderBlacklistBean();
                bean.setId(id);
                bean.setLibcode(rs.getString("libcode"));
                bean.setType(rs.getInt("type"));
                bean.setRdid(rs.getString("rdid"));
                bean.setIdentityCard(rs.getString("identity_card"));
                bean.setBlacklistContent(rs.getString("blacklist_content"));
                bean.setDeductScore(rs.getInt("deduct_score"));
                bean.setLimitDay(rs.getInt("limit_day"));
                // freeze_end_date and create_time can be null in the bean when the columns are
                // NULL.
                bean.setFreezeEndDate(rs.getTimestamp("freeze_end_date"));
                bean.setCreateTime(rs.getTimestamp("create_time"));
            } else {
                // No row with this id becomes ObjectNotFoundException.
                throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getActionReaderBlacklistBean." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

        return bean;
    }

    /**
     * 取得动作不良信用记录表记录,条件为年份
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public ActionBadCreditBean getActionBadCreditBeanByYear(String libcode, String rdid, String year) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;
        ActionBadCreditBean bean;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, libcode, type, rdid, identity_card, credit_content, create_time");
        sql.append(" FROM action_bad_credit");
        // TO_CHAR with 'YYYY' turns create_time into its four-digit year text, so year must be
        // exactly that form; a value such as a two-digit year never matches.
        sql.append(" WHERE libcode = ? AND rdid = ? AND TO_CHAR(create_time, 'YYYY') = ?");


        try {
            //查询数据库
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, libcode);
            pstatement.setString(2, rdid);
            // year binds as text and is compared to TO_CHAR's output as strings, not as numbers.
            pstatement.setString(3, year);
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();
            // Only the first matching row is returned; the query has no ORDER BY, so with several
            // rows in the same year which one comes first is left to the database.
            if (rs.next()) {
                bean = new ActionBadCreditBean();
                // Here id is read from the row, because the lookup is by libcode, rdid and year
                // rather than by id.
                bean.setId(rs.getInt("id"));
                bean.setLibcode(rs.getString("libcode"));
                bean.setType(rs.getInt("type"));
                bean.setRdid(rs.getString("rdid"));
                bean.setIdentityCard(rs.getString("identity_card"));
                bean.setCreditContent(rs.getString("credit_content"));
                bean.setCreateTime(rs.getTimestamp("create_time"));
            } else {
                // No record for this reader in that year becomes ObjectNotFoundException naming
                // the rdid.
                throw new ObjectNotFoundException("查找不到关键字rdid为" + rdid + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getActionBadCreditBeanByYear." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

        return bean;
    }

    /**
     * 取得动作黑名单记录表记录,条件为年份
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public ActionReaderBlacklistBean getActionReaderBlacklistBeanByYear(String libcode, String rdid, String year) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;
        ActionReaderBlacklistBean bean;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, libcode, type, rdid, identity_card, blacklist_content, deduct_score, limit_day, freeze_end_date, create_time");
        sql.append(" FROM action_reader_blacklist");
        // The same year filter as the bad-credit lookup, applied to blacklist rows.
        sql.append(" WHERE libcode = ? AND rdid = ? AND TO_CHAR(create_time, 'YYYY') = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, libcode);
            pstatement.setString(2, rdid);
            pstatement.setString(3, year);
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();
            // First matching row only; with several blacklist rows in the year the choice is
            // unspecified.
            if (rs.next()) {
                bean = new ActionReaderBlacklistBean();
                bean.setId(rs.getInt("id"));
                bean.setLibcode(rs.getString("libcode"));
                bean.setType(rs.getInt("type"));
                bean.setRdid(rs.getString("rdid"));
                bean.setIdentityCard(rs.getString("identity_card"));
                bean.setBlacklistContent(rs.getString("blacklist_content"));
                bean.setDeductScore(rs.getInt("deduct_score"));
                bean.setLimitDay(rs.getInt("limit_day"));
                bean.setFreezeEndDate(rs.getTimestamp("freeze_end_date"));
                bean.setCreateTime(rs.getTimestamp("create_time"));
            } else {
                // No record for this reader in that year becomes ObjectNotFoundException.
                throw new ObjectNotFoundException("查找不到关键字rdid为" + rdid + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getActionReaderBlacklistBean." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

        return bean;
    }

    /**
     * 取得动作不良出勤表记录
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public ActionBadAttendanceBean getActionBadAttendanceBean(int id) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;
        ActionBadAttendanceBean bean;

        StringBuffer sql = new StringBuffer(512);
        // Eight columns; id again comes from the argument.
        sql.append("SELECT libcode, type, rdid, identity_card, reader_action_id, action_content, create_time, is_volunteer");
        sql.append(" FROM action_bad_attendance");
        sql.append(" WHERE id = ?");

        try {
            //查询数据库
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setInt(1, id);
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();
            if (rs.next()) {
                bean = new ActionBadAttendanceBean();
                bean.setId(id);
                bean.setLibcode(rs.getString("libcode"));
                // type is read with getString here, matching how createBadAttendance stores it.
                bean.setType(rs.getString("type"));
                bean.setRdid(rs.getString("rdid"));
                bean.setIdentityCard(rs.getString("identity_card"));
                bean.setReaderActionId(rs.getInt("reader_action_id"));
                bean.setActionContent(rs.getString("action_content"));
                bean.setCreateTime(rs.getTimestamp("create_time"));
                // is_volunteer reads as 0 when NULL because of getInt.
                bean.setIsVolunteer(rs.getInt("is_volunteer"));
            } else {
                // No row with this id becomes ObjectNotFoundException.
                throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getBean." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

        return bean;
    }

    /**
     * 取得动作不良规则记录表记录
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public ActionBadCreditRuleBean getActionBadCreditRuleBean(String libcode) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;
        ActionBadCreditRuleBean bean;

        StringBuffer sql = new StringBuffer(512);
        // Reads the main bad-credit rule; libcode is taken from the argument, and categoryId stays
        // unset on this bean.
        sql.append("SELECT year_later_num, year_leave_num, year_non_arrival_num,");
        sql.append(" year_leave_early_num, year_deduct_score, state, create_time, is_category");
        sql.append(" FROM action_bad_credit_rule");
        sql.append(" WHERE libcode = ?");

        try {
            //查询数据库
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, libcode);
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();
            if (rs.next()) {
                bean = new ActionBadCreditRuleBean();
                // The key is set from the argument before the row's columns are copied.
                bean.setLibcode(libcode);
                bean.setYearLaterNum(rs.getInt("year_later_num"));
                bean.setYearLeaveNum(rs.getInt("year_leave_num"));
                bean.setYearNonArrivalNum(rs.getInt("year_non_arrival_num"));
                bean.setYearLeaveEarlyNum(rs.getInt("year_leave_early_num"));
                bean.setYearDeductScore(rs.getInt("year_deduct_score"));
                bean.setState(rs.getInt("state"));
                bean.setCreateTime(rs.getTimestamp("create_time"));
                // is_category is the flag that tells callers whether per-category rows apply.
                bean.setIsCategory(rs.getInt("is_category"));
            } else {
                // No rule for this library becomes ObjectNotFoundException.
                throw new ObjectNotFoundException("查找不到关键字libcode为" + libcode + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.getActionBadCreditRuleBean." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

        return bean;
    }

    /**
     * 取得动作不良信用分类规则
     *
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public ActionBadCreditRuleBean getActionBadCreditRuleBeanByCategory(int categoryId) throws ObjectNotFoundException, DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;
        ActionBadCreditRuleBean bean;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT year_later_num, year_leave_num, year_non_arrival_num,");
        sql.append(" year_leave_early_num, create_time");
        sql.append(" FROM action_bad_credit_c_rule");
        // Filters by category_id alone, with no libcode condition, so if several libraries have a
        // rule for this category any one of them can come back.
        sql.append(" WHERE category_id = ?");

        try {
            //查询数据库
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setInt(1, categoryId);
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();
            // Only the first row is used; the query has no ORDER BY.
            if (rs.next()) {
                bean = new ActionBadCreditRuleBean();
                // The same ActionBadCreditRuleBean type is reused: categoryId is set, while
                // libcode, deduct score, state and the category flag keep their defaults.
                bean.setCategoryId(categoryId);
                bean.setYearLaterNum(rs.getInt("year_later_num"));
                bean.setYearLeaveNum(rs.getInt("year_leave_num"));
                bean.setYearNonArrivalNum(rs.getInt("year_non_arrival_num"));
                bean.setYearLeaveEarlyNum(rs.getInt("year_leave_early_num"));
                bean.setCreateTime(rs.getTimestamp("create_time"));
            } else {
                // No rule in any library for this category becomes ObjectNotFoundException.
                throw new ObjectNotFoundException("查找不到关键字categoryId为" + categoryId + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.getActionBadCreditRuleBeanByCategory." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

        return bean;
    }

    /**
     * 取得不良信用记录数量
     *
     * @throws DatabaseException
     */
    @Override
    public int getNumberOfBadCreditBeansLimit(String limit) throws DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;
        int number;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT COUNT(*) FROM action_bad_credit");
        // limit is appended verbatim as the WHERE predicate and is not bound, so the caller passes
        // a complete SQL condition; an empty string counts every row, and a null limit fails on
        // length().
        if (limit.length() > 0) {
            sql.append(" WHERE " + limit);
        }

        try {
            connection = DBUtils.getConnection();
            // With no placeholders in the SQL, nothing is bound before execution.
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();

            // COUNT(*) returns one row even for an empty table, so the else branch is a fallback;
            // for example a filter matching nothing yields 0 from the first branch.
            if (rs.next()) {
                number = rs.getInt(1);
            } else {
                number = 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.getNumberOfBadCreditBeansLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

        return number;
    }

    /**
     * 取得黑名单记录数量
     *
     * @throws DatabaseException
     */
    @Override
    public int getNumberOfBlacklistBeansLimit(String limit) throws DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;
        int number;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT COUNT(*) FROM action_reader_blacklist");
        // Same verbatim predicate rule as the bad-credit count: empty counts all rows, and null
        // fails before the query.
        if (limit.length() > 0) {
            sql.append(" WHERE " + limit);
        }

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();

            // The single COUNT value is read by column index 1.
            if (rs.next()) {
                number = rs.getInt(1);
            } else {
                number = 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.getNumberOfBlacklistBeansLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

        return number;
    }

    /**
     * 取得不良出勤记录数量
     *
     * @throws DatabaseException
     */
    @Override
    public int getNumberOfBadAttendanceBeansLimit(String limit) throws DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;
        int number;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT COUNT(*) FROM action_bad_attendance");
        // Same verbatim predicate rule as the other count methods.
        if (limit.length() > 0) {
            sql.append(" WHERE " + limit);
        }
        // The final SQL is printed to standard output each time this count runs.
        System.out.println("getNumberOfBadAttendanceBeansLimit:" + sql.toString());
        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();

            // One row with the count is expected; 0 is the fallback.
            if (rs.next()) {
                number = rs.getInt(1);
            } else {
                number = 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionCreditDAOImplJDBC.getNumberOfBadAttendanceBeansLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

        return number;
    }

    /**
     * 取得发送短信记录表记录数量
     *
     * @throws DatabaseException
     */
    public int getNumberOfActionSendSmsBeansLimit(String keyLimit) throws DatabaseException {
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;
        int number;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT COUNT(*) FROM action_send_sms");
        // keyLimit is appended verbatim as the WHERE predicate; empty counts the whole SMS table.
        if (keyLimit.length() > 0) {
            sql.append(" WHERE " + keyLimit);
        }

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            // This count allows 20 seconds, twice the timeout of the other count methods.
            pstatement.setQueryTimeout(20);

            rs = pstatement.executeQuery();

            if (rs.next()) {
                number = rs.getInt(1);
            } else {
                number = 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误：ActionEticketDAOImplJDBC.getNumberOfActionSendSmsBeansLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }

        return number;
    }

    /**
     * 获取所有报名记录
     *
     * @throws DatabaseException
     */
    public Collection getAtionEticketBeans(String keyLimit) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        // Created before the query so an empty result still returns an empty list, never null.
        Collection retValue = new ArrayList();

        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id, libcode, special_id, ticket_number, ticket_number_code, rdid, mobile, is_keep, ");
        sql.append(" create_user, create_time, is_sms_send, sms_send_time, serial_number");
        sql.append(" FROM action_eticket");
        // keyLimit is appended verbatim; with an empty string every ticket row is returned, with
        // no paging and no ORDER BY.
        if (keyLimit.length() > 0) {
            sql.append(" WHERE " + keyLimit);
        }

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(20);

            resultSet = statement.executeQuery();

            // Every row becomes a new bean; the list grows with the number of matching rows and
            // has no cap.
            while (resultSet.next()) {
                ActionEticketBean bean = new ActionEticketBean();

                bean.setId(resultSet.getInt("id"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setTicketNumber(resultSet.getInt("ticket_number"));
                bean.setTicketNumberCode(resultSet.getString("ticket_number_code"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setMobile(resultSet.getString("mobile"));
                bean.setIsKeep(resultSet.getInt("is_keep"));
                bean.setCreateUser(resultSet.getString("create_user"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));
                bean.setIsSmsSend(resultSet.getInt("is_sms_send"));
                bean.setSmsSendTime(resultSet.getTimestamp("sms_send_time"));
                bean.setSerialNumber(resultSet.getString("serial_number"));

                retValue.add(bean);
            }

            // Returning inside try is fine for cleanup: finally still closes the result set after
            // the beans are built, and the beans hold copied values.
            return retValue;
        } catch (SQLException sqle) {
            // This catch does not log and does not append the SQLException, so the message alone
            // carries no driver detail.
            throw new DatabaseException("执行SQL语句发生错误： ActionEticketDAOImplJDBC.getAtionEticketBeans(pk).");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 获取所有有效的预订票记录
     *
     * @throws DatabaseException
     */
    public Collection getAvailabilityEticketBeansLimit(String rdid) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();

        ResultSet resultSet = null;
        // The current time is taken once per call from DateUtil's CN timestamp and formatted to
        // text to be spliced into the SQL.
        Timestamp now = DateUtil.getCurrentCNTimestamp();
        String nowTimeStr = DateUtil.formatTime(now);

        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT a.id, a.libcode, a.special_id, a.ticket_number, a.ticket_number_code,");
        sql.append(" a.rdid, a.mobile, a.is_keep, a.create_user, a.create_time, a.is_sms_send, a.sms_send_time, a.serial_number");
        sql.append(" FROM action_eticket a, integral_act_special b");
        // Joins each ticket to its activity row by special_id and keeps only activities whose
        // state is 1 or 2; the reader comes in as a bound parameter.
        sql.append(" WHERE a.special_id = b.id AND a.rdid = ? AND b.state IN (1, 2)");
        // The sign-up end time is formatted with TO_CHAR and compared as a string with nowTimeStr,
        // which matches time order only when both use the same zero-padded
        // year-month-day-hour-minute-second layout.
        sql.append(" AND TO_CHAR(b.sign_end_time,'YYYY-MM-DD HH24:MI:SS') > '" + nowTimeStr + "'");

        try {
            //查询数据库
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            // rdid is the only bound parameter; the current time is part of the SQL text itself.
            statement.setString(1, rdid);
            statement.setQueryTimeout(10);

            resultSet = statement.executeQuery();
            // Collects every ticket whose activity is still open for sign-up; a reader with none
            // gets an empty list.
            while (resultSet.next()) {
                ActionEticketBean bean = new ActionEticketBean();

                bean.setId(resultSet.getInt("id"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setTicketNumber(resultSet.getInt("ticket_number"));
                bean.setTicketNumberCode(resultSet.getString("ticket_number_code"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setMobile(resultSet.getString("mobile"));
                bean.setIsKeep(resultSet.getInt("is_keep"));
                bean.setCreateUser(resultSet.getString("create_user"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));
                bean.setIsSmsSend(resultSet.getInt("is_sms_send"));
                bean.setSmsSendTime(resultSet.getTimestamp("sms_send_time"));

                retValue.add(bean);
            }

            return retValue;
        } catch (SQLException sqle) {
            throw new DatabaseException("执行SQL语句发生错误： ActionEticketDAOImplJDBC.getAtionEticketBeans(pk).");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 取得跟条件查询列表
     *
     * @return Collection
     * @throws DatabaseException
     */
    @Override
    public Collection getActionBadCreditBeansLimit(int offset,
                                                   int rows, String sort, String order, String limit) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();
        ResultSet resultSet = null;
        // Holds the cursor result of absolute() and then of next(); the loop runs while the cursor
        // sits on a row.
        boolean loop = false;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, libcode, type, rdid, identity_card, credit_content, create_time");
        sql.append(" FROM action_bad_credit");
        if (limit.length() > 0) {
            sql.append(" WHERE " + limit);
        }
        // sort and order are appended verbatim into ORDER BY, so sort must be a column expression
        // and order a direction such as ASC or DESC; the same holds for limit in WHERE.
        sql.append(" ORDER BY " + sort + " " + order);

        try {
            connection = DBUtils.getConnection();
            // A scroll-insensitive cursor is needed because absolute() jumps to a row number,
            // which a forward-only result set does not allow.
            statement = connection.prepareStatement(sql.toString(),
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            // Caps the rows the driver returns at the last one the page needs; for offset 20 and
            // rows 10 at most 30 rows come back.
            statement.setMaxRows(offset + rows);
            statement.setQueryTimeout(10);

            try {
                //not critical
                statement.setFetchSize(rows);
            } catch (SQLException sqleignore) {
            }

            // absolute(offset + 1) moves to the first row of the page, since JDBC rows count from
            // 1; offset 20 starts at row 21, and an offset past the end makes it return false and
            // the list stays empty.
            resultSet = statement.executeQuery();
            //fast forward to the offset
            for (loop = resultSet.absolute(offset + 1); loop;
                 loop = resultSet.next()) {
                ActionBadCreditBean bean = new ActionBadCreditBean();

                bean.setId(resultSet.getInt("id"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setType(resultSet.getInt("type"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setIdentityCard(resultSet.getString("identity_card"));
                bean.setCreditContent(resultSet.getString("credit_content"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));

                retValue.add(bean);

                // Stops once the page is full; for offset 20 and rows 10 that happens after row
                // 30. With rows set to 0, maxRows equals offset, absolute lands past the end and
                // nothing is read.
                if (retValue.size() == rows) {
                    break;
                }
            }
        } catch (SQLException sqle) {
            // This catch does not log; the SQLException text is appended to the message.
            throw new DatabaseException("执行SQL语句发生错误： ActionCreditDAOImplJDBC.getActionBadCreditBeansLimit(pk)." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            // The statement goes to DBUtils.resetStatement before it is closed; only these paged
            // queries, which changed max rows and fetch size, make that call.
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }

        return retValue;
    }

    /**
     * 取得跟条件查询列表
     *
     * @return Collection
     * @throws DatabaseException
     */
    @Override
    public Collection getActionReaderBlacklistBeansLimit(int offset,
                                                         int rows, String sort, String order, String limit) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();
        ResultSet resultSet = null;
        boolean loop = false;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, libcode, type, rdid, identity_card, blacklist_content, deduct_score, limit_day, freeze_end_date, create_time");
        sql.append(" FROM action_reader_blacklist");
        if (limit.length() > 0) {
            sql.append(" WHERE " + limit);
        }
        // Same verbatim WHERE and ORDER BY rules as the bad-credit page query.
        sql.append(" ORDER BY " + sort + " " + order);

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString(),
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            // maxRows is offset + rows again; an int sum past Integer.MAX_VALUE would turn
            // negative.
            statement.setMaxRows(offset + rows);
            statement.setQueryTimeout(20);

            try {
                //not critical
                statement.setFetchSize(rows);
            } catch (SQLException sqleignore) {
            }

            // Same jump to offset + 1 as the bad-credit page; an offset past the end gives an
            // empty list.
            resultSet = statement.executeQuery();
            //fast forward to the offset
            for (loop = resultSet.absolute(offset + 1); loop;
                 loop = resultSet.next()) {
                ActionReaderBlacklistBean bean = new ActionReaderBlacklistBean();

                bean.setId(resultSet.getInt("id"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setType(resultSet.getInt("type"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setIdentityCard(resultSet.getString("identity_card"));
                bean.setBlacklistContent(resultSet.getString("blacklist_content"));
                bean.setDeductScore(resultSet.getInt("deduct_score"));
                bean.setLimitDay(resultSet.getInt("limit_day"));
                bean.setFreezeEndDate(resultSet.getTimestamp("freeze_end_date"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));

                retValue.add(bean);

                // The page is complete when it holds rows items; a shorter final page ends when
                // next() returns false.
                if (retValue.size() == rows) {
                    break;
                }
            }
        } catch (SQLException sqle) {
            throw new DatabaseException("执行SQL语句发生错误： ActionCreditDAOImplJDBC.getActionReaderBlacklistBeansLimit(pk)." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }

        return retValue;
    }

    /**
     * 取得跟条件查询列表
     *
     * @return Collection
     * @throws DatabaseException
     */
    @Override
    public Collection getActionBadAttendanceBeansLimit(int offset,
                                                       int rows, String sort, String order, String limit) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();
        ResultSet resultSet = null;
        boolean loop = false;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, libcode, type, rdid, identity_card, reader_action_id, action_content, create_time, is_volunteer");
        sql.append(" FROM action_bad_attendance");
        if (limit.length() > 0) {
            sql.append(" WHERE " + limit);
        }
        // Same verbatim WHERE and ORDER BY rules as the other page queries.
        sql.append(" ORDER BY " + sort + " " + order);

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString(),
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            // Max rows offset + rows and a 20-second timeout, as in the blacklist page query.
            statement.setMaxRows(offset + rows);
            statement.setQueryTimeout(20);

            try {
                //not critical
                statement.setFetchSize(rows);
            } catch (SQLException sqleignore) {
            }

            // Same 1-based jump to offset + 1; page two with 15 rows per page passes offset 15 and
            // starts at row 16.
            resultSet = statement.executeQuery();
            //fast forward to the offset
            for (loop = resultSet.absolute(offset + 1); loop;
                 loop = resultSet.next()) {
                ActionBadAttendanceBean bean = new ActionBadAttendanceBean();

                bean.setId(resultSet.getInt("id"));
                bean.setLibcode(resultSet.getString("libcode"));
                // type is read with getString, matching how bad-attendance rows are written.
                bean.setType(resultSet.getString("type"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setIdentityCard(resultSet.getString("identity_card"));
                bean.setReaderActionId(resultSet.getInt("reader_action_id"));
                bean.setActionContent(resultSet.getString("action_content"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));
                bean.setIsVolunteer(resultSet.getInt("is_volunteer"));

                retValue.add(bean);

                // Stops once a full page is built.
                if (retValue.size() == rows) {
                    break;
                }
            }
        } catch (SQLException sqle) {
            throw new DatabaseException("执行SQL语句发生错误： ActionCreditDAOImplJDBC.getActionBadCreditBeansLimit(pk)." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }

        return retValue;
    }

    /**
     * 获取发送短信记录表所有记录
     *
     * @throws DatabaseException
     */
    public Collection getActionSendSmsBeansLimit(int offset, int rows, String sort, String order, String keyLimit) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();

        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        boolean loop = false;

        // Reads SMS log rows with the same paging scheme; the column list has a trailing space
        // before FROM, which SQL ignores.
        sql.append("SELECT id, libcode, rdid, mobile, content, state, send_user, send_time ");
        sql.append(" FROM action_send_sms");
        if (keyLimit.length() > 0) {
            // keyLimit, sort and order are all spliced into the SQL text without binding.
            sql.append(" WHERE " + keyLimit);
        }
        sql.append(" ORDER BY " + sort + " " + order);

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString(),
                    ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

            // Max rows offset + rows, with the same 20-second timeout as the other SMS query.
            statement.setMaxRows(offset + rows);
            statement.setQueryTimeout(20);

            try {
                //not critical
                statement.setFetchSize(rows);
            } catch (SQLException sqleignore) {
            }

            // absolute(offset + 1) again selects the first row of the page.
            resultSet = statement.executeQuery();
            //fast forward to the offset
            for (loop = resultSet.absolute(offset + 1); loop;
                 loop = resultSet.next()) {
                ActionSendSmsBean bean = new ActionSendSmsBean();

                bean.setId(resultSet.getInt("id"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setMobile(resultSet.getString("mobile"));
                bean.setContent(resultSet.getString("content"));
                bean.setState(resultSet.getInt("state"));
                bean.setSendUser(resultSet.getString("send_user"));
                bean.setSendTime(resultSet.getTimestamp("send_time"));

                retValue.add(bean);

                if (retValue.size() == rows) {
                    break;
                }
            }
            // Returned from inside try; finally still resets and closes the statement and
            // connection.
            return retValue;
        } catch (SQLException sqle) {
            throw new DatabaseException("执行SQL语句发生错误：" +
                    " ActionEticketDAOImplJDBC.getActionSendSmsBeansLimit(pk)." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 获取所有在今年出现过不良出勤的Rdid
     *
     * @throws DatabaseException
     */
    @Override
    public Vector getRdidsByYearBadAttendance(String libcode) throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Vector rdidV = new Vector();
        StringBuffer sql = new StringBuffer(512);
        // The year comes from DateUtil's CN timestamp at call time, so the result covers the
        // current year as DateUtil reports it, not the database clock.
        Timestamp today = DateUtil.getCurrentCNTimestamp();
        String yearStr = DateUtil.getYearFromTime(today);

        // DISTINCT makes each reader appear once however many bad-attendance rows they have this
        // year.
        sql.append("SELECT distinct rdid FROM action_bad_attendance");
        sql.append(" WHERE libcode = ?");
        // The year string is spliced into the SQL text, while libcode is bound; the match again
        // relies on TO_CHAR 'YYYY' giving the same four-digit text as DateUtil.
        sql.append(" AND TO_CHAR(create_time,'YYYY') = '" + yearStr + "'");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setString(1, libcode);
            statement.setQueryTimeout(20);

            resultSet = statement.executeQuery();
            // Vector keeps the database order, which is unspecified because the query has no ORDER
            // BY.
            while (resultSet.next()) {
                String rdid = resultSet.getString("rdid");
                rdidV.add(rdid);
            }
            // An empty Vector, never null, comes back when no reader had a bad-attendance record
            // this year.
            return rdidV;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            // The method name in this message differs from the method's own name.
            throw new DatabaseException("Error executing SQL in " +
                    "ActionCreditDAOImplJDBC.getRdidsByActionBadAttendanceLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 获取今年出现过不良出勤的Rdid及对应的读者行为id
     *
     * @throws DatabaseException
     */
    @Override
    public Collection getDistinctActionBadAttendanceBeans() throws DatabaseException {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Collection retValue = new ArrayList();
        StringBuffer sql = new StringBuffer(512);
        Timestamp today = DateUtil.getCurrentCNTimestamp();
        String yearStr = DateUtil.getYearFromTime(today);

        // DISTINCT over the pair, so a reader appears once for each different reader action, not
        // once overall.
        sql.append("SELECT distinct rdid, reader_action_id FROM action_bad_attendance");
        // No libcode condition: rows from every library in the current year are included.
        sql.append(" WHERE TO_CHAR(create_time,'YYYY') = '" + yearStr + "'");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(20);

            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                // Each bean carries only rdid and readerActionId; its other fields stay at their
                // defaults.
                ActionBadAttendanceBean bean = new ActionBadAttendanceBean();
                bean.setRdid(resultSet.getString("rdid"));
                bean.setReaderActionId(resultSet.getInt("reader_action_id"));
                retValue.add(bean);
            }
            // An empty list, never null, comes back when the current year has no records.
            return retValue;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("Error executing SQL in " +
                    "ActionCreditDAOImplJDBC.getDistinctActionBadAttendanceBeans." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
}
