/*
 * Reads and writes the p_integral table, one row per library code, and maps its columns onto
 * PIntegralBean. Every method is self-contained: it gets its own connection from DBUtils, prepares
 * one statement with a 10-second timeout, binds its parameters, runs the statement, and closes
 * everything in a finally block. The only shared state is the two fixed strings basicColumn and
 * tableName, used by getAllList, create, update and deleteByLibcode. Reads return either one int
 * column, the full bean from getByLibcode, or lists of beans that fill only the basic columns. Any
 * SQLException is logged and rethrown as DatabaseException, and a missing row becomes either 0 or
 * ObjectNotFoundException depending on the method.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.PIntegralBean;
import com.telrivo.db.PIntegralDAO;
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
 * 积分参数表(p_integral)的JDBC数据访问实现。
 */
public class PIntegralDAOImplJDBC implements PIntegralDAO {

    //~ Fields =================================================================

    /** 初始化Logger */
    private static Logger log
    = (Logger) Logger.getInstance(IntegralActCategoryDAOImplJDBC.class);

    /** 基本字段 */
    private String basicColumn = "libcode, state, freeze_scores, "
    							 + "freeze_days_scores, loan_scores, loan_limit_scores, "
    							 + "loan_add_scores_type, overdue_scores, overdue_limit_scores, "
    							 + "lost_scores, damage_scores, original_scores, freeze_days, "
    							 + "unlock_original_scores";

    /** 表名 */
    private String tableName = "p_integral";

    //~ Methods ================================================================


