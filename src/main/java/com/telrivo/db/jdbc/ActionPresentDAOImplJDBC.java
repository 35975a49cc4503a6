/*
 * Stores and loads the rows behind score-based present exchange: presents in action_present, a
 * reader's exchange of a present in action_ex_present, gifts in action_gift, the readers a gift is
 * granted to in action_present_reader, and exchange rules in action_score_exchange, which this
 * class only reads. Each method stands alone: it borrows a connection from DBUtils, runs one
 * prepared statement with a 10-second timeout, maps values between columns and a bean, and
 * releases everything in a finally block. No state is shared between calls, so they need no
 * particular order. A write that does not affect exactly one row ends in CreateException or
 * ObjectNotFoundException, and any SQLException is rethrown as DatabaseException. Count, sum and
 * list methods take caller-built SQL text for the WHERE and ORDER BY parts, while every other
 * value is sent as a bound parameter.
 */
package com.telrivo.db.jdbc;

import com.telrivo.db.ActionExPresentBean;
import com.telrivo.db.ActionGiftBean;
import com.telrivo.db.ActionPresentBean;
import com.telrivo.db.ActionPresentDAO;
import com.telrivo.db.ActionPresentReaderBean;
import com.telrivo.db.ActionScoreExchangeBean;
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
 * Holds no per-instance state beyond the shared logger; every method of the ActionPresentDAO
 * contract does its own JDBC round trip from start to finish.
 */
public class ActionPresentDAOImplJDBC implements ActionPresentDAO {

    /**
     * One logger for the whole class. The catch blocks of the write, single-row and count methods
     * record the full SQLException with its stack trace here before rethrowing; the paged and
     * full-list methods rethrow without logging.
     */
    private static Logger log = Logger.getLogger(ActionPresentDAOImplJDBC.class);