    /**
     * 获得记录总数
     */
    @Override
    public int getNumberOfBeans() throws DatabaseException {
        // Counts every row whatever its state. The three handles are declared outside the try so
        // the finally block can reach them, even when a failure happens before some of them are
        // opened.
        Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;

        // The query is fixed text, so the 512-character buffer never has to grow here.
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT COUNT(*) FROM p_integral");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            // Per JDBC the timeout is in seconds. When the driver enforces it, the timeout arrives
            // as an SQLException and so leaves this method as a DatabaseException.
            pstatement.setQueryTimeout(10);

            rs = pstatement.executeQuery();

            if (!rs.next()) { // should never happen
                return 0;
            }

            // Column 1 is the COUNT(*) value, so an empty table yields 0 here rather than through
            // the branch above.
            return rs.getInt(1);

        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            // The message appends the SQLException's string form, so callers see the driver's text
            // as well as the method name.
            throw new DatabaseException("执行SQL语句发生错误："
                                        + "PIntegralDAOImplJDBC.getNumberOfBeans." + sqle);
        } finally {
            // Resources close in reverse order of opening. Because this runs after the return
            // expression is evaluated, the count is read before the result set is closed.
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 获得每日活动最高积分(p_integral)，无记录时返回0
     * @param libcode 馆代码
     * @return date_act_max_score
     * @throws DatabaseException
     */
    @Override
    public int getDateActMaxScore(String libcode) throws DatabaseException{
    	// Reads one column for one library. A missing row and a stored 0 both give 0, and so does
    	// a SQL NULL, because ResultSet.getInt maps NULL to 0. The caller cannot tell these three
    	// cases apart.
    	Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT date_act_max_score FROM p_integral WHERE libcode = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);

            // The library code is bound as a parameter, not spliced into the SQL text, so quotes
            // in libcode need no escaping.
            pstatement.setString(1, libcode);

            rs = pstatement.executeQuery();

            // Only the first row is read; any further rows with the same libcode are ignored.
            if (!rs.next()) {
                return 0;
            }

            return rs.getInt(1);

        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误："
                                        + "PIntegralDAOImplJDBC.getDateActMaxScore." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }	
    }
    

    /**
     * 获得分享每次增加积分(p_integral)，无记录时返回0
     * @param libcode 馆代码
     * @return share_view_score
     * @throws DatabaseException
     */
    @Override
    public int getShareViewScore(String libcode) throws DatabaseException{

    	// Same single-column pattern as getDateActMaxScore. A missing row, a 0 and a NULL all give
    	// 0.
    	Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT share_view_score FROM p_integral WHERE libcode = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);

            pstatement.setString(1, libcode);

            rs = pstatement.executeQuery();

            // No row for this libcode returns 0 instead of throwing, unlike getByLibcode.
            if (!rs.next()) {
                return 0;
            }

            return rs.getInt(1);

        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误："
                                        + "PIntegralDAOImplJDBC.getShareViewScore." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }	
    	
    }
    /**
     * 获得分享可获得的最大积分(p_integral)，无记录时返回0
     * @param libcode 馆代码
     * @return share_view_max_score
     * @throws DatabaseException
     */
    @Override
    public int getShareViewMaxScore(String libcode) throws DatabaseException{

    	// Same single-column pattern, reading share_view_max_score. Callers that compare a running
    	// total against this limit will see 0 when the library has no row.
    	Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT share_view_max_score FROM p_integral WHERE libcode = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);

            pstatement.setString(1, libcode);

            rs = pstatement.executeQuery();

            if (!rs.next()) {
                return 0;
            }

            // The column is read as int; a fractional value stored in the column would be
            // converted by the driver, not by this code.
            return rs.getInt(1);

        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误："
                                        + "PIntegralDAOImplJDBC.getShareViewMaxScore." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }    	
    	
    }
    /**
     * 获得签到积分(p_integral)，无记录时返回0
     * @param libcode 馆代码
     * @return date_sign_score
     * @throws DatabaseException
     */
    @Override
    public int getDateSignScore(String libcode) throws DatabaseException{
    	
    	// Same single-column pattern, reading date_sign_score for the given library.
    	Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT date_sign_score FROM p_integral WHERE libcode = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);

            pstatement.setString(1, libcode);

            rs = pstatement.executeQuery();

            // No row gives 0 rather than ObjectNotFoundException.
            if (!rs.next()) {
                return 0;
            }

            return rs.getInt(1);

        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误："
                                        + "PIntegralDAOImplJDBC.getDateSignScore." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }    
    }

    /**
     * 获得签到积分是否累加(p_integral)，无记录时返回0
     * @param libcode 馆代码
     * @return is_date_sign_increase
     * @throws DatabaseException
     */
    @Override
    public int getIsDateSignIncrease(String libcode) throws DatabaseException{
    	
    	// Returns the flag as a raw int and does not turn it into a boolean, so the caller decides
    	// what counts as "on". With no row, or a NULL value, it returns 0.
    	Connection connection = null;
        PreparedStatement pstatement = null;
        ResultSet rs = null;

        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT is_date_sign_increase FROM p_integral WHERE libcode = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setQueryTimeout(10);

            pstatement.setString(1, libcode);

            rs = pstatement.executeQuery();

            if (!rs.next()) {
                return 0;
            }

            // Only the first matching row is read.
            return rs.getInt(1);

        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException("执行SQL语句发生错误："
                                        + "PIntegralDAOImplJDBC.getIsDateSignIncrease." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }    
    }
    
    /**
     * 按馆代码获得全部积分参数
     */
    @Override
    public PIntegralBean getByLibcode(String libcode) throws DatabaseException,
                                                             ObjectNotFoundException {
        // Loads every parameter column for one library. Unlike the single-column getters, a
        // missing row here is an error rather than 0.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = null;

        sql = new StringBuffer(512);
        // Columns are read back below by label, not by position, so their order in this list does
        // not matter. Each name must still appear both here and in a getter call, or that getter
        // throws an SQLException.
        sql.append("SELECT libcode, state, freeze_scores, freeze_days_scores, loan_scores, loan_limit_scores,");
        sql.append(" loan_add_scores_type, overdue_scores, overdue_limit_scores, lost_scores, damage_scores,");
        sql.append(" original_scores, freeze_days, unlock_original_scores, overdue_scores_type, overdue_copy_scores,");
        sql.append(" reading_sign_scores, reading_sign_limit_scores, return_on_time_scores, renew_scores, unlock_scores,");
        sql.append(" loan_month_max_score, is_open_rdtype, is_open_worksite, lost_card_scores, unfreeze_type,");
        sql.append(" is_overdue_freeze, overdue_freeze_days, overdue_copy_freeze_days, overdue_max_freeze_days,");
        sql.append(" overdue_limit_freeze_days, overdue_max_scores, is_exchange_arrearage, exchange_money,");
        sql.append(" date_act_max_score, date_sign_score, date_sign_times, serious_damage_scores, is_date_sign_increase,");
        sql.append(" res_not_get_scores, year_add_score, date_share_score, share_view_score, share_view_max_score,");
        sql.append(" reading_sign_month_scores, is_auto_rdtype, birthday_times, out_lend_times, is_zero_delay_freezing,");
        sql.append(" is_rank_group, is_loan_limit_local, ex_freeze_score, loss_book_score, rdscore_login_limit_ip, loan_back_limit_scores,");
        sql.append(" birth_add_type, loan_back_month_limit_scores, overdue_month_limit_scores");
        sql.append(" FROM p_integral");
        sql.append(" WHERE libcode = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, libcode);

            resultSet = statement.executeQuery();
            // ObjectNotFoundException is not an SQLException, so the catch below lets it through
            // unchanged. The finally block still closes all three resources.
            if (!resultSet.next()) {
                throw new ObjectNotFoundException(
                        "检索不到主键为 (" + libcode + ") 的记录。");
            }

            PIntegralBean bean = new PIntegralBean();
            // The bean's libcode is the argument as passed, not a value read from the row.
            bean.setLibcode(libcode);
            // Every getInt below maps a SQL NULL to 0, so a NULL column and a stored 0 look the
            // same on the bean.
            bean.setState(resultSet.getInt("state"));
            bean.setFreezeScores(resultSet.getInt("freeze_scores"));
            bean.setFreezeDaysScores(resultSet.getInt("freeze_days_scores"));
            bean.setLoanScores(resultSet.getInt("loan_scores"));
            bean.setLoanLimitScores(resultSet.getInt("loan_limit_scores"));
            bean.setLoanAddScoresType(resultSet.getInt("loan_add_scores_type"));
            bean.setOverdueScores(resultSet.getInt("overdue_scores"));
            bean.setOverdueLimitScores(resultSet.getInt("overdue_limit_scores"));
            bean.setLostScores(resultSet.getInt("lost_scores"));
            bean.setDamageScores(resultSet.getInt("damage_scores"));
            bean.setOriginalScores(resultSet.getInt("original_scores"));
            bean.setFreezeDays(resultSet.getInt("freeze_days"));
            bean.setUnlockOriginalScores(resultSet.getInt("unlock_original_scores"));
            bean.setOverdueScoresType(resultSet.getInt("overdue_scores_type"));
            bean.setOverdueCopyScores(resultSet.getInt("overdue_copy_scores"));
            bean.setReadingSignScores(resultSet.getInt("reading_sign_scores"));
            bean.setReadingSignLimitScores(resultSet.getInt("reading_sign_limit_scores"));
            bean.setReturnOnTimeScores(resultSet.getInt("return_on_time_scores"));
            bean.setRenewScores(resultSet.getInt("renew_scores"));
            bean.setUnlockScores(resultSet.getInt("unlock_scores"));
            bean.setLoanMonthMaxScore(resultSet.getInt("loan_month_max_score"));
            bean.setIsOpenRdtype(resultSet.getInt("is_open_rdtype"));
            bean.setIsOpenWorkSite(resultSet.getInt("is_open_worksite"));
            bean.setLostCardScores(resultSet.getInt("lost_card_scores"));
            bean.setUnfreezeType(resultSet.getInt("unfreeze_type"));
            bean.setIsOverdueFreeze(resultSet.getInt("is_overdue_freeze"));
            bean.setOverdueFreezeDays(resultSet.getInt("overdue_freeze_days"));
            bean.setOverdueCopyFreezeDays(resultSet.getInt("overdue_copy_freeze_days"));
            bean.setOverdueMaxFreezeDays(resultSet.getInt("overdue_max_freeze_days"));
            bean.setOverdueLimitFreezeDays(resultSet.getInt("overdue_limit_freeze_days"));
            bean.setOverdueMaxScores(resultSet.getInt("overdue_max_scores"));
            bean.setIsExchangeArrearage(resultSet.getInt("is_exchange_arrearage"));
            // exchange_money is the only column read as a double; all the others are ints, except
            // the string read further down.
            bean.setExchangeMoney(resultSet.getDouble("exchange_money"));
            bean.setDateActMaxScore(resultSet.getInt("date_act_max_score"));
            bean.setDateSignScore(resultSet.getInt("date_sign_score"));
            bean.setDateSignTimes(resultSet.getInt("date_sign_times"));
            bean.setSeriousDamageScores(resultSet.getInt("serious_damage_scores"));
            bean.setIsDateSignIncrease(resultSet.getInt("is_date_sign_increase"));
            bean.setResNotGetScores(resultSet.getInt("res_not_get_scores"));
            bean.setYearAddScore(resultSet.getInt("year_add_score"));
            bean.setDateShareScore(resultSet.getInt("date_share_score"));
            bean.setShareViewScore(resultSet.getInt("share_view_score"));
            bean.setShareViewMaxScore(resultSet.getInt("share_view_max_score"));
            bean.setReadingSignMonthScores(resultSet.getInt("reading_sign_month_scores"));
            bean.setIsAutoRdtype(resultSet.getInt("is_auto_rdtype"));
            bean.setBirthdayTimes(resultSet.getInt("birthday_times"));
            bean.setOutLendTimes(resultSet.getInt("out_lend_times"));
            bean.setIsZeroDelayFreezing(resultSet.getInt("is_zero_delay_freezing"));
            bean.setIsRankGroup(resultSet.getInt("is_rank_group"));
            bean.setIsLoanLimitLocal(resultSet.getInt("is_loan_limit_local"));
            bean.setExFreezeScore(resultSet.getInt("ex_freeze_score"));
            bean.setLossBookScore(resultSet.getInt("loss_book_score"));
            // getString returns null for a SQL NULL, so this property, unlike the int ones, can be
            // null on the returned bean.
            bean.setRdscoreLoginLimitIp(resultSet.getString("rdscore_login_limit_ip"));
            bean.setLoanBackLimitScores(resultSet.getInt("loan_back_limit_scores"));
            bean.setBirthAddType(resultSet.getInt("birth_add_type"));
            bean.setLoanBackMonthLimitScores(resultSet.getInt("loan_back_month_limit_scores"));
            bean.setOverdueMonthLimitScores(resultSet.getInt("overdue_month_limit_scores"));
            
            // The bean is fully built before the finally block closes the result set, so no
            // property depends on a live cursor.
            return bean;
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            // Unlike the single-column getters, this message does not append the SQLException, so
            // its details appear only in the log line above.
            throw new DatabaseException(
                    "执行SQL语句发生错误： PIntegralDAOImplJDBC.getByLibcode.");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 获得全部记录的基本字段
     */
    @Override
    public Collection getAllList() throws DatabaseException {
        // Lists every row, with only the fourteen basic columns filled. There is no filter and no
        // ORDER BY, so row order is whatever the database returns. An empty table gives an empty
        // list, never null.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = null;
        Collection retValue = new ArrayList();

        sql = new StringBuffer(512);
        // basicColumn is also the INSERT column list in create. A column added there also needs a
        // setter call below, and a placeholder and bind step in create.
        sql.append("SELECT " + basicColumn);
        sql.append(" FROM " + tableName);

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);

            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                PIntegralBean bean = new PIntegralBean();

                // Here libcode comes from each row, because there is no single key argument to
                // copy.
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setState(resultSet.getInt("state"));
                bean.setFreezeScores(resultSet.getInt("freeze_scores"));
                bean.setFreezeDaysScores(resultSet.getInt("freeze_days_scores"));
                bean.setLoanScores(resultSet.getInt("loan_scores"));
                bean.setLoanLimitScores(resultSet.getInt("loan_limit_scores"));
                bean.setLoanAddScoresType(resultSet.getInt("loan_add_scores_type"));
                bean.setOverdueScores(resultSet.getInt("overdue_scores"));
                bean.setOverdueLimitScores(resultSet.getInt("overdue_limit_scores"));
                bean.setLostScores(resultSet.getInt("lost_scores"));
                bean.setDamageScores(resultSet.getInt("damage_scores"));
                bean.setOriginalScores(resultSet.getInt("original_scores"));
                bean.setFreezeDays(resultSet.getInt("freeze_days"));
                bean.setUnlockOriginalScores(resultSet.getInt("unlock_original_scores"));
                // Properties outside the basic set keep whatever default a new PIntegralBean has.
                retValue.add(bean);
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException(
                    "Error executing SQL in PIntegralDAOImplJDBC.getAllList.");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }

        // The list is returned only after the finally block has closed everything. If the query
        // failed, the exception from the catch block is what the caller gets instead.
        return retValue;
    }

    /**
     * 获得已启用(state = 1)的记录
     */
    @Override
    public Collection getPIntegralBeansByEnable() throws DatabaseException {
        // Returns only rows whose state is exactly 1. The filter is hard-coded, and no rows gives
        // an empty list.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = null;
        Collection retValue = new ArrayList();

        sql = new StringBuffer(512);
        // These fourteen columns are spelled out here rather than taken from basicColumn, so a
        // change to basicColumn does not reach this query.
        sql.append("SELECT libcode, state, freeze_scores, freeze_days_scores, loan_scores, loan_limit_scores,");
        sql.append(" loan_add_scores_type, overdue_scores, overdue_limit_scores, lost_scores, damage_scores,");
        sql.append(" original_scores, freeze_days, unlock_original_scores");
        sql.append(" FROM p_integral");
        sql.append(" WHERE state = 1");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);

            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                PIntegralBean bean = new PIntegralBean();

                bean.setLibcode(resultSet.getString("libcode"));
                bean.setState(resultSet.getInt("state"));
                bean.setFreezeScores(resultSet.getInt("freeze_scores"));
                bean.setFreezeDaysScores(resultSet.getInt("freeze_days_scores"));
                bean.setLoanScores(resultSet.getInt("loan_scores"));
                bean.setLoanLimitScores(resultSet.getInt("loan_limit_scores"));
                bean.setLoanAddScoresType(resultSet.getInt("loan_add_scores_type"));
                bean.setOverdueScores(resultSet.getInt("overdue_scores"));
                bean.setOverdueLimitScores(resultSet.getInt("overdue_limit_scores"));
                bean.setLostScores(resultSet.getInt("lost_scores"));
                bean.setDamageScores(resultSet.getInt("damage_scores"));
                bean.setOriginalScores(resultSet.getInt("original_scores"));
                bean.setFreezeDays(resultSet.getInt("freeze_days"));
                bean.setUnlockOriginalScores(resultSet.getInt("unlock_original_scores"));

                // Each row becomes a new bean, so callers may change the returned beans without
                // affecting each other.
                retValue.add(bean);
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException(
                    "Error executing SQL in PIntegralDAOImplJDBC.getPIntegralBeansByEnable.");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }

        return retValue;
    }

    /**
     * 按条件获得记录，limit 为拼接到 WHERE 之后的条件，结果按 home_show_order 升序
     */
    @Override
    public Collection getPIntegralBeansByLimit(String limit)
                                        throws DatabaseException {
        // limit is pasted in as raw SQL after WHERE and must be a complete condition. It must not
        // be null, because length() is called on it, and it must not carry its own ORDER BY,
        // because one is always added. For example, limit "state = 1" gives "SELECT ... FROM
        // p_integral WHERE state = 1 ORDER BY home_show_order ASC".
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = null;
        Collection retValue = new ArrayList();

        sql = new StringBuffer(512);
        sql.append("SELECT libcode, state, freeze_scores, freeze_days_scores, loan_scores, loan_limit_scores,");
        sql.append(" loan_add_scores_type, overdue_scores, overdue_limit_scores, lost_scores, damage_scores,");
        // Besides the basic columns, this query also returns the two home-page display columns
        // that updateShowOrder writes.
        sql.append(" original_scores, freeze_days, unlock_original_scores, is_home_show, home_show_order");
        sql.append(" FROM p_integral");

        // An empty string skips the WHERE entirely and returns every row.
        if (limit.length() != 0) {
            sql.append(" WHERE " + limit);
        }

        // Rows with equal home_show_order have no defined order among themselves, because SQL
        // guarantees nothing beyond the ORDER BY key.
        sql.append(" ORDER BY home_show_order ASC");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);

            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                PIntegralBean bean = new PIntegralBean();

                bean.setLibcode(resultSet.getString("libcode"));
                bean.setState(resultSet.getInt("state"));
                bean.setFreezeScores(resultSet.getInt("freeze_scores"));
                bean.setFreezeDaysScores(resultSet.getInt("freeze_days_scores"));
                bean.setLoanScores(resultSet.getInt("loan_scores"));
                bean.setLoanLimitScores(resultSet.getInt("loan_limit_scores"));
                bean.setLoanAddScoresType(resultSet.getInt("loan_add_scores_type"));
                bean.setOverdueScores(resultSet.getInt("overdue_scores"));
                bean.setOverdueLimitScores(resultSet.getInt("overdue_limit_scores"));
                bean.setLostScores(resultSet.getInt("lost_scores"));
                bean.setDamageScores(resultSet.getInt("damage_scores"));
                bean.setOriginalScores(resultSet.getInt("original_scores"));
                bean.setFreezeDays(resultSet.getInt("freeze_days"));
                bean.setUnlockOriginalScores(resultSet.getInt("unlock_original_scores"));
                // The two display properties are filled only by this method; the other list
                // methods leave them at the bean's defaults.
                bean.setIsHomeShow(resultSet.getInt("is_home_show"));
                bean.setHomeShowOrder(resultSet.getInt("home_show_order"));

                retValue.add(bean);
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException(
                    "Error executing SQL in PIntegralDAOImplJDBC.getPIntegralBeansByLimit.");
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }

        return retValue;
    }


    /**
     * 按馆代码删除记录
     */
    @Override
    public void deleteByLibcode(String libcode)
                      throws ObjectNotFoundException, DatabaseException {
        // Deletes by key. Zero affected rows raises ObjectNotFoundException; any count above zero,
        // including more than one, is accepted without complaint.
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = null;

        sql = new StringBuffer(512);
        // tableName is a fixed field, so concatenating it here puts no caller data into the SQL
        // text.
        sql.append("DELETE FROM " + tableName);
        sql.append(" WHERE libcode = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            statement.setString(1, libcode);

            // The ObjectNotFoundException thrown here is not an SQLException, so it passes the
            // catch unchanged and reaches the caller as declared.
            if (statement.executeUpdate() == 0) {
                throw new ObjectNotFoundException(
                        "不能删除主键为 (" + libcode + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException(
                    "执行SQL语句发生错误： PIntegralDAOImplJDBC.deleteByLibcode.");
        } finally {
            // There is no result set for an update, so only the statement and connection are
            // closed.
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }


    /**
     * 新建记录(仅基本字段)
     */
    @Override
    public void create(PIntegralBean info)
                throws CreateException, DatabaseException {
        // Inserts a row holding only the fourteen basic columns. Every other column in p_integral
        // gets whatever the table supplies for an insert that leaves it out.
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = null;

        sql = new StringBuffer(512);
        // The column list comes from basicColumn, so the placeholder count below and the bind
        // sequence must match its fourteen names one for one.
        sql.append("INSERT INTO " + tableName  + " (" + basicColumn + ")");
        // Fourteen placeholders, grouped in threes only for layout.
        sql.append(" VALUES(?, ?, ?, "
        				 + "?, ?, ?, "
        				 + "?, ?, ?, "
        				 + "?, ?, ?, "
        				 + "?, ?)");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);

            // index++ assigns positions in the order of basicColumn: libcode is 1, state is 2, and
            // so on up to unlock_original_scores at 14. Moving any line reorders the values
            // written into the columns.
            int index = 1;
            statement.setString(index++, info.getLibcode());
            statement.setInt(index++, info.getState());
            statement.setInt(index++, info.getFreezeScores());
            statement.setInt(index++, info.getFreezeDaysScores());
            statement.setInt(index++, info.getLoanScores());
            statement.setInt(index++, info.getLoanLimitScores());
            statement.setInt(index++, info.getLoanAddScoresType());
            statement.setInt(index++, info.getOverdueScores());
            statement.setInt(index++, info.getOverdueLimitScores());
            statement.setInt(index++, info.getLostScores());
            statement.setInt(index++, info.getDamageScores());
            statement.setInt(index++, info.getOriginalScores());
            statement.setInt(index++, info.getFreezeDays());
            statement.setInt(index++, info.getUnlockOriginalScores());

            // Any count other than 1 raises CreateException. A failure the driver reports as an
            // SQLException, such as a rejected duplicate key, leaves as DatabaseException instead.
            if (statement.executeUpdate() != 1) {
                throw new CreateException("创建记录失败！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException(
                    "执行SQL发生错误：PIntegralDAOImplJDBC.create." + sqle);
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }


    /**
     * 修改记录(仅基本字段)
     */
    @Override
    public void update(PIntegralBean info)
                      throws ObjectNotFoundException, DatabaseException {
        // Overwrites the thirteen non-key basic columns for the bean's libcode. All other columns
        // in the row are left as they are.
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = null;

        sql = new StringBuffer(512);
        sql.append("UPDATE " + tableName + " SET");
        sql.append(" state=?, freeze_scores=?, freeze_days_scores=?,");
        sql.append(" loan_scores=?, loan_limit_scores=?, loan_add_scores_type=?, overdue_scores=?,");
        // The SET list follows basicColumn's order without libcode, which moves to the WHERE
        // clause.
        sql.append(" overdue_limit_scores=?, lost_scores=?, damage_scores=?, original_scores=?, freeze_days = ?, unlock_original_scores = ?");
        sql.append(" WHERE libcode = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);

            // Positions 1 to 13 are the SET values in the order written above. The key is bound
            // last, at 14, for the WHERE placeholder.
            int index = 1;
            statement.setInt(index++, info.getState());
            statement.setInt(index++, info.getFreezeScores());
            statement.setInt(index++, info.getFreezeDaysScores());
            statement.setInt(index++, info.getLoanScores());
            statement.setInt(index++, info.getLoanLimitScores());
            statement.setInt(index++, info.getLoanAddScoresType());
            statement.setInt(index++, info.getOverdueScores());
            statement.setInt(index++, info.getOverdueLimitScores());
            statement.setInt(index++, info.getLostScores());
            statement.setInt(index++, info.getDamageScores());
            statement.setInt(index++, info.getOriginalScores());
            statement.setInt(index++, info.getFreezeDays());
            statement.setInt(index++, info.getUnlockOriginalScores());
            // libcode is used only to find the row; this method cannot change a row's key.
            statement.setString(index++, info.getLibcode());

            // Any count other than exactly 1 is reported as not found. This covers both no
            // matching row and, should several rows share the code, more than one.
            if (statement.executeUpdate() != 1) {
                throw new ObjectNotFoundException(
                        "不能修改主键为 (" + info.getLibcode() + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException(
                    "执行SQL发生错误：PIntegralDAOImplJDBC.update." + sqle);
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 修改首页显示标志及显示顺序
     */
    @Override
    public void updateShowOrder(String libcode,
                                int isHomeShow,
                                int homeShowOrder)
                         throws ObjectNotFoundException, DatabaseException {
        // Writes only the two home-page display columns that getPIntegralBeansByLimit reads and
        // sorts by; every other column is left unchanged.
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = null;

        sql = new StringBuffer(512);
        sql.append("UPDATE p_integral SET is_home_show = ?, home_show_order = ?");
        sql.append(" WHERE libcode = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            // The positions follow the SQL text: 1 is is_home_show, 2 is home_show_order, and 3 is
            // the libcode in the WHERE clause.
            statement.setInt(1, isHomeShow);
            statement.setInt(2, homeShowOrder);
            statement.setString(3, libcode);

            // As in update, both zero rows and more than one row are reported as
            // ObjectNotFoundException, naming the libcode that was passed in.
            if (statement.executeUpdate() != 1) {
                throw new ObjectNotFoundException(
                        "不能修改主键为 (" + libcode + ") 的记录。");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);

            throw new DatabaseException(
                    "执行SQL发生错误：PIntegralDAOImplJDBC.updateShowOrder." + sqle);
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
}