    /**
     * 创建记录
     *
     */
    @Override
    public void create(String libcode, int categoryId, String title, String imageFilename, int score, java.sql.Timestamp exchangeEndDate, java.sql.Timestamp receiveEndDate, int exchangeLimitNum, int isReaderLimit, int inventoryNum, String presentContent, String exchangeInfo, String createUser, java.sql.Timestamp createTime, int state, int curMinScore, int isLimitRdtype, String limitRdtypes, String receiveSite,
                       int isSubmitRemark, int isDiscount, int discountRate, java.sql.Timestamp exchangeStartDate, int keepBaseScore, int isBirthdayCancel,
                       int isScoreHalve, java.sql.Timestamp scoreHalveStartDate, java.sql.Timestamp scoreHalveEndDate, int scoreHalveLimitNum, int receiveDateType, int receiveDateNum, java.sql.Timestamp receiveStartDate) throws CreateException, DatabaseException {
        // Inserts one present row from 32 values. Parameter index n binds the n-th column in the
        // list below, so adding a column means extending the column list, adding one more "?" to
        // VALUES, and adding a setter with the next index, all in the same position. id is not
        // part of the insert.
        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("INSERT INTO action_present (libcode, category_id, title, image_filename, score,");
        sql.append(" exchange_end_date, receive_end_date, exchange_limit_num, is_reader_limit, inventory_num,");
        sql.append(" present_content, exchange_info, create_user, create_time, state, cur_min_score, is_limit_rdtype,");
        sql.append(" limit_rdtypes, receive_site, is_submit_remark, is_discount, discount_rate, exchange_start_date,");
        sql.append(" keep_base_score, is_birthday_cancel, is_score_halve, score_halve_start_date, score_halve_end_date,");
        sql.append(" score_halve_limit_num, receive_date_type, receive_date_num, receive_start_date)");
        // There are exactly 32 placeholders, one for each listed column. If the two counts drift
        // apart, preparing or executing the statement fails with an SQLException, which reaches
        // the caller as DatabaseException.
        sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setString(1, libcode);
            pstatement.setInt(2, categoryId);
            pstatement.setString(3, title);
            pstatement.setString(4, imageFilename);
            pstatement.setInt(5, score);
            pstatement.setTimestamp(6, exchangeEndDate);
            pstatement.setTimestamp(7, receiveEndDate);
            pstatement.setInt(8, exchangeLimitNum);
            pstatement.setInt(9, isReaderLimit);
            pstatement.setInt(10, inventoryNum);
            pstatement.setString(11, presentContent);
            pstatement.setString(12, exchangeInfo);
            pstatement.setString(13, createUser);
            pstatement.setTimestamp(14, createTime);
            pstatement.setInt(15, state);
            pstatement.setInt(16, curMinScore);
            pstatement.setInt(17, isLimitRdtype);
            pstatement.setString(18, limitRdtypes);
            pstatement.setString(19, receiveSite);
            pstatement.setInt(20, isSubmitRemark);
            pstatement.setInt(21, isDiscount);
            pstatement.setInt(22, discountRate);
            pstatement.setTimestamp(23, exchangeStartDate);
            pstatement.setInt(24, keepBaseScore);
            pstatement.setInt(25, isBirthdayCancel);
            pstatement.setInt(26, isScoreHalve);
            pstatement.setTimestamp(27, scoreHalveStartDate);
            pstatement.setTimestamp(28, scoreHalveEndDate);
            pstatement.setInt(29, scoreHalveLimitNum);
            pstatement.setInt(30, receiveDateType);
            pstatement.setInt(31, receiveDateNum);
            pstatement.setTimestamp(32, receiveStartDate);

            // JDBC counts the query timeout in seconds. A statement still running after 10 seconds
            // is stopped by the driver with an SQLException, which the catch below turns into
            // DatabaseException like any other SQL error.
            pstatement.setQueryTimeout(10);

            // executeUpdate returns the number of affected rows. A one-row insert should report 1,
            // and any other count becomes a CreateException. That exception is not an
            // SQLException, so it skips the catch below and reaches the caller unchanged after the
            // finally block has closed the resources.
            if (pstatement.executeUpdate() != 1) {
                throw new CreateException("创建记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            // Only the text of the SQLException is appended to the new exception's message; its
            // stack trace is kept only in the log entry written just before.
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.create." + sqle);
        } finally {
            // The finally block runs on success and on both failure paths, closing the statement
            // before the connection it came from, so a connection is returned even when an
            // exception is thrown.
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 创建兑换礼品信息
     *
     * @param libcode
     * @param presentId
     * @param score
     * @param rdid
     * @param createTime
     * @param receiveTime
     * @param createUser
     * @param state
     * @param exchangeRemark
     * @throws CreateException
     * @throws DatabaseException
     */
    @Override
    public void createExPresent(String libcode, int presentId, int score, String rdid, java.sql.Timestamp createTime,
                                java.sql.Timestamp receiveTime, String createUser, int state, String exchangeRemark, int isScoreHalve, int halveRuleId, int isBirthdayEx) throws CreateException, DatabaseException {
        // Records one exchange of a present by a reader, binding 12 values in the same order as
        // the column list. It writes nothing to action_present, so the present's inventory_num is
        // changed only through the separate inventory methods at the end of the class.
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("INSERT INTO action_ex_present (libcode, present_id, score, rdid, create_time, receive_time,");
        sql.append(" create_user, state, exchange_remark, is_score_halve, halve_rule_id, is_birthday_ex)");
        // Twelve placeholders, one for each of the twelve columns listed above.
        sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setString(1, libcode);
            statement.setInt(2, presentId);
            statement.setInt(3, score);
            statement.setString(4, rdid);
            statement.setTimestamp(5, createTime);
            statement.setTimestamp(6, receiveTime);
            statement.setString(7, createUser);
            statement.setInt(8, state);
            statement.setString(9, exchangeRemark);
            statement.setInt(10, isScoreHalve);
            statement.setInt(11, halveRuleId);
            statement.setInt(12, isBirthdayEx);

            statement.setQueryTimeout(10);

            // Any affected-row count other than 1 is reported as CreateException, just as in
            // create.
            if (statement.executeUpdate() != 1) {
                throw new CreateException("创建记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.createExPresent." + sqle);
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 创建基金会赠送礼品读者信息
     *
     * @param libcode
     * @param specialId
     * @param rdid
     * @param createUser
     * @param createTime
     * @throws CreateException
     * @throws DatabaseException
     */
    @Override
    public void createPresentReader(String libcode, int specialId, String rdid,
                                    String createUser, java.sql.Timestamp createTime) throws CreateException, DatabaseException {
        // Adds one row that grants a gift, identified by specialId, to the reader rdid. Nothing
        // here checks whether the same pairing already exists. Calling this twice with the same
        // values inserts a second row unless a database constraint rejects it, and that rejection
        // reaches the caller as DatabaseException.
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("INSERT INTO action_present_reader (libcode, special_id, rdid, create_user, create_time)");
        sql.append(" VALUES (?, ?, ?, ?, ?)");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setString(1, libcode);
            statement.setInt(2, specialId);
            statement.setString(3, rdid);
            statement.setString(4, createUser);
            statement.setTimestamp(5, createTime);

            statement.setQueryTimeout(10);

            // A count other than 1 becomes CreateException. Errors the database raises arrive as
            // SQLException instead and take the catch path.
            if (statement.executeUpdate() != 1) {
                throw new CreateException("创建记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.createPresentReader." + sqle);
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 创建基金会赠送礼品信息
     *
     * @param libcode
     * @param specialId
     * @param title
     * @param imageFilename
     * @param receiveEndTime
     * @param inventoryNum
     * @param isNeedReader
     * @param isNeedCredit
     * @param isNeedWeixin
     * @param createUser
     * @param createTime
     * @param state
     * @param remark
     * @throws CreateException
     * @throws DatabaseException
     */
    @Override
    public void createGift(String libcode, int specialId, String title, String imageFilename, java.sql.Timestamp receiveEndTime,
                           int inventoryNum, int isNeedReader, int isNeedCredit, int isNeedWeixin, String createUser, java.sql.Timestamp createTime, int state, String remark) throws CreateException, DatabaseException {
        // Inserts one gift row with 13 bound values, whose order must match the column list.
        // specialId ties the gift to the key that getActionGiftBeanBySpecialId and
        // createPresentReader use.
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("INSERT INTO action_gift (libcode, special_id, title, image_filename, receive_end_time, inventory_num,");
        sql.append(" is_need_reader, is_need_credit, is_need_weixin, create_user, create_time, state, remark)");
        // Thirteen placeholders, one for each of the thirteen columns above.
        sql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setString(1, libcode);
            statement.setInt(2, specialId);
            statement.setString(3, title);
            statement.setString(4, imageFilename);
            statement.setTimestamp(5, receiveEndTime);
            statement.setInt(6, inventoryNum);
            statement.setInt(7, isNeedReader);
            statement.setInt(8, isNeedCredit);
            statement.setInt(9, isNeedWeixin);
            statement.setString(10, createUser);
            statement.setTimestamp(11, createTime);
            statement.setInt(12, state);
            statement.setString(13, remark);

            statement.setQueryTimeout(10);

            // Any affected-row count other than 1 becomes CreateException.
            if (statement.executeUpdate() != 1) {
                throw new CreateException("创建记录出错！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.createGift." + sqle);
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 更新记录
     *
     */
    @Override
    public void update(int id, int categoryId, String title, String imageFilename, int score, java.sql.Timestamp exchangeEndDate, java.sql.Timestamp receiveEndDate, int exchangeLimitNum, int isReaderLimit, int inventoryNum, String presentContent, String exchangeInfo, int state, int curMinScore, int isLimitRdtype, String limitRdtypes, String receiveSite,
                       int isSubmitRemark, int isDiscount, int discountRate, java.sql.Timestamp exchangeStartDate, int keepBaseScore, int isBirthdayCancel,
                       int isScoreHalve, java.sql.Timestamp scoreHalveStartDate, java.sql.Timestamp scoreHalveEndDate, int scoreHalveLimitNum, int receiveDateType, int receiveDateNum, java.sql.Timestamp receiveStartDate) throws ObjectNotFoundException, DatabaseException {
        // Rewrites every editable column of one present. libcode, create_user and create_time are
        // absent from the SET list, so they keep the values written by create. Every listed column
        // is overwritten, so a caller changing one field must pass the current values of all the
        // others, for example as read through getBean. id is bound last, at index 30, because its
        // placeholder sits in the WHERE clause after the 29 SET placeholders.
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("UPDATE action_present SET category_id = ?, title = ?, image_filename = ?, score = ?,");
        sql.append(" exchange_end_date = ?, receive_end_date = ?, exchange_limit_num = ?, is_reader_limit = ?,");
        sql.append(" inventory_num = ?, present_content = ?, exchange_info = ?, state = ?, cur_min_score = ?,");
        sql.append(" is_limit_rdtype = ?, limit_rdtypes = ?, receive_site = ?, is_submit_remark = ?, is_discount = ?,");
        sql.append(" discount_rate = ?, exchange_start_date = ?, keep_base_score = ?, is_birthday_cancel = ?,");
        sql.append(" is_score_halve = ?, score_halve_start_date = ?, score_halve_end_date = ?, score_halve_limit_num = ?,");
        sql.append(" receive_date_type = ?, receive_date_num = ?, receive_start_date = ?");
        // The WHERE clause limits the change to the row with that primary key. Without it, the
        // statement would overwrite every present.
        sql.append(" WHERE id = ?");
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setInt(1, categoryId);
            statement.setString(2, title);
            statement.setString(3, imageFilename);
            statement.setInt(4, score);
            statement.setTimestamp(5, exchangeEndDate);
            statement.setTimestamp(6, receiveEndDate);
            statement.setInt(7, exchangeLimitNum);
            statement.setInt(8, isReaderLimit);
            statement.setInt(9, inventoryNum);
            statement.setString(10, presentContent);
            statement.setString(11, exchangeInfo);
            statement.setInt(12, state);
            statement.setInt(13, curMinScore);
            statement.setInt(14, isLimitRdtype);
            statement.setString(15, limitRdtypes);
            statement.setString(16, receiveSite);
            statement.setInt(17, isSubmitRemark);
            statement.setInt(18, isDiscount);
            statement.setInt(19, discountRate);
            statement.setTimestamp(20, exchangeStartDate);
            statement.setInt(21, keepBaseScore);
            statement.setInt(22, isBirthdayCancel);
            statement.setInt(23, isScoreHalve);
            statement.setTimestamp(24, scoreHalveStartDate);
            statement.setTimestamp(25, scoreHalveEndDate);
            statement.setInt(26, scoreHalveLimitNum);
            statement.setInt(27, receiveDateType);
            statement.setInt(28, receiveDateNum);
            statement.setTimestamp(29, receiveStartDate);
            // Index 30 is the WHERE placeholder. Inserting a new SET column shifts this index and
            // every index after the new column.
            statement.setInt(30, id);

            statement.setQueryTimeout(10);

            // A count of 0 means no row has this id, and it is reported as ObjectNotFoundException
            // rather than as a database error.
            if (statement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("修改记录失败！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.update." + sqle);
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 更新兑换礼品记录
     *
     * @param id
     * @param receiveTime
     * @param createUser
     * @param state
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void updateExPresent(int id, java.sql.Timestamp receiveTime, String createUser,
                                int state) throws ObjectNotFoundException, DatabaseException {
        // Changes only receive_time and state of one exchange row. Score, reader and present stay
        // as they were written by createExPresent.
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("UPDATE action_ex_present SET receive_time = ?, state = ?");
        sql.append(" WHERE id = ?");
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setTimestamp(1, receiveTime);
            statement.setInt(2, state);
            // id binds the third placeholder, the one in the WHERE clause after the two SET
            // placeholders.
            statement.setInt(3, id);

            statement.setQueryTimeout(10);

            // A count other than 1, most often 0 for an unknown id, becomes
            // ObjectNotFoundException.
            if (statement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("修改记录失败！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.updateExPresent." + sqle);
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 更新礼品兑换状态
     *
     * @param id
     * @param state
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void updateExPresentState(int id, int state) throws ObjectNotFoundException, DatabaseException {
        // Changes only the state of one exchange row and leaves receive_time alone, which is what
        // sets it apart from updateExPresent.
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("UPDATE action_ex_present SET state = ?");
        sql.append(" WHERE id = ?");
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setInt(1, state);
            statement.setInt(2, id);

            statement.setQueryTimeout(10);

            // A count other than 1, such as 0 when the id is absent, is reported as
            // ObjectNotFoundException.
            if (statement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("修改记录失败！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.updateExPresentState." + sqle);
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 修改基金会赠送礼品信息
     *
     * @param id
     * @param title
     * @param imageFilename
     * @param receiveEndTime
     * @param inventoryNum
     * @param isNeedReader
     * @param isNeedCredit
     * @param isNeedWeixin
     * @param state
     * @param remark
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void updateGift(int id, String title, String imageFilename, java.sql.Timestamp receiveEndTime, int inventoryNum, int isNeedReader, int isNeedCredit, int isNeedWeixin, int state, String remark) throws ObjectNotFoundException, DatabaseException {
        // Rewrites the editable columns of one gift. libcode, special_id, create_user and
        // create_time are left as created, so a gift cannot be moved to another specialId through
        // this method.
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("UPDATE action_gift SET title = ?, image_filename = ?, receive_end_time =?,");
        sql.append(" inventory_num = ?, is_need_reader = ?, is_need_credit = ?, is_need_weixin = ?, state = ?, remark = ?");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setString(1, title);
            statement.setString(2, imageFilename);
            statement.setTimestamp(3, receiveEndTime);
            statement.setInt(4, inventoryNum);
            statement.setInt(5, isNeedReader);
            statement.setInt(6, isNeedCredit);
            statement.setInt(7, isNeedWeixin);
            statement.setInt(8, state);
            statement.setString(9, remark);
            // id is bound last, at index 10, to match the WHERE placeholder that follows the nine
            // SET placeholders.
            statement.setInt(10, id);

            statement.setQueryTimeout(10);

            // When the id matches no gift, the count is 0 and ObjectNotFoundException is thrown.
            if (statement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("修改记录失败！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.updateGift." + sqle);
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 清空基金会赠送礼品的图片文件名
     *
     * @param id
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void removeGiftImage(int id) throws ObjectNotFoundException, DatabaseException {
        // Overwrites the gift's image_filename column with an empty SQL string literal, not NULL.
        // Only this column changes, and no file is touched here.
        Connection connection = null;
        PreparedStatement statement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("UPDATE action_gift SET image_filename = ''");
        sql.append(" WHERE id = ?");
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setInt(1, id);

            statement.setQueryTimeout(10);

            // A count other than 1 means no gift has this id and becomes ObjectNotFoundException.
            if (statement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("修改记录失败！");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.removeGiftImage." + sqle);
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 删除某条记录
     *
     */
    @Override
    public void delete(int id) throws ObjectNotFoundException, DatabaseException {
        // Deletes one present by primary key. Rows in action_ex_present whose present_id points at
        // it are not removed by this statement.
        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("DELETE FROM action_present");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setInt(1, id);

            pstatement.setQueryTimeout(10);

            // A count other than 1 becomes ObjectNotFoundException, and the missing id is put into
            // the message.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.delete." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 删除积分礼品兑换记录
     *
     * @param id
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void deleteExPresent(int id) throws ObjectNotFoundException, DatabaseException {
        // Deletes one exchange record. The present's inventory_num is not restored here;
        // increasePresentInventory is a separate call.
        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("DELETE FROM action_ex_present");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setInt(1, id);

            pstatement.setQueryTimeout(10);

            // When no row has this id, the count is 0 and the exception message carries the id.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.deleteExPresent." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 删除某条基金会赠送礼品读者信息
     *
     * @param id
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void deletePresentReader(int id) throws ObjectNotFoundException, DatabaseException {
        // Deletes one gift-to-reader grant by its own id, not by specialId or rdid.
        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("DELETE FROM action_present_reader");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setInt(1, id);

            pstatement.setQueryTimeout(10);

            // An absent id yields 0 affected rows and an ObjectNotFoundException naming it.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.deletePresentReader." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 删除某条基金会赠送礼品信息
     *
     * @param id
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void deleteGift(int id) throws ObjectNotFoundException, DatabaseException {
        // Deletes one gift by id. Reader grants in action_present_reader with the same special_id
        // are not removed by this statement.
        Connection connection = null;
        PreparedStatement pstatement = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("DELETE FROM action_gift");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            pstatement = connection.prepareStatement(sql.toString());
            pstatement.setInt(1, id);

            pstatement.setQueryTimeout(10);

            // A count other than 1 is reported as ObjectNotFoundException with the id in the
            // message.
            if (pstatement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.deleteGift." + sqle);
        } finally {
            DBUtils.closeStatement(pstatement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据id查找记录
     */
    @Override
    public ActionPresentBean getBean(int id) throws ObjectNotFoundException, DatabaseException {
        // Loads one present by primary key. The SELECT names every column except id, and the
        // bean's id is taken from the argument. Columns are read by name, so the setter order need
        // not follow the SELECT order: receive_start_date is selected last but set third. A
        // missing row causes ObjectNotFoundException and never a null return.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT libcode, category_id, title, image_filename, score, exchange_end_date,");
        sql.append(" receive_end_date, exchange_limit_num, is_reader_limit, inventory_num,");
        sql.append(" present_content, exchange_info, create_user, create_time, state, cur_min_score,");
        sql.append(" is_limit_rdtype, limit_rdtypes, receive_site, is_submit_remark, is_discount, discount_rate,");
        sql.append(" exchange_start_date, keep_base_score, is_birthday_cancel, is_score_halve, score_halve_start_date,");
        sql.append(" score_halve_end_date, score_halve_limit_num, receive_date_type, receive_date_num, receive_start_date");
        sql.append(" FROM action_present");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setInt(1, id);

            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();

            // Only the first row is read, since matching on the primary key gives at most one.
            if (resultSet.next()) {
                ActionPresentBean bean = new ActionPresentBean();
                bean.setId(id);
                bean.setLibcode(resultSet.getString("libcode"));
                // JDBC getInt returns 0 for an SQL NULL, so a NULL integer column shows up in the
                // bean as 0. getTimestamp and getString return null instead.
                bean.setCategoryId(resultSet.getInt("category_id"));
                bean.setTitle(resultSet.getString("title"));
                bean.setImageFilename(resultSet.getString("image_filename"));
                bean.setScore(resultSet.getInt("score"));
                bean.setExchangeEndDate(resultSet.getTimestamp("exchange_end_date"));
                bean.setReceiveStartDate(resultSet.getTimestamp("receive_start_date"));
                bean.setReceiveEndDate(resultSet.getTimestamp("receive_end_date"));
                bean.setExchangeLimitNum(resultSet.getInt("exchange_limit_num"));
                bean.setIsReaderLimit(resultSet.getInt("is_reader_limit"));
                bean.setInventoryNum(resultSet.getInt("inventory_num"));
                bean.setPresentContent(resultSet.getString("present_content"));
                bean.setExchangeInfo(resultSet.getString("exchange_info"));
                bean.setCreateUser(resultSet.getString("create_user"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));
                bean.setState(resultSet.getInt("state"));
                bean.setCurMinScore(resultSet.getInt("cur_min_score"));
                bean.setIsLimitRdtype(resultSet.getInt("is_limit_rdtype"));
                bean.setLimitRdtypes(resultSet.getString("limit_rdtypes"));
                bean.setReceiveSite(resultSet.getString("receive_site"));
                bean.setIsSubmitRemark(resultSet.getInt("is_submit_remark"));
                bean.setIsDiscount(resultSet.getInt("is_discount"));
                bean.setDiscountRate(resultSet.getInt("discount_rate"));
                bean.setExchangeStartDate(resultSet.getTimestamp("exchange_start_date"));
                bean.setKeepBaseScore(resultSet.getInt("keep_base_score"));
                bean.setIsBirthdayCancel(resultSet.getInt("is_birthday_cancel"));
                bean.setIsScoreHalve(resultSet.getInt("is_score_halve"));
                bean.setScoreHalveStartDate(resultSet.getTimestamp("score_halve_start_date"));
                bean.setScoreHalveEndDate(resultSet.getTimestamp("score_halve_end_date"));
                bean.setScoreHalveLimitNum(resultSet.getInt("score_halve_limit_num"));
                bean.setReceiveDateType(resultSet.getInt("receive_date_type"));
                bean.setReceiveDateNum(resultSet.getInt("receive_date_num"));

                return bean;
            } else {
                // This exception is thrown inside the try but is not an SQLException, so it passes
                // the catch unchanged while the finally block still closes the result set,
                // statement and connection.
                throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getBean." + sqle);
        } finally {
            // Resources are released in the reverse order of opening: result set, then statement,
            // then connection.
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据id查找兑换礼品记录信息
     *
     * @param id
     * @return
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public ActionExPresentBean getExPresentBean(int id) throws ObjectNotFoundException, DatabaseException {
        // Loads one exchange record by id, reading ten columns. halve_rule_id and is_birthday_ex,
        // which createExPresent writes, are not selected, so the returned bean's fields for them
        // are not set from the row.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT libcode, present_id, score, rdid, create_time, receive_time, create_user, state, exchange_remark, is_score_halve");
        sql.append(" FROM action_ex_present");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setInt(1, id);

            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();

            // The id is the primary key, so at most one row can match; when none does, the else
            // branch throws.
            if (resultSet.next()) {
                ActionExPresentBean bean = new ActionExPresentBean();
                bean.setId(id);
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setPresentId(resultSet.getInt("present_id"));
                bean.setScore(resultSet.getInt("score"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));
                bean.setReceiveTime(resultSet.getTimestamp("receive_time"));
                bean.setCreateUser(resultSet.getString("create_user"));
                bean.setState(resultSet.getInt("state"));
                bean.setExchangeRemark(resultSet.getString("exchange_remark"));
                bean.setIsScoreHalve(resultSet.getInt("is_score_halve"));

                return bean;
            } else {
                throw new ObjectNotFoundException("查找不到ActionExPresent关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getExPresentBean." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据id查找捐赠记录信息
     *
     * @param id
     * @return
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public ActionGiftBean getActionGiftBean(int id) throws ObjectNotFoundException, DatabaseException {
        // Loads one gift by primary key. id comes from the argument, while special_id and the
        // other columns come from the row.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT libcode, special_id, title, image_filename, receive_end_time, inventory_num, is_need_reader,");
        sql.append(" is_need_credit, is_need_weixin, state, create_user, create_time, remark");
        sql.append(" FROM action_gift");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setInt(1, id);

            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();

            // When no row matches, ObjectNotFoundException is thrown rather than returning null.
            if (resultSet.next()) {
                ActionGiftBean bean = new ActionGiftBean();
                bean.setId(id);
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setTitle(resultSet.getString("title"));
                bean.setImageFilename(resultSet.getString("image_filename"));
                bean.setReceiveEndTime(resultSet.getTimestamp("receive_end_time"));
                bean.setInventoryNum(resultSet.getInt("inventory_num"));
                bean.setIsNeedReader(resultSet.getInt("is_need_reader"));
                bean.setIsNeedCredit(resultSet.getInt("is_need_credit"));
                bean.setIsNeedWeixin(resultSet.getInt("is_need_weixin"));
                bean.setState(resultSet.getInt("state"));
                bean.setCreateUser(resultSet.getString("create_user"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));
                bean.setRemark(resultSet.getString("remark"));

                return bean;
            } else {
                throw new ObjectNotFoundException("查找不到ActionExPresent关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getActionGiftBean." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据id查找基金会赠送礼品读者信息
     *
     * @param id
     * @return
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public ActionPresentReaderBean getActionPresentReaderBean(int id) throws ObjectNotFoundException, DatabaseException {
        // Loads one grant row. id is also selected, but the bean's id is set from the argument,
        // which carries the same value because the WHERE clause matched on it.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, libcode, special_id, rdid, create_user, create_time");
        sql.append(" FROM action_present_reader");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setInt(1, id);

            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();

            // Only the first row matters here because the lookup is by primary key.
            if (resultSet.next()) {
                ActionPresentReaderBean bean = new ActionPresentReaderBean();
                bean.setId(id);
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setCreateUser(resultSet.getString("create_user"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));

                return bean;
            } else {
                throw new ObjectNotFoundException("查找不到action_present_reader关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getActionPresentReaderBean." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据基金会索引id查找基金会赠送礼品信息
     *
     * @param specialId
     * @return
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public ActionGiftBean getActionGiftBeanBySpecialId(int specialId) throws ObjectNotFoundException, DatabaseException {
        // Finds the gift for a specialId. The query does not assume special_id is unique: when
        // several rows match, the first one returned, which without an ORDER BY is up to the
        // database, is mapped and the rest are ignored. The bean's id comes from the row and its
        // specialId from the argument.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, libcode, title, image_filename, receive_end_time, inventory_num, is_need_reader,");
        sql.append(" is_need_credit, is_need_weixin, state, create_user, create_time, remark");
        sql.append(" FROM action_gift");
        sql.append(" WHERE special_id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setInt(1, specialId);

            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();

            // With no match for specialId, the else branch throws ObjectNotFoundException, and the
            // key value is put into the message.
            if (resultSet.next()) {
                ActionGiftBean bean = new ActionGiftBean();
                bean.setId(resultSet.getInt("id"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setSpecialId(specialId);
                bean.setTitle(resultSet.getString("title"));
                bean.setImageFilename(resultSet.getString("image_filename"));
                bean.setReceiveEndTime(resultSet.getTimestamp("receive_end_time"));
                bean.setInventoryNum(resultSet.getInt("inventory_num"));
                bean.setIsNeedReader(resultSet.getInt("is_need_reader"));
                bean.setIsNeedCredit(resultSet.getInt("is_need_credit"));
                bean.setIsNeedWeixin(resultSet.getInt("is_need_weixin"));
                bean.setState(resultSet.getInt("state"));
                bean.setCreateUser(resultSet.getString("create_user"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));
                bean.setRemark(resultSet.getString("remark"));

                return bean;
            } else {
                throw new ObjectNotFoundException("查找不到action_gift关键字specialId为" + specialId + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getActionGiftBeanBySpecialId." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据基金会赠送礼品图片文件名称查找基金会赠送礼品信息
     *
     * @param imageFilename
     * @return
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public ActionGiftBean getActionGiftBeanByImageFile(String imageFilename) throws ObjectNotFoundException, DatabaseException {
        // Finds a gift by exact equality on image_filename, compared under the column's collation.
        // As with the specialId lookup, only the first matching row is returned and there is no
        // ORDER BY.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, special_id, libcode, title, image_filename, receive_end_time, inventory_num, is_need_reader,");
        sql.append(" is_need_credit, is_need_weixin, state, create_user, create_time, remark");
        sql.append(" FROM action_gift");
        sql.append(" WHERE image_filename = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setString(1, imageFilename);

            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();

            // Every column, including id and special_id, is read from the row here, because the
            // only input is the file name.
            if (resultSet.next()) {
                ActionGiftBean bean = new ActionGiftBean();
                bean.setId(resultSet.getInt("id"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setTitle(resultSet.getString("title"));
                bean.setImageFilename(resultSet.getString("image_filename"));
                bean.setReceiveEndTime(resultSet.getTimestamp("receive_end_time"));
                bean.setInventoryNum(resultSet.getInt("inventory_num"));
                bean.setIsNeedReader(resultSet.getInt("is_need_reader"));
                bean.setIsNeedCredit(resultSet.getInt("is_need_credit"));
                bean.setIsNeedWeixin(resultSet.getInt("is_need_weixin"));
                bean.setState(resultSet.getInt("state"));
                bean.setCreateUser(resultSet.getString("create_user"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));
                bean.setRemark(resultSet.getString("remark"));

                return bean;
            } else {
                throw new ObjectNotFoundException("查找不到action_gift关键字imageFilename为" + imageFilename + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getActionGiftBeanByImageFile." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据id查找积分兑换规则
     *
     * @param id
     * @return
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public ActionScoreExchangeBean getActionScoreExchangeBean(int id) throws ObjectNotFoundException, DatabaseException {
        // Loads one exchange rule by id. This class offers no insert, update or delete for
        // action_score_exchange, only this lookup, a count and a paged list.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT libcode, name, content, start_date, end_date, halve_limit_num, halve_limit_times,");
        sql.append(" state, create_user, create_time");
        sql.append(" FROM action_score_exchange");
        sql.append(" WHERE id = ?");

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setInt(1, id);

            statement.setQueryTimeout(10);
            resultSet = statement.executeQuery();

            // halve_limit_num and halve_limit_times are read with getInt, so NULL values appear as
            // 0 in the bean.
            if (resultSet.next()) {
                ActionScoreExchangeBean bean = new ActionScoreExchangeBean();
                bean.setId(id);
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setName(resultSet.getString("name"));
                bean.setContent(resultSet.getString("content"));
                bean.setStartDate(resultSet.getTimestamp("start_date"));
                bean.setEndDate(resultSet.getTimestamp("end_date"));
                bean.setHalveLimitNum(resultSet.getInt("halve_limit_num"));
                bean.setHalveLimitTimes(resultSet.getInt("halve_limit_times"));
                bean.setState(resultSet.getInt("state"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));
                bean.setCreateUser(resultSet.getString("create_user"));

                return bean;
            } else {
                throw new ObjectNotFoundException("查找不到关键字id为" + id + "的记录");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getActionScoreExchangeBean." + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据过滤条件取得相应的记录数
     */
    @Override
    public int getNumberOfBeansLimit(String limit) throws DatabaseException {
        // Counts presents that match a filter. limit must not be null, because limit.length() is
        // called on it. An empty string counts every row. Any other text follows " WHERE "
        // unchanged: "state = 1" produces "SELECT COUNT(*) FROM action_present WHERE state = 1".
        // The text must therefore be a complete SQL condition on this table.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT COUNT(*) FROM action_present");
        // The filter is spliced in as text, so the prepared statement has no placeholders and
        // nothing is bound before it runs.
        if (limit.length() > 0) sql.append(" WHERE " + limit);
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            rs = statement.executeQuery();
            // COUNT(*) yields exactly one row even when nothing matches, holding 0 in that case.
            // The else branch returns 0 only if the driver returns no row at all.
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getNumberOfBeansLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据过滤条件取得积分兑换总记录数
     *
     * @param limit
     * @return
     * @throws DatabaseException
     */
    @Override
    public int getNumberOfExPresentBeansLimit(String limit) throws DatabaseException {
        // Same pattern as getNumberOfBeansLimit, applied to action_ex_present. An empty limit
        // counts every exchange, and a non-empty one must be a full WHERE condition, because it is
        // appended unchanged.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT COUNT(*) FROM action_ex_present");
        if (limit.length() > 0) sql.append(" WHERE " + limit);
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            rs = statement.executeQuery();
            // The single COUNT(*) row is read by column index 1, since the column has no alias.
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getNumberOfExPresentBeansLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据过滤条件取得基金会赠送礼品赠送读者总记录数
     *
     * @param limit
     * @return
     * @throws DatabaseException
     */
    @Override
    public int getNumberOfPresentReaderBeansLimit(String limit) throws DatabaseException {
        // Counts grant rows in action_present_reader. limit must be non-null and, when non-empty,
        // is used unchanged as the WHERE condition, for example "special_id = 3".
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT COUNT(*) FROM action_present_reader");
        if (limit.length() > 0) sql.append(" WHERE " + limit);
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            rs = statement.executeQuery();
            // COUNT(*) always returns one row, so this branch supplies the result whenever the
            // query succeeds.
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getNumberOfPresentReaderBeansLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据过滤条件取得积分兑换规则总记录数
     *
     * @param limit
     * @return
     * @throws DatabaseException
     */
    @Override
    public int getNumberOfActionScoreExchangeBeansLimit(String limit) throws DatabaseException {
        // Counts exchange rules. The same rules for the limit text apply: it must not be null, an
        // empty string means all rows, and anything else becomes the WHERE clause as written.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT COUNT(*) FROM action_score_exchange");
        if (limit.length() > 0) sql.append(" WHERE " + limit);
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            rs = statement.executeQuery();
            // The result is read from column 1, the only column the COUNT query returns.
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getNumberOfActionScoreExchangeBeansLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据过滤条件取得积分兑换总积分数
     *
     * @param limit
     * @return
     * @throws DatabaseException
     */
    @Override
    public int getExPresentScoresLimit(String limit) throws DatabaseException {
        // Sums the score of matching exchanges. For two matching rows scoring 30 and 50, the
        // result is 80. When nothing matches, SUM returns SQL NULL, and getInt turns that into 0,
        // so "no rows" and "total of zero" give the same answer.
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT SUM(score) FROM action_ex_present");
        // The limit text goes in unchanged after WHERE, as in the count methods, so it must be
        // non-null and a valid condition on action_ex_present.
        if (limit.length() > 0) sql.append(" WHERE " + limit);
        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);
            rs = statement.executeQuery();
            // SUM without GROUP BY yields exactly one row, so rs.next() succeeds whenever the
            // query runs.
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return 0;
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            throw new DatabaseException("执行SQL语句发生错误：ActionPresentDAOImplJDBC.getExPresentScoresLimit." + sqle);
        } finally {
            DBUtils.closeResultSet(rs);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 分页显示记录
     *
     * @param offset  记录在集合中起始位置(比如有10条记录要取最后5条,则offset=5)
     * @param rows    要取多少条记录
     * @param sort    按哪个字段进行排序
     * @param order   排序顺序
     * @param keyLimit SQL Where 子句 (可选）
     * @return
     * @throws DatabaseException
     */
    @Override
    public Collection getBeansLimit(int offset, int rows, String sort, String order, String keyLimit) throws DatabaseException {
        // Returns one page of presents. The database is asked for at most offset + rows rows in
        // the requested order; the code jumps to row offset + 1 and copies rows until the page is
        // full or the results run out. For offset 20 and rows 10, maxRows is 30, the cursor starts
        // at row 21, and rows 21 to 30 are returned. keyLimit must be non-null and is handled like
        // the count methods' limit text.
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);

        sql.append("SELECT id, libcode, category_id, title, image_filename, score, exchange_end_date, ");
        sql.append(" receive_end_date, exchange_limit_num, is_reader_limit, inventory_num,");
        sql.append(" present_content, exchange_info, create_user, create_time, state, cur_min_score,");
        sql.append(" is_limit_rdtype, limit_rdtypes, receive_site, is_submit_remark, is_discount, discount_rate,");
        sql.append(" exchange_start_date, keep_base_score, is_birthday_cancel, is_score_halve, score_halve_start_date,");
        sql.append(" score_halve_end_date, score_halve_limit_num, receive_date_type, receive_date_num, receive_start_date");
        sql.append(" FROM action_present");
        if (keyLimit.length() > 0) sql.append(" WHERE " + keyLimit);
        // sort and order are inserted as text, so they must be a column name and a direction the
        // database accepts: "create_time" and "DESC" give "ORDER BY create_time DESC". Without a
        // stable sort, consecutive pages may overlap or skip rows.
        sql.append(" ORDER BY " + sort + " " + order);

        try {
            connection = DBUtils.getConnection();
            // A scroll-insensitive result set is needed because absolute() jumps to a row number;
            // on a forward-only result set that call throws SQLException.
            statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Caps how many rows the database returns to those up to the end of the requested
            // page, so later rows are never transferred. JDBC rejects a negative cap with an
            // SQLException, so offset + rows must not be negative.
            statement.setMaxRows(offset + rows);
            statement.setQueryTimeout(10);
            try {
                // The fetch size is set to the page length. If a driver refuses it, the empty
                // catch lets the query run with the driver's default.
                statement.setFetchSize(rows);
            } catch (SQLException sqle) {
                // the fetch size is only a hint; ignore drivers that reject it
            }
            resultSet = statement.executeQuery();
            // JDBC rows are numbered from 1, so skipping offset rows means landing on row offset +
            // 1: offset 0 selects the first row. If fewer than offset + 1 rows exist, absolute
            // returns false, the loop never runs, and an empty collection is returned.
            boolean loop = resultSet.absolute(offset + 1);
            while (loop) {
                ActionPresentBean bean = new ActionPresentBean();
                // Unlike getBean, id is read from the row here, because many rows are mapped.
                bean.setId(resultSet.getInt("id"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setCategoryId(resultSet.getInt("category_id"));
                bean.setTitle(resultSet.getString("title"));
                bean.setImageFilename(resultSet.getString("image_filename"));
                bean.setScore(resultSet.getInt("score"));
                bean.setExchangeEndDate(resultSet.getTimestamp("exchange_end_date"));
                bean.setReceiveStartDate(resultSet.getTimestamp("receive_start_date"));
                bean.setReceiveEndDate(resultSet.getTimestamp("receive_end_date"));
                bean.setExchangeLimitNum(resultSet.getInt("exchange_limit_num"));
                bean.setIsReaderLimit(resultSet.getInt("is_reader_limit"));
                bean.setInventoryNum(resultSet.getInt("inventory_num"));
                bean.setPresentContent(resultSet.getString("present_content"));
                bean.setExchangeInfo(resultSet.getString("exchange_info"));
                bean.setCreateUser(resultSet.getString("create_user"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));
                bean.setState(resultSet.getInt("state"));
                bean.setCurMinScore(resultSet.getInt("cur_min_score"));
                bean.setIsLimitRdtype(resultSet.getInt("is_limit_rdtype"));
                bean.setLimitRdtypes(resultSet.getString("limit_rdtypes"));
                bean.setReceiveSite(resultSet.getString("receive_site"));
                bean.setIsSubmitRemark(resultSet.getInt("is_submit_remark"));
                bean.setIsDiscount(resultSet.getInt("is_discount"));
                bean.setDiscountRate(resultSet.getInt("discount_rate"));
                bean.setExchangeStartDate(resultSet.getTimestamp("exchange_start_date"));
                bean.setKeepBaseScore(resultSet.getInt("keep_base_score"));
                bean.setIsBirthdayCancel(resultSet.getInt("is_birthday_cancel"));
                bean.setIsScoreHalve(resultSet.getInt("is_score_halve"));
                bean.setScoreHalveStartDate(resultSet.getTimestamp("score_halve_start_date"));
                bean.setScoreHalveEndDate(resultSet.getTimestamp("score_halve_end_date"));
                bean.setScoreHalveLimitNum(resultSet.getInt("score_halve_limit_num"));
                bean.setReceiveDateType(resultSet.getInt("receive_date_type"));
                bean.setReceiveDateNum(resultSet.getInt("receive_date_num"));

                retValue.add(bean);
                // Returns as soon as the page holds rows beans, without calling next() again, so
                // the cursor never moves past the page.
                if (retValue.size() == rows) {
                    return retValue;
                }
                // next() returning false means the results ran out before the page filled. The
                // last page can therefore be shorter than rows, down to a single bean.
                loop = resultSet.next();
            }
            return retValue;
        } catch (SQLException sqle) {
            // The error is rethrown with the SQLException's text in the message but is not written
            // to the class logger, unlike the single-row methods.
            throw new DatabaseException("执行SQL语句发生错误："
                    + " ActionPresentDAOImplJDBC.getBeansLimit(pk)."
                    + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            // resetStatement is called on the statement before it is closed. This step appears
            // only in the paged methods, which are the ones that set maxRows and a fetch size.
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 分页显示某条件下的积分兑换礼品记录
     *
     * @param offset
     * @param rows
     * @param sort
     * @param order
     * @param limit
     * @return
     * @throws DatabaseException
     */
    @Override
    public Collection getExPresentBeansLimit(int offset, int rows, String sort, String order, String limit) throws DatabaseException {
        // Returns one page of exchange records, paging exactly as getBeansLimit does. With offset
        // 0 and rows 15, the cap is 15, the cursor starts at row 1, and up to 15 beans come back.
        // limit, sort and order are spliced in as text.
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, libcode, present_id, score, rdid, create_time, receive_time, create_user, state, remark, exchange_remark, is_score_halve");
        sql.append(" FROM action_ex_present");
        if (limit.length() > 0) sql.append(" WHERE " + limit);
        // Both sort and order are concatenated without checks, so they must be a column of
        // action_ex_present and a direction the database accepts.
        sql.append(" ORDER BY " + sort + " " + order);

        try {
            connection = DBUtils.getConnection();
            // Scrollable and read-only, so that absolute() below can jump straight to the first
            // row of the page.
            statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // offset + rows caps the result so rows after the page are not fetched, and JDBC
            // refuses a negative value.
            statement.setMaxRows(offset + rows);
            statement.setQueryTimeout(10);
            try {
                statement.setFetchSize(rows);
            } catch (SQLException sqle) {
                // the fetch size is only a hint; ignore drivers that reject it
            }
            resultSet = statement.executeQuery();
            // Lands on row offset + 1, because JDBC numbering starts at 1. A false return, meaning
            // the offset lies past the end, leaves the collection empty.
            boolean loop = resultSet.absolute(offset + 1);
            while (loop) {
                ActionExPresentBean bean = new ActionExPresentBean();
                bean.setId(resultSet.getInt("id"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setPresentId(resultSet.getInt("present_id"));
                bean.setScore(resultSet.getInt("score"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));
                bean.setReceiveTime(resultSet.getTimestamp("receive_time"));
                bean.setCreateUser(resultSet.getString("create_user"));
                bean.setState(resultSet.getInt("state"));
                bean.setExchangeRemark(resultSet.getString("exchange_remark"));
                bean.setIsScoreHalve(resultSet.getInt("is_score_halve"));

                retValue.add(bean);
                // Stops as soon as rows beans have been gathered.
                if (retValue.size() == rows) {
                    return retValue;
                }
                loop = resultSet.next();
            }
            return retValue;
        } catch (SQLException sqle) {
            // The error is rethrown without logging, and only the SQLException's text is carried
            // in the message.
            throw new DatabaseException("执行SQL语句发生错误："
                    + " ActionPresentDAOImplJDBC.getExPresentBeansLimit(pk)."
                    + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 分页显示某条件下的基金会赠送读者信息
     *
     * @param offset
     * @param rows
     * @param sort
     * @param order
     * @param limit
     * @return
     * @throws DatabaseException
     */
    @Override
    public Collection getPresentReaderBeansLimit(int offset, int rows, String sort, String order, String limit) throws DatabaseException {
        // Returns one page of gift-to-reader grants using the same offset and maxRows scheme as
        // getBeansLimit: offset 10 with rows 5 yields rows 11 to 15 of the sorted result.
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, libcode, special_id, rdid, create_user, create_time");
        sql.append(" FROM action_present_reader");
        if (limit.length() > 0) sql.append(" WHERE " + limit);
        // limit must be non-null. sort and order become "ORDER BY sort order" word for word, so
        // they must form a valid ordering for action_present_reader.
        sql.append(" ORDER BY " + sort + " " + order);

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // The cap of offset + rows keeps the database from sending more rows than the page
            // needs.
            statement.setMaxRows(offset + rows);
            statement.setQueryTimeout(10);
            try {
                statement.setFetchSize(rows);
            } catch (SQLException sqle) {
                // the fetch size is only a hint; ignore drivers that reject it
            }
            resultSet = statement.executeQuery();
            // absolute() positions the cursor on row offset + 1 and returns false when the results
            // are shorter than that, producing an empty page.
            boolean loop = resultSet.absolute(offset + 1);
            while (loop) {
                ActionPresentReaderBean bean = new ActionPresentReaderBean();
                bean.setId(resultSet.getInt("id"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setSpecialId(resultSet.getInt("special_id"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setCreateUser(resultSet.getString("create_user"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));

                retValue.add(bean);
                // Returns once the page holds rows beans; otherwise the loop keeps going until
                // next() finds no further row.
                if (retValue.size() == rows) {
                    return retValue;
                }
                loop = resultSet.next();
            }
            return retValue;
        } catch (SQLException sqle) {
            throw new DatabaseException("执行SQL语句发生错误："
                    + " ActionPresentDAOImplJDBC.getPresentReaderBeansLimit(pk)."
                    + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 列出所有符合条件的积分兑换记录
     *
     * @param sort
     * @param order
     * @param limit
     * @return
     * @throws DatabaseException
     */
    @Override
    public Collection getExPresentBeans(String sort, String order, String limit) throws DatabaseException {
        // Returns every exchange record that matches limit, in the given order, with no paging.
        // The statement is forward-only because the code only steps ahead with next(), and the
        // size of the collection grows with the number of matching rows.
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, libcode, present_id, score, rdid, create_time, receive_time, create_user, state, exchange_remark, is_score_halve");
        sql.append(" FROM action_ex_present");
        if (limit.length() > 0) sql.append(" WHERE " + limit);
        // sort and order are inserted unchanged, and limit follows WHERE unchanged when it is
        // non-empty. limit must not be null.
        sql.append(" ORDER BY " + sort + " " + order);

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString());
            statement.setQueryTimeout(10);

            resultSet = statement.executeQuery();

            // Each call to next() advances one row; the loop ends at the first false, so an empty
            // match returns an empty collection, not null.
            while (resultSet.next()) {
                ActionExPresentBean bean = new ActionExPresentBean();

                bean.setId(resultSet.getInt("id"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setPresentId(resultSet.getInt("present_id"));
                bean.setScore(resultSet.getInt("score"));
                bean.setRdid(resultSet.getString("rdid"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));
                bean.setReceiveTime(resultSet.getTimestamp("receive_time"));
                bean.setCreateUser(resultSet.getString("create_user"));
                bean.setState(resultSet.getInt("state"));
                bean.setExchangeRemark(resultSet.getString("exchange_remark"));
                bean.setIsScoreHalve(resultSet.getInt("is_score_halve"));

                retValue.add(bean);
            }

            return retValue;
        } catch (SQLException sqle) {
            // Wraps the SQLException text into DatabaseException without logging, as the paged
            // methods also do.
            throw new DatabaseException("执行SQL语句发生错误："
                    + " ActionPresentDAOImplJDBC.getExPresentBeans(pk)."
                    + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 分页显示积分兑换规则记录
     *
     * @param offset
     * @param rows
     * @param sort
     * @param order
     * @param limit
     * @return
     * @throws DatabaseException
     */
    @Override
    public Collection getActionScoreExchangeBeans(int offset, int rows, String sort, String order, String limit) throws DatabaseException {
        // Returns one page of exchange rules. It uses the same scrollable-cursor paging as
        // getBeansLimit, so offset 0 and rows 10 give the first ten rules in the requested order.
        Connection connection = null;
        PreparedStatement statement = null;
        Collection retValue = new ArrayList();
        ResultSet resultSet = null;
        StringBuffer sql = new StringBuffer(512);
        sql.append("SELECT id, libcode, name, content, start_date, end_date, halve_limit_num, halve_limit_times,");
        sql.append("state, create_user, create_time");
        sql.append(" FROM action_score_exchange");
        if (limit.length() > 0) sql.append(" WHERE " + limit);
        // The sort column, the direction and the optional filter are all concatenated into the
        // SQL, so each must be valid text for action_score_exchange.
        sql.append(" ORDER BY " + sort + " " + order);

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            // Limits the database to offset + rows rows; a negative total fails inside JDBC with
            // an SQLException.
            statement.setMaxRows(offset + rows);
            statement.setQueryTimeout(10);
            try {
                statement.setFetchSize(rows);
            } catch (SQLException sqle) {
                // the fetch size is only a hint; ignore drivers that reject it
            }
            resultSet = statement.executeQuery();
            // absolute(offset + 1) skips the first offset rows. If the offset is too large, it
            // returns false and the page comes back empty.
            boolean loop = resultSet.absolute(offset + 1);
            while (loop) {
                ActionScoreExchangeBean bean = new ActionScoreExchangeBean();
                bean.setId(resultSet.getInt("id"));
                bean.setLibcode(resultSet.getString("libcode"));
                bean.setName(resultSet.getString("name"));
                bean.setContent(resultSet.getString("content"));
                bean.setStartDate(resultSet.getTimestamp("start_date"));
                bean.setEndDate(resultSet.getTimestamp("end_date"));
                bean.setHalveLimitNum(resultSet.getInt("halve_limit_num"));
                bean.setHalveLimitTimes(resultSet.getInt("halve_limit_times"));
                bean.setState(resultSet.getInt("state"));
                bean.setCreateTime(resultSet.getTimestamp("create_time"));
                bean.setCreateUser(resultSet.getString("create_user"));

                retValue.add(bean);
                // A full page ends the method right away, without advancing the cursor further.
                if (retValue.size() == rows) {
                    return retValue;
                }
                loop = resultSet.next();
            }
            return retValue;
        } catch (SQLException sqle) {
            throw new DatabaseException("执行SQL语句发生错误："
                    + " ActionPresentDAOImplJDBC.getActionScoreExchangeBeans(pk)."
                    + sqle);
        } finally {
            DBUtils.closeResultSet(resultSet);
            DBUtils.resetStatement(statement);
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据id增加礼品库存数
     *
     * @param id
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void increasePresentInventory(int id) throws ObjectNotFoundException, DatabaseException {

        // Adds one to a present's inventory_num. The increment is done by the database in a single
        // UPDATE, with no separate read in Java first, so a stock of 7 becomes 8 whatever value
        // the caller last saw.
        Connection connection = null;
        PreparedStatement statement = null;
        // The SQL has a fixed shape, so a plain String is used instead of the StringBuffer the
        // other methods build.
        String sql = "UPDATE action_present SET inventory_num = inventory_num + 1 WHERE id = ?";

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql);
            statement.setInt(1, id);

            statement.setQueryTimeout(10);

            // A count other than 1, for example 0 when the id does not exist, becomes
            // ObjectNotFoundException.
            if (statement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("Cannot update the inventory_num in table action_present. Please contact Web site Administrator.");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            // Unlike most methods here, the DatabaseException message leaves out the SQLException
            // text, so the driver's details are only in the log entry above.
            throw new DatabaseException("Error executing SQL in ActionPresentDAOImplJDBC.increasePresentInventory.");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }

    /**
     * 根据id减少礼品库存数
     *
     * @param id
     * @throws ObjectNotFoundException
     * @throws DatabaseException
     */
    @Override
    public void decreasePresentInventory(int id) throws ObjectNotFoundException, DatabaseException {

        // Subtracts one from a present's inventory_num in a single UPDATE, turning 8 into 7. The
        // statement itself sets no floor: called at 0, it writes -1 unless a database constraint
        // refuses. Any check that stock remains must therefore happen before this call.
        Connection connection = null;
        PreparedStatement statement = null;
        String sql = "UPDATE action_present SET inventory_num = inventory_num - 1 WHERE id = ?";

        try {
            connection = DBUtils.getConnection();
            statement = connection.prepareStatement(sql);
            statement.setInt(1, id);

            statement.setQueryTimeout(10);

            // An id that matches no present gives 0 affected rows and an ObjectNotFoundException.
            if (statement.executeUpdate() != 1) {
                throw new ObjectNotFoundException("Cannot update the inventory_num in table action_present. Please contact Web site Administrator.");
            }
        } catch (SQLException sqle) {
            log.error("Sql Execution Error!", sqle);
            // Only a fixed message is passed on; the SQLException's own text and stack trace are
            // kept solely in the log entry written just before.
            throw new DatabaseException("Error executing SQL in ActionPresentDAOImplJDBC.decreasePresentInventory.");
        } finally {
            DBUtils.closeStatement(statement);
            DBUtils.closeConnection(connection);
        }
    }
}
